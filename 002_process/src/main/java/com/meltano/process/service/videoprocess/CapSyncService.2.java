/*
 * Processes one reverse-sync order record each time run is called, then counts down a latch shared
 * with other workers so the waiting caller can tell when all records are done. sync builds an
 * OrderBean from the record with getOrder and rejects numbers whose seven-digit prefix is listed
 * in the Numberlimit dictionary value. It then either forwards a fixed set of product ids straight
 * to the message endpoint through insertvacMq, or checks and writes the order relation through
 * order, doOrder and doCancelOrder; orderByYoutu only fills the bean. Afterwards it marks the
 * record with a status text, writes an order log and posts follow-up messages to the mqReciveUrl
 * endpoint. The later helpers build signed requests for an external member interface and store the
 * outcome.
 */
package com.meltano.process.service.videoprocess;

import com.meltano.common.util.MD5;
import com.meltano.process.bean.videoprocess.CallerAreacodeBean;
import com.meltano.process.bean.videoprocess.CapRevSyncOrderBean;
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

public class CapSyncService implements Runnable {
	private static Logger logger = Logger.getLogger(CapSyncService.class);
	/**
	 * Number of records sharing the latch; used only to print "done/total" progress in the log
	 * line.
	 */
	private int totalSize;
	/**
	 * Latch shared with the other workers of one batch; each run counts it down exactly once.
	 */
	private CountDownLatch threadSignal;
	/**
	 * The record this worker handles; sync reads it from here for getOrder, so it must be set
	 * before run.
	 */
	private CapRevSyncOrderBean capRevSyncOrderBean;

	public CapSyncService(int totalSize, CountDownLatch threadSignal, CapRevSyncOrderBean capRevSyncOrderBean) {
		super();
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.capRevSyncOrderBean = capRevSyncOrderBean;
	}

	@Override
	public void run() {
		// Stays empty if sync throws, so the log line then carries no result label.
		String info = "";
		long start = System.currentTimeMillis();
		try {
			int res = sync(capRevSyncOrderBean);
			// sync returns 0 for success, 1 when a VideoException stopped the record and 2 for any
			// other Throwable; 2 and any other value fall into the default label.
			switch (res) {
			case 0:
				info = "成功";
				break;
			case 1:
				info = "业务逻辑异常";
				break;
			default:
				info = "系统异常";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Counting down in finally keeps the waiting thread from blocking forever when sync
			// fails. The count is read after countDown, so with totalSize 10 and 7 still pending
			// the log shows 3/10.
			threadSignal.countDown();
			logger.debug((totalSize - threadSignal.getCount()) + "/" + totalSize + "]:ID:[" + capRevSyncOrderBean.getId()
					+ "]CAP同步" + info + "，花费时间：" + (System.currentTimeMillis() - start) + " ms");
		}
	}

	/**
	 * Result codes are 0 success, 1 VideoException, 2 any other Throwable. The record's status
	 * text is set to success before the follow-up messages are posted, or to failure in either
	 * catch block.
	 */
	public int sync(CapRevSyncOrderBean capRevSyncOrder) {
		int result = 0;
		// Set to 1 for products handled only through insertvacMq or orderByYoutu; those skip the
		// follow-up messages and, once set, the failure log as well.
		int skipMq = 0;
		OrderBean orderBean = null;
		try {
			orderBean = getOrder(this.capRevSyncOrderBean);

			// Numberlimit is one string searched with indexOf, so the seven-digit prefix matches
			// anywhere inside it: with userid 1234567xxxx the user is rejected if the value
			// contains "1234567". A userid shorter than seven characters throws here and ends as
			// result 2.
			String numberlimit = DictionaryDao.getInstance().getValue("Numberlimit");
			if (numberlimit != null
					&& numberlimit.indexOf(orderBean.getUserid().substring(0, 7)) != -1) {
				throw new VideoException("9010", "用户为黑名单用户");
			}

			// These fixed product ids write no order relation. insertvacMq receives ordertype,
			// orderstatus and activityType; orderstatus is "0" when update_type is "1" and "1"
			// otherwise, except for two ids that always pass "0". skipMq is set only after the
			// post, so a post failure, rethrown by insertvacMq, is still logged as failure with
			// result 2.
			if (capRevSyncOrder.getSp_product_id().equals("8000650900")) {
				insertvacMq(orderBean, capRevSyncOrder, "0", "0", "0");
				skipMq = 1;
			} else if (capRevSyncOrder.getSp_product_id().equals("8000652500")) {
				if ("1".equals(capRevSyncOrder.getUpdate_type())) {
					insertvacMq(orderBean, capRevSyncOrder, "1", "0", "2");
				} else {
					insertvacMq(orderBean, capRevSyncOrder, "1", "1", "2");
				}
				skipMq = 1;
			} else if (capRevSyncOrder.getSp_product_id().equals("8000653500")) {
				insertvacMq(orderBean, capRevSyncOrder, "0", "0", "1");
				skipMq = 1;
			} else if (capRevSyncOrder.getSp_product_id().equals("8000652800")) {
				if ("1".equals(capRevSyncOrder.getUpdate_type())) {
					insertvacMq(orderBean, capRevSyncOrder, "1", "0", "1");
				} else {
					insertvacMq(orderBean, capRevSyncOrder, "1", "1", "1");
				}
				skipMq = 1;
			} else if (capRevSyncOrder.getSp_product_id().equals("8000656500")) {
				if ("1".equals(capRevSyncOrder.getUpdate_type())) {
					insertvacMq(orderBean, capRevSyncOrder, "2", "0", "2");
				} else {
					insertvacMq(orderBean, capRevSyncOrder, "2", "1", "2");
				}
				skipMq = 1;
			} else if (capRevSyncOrder.getSp_product_id().equals("8000654400")) {
				// skipMq is set before orderByYoutu, so a VideoException from it writes no failure
				// log for this product.
				skipMq = 1;
				orderByYoutu(capRevSyncOrder, orderBean);
				saveOrderLog(orderBean, "0", null);
			} else {
				// Default path: order checks limits, writes or cancels the relation, and the
				// success log is written only if it returns normally.
				order(capRevSyncOrder, orderBean);
				saveOrderLog(orderBean, "0", null);
			}
			// Marked successful before the messages go out; insertMq, insertCctvMq and inserSmstMq
			// catch their own exceptions, so a failed post leaves this status unchanged.
			CapSyncOrderDao.getInstance().updateSyncOrder(capRevSyncOrder.getId(), "处理成功");
			if (skipMq != 1) {
				// cpid was filled from SpBean inside order; one cpid value gets a single message
				// with a fixed spid and no SMS message, every other cpid gets the order message
				// plus the SMS message.
				if (orderBean.getCpid().equals("cctv")) {
					insertCctvMq(orderBean, capRevSyncOrder);
				} else {
					insertMq(orderBean, capRevSyncOrder);
					inserSmstMq(orderBean, String.valueOf(capRevSyncOrder.getUpdate_type()));
				}
			}
		} catch (VideoException e) {
			result = 1;
			logger.error("保存订购关系失败，异常原因：" + e.getMessage());
			if (skipMq != 1) {
				saveOrderLog(orderBean, "1", e.getMessage());
			}
			if (e.getErrorcode().equals("9999")) {
				CapSyncOrderDao.getInstance().updateSyncOrder(capRevSyncOrder.getId(), "处理失败");
			} else {
				CapSyncOrderDao.getInstance().updateSyncOrder(capRevSyncOrder.getId(), "处理失败");
			}
		} catch (Throwable e) {
			result = 2;
			logger.error("保存订购关系失败", e);
			// orderBean is still null when getOrder itself failed, and saveOrderLog needs its
			// fields, so no log is written then.
			if (skipMq != 1 && orderBean != null) {
				saveOrderLog(orderBean, "1", e.getMessage());
			}
			CapSyncOrderDao.getInstance().updateSyncOrder(capRevSyncOrder.getId(), "处理失败");
		}
		return result;
	}

	/**
	 * Rejects the record when the product has a province limit the user's province fails, or when
	 * vacCanOrder returns true. It then copies spid and cpid from the SpBean, sets orderstatus 7
	 * for the mixed type, otherwise 3 with status "0" for update_type "1" and 5 with status "1"
	 * for any other value.
	 */
	private OrderBean order(CapRevSyncOrderBean capRevSyncOrder, OrderBean orderBean) throws Exception {
		if (VacOrderDao.getInstance().VacproductidhasLimit(capRevSyncOrder.getSp_product_id())) {
			if (!VacOrderDao.getInstance().canorder(orderBean.getProvince(), capRevSyncOrder.getSp_product_id())) {
				throw new VideoException("1",
						"流水号[" + capRevSyncOrder.getSequence_id() + "]操作失败，该省份不能开通改业务");
			}
		}
		if (VacOrderDao.getInstance().vacCanOrder(capRevSyncOrder.getSp_product_id(),
				capRevSyncOrder.getUpdate_type() + "")) {
			throw new VideoException("1", "流水号[" + capRevSyncOrder.getSequence_id() + "]操作失败，该业务暂时不能开通");
		}
		SpBean spBean = SpDao.getInstance().querySpByProductId(capRevSyncOrder.getSp_product_id());
		if (spBean == null) {
			throw new VideoException("1", "流水号[" + capRevSyncOrder.getSequence_id() + "]操作失败，vac产品标识不对");
		}
		orderBean.setSpid(spBean.getSpid());
		orderBean.setCpid(spBean.getCpid());
		if (spBean.getType().equals(SpBean.MIXED_TYPE)) {
			orderBean.setOrderstatus(7);
		} else {
			if ("1".equals(capRevSyncOrder.getUpdate_type())) {
				orderBean.setOrderstatus(3);
				orderBean.setStatus("0");
			} else {
				orderBean.setOrderstatus(5);
				orderBean.setStatus("1");
			}
		}
		// Only "1" orders and "2" cancels; any other update_type writes nothing yet still returns
		// normally, so sync records success.
		if ("1".equals(capRevSyncOrder.getUpdate_type())) {
			doOrder(capRevSyncOrder.getStart_date(), orderBean, capRevSyncOrder.getSequence_id(), "cap");
		} else if ("2".equals(capRevSyncOrder.getUpdate_type())) {
			doCancelOrder(capRevSyncOrder.getEnd_date(), orderBean, capRevSyncOrder.getSequence_id(), "cap");
		}
		return orderBean;
	}

	/**
	 * Posts only for one fixed cpid and two spid values. An order sends the start time and an
	 * empty endTime; a cancel sends the cancel time and, as endTime, the last second of the cancel
	 * month. Exceptions are printed and swallowed.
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
						if (dateStr != null && dateStr.length() > 7) {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							int year = Integer.valueOf(dateStr.substring(0, 4));
							int month = Integer.valueOf(dateStr.substring(5, 7));
							// 下月第一天减一天，即退订当月的最后一天
							Calendar calendar = Calendar.getInstance();
							// Calendar months are zero-based, so passing the one-based month from
							// the string points at the next month: for cancel month 02, set(year,
							// 2, 1) is the first of month 03, and going back one day yields the
							// last day of 02, 28 or 29.
							calendar.set(year, month, 1);
							calendar.add(Calendar.DAY_OF_MONTH, -1);
							String endTime = format.format(calendar.getTime()) + " 23:59:59";
							map.put("endTime", endTime);
						} else {
							map.put("endTime", "");
						}
					}
					map.put("kafkaid", capRevSyncOrder.getId());
					map.put("type", "kafkaMusic");
					String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
					System.out.println("音乐公司推送队列数据:" + orderInfo);
					URLUtil2Flow.post(url, gson.toJson(map), 30 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("音乐公司推送队列出现异常，" + e.getMessage() + "， data：" + gson.toJson(orderInfo));
				}
			}
		}
	}

	/**
	 * Validates an order against the stored relation for the same cpid, spid and userid, then
	 * writes it. Rejects when the user already holds status "0", when the new time is before the
	 * stored cancel time, when a mutually exclusive product is held, or when the number's region
	 * is not allowed for the spid.
	 */
	private void doOrder(Date date, OrderBean orderBean, String sequenceId, String channel) throws Exception {
		OrderBean oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
				orderBean.getUserid());
		// For this spid a new order in the same month as, or an earlier month than, the stored
		// order time is rejected, and the end time is derived from the order date.
		if ("99134246".equals(orderBean.getSpid())) {
			if (oldOrderBean != null) {
				if (valiMonth(date, oldOrderBean.getOrdertime())) {
					throw new VideoException("1", "流水号[" + sequenceId + "]订购失败，反向通知的订购时间小于或等于订购关系表的订购时间");
				}
			}
			orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDayFirst(date));
		}
		if ("1006".equals(orderBean.getSpid())) {
			// 芒果TV16元产品与合约产品互斥,订购了合约产品的不能再订购该产品
			if (0 == OrderDao.getInstance().isOrder(orderBean.getCpid(), "1009", orderBean.getUserid())) {
				throw new VideoException("1", "流水号[" + sequenceId + "]订购失败，芒果TV16元产品互斥,订购了合约产品");
			}
		}
		// 指定地区不能订购指定产品
		String provinceOrder = OrderDao.getInstance().getProvinceOrder(orderBean.getSpid());
		// An empty list means no region limit. A null mobileInfo (lookup failed) always rejects
		// and puts "null" into the message.
		if(StringUtils.isNotEmpty(provinceOrder)){
			String mobileInfo = this.getMobileInfo(orderBean.getUserid());
			if(mobileInfo == null || !provinceOrder.contains(mobileInfo)){
				throw new VideoException("1", "流水号[" + sequenceId + "]订购失败，该"+ mobileInfo +"地区不能订购此产品");
			}
		}
		// 已订购，或订购时间早于本地退订时间时不再订购
		if (oldOrderBean != null && (oldOrderBean.getStatus().equals("0")
				|| (NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) < NumberUtils
						.toLong(oldOrderBean.getCanceltimestr())))) {
			if (oldOrderBean != null && oldOrderBean.getStatus().equals("0")) {
				throw new VideoException("1", "流水号[" + sequenceId + "]订购失败，用户已订购");
			} else if (oldOrderBean != null && !oldOrderBean.getStatus().equals("0")
					&& (NumberUtils.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss"))
							<= NumberUtils.toLong(oldOrderBean.getCanceltimestr()))) {
				throw new VideoException("1", "流水号[" + sequenceId + "]订购失败，订购时间早于本地退订时间");
			}
		} else {
			// For this spid a cancelled relation (status "1") keeps a period derived from its old
			// end time, while an expired one (status "2") starts a new period from the order date.
			if (oldOrderBean != null && oldOrderBean.getStatus().equals("1")
					&& oldOrderBean.getSpid().equals("99134246")) {
				orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDay(oldOrderBean.getEndtime()));
			} else if (oldOrderBean != null && oldOrderBean.getStatus().equals("2")
					&& oldOrderBean.getSpid().equals("99134246")) {
				// 订购状态已失效的，重新计算结束时间
				orderBean.setEndtime(CapSyncOrderDao.getInstance().getLastYearDayFirst(date));
			}
			orderBean.setStatus("0");
			orderBean.setOrderchannel(channel);
			orderBean.setOrdertime(date);
			orderBean.setEffecttime(date);
			// Status, channel, order time and effective time are set last so the write always
			// stores the request's time, overriding the start date set in getOrder.
			OrderDao.getInstance().order(orderBean);
		}
	}

	  /**
	   * Looks up the region by the first seven digits of userid. Returns null when the lookup
	   * throws, including the index error for a userid shorter than seven characters.
	   */
	  public String getMobileInfo(String userid){
	        String provice = null;
	        try {
	            provice= OrderDao.getInstance().getHmdInfo(userid.substring(0, 7));
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			return provice;
	    }

	/**
	 * 校验新订购时间是否与原订购时间在同一个月或早于原订购时间所在月份
	 * 
	 * @param newOrdertime
	 * @param oldOrdertime
	 * @return
	 */
	private boolean valiMonth(Date newOrdertime, Date oldOrdertime) {
		// yyyyMM compared as an integer keeps calendar order across years because the year digits
		// come first.
		boolean res = false;
		String newmonth = DateFormatUtils.format(newOrdertime, "yyyyMM");
		String oldmonth = DateFormatUtils.format(oldOrdertime, "yyyyMM");
		// 同一个月
		if (newmonth.equals(oldmonth)) {
			res = true;
		}
		// 反向通知的订购时间早于订购关系表的订购时间
		if (!res && Integer.parseInt(newmonth) < Integer.parseInt(oldmonth)) {
			res = true;
		}
		return res;
	}

	/**
	 * Cancels only when the stored status is "0" and the cancel time is not earlier than the
	 * stored order time. A null or non-numeric order time string reads as 0, so it never blocks.
	 * The fixed spid 99134246 is refused before any state check.
	 */
	private void doCancelOrder(Date date, OrderBean orderBean, String sequenceId, String channel) throws Exception {
		OrderBean oldOrderBean = OrderDao.getInstance().findOrder(orderBean.getCpid(), orderBean.getSpid(),
				orderBean.getUserid());
		if ("99134246".equals(orderBean.getSpid())) {
			throw new VideoException("1", "此产品不支持退订！");
		}
		// 请求时间大于等于订购时间
		if (oldOrderBean != null && oldOrderBean.getStatus().equals("0") && (NumberUtils
				.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) >= NumberUtils
						.toLong(oldOrderBean.getOrdertimestr()))) {
			orderBean.setStatus("1");
			orderBean.setOrderstatus(5);
			orderBean.setCancelchannel(channel);
			orderBean.setCanceltime(date);
			OrderDao.getInstance().cancelOrder(orderBean);
		} else {
			// A stored record whose status is not "0", "1" or "2" matches none of these branches
			// and leaves without writing or throwing.
			if (oldOrderBean != null && oldOrderBean.getStatus().equals("1")) {
				throw new VideoException("1", "流水号[" + sequenceId + "]退订失败，用户已退订");
			} else if (oldOrderBean != null && oldOrderBean.getStatus().equals("0") && (NumberUtils
					.toLong(DateFormatUtils.format(date, "yyyyMMddHHmmss")) < NumberUtils
							.toLong(oldOrderBean.getOrdertimestr()))) {
				throw new VideoException("1", "流水号[" + sequenceId + "]退订失败，退订时间早于订购时间");
			} else if (oldOrderBean == null) {
				throw new VideoException("1", "流水号[" + sequenceId + "]退订失败，用户未订购");
			} else if (oldOrderBean != null && "2".equals(oldOrderBean.getStatus())) {
				throw new VideoException("1", "流水号[" + sequenceId + "]退订失败，用户订购状态已失效");
			}
		}
	}

	/**
	 * 组装订购信息，订购渠道2由员工号&渠道号确定
	 * 
	 * @param capRevSyncOrderBean
	 * @return
	 */
	private OrderBean getOrder(CapRevSyncOrderBean capRevSyncOrderBean) {
		logger.info("capRevSync---------" + capRevSyncOrderBean.getStaff_id() + "----------"
				+ capRevSyncOrderBean.getDepart_id());
		// Region comes from the first seven digits of mdn, so mdn must have at least seven
		// characters.
		OrderBean orderBean = new OrderBean();
		CallerAreacodeBean areacode = ConfigUtil
				.queryMobileHead(capRevSyncOrderBean.getMdn().substring(0, 7));
		orderBean.setProvince(areacode.getProvince());
		orderBean.setArea(areacode.getArea());
		orderBean.setOrdertime(capRevSyncOrderBean.getStart_date());
		orderBean.setUserid(capRevSyncOrderBean.getMdn());
		orderBean.setOrderchannel("cap");
		orderBean.setStaffid(capRevSyncOrderBean.getStaff_id());
		orderBean.setDepartid(capRevSyncOrderBean.getDepart_id());
		String channel2 = null;
		// channel2 is resolved by staff and depart together, falling back to staff alone when that
		// finds nothing; if only one id is present, only that id's lookup runs; with neither
		// present channel2 stays null.
		if (orderBean.getStaffid() != null && !orderBean.getStaffid().equals("")
				&& orderBean.getDepartid() != null && !orderBean.getDepartid().equals("")) {
			System.out.println("cap都不为空" + orderBean.getStaffid() + ";" + orderBean.getDepartid());
			channel2 = CapSyncOrderDao.getInstance().getChannel2(orderBean.getStaffid(),
					orderBean.getDepartid());
			if (channel2 == null || channel2.equals("")) {
				channel2 = CapSyncOrderDao.getInstance().getChannel2ByStaffId(orderBean.getStaffid());
			}
		} else {
			if (orderBean.getStaffid() != null && !orderBean.getStaffid().equals("")) {
				System.out.println("cap员工号不为空" + orderBean.getStaffid());
				channel2 = CapSyncOrderDao.getInstance().getChannel2ByStaffId(orderBean.getStaffid());
			}
			if (orderBean.getDepartid() != null && !orderBean.getDepartid().equals("")) {
				System.out.println("cap渠道号不为空" + orderBean.getDepartid());
				channel2 = CapSyncOrderDao.getInstance().getChannel2ByDepartId(orderBean.getDepartid());
			}
		}
		orderBean.setChannel2(channel2);
		return orderBean;
	}

	/**
	 * Copies the bean into a log record with the given error code ("0" success, "1" failure). The
	 * status string goes through NumberUtils.toInt, so null or non-numeric becomes 0. The record
	 * is stored in the database and also passed to LogUtil.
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

		// Channel ends up "cap" whichever order channel the bean carries.
		String channel = "cap";
		if (orderBean.getOrderchannel() != null) {
			if (orderBean.getOrderchannel().equals("cap"))
				channel = "cap";
		}
		orderLog.setChannel(channel);
		orderLog.setProvince(orderBean.getProvince());
		orderLog.setArea(orderBean.getArea());
		orderLog.setOrigin("cap");
		saveSyncOrderLog(orderLog);
		LogUtil.log(orderLog);
	}

	/**
	 * 推送mq
	 * 
	 * @param orderBean
	 * @param capRevSyncOrder
	 */
	public void insertMq(OrderBean orderBean, CapRevSyncOrderBean capRevSyncOrder) {
		// Update type "1" sends status "0" with the order time and order channel; anything else
		// sends status "1" with the cancel time and cancel channel. Exceptions are printed and
		// swallowed so sync still reports success.
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());
			if ("1".equals(capRevSyncOrder.getUpdate_type())) {
				map.put("status", "0");
				map.put("ordertime", orderBean.getOrdertimestr());
				map.put("canceltime", "");
				map.put("orderchannel", "cap");
				map.put("cancelchannel", "");
			} else {
				map.put("status", "1");
				map.put("ordertime", "");
				map.put("canceltime", orderBean.getCanceltimestr());
				map.put("orderchannel", "");
				map.put("cancelchannel", "cap");
			}

			map.put("videoid", "");
			map.put("type", "vacOrder");
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil2Flow.post(url, JSONSerializer.toJSON(map).toString(), 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the SMS message; busiType is the cancel text only for update type "2", any other
	 * value uses the order text. For one fixed cpid and spid the end time is added as param1 in a
	 * year-month-day format.
	 */
	public void inserSmstMq(OrderBean orderBean, String updateType) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("result", "0");
			map.put("channel", "cap");
			map.put("province", (orderBean.getProvince() == null ? "" : orderBean.getProvince()));
			map.put("times", "");
			map.put("orderType", "");
			map.put("type", "cssms");
			if ("fhcp".equals(orderBean.getCpid()) && "99134246".equals(orderBean.getSpid())) {
				map.put("param1", timehandel(orderBean.getEndtime()));
			}
			String busiType = "cap_tran_succ";
			if ("2".equals(updateType)) {
				busiType = "cap_cancel_succ";
			}
			map.put("busiType", busiType);
			map.put("style", "0000");
			map.put("staffid", orderBean.getStaffid());
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil2Flow.post(url, JSONSerializer.toJSON(map).toString(), 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats with a new SimpleDateFormat on each call; a null time throws, which inserSmstMq
	 * catches.
	 */
	public String timehandel(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(time);
	}

	/**
	 * 推送视频gateway订购
	 * 
	 * @param orderBean
	 * @param capRevSyncOrder
	 * @param type-订购方式
	 * @param orderstatus-订购状态 0-已订购 1-已退订
	 */
	public void insertvacMq(OrderBean orderBean, CapRevSyncOrderBean capRevSyncOrder, String type, String orderstatus,
			String activityType) {
		// activityType "1" and "2" select two fixed cpid/spid pairs and any other value a third.
		// orderstatus "0" sends the bean's order time, otherwise the record's end date as
		// yyyyMMddHHmmss.
		try {
			Map<String, String> map = new HashMap<String, String>();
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
				map.put("channel", "cap");
				map.put("ordertime", orderBean.getOrdertimestr());
			} else {
				map.put("channel", "cap");
				map.put("canceltime", DateFormatUtils.format(capRevSyncOrder.getEnd_date(), "yyyyMMddHHmmss"));
			}
			map.put("endtime", "");
			map.put("ordertype", type);
			map.put("orderstatus", orderstatus);
			map.put("type", "vacmq");

			map.put("channel2", orderBean.getChannel2());
			map.put("staffid", orderBean.getStaffid());
			map.put("departid", orderBean.getDepartid());
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil2Flow.post(url, JSONSerializer.toJSON(map).toString(), 1000);
		} catch (Exception e) {
			// The order goes on only through this message: a failed post fails the record.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same message as insertMq except spid is always the fixed value 10081; failures are printed
	 * and swallowed.
	 */
	public void insertCctvMq(OrderBean orderBean, CapRevSyncOrderBean capRevSyncOrder) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", "10081");
			map.put("province", orderBean.getProvince());
			map.put("area", orderBean.getArea());
			if ("1".equals(capRevSyncOrder.getUpdate_type())) {
				map.put("status", "0");
				map.put("ordertime", orderBean.getOrdertimestr());
				map.put("canceltime", "");
				map.put("orderchannel", "cap");
				map.put("cancelchannel", "");
			} else {
				map.put("status", "1");
				map.put("ordertime", "");
				map.put("canceltime", orderBean.getCanceltimestr());
				map.put("orderchannel", "");
				map.put("cancelchannel", "cap");
			}

			map.put("videoid", "");
			map.put("type", "vacOrder");
			String url = DictionaryDao.getInstance().getValue("mqReciveUrl");
			URLUtil2Flow.post(url, JSONSerializer.toJSON(map).toString(), 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 单独处理的产品，只组装订购信息，不写订购关系
	 * 
	 * @param capRevSyncOrder
	 * @param orderBean
	 * @throws Exception
	 */
	private OrderBean orderByYoutu(CapRevSyncOrderBean capRevSyncOrder, OrderBean orderBean) throws Exception {
		// Fills the bean exactly as order does but checks no limits and writes no relation. Any
		// update_type other than "1" is treated as a cancel and forces orderstatus 5, overriding
		// the value 7 set for the mixed type.
		SpBean spBean = SpDao.getInstance().querySpByProductId(capRevSyncOrder.getSp_product_id());
		if (spBean == null) {
			throw new VideoException("1", "流水号[" + capRevSyncOrder.getSequence_id() + "]操作失败，产品标识不对");
		}
		orderBean.setSpid(spBean.getSpid());
		orderBean.setCpid(spBean.getCpid());
		if (spBean.getType().equals(SpBean.MIXED_TYPE)) {
			orderBean.setOrderstatus(7);
		} else {
			if ("1".equals(capRevSyncOrder.getUpdate_type())) {
				orderBean.setOrderstatus(3);
				orderBean.setStatus("0");
			} else {
				orderBean.setOrderstatus(5);
				orderBean.setStatus("1");
			}
		}
		if ("1".equals(capRevSyncOrder.getUpdate_type())) {
			orderBean.setStatus("0");
			orderBean.setOrderchannel("cap");
			orderBean.setOrdertime(capRevSyncOrder.getStart_date());
			orderBean.setEffecttime(capRevSyncOrder.getStart_date());
		} else if (!"1".equals(capRevSyncOrder.getUpdate_type())) {
			orderBean.setStatus("1");
			orderBean.setOrderstatus(5);
			orderBean.setCancelchannel("cap");
			orderBean.setCanceltime(capRevSyncOrder.getEnd_date());
		}
		return orderBean;
	}

	/**
	 * apptype "2", ordertype "0" and isexperience 0 are fixed for every row. The userid is
	 * trimmed, so it must not be null. A database failure is logged and not rethrown, so logging
	 * never changes sync's result.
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
	 * Uses only the first configuration row for the spid and gives it a new serial number as SENO,
	 * which fullOrderParams also signs. Default codes record success; the member interface's code
	 * and message replace the VIP fields when a non-empty reply comes back, and any exception
	 * overwrites the codes with 8000.
	 */
	private void tuoweiInvoke(OrderBean orderBean) {
		boolean hasrec = false;
		long starttime = System.currentTimeMillis();
		HashMap params = new HashMap();
		try {
			List<HashMap> confList = CsmakeupDao.getInstance().getBusiConf(orderBean.getSpid());
			if (confList != null && confList.size() > 0) {
				hasrec = true;
				HashMap conf = confList.get(0);
				String newuuid = CsmakeupDao.getInstance().getNo();
				conf.put("SENO", newuuid);
				params.put("SENO", conf.get("SENO"));
				params.put("CHANNEL", "JOB-cap");
				params.put("USERID", orderBean.getUserid());
				params.put("PROVINCE", orderBean.getProvince());
				params.put("AREA", orderBean.getArea());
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
				if (!"".equals(result)) {
					JSONObject json = new JSONObject();
					params.put("VIPRECODE", JSONObject.fromObject(result).getString("code"));
					json = new JSONObject();
					params.put("VIPREINFO", JSONObject.fromObject(result).getString("message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("调拓维C+接口出现异常，" + e.getMessage());
			params.put("VIPRECODE", "8000");
			params.put("VIPREINFO", e.getMessage());
			params.put("RESULTCODE", "8000");
			params.put("RESULTINFO", "调拓维C+会员接口异常，" + e.getMessage());
		} finally {
			// The record is stored only when a configuration row existed, together with the
			// elapsed milliseconds since the method started.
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
		result = HttpInvoke.sendhttpsReq("POST", vipurl, jsonParams, getProperty(orderBean.getStatus()));
		
		logger.info("调拓维会员接口返回结果：" + result);
		if (result != null) {
			// Line breaks, tabs and spaces are removed before the reply is parsed as JSON by
			// tuoweiInvoke.
			result = result.replaceAll("\r|\n", "").replaceAll("\t", "").replaceAll(" ", "");
		}
		return result;
	}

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
		// Colons, hyphens, dots and spaces are removed from the text form of the cancel time; an
		// empty cancel time gives an empty refundTime.
		String refundTime = canceltime.replaceAll(":", "").replaceAll("-", "").replaceAll("\\.", "").trim().replaceAll(" ",
				"");
		// The MD5 signature covers spid, cpid, encrypted mobile, refundTime, userType, timestamp
		// and password in exactly this order; the receiver must concatenate the same way.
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
		return jsonParams;
	}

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
		// Unlike the cancel request, the signature covers spid, cpid, the SENO serial number,
		// timestamp and password, not the mobile number; the encrypted mobile goes in a
		// one-element array.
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
	 * Receives the order status, not an update type: "0" selects JSON and any other value,
	 * including null, form encoding.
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

	public static void main(String[] args) {
	}
}
