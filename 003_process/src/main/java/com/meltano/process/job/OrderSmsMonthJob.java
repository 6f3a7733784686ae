/*
 * Sends a monthly renewal notice by SMS to each subscriber, but only when the job runs on the
 * first day of the month. doProcess checks the date and calls doSend, which loads the subscription
 * rows and groups them by user. For each row it fills in the message text, saves the row, and then
 * sends a template SMS through sendSMSByContentid. saveSMSLog then records that reply on the same
 * bean. The endpoint, credentials and request signing all live in sendSMSByContentid, which
 * returns the raw reply text.
 */
package com.meltano.process.job;

import com.meltano.process.util.DesUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.MonthlyOrderSmsBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.MonthlyOrderSmsDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.SHAUtil;
import com.frameworkset.util.StringUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution 
public class OrderSmsMonthJob {

	private static Logger logger = Logger.getLogger(OrderSmsMonthJob.class);
	public static final String urlbase = "https://sms.example/smsbusi/sms/send";
	private Logger log = Logger.getLogger("sendmonthly");
	@Autowired
	private MonthlyOrderSmsDao monthlyOrderSmsDao;

	@Autowired
	private DictionaryDao dictionaryDao;

	
	/**
	 * Formats today as yyyy-MM-dd and sends only when it equals the first day of the current
	 * month, so a run on any other day does nothing.
	 */
	public void doProcess() throws Exception {
		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = format.format(now);
		logger.info("dateStr : " + dateStr);
		boolean bRet = isFitstOfMonth(dateStr);
		if (bRet) {
			System.out.println("开始执行");
			doSend("1");
		}
		
	}
	
	/**
	 * Collects the distinct user ids and gathers each user's rows by scanning the whole result
	 * again per user. For each row it saves first and then sends and logs one SMS.
	 */
	public void doSend(String type) throws Exception {
		log.info("==========getMonthlyOrderSms==========");
		log.info("type : " + type);
		List<MonthlyOrderSmsBean> beanList = monthlyOrderSmsDao
				.queryUsersList(type);
		log.info("resultSize : \n" + beanList.size());
		List<String> userList = new ArrayList<String>();
		Map<String, List<MonthlyOrderSmsBean>> maps = new HashMap<String, List<MonthlyOrderSmsBean>>();
		for (MonthlyOrderSmsBean u : beanList) {
			userList.add(u.getUserid());
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");

		String sendMonth = format.format(new Date());
		// Dedups in place through a HashSet, so users are then visited in hash order rather than
		// query order.
		removeDuplicate(userList);
		log.info("userListSize :" + userList.size());

		for (String key : userList) {
			List<MonthlyOrderSmsBean> smsList = new ArrayList<MonthlyOrderSmsBean>();

			for (int i = 0; i < beanList.size(); i++) {
				if (key.equals(beanList.get(i).getUserid())) {
					smsList.add(beanList.get(i));
				}
			}
			maps.put(key, smsList);
		}
		// {0} is replaced per row with that row's product name, so a user with two products gets
		// two separate texts.
		String context = "用户您好，您订购的{0}产品，系统将在本月3日自动为您续送当月会员权益，" +
				"特此感谢您的理解，请您耐心等待。";

		String s = "";
		for (String key : userList) {

			for (MonthlyOrderSmsBean bean : maps.get(key)) {
				s = context.replace("{0}", bean.getSpname());
				bean.setContext(s);
				bean.setSendmonth(sendMonth);
				log.info("saveInfoBean : " + bean.toString());
				boolean b = monthlyOrderSmsDao.saveInfo(bean);
				// An SMS is sent and a log row written only when saveInfo reports success; a row
				// that fails to save gets neither.
				if (b) {
					HashMap<String ,String> map=new HashMap<String,String>();
					// The key sp_name must match the variable configured in the template, because
					// the map is sent as the template's vars JSON.
					map.put("sp_name", bean.getSpname());
					String result= sendSMSByContentid(key, "202208011446014411",map);
					saveSMSLog(result,bean);
				}

			}
		}
	}

	private void sendUser(String content, String oldId, MonthlyOrderSmsBean bean)
			throws Exception {
		content = URLEncoder.encode(content);
		try {
			String channel = "YOUR_CHANNEL_ID";
			String key = "YOUR_SECRET_KEY";
			String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS")
					.format(new Date());
			String sign = SHAUtil
					.shaEncode((channel + oldId + timestamp + key)).toLowerCase();
			String usermob = URLEncoder.encode(
					DesUtil.encode(oldId, key), "utf-8");
			String url = "http://203.0.113.10/smsorder/channelSmsSend.do?userid="
					+ usermob
					+ "&channel="
					+ channel
					+ "&timestamp="
					+ timestamp
					+ "&sign="
					+ sign
					+ "&content=" + content;
			String resultTemp = URLUtil.get(url);
			JSONObject jsonObject = JSONObject.fromObject(resultTemp);
			String resultCode = jsonObject.get("resultCode")
					.toString();
			String resultInfo = jsonObject.get("resultInfo")
					.toString();
			log.info(jsonObject.get("resultCode").toString());
			log.info(jsonObject.get("resultInfo").toString());
			bean.setResultcode(resultCode);
			bean.setErrorinfo(resultInfo);
		} catch (Exception e) {
			log.info("发送短信异常：" + e.toString());
		} finally {
			monthlyOrderSmsDao.saveSendCaseLog(bean);
		}
	}
	
	/**
	 * 根据模板id发短信
	 * @param userid 用户ID
	 * @param contentid  模板ID
	 * @param map 替换短信里面的值，key为模板当中配置的值
	 * @return 接口返回结果，出错时为空串
	 */
	public String sendSMSByContentid(String userid, String contentid,
			Map<String, String> map) {
		// The finally block falls back to the fixed address both when the lookup throws and when
		// it returns null or an empty value.
		String url = "";
		try {
			url = dictionaryDao.getValue("newSmsSendUrl");
		} catch (Exception e) {
			log.error("smsUtil、dictionaryDao、url存在空指针问题，使用静态地址");
			e.printStackTrace();
		}finally{
			if (url == null || "".equals(url)) {
				url = "https://sms.example/smsbusi/sms/send";
				log.info("使用静态地址发短信，地址是："+url);
			}else{
				log.info("发短信，地址是>>>>>>>>>>>>>>>>>："+url);
			}
		}
		String result = "";
		
		try {
			String smsid = "YOUR_SMS_ID";
			String pwd = "YOUR_SMS_PASSWORD";
			// The user id is DES-encrypted with the password before signing. The signature covers
			// the encrypted id and raw JSON vars, and both are URL-encoded only afterwards.
			userid = com.meltano.process.util.DesUtil.encode(userid, pwd);
			String vars = com.alibaba.fastjson.JSONObject.toJSONString(map);
			// Unix time in seconds, included in both the signature and the query.
			String timestamp = System.currentTimeMillis() / 1000 + "";
			String sign = SHAUtil.shaEncode(
					(smsid + userid + timestamp + vars + contentid + pwd))
					.toLowerCase();

			userid = URLEncoder.encode(userid,"utf-8");
			vars = URLEncoder.encode(vars,"utf-8");

			url = url + "?smsid=" + smsid + "&userid=" + userid
					+ "&timestamp=" + timestamp + "&sign=" + sign + "&vars="
					+ vars + "&contentid=" + contentid;
			log.info("send SMS url:" + url);
			result = URLUtil.get(url);
			log.info("send SMS result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("send sms error,exception is:"
					+ e + " detail is" + e.getMessage());
		}
		// Stays an empty string if building the request or the HTTP call throws, which saveSMSLog
		// then records as code -1.
		return result;
	}  
	
	/**
	 * Mutates and returns the same list, with order not preserved; an empty list stays empty.
	 */
	public static List removeDuplicate(List list) {
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
		return list;
	}
	
	/**
	 * Sets a calendar to day 1 of the current month and formats it with the same pattern. On the
	 * 1st both strings are identical; on any later day the day part differs, so the result is
	 * false.
	 */
	public boolean isFitstOfMonth(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd");
		Calendar cal_1 = Calendar.getInstance();// 获取当前日期
		cal_1.setTime(new Date());
		cal_1.set(Calendar.DAY_OF_MONTH, 1);// 设置为本月1号
		String startDay = format.format(cal_1.getTime());
		System.out.println(startDay);

		if (startDay.equals(dateStr))
			return true;
		return false;
	}
	
	/**
	 * An empty, null or unreadable result is recorded as code "-1" with "error". Otherwise the lowercase keys
	 * resultcode and errorinfo are read from the reply. The log row is written in both cases.
	 */
	public void saveSMSLog(String result,MonthlyOrderSmsBean bean){
		String resultCode="";
		String errorinfo="";
		if (!StringUtil.isEmpty(result)) {
			try {
				JSONObject jsonObject = JSONObject.fromObject(result);
				resultCode = jsonObject.get("resultcode").toString();
				errorinfo = jsonObject.get("errorinfo").toString();
			} catch (Exception e) {
				log.info("解析短信结果异常：" + e.toString());
				resultCode="-1";
				errorinfo="error";
			}
		}else {
			resultCode="-1";
			errorinfo="error";
		}
		log.info(resultCode);
		log.info(errorinfo);
    	bean.setResultcode(resultCode);
		bean.setErrorinfo(errorinfo);
		
		monthlyOrderSmsDao.saveSendCaseLog(bean);
	}
	
	public static void main(String[] args){
		  
	}
}
