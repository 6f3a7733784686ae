/*
 * Handles one order-sync record per Runnable. It builds an OrderBean from the record, then checks
 * operation limits, a number-prefix blocklist, duplicates and dates. It then writes an order or
 * cancellation through the DAO singletons, or, for a set of fixed product ids, skips the order
 * tables and posts a queue message. sync drives the whole path and maps outcomes to 0, 1 or 2,
 * while run wraps it so the shared CountDownLatch is counted down in every case. Results are
 * written back onto the record, and JSON messages go to the URL stored under mqReciveUrl.
 */
package com.meltano.process.service.videoprocess;

import com.google.gson.Gson;
import com.meltano.common.util.MD5;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.videoprocess.CapFtpSyncOrderBean;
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
 * Each instance carries one record; the latch and the total come from the batch that started it.
 */
public class CapFtpSyncService implements Runnable {
	private static Logger logger = Logger.getLogger(CapFtpSyncService.class);
	/**
	 * Batch size, used only to print progress as done/total in run.
	 */
	private int totalSize;
	/**
	 * Shared with the other workers of the batch; each run call counts it down exactly once, in
	 * its finally block.
	 */
	private CountDownLatch threadSignal;
	/**
	 * The record this worker processes; sync reads it both through its parameter and through this
	 * field.
	 */
	private CapFtpSyncOrderBean capFtpSyncOrderBean;

	private BusiOperlimitConfDao busiOperlimitConfDao;

	public CapFtpSyncService(int totalSize, CountDownLatch threadSignal, CapFtpSyncOrderBean capFtpSyncOrderBean) {
		super();
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.capFtpSyncOrderBean = capFtpSyncOrderBean;
	}

	@Override
	public void run() {
		String info = "";
		long start = System.currentTimeMillis();
		try {
			// Any return code other than 0 or 1 is labelled a system error in the progress log.
			switch (sync(capFtpSyncOrderBean)) {
			case 0:
				info = "成功";
				break;
			case 1:
				info = "业务逻辑异常";
				break;
			case 2:
			default:
				info = "系统异常";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The return still lets finally run, so the latch is counted down and the progress
			// line is logged with an empty label.
			return;
		} finally {
			threadSignal.countDown();// 各个调用线程计数
			// getCount after countDown gives the workers still pending, so total minus it is how
			// many have finished; e.g. 10 total with 3 left logs 7/10.
			logger.debug((totalSize - threadSignal.getCount()) + "/" + totalSize + "]:ID:["
					+ capFtpSyncOrderBean.getId() + "]CAP同步" + info + "，花费时间：" + (System.currentTimeMillis() - start)
					+ " ms");
		}
	}

	/**
	 * Runs the full pipeline for one record. It returns 0 on success, 1 when a VideoException
	 * stops it and 2 on any other Throwable. The local flag i marks the fixed-product branches.
	 * For those branches no order log is written on failure, and the order and SMS queue posts at
	 * the end are skipped.
	 */
	public int sync(CapFtpSyncOrderBean capFtpSyncOrder) {
		int result = 0;
		int i = 0;
		OrderBean orderBean = null;
		try {
			// A serial number shorter than seven characters throws inside getOrder, leaving
			// orderBean null, so the failure handlers write no order log.
			orderBean = getOrder(capFtpSyncOrderBean);

			busiOperlimitConfDao.getInstance().valiOperLimit(capFtpSyncOrder.getId(), capFtpSyncOrder.getUpdate_type(), orderBean.getSpid(), "CAP");

			// The dictionary value is searched as one string for the user's first seven digits, so
			// any substring match blocks the user with code 9010.
			String numberlimit = DictionaryDao.getInstance().getValue("Numberlimit");
			if (numberlimit != null && numberlimit.indexOf(orderBean.getUserid().substring(0, 7)) != -1)
				throw new VideoException("9010", "用户为黑名单用户", new String[0]);

			// Runs before the product dispatch, so duplicates and bad dates are rejected for the
			// fixed products as well.
			checkFtpOrder(capFtpSyncOrder, orderBean);
			// The fixed product ids below only post a vacmq message, with arguments (ordertype,
			// orderstatus, activityType). Where update_type is tested, -1 gives orderstatus 0 and
			// any other value gives 1.
			if (capFtpSyncOrder.getSp_product_id().equals("8000650900")) {
				this.insertvacMq(orderBean, capFtpSyncOrder, "0", "0", "0");

				i = 1;
			} else if (capFtpSyncOrder.getSp_product_id().equals("8000652500")) {
				if ("-1".equals(capFtpSyncOrder.getUpdate_type()))
					insertvacMq(orderBean, capFtpSyncOrder, "1", "0", "2");
				else {
					insertvacMq(orderBean, capFtpSyncOrder, "1", "1", "2");
				}
				i = 1;
			} else if (capFtpSyncOrder.getSp_product_id().equals("8000653500")) {
				this.insertvacMq(orderBean, capFtpSyncOrder, "0", "0", "1");
				i = 1;
			} else if (capFtpSyncOrder.getSp_product_id().equals("8000652800")) {
				if ("-1".equals(capFtpSyncOrder.getUpdate_type()))
					insertvacMq(orderBean, capFtpSyncOrder, "1", "0", "1");
				else
					insertvacMq(orderBean, capFtpSyncOrder, "1", "1", "1");
				i = 1;
			} else if (capFtpSyncOrder.getSp_product_id().equals("8000656500")) {
				if ("-1".equals(capFtpSyncOrder.getUpdate_type()))
					insertvacMq(orderBean, capFtpSyncOrder, "2", "0", "2");
				else
					insertvacMq(orderBean, capFtpSyncOrder, "2", "1", "2");
				i = 1;
			} else if (capFtpSyncOrder.getSp_product_id().equals("8000654400")) {
				i = 1;
				orderBean = orderByYoutu(capFtpSyncOrder, orderBean);
				saveOrderLog(orderBean, "0", null);
			} else if (orderBean.getCpid().equals("wyj")) {
				System.out.println("违约金产品FTP---------------------" + capFtpSyncOrder.getSp_product_id());
				CapSyncOrderDao.getInstance().addWyjOrderRec(orderBean, capFtpSyncOrder.getInserttime(),
						capFtpSyncOrder.getUpdate_type());
			} else {

				// order may apply the change directly or hand it to the next-month service; in the
				// latter case the success log is written only once syncstatus is 5.
				order(capFtpSyncOrder, orderBean);
				boolean hasNextMonthBusi = NextMonthEffectService.getInstance().hasNextMonthBusi(orderBean);
				if ((!hasNextMonthBusi) || (hasNextMonthBusi && "5".equals(orderBean.getSyncstatus())))
					saveOrderLog(orderBean, "0", null);
			}
			// Marked processed before the queue posts; those methods catch their own exceptions,
			// so a failed post does not change this status.
			CapSyncOrderDao.getInstance().updateFtpSyncOrder(capFtpSyncOrder.getId(), "处理成功", "");

			// Records whose cpid matches the branch value get one message with a fixed spid; all
			// others get the order message plus the SMS messages.
			if (i != 1)
				if (orderBean.getCpid().equals("cctv")) {
					insertCctvMq(orderBean, capFtpSyncOrder);
				} else {
					insertMq(orderBean, capFtpSyncOrder);
					this.inserSmstMq(orderBean, String.valueOf(capFtpSyncOrder.getUpdate_type()));
				}
		} catch (VideoException e) {
			// Business-rule failure: the order log gets error code 1 with the exception message,
			// and the record is marked failed with the same text.
			result = 1;
			logger.error("保存订购关系失败，异常原因：" + e.getMessage());
			if (i != 1 && orderBean != null)
				saveOrderLog(orderBean, "1", e.getMessage());
			if (e.getErrorcode().equals("9999"))
				CapSyncOrderDao.getInstance().updateFtpSyncOrder(capFtpSyncOrder.getId(), "处理失败", e.getMessage());
			else
				CapSyncOrderDao.getInstance().updateFtpSyncOrder(capFtpSyncOrder.getId(), "处理失败", e.getMessage());
		} catch (Throwable e) {
			// Any other failure, including runtime exceptions from DAO calls or string handling,
			// returns 2 and is recorded the same way.
			result = 2;
			logger.error("保存订购关系失败", e);
			if (i != 1 && orderBean != null)
				saveOrderLog(orderBean, "1", e.getMessage());
			CapSyncOrderDao.getInstance().updateFtpSyncOrder(capFtpSyncOrder.getId(), "处理失败", e.getMessage());
		}
		return result;
	}

	/**
	 * Prints the 1st of next month as yyyyMMdd, the same boundary checkFtpOrder computes. Setting
	 * DATE to 1 before adding a month makes the result the 1st whatever today's day is.
	 */
	public static void main(String[] args) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cale = Calendar.getInstance();
		cale.setTime(new Date());
		cale.set(Calendar.DATE, 1);
		cale.add(Calendar.MONTH, 1);
		System.out.println(sdf.format(cale.getTime()));
	}

	/**
	 * Validates the record before any write and throws VideoException with a code: 90001 for
	 * duplicates, 90002 when start is before yesterday, 90005 when end is before next month, and
	 * 90004 when start is after end. Any other exception, such as a null date or a parse failure,
	 * is rethrown as code 8000 with its message.
	 */
	public void checkFtpOrder(CapFtpSyncOrderBean capRevSyncOrder, OrderBean orderBean) throws VideoException {
		try {
			int count = CapSyncOrderDao.getInstance().getFtpDisData(capRevSyncOrder.getSerial_number(),
					capRevSyncOrder.getTrade_id(), capRevSyncOrder.getSp_product_id());
			// Any existing row with the same serial number, trade id and product id counts as a
			// duplicate.
			if (count > 0)
				throw new VideoException("90001", "订单出现重复数据,当前重复数:" + count, new String[0]);
			String update_type = capRevSyncOrder.getUpdate_type();

			long time = capRevSyncOrder.getStart_date().getTime();
			long endTime = capRevSyncOrder.getEnd_date().getTime();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Calendar ca = Calendar.getInstance();

			// lastDay is the last day of the current month as yyyyMMdd; it is only used by the
			// comparison in the cancel branch below.
			ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
			String lastDay = format.format(ca.getTime());
			if (("-1".equals(update_type)) || ("1".equals(update_type))) {
				// getYesterday is midnight at the start of yesterday, so a start date at any time
				// yesterday or later passes.
				if (time < getYesterday()) {
					throw new VideoException("90002", "START_DATE为昨天以前的时间", new String[0]);
				}

				// nextTime is 00:00 on the 1st of next month. For example, on the 15th an end date
				// on the last day of this month is rejected, while the 1st or later passes.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.set(Calendar.DATE, 1);
				calendar.add(Calendar.MONTH, 1);
				String nexttime = format.format(calendar.getTime());
				long nextTime = format.parse(nexttime).getTime();
				if (endTime < nextTime)
					throw new VideoException("90005", "订购操作-----当前END_TIME为当月底", new String[0]);
			}
			if (("-2".equals(update_type)) || ("2".equals(update_type))) {
				// Sets status 1 on the bean shared with the later steps, which may overwrite it.
				orderBean.setStatus("1");
				if (!lastDay.equals(format.format(capRevSyncOrder.getEnd_date()))) {
				}
			}

			// Start after end is accepted only when the product has next-month business and the
			// type is a cancellation (-2 or 2); both must hold.
			if (time > endTime) {
				boolean hasNextMonthBusi = NextMonthEffectService.getInstance().hasNextMonthBusi(orderBean);
				if ((!hasNextMonthBusi) || ((!"-2".equals(update_type)) && (!"2".equals(update_type)))) {
					throw new VideoException("90004", "START_DATE大于END_DATE", new String[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Recreated with the same code, so a VideoException from the DAO or the checks above
			// keeps its code instead of becoming 8000.
			if ((e instanceof VideoException))
				throw new VideoException(((VideoException) e).getErrorcode(), e.getMessage(), new String[0]);
			throw new VideoException("8000", e.getMessage(), new String[0]);
		}
	}

	/**
	 * Returns 00:00 of yesterday in epoch milliseconds. The lenient Calendar treats hour -24 as
	 * the previous day. Formatting to yyyyMMdd and parsing back drops the remaining minutes,
	 * seconds and milliseconds.
	 */
	public long getYesterday() throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, -24);
		String yesterdayDate = dateFormat.format(calendar.getTime());
		return dateFormat.parse(yesterdayDate).getTime();
	}

	/**
	 * Checks that the product may be ordered in this province and for this type. It fills spid and
	 * cpid from the product row when the bean lacks either, and sets orderstatus and status. It
	 * then either hands the bean to the next-month service or calls doOrder for -1 or
	 * doCancelOrder for -2. Other types write nothing on the non-next-month path.
	 */
	private OrderBean order(CapFtpSyncOrderBean capFtpSyncOrder, OrderBean orderBean) throws Exception {
		boolean flag = VacOrderDao.getInstance().VacproductidhasLimit(capFtpSyncOrder.getSp_product_id());
		if ((flag) && (!VacOrderDao.getInstance().canorder(orderBean.getProvince(), capFtpSyncOrder.getSp_product_id())))
			throw new VideoException("1", "操作失败，该省份不能开通该业务", new String[0]);
		// A true result from vacCanOrder stops the record with code 1.
		if (VacOrderDao.getInstance().vacCanOrder(capFtpSyncOrder.getSp_product_id(), capFtpSyncOrder.getUpdate_type() + ""))
			throw new VideoException("1", "操作失败，该业务暂时不能开通", new String[0]);
		SpBean spBean = SpDao.getInstance().querySpByProductId(capFtpSyncOrder.getSp_product_id());

		if (spBean == null)
			throw new VideoException("1", "操作失败，cap产品标识不对", new String[0]);
		if ((StringUtils.isEmpty(orderBean.getSpid())) || (StringUtils.isEmpty(orderBean.getCpid()))) {
			orderBean.setSpid(spBean.getSpid());
			orderBean.setCpid(spBean.getCpid());
		}
		// Mixed-type products keep the status set earlier; only the other products get status 0 or
		// 1 here.
		if (spBean.getType().equals(SpBean.MIXED_TYPE))
			orderBean.setOrderstatus(OrderBean.MIXED_ORDER);
		else if ("-1".equals(capFtpSyncOrder.getUpdate_type())) {
			orderBean.setOrderstatus(OrderBean.VAC_ORDER);
			orderBean.setStatus("0");
		} else {
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setStatus("1");
		}

		boolean hasNextMonthBusi = NextMonthEffectService.getInstance().hasNextMonthBusi(orderBean);
		if (hasNextMonthBusi) {
			// The stored order for the same cpid, spid and user decides the H500 channel rule
			// below.
			OrderBean oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
					orderBean.getUserid());

			String channel = "capftp";
			orderBean.setChannel(channel);
			if ("0".equals(orderBean.getStatus())) {
				orderBean.setOrdertime(capFtpSyncOrder.getAccept_date());
				orderBean.setEffecttime(capFtpSyncOrder.getStart_date());
				orderBean.setOrderchannel(channel);
				// For the two listed staff ids, the order channel becomes H500 when there is no
				// stored cancellation channel, or when its sub-channel name is non-empty and lacks
				// 客户端. Otherwise it stays capftp.
				if ((StringUtils.isNotEmpty(orderBean.getStaffid())) && ((orderBean.getStaffid().equals("CAP-068"))
						|| (orderBean.getStaffid().equals("ltzx_changshi")))) {
					if ((oldOrderBean != null) && (StringUtils.isNotEmpty(oldOrderBean.getCancelchannel2()))) {
						String cancelchannel2 = oldOrderBean.getCancelchannel2();
						String subchannelname = OrderDao.getInstance().getSubchannelname(cancelchannel2);
						if ((!StringUtils.isEmpty(subchannelname)) && (!subchannelname.contains("客户端")))
							orderBean.setOrderchannel("H500");
					} else {
						orderBean.setOrderchannel("H500");
					}
				}
			} else {
				// The cancel side mirrors the rule using the stored order channel and sets
				// cancelchannel instead.
				orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
				orderBean.setCanceltime(capFtpSyncOrder.getAccept_date());
				orderBean.setCancelchannel(channel);
				if ((StringUtils.isNotEmpty(orderBean.getStaffid())) && ((orderBean.getStaffid().equals("CAP-068"))
						|| (orderBean.getStaffid().equals("ltzx_changshi")))) {
					if ((oldOrderBean != null) && (StringUtils.isNotEmpty(oldOrderBean.getOrderchannel2()))) {
						String orderchannel2 = oldOrderBean.getOrderchannel2();
						String subchannelname = OrderDao.getInstance().getSubchannelname(orderchannel2);
						if ((!StringUtils.isEmpty(subchannelname)) && (!subchannelname.contains("客户端")))
							orderBean.setCancelchannel("H500");
					} else {
						orderBean.setCancelchannel("H500");
					}
				}
			}
			// sync and insertMq later test this same bean's syncstatus for 5.
			NextMonthEffectService.getInstance().process(orderBean);
		} else if ("-1".equals(capFtpSyncOrder.getUpdate_type()))
			doOrder(capFtpSyncOrder.getStart_date(), orderBean, capFtpSyncOrder.getTrade_id(), "capftp");
		else if ("-2".equals(capFtpSyncOrder.getUpdate_type())) {
			// Cancellations are dated by the accept date, whereas orders above use the start date.
			doCancelOrder(capFtpSyncOrder.getAccept_date(), orderBean, capFtpSyncOrder.getTrade_id(), "capftp");
		}
		return orderBean;
	}

	/**
	 * Writes a new order unless the stored order for the same cpid, spid and user blocks it.
	 * Timestamps are compared as yyyyMMddHHmmss longs, and NumberUtils.toLong turns a missing or
	 * non-numeric stored time into 0. It throws code 1 when the user is already active or the new
	 * time is earlier than the stored cancellation.
	 */
	private void doOrder(Date date, OrderBean orderBean, String tradeId, String channel) throws Exception {
		OrderBean oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
				orderBean.getUserid());
		// The else binds to the inner if. For this spid, a stored order in the same or a later
		// month than the new date is rejected; otherwise the end time comes from
		// getLastYearDayFirst(date).
		if ("99134246".equals(orderBean.getSpid()))
			if ((oldOrderBean != null) && (valiMonth(date, oldOrderBean.getOrdertime())))
				throw new VideoException("1", "订购失败，反向通知的订购时间小于或等于订购关系表的订购时间", new String[0]);
			else
				orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDayFirst(date));
		String provinceOrder;
		// Spid 1006 is refused when isOrder returns 0 for spid 1009 with the same user and cpid.
		if (("1006".equals(orderBean.getSpid()))
				&& (0 == OrderDao.getInstance().isOrder(orderBean.getCpid(), "1009", orderBean.getUserid())))
			throw new VideoException("1", "订购失败，芒果TV16元产品互斥,订购了合约产品", new String[0]);
		// A non-empty province list limits ordering to users whose prefix lookup result it
		// contains. A null lookup result makes contains throw NullPointerException, which sync
		// reports as code 2.
		provinceOrder = OrderDao.getInstance().getProvinceOrder(orderBean.getSpid());
		if (StringUtils.isNotEmpty(provinceOrder)) {
			String mobileInfo = getMobileInfo(orderBean.getUserid());
			if (!provinceOrder.contains(mobileInfo))
				throw new VideoException("1", "订购失败，该" + mobileInfo + "地区不能订购此产品", new String[0]);
		}
		// Proceeds when no order exists, or when the stored one is not active and the new time is
		// not earlier than its cancel time. Equal timestamps take this path, so the last branch
		// only catches strictly earlier times.
		if ((oldOrderBean == null) || ((!oldOrderBean.getStatus().equals("0"))
				&& (NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) >= NumberUtils
						.toLong(oldOrderBean.getCanceltimestr())))) {
			// For this spid, a cancelled stored order (status 1) carries its end time forward
			// through getLastYearDay, while status 2 gets an end time derived from the new date.
			if ((oldOrderBean != null) && (oldOrderBean.getStatus().equals("1")) && (oldOrderBean.getSpid().equals("99134246")))
				orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDay(oldOrderBean.getEndtime()));
			else if ((oldOrderBean != null) && (oldOrderBean.getStatus().equals("2"))
					&& (oldOrderBean.getSpid().equals("99134246")))
				orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDayFirst(date));
			// Same H500 rule as the next-month path, but an empty sub-channel name or one
			// containing 客户端 falls back to the passed channel.
			if (StringUtils.isNotEmpty(orderBean.getStaffid())) {
				if ((orderBean.getStaffid().equals("CAP-068")) || (orderBean.getStaffid().equals("ltzx_changshi"))) {
					if (oldOrderBean == null) {
						orderBean.setOrderchannel("H500");
					} else if (StringUtils.isNotEmpty(oldOrderBean.getCancelchannel2())) {
						String cancelchannel2 = oldOrderBean.getCancelchannel2();
						String subchannelname = OrderDao.getInstance().getSubchannelname(cancelchannel2);
						if ((StringUtils.isEmpty(subchannelname)) || (subchannelname.contains("客户端")))
							orderBean.setOrderchannel(channel);
						else
							orderBean.setOrderchannel("H500");
					} else {
						orderBean.setOrderchannel("H500");
					}
				} else
					orderBean.setOrderchannel(channel);
			} else {
				orderBean.setOrderchannel(channel);
			}
			// Applied after the channel choice; order time and effect time both take the incoming
			// date.
			orderBean.setStatus("0");
			orderBean.setOrdertime(date);
			orderBean.setEffecttime(date);
			OrderDao.getInstance().order(orderBean);
		} else if ((oldOrderBean != null) && (oldOrderBean.getStatus().equals("0")))
			throw new VideoException("1", "订购失败，用户已订购", new String[0]);
		else if ((oldOrderBean != null) && (!oldOrderBean.getStatus().equals("0"))
				&& (NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) <= NumberUtils
						.toLong(oldOrderBean.getCanceltimestr())))
			throw new VideoException("1", "订购失败，订购时间早于本地退订时间", new String[0]);
	}

	/**
	 * Looks up a region value by the first seven characters of the user id; lookup failures and
	 * too-short ids are printed and yield null.
	 */
	public String getMobileInfo(String userid) {
		String provice = null;
		try {
			provice = OrderDao.getInstance().getHmdInfo(userid.substring(0, 7));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provice;
	}

	/**
	 * True when the new order falls in the same calendar month as the stored one or in an earlier
	 * month. Comparing yyyyMM as integers orders months across years, since the year digits lead.
	 */
	private boolean valiMonth(Date newOrdertime, Date oldOrdertime) {
		boolean res = false;
		String newmonth = DateFormatUtils.format(newOrdertime, "yyyyMM");
		String oldmonth = DateFormatUtils.format(oldOrdertime, "yyyyMM");
		if (newmonth.equals(oldmonth)) {
			res = true;
		}
		if ((!res) && (Integer.parseInt(newmonth) < Integer.parseInt(oldmonth))) {
			res = true;
		}
		return res;
	}

	/**
	 * Cancels only an active stored order whose order time is not after the cancel date; otherwise
	 * it throws code 1 with the trade id and the reason. A stored status other than 0, 1 or 2
	 * matches none of the branches and returns without writing.
	 */
	private void doCancelOrder(Date date, OrderBean orderBean, String tradeId, String channel) throws Exception {
		OrderBean oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
				orderBean.getUserid());
		// This spid is refused for cancellation whatever the stored order says.
		if ("99134246".equals(orderBean.getSpid())) {
			throw new VideoException("1", "此产品不支持退订！", new String[0]);
		}

		// If 1006 is not active, the cancel is retried against 1009; the bean's spid is changed in
		// place, so later logs and queue messages report 1009.
		if ("1006".equals(orderBean.getSpid())) {
			if ((oldOrderBean == null) || (!"0".equals(oldOrderBean.getStatus()))) {
				orderBean.setSpid("1009");
				oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
						orderBean.getUserid());
			}
		}
		if ((oldOrderBean != null) && (oldOrderBean.getStatus().equals("0")) && (NumberUtils
				.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) >= NumberUtils.toLong(oldOrderBean.getOrdertimestr()))) {
			// Mirrors the doOrder channel rule using the stored order channel. The two staff ids
			// get H500 unless a stored channel exists whose sub-channel name is empty or contains
			// 客户端.
			if (StringUtils.isNotEmpty(orderBean.getStaffid())) {
				if ((orderBean.getStaffid().equals("CAP-068")) || (orderBean.getStaffid().equals("ltzx_changshi"))) {
					if (StringUtils.isNotEmpty(oldOrderBean.getOrderchannel2())) {
						String orderchannel2 = oldOrderBean.getOrderchannel2();
						String subchannelname = OrderDao.getInstance().getSubchannelname(orderchannel2);
						if ((StringUtils.isEmpty(subchannelname)) || (subchannelname.contains("客户端")))
							orderBean.setCancelchannel(channel);
						else
							orderBean.setCancelchannel("H500");
					} else {
						orderBean.setCancelchannel("H500");
					}
				} else
					orderBean.setCancelchannel(channel);
			} else {
				orderBean.setCancelchannel(channel);
			}
			orderBean.setStatus("1");
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setCanceltime(date);
			OrderDao.getInstance().cancelOrder(orderBean);
		} else if ((oldOrderBean != null) && (oldOrderBean.getStatus().equals("1")))
			throw new VideoException("1", "cBSS订单编号[" + tradeId + "]退订失败，用户已退订", new String[0]);
		else if ((oldOrderBean != null) && (oldOrderBean.getStatus().equals("0")) && (NumberUtils
				.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) < NumberUtils.toLong(oldOrderBean.getOrdertimestr())))
			throw new VideoException("1", "cBSS订单编号[" + tradeId + "]退订失败，退订时间早于订购时间", new String[0]);
		else if (oldOrderBean == null)
			throw new VideoException("1", "cBSS订单编号[" + tradeId + "]退订失败，用户未订购", new String[0]);
		else if ((oldOrderBean != null) && ("2".equals(oldOrderBean.getStatus())))
			throw new VideoException("1", "cBSS订单编号[" + tradeId + "]退订失败，用户订购状态已失效", new String[0]);
	}

	/**
	 * Builds the working bean from the record: region from the first seven digits of the serial
	 * number, start date as order time, capftp as channel, and status 0 for type -1 or 1
	 * otherwise. channel2 is resolved from the staff and department ids. spid and cpid come from
	 * the product table, and finally the next-month service may replace the spid.
	 */
	private OrderBean getOrder(CapFtpSyncOrderBean capFtpSyncOrder) throws Exception {
		logger.info("capFtp---------" + capFtpSyncOrder.getTrade_staff_id() + "----------"
				+ capFtpSyncOrder.getTrade_depart_id());
		OrderBean orderBean = new OrderBean();

		AreaInfo areacode = ConfigUtil
				.queryMobileHead(capFtpSyncOrder.getSerial_number().substring(0, 7));
		orderBean.setProvince(areacode.getProvince());
		orderBean.setArea(areacode.getArea());
		orderBean.setOrdertime(capFtpSyncOrder.getStart_date());

		orderBean.setUserid(capFtpSyncOrder.getSerial_number());

		orderBean.setOrderchannel("capftp");
		orderBean.setStaffid(capFtpSyncOrder.getTrade_staff_id());
		orderBean.setDepartid(capFtpSyncOrder.getTrade_depart_id());
		if ("-1".equals(capFtpSyncOrder.getUpdate_type())) {
			orderBean.setOrderstatus(OrderBean.VAC_ORDER);
			orderBean.setStatus("0");
		} else {
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setStatus("1");
		}
		String channel2 = null;
		// With both ids present, the pair lookup is tried first and falls back to the staff id
		// alone. With only one present, that one is used; with neither, channel2 stays null.
		if ((orderBean.getStaffid() != null) && (!orderBean.getStaffid().equals(""))
				&& (orderBean.getDepartid() != null) && (!orderBean.getDepartid().equals(""))) {
			System.out.println(
					"capftp都不为空" + orderBean.getStaffid() + ";" + orderBean.getDepartid());
			channel2 = CapSyncOrderDao.getInstance().getChannel2(orderBean.getStaffid(),
					orderBean.getDepartid());
			if ((channel2 == null) || (channel2.equals(""))) {
				channel2 = CapSyncOrderDao.getInstance().getChannel2ByStaffId(orderBean.getStaffid());
			}
		} else {
			if ((orderBean.getStaffid() != null) && (!orderBean.getStaffid().equals(""))) {
				System.out.println("capftp员工号不为空" + orderBean.getStaffid());
				channel2 = CapSyncOrderDao.getInstance().getChannel2ByStaffId(orderBean.getStaffid());
			}

			if ((orderBean.getDepartid() != null) && (!orderBean.getDepartid().equals(""))) {
				System.out.println("capftp渠道号不为空" + orderBean.getDepartid());
				channel2 = CapSyncOrderDao.getInstance().getChannel2ByDepartId(orderBean.getDepartid());
			}
		}
		orderBean.setChannel2(channel2);

		// An unknown product leaves spid and cpid null for the later steps.
		SpBean spBean = SpDao.getInstance().querySpByProductId(capFtpSyncOrder.getSp_product_id());
		if (spBean != null) {
			orderBean.setCpid(spBean.getCpid());
			orderBean.setSpid(spBean.getSpid());
		}
		// Both replacement calls run after the product lookup so they see its spid; the second
		// also receives the accept and start dates.
		NextMonthEffectService.getInstance().replaceSameVacSpid(orderBean);

		NextMonthEffectService.getInstance().replaceSpid(orderBean, capFtpSyncOrder.getAccept_date(),
				capFtpSyncOrder.getStart_date());
		return orderBean;
	}

	/**
	 * Copies the bean into an order-log row with the given error code (sync passes 0 or 1) and
	 * message. It writes the row through saveSyncOrderLog and then passes it to LogUtil.log.
	 * NumberUtils.toInt turns a null or non-numeric status into 0.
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
		// The channel is capftp on both branches of the check below.
		String channel = "capftp";
		if ((orderBean.getOrderchannel() != null) && (orderBean.getOrderchannel().equals("capftp")))
			channel = "capftp";
		orderLog.setChannel(channel);
		orderLog.setProvince(orderBean.getProvince());
		orderLog.setArea(orderBean.getArea());
		orderLog.setOrigin("capftp");
		saveSyncOrderLog(orderLog);
		LogUtil.log(orderLog);
	}

	/**
	 * Posts a vacOrder JSON message. Type -1 carries status 0, the order time and capftp as order
	 * channel; any other type carries status 1, the cancel time and capftp as cancel channel. It
	 * is sent only under the same next-month condition used for the success log, and exceptions
	 * are printed and swallowed.
	 */
	public void insertMq(OrderBean orderBean, CapFtpSyncOrderBean capFtpSyncOrder) {
		try {
			Map<String, String> map = new HashMap();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());
			if ("-1".equals(capFtpSyncOrder.getUpdate_type())) {
				map.put("status", "0");
				map.put("ordertime", orderBean.getOrdertimestr());
				map.put("canceltime", "");
				map.put("orderchannel", "capftp");
				map.put("cancelchannel", "");
			} else {
				map.put("status", "1");
				map.put("ordertime", "");
				map.put("canceltime", orderBean.getCanceltimestr());
				map.put("orderchannel", "");
				map.put("cancelchannel", "capftp");
			}
			map.put("videoid", "");
			map.put("type", "vacOrder");

			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");

			boolean hasNextMonthBusi = NextMonthEffectService.getInstance().hasNextMonthBusi(orderBean);
			if ((!hasNextMonthBusi) || (hasNextMonthBusi && "5".equals(orderBean.getSyncstatus()))) {
				URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a cssms message whose busiType selects the SMS. It is cap_tran_succ by default, and
	 * cap_tran_succ4 when the order time falls inside the configured coupon window for spid 297,
	 * 1218 or 299 outside one excluded province. For -2 it is cap_cancel_succ, which overrides
	 * both. Non-cancel orders of products listed by querySendSmsProduct get a second post with
	 * busiType cap_tran_succ3.
	 */
	public void inserSmstMq(OrderBean orderBean, String updateType) {
		try {
			Map<String, String> map = new HashMap();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("result", "0");
			map.put("channel", "capftp");
			map.put("province", orderBean.getProvince() == null ? "" : orderBean.getProvince());
			map.put("times", "");
			map.put("orderType", "");
			map.put("type", "cssms");

			// param1 carries the end time as a formatted date, only for this cpid and spid.
			if (("fhcp".equals(orderBean.getCpid())) && ("99134246".equals(orderBean.getSpid()))) {
				map.put("param1", timehandel(orderBean.getEndtime()));
			}
			String busiType = "";
			boolean flag = false;
			String province = OrderDao.getInstance().getHmdInfo(orderBean.getUserid().substring(0, 7));
			HashMap activitymap = CapSyncOrderDao.getInstance().getCouponConfig(orderBean.getSpid());
			if ((activitymap != null) && (!"云南".equals(province))) {
				if (("297".equals(orderBean.getSpid())) || ("1218".equals(orderBean.getSpid()))
						|| ("299".equals(orderBean.getSpid()))) {
					String activitystarttime = activitymap.get("STARTTIME").toString();
					String activityendtime = activitymap.get("ENDTIME").toString();
					Date orderdate = orderBean.getOrdertime();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					String ordertime = simpleDateFormat.format(orderdate);
					// The order time is formatted as yyyyMMddHHmmss and compared as a long with
					// the configured bounds, inclusive at both ends. A missing STARTTIME or
					// ENDTIME throws earlier, and no message is sent.
					if ((Long.parseLong(ordertime) >= Long.parseLong(activitystarttime))
							&& (Long.parseLong(ordertime) <= Long.parseLong(activityendtime))) {
						busiType = "cap_tran_succ4";
						flag = true;
					} else {
						System.out.println("订购时间未在【517电信】活动期内，不下发活动短信");
					}
				}
			}
			if (!flag) {
				busiType = "cap_tran_succ";
			}
			// Only -2 counts as a cancellation here; a type 2 record is sent as a success message.
			if ("-2".equals(updateType)) {
				busiType = "cap_cancel_succ";
			}
			map.put("busiType", busiType);
			map.put("style", "0000");
			map.put("staffid", orderBean.getStaffid());

			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);

			if ((!"-2".equals(updateType))) {
				List<String> sendsmsProduct = CapSyncOrderDao.getInstance().querySendSmsProduct();

				if ((sendsmsProduct != null) && (sendsmsProduct.contains(orderBean.getSpid()))) {
					// The map is reused, so the second post differs from the first only in
					// busiType.
					map.put("busiType", "cap_tran_succ3");

					URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the date with a year-month-day pattern using Chinese unit characters, as used for
	 * the SMS parameter.
	 */
	public String timehandel(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(time);
	}

	/**
	 * Same vacOrder message as insertMq, but spid is fixed to 10081 and there is no next-month
	 * check, so every call that reaches the post sends it.
	 */
	public void insertCctvMq(OrderBean orderBean, CapFtpSyncOrderBean capFtpSyncOrder) {
		try {
			Map<String, String> map = new HashMap();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", "10081");
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());
			if ("-1".equals(capFtpSyncOrder.getUpdate_type())) {
				map.put("status", "0");
				map.put("ordertime", orderBean.getOrdertimestr());
				map.put("canceltime", "");
				map.put("orderchannel", "capftp");
				map.put("cancelchannel", "");
			} else {
				map.put("status", "1");
				map.put("ordertime", "");
				map.put("canceltime", orderBean.getCanceltimestr());
				map.put("orderchannel", "");
				map.put("cancelchannel", "capftp");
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
	 * Posts a vacmq message for the fixed-product branches. activityType 1 and 2 each select a
	 * fixed cpid/spid pair, and any other value a third. orderstatus 0 sends the bean's order
	 * time; any other value sends the record's end date as cancel time. type is passed through as
	 * ordertype.
	 */
	public void insertvacMq(OrderBean orderBean, CapFtpSyncOrderBean capFtpSyncOrder, String type, String orderstatus, String activityType) {
		try {
			Map<String, String> map = new HashMap();
			map.put("userid", orderBean.getUserid());
			if (activityType.equals("1")) {
				map.put("cpid", "cctv");
				map.put("spid", "10081");
			} else if (activityType.equals("2")) {
				map.put("cpid", "tencent");
				map.put("spid", "101");
			} else {
				map.put("cpid", "tencent");
				map.put("spid", "84");
			}
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());

			if (orderstatus.equals("0")) {
				map.put("channel", "capftp");
				map.put("ordertime", orderBean.getOrdertimestr());
			} else {
				map.put("channel", "capftp");
				map.put("canceltime", DateFormatUtils.format(capFtpSyncOrder.getEnd_date(), "yyyyMMddHHmmss"));
			}
			map.put("endtime", "");
			map.put("ordertype", type);
			map.put("orderstatus", orderstatus);
			map.put("type", "vacmq");
			map.put("channel2", orderBean.getChannel2());
			map.put("staffid", orderBean.getStaffid());
			map.put("departid", orderBean.getDepartid());

			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");

			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepares the bean for one fixed product without touching the order tables. spid and cpid are
	 * always overwritten from the product row, and order fields are set for type -1. Any other
	 * type becomes a cancellation dated by the record's end date. For mixed products on
	 * cancellation, the second block overrides the mixed orderstatus.
	 */
	private OrderBean orderByYoutu(CapFtpSyncOrderBean CapFtpSyncOrder, OrderBean orderBean) throws Exception {
		SpBean spBean = SpDao.getInstance().querySpByProductId(CapFtpSyncOrder.getSp_product_id());
		if (spBean == null) {
			throw new VideoException("1", "流水号[" + CapFtpSyncOrder.getTrade_id() + "]操作失败，产品标识不对", new String[0]);
		}

		orderBean.setSpid(spBean.getSpid());
		orderBean.setCpid(spBean.getCpid());
		if (spBean.getType().equals(SpBean.MIXED_TYPE))
			orderBean.setOrderstatus(OrderBean.MIXED_ORDER);
		else if ("-1".equals(CapFtpSyncOrder.getUpdate_type())) {
			orderBean.setOrderstatus(OrderBean.VAC_ORDER);
			orderBean.setStatus("0");
		} else {
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setStatus("1");
		}

		if ("-1".equals(CapFtpSyncOrder.getUpdate_type())) {
			orderBean.setStatus("0");
			orderBean.setOrderchannel("capftp");
			orderBean.setOrdertime(CapFtpSyncOrder.getStart_date());
			orderBean.setEffecttime(CapFtpSyncOrder.getStart_date());
		} else if (!"-1".equals(CapFtpSyncOrder.getUpdate_type())) {
			orderBean.setStatus("1");
			orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);
			orderBean.setCancelchannel("capftp");
			orderBean.setCanceltime(CapFtpSyncOrder.getEnd_date());
		}

		return orderBean;
	}

	/**
	 * Maps the log bean onto an OrderLog row with fixed apptype 2, isexperience 0 and ordertype 0,
	 * trimming the user id. A failed insert is logged and swallowed, so it does not change sync's
	 * result.
	 */
	private void saveSyncOrderLog(OrderLogBean logBean) {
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
	 * 当开户或者退订时，推送给音乐公司
	 * @param orderInfo 订购信息
	 */
	private void pushMusic(OrderBean orderInfo, CapFtpSyncOrderBean capRevSyncOrder){
		// Runs only for cpid fhcp with spid 99134250 or 99134256, checked against the product row
		// rather than the bean. Orders send the order time with an empty end time; cancellations
		// send the cancel time and an end time at the last second of the cancel month.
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
					// Calendar months are zero-based, so the one-based month from the text selects
					// the 1st of the following month, and subtracting a day lands on the last day
					// of the cancel month. For example, text month 02 gives the end of the second
					// month, leap years included.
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
			URLUtil.post(url, gson.toJson(map),30*1000);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("音乐公司推送队列出现异常，"+e.getMessage()+"， data："+gson.toJson(orderInfo));
		}
	}
	/**
	 * 调拓维C+接口，发送订购信息
	 * @param orderBean
	 */
	private void tuoweiInvoke(OrderBean orderBean){
		// Calls the external member interface for the bean's spid and stores a result row. Only
		// the first config row is used, and it gets a new SENO before invokeTwvip, because
		// fullOrderParams reads SENO from it. Params start as success values, and a non-empty
		// response overwrites VIPRECODE and VIPREINFO. Any exception sets all four codes to 8000.
		boolean hasrec = false;
		long starttime = System.currentTimeMillis();
		HashMap params = new HashMap();
		try {
			
			List<HashMap> confList = CsmakeupDao.getInstance().getBusiConf(orderBean.getSpid());
			if(confList !=null && confList.size() >0){
				hasrec = true;
				HashMap conf = confList.get(0);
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
			// A row is stored only when a config was found, even if the call failed; TIMES is the
			// milliseconds elapsed since the method began.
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
		// Status 1 sends a cancellation as form-encoded text; any other status sends an order as
		// JSON. The response has CR, LF, tab and space characters removed, including any inside
		// message values, before tuoweiInvoke parses it.
		String result = "";
		String vipurl = "";
		String jsonParams = "";
		if("1".equals(orderBean.getStatus())){
			vipurl = "https://vip-api.example/orderreorder/unsubscribe.json";
			// A null cancel time is sent as an empty refundTime.
			jsonParams = fullCancelParams(orderBean.getUserid(),conf,orderBean.getCanceltime() == null ? "" : DateFormatUtils.format(orderBean.getCanceltime(), "yyyyMMddHHmmss"));
		}else{
			vipurl = "https://vip-api.example/orderreorder/listOrder.json";
			jsonParams = fullOrderParams(orderBean.getUserid(),conf);
		}
		logger.info("vipurl=>"+vipurl+", jsonParams=>"+jsonParams);
		result = HttpInvoke.sendhttpsReq("POST", vipurl, jsonParams,getProperty(orderBean.getStatus()));
		logger.info("调拓维会员接口返回结果：" + result);
		if(result != null){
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
		// Builds the cancellation body. The mobile is encoded by DesUtil with the configured VPWD,
		// and refundTime is the cancel time stripped of ':', '-', '.' and spaces. The MD5
		// signature covers spid, cpid, the encoded mobile, refundTime, userType, timestamp and
		// password in that order. A missing VSPID, VCPID or VPWD key throws NullPointerException.
		String jsonParams = "";
		Map mapValues=new HashMap();
		String timestamp = System.currentTimeMillis() + "";
		String spid = conf.get("VSPID").toString();
		String cpid = conf.get("VCPID").toString();
		String userType = "1";
		String password = conf.get("VPWD").toString();
		//用密码加密手机号
		mobile = DesUtil.encode(mobile, password);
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
		// Turns the flat JSON into form text, e.g. {"a":"1","b":"2"} becomes a=1&b=2; any colon,
		// comma, quote or brace inside a value is rewritten too.
		jsonParams = jsonParams.replaceAll(":", "=").replaceAll(",", "&").replaceAll("\"", "").replaceAll("\\{", "").replaceAll("\\}", "");
		return jsonParams;
	}
	/**
	 * Builds the order body as JSON. The encoded mobile goes into a one-element mobiles array,
	 * memberUrl is empty and orderNumber is the SENO set by tuoweiInvoke. The signature covers
	 * spid, cpid, orderNumber, timestamp and password, but not the mobile.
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
	 * Chooses the Content-type header from the order status: JSON for 0, and form encoding for
	 * anything else, including null.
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
