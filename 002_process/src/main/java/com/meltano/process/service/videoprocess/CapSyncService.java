/*
 * Processes one CAP order-sync record per Runnable. run calls sync, which builds an OrderBean from
 * the record, applies operation limits, a number-prefix blacklist and checkCapOrder, then routes
 * by sp_product_id or cpid. The routes are a message-only path (insertvacMq), orderByYoutu, the
 * "wyj" record path, or order with its doOrder/doCancelOrder or next-month branch. On success the
 * sync row is marked processed and, except on the message-only routes, order and SMS messages are
 * posted to the URL stored under mqReciveUrl. Failures yield result code 1 or 2, an error order
 * log and a failed row status, and run counts down a shared CountDownLatch whatever the outcome.
 */
package com.meltano.process.service.videoprocess;

import com.google.gson.Gson;
import com.meltano.common.util.MD5;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.videoprocess.CapRevSyncOrderBean;
import com.meltano.process.bean.videoprocess.OrderBean;
import com.meltano.process.bean.videoprocess.OrderLog;
import com.meltano.process.bean.videoprocess.OrderLogBean;
import com.meltano.process.bean.videoprocess.SpBean;
import com.meltano.process.dao.videoprocess.BusiOperlimitConfDao;
import com.meltano.process.dao.videoprocess.CapSyncOrderDao;
import com.meltano.process.dao.videoprocess.CsmakeupDao;
import com.meltano.process.dao.videoprocess.DictionaryDao;
import com.meltano.process.dao.videoprocess.OrderDao;
import com.meltano.process.dao.videoprocess.SpDao;
import com.meltano.process.dao.videoprocess.VacOrderDao;
import com.meltano.process.dao.videoprocess.VacOrderLogDao;
import com.meltano.process.exception.VideoException;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.LogUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.process.util.videoprocess.ConfigUtil;

import java.text.ParseException;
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
 * cap订购关系同步
 * 
 * 
 */
public class CapSyncService implements Runnable {

	// ~ Static fields/initializers
	// =============================================
	private static Logger logger = Logger.getLogger(CapSyncService.class);

	// ~ Instance fields
	// ========================================================
	private int totalSize;

	/**
	 * Latch shared by all tasks of one batch; each task counts it down exactly once, in run's
	 * finally block.
	 */
	private CountDownLatch threadSignal;

	/**
	 * Record handled by this task; getOrder reads this field while the rest of sync reads the
	 * parameter, so callers pass the same object.
	 */
	private CapRevSyncOrderBean capRevSyncOrderBean;

	private BusiOperlimitConfDao busiOperlimitConfDao;

	/**
	 * totalSize is used only to print the progress counter in run's debug log.
	 */
	public CapSyncService(int totalSize, CountDownLatch threadSignal,
			CapRevSyncOrderBean capRevSyncOrderBean) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.capRevSyncOrderBean = capRevSyncOrderBean;

	}

	/**
	 * Runs sync on this task's record and logs its outcome; an exception escaping sync leaves info
	 * empty, so the log line then shows no result text.
	 */
	public void run() {

		String info = "";
		long start = System.currentTimeMillis();
		try {
			// sync returns 0 on success, 1 when a VideoException was caught and 2 for any other
			// Throwable; other values fall to the default text.
			switch (sync(capRevSyncOrderBean)) {
			case 0:
				info = "成功";
				break;
			case 1:
				info = "业务逻辑异常";
				break;
			case 2:
				info = "系统异常";
				break;

			default:
				info = "系统异常";
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Counting down in finally lets a thread awaiting the latch finish even when sync
			// throws. The progress figure is totalSize minus the remaining count: with totalSize
			// 10 and 7 left after this countDown, the log shows 3/10.
			threadSignal.countDown();
			logger.debug(""
					+ (totalSize - threadSignal.getCount())
					+ "/"
					+ totalSize
					+ "]:"
					+ "ID:["
					+ capRevSyncOrderBean.getId()
					+ "]CAP同步"
					+ info
					+ "，花费时间："
					+ (System.currentTimeMillis() - start)
					+ " ms");
		}
	}

	/**
	 * Runs the whole pipeline for one record and returns 0, 1 or 2. Every path ends by writing
	 * either "处理成功" or "处理失败" with the message into the sync row through updateSyncOrder, so the
	 * row status reflects the caught exception type.
	 */
	public int sync(CapRevSyncOrderBean capRevSyncOrderBean) {
		int cto = 0;
		int isVac = 0;
		OrderBean _orderBean = null;
		try {
			// 订购关系基于本实例的同步数据构建
			_orderBean = getOrder(this.capRevSyncOrderBean);
			// 业务操作控制
			BusiOperlimitConfDao.getInstance().valiOperLimit(
					capRevSyncOrderBean.getId(),
					capRevSyncOrderBean.getUpdate_type(), _orderBean.getSpid(),
					"CAP");
			// The dictionary value "Numberlimit" holds blacklisted number prefixes as one string.
			String Pnumberlimit = DictionaryDao.getInstance().getValue(
					"Numberlimit");
			// Matching is a substring search: a userid starting with 1330000 is rejected if
			// "1330000" appears anywhere in the dictionary string. A userid shorter than seven
			// characters makes substring throw, which the Throwable catch turns into result 2.
			if (Pnumberlimit != null
					&& Pnumberlimit
							.indexOf(_orderBean.getUserid().substring(0, 7)) != -1) {
				throw new VideoException("9010", "用户为黑名单用户");
			}
			// 校验是否有相同的数据
			checkCapOrder(capRevSyncOrderBean, _orderBean);
			// A null sp_product_id throws here and ends as result 2; the branches compare the raw
			// product id before any SpBean lookup.
			if (capRevSyncOrderBean.getSp_product_id().equals("8000650900")) {
				// 创业版点播
				insertvacMq(_orderBean, capRevSyncOrderBean, "0", "0", "0");
				// isVac is set only after insertvacMq returns, so when its post fails and it
				// throws, isVac is still 0 and the Throwable catch writes an error order log.
				isVac = 1;
			} else if (capRevSyncOrderBean.getSp_product_id().equals(
					"8000652500")) {
				// 包月 直播
				if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
					// 订购
					insertvacMq(_orderBean, capRevSyncOrderBean, "1", "0", "2");
				} else {
					// 退订
					insertvacMq(_orderBean, capRevSyncOrderBean, "1", "1", "2");
				}
				isVac = 1;
			} else if (capRevSyncOrderBean.getSp_product_id().equals(
					"8000653500")) {
				// 创业版点播1G
				insertvacMq(_orderBean, capRevSyncOrderBean, "0", "0", "1");
				isVac = 1;
			} else if (capRevSyncOrderBean.getSp_product_id().equals(
					"8000652800")) {
				// 创业包月点播1G
				if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
					// 订购
					insertvacMq(_orderBean, capRevSyncOrderBean, "1", "0", "1");
				} else {
					// 退订
					insertvacMq(_orderBean, capRevSyncOrderBean, "1", "1", "1");
				}
				isVac = 1;
			} else if (capRevSyncOrderBean.getSp_product_id().equals(
					"8000656500")) {
				//  腾讯点播升级版
				if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
					// 订购
					insertvacMq(_orderBean, capRevSyncOrderBean, "2", "0", "2");
				} else {
					// 退订
					insertvacMq(_orderBean, capRevSyncOrderBean, "2", "1", "2");
				}
				isVac = 1;

			} else if (capRevSyncOrderBean.getSp_product_id().equals(
					"8000654400")) {
				//  优图
				isVac = 1;
				// Here isVac is set before orderByYoutu, so a failure in it writes no error order
				// log, only the failed row status.
				orderByYoutu(capRevSyncOrderBean, _orderBean);
				// 保存订购关系日志
				saveOrderLog(_orderBean, "0", null);
			} else if ("wyj".equals(_orderBean.getCpid())) {
				System.out.println("违约金产品---------------------"+capRevSyncOrderBean.getSp_product_id());
				// This path writes only the record through addWyjOrderRec: no order log, no
				// next-month check, and no messages are posted afterwards.
				CapSyncOrderDao.getInstance().addWyjOrderRec(_orderBean,
						capRevSyncOrderBean.getInserttime(),capRevSyncOrderBean.getUpdate_type());
			} else {
				// 保存订购关系
				order(capRevSyncOrderBean, _orderBean);
				NextMonthEffectService nmfservice = new NextMonthEffectService();
				// The success log is written when the product has no next-month handling, or when
				// it has one and the bean's syncstatus is "5". Example: a next-month product with
				// syncstatus "3" gets no log entry here.
				if(!nmfservice.hasNextMonthBusi(_orderBean)){
				// 保存订购关系日志
				saveOrderLog(_orderBean, "0", null);
				}else if(nmfservice.hasNextMonthBusi(_orderBean) && "5".equals(_orderBean.getSyncstatus())){
					saveOrderLog(_orderBean, "0", null);
				}
			}
			// The row is marked successful before the MQ pushes. Those push methods swallow their
			// own exceptions, so a failed push never changes the result code (insertvacMq, above,
			// throws instead).
			CapSyncOrderDao.getInstance().updateSyncOrder(
					capRevSyncOrderBean.getId(), "处理成功", "");

			// Only non-message-only routes reach the generic order and SMS pushes; the youtu route
			// sets isVac too and so also skips them.
			if (isVac != 1) {
				// 是否是中央台产品
				if (_orderBean.getCpid().equals("cctv")) {
					//插入MQ
					insertCctvMq(_orderBean, capRevSyncOrderBean);
				} else {
					// insertMq applies the same next-month/syncstatus gate as the success log
					// above, so both either happen or are skipped together.
					insertMq(_orderBean, capRevSyncOrderBean);
					// 插入短信MQ
					inserSmstMq(_orderBean,(String.valueOf(capRevSyncOrderBean.getUpdate_type())));
				}
			}

		} catch (VideoException e) {
			// Business rejections from checks, order, doOrder and doCancelOrder land here with
			// their own error code and message.
			cto = 1;
			logger.error("保存订购关系失败，异常原因：" + e.getMessage());
			if (isVac != 1)
				
				// 保存订购关系日志
				saveOrderLog(_orderBean, "1", e.getMessage());

			if (e.getErrorcode().equals("9999")) {
				CapSyncOrderDao.getInstance().updateSyncOrder(
						capRevSyncOrderBean.getId(), "处理失败", e.getMessage());
			} else {
				// 更新同步后的订购数据
				CapSyncOrderDao.getInstance().updateSyncOrder(
						capRevSyncOrderBean.getId(), "处理失败", e.getMessage());
			}

		} catch (Throwable e) {
			// Also catches the RuntimeException thrown by insertvacMq and unchecked errors from
			// missing fields; _orderBean is null only if getOrder itself failed, hence the guard.
			cto = 2;
			logger.error("保存订购关系失败", e);
			if (isVac != 1 && _orderBean != null)
				// 保存订购关系日志
				saveOrderLog(_orderBean, "1", e.getMessage());
			// 更新同步后的订购数据
			CapSyncOrderDao.getInstance().updateSyncOrder(
					capRevSyncOrderBean.getId(), "处理失败", e.getMessage());

		}

		return cto;
	}

	/**
	 * 校验重复数据
	 * 
	 * @param capRevSyncOrderBean
	 * @param orderBean
	 * @throws VideoException
	 */
	public void checkCapOrder(CapRevSyncOrderBean capRevSyncOrderBean,OrderBean orderBean)throws VideoException {
		// Rejects duplicates and out-of-range dates, and for cancellations marks the bean status
		// "1". Any exception, checked or not, leaves as a VideoException.
		try {
			int count = CapSyncOrderDao.getInstance().getCapDisData(
					capRevSyncOrderBean.getMdn(),
					capRevSyncOrderBean.getOrder_id(),
					capRevSyncOrderBean.getSp_product_id());
			// A count above zero means a record with the same mdn, order_id and sp_product_id is
			// already stored, code 90001.
			if (count > 0) {
				throw new VideoException("90001", "订单出现重复数据,当前重复数:" + count);
			}
			// 1.当操作类型 是 订购或 激活时:
			// 1.1 start-date:如果是昨天00:00:00之前要拒绝,
			// 1.2 end_data:如果早于下月1号要拒绝
			String updateType = capRevSyncOrderBean.getUpdate_type();
			// A missing start or end date throws here and is rethrown as code 8000 by the catch
			// below.
			long start_time = capRevSyncOrderBean.getStart_date().getTime();
			long end_time = capRevSyncOrderBean.getEnd_date().getTime();


			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Calendar ca = Calendar.getInstance();
			// 获取当月最后一天
			ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DATE));
			// 获取当月最后一天的日期
			String lastDay = sdf.format(ca.getTime());
			// 订购或激活
			if ("-1".equals(updateType) || "1".equals(updateType)) {
				// 当start-data为昨天之前时

				if (start_time < getYesterday()) {
					throw new VideoException("90002", "START_DATE为昨天以前的时间");
				}
				// Computes midnight of day 1 of the next month for orders and activations (update
				// type -1 or 1).
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				// Setting day 1 before adding a month avoids end-of-month clamping: from the 31st,
				// adding a month first could land on a short month's last day.
				calendar.add(Calendar.MONTH, 1);
				// 获取下月1号时间。
				long nextMonth = sdf.parse(sdf.format(calendar.getTime()))
						.getTime();
				// end-data早于下月1号时,一律退回
				if (end_time < nextMonth) {
					// Formatting to yyyyMMdd and parsing back dropped the time, so an end date
					// before the next month's midnight is rejected with 90005.
					throw new VideoException("90005", "订购操作-----当前END_TIME为当月底");
				}
			}
			// 退订或作废
			if ("-2".equals(updateType) || "2".equals(updateType)) {
				// Cancellations and voids (-2 or 2) are forced to status "1" on the shared bean,
				// which later steps read.
				orderBean.setStatus("1");
				if(!lastDay.equals(sdf.format(capRevSyncOrderBean.getEnd_date()))){
				}
			}
			// Start after end is rejected with 90004 except when the product has next-month
			// handling and the update is a cancel.
			if (start_time > end_time) {
                //对于B+C的产品暂不校验
				NextMonthEffectService nmfservice = new NextMonthEffectService();
				// The throw runs when either side is true: a next-month product ordering with
				// start after end is still rejected, while a next-month product cancelling passes.
				if(!nmfservice.hasNextMonthBusi(orderBean)||!("-2".equals(updateType)|| "2".equals(updateType)))
			    throw new VideoException("90004", "START_DATE大于END_DATE");
            }
		} catch (Exception e) {
			e.printStackTrace();
			// A VideoException is re-created with its own code and message, so callers see the
			// original code such as 90002.
			if (e instanceof VideoException) {
				throw new VideoException(((VideoException) e).getErrorcode(),
						e.getMessage());
			} else {

				// Any other exception, for example a ParseException or a NullPointerException,
				// becomes code 8000 with the original message.
				throw new VideoException("8000", e.getMessage());
			}
		}

	}

	/**
	 * 取得昨天的日期
	 * 
	 * @return
	 * @throws ParseException
	 */
	public long getYesterday() throws ParseException {
		// Returns midnight of the previous day in milliseconds, local time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		// A lenient Calendar normalizes hour -24 to the previous day, keeping the current minutes
		// and seconds; the format/parse round trip then drops the time.
		calendar.set(Calendar.HOUR_OF_DAY, -24);
		String yesterday = sdf.format(calendar.getTime());
		return sdf.parse(yesterday).getTime();
	}

	/**
	 * 保存订购关系
	 * 
	 * @param capRevSyncOrderBean
	 * @param orderBean
	 * @throws Exception
	 */
	private OrderBean order(CapRevSyncOrderBean capRevSyncOrderBean,
			OrderBean orderBean) throws Exception {
		// 业务开通地市限制
		if (VacOrderDao.getInstance().VacproductidhasLimit(
				capRevSyncOrderBean.getSp_product_id())) {
			// When a product has an area restriction, the bean's province must be allowed for it,
			// else code 1.
			if (!VacOrderDao.getInstance().canorder(orderBean.getProvince(),
					capRevSyncOrderBean.getSp_product_id()))
				throw new VideoException("1", "操作失败，该省份不能开通改业务");
		}
		// A true result from vacCanOrder for this product and update type rejects the record.
		if (VacOrderDao.getInstance().vacCanOrder(
				capRevSyncOrderBean.getSp_product_id(),
				capRevSyncOrderBean.getUpdate_type() + ""))
			throw new VideoException("1", "操作失败，该业务暂时不能开通");
		// The product lookup is repeated here and overwrites spid and cpid that getOrder may
		// already have set, or fails with code 1 if none exists.
		SpBean spBean = SpDao.getInstance().querySpByProductId(
				capRevSyncOrderBean.getSp_product_id());
		if (spBean == null) {
			throw new VideoException("1", "操作失败，vac产品标识不对");
		}
		orderBean.setSpid(spBean.getSpid());
		orderBean.setCpid(spBean.getCpid());
		// 混合产品
		if (spBean.getType().equals(SpBean.MIXED_TYPE)) {
			// Mixed products get MIXED_ORDER but keep whatever status getOrder set from the update
			// type.
			orderBean.setOrderstatus(OrderBean.MIXED_ORDER);
		}
		// 订购
		else if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
			orderBean.setOrderstatus(OrderBean.VAC_ORDER);
			orderBean.setStatus("0");
		}
		// 退订
		else {
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setStatus("1");
		}
		NextMonthEffectService nmfservice = new NextMonthEffectService();
		// Next-month products bypass doOrder/doCancelOrder; the bean is filled from the record's
		// accept and start dates and handed to NextMonthEffectService.process.
		if(nmfservice.hasNextMonthBusi(orderBean)){
			// The current stored record for the same cpid, spid and user decides the staff channel
			// rule below.
			OrderBean _oldBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
					orderBean.getUserid());
			String channle="cap";
			orderBean.setChannel(channle);
			orderBean.setSequenceid(capRevSyncOrderBean.getSequence_id());
			//订购处理
			if("0".equals(orderBean.getStatus())){
				orderBean.setOrdertime(capRevSyncOrderBean.getAccept_time());
				orderBean.setEffecttime(capRevSyncOrderBean.getStart_date());
				orderBean.setOrderchannel(channle);
				 // For the two listed staff ids the channel becomes H500 unless the prior cancel's
				 // channel2 maps to a subchannel name containing "客户端"; with no prior record or an
				 // empty channel2 it is H500.
				 if(StringUtils.isNotEmpty(orderBean.getStaffid())&&(orderBean.getStaffid().equals("CAP-068")||orderBean.getStaffid().equals("ltzx_changshi"))){  
         			if(_oldBean!=null&&StringUtils.isNotEmpty(_oldBean.getCancelchannel2())){//根据原退订记录的channel2来判断 
         				String channel2=_oldBean.getCancelchannel2();
         				String chname=OrderDao.getInstance().getSubchannelname(channel2);
         				if(!StringUtils.isEmpty(chname)&&!chname.contains("客户端")) orderBean.setOrderchannel("H500");
         			}else orderBean.setOrderchannel("H500");
				 } 
			}
			//退订处理
			else{
				orderBean.setCanceltime(capRevSyncOrderBean.getAccept_time());
				orderBean.setEffecttime(capRevSyncOrderBean.getStart_date());
				orderBean.setCancelchannel(channle);
				 if(StringUtils.isNotEmpty(orderBean.getStaffid())&&(orderBean.getStaffid().equals("CAP-068")||orderBean.getStaffid().equals("ltzx_changshi"))){  
         			// The cancel case mirrors the order case but reads the prior record's order
         			// channel2.
         			if(_oldBean!=null&&StringUtils.isNotEmpty(_oldBean.getOrderchannel2())){//根据原订购记录的channel2来判断 
         				String channel2=_oldBean.getOrderchannel2();
         				String chname=OrderDao.getInstance().getSubchannelname(channel2);
         				if(!StringUtils.isEmpty(chname)&&!chname.contains("客户端")) orderBean.setCancelchannel("H500");
         			}else  orderBean.setCancelchannel("H500");
				 } 
			}
			nmfservice.process(orderBean);
		}else{
		// 订购
		if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
			// Orders use the record's start_date as the order time while cancels use accept_time;
			// update types other than "1" and "2", such as -1 or -2, write nothing here.
			doOrder(capRevSyncOrderBean.getStart_date(), orderBean, capRevSyncOrderBean.getSequence_id(), "cap");
		}
		// 退订
		else if ("2".equals(capRevSyncOrderBean.getUpdate_type())) {
			doCancelOrder(capRevSyncOrderBean.getAccept_time(), orderBean, capRevSyncOrderBean.getSequence_id(), "cap");
		}
		}

		return orderBean;
	}

	/**
	 * 保存订购
	 * 
	 * @param ordertime
	 * @param orderBean
	 * @param sequenceId
	 * @param channle
	 * @throws Exception
	 */
	private void doOrder(Date ordertime, OrderBean orderBean,
			String sequenceId, String channle) throws Exception {
		// Validates a new order against the stored record for the same cpid, spid and user and
		// writes it through OrderDao.order only when allowed; every rejection is code 1.
		OrderBean _oldBean = OrderDao.getInstance().findOrder(
				orderBean.getCpid(), orderBean.getSpid(),
				orderBean.getUserid());
		// 判断是不是 gpgj这个产品,是的话则需要跟历史数据比较
		if ("99134246".equals(orderBean.getSpid())) {
			// For spid 99134246 a new order whose month equals or precedes the stored order's
			// month is rejected (see valiMonth).
			if (_oldBean != null
					&& valiMonth(ordertime, _oldBean.getOrdertime())) {
				throw new VideoException("1",
						"订购失败，反向通知的订购时间小于或等于订购关系表的订购时间");
			}
			// The end time for this spid is derived from the order time by getLastYearDayFirst; a
			// later branch may replace it.
			orderBean.setEndtime(CapSyncOrderDao.getInstance()
					.getLastYearDayFirst(ordertime));
		}
		if ("1006".equals(orderBean.getSpid())) {
			// 判断是不是 fhcp这个产品,是 - 开通 TV产品则需要判断有无开通 9.9产品
			int num = OrderDao.getInstance().isOrder(orderBean.getCpid(),
					"1009", orderBean.getUserid());
			// Spid 1006 needs isOrder for spid 1009 under the same cpid and user to return
			// non-zero; zero rejects the order.
			if (num == 0) {
				throw new VideoException("1","订购失败，芒果TV16元产品互斥,订购了合约产品");
			}
		}
		// 判断是不是指定省份才能订购的产品
		String provinceOrder = OrderDao.getInstance().getProvinceOrder(
				orderBean.getSpid());
		// A non-empty province list for the spid restricts ordering to numbers whose province name
		// appears in that string.
		if (StringUtils.isNotEmpty(provinceOrder)) {
			// 查询手机号的所在省
			String province = getMobileInfo(orderBean.getUserid());
			// getMobileInfo returns null on lookup failure, which also rejects, with "null" in the
			// message.
			if (province == null || !provinceOrder.contains(province)) {
				throw new VideoException("1", "订购失败，该" + province
						+ "地区不能订购此产品");
			}
		}
		// 订购：无订购记录，或最近一条非订购且订购时间不早于本地退订时间
		if (_oldBean == null
				|| (!_oldBean.getStatus().equals("0") && NumberUtils
						.toLong(DateFormatUtils.format(ordertime,
								"yyyyMMddHHmmss")) >= NumberUtils
						.toLong(_oldBean.getCanceltimestr()))) {
			// 判断 end_time 与表的end_time 关系
			if (_oldBean != null && _oldBean.getStatus().equals("1")
					&& _oldBean.getSpid().equals("99134246")) {// gpgj
				// Reached when there is no stored record, or the stored one is inactive and the
				// new order time is not before its cancel time. Both times compare as 14-digit
				// yyyyMMddHHmmss numbers, which sort like times; toLong gives 0 for a missing
				// cancel time, so that never blocks. For spid 99134246, a cancelled (status 1)
				// record extends from its end time.
				orderBean.setEndtime(CapSyncOrderDao.getInstance()
						.getLastYearDay(_oldBean.getEndtime()));
			} else if (_oldBean != null && _oldBean.getStatus().equals("2")
					&& _oldBean.getSpid().equals("99134246")) {// gpgj
				// For an expired (status 2) 99134246 record the end time restarts from the new
				// order time.
				orderBean.setEndtime(CapSyncOrderDao.getInstance()
						.getLastYearDayFirst(ordertime));
			}
			// 离线终端
			if(StringUtils.isNotEmpty(orderBean.getStaffid())){  
    			// Same H500 rule as in order, except that a channel2 naming a "客户端" subchannel
    			// keeps the passed channel instead of leaving the default.
    			if(orderBean.getStaffid().equals("CAP-068")||orderBean.getStaffid().equals("ltzx_changshi")){//取消后退订的渠道判断
    		        //原退订记录为空，渠道置为H500
    		        if(_oldBean==null) orderBean.setOrderchannel("H500");
    		        else{
    		        	if(StringUtils.isNotEmpty(_oldBean.getCancelchannel2())){//根据原退订记录的channel2来判断
        	        		String channel2=_oldBean.getCancelchannel2();
        	        		String chname=OrderDao.getInstance().getSubchannelname(channel2);
        	        		if(!StringUtils.isEmpty(chname)&&!chname.contains("客户端")) orderBean.setOrderchannel("H500");
        	        		else orderBean.setOrderchannel(channle);
        	        	}//end 根据原退订记录的channel2来判断
        	        	else orderBean.setOrderchannel("H500");
    		     }//end 取消后退订的渠道判断
    			}else orderBean.setOrderchannel(channle);
		    }
			else orderBean.setOrderchannel(channle);
			// The bean is made active with both order and effect time set to the passed order time
			// before the insert or update.
			orderBean.setStatus("0");
			// 订购时间
			orderBean.setOrdertime(ordertime);
			orderBean.setEffecttime(ordertime);
			OrderDao.getInstance().order(orderBean);
		}
		// [订购]用户已订购
		else if (_oldBean != null && _oldBean.getStatus().equals("0")) {
			// An already active stored record (status 0) is a duplicate order.
			throw new VideoException("1", "订购失败，用户已订购");
		}
		// [订购]订购时间早于本地退订时间
		else if (_oldBean != null
				&& !_oldBean.getStatus().equals("0")
				&& NumberUtils.toLong(DateFormatUtils.format(ordertime,
						"yyyyMMddHHmmss")) <= NumberUtils.toLong(_oldBean
						.getCanceltimestr())) {
			// Equal timestamps were already accepted by the first branch, so this only catches
			// orders strictly before the stored cancel time.
			throw new VideoException("1", "订购失败，订购时间早于本地退订时间");
		}
	}

	/**
	 * Looks up a province by the first seven digits of the number; any exception, including a
	 * number shorter than seven characters, is printed and null returned.
	 */
	public String getMobileInfo(String mobile) {
		String province = null;

		try {
			province = OrderDao.getInstance().getHmdInfo(
					mobile.substring(0, 7));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return province;

	}

	// 判断订购时间是否相同，或者 是否在新流水里的订购记录中的月份之内
	private boolean valiMonth(Date newOrdertime, Date oldOrdertime) {
		// Compares months as six-digit yyyyMM integers, so a year change orders correctly: 202312
		// is less than 202401. True means the new month equals or precedes the old one.
		boolean res = false;
		String newmonth = DateFormatUtils.format(newOrdertime, "yyyyMM");
		String oldmonth = DateFormatUtils.format(oldOrdertime, "yyyyMM");
		// 如果订购的月份相等
		if (newmonth.equals(oldmonth)) {
			res = true;
		}
		// 如果新的订购月份小于老的订购月份
		if (!res) {
			if (Integer.parseInt(newmonth) < Integer.parseInt(oldmonth)) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * 保存退订
	 * 
	 * @param canceltime
	 * @param orderBean
	 * @param sequenceId
	 * @param channle
	 * @throws Exception
	 */
	private void doCancelOrder(Date canceltime, OrderBean orderBean,
			String sequenceId, String channle) throws Exception {
		// Validates a cancellation against the stored record and writes it through
		// OrderDao.cancelOrder only when allowed; every rejection is code 1 naming the sequence
		// id.
		OrderBean _oldBean = OrderDao.getInstance().findOrder(
				orderBean.getCpid(), orderBean.getSpid(),
				orderBean.getUserid());
		// 判断是不是 gpgj这个产品,是，则不进行退订
		if ("99134246".equals(orderBean.getSpid())) {
			// Spid 99134246 can never be cancelled through this path.
			throw new VideoException("1", "此产品不支持退订！");
		}
		// 判断是不是 fhcp这个产品，是,且无有效订购时，改为查询9.9产品
		if ("1006".equals(orderBean.getSpid())) {// fhcp
			// For spid 1006 without an active record the cancel is retried against spid 1009,
			// changing the bean's spid for the later write and logs.
			if (_oldBean == null || !"0".equals(_oldBean.getStatus())) {
				orderBean.setSpid("1009");
				// 查询此订单是否己经存在
				_oldBean = OrderDao.getInstance().findOrder(
						orderBean.getCpid(), orderBean.getSpid(),
						orderBean.getUserid());
			}
		}
		// 退订
		if (_oldBean != null
				&& (_oldBean.getStatus().equals("0") && NumberUtils
						.toLong(DateFormatUtils.format(canceltime,
								"yyyyMMddHHmmss")) >= NumberUtils
						.toLong(_oldBean.getOrdertimestr()))) {
			// 离线终端
			if(StringUtils.isNotEmpty(orderBean.getStaffid())){  
    			if(orderBean.getStaffid().equals("CAP-068")||orderBean.getStaffid().equals("ltzx_changshi")){//取消后退订的渠道判断
    		        if(StringUtils.isNotEmpty(_oldBean.getOrderchannel2())){//根据原订购记录的channel2来判断
        	        	String channel2=_oldBean.getOrderchannel2();
        	        	String chname=OrderDao.getInstance().getSubchannelname(channel2);
        	        	if(!StringUtils.isEmpty(chname)&&!chname.contains("客户端")) orderBean.setCancelchannel("H500");
        	        	else orderBean.setCancelchannel(channle);
        	        	}//end 根据原订购记录的channel2来判断
        	        	else orderBean.setCancelchannel("H500");
    		         }//end 取消后退订的渠道判断
    			else orderBean.setCancelchannel(channle);
		          }else orderBean.setCancelchannel(channle);
			// Accepted only for an active stored record whose order time does not follow the
			// cancel time, compared as 14-digit numbers. Same-second times pass.
			orderBean.setStatus("1");
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			// 退订时间
			orderBean.setCanceltime(canceltime);
			// The bean's status and orderstatus are set explicitly because the write and the later
			// order log read them.
			OrderDao.getInstance().cancelOrder(orderBean);
		}
		// 退订操作，用户已退订
		else if (_oldBean != null && _oldBean.getStatus().equals("1")) {
			// The else-if chain is ordered so each rejection reports the first matching reason; an
			// existing record with any other status falls through with no write and no exception.
			throw new VideoException("1", "流水号[" + sequenceId + "]退订失败，用户已退订");
		}
		// 退订操作，退订时间早于订购时间
		else if (_oldBean != null
				&& _oldBean.getStatus().equals("0")
				&& NumberUtils.toLong(DateFormatUtils.format(canceltime,
						"yyyyMMddHHmmss")) < NumberUtils.toLong(_oldBean
						.getOrdertimestr())) {
			throw new VideoException("1", "流水号[" + sequenceId + "]退订失败，退订时间早于订购时间");
		}
		// 其他异常数据
		else if (_oldBean == null) {
			// Reached when no stored record exists, including after the 1006-to-1009 retry found
			// none.
			throw new VideoException("1", "流水号[" + sequenceId + "]退订失败，用户未订购");
		}
		// 訂購狀態验证
		else if (null != _oldBean && "2".equals(_oldBean.getStatus())) {
			throw new VideoException("1", "流水号[" + sequenceId + "]退订失败，用户订购状态已失效");
		}
	}

	/**
	 * 獲取訂購關係bean
	 * 
	 * @param capRevSyncOrderBean
	 * @return
	 */
	private OrderBean getOrder(CapRevSyncOrderBean capRevSyncOrderBean) {
		// The record's staff id, depart id and product id are written to the info log before the
		// bean is built.
		logger.info("capRevSync---------"+capRevSyncOrderBean.getStaff_id()+"----------"+capRevSyncOrderBean.getDepart_id()+"---------"+capRevSyncOrderBean.getSp_product_id());
		// Builds the initial bean from the record: area from the number prefix, start_date as
		// order time, status from update type, channel2 from staff and depart ids, and cpid/spid
		// when the product exists.
		OrderBean orderBean = new OrderBean();
		// 获取对应省份 和地区
		AreaInfo call = ConfigUtil.queryMobileHead(capRevSyncOrderBean
				.getMdn().substring(0, 7));

		// queryMobileHead uses the first seven digits of mdn; a number shorter than that throws
		// before any bean is returned.
		orderBean.setProvince(call.getProvince());
		orderBean.setArea(call.getArea());
		// 执行时间
		orderBean.setOrdertime(capRevSyncOrderBean.getStart_date());
		orderBean.setUserid(capRevSyncOrderBean.getMdn());
		orderBean.setOrderchannel("cap");
		orderBean.setStaffid(capRevSyncOrderBean.getStaff_id());
		orderBean.setDepartid(capRevSyncOrderBean.getDepart_id());
		// 订购
		if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
			orderBean.setOrderstatus(OrderBean.VAC_ORDER);
			orderBean.setStatus("0");
		}
		// 退订
		else {
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setStatus("1");
		}
		String channel2 = null;
		// With both ids present the combined lookup runs first and falls back to the staff id
		// alone when it yields null or empty.
		if(orderBean.getStaffid()!=null&&!orderBean.getStaffid().equals("")&&orderBean.getDepartid()!=null&&!orderBean.getDepartid().equals("")){
			System.out.println("cap都不为空"+orderBean.getStaffid()+";"+orderBean.getDepartid());
			 channel2 = CapSyncOrderDao.getInstance().getChannel2(orderBean.getStaffid(), orderBean.getDepartid());
			 //工号和渠道号查不到Channel2,只用根据工号查询主渠道2
			 if(channel2==null||channel2.equals("")){
				 channel2=CapSyncOrderDao.getInstance().getChannel2ByStaffId(orderBean.getStaffid());
			}
		}else{
			// In this branch at least one id is empty, so at most one of the two single-id lookups
			// runs.
			if(orderBean.getStaffid()!=null&&!orderBean.getStaffid().equals("")){
				System.out.println("cap员工号不为空"+orderBean.getStaffid());
				//根据工号能查到主渠道2
				channel2=CapSyncOrderDao.getInstance().getChannel2ByStaffId(orderBean.getStaffid());
			}
			if(orderBean.getDepartid()!=null&&!orderBean.getDepartid().equals("")){
				System.out.println("cap渠道号不为空"+orderBean.getDepartid());
				//根据渠道号能查到主渠道
				channel2=CapSyncOrderDao.getInstance().getChannel2ByDepartId(orderBean.getDepartid());
			}
		}

		orderBean.setChannel2(channel2);
		SpBean sp = SpDao.getInstance().querySpByProductId(
				capRevSyncOrderBean.getSp_product_id());
		// An unknown product leaves cpid and spid null; order and orderByYoutu repeat the lookup
		// and reject it there.
		if (sp != null) {
			orderBean.setCpid(sp.getCpid());
			orderBean.setSpid(sp.getSpid());
		}
		return orderBean;
	}

	/**
	 * 保存订购关系日志
	 * 
	 * @param orderBean
	 * @param errorcode
	 * @param errorinfo
	 */
	protected void saveOrderLog(OrderBean orderBean, String errorcode,
			String errorinfo) {
		// Copies the bean into an OrderLogBean, stores it through saveSyncOrderLog and then passes
		// it to LogUtil.log; errorcode "0" marks success and "1" failure.
		OrderLogBean orderLog = new OrderLogBean();
		orderLog.setCpid(orderBean.getCpid());
		orderLog.setUserid(orderBean.getUserid());
		orderLog.setOrderstatus(orderBean.getOrderstatus());
		orderLog.setSpid(orderBean.getSpid());
		orderLog.setErrorcode(errorcode);
		orderLog.setErrorinfo(errorinfo);
		// NumberUtils.toInt yields 0 for a null or non-numeric status.
		orderLog.setStatus(NumberUtils.toInt(orderBean.getStatus()));
		orderLog.setStaffid(orderBean.getStaffid());
		orderLog.setDepartid(orderBean.getDepartid());
		// 标识为cap 渠道
		String channel = "cap";
		if (orderBean.getOrderchannel() != null
				&& orderBean.getOrderchannel().equals("cap")) {
			channel = "cap";
		}
		// Whatever orderchannel holds, the channel written is "cap".
		orderLog.setChannel(channel);
		orderLog.setProvince(orderBean.getProvince());
		orderLog.setArea(orderBean.getArea());
		// 默认为cap触发
		orderLog.setOrigin("cap");
		// 记录订购关系日志
		saveSyncOrderLog(orderLog);
		// 写入定购日志
		LogUtil.log(orderLog);
	}

	/**
	 * 订购关系推送Mq
	 * 
	 * @param orderBean
	 * @param capRevSyncOrderBean
	 */
	public void insertMq(OrderBean orderBean, CapRevSyncOrderBean capRevSyncOrderBean) {
		// Posts a vacOrder message as JSON: for update type "1" it carries order time and order
		// channel "cap", for every other type the cancel time and cancel channel "cap"; exceptions
		// are only printed.
		try {
			Map<String, String> map = new HashMap<String, String>();
			// 获取对应省份 和地区
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());
			if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
				// 订购状态
				map.put("status", "0");
				map.put("ordertime", orderBean.getOrdertimestr());
				map.put("canceltime", "");
				// 订购渠道
				map.put("orderchannel", "cap");
				map.put("cancelchannel", "");
			} else {
				map.put("status", "1");
				map.put("ordertime", "");
				map.put("canceltime", orderBean.getCanceltimestr());
				map.put("orderchannel", "");
				// 退订渠道
				map.put("cancelchannel", "cap");
			}
			map.put("videoid", "");
			map.put("type", "vacOrder");

			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			// 判断产品
			NextMonthEffectService nmfservice = new NextMonthEffectService();
			// Posting happens only for products without next-month handling, or with it and
			// syncstatus "5", matching the log rule in sync.
			if(!nmfservice.hasNextMonthBusi(orderBean)){
			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
			}else if(nmfservice.hasNextMonthBusi(orderBean) && "5".equals(orderBean.getSyncstatus())){
				URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the cssms message, and for non-type-"2" updates of listed products a second one;
	 * exceptions are only printed, so sync's result does not change.
	 */
	public void inserSmstMq(OrderBean orderBean, String updateType) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			// 获取对应省份 和地区
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			// 状态
			map.put("result", "0");
			map.put("channel", "cap");
			map.put("province", orderBean.getProvince() == null ? ""
					: orderBean.getProvince());
			map.put("times", "");
			map.put("orderType", "");
			map.put("type", "cssms");

			// Only cpid fhcp with spid 99134246 adds param1, the end time formatted by timehandel.
			if ("fhcp".equals(orderBean.getCpid())
					&& "99134246".equals(orderBean.getSpid())) {
				map.put("param1", timehandel(orderBean.getEndtime()));
			}
			String busiType = "";
			boolean flag = false;
			String province = OrderDao.getInstance().getHmdInfo(orderBean.getUserid().substring(0, 7));
			HashMap activitymap = CapSyncOrderDao.getInstance().getCouponConfig(orderBean.getSpid());
			// 活动期内订购的指定产品下发活动短信
			if(activitymap!=null&&!"云南".equals(province)&&("297".equals(orderBean.getSpid())||"1218".equals(orderBean.getSpid()))){
				// The event text applies only when coupon config exists, the number's province is
				// not 云南, and spid is 297 or 1218; the config must hold STARTTIME and ENDTIME.
				String activitystarttime = activitymap.get("STARTTIME").toString();
				String activityendtime = activitymap.get("ENDTIME").toString();
				Date orderdate=orderBean.getOrdertime();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				String ordertime = simpleDateFormat.format(orderdate);
				 // Order time and both bounds compare as 14-digit numbers, inclusive at both ends;
				 // inside the window busiType is cap_tran_succ4.
				 if(Long.parseLong(ordertime)>=Long.parseLong(activitystarttime)&&Long.parseLong(ordertime)<=Long.parseLong(activityendtime)){
					 busiType = "cap_tran_succ4";
					 flag=true;
				 }else{
					 System.out.println("订购时间未在【517电信】活动期内，不下发活动短信");
				 }
			}
			if(!flag){
				busiType = "cap_tran_succ";
				// Outside the event only update type "2" gets cap_cancel_succ; other non-order
				// types such as "-2" still get cap_tran_succ.
				if("2".equals(updateType))busiType = "cap_cancel_succ";
			}
			map.put("busiType", busiType);
			map.put("style", "0000");
			map.put("staffid", orderBean.getStaffid());
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
			// The same map is posted again with only busiType changed to cap_tran_succ3, for
			// non-cancel updates whose spid is in querySendSmsProduct.
			if(!"2".equals(updateType)){
			List<String> activityproduct = CapSyncOrderDao.getInstance().querySendSmsProduct();
			if(activityproduct!=null&&activityproduct.contains(orderBean.getSpid())){
				System.out.println("芒果短信下发");
				map.put("busiType", "cap_tran_succ3");
				URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats a date in the yyyy年MM月dd日 pattern for the SMS param1 field.
	 */
	public String timehandel(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(time);
	}

	/**
	 * 创业版接口调用
	 * 
	 * @param _orderBean
	 * @param capRevSyncOrderBean
	 * @param type
	 *            - 订购类型
	 * @param orderstatus
	 *            - 0（开通） 1（退订）
	 * @param activityType
	 *            - 0（创业版） 1（中央台版本） 2（腾讯点播升级版）
	 */
	public void insertvacMq(OrderBean _orderBean,
			CapRevSyncOrderBean capRevSyncOrderBean, String type,
			String orderstatus, String activityType) {
		// Builds the message-only order record: activityType picks the fixed cpid/spid pair, type
		// and orderstatus are copied into ordertype and orderstatus, and channel2, staffid and
		// departid come from getOrder.
		try {

			Map<String, String> map = new HashMap<String, String>();
			// 获取对应省份 和地区
			map.put("userid", _orderBean.getUserid());
			// Values other than "1" and "2", including "0", fall to the last pair, so callers must
			// pass exactly "1" or "2" for those two.
			if (activityType.equals("1")) {
				// 中央台版本
				map.put("cpid", "cctv");
				map.put("spid", "10081");
			} else if(activityType.equals("2"))
				{
				// 腾讯点播升级版
				map.put("cpid", "tencent");
				map.put("spid", "101");
			}else {
				map.put("cpid", "tencent");
				map.put("spid", "84");
			}

			map.put("province", _orderBean.getProvince());
			map.put("area", _orderBean.getArea());
			// An opening (orderstatus "0") carries the order time; anything else carries the
			// record's end date as canceltime, formatted yyyyMMddHHmmss.
			if (orderstatus.equals("0")) {
				map.put("channel", "cap");
				map.put("ordertime", _orderBean.getOrdertimestr());
			} else {
				map.put("channel", "cap");
				map.put("canceltime", DateFormatUtils.format(capRevSyncOrderBean.getEnd_date(), "yyyyMMddHHmmss"));
			}
			map.put("endtime", "");
			map.put("ordertype", type);
			map.put("orderstatus", orderstatus);
			map.put("type", "vacmq");
			//新增渠道

			map.put("channel2", _orderBean.getChannel2());
			//新增渠道
			map.put("staffid", _orderBean.getStaffid());
			map.put("departid",  _orderBean.getDepartid());

			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);

		} catch (Exception e) {
			// The order goes on only through this message: a failed post fails the record.
			throw new RuntimeException(e);
		}

	}

	/**
	 * 中央台产品订购关系推送Mq
	 * @param orderBean
	 * @param capRevSyncOrderBean
	 */
	public void insertCctvMq(OrderBean orderBean,
			CapRevSyncOrderBean capRevSyncOrderBean) {
		// Same message layout as insertMq but with spid forced to 10081 and without the next-month
		// gate; exceptions are only printed.
		try {

			Map<String, String> map = new HashMap<String, String>();
			// 获取对应省份 和地区
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", "10081");
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());
			if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
				// 订购状态
				map.put("status", "0");
				map.put("ordertime", orderBean.getOrdertimestr());
				map.put("canceltime", "");
				// 订购渠道
				map.put("orderchannel", "cap");
				map.put("cancelchannel", "");
			} else {
				map.put("status", "1");
				map.put("ordertime", "");
				map.put("canceltime", orderBean.getCanceltimestr());
				map.put("orderchannel", "");
				// 退订渠道
				map.put("cancelchannel", "cap");
			}
			map.put("videoid", "");
			map.put("type", "vacOrder");
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only fills the bean from the product and record; sync writes just the order log for this
	 * route and no order table row.
	 */
	private OrderBean orderByYoutu(CapRevSyncOrderBean capRevSyncOrderBean,
			OrderBean orderBean) throws Exception {
		// 查询产品
		SpBean _spBean = SpDao.getInstance().querySpByProductId(
				capRevSyncOrderBean.getSp_product_id());
		if (_spBean == null) {
			throw new VideoException("1", "流水号["
					+ capRevSyncOrderBean.getSequence_id() + "]操作失败，产品标识不对");
		}
		orderBean.setSpid(_spBean.getSpid());
		orderBean.setCpid(_spBean.getCpid());
		// 混合产品
		if (_spBean.getType().equals(SpBean.MIXED_TYPE)) {
			orderBean.setOrderstatus(OrderBean.MIXED_ORDER);
		}
		// 订购
		else if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
			orderBean.setOrderstatus(OrderBean.VAC_ORDER);
			orderBean.setStatus("0");
		}
		// 退订
		else {
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setStatus("1");
		}
		// 订购
		if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
			// This second block runs for every record and overrides the status set above, so a
			// mixed-type cancel still ends with VAC_CANCEL_ORDER.
			orderBean.setStatus("0");// 订购状态
			orderBean.setOrderchannel("cap");// 标识为cap
			orderBean.setOrdertime(capRevSyncOrderBean.getStart_date());
			orderBean.setEffecttime(capRevSyncOrderBean.getStart_date());

		} else if (!"1".equals(capRevSyncOrderBean.getUpdate_type())) {
			orderBean.setStatus("1");
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setCancelchannel("cap");
			// The cancel time comes from end_date, not accept_time as in doCancelOrder.
			orderBean.setCanceltime(capRevSyncOrderBean.getEnd_date());
		}
		return orderBean;
	}

	/**
	 * Maps the log bean to an OrderLog with fixed apptype "2", ordertype "0" and isexperience 0,
	 * then inserts it.
	 */
	private void saveSyncOrderLog(OrderLogBean log) {
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype("2");// 联通
		orderLog.setArea(log.getArea());
		orderLog.setChannel(log.getChannel());
		orderLog.setStatus(log.getStatus());
		orderLog.setCpid(log.getCpid());
		orderLog.setIsexperience(0);
		orderLog.setOrdertype("0");// 包月
		orderLog.setProvince(log.getProvince());
		orderLog.setSpid(log.getSpid());
		orderLog.setErrorcode(log.getErrorcode());
		orderLog.setErrorinfo(log.getErrorinfo());
		// trim throws on a null userid, which escapes to the caller since only the insert is
		// guarded.
		orderLog.setUserid(log.getUserid().trim());
		orderLog.setOrigin(log.getOrigin());
		orderLog.setOrderstatus(log.getOrderstatus());
		orderLog.setStaffid(log.getStaffid());
		orderLog.setDepartid(log.getDepartid());
		try {
			// Insert failures are logged and swallowed so a log write never changes the sync
			// result.
			VacOrderLogDao.getInstance().addOrderLog(orderLog);
		} catch (Exception e) {
			logger.error("userId: " + log.getUserid() + ", 添加日志出现异常，"
					+ e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Posts a kafkaMusic message for cpid fhcp with spid 99134250 or 99134256, using the record's
	 * start date for orders and end date otherwise; other products post nothing.
	 */
	private void pushMusic(OrderBean orderInfo, CapRevSyncOrderBean capRevSyncOrder) {
		SpBean spBean = SpDao.getInstance().querySpByProductId(capRevSyncOrder.getSp_product_id());
		if (spBean != null) {
			if ("fhcp".equals(spBean.getCpid())
					&& ("99134250".equals(spBean.getSpid()) || "99134256".equals(spBean.getSpid()))) {
				Gson gson = new Gson();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userid", capRevSyncOrder.getMdn());
					map.put("cpid", spBean.getCpid());
					map.put("spid", spBean.getSpid());
					if ("1".equals(capRevSyncOrder.getUpdate_type())) {
						map.put("channel", orderInfo.getOrderchannel());
						map.put("opertime", sdf.format(capRevSyncOrder.getStart_date()));
						map.put("orderType", "0");
						map.put("endTime", "");
					} else {
						String dateStr = sdf.format(capRevSyncOrder.getEnd_date());
						map.put("channel", orderInfo.getOrderchannel());
						map.put("opertime", dateStr);
						map.put("orderType", "1");
						// The formatted end date is yyyy-MM-dd HH:mm:ss, so characters 0-3 are the
						// year and 5-6 the month.
						if (dateStr != null && dateStr.length() > 7) {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							int year = Integer.valueOf(dateStr.substring(0, 4));
							int month = Integer.valueOf(dateStr.substring(5, 7));
							// 下月第一天减一天，即退订当月的最后一天
							Calendar calendar = Calendar.getInstance();
							// The 1-based month used as a 0-based Calendar month points at day 1
							// of the next month: month 04 becomes index 4, the fifth month; minus
							// a day gives the 30th of the fourth. For 12 the lenient Calendar
							// rolls into January, then back to the 31st.
							calendar.set(year, month, 1);
							calendar.add(Calendar.DAY_OF_MONTH, -1);
							String endTime = format.format(calendar.getTime()) + " 23:59:59";
							map.put("endTime", endTime);
						} else {
							map.put("endTime", "");
						}
					}
					// kafkaid carries the sync row id.
					map.put("kafkaid", capRevSyncOrder.getId());
					map.put("type", "kafkaMusic");
					String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
					System.out.println("音乐公司推送队列数据:" + orderInfo);
					URLUtil.post(url, gson.toJson(map), 30 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("音乐公司推送队列出现异常，" + e.getMessage() + "， data：" + gson.toJson(orderInfo));
				}
			}
		}
	}
	/**
	 * When member config exists for the spid, calls the external member interface and always
	 * records the outcome with elapsed time; without config nothing is called or recorded.
	 */
	private void tuoweiInvoke(OrderBean orderBean) {
		boolean hasrec = false;
		long starttime = System.currentTimeMillis();
		HashMap params = new HashMap();
		try {
			List<HashMap> confList = CsmakeupDao.getInstance().getBusiConf(orderBean.getSpid());
			if (confList != null && confList.size() > 0) {
				hasrec = true;
				// Only the first config row is used; SENO gets a fresh number from getNo and also
				// serves as the order request's orderNumber.
				HashMap conf = confList.get(0);
				String newuuid = CsmakeupDao.getInstance().getNo();
				conf.put("SENO", newuuid);
				params.put("SENO", conf.get("SENO"));
				params.put("CHANNEL", "JOB-cap");
				params.put("USERID", orderBean.getUserid());
				params.put("PROVINCE", orderBean.getProvince());
				params.put("AREA", orderBean.getArea());
				// Defaults describe a successful call; a parsed response or the exception path
				// overwrites them.
				params.put("VIPRECODE", "-1");
				params.put("VIPREINFO", "");
				params.put("RESULTCODE", "0");
				params.put("RESULTINFO", "ok");
				params.put("STATUS", "0");
				if ("1".equals(orderBean.getStatus())) {
					params.put("STATUS", "1");
				}
				params.put("CPID", conf.get("CPID"));
				params.put("MUSPID", conf.get("MUSPID"));
				String result = invokeTwvip(orderBean, conf);
				// A non-empty response must be JSON with code and message fields; a parse failure
				// goes to the catch and is recorded as 8000.
				if (!"".equals(result)) {
					JSONObject json = new JSONObject();
					params.put("VIPRECODE", JSONObject.fromObject(result).getString("code"));
					json = new JSONObject();
					params.put("VIPREINFO", JSONObject.fromObject(result).getString("message"));
				}
			}
		} catch (Exception e) {
			// Any exception marks both the member result and the overall result as 8000 with the
			// message.
			e.printStackTrace();
			logger.error("调拓维C+接口出现异常，" + e.getMessage());
			params.put("VIPRECODE", "8000");
			params.put("VIPREINFO", e.getMessage());
			params.put("RESULTCODE", "8000");
			params.put("RESULTINFO", "调拓维C+会员接口异常，" + e.getMessage());
		} finally {
			// The record is written in finally only if config was found; its own failure is logged
			// and swallowed.
			if (hasrec) {
				try {
					params.put("TIMES", (System.currentTimeMillis() - starttime));
					CsmakeupDao.getInstance().addOrderRec(params);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("拓维C+接口添加订购记录出现异常，" + e.getMessage());
				}
			}
		}
	}
	/**
	 * 调拓维会员接口
	 * 
	 * @param orderBean
	 * @param conf
	 * @throws Exception
	 */
	private String invokeTwvip(OrderBean orderBean, HashMap conf) throws Exception {
		// Status "1" selects the cancel request as form parameters; every other status selects the
		// order request as JSON. The headers come from getProperty for the same status.
		String result = "";
		String vipurl = "";
		String jsonParams = "";
		// 退订
		if ("1".equals(orderBean.getStatus())) {
			vipurl = "https://vip-api.example/orderreorder/unsubscribe.json";
			jsonParams = fullCancelParams(orderBean.getUserid(), conf, orderBean.getCanceltime() == null ? ""
					: orderBean.getCanceltime().toString());
		} else {
			vipurl = "https://vip-api.example/orderreorder/listOrder.json";
			jsonParams = fullOrderParams(orderBean.getUserid(), conf);
		}
		logger.info("vipurl=>" + vipurl + ", jsonParams=>" + jsonParams);
		// The response has line breaks, tabs and spaces removed before return.
		result = HttpInvoke.sendhttpsReq("POST", vipurl, jsonParams, getProperty(orderBean.getStatus()));
		
		logger.info("调拓维会员接口返回结果：" + result);
		if (result != null) {
			result = result.replaceAll("\r|\n", "").replaceAll("\t", "").replaceAll(" ", "");
		}
		return result;
	}
	/**
	 * Builds the signed cancel request: the number is encoded with DesUtil using VPWD, and the MD5
	 * signature covers spid, cpid, encoded mobile, refundTime, userType, timestamp and VPWD in
	 * that order.
	 */
	private String fullCancelParams(String mobile, HashMap conf, String canceltime) throws Exception {
		String jsonParams = "";
		HashMap params = new HashMap();
		String timestamp = System.currentTimeMillis() + "";
		String spid = conf.get("VSPID").toString();
		String cpid = conf.get("VCPID").toString();
		String userType = "1";
		String password = conf.get("VPWD").toString();
		// 手机号码通过密码和DES算法（DesUtil.encode）加密
		mobile = DesUtil.encode(mobile, password);
		// Colons, dashes, dots and spaces are removed from the cancel time text to form
		// refundTime.
		String refundTime = canceltime.replaceAll(":", "").replaceAll("-", "").replaceAll("\\.", "").trim().replaceAll(" ",
				"");
		String signature = MD5.MD5Encode(spid + cpid + mobile + refundTime + userType + timestamp + password);
		JSONObject json = new JSONObject();
		json.put("timestamp", timestamp);
		json.put("signature", signature);
		json.put("spid", spid);
		json.put("cpid", cpid);
		json.put("mobile", mobile);
		json.put("userType", userType);
		json.put("refundTime", refundTime);
		jsonParams = json.toString();

		// JSON转为表单参数格式
		jsonParams = jsonParams.replaceAll(":", "=").replaceAll(",", "&").replaceAll("\"", "").replaceAll("\\{", "")
				.replaceAll("\\}", "");
		// The JSON text is turned into form syntax by character replacement: {"a":"1","b":"2"}
		// becomes a=1&b=2.
		return jsonParams;
	}
	/**
	 * Builds the signed order request as JSON; the MD5 signature covers spid, cpid, orderNumber,
	 * timestamp and VPWD, and the encoded mobile travels in a one-element mobiles array.
	 */
	private String fullOrderParams(String mobile, HashMap conf) throws Exception {
		String jsonParams = "";
		String timestamp = System.currentTimeMillis() + "";
		String spid = conf.get("VSPID").toString();
		String cpid = conf.get("VCPID").toString();
		String memberUrl = ""; // 充值地址(选填)
		String orderNumber = conf.get("SENO").toString(); // 流水号(选填)
		String password = conf.get("VPWD").toString();
		// 手机号码通过密码和DES算法（DesUtil.encode）加密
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
		return jsonParams;
	}
	/**
	 * Status "0" gets a JSON content type, any other value a form content type, matching the body
	 * chosen in invokeTwvip for statuses 0 and 1.
	 */
	private static Map getProperty(String updatetype) {
		Map reqProperty = new HashMap();
		if ("0".equals(updatetype)) {
			reqProperty.put("Content-type", "application/json;charset=utf-8");
		} else {
			reqProperty.put("Content-type", "application/x-www-form-urlencoded");
		}
		return reqProperty;
	}
}
