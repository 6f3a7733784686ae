/*
 * Turns one SFTP order record into a local subscription or cancellation, and is run as a Runnable,
 * one task per record. run calls sync, which builds an OrderBean with getOrder, checks operation
 * limits, the blacklist and the record itself, then applies it through order. order either hands
 * the bean to NextMonthEffectService or goes through doOrder or doCancelOrder against the stored
 * relation. Each outcome is written back to the SFTP record and, in most cases, to the order log.
 * The two MQ helpers build and post messages for an order but are not called by the code shown
 * here.
 */
package com.meltano.process.service.videoprocess;

import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.videoprocess.JiYueSftpFileBean;
import com.meltano.process.bean.videoprocess.OrderBean;
import com.meltano.process.bean.videoprocess.OrderLog;
import com.meltano.process.bean.videoprocess.OrderLogBean;
import com.meltano.process.bean.videoprocess.SpBean;
import com.meltano.process.dao.videoprocess.BoyuanSftpDao;
import com.meltano.process.dao.videoprocess.BusiOperlimitConfDao;
import com.meltano.process.dao.videoprocess.CapSyncOrderDao;
import com.meltano.process.dao.videoprocess.DictionaryDao;
import com.meltano.process.dao.videoprocess.OrderDao;
import com.meltano.process.dao.videoprocess.VacOrderLogDao;
import com.meltano.process.exception.VideoException;
import com.meltano.process.job.videoprocess.KcOrderFtpJob;
import com.meltano.process.util.URLUtil;
import com.meltano.process.util.videoprocess.ConfigUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * Handles one SFTP order record per task. The shared latch is counted down once sync ends, and
 * sync catches every processing error itself.
 */
public class KcFtpSyncService implements Runnable {
	private static Logger logger = Logger.getLogger(KcOrderFtpJob.class);

	private int totalSize;
	/**
	 * Latch shared with the code that starts these tasks, which presumably waits for every record
	 * to finish; it is counted down exactly once per run.
	 */
	private CountDownLatch threadSignal;
	private JiYueSftpFileBean jiYueFtpSyncOrderBean;

	public KcFtpSyncService(int totalSize, CountDownLatch threadSignal, JiYueSftpFileBean jiYueFtpSyncOrderBean) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.jiYueFtpSyncOrderBean = jiYueFtpSyncOrderBean;
	}

	@Override
	public void run() {
		try {
			sync(jiYueFtpSyncOrderBean);
		} finally {
			// Counted down in finally, so the latch still reaches zero if sync throws, for example
			// when the final SFTP record update fails.
			threadSignal.countDown();
		}
	}

	/**
	 * Returns 0 when the record was applied, 1 when a VideoException rejected it, and 2 for any
	 * other Throwable. Errors never escape, except from the finally block.
	 */
	public int sync(JiYueSftpFileBean jiYueFtpSyncOrderBean) {
		HashMap<String, Object> logMap = new HashMap<String, Object>();
		String resultcode = "";
		String errorinfo = "";
		int result = 0;
		int i = 0;

		OrderBean orderBean = null;
		String cpid = "";
		String spid = "";
		try {
			// If building the bean fails, orderBean stays null, so the catch blocks write no order
			// log and only the SFTP record is updated.
			orderBean = getOrder(jiYueFtpSyncOrderBean); // 实例化一个订购关系对象，对订购关系的各个参数进行设置
			cpid = orderBean.getCpid();
			spid = orderBean.getSpid();

			logMap.put("cpid", cpid);
			logMap.put("spid", spid);

			// 校验该业务的操作是否受限
			BusiOperlimitConfDao.getInstance().valiOperLimit(jiYueFtpSyncOrderBean.getId(), orderBean.getStatus(),
					orderBean.getSpid(), "KC");

			// The dictionary value is matched as plain text against the first seven digits of the
			// mobile number, so any prefix found anywhere inside that string blocks the user with
			// code 9010.
			String numberlimit = DictionaryDao.getInstance().getValue("Numberlimit");
			if (numberlimit != null && numberlimit.indexOf(orderBean.getUserid().substring(0, 7)) != -1) {
				throw new VideoException("9010", "用户为黑名单用户");
			}

			checkFtpOrder(jiYueFtpSyncOrderBean, orderBean);

			boolean hasNextMonthBusi = false;
			orderBean = order(jiYueFtpSyncOrderBean, orderBean);

			hasNextMonthBusi = NextMonthEffectService.getInstance().hasNextMonthBusi(orderBean);
			logMap.put("hasNextMonthBusi", hasNextMonthBusi);
			// The log is skipped when a next-month relation exists, unless syncstatus is "5". The
			// second hasNextMonthBusi test inside the parentheses is already implied by the first.
			if (!hasNextMonthBusi || (hasNextMonthBusi && "5".equals(orderBean.getSyncstatus()))) { // 如果没有下月订购关系，或求足标记为5，则生成日志
				saveOrderLog(orderBean, "0", null);

			}
			resultcode = "0";
		} catch (VideoException e) {
			resultcode = e.getErrorcode();
			errorinfo = e.getMessage();

			result = 1;
			logger.error("保存订购关系失败，异常原因：" + e.getMessage(), e);
			// 生成日志
			if (orderBean != null) {
				saveOrderLog(orderBean, "1", e.getMessage());

			}
		} catch (Throwable e) {

			resultcode = "8000";
			errorinfo = e.getMessage();

			result = 2;
			logger.error("保存订购关系失败", e);
			if (orderBean != null) {
				saveOrderLog(orderBean, "1", e.getMessage());
			}
		} finally {
			// Runs on every path. resultcode is "0" on success or the error code, and errorinfo is
			// empty on success, so the source record always receives a final status.
			int res = BoyuanSftpDao.getInstance().updateFtpSyncOrder(jiYueFtpSyncOrderBean.getId(), errorinfo,
					resultcode);
			logMap.put("kcftpSyncOrder", getGson().toJson(jiYueFtpSyncOrderBean));
			logMap.put("updres", res);
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logger.info(logMap);
		}
		System.out.println("结束一个");
		return result;
	}

	/**
	 * Maps the raw record onto a new OrderBean. Area comes from the seven-digit mobile prefix.
	 * Type "0" means subscribe and any other value means cancel. cpid and spid are resolved from
	 * productid, and spid substitution is then applied through NextMonthEffectService.
	 */
	private OrderBean getOrder(JiYueSftpFileBean jiYueFtpSyncOrderBean) throws Exception {
		logger.info("kcftp---------" + jiYueFtpSyncOrderBean.getSerialid() + "----------"
				+ jiYueFtpSyncOrderBean.getUsermob());
		OrderBean orderBean = new OrderBean();

		AreaInfo areacode = ConfigUtil.queryMobileHead(jiYueFtpSyncOrderBean.getUsermob().substring(0, 7));
		orderBean.setProvince(areacode.getProvince());
		orderBean.setArea(areacode.getArea());
		// 订购时间
		orderBean.setOrdertime(getCurrDate(jiYueFtpSyncOrderBean.getOrdertime()));
		orderBean.setUserid(jiYueFtpSyncOrderBean.getUsermob());
		orderBean.setOrderchannel("kcftp");
		orderBean.setStaffid(jiYueFtpSyncOrderBean.getStaffid());
		orderBean.setDepartid(jiYueFtpSyncOrderBean.getChannel());

		if ("0".equals(jiYueFtpSyncOrderBean.getType())) {
			// 订购状态
			orderBean.setOrderstatus(OrderBean.VAC_ORDER);
			// 订购状态
			orderBean.setStatus("0");
		} else { // 退订
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			// 订购状态
			orderBean.setStatus("1");
		}

		// productid is first looked up as a product id. If nothing matches, the same value is
		// retried as an spid, and only when both lookups fail is code 9012 thrown.
		SpBean spBean = BoyuanSftpDao.getInstance().querySpByProductId(jiYueFtpSyncOrderBean.getProductid());

		if (spBean != null) {
			// 服务商ID
			orderBean.setCpid(spBean.getCpid());
			orderBean.setSpid(spBean.getSpid());
		} else {
			spBean = BoyuanSftpDao.getInstance().querySpBySpid(jiYueFtpSyncOrderBean.getProductid());

			if (spBean == null) {
				throw new VideoException("9012", "productid未匹配到spid");
			}

			// 服务商ID
			orderBean.setCpid(spBean.getCpid());
			orderBean.setSpid(spBean.getSpid());
		}

		NextMonthEffectService.getInstance().replaceSameVacSpid(orderBean); // 子产品透传
		// The substitution time is the order time for subscriptions and the cancel time for
		// cancellations. Both are paired with the record's start time.
		if ("0".equals(orderBean.getStatus())) {
			// SPID求足
			NextMonthEffectService.getInstance().replaceSpid(orderBean,
					getCurrDate(jiYueFtpSyncOrderBean.getOrdertime()),
					getCurrDate(jiYueFtpSyncOrderBean.getStarttime()));
		} else if ("1".equals(orderBean.getStatus())) {
			// SPID求足
			NextMonthEffectService.getInstance().replaceSpid(orderBean,
					getCurrDate(jiYueFtpSyncOrderBean.getCanceltime()),
					getCurrDate(jiYueFtpSyncOrderBean.getStarttime()));
		}

		return orderBean;
	}

	/**
	 * Expects a 14-digit yyyyMMddHHmmss string. A new SimpleDateFormat is made per call because
	 * the class is not thread-safe and these tasks run concurrently. Unparseable input raises
	 * ParseException, which sync reports as code 8000.
	 */
	private Date getCurrDate(String data) throws ParseException {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateformat.parse(data);
	}

	/**
	 * 检验接收到的ftp订单
	 * 
	 * @param jiYueSftpFileBean
	 * @param orderBean
	 * @throws VideoException
	 */
	public void checkFtpOrder(JiYueSftpFileBean jiYueSftpFileBean, OrderBean orderBean) throws VideoException {

		// Checks run in order, and the first failure throws. The duplicate check comes first, then
		// the subscribe-only time window, then start versus end. Any non-VideoException, such as a
		// parse error or a DAO failure, is rethrown as a VideoException with code 8000.
		try {
			// 判断是否是重复数据
			int count = 0;
			count = BoyuanSftpDao.getInstance().getFtpDisData(orderBean.getUserid(), jiYueSftpFileBean.getSerialid(),
					jiYueSftpFileBean.getProductid());
			// A match on user, serial id and product id counts as already received, so a resent
			// record is rejected with 90001.
			if (count > 0) { // 如果是重复数据 跳过
				throw new VideoException("90001", "订单出现重复数据,当前重复数:" + count);
			}

			String update_type = orderBean.getStatus();

			long startTime = orderBean.getOrdertime().getTime();

			// An empty end time leaves endTime at 0, which switches off both end-time checks
			// below.
			long endTime = 0;
			if (!StringUtils.isEmpty(jiYueSftpFileBean.getEndtime())) {
				endTime = getCurrDate(jiYueSftpFileBean.getEndtime()).getTime();
			}

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Calendar ca = Calendar.getInstance();
			ca.set(Calendar.DATE, ca.getActualMaximum(Calendar.DATE));
			// 当月最后一天
			format.format(ca.getTime());

			if ("0".equals(orderBean.getStatus())) { // 如果是订购
				// Subscriptions must start no earlier than yesterday at 00:00. If the check runs
				// on day N, an order time late on day N-2 fails, while 00:00 on day N-1 passes.
				if (startTime < getYesterday()) {
					throw new VideoException("90002", "START_DATE为昨天以前的时间");
				}
				if (endTime != 0) { 
					// For a subscription, an end time given must reach at least 00:00 on the first
					// day of next month. An end time before that rejects the record.
					if (endTime < getNextMonthFirstDay()) {
						throw new VideoException("90005", "订购操作-----当前END_TIME为当月底");
					}
				}
			}

			if (endTime != 0) {
				// 2、START_DATE大于END_DATE，则丢弃
				if (startTime > endTime) {
					boolean hasNextMonthBusi = NextMonthEffectService.getInstance().hasNextMonthBusi(orderBean);
					// Start after end is tolerated only for a cancellation while a next-month
					// relation exists. Every other case is rejected with 90004.
					if (!hasNextMonthBusi || !"1".equals(update_type)) {
						throw new VideoException("90004", "START_DATE大于END_DATE");
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof VideoException)
				throw new VideoException(((VideoException) e).getErrorcode(), e.getMessage());
			else {
				e.printStackTrace();
				throw new VideoException("8000", e.getMessage());
			}

		}
	}

	/**
	 * 获取昨天日期
	 * 
	 * @return
	 * @throws ParseException
	 */
	public long getYesterday() throws ParseException {
		long res = 0;

		SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient, so hour -24 rolls back to 00:00 of the previous day. Formatting to
		// yyyyMMdd and parsing again then drops the minutes, seconds and milliseconds, giving that
		// day's midnight in milliseconds.
		calendar.set(Calendar.HOUR_OF_DAY, -24); // 获取昨天时间
		String yesterdayDate = dateFormat.format(calendar.getTime()); // 昨天时间
		res = dateFormat.parse(yesterdayDate).getTime();

		logger.info("getYesterday-res=>" + res);
		return res;
	}

	/**
	 * 获取上个月的第一天
	 * 
	 * @return
	 * @throws Exception
	 */
	public long getLastMonthFirstDay() throws Exception {
		long res = 0;

		SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");

		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The day is set to 1 before the month moves back, so a date on day 31 cannot overflow
		// into the wrong month. Leniency also turns month -1 in January into December of the
		// previous year.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
		date = calendar.getTime();
		// Appending "01000000" to yyyyMM gives the first day at 00:00:00 for the yyyyMMddHHmmss
		// parser.
		String lastmonthfirstday = format.format(date) + "01000000";
		res = format2.parse(lastmonthfirstday).getTime();

		logger.info("getLastMonthFirstDay-res=>" + res);
		return res;
	}

	/**
	 * 获取下个月的第一天
	 * 
	 * @return
	 * @throws Exception
	 */
	public long getNextMonthFirstDay() throws Exception {
		long res = 0;

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Setting day 1 before adding a month avoids day clamping, and the format/parse round trip
		// below cuts the time to midnight.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, 1);
		res = format.parse(format.format(calendar.getTime())).getTime();

		logger.info("getNextMonthFirstDay-res=>" + res);
		return res;
	}

	/**
	 * 保存订购关系 doOrder处理订购 doCancelOrder处理退订
	 * 
	 * @param jiYueFtpSyncOrderBean
	 * @param orderBean
	 * @return
	 * @throws Exception
	 */
	private OrderBean order(JiYueSftpFileBean jiYueFtpSyncOrderBean, OrderBean orderBean) throws Exception {
		// When a next-month relation exists, the local checks in doOrder and doCancelOrder are
		// bypassed. The bean gets kcftp channel fields and times, and
		// NextMonthEffectService.process applies it instead.
		boolean hasNextMonthBusi = NextMonthEffectService.getInstance().hasNextMonthBusi(orderBean);
		// 判断是否有订单下月生效，并且处理
		if (hasNextMonthBusi) {
			String channel = "kcftp";
			orderBean.setChannel(channel);
			if ("0".equals(orderBean.getStatus())) {
				orderBean.setOrdertime(getCurrDate(jiYueFtpSyncOrderBean.getOrdertime()));
				orderBean.setEffecttime(getCurrDate(jiYueFtpSyncOrderBean.getOrdertime()));
				orderBean.setOrderchannel(channel);
			} else {
				// The cancel path sets the cancel status again even though getOrder already chose
				// it for non-"0" types.
				orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
				orderBean.setCanceltime(getCurrDate(jiYueFtpSyncOrderBean.getCanceltime()));
				orderBean.setCancelchannel(channel);
			}
			NextMonthEffectService.getInstance().process(orderBean);
		} else {
			// 处理订购关系
			if ("0".equals(orderBean.getStatus())) { // 订购

				// 调用订购
				doOrder(getCurrDate(jiYueFtpSyncOrderBean.getStarttime()), orderBean, jiYueFtpSyncOrderBean.getSerialid(),
						"kcftp");
			} else if ("1".equals(orderBean.getStatus())) { // 退订

				// 调用退订
				doCancelOrder(getCurrDate(jiYueFtpSyncOrderBean.getCanceltime()), orderBean, jiYueFtpSyncOrderBean.getSerialid(),
						"kcftp");
			}
		}

		return orderBean;
	}

	/**
	 * 退订处理 并判断订单状态是否与本地状态冲突 如本地已退订，则抛出异常
	 * 如本地订购且退订时间不早于订购时间，则执行退订 本地没有订购关系，则抛出异常
	 * 
	 * 
	 * @param date
	 * @param orderBean
	 * @param tradeId
	 * @param channel
	 * @throws Exception
	 */
	private void doCancelOrder(Date date, OrderBean orderBean, String tradeId, final String channel) throws Exception {
		// The stored relation is read before any spid rewrite. If spid "1006" is rewritten below,
		// it is read again under "1009".
		OrderBean oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
				orderBean.getUserid());

		if ("99134246".equals(orderBean.getSpid())) { // 号百阅享(99134246)不支持退订。
			throw new VideoException("9001", "此产品不支持退订！");
		}

		// 1006未订购时改为退订1009
		if ("1006".equals(orderBean.getSpid())
				&& (oldOrderBean == null || !"0".equals(oldOrderBean.getStatus()))) {
			orderBean.setSpid("1009");
			oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
					orderBean.getUserid());
		}

		// A cancel proceeds only when a relation exists with status "0" and the cancel time is not
		// earlier. Times are compared as yyyyMMddHHmmss numbers, so numeric order matches time
		// order. NumberUtils.toLong returns 0 for a missing order time, so that comparison cannot
		// then block the cancel.
		if (oldOrderBean == null || !oldOrderBean.getStatus().equals("0")
				|| NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) < NumberUtils
						.toLong(oldOrderBean.getOrdertimestr())) {

			// Each branch picks the rejection reason. Status "1" means already cancelled, status
			// "0" with an earlier time means the cancel predates the order, null means never
			// ordered, and "2" means expired.
			if (oldOrderBean != null && oldOrderBean.getStatus().equals("1")) {
				throw new VideoException("9001", "kc订单编号[" + tradeId + "]退订失败，用户已退订");
			} else if (oldOrderBean != null && oldOrderBean.getStatus().equals("0") // 退订时间比本地订购时间早
					&& NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) < NumberUtils
							.toLong(oldOrderBean.getOrdertimestr())) {
				throw new VideoException("9001", "kc订单编号[" + tradeId + "]退订失败，退订时间早于订购时间");
			} else if (oldOrderBean == null) {
				throw new VideoException("9001", "kc订单编号[" + tradeId + "]退订失败，用户未订购");
			} else if (oldOrderBean != null && "2".equals(oldOrderBean.getStatus())) {
				throw new VideoException("9001", "kc订单编号[" + tradeId + "]退订失败，用户订购状态已失效");
			}
		} else {
			orderBean.setCancelchannel(channel);
			orderBean.setStatus("1");
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setCanceltime(date);
			OrderDao.getInstance().cancelOrder(orderBean);
		}
	}

	/**
	 * 订购处理 并判断订单状态是否与本地状态冲突 如本地已订购，则抛出异常
	 * 如订购时间不晚于本地退订时间，则抛出异常 如本地没有订购关系或已退订，则执行订购
	 * 
	 * @param date
	 * @param orderBean
	 * @param tradeId
	 * @param channel
	 * @throws Exception
	 */
	private void doOrder(Date date, OrderBean orderBean, String tradeId, final String channel) throws Exception {

		// The stored relation is read once and used by every check below. The spid, "1006"
		// exclusion and province checks all run before the main state decision.
		OrderBean oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
				orderBean.getUserid());

		if ("99134246".equals(orderBean.getSpid())) { // 号百阅享(99134246)同月不可重复订购，并设置结束时间
			// For spid "99134246", a repeat order in the same month as the stored order, or an
			// earlier month, is refused. An accepted order's end time is then derived from the
			// order date.
			if (oldOrderBean != null && valiMonth(date, oldOrderBean.getOrdertime())) {
				throw new VideoException("9001", "订购失败，反向通知的订购时间小于或等于订购关系表的订购时间");
			}
			orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDayFirst(date));
		}

		// Ordering "1006" is refused when isOrder reports 0 for spid "1009" for the same cpid and
		// user.
		if ("1006".equals(orderBean.getSpid())
				&& 0 == OrderDao.getInstance().isOrder(orderBean.getCpid(), "1009", orderBean.getUserid())) {
			throw new VideoException("9001", "订购失败，芒果TV16元产品互斥,订购了合约产品");
		}

		String provinceOrder = OrderDao.getInstance().getProvinceOrder(orderBean.getSpid());
		// A non-empty province list restricts the product. The user's province name, looked up
		// from the mobile prefix, must appear somewhere within that string.
		if (StringUtils.isNotEmpty(provinceOrder)) {
			// 查询手机号归属地省份
			String mobileInfo = getMobileInfo(orderBean.getUserid());
			if (!provinceOrder.contains(mobileInfo)) {
				throw new VideoException("9001", "订购失败，该" + mobileInfo + "地区不能订购此产品");
			}
		}

		// The order proceeds when no relation exists, or the relation is not active ("0") and the
		// new time is not before the stored cancel time. A missing cancel time reads as 0 through
		// NumberUtils.toLong, so it always allows the order.
		if (oldOrderBean == null || !(
				oldOrderBean.getStatus().equals("0") || NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) < NumberUtils
						.toLong(oldOrderBean.getCanceltimestr()))) { // 本地订购关系未找到，或本地未订购且订购时间不早于本地退订时间，可以继续订购
			// Re-ordering "99134246" after a cancel keeps an end time derived from the old end
			// time, while after expiry ("2") the end time is derived from the new order date.
			if (oldOrderBean != null && oldOrderBean.getStatus().equals("1")
					&& oldOrderBean.getSpid().equals("99134246")) { // 已退订后重新订购，按原结束时间设置endtime
				orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDay(oldOrderBean.getEndtime()));
			} else if (oldOrderBean != null && oldOrderBean.getStatus().equals("2")
					&& oldOrderBean.getSpid().equals("99134246")) { // 已失效后重新订购，按订购时间设置endtime
				orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDayFirst(date));
			}

			orderBean.setOrderchannel(channel);
			orderBean.setStatus("0");
			orderBean.setOrdertime(date);
			orderBean.setEffecttime(date);
			logger.info(getGson().toJson(orderBean));
			OrderDao.getInstance().order(orderBean);
		} else if (oldOrderBean != null && oldOrderBean.getStatus().equals("0")) { // 重复订购
			throw new VideoException("9001", "订购失败，用户已订购");
		} else if (oldOrderBean != null // 比较订购时间和本地取消时间大小
				&& !oldOrderBean.getStatus().equals("0")
				&& NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) <= NumberUtils
						.toLong(oldOrderBean.getCanceltimestr())) {
			throw new VideoException("9001", "订购失败，订购时间早于本地退订时间");
		}
	}

	/**
	 * A new Gson is built per call. It keeps null fields and does not escape HTML characters, so
	 * logged JSON shows every field and its literal text.
	 */
	private Gson getGson() {
		return new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	}

	/**
	 * 判断输入的月份是否小于或等于数据库的月份
	 * 
	 * @param newOrdertime
	 * @param oldOrdertime
	 * @return
	 */
	private boolean valiMonth(Date newOrdertime, Date oldOrdertime) {
		boolean res = false;
		String newmonth = DateFormatUtils.format(newOrdertime, "yyyyMM");
		String oldmonth = DateFormatUtils.format(oldOrdertime, "yyyyMM");
		if (newmonth.equals(oldmonth)) {
			res = true;
		}
		if (!res) {
			if (Integer.parseInt(newmonth) < Integer.parseInt(oldmonth)) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * 查询用户号码归属地
	 * 
	 * @param userid
	 * @return
	 */
	public String getMobileInfo(String userid) {
		// Uses the seven-digit mobile prefix. A lookup failure is printed and null is returned, so
		// callers must cope with a null province.
		String provice = null;
		try {
			provice = OrderDao.getInstance().getHmdInfo(userid.substring(0, 7));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return provice;
	}

	/**
	 * 生成订购日志
	 */
	protected void saveOrderLog(OrderBean orderBean, String errorcode, String errorinfo) {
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

		String channel = "kcftp";
		orderLog.setChannel(channel);
		orderLog.setProvince(orderBean.getProvince());
		orderLog.setArea(orderBean.getArea());
		orderLog.setOrigin("kcftp");
		
		saveSyncOrderLog(orderLog);

	}

	/**
	 * 保存日志
	 * 
	 * @param logBean
	 */
	private void saveSyncOrderLog(OrderLogBean logBean) {
		// Copies the intermediate bean into the stored OrderLog with fixed apptype "2",
		// isexperience 0 and ordertype "0". The user id is trimmed. An insert failure is logged
		// and swallowed, so it never changes the outcome of sync.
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
			logger.error("userId: " + logBean.getUserid() + ", 添加日志出现异常，" + e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * 发送订购关系消息到MQ
	 * 
	 * @param orderBean
	 * @param jiYueFtpSyncOrderBean
	 */
	public void insertMq(OrderBean orderBean,JiYueSftpFileBean jiYueFtpSyncOrderBean) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());

			// The record type, not the bean status, decides whether the message carries order
			// fields or cancel fields. The unused side of each pair is sent as an empty string.
			if ("0".equals(jiYueFtpSyncOrderBean.getType())) {
				map.put("status", "0");
				map.put("ordertime", orderBean.getOrdertimestr());
				map.put("canceltime", "");
				map.put("orderchannel", "kcftp");
				map.put("cancelchannel", "");
			} else {
				map.put("status", "1");
				map.put("ordertime", "");
				map.put("canceltime", orderBean.getCanceltimestr());
				map.put("orderchannel", "");
				map.put("cancelchannel", "kcftp");
			}
			map.put("videoid", "");

			map.put("type", "vacOrder");
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");

			boolean hasNextMonthBusi = NextMonthEffectService.getInstance().hasNextMonthBusi(orderBean);
			// The same gate as the order log in sync: a message is posted only without a
			// next-month relation or with syncstatus "5". Every failure is swallowed after
			// printing.
			if (!hasNextMonthBusi || (hasNextMonthBusi && "5".equals(orderBean.getSyncstatus()))) { // 如果没有下月订购关系，或求足标记为5，则发送至MQ
				URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送订购/退订短信消息到MQ
	 * 
	 * @param orderBean
	 * @param updateType
	 *            0订购 1退订
	 */
	public void inserSmstMq(OrderBean orderBean, String updateType) {
		String busiType = "";
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("result", "0");
			map.put("channel", "capftp");
			map.put("province", orderBean.getProvince() == null ? "" : orderBean.getProvince());
			map.put("times", "");
			map.put("orderType", "");

			map.put("type", "cssms");

			// 号百阅享短信带上结束时间
			if ("fhcp".equals(orderBean.getCpid()) && "99134246".equals(orderBean.getSpid())) {
				map.put("param1", timehandel(orderBean.getEndtime()));
			}

			boolean flag = false;

			String province = OrderDao.getInstance().getHmdInfo(orderBean.getUserid().substring(0, 7));
			HashMap activitymap = CapSyncOrderDao.getInstance().getCouponConfig(orderBean.getSpid());
			// The campaign template applies only when a coupon configuration exists for the spid,
			// the province differs from the one excluded value, the spid is "297", "1218" or
			// "299", and the order time is inside STARTTIME to ENDTIME, compared as 14-digit
			// numbers.
			if (activitymap != null) { // 有配置表示在活动期
				if (!"云南".equals(province)) {
					if ("297".equals(orderBean.getSpid()) || "1218".equals(orderBean.getSpid())
							|| "299".equals(orderBean.getSpid())) {
						String activitystarttime = activitymap.get("STARTTIME").toString();
						String activityendtime = activitymap.get("ENDTIME").toString();
						Date orderdate = orderBean.getOrdertime();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						String ordertime = simpleDateFormat.format(orderdate);
						if (Long.parseLong(ordertime) >= Long.parseLong(activitystarttime)
								&& Long.parseLong(ordertime) <= Long.parseLong(activityendtime)) {
							busiType = "cap_tran_succ4";
							flag = true;
						} else {
							System.out.println("订购时间未在【517电信】活动期内，不下发活动短信");
						}

					}
				}
			}

			if (!flag) {
				busiType = "cap_tran_succ";
			}

			// busiType:约定为进行下发业务使用短信模版的编号
			// cap_tran_succ 订购成功短信
			// cap_cancel_succ 退订成功短信

			if ("1".equals(updateType)) {
				busiType = "cap_cancel_succ";
			}
			
			map.put("busiType", busiType);
			map.put("style", "0000");
			map.put("staffid", orderBean.getStaffid());
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);

			// For subscriptions whose spid is in the configured list, a second message with
			// template cap_tran_succ3 is posted. It reuses the same map, so only busiType changes.
			if (!"1".equals(updateType)) {
				// 配置的产品额外下发一条成功短信
				List<String> sendsmsProduct = CapSyncOrderDao.getInstance().querySendSmsProduct();
				if (sendsmsProduct != null && sendsmsProduct.contains(orderBean.getSpid())) {
					map.put("busiType", "cap_tran_succ3");
					URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String timehandel(Date time) {
		// Formats with a new SimpleDateFormat per call, giving year, month and day separated by
		// the Chinese unit characters.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(time);
	}
}
