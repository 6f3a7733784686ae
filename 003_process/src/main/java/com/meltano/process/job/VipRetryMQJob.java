/*
 * Quartz-triggered job that drains up to 500 messages from the "vipretry" queue, drops repeats by
 * order id, and retries granting a membership for each order. doProcess turns each message body
 * into a Map, removes repeats with getNotRepeatData, and passes each map to handleOrder.
 * handleOrder sends the order to the points-shop branch when a points-shop record exists for its
 * id, and to the back-end exclusive branch otherwise. Both branches re-check the stored order,
 * re-queue retries made within two minutes of ordering, reject orders blocked by a mutually
 * exclusive product, and call the remote grant service through sendVip. Their finally blocks then
 * save the status, call back the order source, write an order log and queue a success SMS.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.BackBusiOrderRec;
import com.meltano.process.bean.BackShareOrderBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.PointShopOrderBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.PointShopDao;
import com.meltano.process.dao.VipRetryDao;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class VipRetryMQJob {

	private Logger logger = Logger.getLogger(VipRetryMQJob.class);
	/**
	 * Second logger obtained by the name "vipretry" rather than by class, so per-order retry
	 * outcomes can be routed apart from the class logger.
	 */
	private Logger log = Logger.getLogger("vipretry");
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private VipRetryDao vipRetryDao;
	@Autowired
	private PointShopDao pointShopDao;
	@Autowired
	private MessageService messageService;

	public void doProcess() throws Exception {

		logger.info("接收vipretry队列JOB启动");
		// The dictionary key "recivemq" acts as a switch: only the value "0" enables consumption,
		// and any other value just logs and returns.
		if (dictionaryDao.getValue("recivemq").equals("0")) {
			// 从消息队列获取信息
			long beginTime = System.currentTimeMillis();
			List<MessagePipe> list = messageService.reciveBatchMessage(
					"vipretry", 500);
			logger.info("接收vipretry队列花费时间："
					+ (System.currentTimeMillis() - beginTime));
			List<Map> dataList = new ArrayList<Map>();
			for (MessagePipe messagePipe : list) {
				// Each body is round-tripped through JSON by transBean, giving a plain Map whose
				// id, orderid and userid keys drive the handlers below.
				Map reqBean = transBean(messagePipe.getBody());
				dataList.add(reqBean);
			}
			// Collapses repeats so that an order appearing several times in one batch is retried
			// once.
			List<Map> notrepeatList = getNotRepeatData(dataList);
			if (notrepeatList != null && notrepeatList.size() > 0) {
				for (Map reqBean : notrepeatList) {
					// handleOrder and both branch handlers catch their own exceptions, so one
					// failing order does not stop the rest of the batch.
					handleOrder(reqBean);
				}
			}
		} else {
			logger.info("停止接收vipretry队列消息");
		}
	}

	public void handleOrder(Map reqBean) {
		try {
			// The id is turned into text by concatenation, so a missing id is looked up as the
			// text "null" and falls through to the back-end branch.
			PointShopOrderBean orderBean = vipRetryDao.getPSOrderRec(reqBean
					.get("id") + "");
			if (orderBean != null) {
				log.info(reqBean.get("id") + "=>积分商城会员重试");
				handleOrderPointShop(reqBean);
			} else {
				log.info(reqBean.get("id") + "=>后向专属会员重试");
				handleOrderBack(reqBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 积分商城处理
	 * 
	 * @param reqBean
	 */
	public void handleOrderPointShop(Map reqBean) {
		// 日志
		Map logMap = new HashMap();
		// logMap gathers the request, the final order bean, the result code and info, and the
		// callback status, and is written as one JSON line in finally.
		logMap.put("data", reqBean);

		BackBusiOrderRec orderBean = null;
		PointShopOrderBean psoBean = null;
		// The result code starts at "-1"; the success path sets "0", and the catch block copies a
		// business code or uses "8000".
		String reusltCode = "-1";
		String resultInfo = "";
		String huchiSpid = "";
		try {
			// The stored record must match the message on both orderid and userid; otherwise the
			// message is treated as having no matching order (9071).
			orderBean = vipRetryDao.getOrderRec(reqBean.get("id") + "");
			if (orderBean != null
					&& orderBean.getOrderid().equals(reqBean.get("orderid"))
					&& orderBean.getUserid().equals(reqBean.get("userid"))) {

				// Loaded up front so the finally block can mirror the outcome into the points-shop
				// record.
				psoBean = pointShopDao.getOrderRec(reqBean.get("id") + "");
				// 会员状态不要求
				if (!"5".equals(orderBean.getVipstatus())) {
				}
				// 如果重试时间与订购时间相隔小于2分钟,不重试
				if (!vipRetryDao.getMinNum(orderBean.getInserttime(), 2)) {
					// A 9073 result is excluded from saving in finally; the message is instead
					// posted back to the retry queue.
					throw new BusinessException("9073",
							"重试时间与订购时间相差小于2分钟", new String[] {});
				}

				// checkMutual returns the spid of a conflicting order, or an empty string when
				// none exists; a conflict sets vipstatus 4 and ends with code 9003.
				huchiSpid = this.checkMutual(orderBean);
				if (!"".equals(huchiSpid)) {
					orderBean.setVipstatus("4");
					throw new BusinessException("9003", "已办理互斥业务",
							new String[] {});
				}
				// 会员到期时间
				String newEndtime = getEndTime(orderBean);
				// 查询BOSS会员接口
				orderBean.setVipstatus("2");
				// Before the remote call, the order is marked as retrying (status 2) in both the
				// back-end and points tables, so the tables show the pending state while the call
				// runs.
				orderBean.setResultcode("2");
				orderBean.setResultinfo("重试中");
				vipRetryDao.updBusiStatus(orderBean, "TD_BACKBUSI_ORDER_REC");
				vipRetryDao.updBusiStatus(orderBean, "TD_POINTS_ORDER_REC");
				String sendVipRes = this.sendVip(orderBean);
				// sendVip already throws 9070 or 9002 on exceptions; this check handles a remote
				// result code that is itself "9070".
				if ("9070".equals(sendVipRes)) {
					orderBean.setVipstatus("5");
					throw new BusinessException("9070", "赠送会员超时",
							new String[] {});
				}
				// A non-zero remote code is not final: the stored vipstatus for the order id is
				// read and takes its place, and only "0" there lets the retry succeed.
				if(!"0".equals(sendVipRes)) {
					sendVipRes = vipRetryDao.getVipstatus(orderBean.getId());
				}
				if (!"0".equals(sendVipRes)) {
					orderBean.setVipstatus("7");
					throw new BusinessException("9002", "赠送会员未成功",
							new String[] {});
				}
				orderBean.setVipstatus("0");
				// 会员
				if ("3".equals(orderBean.getBusitype())) {
					// Only busitype 3 stores the end time computed before the call and records the
					// membership through order(); other busitypes just end with vipstatus 0.
					orderBean.setEndtime(newEndtime);
					vipRetryDao.order(orderBean);
				}

			} else {
				throw new BusinessException("9071", "无对应订单信息，"
						+ reqBean.get("id"), new String[] {});
			}
			// Reached only when every check passed without an exception.
			reusltCode = "0";
			resultInfo = "重试成功";
		} catch (Exception e) {
			e.printStackTrace();
			// A BusinessException supplies its own code and message; any other exception maps to
			// 8000 with its message appended.
			if (e instanceof BusinessException) {
				resultInfo = ((BusinessException) e).getMessage();
				reusltCode = ((BusinessException) e).getCode();
			} else {
				reusltCode = "8000";
				resultInfo = "系统错误，" + e.getMessage();
			}
		} finally {
			String bcstatus = "";
			// Codes 9071, 9072 and 9073 skip saving and callbacks. Every other outcome stores the
			// result, retry channel "0" and a retrycount raised by one, so a stored "2" becomes
			// "3".
			if (orderBean != null && !"9071".equals(reusltCode)
					&& !"9072".equals(reusltCode) && !"9073".equals(reusltCode)) {
				orderBean.setResultcode(reusltCode);
				orderBean.setResultinfo(resultInfo);
				orderBean.setRetrychannel("0");
				orderBean.setRetrycount((Integer.parseInt(orderBean
						.getRetrycount()) + 1) + "");
				vipRetryDao.updOrderRecByVipRetry(orderBean);
				// The points-shop record copies vipstatus, result code and info from the back-end
				// record before it is saved, so callBackPointShop, which reloads by id, reports
				// the new state.
				psoBean.setVipstatus(orderBean.getVipstatus());
				psoBean.setResultCode(orderBean.getResultcode());
				psoBean.setResultInfo(orderBean.getResultinfo());
				pointShopDao.updBusiStatus(psoBean, "TD_POINTS_ORDER_REC");

				// bcstatus is "0" for an accepted callback, "1" when it did not complete and "2"
				// on an exception; it is only logged.
				bcstatus = callBackPointShop(psoBean.getId(),
						psoBean.getRequestId());
				saveOrderLog(orderBean);
			}
			// Reads the bean's result code, which the block above has just set for saved outcomes.
			if (orderBean != null && "0".equals(orderBean.getResultcode())) {
				// 返回成功发送短信到消息队列
				inserSmstMq(orderBean);
			}
			
			if("9003".equals(reusltCode)) {
			}
			// 9073 orders are posted through inserVipRetryMq with the same id, orderid and userid
			// so a later run retries them.
			if ("9073".equals(reusltCode)) {
				// 时间相差小于2分钟重新进入重试队列
				inserVipRetryMq(orderBean);
			}
			logMap.put("data2", orderBean);
			logMap.put("reusltCode", reusltCode);
			logMap.put("resultInfo", resultInfo);
			logMap.put("bcstatus", bcstatus);
			log.info(JsonUtil.objectToJson(logMap));
		}

	}

	/**
	 * 后向专属会员处理
	 * 
	 * @param reqBean
	 */
	public void handleOrderBack(Map reqBean) {
		// 日志
		Map logMap = new HashMap();
		logMap.put("data", reqBean);

		BackBusiOrderRec orderBean = null;
		String reusltCode = "-1";
		String resultInfo = "";
		String huchiSpid = "";
		try {
			// Unlike the points-shop branch, toString() is called on the id, so a message without
			// an id raises an exception here that the catch maps to 8000 while orderBean stays
			// null.
			orderBean = vipRetryDao.getOrderRec(reqBean.get("id").toString());
			if (orderBean != null
					&& orderBean.getOrderid().equals(reqBean.get("orderid"))
					&& orderBean.getUserid().equals(reqBean.get("userid"))) {
				// 会员状态不要求
				if (!"5".equals(orderBean.getVipstatus())) {
				}
				// 如果重试时间与订购时间相隔小于2分钟,不重试
				if (!vipRetryDao.getMinNum(orderBean.getInserttime(), 2)) {
					throw new BusinessException("9073",
							"重试时间与订购时间相差小于2分钟", new String[] {});
				}

				huchiSpid = this.checkMutual(orderBean);
				if (!"".equals(huchiSpid)) {
					orderBean.setVipstatus("4");
					throw new BusinessException("9003", "已办理互斥业务",
							new String[] {});
				}
				// 获取配置相关信息
				List<HashMap> confList = vipRetryDao.getBackBusiConf(
						orderBean.getCpid(), orderBean.getSpid());
				// The first configuration row for cpid and spid supplies HASFH and HASSHARE, with
				// absent values becoming empty strings; an empty list makes get(0) throw, which
				// ends as 8000.
				HashMap confHm = confList.get(0);
				String hasfh = confHm.get("HASFH") == null ? "" : confHm
						.get("HASFH") + "";
				String hasshare = confHm.get("HASSHARE") == null ? "" : confHm
						.get("HASSHARE") + "";
				// 会员到期时间
				String newEndtime = getEndTime(orderBean);
				// 查询BOSS会员接口
				orderBean.setVipstatus("2");
				orderBean.setResultcode("2");
				orderBean.setResultinfo("重试中");
				// This branch marks only the back-end table as retrying; there is no points-shop
				// record to update.
				vipRetryDao.updBusiStatus(orderBean, "TD_BACKBUSI_ORDER_REC");
				String sendVipRes = this.sendVip(orderBean);
				if ("9070".equals(sendVipRes)) {
					orderBean.setVipstatus("5");
					throw new BusinessException("9070", "赠送会员超时",
							new String[] {});
				}
				if (!"0".equals(sendVipRes)) {

					// When HASFH is "0", a remote "-1" counts as partial success: the code becomes
					// "0" and the info "部分成功". Other non-zero codes still fail. When HASFH is
					// anything else, the stored vipstatus is read instead, as in the points-shop
					// branch.
					if ("0".equals(hasfh)) {
						if ("-1".equals(sendVipRes)) {
							sendVipRes = "0";
							orderBean.setResultinfo("部分成功");
						}
					} else {
						sendVipRes = vipRetryDao.getVipstatus(orderBean.getId());
					}

				}
				if (!"0".equals(sendVipRes)) {
					orderBean.setVipstatus("7");
					throw new BusinessException("9002", "赠送会员未成功",
							new String[] {});

				}
				orderBean.setVipstatus("0");
				// 会员
				if ("3".equals(orderBean.getBusitype())) {
					orderBean.setEndtime(newEndtime);
					// The original channel moves to orderchannle and channel is cleared;
					// shareOrder may then set it to SHARE. callBack falls back to orderchannle
					// when no password row exists for the channel.
					orderBean.setOrderchannle(orderBean.getChannel());
					orderBean.setChannel("");
					// shareOrder throws 8888 when HASSHARE is "0" and sharing fails, which turns
					// the whole retry into a failure even though the grant succeeded.
					this.shareOrder(orderBean, hasshare);
					vipRetryDao.order(orderBean);
				}

			} else {
				throw new BusinessException("9071", "无对应订单信息，"
						+ reqBean.get("id"), new String[] {});
			}
			reusltCode = "0";
			resultInfo = "重试成功";

			// The partial-success marker set during the grant check is kept on the bean and
			// replaces the generic success text.
			if ("部分成功".equals(orderBean.getResultinfo())) {
				resultInfo = "部分成功";
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof BusinessException) {
				resultInfo = ((BusinessException) e).getMessage();
				reusltCode = ((BusinessException) e).getCode();
			} else {
				reusltCode = "8000";
				resultInfo = "系统错误，" + e.getMessage();
			}
		} finally {
			String bcstatus = "";
			if (orderBean != null && !"9071".equals(reusltCode)
					&& !"9072".equals(reusltCode) && !"9073".equals(reusltCode)) {
				orderBean.setResultcode(reusltCode);
				orderBean.setResultinfo(resultInfo);
				orderBean.setRetrychannel("0");
				orderBean.setRetrycount((Integer.parseInt(orderBean
						.getRetrycount()) + 1) + "");
				vipRetryDao.updOrderRecByVipRetry(orderBean);
				// Callback to the order source uses the result just stored on the bean.
				bcstatus = callBack(orderBean);
				saveOrderLog(orderBean);
			}
			if (orderBean != null && "0".equals(orderBean.getResultcode())) {
				// 返回成功发送短信到消息队列
				inserSmstMq(orderBean);
			}
			if ("9073".equals(reusltCode)) {
				// 时间相差小于2分钟重新进入重试队列
				inserVipRetryMq(orderBean);
			}
			logMap.put("data2", orderBean);
			logMap.put("reusltCode", reusltCode);
			logMap.put("resultInfo", resultInfo);
			logMap.put("bcstatus", bcstatus);
			log.info(JsonUtil.objectToJson(logMap));
		}

	}

	/**
	 * Writes a fixed-shape log row (app type "2", order type "0", zero statuses) carrying the
	 * bean's area, channel, ids and result; failures are only logged, so they never change the
	 * retry outcome.
	 */
	private void saveOrderLog(BackBusiOrderRec orderBean) {
		try {
			OrderLog orderLog = new OrderLog();
			orderLog.setApptype("2");
			orderLog.setArea(orderBean.getArea());
			orderLog.setChannel(orderBean.getChannel());
			orderLog.setOrderstatus(0);
			orderLog.setStatus(0);
			orderLog.setCpid(orderBean.getCpid());
			orderLog.setIsexperience(0);
			orderLog.setOrdertype("0");
			orderLog.setProvince(orderBean.getProvince());
			orderLog.setSpid(orderBean.getSpid());
			orderLog.setErrorcode(orderBean.getResultcode());
			orderLog.setErrorinfo(orderBean.getResultinfo());
			orderLog.setUserid(orderBean.getUserid().trim());
			vipRetryDao.addOrderLog(orderLog);
		} catch (Exception e) {
			log.error("orderId: " + orderBean.getId() + ", 添加日志出现异常，"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 判断订购专属会员是否有效
	 * 
	 * @param orderBean
	 * @return
	 * @throws Exception
	 */
	private Map hasEffect(BackBusiOrderRec orderBean) throws Exception {
		// Returns hasEffect, true when the user's current order for this cpid and spid has an
		// ENDTIME not earlier than the database's current time, together with currOrderInfo, the
		// row itself or null.
		Map reMap = new HashMap();
		boolean hasEffect = false;
		Map currOrderInfo = null;
		String currentTime = vipRetryDao.currTime();

		currOrderInfo = vipRetryDao.findByUserAndSpid(orderBean.getUserid(),
				orderBean.getCpid(), orderBean.getSpid());
		// Both times are compared as longs, so they must be purely numeric strings in the same
		// format.
		if (currOrderInfo != null
				&& Long.parseLong(currOrderInfo.get("ENDTIME").toString()) >= Long
						.parseLong(currentTime)) {
			hasEffect = true;
		}

		reMap.put("hasEffect", hasEffect);
		reMap.put("currOrderInfo", currOrderInfo);

		return reMap;
	}

	/**
	 * 判断是否有互斥业务
	 * 
	 * @param orderBean
	 * @return
	 * @throws Exception
	 */
	private String checkMutual(BackBusiOrderRec orderBean) throws Exception {
		// MUTEX on the product's first row is a comma-separated list of spids. For each listed
		// spid, the user's order relations are scanned for a row with that spid, different from
		// the order's own spid, whose STATUS is not "2".
		String huchiSpid = "";
		boolean result = false;
		String spid = orderBean.getSpid();
		List<HashMap> spList = vipRetryDao.findSpInfo(spid);
		if (spList != null && spList.size() > 0
				&& spList.get(0).get("MUTEX") != null
				&& !StringUtils.isEmpty(spList.get(0).get("MUTEX").toString())) {
			String[] mutexSpids = spList.get(0).get("MUTEX").toString().trim()
					.split(",");
			List<HashMap> list = vipRetryDao.findOrderRelaAll(orderBean
					.getUserid());
			if (list != null && list.size() > 0) {
				for (String mutexSpid : mutexSpids) {
					for (HashMap hm : list) {
						if (hm.get("SPID") != null
								&& !hm.get("SPID").equals(spid)
								&& hm.get("SPID").equals(mutexSpid)
								&& !"2".equals(hm.get("STATUS"))) {
							huchiSpid = hm.get("SPID") + "";
							result = true;
							// The break leaves only the inner loop, so a later MUTEX entry with
							// its own match overwrites huchiSpid; with MUTEX "A,B" and qualifying
							// rows for both, "B" is returned.
							break;
						}
					}
				}
			}
		}

		return huchiSpid;
	}

	/**
	 * 调用boss赠送会员
	 * 
	 * @param orderBean
	 * @return
	 * @throws Exception
	 */
	private String sendVip(BackBusiOrderRec orderBean) throws Exception {
		String resultcode = "3";
		try {

			String vipurl = dictionaryDao.getValue("backBusiVipUrl");
			String timestamp = System.currentTimeMillis() / 1000 + "";
			String userid = orderBean.getUserid();
			String orderid = orderBean.getOrderid();
			String channel = orderBean.getChannel();
			String cpid = orderBean.getCpid();
			String spid = orderBean.getSpid();
			String pwd = "";

			List<HashMap> confList = vipRetryDao.getBackBusiConf(cpid, spid);
			pwd = confList.get(0).get("PWD").toString();
			// The group grant URL replaces the default one when the configuration's HASFH is "0",
			// which matches the partial-success handling in handleOrderBack.
			if ("0".equals(confList.get(0).get("HASFH"))) {
				vipurl = dictionaryDao.getValue("backBusiGroupVipUrl");
			}

			// userid is encoded by DesUtil with the configured PWD. The signature is the
			// lower-case MD5 of orderid, the encoded userid, the timestamp in seconds and PWD,
			// taken before URL encoding.
			userid = DesUtil.encode(userid, pwd);
			String signature = MD5.MD5Encode(orderid + userid + timestamp + pwd);
			signature = signature.toLowerCase();
			vipurl += "?userid=" + URLEncoder.encode(userid, "utf-8")
					+ "&orderid=" + orderid + "&cpid=" + cpid + "&spid=" + spid
					+ "&timestamp=" + timestamp + "&signature=" + signature
					+ "&apptype=2";
			logger.info("vipurl: " + vipurl);

			// 30-second timeout; the response JSON's resultcode becomes the return value.
			String result = URLUtil.get(vipurl, 30 * 1000);
			log.info("赠送会员重试结果=> userid: " + userid + ", orderid: "
					+ orderBean.getOrderid() + " , result: " + result);
			Map<?, ?> map = JsonUtil.jsonToMap(result);

			resultcode = (String) map.get("resultcode");

			if (resultcode.equals("0")) {
				logger.info("赠送成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("userid: " + orderBean.getUserid() + "赠送会员失败，" + e);
			// A timeout is recognised by the text TimeoutException in the message and becomes 9070
			// with vipstatus 5; every other failure, including a missing resultcode, becomes 9002
			// with vipstatus 7. The status is set on the bean first so the caller's finally block
			// saves it.
			if (e.getMessage() != null
					&& e.getMessage().indexOf("TimeoutException") != -1) {
				orderBean.setVipstatus("5");
				throw new BusinessException("9070", "赠送会员超时", new String[] {});
			} else {
				orderBean.setVipstatus("7");
				throw new BusinessException("9002", "赠送会员未成功", new String[] {});
			}

		}

		return resultcode;
	}

	/**
	 * 回调
	 * 
	 * @param orderBean
	 * @return
	 */
	private String callBack(BackBusiOrderRec orderBean) {
		// Returns the "result" field of the callback response, "1" by default, or "2" when
		// anything throws.
		String resultcode = "1";
		try {
			String userid = orderBean.getUserid();
			HashMap channelInfo = vipRetryDao.getChannelPwdByChannel(orderBean
					.getChannel());
			// Falls back to the original order channel, which handleOrderBack stores in
			// orderchannle before clearing channel.
			if (channelInfo == null || channelInfo.size() == 0) {
				channelInfo = vipRetryDao.getChannelPwdByChannel(orderBean
						.getOrderchannle());
			}
			// If neither lookup finds a row, the failure lands in the catch and the method returns
			// "2".
			String pwd = channelInfo.get("PASSWORD") + "";
			userid = DesUtil.encode(userid, pwd);
			userid = URLEncoder.encode(userid, "utf-8");
			String vipRetryCallBackUrl = dictionaryDao
					.getValue("vipRetryCallBackUrl");
			// resultinfo is URL-encoded because it carries Chinese text; orderid and resultcode
			// are appended as they are.
			vipRetryCallBackUrl += "?orderid=" + orderBean.getOrderid()
					+ "&resultcode=" + orderBean.getResultcode()
					+ "&resultinfo="
					+ URLEncoder.encode(orderBean.getResultinfo(), "utf-8")
					+ "&userid=" + userid;
			log.info("===========回调地址：" + vipRetryCallBackUrl);
			String result = URLUtil.get(vipRetryCallBackUrl, 60 * 1000);
			log.info("回调通知接口返回信息=>userid: " + userid + ", orderid: "
					+ orderBean.getOrderid() + ", result: " + result);
			Map<?, ?> map = JsonUtil.jsonToMap(result);
			resultcode = (String) map.get("result");

		} catch (Exception e) {
			resultcode = "2";
			e.printStackTrace();
			log.error("orderId=>" + orderBean.getId() + "，回调接口出现异常，"
					+ e.getMessage());
		}

		return resultcode;
	}

	/**
	 * Keeps one map per id, the first one seen; output order follows HashMap key iteration, not
	 * input order.
	 */
	public List<Map> getNotRepeatData(List<Map> oldBeans) {
		List<Map> newBeans = new ArrayList<Map>();
		Map<String, Map> map = new HashMap<String, Map>();
		for (Map reqBean : oldBeans) {

			if (map.containsKey(reqBean.get("id"))) {

			} else {
				map.put(reqBean.get("id").toString(), reqBean);
			}
		}
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			newBeans.add(map.get(key));
		}
		logger.info("积分商城:old=" + oldBeans.size() + "  new:" + newBeans.size());
		return newBeans;
	}

	/**
	 * 字符串转换Bean
	 * 
	 * @param body
	 * @return
	 */
	public Map transBean(Map<String, Object> body) {
		// Serialising and parsing back yields a fresh Map built only from JSON-representable
		// values.
		String jsonStr = JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(jsonStr, Map.class);
	}

	/**
	 * 返回成功发送短信到消息队列
	 * 
	 * @param orderBean
	 */
	public void inserSmstMq(BackBusiOrderRec orderBean) {
		try {
			// Posts a JSON message of type cssms with busiType tran_succ to the mqReciveUrl
			// endpoint; errors are printed and swallowed, so the SMS never affects the retry
			// result.
			Map<String, String> map = new HashMap<String, String>();

			map.put("userid", orderBean.getUserid());
			map.put("cpid", orderBean.getCpid());
			map.put("spid", orderBean.getSpid());
			map.put("result", "0");
			map.put("channel", "");
			map.put("style", "0000");
			map.put("times", "");
			map.put("orderType", "");
			map.put("type", "cssms");
			map.put("busiType", "tran_succ");
			String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
			URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: getProperty
	 * @Description: 获取http请求属性
	 * @return Map 返回类型
	 */
	private static Map getProperty() {
		// JSON content-type header for the points-shop callback POST.
		Map reqProperty = new HashMap();
		reqProperty.put("Content-type", "application/json;charset=UTF-8");
		return reqProperty;
	}

	/**
	 * 会员重试
	 * 
	 * @param bean
	 */
	public void inserVipRetryMq(BackBusiOrderRec bean) {
		try {
			// Carries just the keys handleOrder checks (id, orderid, userid) under type vipretry,
			// so the re-queued message is handled like the original.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", bean.getUserid());
			map.put("id", bean.getId());
			map.put("orderid", bean.getOrderid());
			map.put("type", "vipretry");
			String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
			URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 积分商城回调
	 * 
	 * @param id
	 * @param requestId
	 */
	private String callBackPointShop(String id, String requestId) {
		String bcstatus = "1";// 0：成功，1：未完成，2异常
		String cbReqParams = "";// 回调请求报文
		String cbRspParams = "";// 回调请求响应报文
		try {
			PointShopOrderBean bean = pointShopDao.getOrderRec(id);
			// A TreeMap serialises keys in sorted order; it stays null when no record exists,
			// which selects the not-found branch.
			TreeMap<String, String> orderOutObj = null;
			if (bean != null) {
				orderOutObj = new TreeMap<String, String>();
				// userid
				orderOutObj.put("account", bean.getUserid());
				// 订单流水号
				orderOutObj.put("orderId", bean.getId());
				// 完成时间
				orderOutObj.put("finishTime", bean.getFinishTime());
				// 商品编码
				orderOutObj.put("goodsCode", bean.getSpid());
				// 梦网网流水号
				orderOutObj.put("orderNo", bean.getOrderNo());
				// 订单时间
				orderOutObj.put("orderTime", bean.getOrderTime());
				// Result code "1" or "2" maps to orderStatus "1", "0" maps to "2", and anything
				// else maps to "3" with failDesc; a 9002 result therefore sends "3" plus the
				// failure text.
				String orderStatus = "3";
				String reusltCode = bean.getResultCode();
				if ("1".equals(reusltCode) || "2".equals(reusltCode)) {
					orderStatus = "1";
				} else if ("0".equals(reusltCode)) {
					orderStatus = "2";
				} else {
					orderOutObj.put("failDesc", bean.getResultInfo());
				}
				// 订单状态
				orderOutObj.put("orderStatus", orderStatus);
			}

			if (orderOutObj != null) {
				String callBackUrl = dictionaryDao
						.getValue("pointShopCallBackUrl");
				cbReqParams = JsonUtil.objectToJson(orderOutObj);
				logger.info("===========回调地址：" + callBackUrl);
				logger.info("===========回调请求参数：" + cbReqParams);
				cbRspParams = HttpInvoke.sendHttpByPost("POST", callBackUrl,
						cbReqParams, getProperty());
				logger.info("============回调响应参数:" + cbRspParams);
				// Only the exact response body "0000" marks the callback as successful.
				if ("0000".equals(cbRspParams)) {
					bcstatus = "0";
				}
			} else {
				cbRspParams = "回调接口时未找到订购信息";
				log.error("订单流水号=>" + id + "=>requestId=>" + requestId
						+ "，回调接口时未找到订购信息");
			}
		} catch (Exception e) {
			bcstatus = "2";
			e.printStackTrace();
			log.error("订单流水号=>" + id + "=>requestId=>" + requestId
					+ "，回调接口出现异常，" + e.getMessage());
			cbRspParams = "返回报文: " + cbRspParams + "，回调异常，" + e.getMessage();
		} finally {
			log.info("订单流水号=>" + id + "=>requestId=>" + requestId
					+ "=>cbReqParams: " + cbReqParams + ", cbRspParams=>"
					+ cbRspParams);
			// Runs on every path, so the request and response, or the error text, are always
			// recorded against requestId.
			addParamsByCb(cbReqParams, cbRspParams, requestId);
		}

		return bcstatus;
	}

	private void addParamsByCb(String cbReqParams, String cbRspParams,
			String requestId) {
		try {
			// Responses are cut to their first 250 characters before being stored.
			if (cbRspParams != null && cbRspParams.length() > 250) {
				cbRspParams = cbRspParams.substring(0, 250);
			}
			pointShopDao.updParamsByCb(cbReqParams, cbRspParams, requestId);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("requestId: " + requestId + ", 更新callBack状态出现异常，"
					+ e.getMessage());
		}
	}

	/**
	 * 计算后向的endtime
	 * 
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	private String getEndTime(BackBusiOrderRec bean) throws Exception {
		// A stored end time is reused only if it is 14 characters long; otherwise it is recomputed
		// below.
		String endtime = pointShopDao.getBackEndtime(bean.getId());
		if (endtime == null || "null".equals(endtime) || endtime.length() != 14) {
			endtime = "";
		}
		if ("".equals(endtime)) {
			String currEndtime = "";
			Map reMap = this.hasEffect(bean);
			if ((Boolean) reMap.get("hasEffect")) {
				Map currOrderInfo = (Map) reMap.get("currOrderInfo");
				currEndtime = (String) currOrderInfo.get("ENDTIME");
			}
			HashMap confHm = pointShopDao.getBackBusiConf(
					bean.getCpid(), bean.getSpid()).get(0);
			// For BUSITYPE "2" or "3", NETDAYS is added to the active order's ENDTIME, or to the
			// current time if none is active. Any other BUSITYPE leaves the result empty.
			if ("2".equals(confHm.get("BUSITYPE"))
					|| "3".equals(confHm.get("BUSITYPE"))) {
				if (currEndtime != null && !"".equals(currEndtime)) {
					endtime = pointShopDao.endtimeParamDay(
							confHm.get("NETDAYS") + "", currEndtime);
				} else {
					endtime = pointShopDao.currParamDay(confHm.get("NETDAYS")
							+ "");
				}
			}
		}

		return endtime;
	}

	/**
	 * 专属会员办理成功向能力共享平台发送订购
	 * 
	 * @param orderBean
	 * @param hasshare
	 * @throws Exception
	 */
	private void shareOrder(BackBusiOrderRec orderBean, String hasshare)
			throws Exception {
		// HASSHARE "0" and "1" both call the sharing platform, but only "0" relabels the channel
		// as SHARE and treats a failure as fatal (8888); with "1" a failure is only logged. Other
		// values skip sharing.
		if ("0".equals(hasshare) || "1".equals(hasshare)) {// hasshare为0或1时向能力共享平台订购
			String shareErcode = "0";
			String shareErnfo = "成功";
			if ("0".equals(hasshare)) {
				orderBean.setChannel("SHARE");
			}
			try {
				this.shareOrder(orderBean.getUserid(), orderBean.getCpid(),
						orderBean.getSpid());
			} catch (BusinessException e) {
				e.printStackTrace();
				shareErcode = e.getCode();
				shareErnfo = e.getMessage();
				if ("0".equals(hasshare)) {
					throw new BusinessException("8888", "调用能力共享平台订购接口失败",
							new String[] {});
				}
			} finally {
				// The share log records "0"/"成功" or the caught code and message, whether or not
				// the exception is rethrown.
				saveBackShareLog(orderBean, shareErcode, shareErnfo);
			}
		}
	}

	public void saveBackShareLog(BackBusiOrderRec orderBean, String errorcode,
			String errorinfo) {
		try {
			BackShareOrderBean bso = new BackShareOrderBean();
			bso.setUserid(orderBean.getUserid());
			bso.setErrorcode(errorcode);
			bso.setErrorinfo(errorinfo);
			bso.setCpid(orderBean.getCpid());
			bso.setSpid(orderBean.getSpid());
			vipRetryDao.addShareOrderLog(bso);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("userid：" + orderBean.getUserid()
					+ "，写后向订购能力平台日志出现异常，" + e.getMessage());
		}
	}

	/**
	 * Calls shareOrderUrl with cpid, spid and the plain userid using a 30-second timeout. Only a
	 * failure whose message contains "connect timed out" gets a second attempt; any other
	 * exception becomes 9170.
	 */
	public void shareOrder(String userid, String cpid, String spid)
			throws BusinessException {
		String result = "";
		String url = "";
		try {
			url = dictionaryDao.getValue("shareOrderUrl");
			result = URLUtil.get(url + "?cpid=" + cpid + "&spid=" + spid
					+ "&userid=" + userid, 30 * 1000);

		} catch (Exception e) {
			log.error(userid + ":" + cpid + ":" + spid + "-" + e.getMessage());
			if (e.getMessage() == null
					|| e.getMessage().indexOf("connect timed out") == -1) {
				throw new BusinessException("9170", "调用能力共享平台订购接口异常",
						new String[] {});
			} else {
				try {
					result = URLUtil.get(url + "?cpid=" + cpid + "&spid="
							+ spid + "&userid=" + userid, 30 * 1000);
					log.info(userid + "重试:" + result);

					// 返回已订购请勿重复时视为订购成功
					if (result.indexOf("您已订购，请勿重复") != -1) {
						result = "{\"resultCode\":0,\"resultInfo\":\"成功！\",\"data\":null}";
					}
				} catch (Exception e1) {
					throw new BusinessException("9170", "调用能力共享平台订购接口异常！",
							new String[] {});
				}
			}
		}
		JSONObject obj = JSONObject.fromObject(result);
		// A resultCode other than "0" is raised as a BusinessException carrying the remote code
		// and info.
		if (!obj.getString("resultCode").equals("0")) {
			throw new BusinessException(obj.getString("resultCode"),
					obj.getString("resultInfo"), new String[] {});
		}
	}

}
