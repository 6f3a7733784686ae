/*
 * A scheduled job that reads up to 500 "pointShop" queue messages per run, turns each into a
 * PointShopMqBean, keeps one message per order id and passes each one to handleOrder. handleOrder
 * loads the stored order, rejects orders that are mismatched, mutually exclusive with another
 * subscription or not waiting, and marks the order as in progress. Depending on busiType it then
 * grants a membership over HTTP, places a free product order through the DAO, or does both. It
 * then writes the final code and info to both order tables and either queues a membership retry or
 * posts a callback. A success SMS request is also sent. The injected DAOs and message service are
 * the only shared state, and one PointShopOrderBean is changed step by step through each order's
 * handling.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.PointShopMqBean;
import com.meltano.process.bean.PointShopOrderBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.PointShopDao;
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

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

/**
 * Quartz annotations that stop runs of this job from overlapping and keep its job data between
 * runs.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class PointShopMQJob {

	/**
	 * Progress messages go to the class logger, and per-order audit records and errors go to the
	 * "pointshop" logger.
	 */
	private Logger logger = Logger.getLogger(PointShopMQJob.class);
	private Logger log = Logger.getLogger("pointshop");

	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private PointShopDao pointShopDao;

	@Autowired
	private MessageService messageService;

	public void doProcess() throws Exception {

		logger.info("接收积分商城订购队列JOB启动");
		// Messages are received only while the dictionary flag "recivemq" is "0", and any other
		// value stops intake. The flag must exist, because equals is called on the looked-up
		// value.
		if (dictionaryDao.getValue("recivemq").equals("0")) {
			long beginTime = System.currentTimeMillis();
			// At most 500 messages are taken per run, so a larger backlog is drained over several
			// runs.
			List<MessagePipe> list = this.messageService
					.reciveBatchMessage("pointShop", 500);
			logger.info("接收积分商城订购队列花费时间："
					+ (System.currentTimeMillis() - beginTime));

			List<PointShopMqBean> dataList = new ArrayList<PointShopMqBean>();
			for (MessagePipe messagePipe : list) {
				PointShopMqBean mqBean = transBean(messagePipe.getBody());
				dataList.add(mqBean);
			}
			
			// Handling the same order twice in one batch would run the grant or order twice, so
			// duplicates are removed first. An empty result ends the run.
			List<PointShopMqBean> notrepeatList=getNotRepeatData(dataList);
			if (notrepeatList != null && notrepeatList.size() > 0) {
				for (PointShopMqBean mqBean : notrepeatList) {
					handleOrder(mqBean);
				}
			} else {
				return;
			}
		} else {
			logger.info("停止积分商城订购接收队列消息");
			return;
		}
	}
	
	/**
	 * Handles one order. Every outcome becomes a resultCode and resultInfo pair: "0" for success,
	 * a BusinessException code such as 9003, 9070, 9071 or 9072, or 8000 for any other exception.
	 * The finally block turns that pair into the DB updates, the notifications and the audit log
	 * line.
	 */
	public void handleOrder(PointShopMqBean mqBean) {
		Map logMap = new HashMap();
		logMap.put("data", mqBean);
		PointShopOrderBean psoBean = null;
		String resultCode = "-1";
		String resultInfo = "";
		String bcstatus="";
		String huchiSpid = "";
		String busiType = "";
		try {
			psoBean = pointShopDao.getOrderRec(mqBean.getOrderId());
			// The stored record must exist and its orderNo must equal the message's orderNo.
			// Otherwise the code is 9071 and no DB update is made.
			if (psoBean == null
					|| !psoBean.getOrderNo().equals(mqBean.getOrderNo())) {
				throw new BusinessException("9071", "无对应订单信息，我侧订单流水号："
						+ mqBean.getOrderId());
			}

			// This runs before the status check, so an exclusive conflict (9003) is still written
			// to the DB and reported through the callback.
			huchiSpid = checkMutual(psoBean);
			if(!"".equals(huchiSpid)){
				psoBean.setVipstatus("4");
				throw new BusinessException("9003", "已办理互斥业务");
			}
			busiType = psoBean.getBusiType();
			// Only records whose resultCode is "1" (waiting) go on. Anything else gives 9072,
			// which also skips the DB update.
			if (!"1".equals(psoBean.getResultCode())) {
				// 业务处理状态异常，只有处理状态为等待的才能继续处理
				throw new BusinessException("9072", "业务处理状态异常，"
						+ psoBean.getResultCode());
			}
			// If this fails, the record has not yet been marked as in progress, and the exception
			// ends as code 8000.
			String newEndtime = getEndTime(psoBean);//如果endtime不为空，则取backorderrec中的记录，否则根据当前订购情况进行计算获取
			
			// 处理状态改为处理中
			psoBean.setVipstatus("2");
			// These values are persisted by updBusiStatus inside each branch. A busiType other
			// than 1, 2 or 3 skips all branches and still ends with code "0".
			psoBean.setResultCode("2");
			psoBean.setResultInfo("处理中");
			
			// Type 1 only grants the membership.
			if ("1".equals(busiType)) {// 1:1+N合作模式

				// 更新回退订单表状态为处理中
				pointShopDao.updBusiStatus(psoBean, "TD_BACKBUSI_ORDER_REC");
				// 更新点播订单表状态为处理中
				pointShopDao.updBusiStatus(psoBean, "TD_POINTS_ORDER_REC");
				// 调用赠送会员的接口
				String sendVipRes = sendVip(psoBean);
				// A direct 9070 from sendVip counts as a timeout at once. Any other non-"0" code,
				// including sendVip's default "3", is checked against the stored membership
				// status. For example, sendVip returns "3" and the DB says "0", so the grant
				// counts as successful.
				if ("9070".equals(sendVipRes)) {
					// 记录会员赠送结果(超时)
					psoBean.setVipstatus("5");
					throw new BusinessException("9070", "赠送会员超时");
				}
				if(!"0".equals(sendVipRes)){
					// 赠送结果不为成功时，查询数据库中的会员状态
					sendVipRes=pointShopDao.getBackVipstatus(psoBean.getId());
				}
				if (!"0".equals(sendVipRes)) {
					// 记录会员赠送结果(超时)
					psoBean.setVipstatus("5");
					throw new BusinessException("9070", "赠送会员超时");
				}
				// 记录会员赠送结果(成功)
				psoBean.setVipstatus("0");
			} else if ("2".equals(busiType)) {// 运营商CDN中兴模式

				// Type 2 grants no membership, so vipstatus stays "4". The product order uses the
				// end time computed above, with the appId as its channel.
				psoBean.setVipstatus("4");// 未办理

				// 更新回退订单表状态为处理中
				pointShopDao.updBusiStatus(psoBean, "TD_BACKBUSI_ORDER_REC");
				// 更新点播订单表状态为处理中
				pointShopDao.updBusiStatus(psoBean, "TD_POINTS_ORDER_REC");

				// 调用点播订购接口(免费送产品)
				psoBean.setEndtime(newEndtime);
				psoBean.setOrderchannel(psoBean.getAppId());
				pointShopDao.order(psoBean);

			} else if ("3".equals(busiType)) {// 最后免费的模式

				// 更新回退订单表状态为处理中
				pointShopDao.updBusiStatus(psoBean, "TD_BACKBUSI_ORDER_REC");
				// 更新点播订单表状态为处理中
				pointShopDao.updBusiStatus(psoBean, "TD_POINTS_ORDER_REC");

				// 调用赠送会员的接口
				String sendVipRes = sendVip(psoBean);
				// Type 3 grants the membership first, exactly as in type 1, and then places the
				// product order. A failed grant throws before any order is placed.
				if ("9070".equals(sendVipRes)) {
					// 记录会员赠送结果(超时)
					psoBean.setVipstatus("5");
					throw new BusinessException("9070", "赠送会员超时");
				}
				if(!"0".equals(sendVipRes)){
					// 赠送结果不为成功时，查询数据库中的会员状态
					sendVipRes=pointShopDao.getBackVipstatus(psoBean.getId());
				}
				if (!"0".equals(sendVipRes)) {
					// 记录会员赠送结果(超时)
					psoBean.setVipstatus("5");
					throw new BusinessException("9070", "赠送会员超时");
				}
				// 记录会员赠送结果(成功)
				psoBean.setVipstatus("0");
				
				// 调用点播订购接口(免费送产品)
				psoBean.setEndtime(newEndtime);
				psoBean.setOrderchannel(psoBean.getAppId());
				pointShopDao.order(psoBean);
			}
			// Reached only when no step threw.
			resultCode = "0";
			resultInfo = "成功";
		} catch (Exception e) {
			e.printStackTrace();
			// Business failures keep their own code and message. Any other exception becomes 8000
			// with its message added.
			if (e instanceof BusinessException) {
				resultInfo = ((BusinessException) e).getMessage();
				resultCode = ((BusinessException) e).getCode();
			} else {
				resultCode = "8000";
				resultInfo = ("系统错误，" + e.getMessage());
			}
		} finally {
			try {

				// The record is written back only for codes other than 9071 and 9072, so a
				// mismatched record or one not in the waiting state keeps what it had.
				if (psoBean != null && !"9071".equals(resultCode)
						&& !"9072".equals(resultCode)) {// 订单不存在或处理状态异常时，不更新DB
					// 更新状态到DB
					if ((resultInfo != null) && resultInfo.length() > 250) {
						// Result info is cut to 250 characters before it is stored.
						resultInfo = resultInfo.substring(0, 250);
					}
					psoBean.setResultCode(resultCode);
					psoBean.setResultInfo(resultInfo);
					pointShopDao.updBackOrderRec(psoBean);// 更新回退订单表状态
					// The same final code and info go to both the back-order table and the point
					// order table.
					pointShopDao.updOrderRec(psoBean);// 更新点播订单表状态

					// 记录订购日志
					saveOrderLog(psoBean);
				}
			} catch (Exception e) {
				// A failed DB update is only logged. The SMS, the retry or the callback below
				// still run.
				e.printStackTrace();
				log.error("更新数据出现异常，" + psoBean.getUserid()
						+ ", resultCode:" + resultCode + ", resultInfo:"
						+ resultInfo);
			}
			// The success SMS is requested only for code "0".
			if ("0".equals(resultCode)) {
				// 通知业务结果短信
				this.inserSmstMq(psoBean);
			}

			// 会员赠送超时处理
			if ("9070".equals(resultCode)) {
				// 创建重试队列
				this.inserVipRetryMq(psoBean);
			}else{
				// 回调
				bcstatus = this.callBack(mqBean.getOrderId(), mqBean.getRequestId());
			}
			logMap.put("data2", psoBean);
			logMap.put("reusltCode", resultCode);
			logMap.put("resultInfo", resultInfo);
			// The request bean, the final bean, the result and the callback status make up one
			// JSON audit line per order.
			logMap.put("bcstatus", bcstatus);
			// 记录请求和返回参数
			log.info(JsonUtil.objectToJson(logMap));
		}
	}

	/**
	 * 生成订购日志
	 * 
	 * @param noBean
	 */
	private void saveOrderLog(PointShopOrderBean noBean) {
		// Builds a fixed-type order log (apptype "2", ordertype "0") that carries the record's
		// final result code and info.
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype("2");
		orderLog.setArea(noBean.getArea());
		orderLog.setChannel(noBean.getOrderchannel());
		orderLog.setOrderstatus(0);
		orderLog.setStatus(0);
		orderLog.setCpid(noBean.getCpid());
		orderLog.setIsexperience(0); // 是否体验
		orderLog.setOrdertype("0"); // 正常订购
		orderLog.setProvince(noBean.getProvince());
		orderLog.setSpid(noBean.getSpid());
		orderLog.setErrorcode(noBean.getResultCode());
		orderLog.setErrorinfo(noBean.getResultInfo());

		boolean isok = true;
		// The log is written only when the trimmed userid is 11 characters, is not the text
		// "null", and an end time is set. Otherwise nothing is stored.
		if (noBean.getUserid() == null
				|| "null".equals(noBean.getUserid().trim())
				|| (noBean.getUserid().trim().length() != 11)
				|| (noBean.getEndtime() == null)) {
			isok = false;
		} else {
			orderLog.setUserid(noBean.getUserid().trim());
		}
		if (isok) {
			try {
				// A failed insert is logged and not rethrown, so it cannot change the order's
				// result.
				pointShopDao.addOrderLog(orderLog);
			} catch (Exception e) {
				log.error("orderId: " + noBean.getId() + ", 添加日志出现异常，"
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检测订购状态
	 * 
	 * @throws Exception
	 */
	private Map hasEffect(PointShopOrderBean psoBean) throws Exception {
		// Returns "hasEffect" and "currOrderInfo". hasEffect is true only when a current
		// subscription exists for the user, cpid and spid and its ENDTIME is not before the DB's
		// current time.
		Map reMap = new HashMap();
		boolean hasEffect = false;
		Map currOrderInfo = null;// 当前订购情况
		String currentTime = pointShopDao.currTime();
		currOrderInfo = pointShopDao.findByUserAndSpid(psoBean.getUserid(),
				psoBean.getCpid(), psoBean.getSpid());
		// ENDTIME and the current time are compared as longs, so both must be digit strings.
		if (currOrderInfo != null
				&& Long.parseLong(currOrderInfo.get("ENDTIME").toString()) >= Long
						.parseLong(currentTime)) { // 当前时间不大于结束时间
			hasEffect = true;
		}
		reMap.put("hasEffect", hasEffect);
		reMap.put("currOrderInfo", currOrderInfo);
		return reMap;
	}

	/**
	 * 检测互斥业务，返回用户已订购的互斥业务spid，无则返回空串
	 * 
	 * @param psoBean
	 * @return
	 * @throws Exception
	 */
	private String checkMutual(PointShopOrderBean psoBean) throws Exception {
		// Returns the spid of the user's conflicting subscription, or "" when there is none. An
		// empty "" here lets handleOrder continue.
		String huchiSpid = "";
		boolean result = false;
		String spid = psoBean.getSpid();
		List<HashMap> spList = pointShopDao.findSpInfo(spid);
		if (spList != null && spList.size() > 0
				&& spList.get(0).get("MUTEX") != null
				&& !StringUtils.isEmpty(spList.get(0).get("MUTEX").toString())) {
			// Only the first sp row's MUTEX value is used, split on commas. Spaces after a comma
			// stay part of the entry and then fail to match.
			String[] mutexSpids = spList.get(0).get("MUTEX").toString().trim()
					.split(",");
			List<HashMap> list = pointShopDao.findOrderRelaAll(psoBean
					.getUserid());
			if (list != null && list.size() > 0) {
				// A relation conflicts when its SPID is one of the MUTEX entries, differs from the
				// order's own spid, and its STATUS is not "2" (unsubscribed). The break leaves
				// only the inner loop, so with several matches the spid for the last matching
				// MUTEX entry is returned.
				for (String mutexSpid : mutexSpids) {
					for (HashMap hm : list) {
						if (hm.get("SPID") != null
								&& !hm.get("SPID").equals(spid)
								&& hm.get("SPID").equals(mutexSpid)
								&& !"2".equals(hm.get("STATUS"))) {// 非退订状态
							huchiSpid = hm.get("SPID") + "";
							result = true;
							break;
						}
					}
				}
			}
		}
		return huchiSpid;
	}

	/**
	 * 会员赠送
	 * 
	 * @throws Exception
	 */
	private String sendVip(PointShopOrderBean orderBean) throws Exception {
		// Any exception, such as missing config, an HTTP error or an unparsable reply, returns
		// "3". handleOrder then falls back to the stored membership status.
		String resultcode = "3";// 接口异常时的默认结果
		try {
			String vipurl = dictionaryDao.getValue("backBusiVipUrl");
			String timestamp = (System.currentTimeMillis() / 1000) + "";
			String id = orderBean.getId();
			String userid = orderBean.getUserid();
			String orderid = orderBean.getOrderNo();
			String cpid = orderBean.getCpid();
			String spid = orderBean.getSpid();
			String pwd = "";
			List<HashMap> confList = pointShopDao.getBackBusiConf(cpid, spid);
			// The first config row for this cpid and spid supplies the shared key used for both
			// encryption and signing.
			pwd = confList.get(0).get("PWD").toString();
			// 密钥
			userid = DesUtil.encode(userid, pwd);
			// The userid is DES-encrypted with the key. The signature is the lowercase MD5 of
			// orderid, the encrypted userid, the timestamp in seconds and the key, concatenated in
			// that order.
			String signature = MD5.MD5Encode(orderid + userid + timestamp
					+ pwd);
			signature = signature.toLowerCase();// 全转成小写
			// Only the encrypted userid is URL-encoded, and the other values go into the query
			// string as they are.
			vipurl = vipurl + "?userid=" + URLEncoder.encode(userid, "utf-8")
					+ "&id=" + id
					+ "&orderid=" + orderid
					+ "&cpid=" + cpid + "&spid=" + spid + "&timestamp="
					+ timestamp + "&signature=" + signature + "&apptype=2";

			logger.info("vipurl: " + vipurl);
			String result = URLUtil.get(vipurl, 30000);
			log.info("赠送会员结果=> userid: " + userid + ", orderid: "
					+ orderBean.getOrderNo() + " , result: " + result);
			Map<?, ?> map = JsonUtil.jsonToMap(result);
			// The reply must be JSON with a string "resultcode", which becomes the return value.
			resultcode = (String) map.get("resultcode");
			if (resultcode.equals("0")) {
				logger.info("赠送成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("id=>" + orderBean.getId() + "=>userid: "
					+ orderBean.getUserid() + "赠送会员失败，" + e);
		}
		return resultcode;
	}

	/**
	 * 回调接口
	 * 
	 * @throws Exception
	 */
	private String callBack(String id,String requestId) {
		// Returns "0" when the endpoint answers exactly "0000", "2" when an exception occurs, and
		// "1" otherwise, including when the record is not found.
		String bcstatus = "1";// 回调结果
		String cbReqParams = "";// 回调请求参数
		String cbRspParams = "";// 回调接口返回参数
		try {
			//重新获取订单信息，防止订购未完成,回调
			PointShopOrderBean bean = pointShopDao.getOrderRec(id);
			TreeMap<String, String> orderOutObj = null;
			if(bean!=null){
				// A TreeMap keeps the parameters in sorted key order.
				orderOutObj = new TreeMap<String, String>();
				orderOutObj.put("account", bean.getUserid());// 手机号码
				orderOutObj.put("orderId", bean.getId());// 订单号
				orderOutObj.put("finishTime", bean.getFinishTime()); // 订单完成时间
				orderOutObj.put("goodsCode", bean.getSpid());// 商品编码
				orderOutObj.put("orderNo", bean.getOrderNo());// 第三方订单号
				orderOutObj.put("orderTime", bean.getOrderTime());// 订单生成时间
				// 订单状态 1：兑换中 2：成功 3：失败
				String orderStatus = "3";
				String reusltCode = bean.getResultCode();
				// Codes "1" and "2" (waiting or in progress) report orderStatus "1", and "0"
				// reports "2". Any other code reports "3" together with failDesc. For example,
				// 9003 reports "3" with its mutual-exclusion message.
				if ("1".equals(reusltCode)||"2".equals(reusltCode)) {
					orderStatus = "1";
				} else if ("0".equals(reusltCode)) {
					orderStatus = "2";
				}else{
					orderOutObj.put("failDesc", bean.getResultInfo());// 失败原因
				}
				orderOutObj.put("orderStatus", orderStatus);// 订单状态
			}
			if (orderOutObj != null) {
				String callBackUrl = dictionaryDao.getValue("pointShopCallBackUrl");
				cbReqParams = JsonUtil.objectToJson(orderOutObj);// 回调参数
				log.info("===========回调地址：" + callBackUrl);
				logger.info("===========回调请求参数：" + cbReqParams);
				cbRspParams = HttpInvoke.sendHttpByPost("POST", callBackUrl,
						cbReqParams, getProperty());
				log.info("============回调响应参数:" + cbRspParams);
				if("0000".equals(cbRspParams)){
					bcstatus = "0";
				}
			}else{
				cbRspParams="回调接口时未找到订购信息";
				log.error("订单流水号=>"+id+"=>requestId=>"+requestId+"，回调接口时未找到订购信息");
			}
		} catch (Exception e) {
			bcstatus = "2";
			e.printStackTrace();
			log.error("订单流水号=>"+id+"=>requestId=>"+requestId+"，回调接口出现异常，"+e.getMessage());
			cbRspParams="返回报文: "+cbRspParams+"，回调异常，"+e.getMessage();
		} finally {
			// The stored response is cut to 250 characters here, and addParamsByCb cuts it further
			// to 100.
			if(cbRspParams!=null&&cbRspParams.length()>250){
				cbRspParams=cbRspParams.substring(0, 250);
			}
			log.info("订单流水号=>"+id+"=>requestId=>"+requestId+"=>cbReqParams: "+cbReqParams+", cbRspParams=>"+cbRspParams);
			// The request and response text is stored under the requestId even when the call
			// failed.
			this.addParamsByCb(cbReqParams, cbRspParams,requestId);// 回调参数入库
		}
		return bcstatus;
	}

	/**
	 * 回调参数入库
	 * 
	 * @param cbReqParams
	 *            回调参数
	 * @param cbRspParams
	 *            回调响应
	 * @param requestId
	 *            requestId
	 */
	private void addParamsByCb(String cbReqParams, String cbRspParams,
			String requestId) {
		try {
			// The response column takes at most 100 characters. Failures are logged only.
			if(cbRspParams!=null&&cbRspParams.length()>100){
				cbRspParams=cbRspParams.substring(0,100);
			}
			pointShopDao.updParamsByCb(cbReqParams, cbRspParams, requestId);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("requestId: " + requestId + ", 更新callBack状态出现异常，"
					+ e.getMessage());
		}
	}

	/**
	 * @Description: 去除重复数据
	 */
	public List<PointShopMqBean> getNotRepeatData(
			List<PointShopMqBean> oldBeans) {
		// The first message for each orderId wins. Output order follows HashMap iteration, not
		// arrival. For example, orders A, B, A give two beans, logged as old=3 new:2.
		List<PointShopMqBean> newBeans = new ArrayList<PointShopMqBean>();
		Map<String, PointShopMqBean> map = new HashMap<String, PointShopMqBean>();

		for (PointShopMqBean bean : oldBeans) {
			if (!map.containsKey(bean.getOrderId())) {
				map.put(bean.getOrderId(), bean);
			}
		}

		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			newBeans.add(map.get(key));
		}
		logger.info("积分商城:old=" + oldBeans.size() + "  new:" + newBeans.size());
		return newBeans;
	}

	/**
	 * 队列转换
	 * 
	 * @param body
	 * @return
	 */
	public PointShopMqBean transBean(Map<String, Object> body) {
		// The map body is converted through JSON so that the bean mapping follows
		// PointShopMqBean's property names.
		String jsonStr = JsonUtil.objectToJson(body);
		PointShopMqBean mqBean = (PointShopMqBean) JsonUtil.jsonToBean(
				jsonStr, PointShopMqBean.class);
		return mqBean;
	}

	/**
	 * 短信通知
	 */
	public void inserSmstMq(PointShopOrderBean psoBean) {
		// Posts a "tran_succ" SMS request to the mqReciveUrl endpoint. A null bean sends nothing,
		// and any exception is swallowed.
		try {
			if (psoBean != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", psoBean.getUserid());
				map.put("cpid", psoBean.getCpid());
				map.put("spid", psoBean.getSpid());
				map.put("result", "0");
				map.put("channel", "");
				map.put("style", "0000");
				map.put("times", "");
				map.put("orderType", "");
				map.put("type", "cssms");
				map.put("busiType", "tran_succ");// 业务标识
				logger.info(JsonUtil.objectToJson(map));
				String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
				URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 短信通知--互斥业务
	 */
	public void inserSmstMqHuChi(PointShopOrderBean psoBean, String huchiSpid) {
		try {
			// 互斥业务信息
			String huchiSpName = "";
			// The conflicting product's SPNAME goes into param1. Without a name, no SMS is sent.
			List<HashMap> spList2 = pointShopDao.findSpInfo(huchiSpid);
			if (spList2 != null && spList2.size() > 0
					&& spList2.get(0).get("SPNAME") != null) {
				huchiSpName = spList2.get(0).get("SPNAME").toString();
			}
			String bt = psoBean.getBusiType();
			// Only types 2 and 3 get this SMS. Type 2 uses "tran_cdn_fail" and type 3 uses
			// "tran_vipcdn_cdnfail".
			if (("2".equals(bt) || "3".equals(bt)) && !"".equals(huchiSpName)) {
				String succFlag = "fail"; // 包产品标识
				String busiType = "tran_cdn_fail";// 业务标识
				if ("3".equals(bt)) { // 最后免费的模式
					busiType = "tran_vipcdn_cdnfail";
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", psoBean.getUserid());
				map.put("cpid", psoBean.getCpid());
				map.put("spid", psoBean.getSpid());
				map.put("result", "0");
				map.put("channel", "");
				map.put("param1", huchiSpName);// 互斥业务名称
				map.put("style", "0000");
				map.put("times", "");
				map.put("orderType", "");
				map.put("type", "cssms");
				map.put("busiType", busiType);// 业务标识
				logger.info(JsonUtil.objectToJson(map));
				String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
				URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header map for the callback POST, which declares a UTF-8 JSON body.
	 */
	private static Map getProperty() {
		Map reqProperty = new HashMap();
		reqProperty.put("Content-type", "application/json;charset=UTF-8");
		return reqProperty;
	}

	/**
	 * 会员赠送超时--队列
	 */
	public void inserVipRetryMq2(PointShopOrderBean bean) {
		// Posts a "vipretry" request over HTTP to mqReciveUrl instead of going through the message
		// service.
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", bean.getUserid());
			map.put("id", bean.getId());
			map.put("orderid", bean.getOrderNo());
			map.put("type", "vipretry");
			logger.info("==============重试会员赠送队列参数，" + map);
			String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
			URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 会员赠送超时--队列
	 */
	public void inserVipRetryMq(PointShopOrderBean bean) {
		try {
			// Queues a "vipretry" message with the user, the record id and the orderNo. A send
			// failure is logged and the order stays as a 9070 record.
			MessagePipe mpipe = new MessagePipe();
			mpipe.setHeader("vipretry");

			mpipe.addBody("userid", bean.getUserid());
			mpipe.addBody("id", bean.getId());
			mpipe.addBody("orderid", bean.getOrderNo());
			mpipe.addBody("sendcont", "1");
			this.messageService.sendMessage(mpipe);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("赠送会员超时异步重试队列推送出现异常，" + e.getMessage());
		}
	}

	private String getEndTime(PointShopOrderBean bean)throws Exception {
		// A stored end time is used only when it is exactly 14 characters long. Otherwise one is
		// calculated.
		String endtime = pointShopDao.getBackEndtime(bean.getId());
		if(endtime==null||"null".equals(endtime)||endtime.length()!=14){
			endtime="";
		}
		if("".equals(endtime)){
			String currEndtime="";
			Map reMap=this.hasEffect(bean);
			// The current subscription's ENDTIME is used only while that subscription is still
			// active.
			if((Boolean)reMap.get("hasEffect")){
				Map currOrderInfo=(Map)reMap.get("currOrderInfo");
				currEndtime=(String) currOrderInfo.get("ENDTIME");
			}
			// The first config row decides the outcome. For BUSITYPE "2" or "3" the end time is
			// NETDAYS from now when there is no active subscription, or NETDAYS added to the
			// current end time when there is one. Any other BUSITYPE returns "".
			HashMap confHm = pointShopDao.getBackBusiConf(bean.getCpid(), bean.getSpid()).get(0);
			if ("2".equals(confHm.get("BUSITYPE"))
					|| "3".equals(confHm.get("BUSITYPE"))) {// 包产品
													// 包产品-是最后免费赠送产品(运营商或者中兴模式)
				if (currEndtime == null || "".equals(currEndtime)) {
					endtime = pointShopDao.currParamDay((confHm.get("NETDAYS")) + "");
				} else {
					endtime = pointShopDao.endtimeParamDay((confHm.get("NETDAYS")) + "", currEndtime);
				}
			}
		}
		return endtime;
	}
	
}
