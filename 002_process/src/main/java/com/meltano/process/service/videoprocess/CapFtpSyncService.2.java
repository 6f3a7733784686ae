/*
 * Processes one CAP FTP sync record per Runnable: run calls sync, which builds an OrderBean from
 * the record, rejects users whose number segment is listed in the dictionary, and then branches on
 * the product identifier. Several product ids only post a "vacmq" message through insertvacMq. One
 * id is mapped by orderByYoutu, which only fills in bean fields. Every other id goes through
 * order, which validates the record and then writes through OrderDao via doOrder or doCancelOrder.
 * The record is then marked done or failed, and queue and SMS messages are posted to the URL
 * stored under "mqReciveUrl". The shared CountDownLatch is counted down once per record.
 */
package com.meltano.process.service.videoprocess;

import com.meltano.common.util.MD5;
import com.meltano.process.bean.videoprocess.CallerAreacodeBean;
import com.meltano.process.bean.videoprocess.CapFtpSyncOrderBean;
import com.meltano.process.bean.videoprocess.OrderBean;
import com.meltano.process.bean.videoprocess.OrderLog;
import com.meltano.process.bean.videoprocess.OrderLogBean;
import com.meltano.process.bean.videoprocess.SpBean;
import com.meltano.process.dao.videoprocess.CapSyncOrderDao;
import com.meltano.process.dao.videoprocess.CsmakeupDao;
import com.meltano.process.dao.videoprocess.DictionaryDao;
import com.meltano.process.dao.videoprocess.OrderDao;
import com.meltano.process.dao.videoprocess.SpDao;
import com.meltano.process.dao.videoprocess.VacOrderDao;
import com.meltano.process.dao.videoprocess.VacOrderLogDao;
import com.meltano.process.exception.VideoException;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.LogUtil;
import com.meltano.process.util.URLUtil2Flow;
import com.meltano.process.util.videoprocess.ConfigUtil;
import com.meltano.process.util.videoprocess.HttpInvoke;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * Runnable worker for a single sync record; one instance is created per record and all instances
 * share one latch.
 */
public class CapFtpSyncService implements Runnable {
	private static Logger logger = Logger.getLogger(CapFtpSyncService.class);
	/**
	 * Used only in the progress log line, as the denominator of done/total.
	 */
	private int totalSize;
	/**
	 * Counted down exactly once per run, in the finally block, so a waiting caller is released
	 * even when processing fails.
	 */
	private CountDownLatch threadSignal;
	private CapFtpSyncOrderBean capFtpSyncOrderBean;
	/**
	 * The progress log computes totalSize minus the latch's remaining count, so with a latch of 10
	 * and 7 still pending it prints 3/10.
	 */
	public CapFtpSyncService(int totalSize,CountDownLatch threadSignal,CapFtpSyncOrderBean capFtpSyncOrderBean){
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.capFtpSyncOrderBean = capFtpSyncOrderBean;
	}
	@Override
	public void run() {
		String info="";
		long start = System.currentTimeMillis();
		try {
			// Maps sync's code to a log label: 0 success, 1 business-logic error, anything else
			// system error.
			switch (sync(capFtpSyncOrderBean)) {
				case 0:{
					info = "成功";
					break;
				}
				case 1:{
					info = "业务逻辑异常";
					break;
				}
				default:{
					info = "系统异常";
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The early return still runs the finally block, so the latch is decremented on every
			// path.
			return;
		}finally{
			// Counting down before logging makes the printed progress include this record.
			threadSignal.countDown();
			logger.debug((totalSize-threadSignal.getCount())+"/"+totalSize+"]:ID:["+capFtpSyncOrderBean.getId()+"]CAP同步"+info+"，花费时间："+(System.currentTimeMillis()-start)+" ms");
		}
	}
	
	/**
	 * cap同步处理，按产品标识订购或退订（-1订购，-2退订）
	 * @param capFtpSyncOrder
	 * @return 0成功，1业务逻辑异常，2系统异常
	 */
	public int sync(CapFtpSyncOrderBean capFtpSyncOrder){
		// Stays 0 unless one of the catch blocks sets 1 or 2.
		int result = 0;
		// Set for the product ids handled outside order(): when true, the MQ/SMS pushes after
		// success are skipped, and so are the failure log entries.
		boolean isFreetimeIncrease = false;
		OrderBean orderBean = null;
		try {
			// Reads the instance field rather than the parameter; run passes that same field, so
			// both refer to the same record.
			orderBean = getOrder(capFtpSyncOrderBean);
			String numberlimit =DictionaryDao.getInstance().getValue("Numberlimit");
			// Substring test: the first seven characters of userid are searched anywhere inside
			// the "Numberlimit" value, and a hit throws code 9010 (result 1). A userid shorter
			// than seven characters throws from substring and ends as result 2.
			if(numberlimit!=null&&numberlimit.indexOf(orderBean.getUserid().substring(0, 7))!=-1) //号段黑名单
			{
				throw new VideoException("9010", "用户为黑名单用户");
			}
			//订购或者退定
			if(capFtpSyncOrder.getSp_product_id().equals("8000650900")){
				insertvacMq(orderBean,capFtpSyncOrder,"0","0","0");
				isFreetimeIncrease = true;
			}else if(capFtpSyncOrder.getSp_product_id().equals("8000652500")){
				if("-1".equals(capFtpSyncOrder.getUpdate_type())){
					insertvacMq(orderBean,capFtpSyncOrder,"1","0","2");
				}else{
					insertvacMq(orderBean,capFtpSyncOrder,"1","1","2");
				}
				isFreetimeIncrease = true;
			}else if(capFtpSyncOrder.getSp_product_id().equals("8000653500")){
				insertvacMq(orderBean,capFtpSyncOrder,"0","0","1");
				isFreetimeIncrease = true;
			}else if(capFtpSyncOrder.getSp_product_id().equals("8000652800")){
				if("-1".equals(capFtpSyncOrder.getUpdate_type())){
					insertvacMq(orderBean,capFtpSyncOrder,"1","0","1");
				}else{
					insertvacMq(orderBean,capFtpSyncOrder,"1","1","1");
				}
				isFreetimeIncrease = true;
			}else if(capFtpSyncOrder.getSp_product_id().equals("8000656500")){
				if("-1".equals(capFtpSyncOrder.getUpdate_type())){
					insertvacMq(orderBean,capFtpSyncOrder,"2","0","2");
				}else{
					insertvacMq(orderBean,capFtpSyncOrder,"2","1","2");
				}
				isFreetimeIncrease = true;
			}else if(capFtpSyncOrder.getSp_product_id().equals("8000654400")){
				// The flag is set before orderByYoutu runs, so a failure on this path also skips
				// the failure order log.
				isFreetimeIncrease = true;
				orderByYoutu(capFtpSyncOrder,orderBean);
				saveOrderLog(orderBean, "0", null);
			}else{
				// order throws VideoException for every validation failure, which lands in the
				// result-1 branch below.
				order(capFtpSyncOrder,orderBean);
				saveOrderLog(orderBean, "0", null);
			}

			// Reached only when the branch did not throw. insertvacMq swallows its own exceptions,
			// so the vacmq branches reach here once the blacklist check passes.
			CapSyncOrderDao.getInstance().updateFtpSyncOrder(capFtpSyncOrder.getId(),"处理成功");
			
			// Only the order() path pushes here. Records with cpid "cctv" get the fixed-spid
			// message and no SMS; all others get a vacOrder message plus an SMS.
			if(!isFreetimeIncrease){
				if(orderBean.getCpid().equals("cctv")){
					insertCctvMq(orderBean,capFtpSyncOrder);
				}else{
					insertMq(orderBean,capFtpSyncOrder);
					inserSmstMq(orderBean,String.valueOf(capFtpSyncOrder.getUpdate_type()));
				}
			}
		} catch (VideoException e) {
			// Business rejection: the order log stores the exception message as errorinfo, and the
			// record is marked failed.
			result=1;
			logger.error("保存订购关系失败，异常原因："+e.getMessage());
			if(!isFreetimeIncrease){
				saveOrderLog(orderBean, "1",e.getMessage());
			}
			if(e.getErrorcode().equals("9999")){
				CapSyncOrderDao.getInstance().updateFtpSyncOrder(capFtpSyncOrder.getId(),"处理失败");
			}
			else{
				CapSyncOrderDao.getInstance().updateFtpSyncOrder(capFtpSyncOrder.getId(),"处理失败");
			}
			
		} catch (Throwable e) {
			// Catches runtime errors such as null or index failures. orderBean is null when
			// getOrder itself failed, hence the check before logging.
			result=2;
			logger.error("保存订购关系失败",e);
			if(!isFreetimeIncrease && orderBean!=null){
				saveOrderLog(orderBean,"1",e.getMessage());
			}
			CapSyncOrderDao.getInstance().updateFtpSyncOrder(capFtpSyncOrder.getId(),"处理失败");
		}
		return result;
	}
	
	/**
	 * 当开户或者退订时，推送给音乐公司
	 * @param orderInfo 订购信息
	 */
	private void pushMusic(OrderBean orderInfo, CapFtpSyncOrderBean capRevSyncOrder){
		// Returns silently unless the product maps to cpid "fhcp" and one of the two listed spids.
		SpBean spBean = SpDao.getInstance().querySpByProductId(capRevSyncOrder.getSp_product_id());
		if(spBean == null || !"fhcp".equals(spBean.getCpid()) 
				|| !("99134250".equals(spBean.getSpid())||"99134256".equals(spBean.getSpid()))){
			return;
		}
		
		Gson gson = new Gson();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", capRevSyncOrder.getSerial_number());
			map.put("cpid", spBean.getCpid());
			map.put("spid", spBean.getSpid());
			// For an order, "opertime" is the order time and endTime is empty. For a cancel,
			// opertime is the cancel time and endTime is the last day of the cancel month.
			if("-1".equals(capRevSyncOrder.getUpdate_type())){
				map.put("channel", orderInfo.getOrderchannel());
				map.put("opertime", sdf.format(orderInfo.getOrdertime()));
				map.put("orderType", "0");
				map.put("endTime", "");//没有退订时间
			}else{
				String dateStr = sdf.format(orderInfo.getCanceltime());
				map.put("channel", orderInfo.getOrderchannel());
				map.put("opertime", dateStr);
				map.put("orderType", "1");
				if(dateStr!=null&&dateStr.length()>7){
					SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
					int year = Integer.valueOf(dateStr.substring(0,4));
					int month = Integer.valueOf(dateStr.substring(5,7));
					Calendar calendar = Calendar.getInstance();
					// Calendar months are 0-based, so passing the 1-based month from the string
					// lands on the 1st of the next month. Cancel month 3 gives index 3 (April) day
					// 1; minus one day gives the last day of March. Month 12 rolls over to January
					// of the next year, then back to the 31st.
					calendar.set(year, month, 1);
					calendar.add(Calendar.DATE, -1);//减1天
					String endTime = format.format(calendar.getTime())+" 23:59:59";
					map.put("endTime", endTime);//单月生效
				}else{//异常值，则不传退订时间
					map.put("endTime", "");
				}
			}
			map.put("kafkaid", capRevSyncOrder.getId());
			map.put("type", "kafkaMusic");
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			System.out.println("音乐公司推送队列数据:"+orderInfo);
			// Posts the map as JSON; any exception is printed and swallowed, so the caller sees no
			// failure.
			URLUtil2Flow.post(url, gson.toJson(map),30*1000);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("音乐公司推送队列出现异常，"+e.getMessage()+"， data："+gson.toJson(orderInfo));
		}
	}
	
	/**
	 * Validation order: province limit for limited products, then the product block flag, then the
	 * SP lookup. Any of these throws before the store is touched.
	 */
	private OrderBean order(CapFtpSyncOrderBean capFtpSyncOrder,OrderBean orderBean) throws Exception{
		//兼容虚拟产品
		if(VacOrderDao.getInstance().VacproductidhasLimit(capFtpSyncOrder.getSp_product_id())){
			
			if(!VacOrderDao.getInstance().canorder(orderBean.getProvince(), capFtpSyncOrder.getSp_product_id())){
				throw new VideoException("1", "cBSS订单编号["+ capFtpSyncOrder.getTrade_id() +"]操作失败，该省份不能开通该业务");
			}
		}
		// A true result from vacCanOrder means the product is blocked for this update type, and
		// the record is rejected.
		if(VacOrderDao.getInstance().vacCanOrder(capFtpSyncOrder.getSp_product_id(), capFtpSyncOrder.getUpdate_type()+"")){
			throw new VideoException("1", "cBSS订单编号["+ capFtpSyncOrder.getTrade_id() +"]操作失败，该业务暂时不能开通");
		}
		SpBean spBean = SpDao.getInstance().querySpByProductId(capFtpSyncOrder.getSp_product_id());
		if(spBean==null){
			throw new VideoException("1", "cBSS订单编号["+ capFtpSyncOrder.getTrade_id() +"]操作失败，cap产品标识不对");
		}
		orderBean.setSpid(spBean.getSpid());
		orderBean.setCpid(spBean.getCpid());
		// Mixed-type products get orderstatus 7 and leave status as getOrder left it (unset); the
		// other types get 3/"0" for an order or 5/"1" for a cancel.
		if(spBean.getType().equals(SpBean.MIXED_TYPE)){
			orderBean.setOrderstatus(7);
		}else if("-1".equals(capFtpSyncOrder.getUpdate_type())){
			orderBean.setOrderstatus(3);
			orderBean.setStatus("0");//订购
		}else{
			orderBean.setOrderstatus(5);
			orderBean.setStatus("1");//退定
		}

		// Update types other than "-1" and "-2" make no store call, yet return normally, so sync
		// still marks the record as processed.
		if("-1".equals(capFtpSyncOrder.getUpdate_type())){
			doOrder(capFtpSyncOrder.getStart_date(), orderBean,capFtpSyncOrder.getTrade_id(), "capftp");
		}else if("-2".equals(capFtpSyncOrder.getUpdate_type())){
			doCancelOrder(capFtpSyncOrder.getEnd_date(), orderBean,capFtpSyncOrder.getTrade_id(), "capftp");
		}
		return orderBean;
	}

	/**
	 * Runs checks in sequence: a once-per-month rule for one spid, exclusion between spids 1006
	 * and 1009, a province restriction, then the existing-order state. Only when all pass does it
	 * write the order.
	 */
	private void doOrder(Date date, OrderBean orderBean,String trade_id, String orderChannel) throws Exception {
		OrderBean oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),orderBean.getUserid());
		if("99134246".equals(orderBean.getSpid())){
			if(oldOrderBean!=null){
				// valiMonth is true for the same month or an earlier month, so a second order for
				// this spid in the month of the previous one, or before it, is rejected.
				if (valiMonth(date, oldOrderBean.getOrdertime())) {//单月只能订一次
					throw new VideoException("1", "cBSS订单编号["+ trade_id +"]订购失败，反向通知的订购时间小于或等于订购关系表的订购时间");
				}
			}
			//单月结束日期
			orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDayFirst(date));
		}
		//与1009产品互斥
		if("1006".equals(orderBean.getSpid())){
			// A return value of 0 from isOrder for spid 1009 rejects an order for spid 1006.
			if(0 == OrderDao.getInstance().isOrder(orderBean.getCpid(), "1009", orderBean.getUserid())){
				throw new VideoException("1", "流水号["+ trade_id +"]订购失败，芒果TV16元产品互斥,订购了合约产品");
			}
		}	
		
		//判断省份产品限制: 为空是都可以订，不为空否则判断是否在其范围内，在可以订，不在不可以订
		String province = OrderDao.getInstance().getProvinceOrder(orderBean.getSpid());
		// An empty restriction allows every region. Otherwise the user's number-segment region
		// must appear as a substring of the configured value.
		if(StringUtils.isNotEmpty(province)){
			String mobile = getMobileInfo(orderBean.getUserid());
			if(!province.contains(mobile)){
				throw new VideoException("1", "流水号["+ trade_id +"]订购失败，该"+mobile+"地区不能订购此产品");
			}
		}
		//已订购，或订购时间早于本地退订时间，不让订购
		if(oldOrderBean!=null
				&&(oldOrderBean.getStatus().equals("0")
					||NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) < NumberUtils.toLong(oldOrderBean.getCanceltimestr()))
				){
			if(oldOrderBean!=null&&oldOrderBean.getStatus().equals("0")){
				throw new VideoException("1", "cBSS订单编号["+ trade_id +"]订购失败，用户已订购");
			}
			if(oldOrderBean!=null&&!oldOrderBean.getStatus().equals("0")
					&& (NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) <= NumberUtils.toLong(oldOrderBean.getCanceltimestr()))
					){
				throw new VideoException("1", "cBSS订单编号["+ trade_id +"]订购失败，订购时间早于本地退订时间");
			}
		}else{
			// Re-ordering this spid: after status "1" the end time is derived from the old end
			// time; after status "2" it is recomputed from the new order date.
			if(oldOrderBean!=null 
					&& oldOrderBean.getStatus().equals("1")
					&& oldOrderBean.getSpid().equals("99134246")){
				orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDay(oldOrderBean.getEndtime()));
			}else if(oldOrderBean!=null 
					&& oldOrderBean.getStatus().equals("2")
					&& oldOrderBean.getSpid().equals("99134246")
					){
				//单月不能连续订，重新计算单月结束日期
				orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDayFirst(date));
			}
			// Status, channel and both times are set on the bean right before OrderDao.order
			// persists it.
			orderBean.setStatus("0");
			orderBean.setOrderchannel(orderChannel);
			orderBean.setOrdertime(date);
			orderBean.setEffecttime(date);
			OrderDao.getInstance().order(orderBean);
		}
	}
	
	/**
	 * Looks up the region for the first seven characters of userid. Any exception, including a
	 * userid that is too short, is printed and null is returned.
	 */
	public String getMobileInfo(String userid){
		String provice =null;
		try{
			provice = OrderDao.getInstance().getHmdInfo(userid.substring(0,7));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return provice;
	}

	/**
	 * Compares yyyyMM strings as integers, so a year boundary works: December of year Y (Y*100+12)
	 * is below January of Y+1 (Y*100+101).
	 */
	private boolean valiMonth(Date newOrdertime,Date oldOrdertime){
		boolean res = false;
		String newmonth = DateFormatUtils.format(newOrdertime, "yyyyMM");
		String oldmonth=DateFormatUtils.format(oldOrdertime, "yyyyMM");
		if(newmonth.equals(oldmonth)){
			res = true;
		}
		if(res==false&&Integer.parseInt(newmonth)<Integer.parseInt(oldmonth)){
			res = true;
		}
		return res;
	}
	
	//退定
	private void doCancelOrder(Date date, OrderBean orderBean,String trade_id, String orderChannel) throws Exception {
		OrderBean oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),orderBean.getUserid());
		if("99134246".equals(orderBean.getSpid())){
			throw new VideoException("1", "此产品不支持退订！");
		}else if(oldOrderBean!=null 
				&&oldOrderBean.getStatus().equals("0") 
				&& NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) >= NumberUtils.toLong(oldOrderBean.getOrdertimestr())){
			orderBean.setStatus("1");
			orderBean.setOrderstatus(5);
			orderBean.setCancelchannel(orderChannel);
			orderBean.setCanceltime(date);
			OrderDao.getInstance().cancelOrder(orderBean);
		}else if(oldOrderBean!=null && oldOrderBean.getStatus().equals("1")){
			throw new VideoException("1", "cBSS订单编号["+ trade_id +"]退订失败，用户已退订");
		}else if(oldOrderBean!=null 
				&& oldOrderBean.getStatus().equals("0") 
				&& NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) < NumberUtils.toLong(oldOrderBean.getOrdertimestr())){
			throw new VideoException("1", "cBSS订单编号["+ trade_id +"]退订失败，退订时间早于订购时间");
		}else if(oldOrderBean == null){
			throw new VideoException("1", "cBSS订单编号["+ trade_id +"]退订失败，用户未订购");
		}else if(oldOrderBean !=null&& "2".equals(oldOrderBean.getStatus())){
			throw new VideoException("1", "cBSS订单编号["+ trade_id +"]退订失败，用户订购状态已失效");
		}
	}
	
	/**
	 * Builds the bean only from the record: region from the number-segment prefix, order time from
	 * start_date, channel "capftp", and staff/department ids.
	 */
	private OrderBean getOrder(CapFtpSyncOrderBean capFtpSyncOrder){
		logger.info("capFtp---------"+capFtpSyncOrder.getTrade_staff_id()+"----------"+capFtpSyncOrder.getTrade_depart_id());
		OrderBean orderBean = new OrderBean();
		CallerAreacodeBean areacode = ConfigUtil.queryMobileHead(capFtpSyncOrder.getSerial_number().substring(0,7));
		orderBean.setProvince(areacode.getProvince());
		orderBean.setArea(areacode.getArea());
		orderBean.setOrdertime(capFtpSyncOrder.getStart_date());
		orderBean.setUserid(capFtpSyncOrder.getSerial_number());
		orderBean.setOrderchannel("capftp");
		orderBean.setStaffid(capFtpSyncOrder.getTrade_staff_id());
		orderBean.setDepartid(capFtpSyncOrder.getTrade_depart_id());
		String channel2 = null;
		// When both ids are present, the combined lookup is tried first and the staff-only lookup
		// is the fallback. When only one is present, that single lookup is used. When neither is
		// present, channel2 stays null.
		if(orderBean.getStaffid()!=null&&!orderBean.getStaffid().equals("")&&
				orderBean.getDepartid()!=null&&!orderBean.getDepartid().equals("")){
			System.out.println("capftp都不为空"+orderBean.getStaffid()+";"+orderBean.getDepartid());
			channel2 = CapSyncOrderDao.getInstance().getChannel2(orderBean.getStaffid(),orderBean.getDepartid());
			if(channel2==null||channel2.equals("")){
				channel2 = CapSyncOrderDao.getInstance().getChannel2ByStaffId(orderBean.getStaffid());
			}
		}else{
			if(orderBean.getStaffid()!=null&&!orderBean.getStaffid().equals("")){
				System.out.println("capftp员工号不为空"+orderBean.getStaffid());
				channel2 = CapSyncOrderDao.getInstance().getChannel2ByStaffId(orderBean.getStaffid());
			}
			if(orderBean.getDepartid()!=null&&!orderBean.getDepartid().equals("")){
				System.out.println("capftp渠道号不为空"+orderBean.getDepartid());
				channel2 = CapSyncOrderDao.getInstance().getChannel2ByDepartId(orderBean.getDepartid());
			}
		}
		orderBean.setChannel2(channel2);
		return orderBean;
	}
	
	/**
	 * 日志收集
	 */
	protected void saveOrderLog(OrderBean orderBean,String errorcode,String errorinfo){
		OrderLogBean orderLog = new OrderLogBean();
		orderLog.setCpid(orderBean.getCpid());
		orderLog.setUserid(orderBean.getUserid());
		orderLog.setOrderstatus(orderBean.getOrderstatus());
		orderLog.setSpid(orderBean.getSpid());
		orderLog.setErrorcode(errorcode);
		orderLog.setErrorinfo(errorinfo);
		orderLog.setStatus(NumberUtils.toInt(orderBean.getStatus()));
		orderLog.setStaffid(orderBean.getStaffid());
		orderLog.setDepartid(orderBean.getDepartid());
		// The channel is "capftp" on both sides of the check below.
		String channel = "capftp";
		if(orderBean.getOrderchannel()!=null 
				&&orderBean.getOrderchannel().equals("capftp")){
			channel ="capftp";
		}
		orderLog.setChannel(channel);
		orderLog.setProvince(orderBean.getProvince());
		orderLog.setArea(orderBean.getArea());
		orderLog.setOrigin("capftp");
		saveSyncOrderLog(orderLog);
		LogUtil.log(orderLog);
	}

	/**
	 * Builds a vacOrder message: "-1" fills the order time and order channel, and anything else
	 * fills the cancel time and cancel channel. Exceptions are swallowed, so the sync result does
	 * not depend on this post.
	 */
	public void insertMq(OrderBean orderBean,CapFtpSyncOrderBean capFtpSyncOrder){
		try{
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());
			if("-1".equals(capFtpSyncOrder.getUpdate_type())){
				map.put("status", "0");
				map.put("ordertime", orderBean.getOrdertimestr());
				map.put("canceltime", "");
				map.put("orderchannel", "capftp");
				map.put("cancelchannel", "");
			}else{
				map.put("status", "1");
				map.put("ordertime", "");
				map.put("canceltime", orderBean.getCanceltimestr());
				map.put("orderchannel", "");
				map.put("cancelchannel", "capftp");
			}
			map.put("videoid", "");
			map.put("type", "vacOrder");
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil2Flow.post(url, JSONSerializer.toJSON(map).toString(),1000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * busiType is the cancel variant only for "-2"; every other value sends the success-order
	 * variant.
	 */
	public void inserSmstMq(OrderBean orderBean,String updateType){
		try{
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("result", "0");
			map.put("channel", "capftp");
			map.put("province", orderBean.getProvince()==null?"":orderBean.getProvince());
			map.put("times", "");
			map.put("orderType", "");
			map.put("type", "cssms");
			// For this cpid/spid pair the end time is added as param1. A null end time makes the
			// formatter throw inside the try, so no SMS is posted.
			if("fhcp".equals(orderBean.getCpid())&&"99134246".equals(orderBean.getSpid())){
				map.put("param1", timehandel(orderBean.getEndtime()));
			}
			String busiType="cap_tran_succ";
			if("-2".equals(updateType)){
				busiType="cap_cancel_succ";				
			}
			map.put("busiType", busiType);
			map.put("style", "0000");
			map.put("staffid", orderBean.getStaffid());
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil2Flow.post(url, JSONSerializer.toJSON(map).toString(),1000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Formats as a year-month-day string with CJK unit characters after each part.
	 */
	public String timehandel(Date time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(time);
	}
	/**
	 * Same layout as insertMq except that spid is always "10081".
	 */
	public void insertCctvMq(OrderBean orderBean,CapFtpSyncOrderBean capFtpSyncOrder){
		try{
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", "10081");
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());
			if("-1".equals(capFtpSyncOrder.getUpdate_type())){
				map.put("status", "0");
				map.put("ordertime", orderBean.getOrdertimestr());
				map.put("canceltime", "");
				map.put("orderchannel", "capftp");
				map.put("cancelchannel", "");
			}else{
				map.put("status", "1");
				map.put("ordertime", "");
				map.put("canceltime", orderBean.getCanceltimestr());
				map.put("orderchannel", "");
				map.put("cancelchannel", "capftp");
			}
			map.put("videoid", "");
			map.put("type", "vacOrder");
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");	
			URLUtil2Flow.post(url, JSONSerializer.toJSON(map).toString(),1000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * activityType "1" and "2" each select a fixed cpid/spid pair, and any other value selects the
	 * third pair. orderstatus "0" sends the bean's order time; anything else sends the record's
	 * end_date as the cancel time.
	 */
	public void insertvacMq(OrderBean orderBean,CapFtpSyncOrderBean capFtpSyncOrder,String type,String orderstatus,String activityType){
		try{
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderBean.getUserid());
			if(activityType.equals("1"))//按活动类型映射cpid和spid
			{
				map.put("cpid", "cctv");
				map.put("spid", "10081");			
			}
			else if(activityType.equals("2"))
			{
				map.put("cpid", "tencent");
				map.put("spid", "101");	
			}
			else
			{
				map.put("cpid", "tencent");
				map.put("spid", "84");	
			}
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());
			if(orderstatus.equals("0"))
			{
				map.put("channel", "capftp");
				map.put("ordertime", orderBean.getOrdertimestr());
			}
			else
			{
				map.put("channel", "capftp");
				map.put("canceltime", DateFormatUtils.format(capFtpSyncOrder.getEnd_date(), "yyyyMMddHHmmss"));
			}
			// endtime is always sent empty from here.
			map.put("endtime", "");
			map.put("ordertype", type);
			map.put("orderstatus", orderstatus);	
			map.put("type", "vacmq");	
			map.put("channel2", orderBean.getChannel2());	
			map.put("staffid", orderBean.getStaffid());
			map.put("departid", orderBean.getDepartid());
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil2Flow.post(url, JSONSerializer.toJSON(map).toString(),1000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	// 下面为优兔视频增加的接受接口方法
	private OrderBean orderByYoutu(CapFtpSyncOrderBean CapFtpSyncOrder,OrderBean orderBean) throws Exception{
		SpBean spBean = SpDao.getInstance().querySpByProductId(CapFtpSyncOrder.getSp_product_id());
		if(spBean==null){
			throw new VideoException("1", "流水号["+ CapFtpSyncOrder.getTrade_id() +"]操作失败，产品标识不对");
		}
		orderBean.setSpid(spBean.getSpid());
		orderBean.setCpid(spBean.getCpid());
		//下面为退订订购相关操作
		if(spBean.getType().equals(SpBean.MIXED_TYPE)){
			orderBean.setOrderstatus(7);
		//注意这里开通与退订的标识		
		}else if("-1".equals(CapFtpSyncOrder.getUpdate_type())){
			orderBean.setOrderstatus(3);
			orderBean.setStatus("0");//订购
		}else{
			orderBean.setOrderstatus(5);
			orderBean.setStatus("1");//退定
		}
		if("-1".equals(CapFtpSyncOrder.getUpdate_type())){
			orderBean.setStatus("0");
			orderBean.setOrderchannel("capftp");
			orderBean.setOrdertime(CapFtpSyncOrder.getStart_date());
			orderBean.setEffecttime(CapFtpSyncOrder.getStart_date());
		}else if(!"-1".equals(CapFtpSyncOrder.getUpdate_type())){
			orderBean.setStatus("1");//非-1表示退订
			orderBean.setOrderstatus(5);
			orderBean.setCancelchannel("capftp");
			orderBean.setCanceltime(CapFtpSyncOrder.getEnd_date());
		}
		return orderBean;
	}
	/**
	 * Fills the fixed fields apptype "2", isexperience 0 and ordertype "0". trim runs outside the
	 * try, so a null userid propagates to the caller, while errors from addOrderLog are only
	 * logged.
	 */
	private void saveSyncOrderLog(OrderLogBean logBean){
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype("2");
		orderLog.setArea(logBean.getArea());
		orderLog.setChannel(logBean.getChannel());
		orderLog.setStatus(logBean.getStatus());
		orderLog.setCpid(logBean.getCpid());
		orderLog.setIsexperience(0);
		orderLog.setOrdertype("0");
		orderLog.setProvince(logBean.getProvince());
		orderLog.setSpid(logBean.getSpid());
		orderLog.setErrorcode(logBean.getErrorcode());
		orderLog.setErrorinfo(logBean.getErrorinfo());
		orderLog.setUserid(logBean.getUserid().trim());
		orderLog.setOrigin(logBean.getOrigin());
		orderLog.setOrderstatus(logBean.getOrderstatus());
		orderLog.setStaffid(logBean.getStaffid());
		orderLog.setDepartid(logBean.getDepartid());
		try {
			VacOrderLogDao.getInstance().addOrderLog(orderLog);
		} catch (Exception e) {
			logger.error("userId: "+logBean.getUserid()+", 添加日志出现异常，"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 调拓维C+接口，发送订购信息
	 * @param orderBean
	 */
	private void tuoweiInvoke(OrderBean orderBean){
		boolean hasrec = false;
		long starttime = System.currentTimeMillis();
		HashMap params = new HashMap();
		try {
			
			List<HashMap> confList = CsmakeupDao.getInstance().getBusiConf(orderBean.getSpid());
			if(confList !=null && confList.size() >0){
				hasrec = true;
				HashMap conf = confList.get(0);
				// The new serial number is stored in conf as well, because fullOrderParams reads
				// SENO from conf as the orderNumber.
				conf.put("SENO", CsmakeupDao.getInstance().getNo());
				params.put("SENO", conf.get("SENO"));//个性化通道统一流水号
				params.put("CHANNEL", "JOB-cap");//渠道
				params.put("USERID", orderBean.getUserid());//用户号码
				params.put("PROVINCE", orderBean.getProvince());//省份
				params.put("AREA", orderBean.getArea());//区号
				params.put("VIPRECODE", "-1"); //VIP调用结果代码
				params.put("VIPREINFO", "");  //VIP调用结果详细信息
				params.put("RESULTCODE", "0"); //个性化通道调用结果代码
				params.put("RESULTINFO", "ok"); //个性化通道调用结果详细信息
				params.put("STATUS", "0");   //订购关系状态 0-订购 1-退订
				if("1".equals(orderBean.getStatus())){
					params.put("STATUS", "1");//退订
				}
				params.put("CPID", conf.get("CPID"));//cpid
				params.put("MUSPID", conf.get("MUSPID"));//spid
				
				String result = invokeTwvip(orderBean,conf); //调VIP订购接口
				// A non-empty reply is parsed as JSON, and its code and message overwrite the
				// default VIP result fields.
				if(!"".equals(result)){
					params.put("VIPRECODE", JSONObject.fromObject(result).getString("code"));
					params.put("VIPREINFO", JSONObject.fromObject(result).getString("message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("调拓维C+接口出现异常，"+e.getMessage());
			params.put("VIPRECODE", "8000");
			params.put("VIPREINFO",e.getMessage());
			params.put("RESULTCODE", "8000");
			params.put("RESULTINFO","调拓维C+会员接口异常，"+e.getMessage());
		}finally{
			if(hasrec){
				try {
					params.put("TIMES", System.currentTimeMillis()-starttime);//时长
					CsmakeupDao.getInstance().addOrderRec(params);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("拓维C+接口添加订购记录出现异常，"+e.getMessage());
				}
			}
			
		}
	}
	
	/**
	 * 调拓维会员接口，发送订购或退订
	 * @param orderBean
	 */
	private String invokeTwvip(OrderBean orderBean,HashMap conf) throws Exception{
		String result = "";
		String vipurl = "";
		String jsonParams = "";
		if("1".equals(orderBean.getStatus())){
			vipurl = "https://vip-api.example/orderreorder/unsubscribe.json";
			jsonParams = fullCancelParams(orderBean.getUserid(),conf,orderBean.getCanceltime() == null ? "" : DateFormatUtils.format(orderBean.getCanceltime(), "yyyyMMddHHmmss"));
		}else{
			vipurl = "https://vip-api.example/orderreorder/listOrder.json";
			jsonParams = fullOrderParams(orderBean.getUserid(),conf);
		}
		logger.info("vipurl=>"+vipurl+", jsonParams=>"+jsonParams);
		result = HttpInvoke.sendhttpsReq("POST", vipurl, jsonParams,getProperty(orderBean.getStatus()));
		logger.info("调拓维会员接口返回结果：" + result);
		if(result != null){
			// All CR, LF, tab and space characters are removed from the reply before the caller
			// parses it.
			result = result.replaceAll("\r|\n", "").replaceAll("\t", "").replaceAll(" ", "");
		}
		return result;
	}
	
	/**
	 * 拼接拓维退订参数
	 * @param mobile
	 * @param conf
	 * @param canceltime 退订时间
	 * @return
	 * @throws Exception 
	 */
	private String fullCancelParams(String mobile, HashMap conf,String canceltime) throws Exception{
		String jsonParams = "";
		Map mapValues=new HashMap();
		String timestamp = System.currentTimeMillis() + "";
		String spid = conf.get("VSPID").toString();
		String cpid = conf.get("VCPID").toString();
		String userType = "1";
		String password = conf.get("VPWD").toString();
		//用密码加密手机号
		mobile = DesUtil.encode(mobile, password);
		// Strips date separators, so a value formatted as yyyyMMddHHmmss passes through unchanged.
		String refundTime = canceltime.replaceAll(":", "").replaceAll("-", "").replaceAll("\\.", "").trim().replaceAll(" ", "");	
		String signature = MD5.MD5Encode
		(spid + cpid + mobile + refundTime + userType + timestamp + password);
		JSONObject json = new JSONObject();
		json.put("timestamp", timestamp);
		json.put("signature", signature);
		json.put("spid", spid);
		json.put("cpid", cpid);
		json.put("mobile", mobile);
		json.put("userType", userType);
		json.put("refundTime", refundTime);
		jsonParams = json.toString();
		// Turns the JSON text into key=value pairs: {"a":"1","b":"2"} becomes a=1&b=2. Any ':' ,
		// '"' or brace inside a value is rewritten as well.
		jsonParams = jsonParams.replaceAll(":", "=").replaceAll(",", "&").replaceAll("\"", "").replaceAll("\\{", "").replaceAll("\\}", "");
		return jsonParams;
	}
	
	/**
	 * The signature here covers spid, cpid, orderNumber, timestamp and password. The mobile is
	 * sent as a one-element "mobiles" array, and the body stays as JSON.
	 */
	private String fullOrderParams(String mobile, HashMap conf) throws Exception{
		String jsonParams = "";
		String timestamp = System.currentTimeMillis() + "";
		String spid = conf.get("VSPID").toString();
		String cpid = conf.get("VCPID").toString();
		String memberUrl = "";
		String orderNumber = conf.get("SENO").toString();
		String password = conf.get("VPWD").toString();
		//用密码加密手机号
		mobile = DesUtil.encode(mobile, password);
		String signature = MD5.MD5Encode(spid + cpid + orderNumber + timestamp + password);
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		jsonArray.add(mobile);
		json.put("timestamp", timestamp);
		json.put("signature", signature);
		json.put("spid", spid);
		json.put("cpid", cpid);
		json.put("mobiles", jsonArray);
		json.put("memberUrl", memberUrl);
		json.put("orderNumber", orderNumber);
		jsonParams = json.toString();
		return jsonParams ;
	}
	
	/**
	 * Prints a JSON object with three empty string fields.
	 */
	public static void main(String[] args){
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		json.put("spid", "");
		json.put("cpid", "");
		json.put("orderNumber", "");
		String jsonParams = json.toString();
		System.out.println(jsonParams);
	}

	/**
	 * Only "0" selects the JSON content type; any other value, including null, selects form
	 * encoding.
	 */
	private static Map getProperty(String updatetype) {
		Map reqProperty = new HashMap();
		if("0".equals(updatetype)){
			reqProperty.put("Content-type", "application/json;charset=utf-8");
		}else{
			reqProperty.put("Content-type", "application/x-www-form-urlencoded");
		}
		return reqProperty;
	}

	
	

}
