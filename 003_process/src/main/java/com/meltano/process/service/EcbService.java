/*
 * Orders and cancels a user's product through two HTTP endpoints whose URLs and timeout come from
 * dictionary values. order and cancelOrder first call queryPorduct, which fetches the user's
 * products as JSON, keeps one entry picked by choseProduct and replaces the list with it. They
 * then adjust that entry's start and end timestamps and pass it to ecb, which sends the change and
 * turns a non-zero resultCode into a BusinessException. Each call to order or cancelOrder writes
 * one log row through saveLog in its finally block, recording the outcome, whether ecb was reached
 * and the elapsed milliseconds.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.EcbLogBean;
import com.meltano.process.bean.EcbProductInfo;
import com.meltano.process.bean.EcbResponseBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.EcbProductDao;
import com.meltano.process.dao.SPDao;
import com.meltano.process.util.JsonUtil;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EcbService {
	private static Logger log = Logger.getLogger(EcbService.class);
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private SPDao spDao;
	@Autowired
	private EcbProductDao ecbProductDao;

	/**
	 * Returns "0" on success or the failure code. Errors become the return value unless
	 * spDao.getValue(spid) is 1, in which case the exception is rethrown; the finally block still
	 * writes the log row first.
	 */
	public String order(String userid, String cpid, String spid) throws Exception{
		String resultCode = "0";
		String errorInfo = "";
		// temp becomes 1 just before ecb is called, so the logged handle value shows whether the
		// query stage passed.
		int temp = 0;
		long begintime=System.currentTimeMillis();
		try{
			EcbResponseBean ecbResponseBean = queryPorduct(userid,cpid,spid,"0");
			EcbProductInfo info = ecbResponseBean.getUserProductInfo().getProductInfos().get(0);
			// Timestamps are compared as 14-digit yyyyMMddHHmmss numbers. An empty or past start
			// is moved to now, and NumberUtils.toLong gives 0 for unparsable text, so such a value
			// also counts as past.
			if (StringUtils.isEmpty(info.getDiscntStartDate()) || NumberUtils.toLong(info.getDiscntStartDate()) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))){
				info.setDiscntStartDate(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"));
			}
			// An empty end, or one earlier than the fixed constant, is raised to that constant.
			if (StringUtils.isEmpty(info.getDiscntEndDate()) || NumberUtils.toLong(info.getDiscntEndDate()) < NumberUtils.toLong("20170831235959")){
				info.setDiscntEndDate("20170831235959");
			}
			temp = 1;
			ecb(info,"0",userid,cpid,spid);
		} catch (Exception e){
			log.error(userid+"订购失败",e);
			// A BusinessException keeps its own code and message; any other exception maps to 8000
			// with a generic message.
			if (e instanceof BusinessException){
				resultCode = ((BusinessException) e).getCode();
				errorInfo = ((BusinessException) e).getMessage();
			} else {
				resultCode = "8000";
				errorInfo = "系统忙！";
			}
			if (spDao.getValue(spid) == 1) {
				throw e;
			}
			return resultCode;
		}
		finally{
			// Runs on success, on the error return and before a rethrow, so each call logs once;
			// the elapsed time is stored as a string.
			saveLog(userid,resultCode,"0",errorInfo,cpid,spid,temp+"",System.currentTimeMillis()-begintime+"");
		}
		return resultCode;
	}
	/**
	 * Same result and rethrow rules as order. Passing type "1" to queryPorduct lets a response
	 * whose code is 8888 through.
	 */
	public String cancelOrder(String userid, String cpid, String spid, String ordertime) throws Exception {
		String resultCode = "0";
		String errorInfo = "";
		int temp = 0;
		long begintime=System.currentTimeMillis();
		try{
			EcbResponseBean ecbResponseBean = queryPorduct(userid,cpid,spid,"1");
			EcbProductInfo info = ecbResponseBean.getUserProductInfo().getProductInfos().get(0);
			// When the chosen entry has no discount, package or product code, cancelling goes on
			// only if a local product record exists for the user; otherwise it fails with 9032.
			if (StringUtils.isEmpty(info.getDiscntCode()) && StringUtils.isEmpty(info.getPackageCode()) && StringUtils.isEmpty(info.getProductId())) {
				EcbProductInfo ecbProductInfo = ecbProductDao.queryEcbProductByUser(userid);
				if (ecbProductInfo == null) {
					throw new BusinessException("9032","ecb退订失败,本地无资费信息");
				}
			}
			// Order state "2" blocks cancelling with 9031.
			if (info.getDiscntOrderState() != null && info.getDiscntOrderState().equals("2")){
				throw new BusinessException("9031","ecb禁止用户退订");
			}
			// The cancellation spans from ordertime to the last second of ordertime's month, as
			// computed by getLastDay.
			info.setDiscntStartDate(ordertime);
			info.setDiscntEndDate(getLastDay(ordertime));
			temp = 1;
			ecb(info,"1",userid,cpid,spid);
		} catch (Exception e){
			log.error(userid+"退订失败",e);
			if (e instanceof BusinessException){
				resultCode = ((BusinessException) e).getCode();
				errorInfo = ((BusinessException) e).getMessage();
			} else {
				resultCode = "8000";
				errorInfo = "系统忙！";
			}
			if (spDao.getValue(spid) == 1) {
				throw e;
			}
			return resultCode;
		}
		finally{
			saveLog(userid,resultCode,"1",errorInfo,cpid,spid,temp+"",System.currentTimeMillis()-begintime+"");
		}
		return resultCode;
	}

	/**
	 * Sends the ids, the product, package and discount codes, the type and both timestamps as GET
	 * parameters. The JSON reply must carry resultCode "0"; otherwise its resultCode and errorInfo
	 * are thrown as a BusinessException.
	 */
	public void ecb(EcbProductInfo info, String type,String userid,String cpid,String spid) throws Exception {
		String resultstr = URLUtil.get(dictionaryDao.getValue("ecbOrderUrl")+"?userid=" + userid
				+ "&cpid=" + cpid + "&spid=" + spid + "&productId=" + info.getProductId()
				+ "&packageCode=" + info.getPackageCode() + "&discntCode=" + info.getDiscntCode() + "&type=" + type
				+ "&starttime=" + info.getDiscntStartDate() + "&endtime=" + info.getDiscntEndDate(), NumberUtils.toInt(dictionaryDao.getValue("ecbTimeout")));
		Map<?, ?> resultMap =JsonUtil.jsonToMap(resultstr);
		if (!((String)resultMap.get("resultCode")).equals("0")){
			throw new BusinessException((String)resultMap.get("resultCode"),(String)resultMap.get("errorInfo"));
		}
	}
	public EcbResponseBean queryPorduct(String userid, String cpid, String spid, String type) throws Exception {
		String result = URLUtil.get(dictionaryDao.getValue("ecbProductUrl")+"?userid=" + userid
				+ "&cpid=" + cpid + "&spid=" + spid, NumberUtils.toInt(dictionaryDao.getValue("ecbTimeout")));
		log.info("result===="+result);
		EcbResponseBean infos  = JsonUtil.jsonToBean(result,EcbResponseBean.class);
		log.info("infos===="+JsonUtil.objectToJson(infos));

		// A non-zero resultCode fails, except on a cancel (type "1") whose code field is 8888,
		// which goes on to the checks below.
		if (!infos.getResultCode().equals("0") && !(type.equals("1") && infos.getCode().equals("8888"))){
			throw new BusinessException(infos.getResultCode(),infos.getErrorInfo());
		}
		if (infos.getUserProductInfo() == null){
			throw new BusinessException("9036","无产品信息");
		}
		if (infos.getUserProductInfo().getProductInfos() == null || infos.getUserProductInfo().getProductInfos().size() == 0){
			throw new BusinessException("9034","资费信息信息不全");
		}
		EcbProductInfo info = choseProduct(infos.getUserProductInfo().getProductInfos());
		log.info("info===="+JsonUtil.objectToJson(info));
		// Callers read get(0), so the response's list is replaced by a one-element list holding
		// the chosen entry.
		List<EcbProductInfo>list = new ArrayList<EcbProductInfo>();
		list.add(info);
		infos.getUserProductInfo().setProductInfos(list);
		if (info == null){
			throw new BusinessException("9035","未查询出用户资费信息");
		}
		return infos;
	}
	/**
	 * Skips entries missing either date, starting later than five minutes from now, or already
	 * ended. Among the rest it keeps the lowest discntFee and breaks ties by the later end; on a
	 * full tie the first seen stays. Example: fees 10 and 5 pick 5, and two fee-5 entries pick the
	 * one ending later. Returns null if none qualify.
	 */
	public EcbProductInfo choseProduct(List<EcbProductInfo> infos){
		EcbProductInfo returnBean = null;
		for (EcbProductInfo ecbProductInfo : infos){
			String discntstartime = ecbProductInfo.getDiscntStartDate();
			String discntendtime = ecbProductInfo.getDiscntEndDate();
			if (StringUtils.isEmpty(discntstartime) || StringUtils.isEmpty(discntendtime)){
				continue;
			}
			// Shorter dates are right-padded to 14 digits, so an 8-digit yyyyMMdd value reads as
			// midnight and compares against full timestamps.
			discntstartime = format(discntstartime);
			discntendtime = format(discntendtime);
			if (NumberUtils.toLong(discntstartime) > NumberUtils.toLong(EcbService.getStartdate())
					|| NumberUtils.toLong(discntendtime) < NumberUtils.toLong(DateFormatUtils.format(new Date(),"yyyyMMddHHmmss"))){
				continue;
			}
			// Padded values are written back, so the returned entry carries 14-digit dates.
			ecbProductInfo.setDiscntStartDate(discntstartime);
			ecbProductInfo.setDiscntEndDate(discntendtime);
			if (returnBean == null){
				returnBean = ecbProductInfo;
			} else if (NumberUtils.toInt(returnBean.getDiscntFee()) > NumberUtils.toInt(ecbProductInfo.getDiscntFee())){
				returnBean = ecbProductInfo;
			} else if (NumberUtils.toInt(returnBean.getDiscntFee()) == NumberUtils.toInt(ecbProductInfo.getDiscntFee()) &&
					NumberUtils.toLong(discntendtime) > NumberUtils.toLong(returnBean.getDiscntEndDate())){
				returnBean = ecbProductInfo;
			}
		}
		// spid follows discntValue: empty or "0" gives 10040, "1" gives 10041, and any other value
		// leaves spid unchanged.
		if (returnBean != null) {
			if (StringUtils.isEmpty(returnBean.getDiscntValue()) || returnBean.getDiscntValue().equals("0")) {
				returnBean.setSpid("10040");
			} else if (returnBean.getDiscntValue().equals("1")) {
				returnBean.setSpid("10041");
			}
		}
		return returnBean;
	}

	/**
	 * Now plus five minutes as yyyyMMddHHmmss, so choseProduct accepts entries starting up to five
	 * minutes ahead.
	 */
	public static String getStartdate(){
		return DateFormatUtils.format(DateUtils.addMinutes(new Date(),5),"yyyyMMddHHmmss");
	}
	/**
	 * Right-pads with zeros to 14 characters, and returns longer or equal strings unchanged; an
	 * 8-character value gains six zeros. choseProduct calls it only with non-empty strings.
	 */
	public static String format(String numstr) {
		int size = 14;// 可以修改成自己想要规定的位数
		int neednum = 0;
		if (numstr.length() < size) { // 数字长度不足指定位数时，进行补位操作
			neednum = size - numstr.length();
			StringBuffer strb = new StringBuffer();
			for (int i = 0; i < neednum; i++) {
				strb.append("0");
			}
			return numstr + strb;
		} else {
			return numstr;
		}
	}
	/**
	 * Builds one log bean per call. An SQLException from the insert is printed and not rethrown,
	 * so a database failure here does not replace the caller's result.
	 */
	public void saveLog(String userid,String resultCode,String type,String errorInfo,String cpid,String spid,String handle,String times){
		EcbLogBean info = new EcbLogBean();
		info.setTimes(times);
		info.setCpid(cpid);
		info.setSpid(spid);
		info.setUserid(userid);
		info.setResultCode(resultCode);
		info.setErrorInfo(errorInfo);
		info.setType(type);
		info.setHandle(handle);
		try {
			ecbProductDao.saveLogDao(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Parses timeStr as yyyyMMddHHmmss, or uses the current time when it is empty, then moves to
	 * the last day of that month and appends 235959. A time in a 30-day month gives day 30 at
	 * 235959. Unparsable text throws ParseException.
	 */
	public static String getLastDay(String timeStr) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		if (!StringUtils.isEmpty(timeStr)){
			calendar.setTime(DateUtils.parseDate(timeStr, new String[]{"yyyyMMddHHmmss"}));
		}
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return DateFormatUtils.format(calendar,"yyyyMMdd")+"235959";
	}

	public static void main(String [] args){
		String str = "{\"errorInfo\":\"成功\",\"resultCode\":\"0\",\"code\":\"0000\",\"userProductInfo\":{\"productInfos\":[{\"productId\":\"90155946\",\"productName\":\"腾讯天王卡\",\"packageCode\":\"51900772\",\"packageName\":\"普通产品畅视资费包\",\"discntCode\":\"8193753\",\"discntName\":\"标清畅视0元体验套餐\",\"discntFee\":\"0\",\"discntStartDate\":\"20170815233438\",\"discntEndDate\":\"20170831235959\",\"discntOrderState\":\"0\",\"discntValue\":\"\"}],\"userProductId\":\"90155946\",\"userProductName\":\"腾讯天王卡\"}}";
		EcbResponseBean infos  = JsonUtil.jsonToBean(str,EcbResponseBean.class);
	}
}
