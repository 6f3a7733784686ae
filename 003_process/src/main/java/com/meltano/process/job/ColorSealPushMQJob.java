/*
 * Pulls color-ring order and cancel messages from the colorSeal queue in batches of up to 500. For
 * each message it writes an order record, calls a remote notify interface and stores the outcome.
 * doProcess runs only when the recivemq dictionary flag allows it. handleOrder maps each message
 * to a record and delegates to sendRights, which uses toInterface to sign and post the JSON
 * request and, after a successful order, posts a second request that sets a default ring. The
 * result codes from sendRights flow back into the record update in handleOrder's finally block.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.meltano.common.util.MD5;
import com.meltano.process.dao.ColorSealDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 * Title: 彩铃侧用户开通彩铃权益回写队列
 * </p>
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ColorSealPushMQJob {

	private Logger logger = Logger.getLogger("colorSeal");

	@Autowired
	private DictionaryDao dictionaryDao;

	@Autowired
	private MessageService messageService;

	@Autowired
	private ColorSealDao colorSealDao;

	public void doProcess() throws Exception {
		logger.info("彩铃侧给用户开通彩铃功能和彩铃权益队列JOB启动");
		// Only the value "0" lets the batch run; any other value skips it, and a null value would
		// throw from equals.
		if (dictionaryDao.getValue("recivemq").equals("0")) {// 如果停止从队列回写，则不继续

			// 从队列获取处理数据
			long beginTime = System.currentTimeMillis();
			List<MessagePipe> list = messageService.reciveBatchMessage("colorSeal", 500);
			logger.info("接收消息队列花费时间：" + (System.currentTimeMillis() - beginTime));
			List<Map> dataList = new ArrayList<Map>();
			// All bodies are converted before any order is handled, so a conversion error ends the
			// run before any message of the batch is processed.
			for (MessagePipe messagePipe : list) {
				Map reqBean = transBean(messagePipe.getBody());
				dataList.add(reqBean);
			}

			if (dataList != null && dataList.size() > 0) {
				logger.info("待处理数据条数：" + dataList.size());
				// Orders are handled one by one on the job thread; handleOrder catches its own
				// exceptions, so one bad message does not stop the rest.
				for (Map reqBean : dataList) {
					handleOrder(reqBean);
				}
			}
		} else {
			logger.info("停止接收队列消息");
		}
	}

	/**
	 * 处理（受理）订购
	 * 
	 * @param reqBean
	 */
	public void handleOrder(Map reqBean) {
		Map logMap = new HashMap();
		Map bodyMap = new HashMap();
		logMap.put("data", reqBean);
		long starttime = System.currentTimeMillis();
		String resultcode = "-1";
		String description = "执行中";
		String id = "";
		Date ordertime = new Date();
		String ordertype = "";
		HashMap map = new HashMap();
		try {
			Object channel = reqBean.get("orderchannel");
			// status takes precedence over orderType. "0" means an order, stored as ordertype 1
			// with the channel from orderchannel. Any other value, including a missing one, means
			// a cancel, stored as ordertype 2 with the channel from cancelchannel.
			if (reqBean.get("status") != null) {
				ordertype = reqBean.get("status").toString();
			} else {
				ordertype = reqBean.get("orderType") == null ? "" : reqBean.get("orderType").toString();
			}
			if ("0".equals(ordertype)) {
				channel = reqBean.get("orderchannel");
				ordertype = "1";
			} else {
				ordertype = "2";
				channel = reqBean.get("cancelchannel");
			}
			// The return still runs the finally block, so update is called with a map that holds
			// only the 7000 result fields and no id.
			if (channel != null && "zongheorder".equals(channel)) {// 不接受该渠道的队列数据
				resultcode = "7000";
				description = "不接受该队列数据";
				return;
			}

			// The record is inserted before the remote call, so it exists even if sendRights
			// fails; the finally block then updates it with the result.
			map.put("id", colorSealDao.getNo());
			map.put("userid", reqBean.get("userid"));
			map.put("cpid", reqBean.get("cpid"));
			map.put("spid", reqBean.get("spid"));
			map.put("orderid", reqBean.get("orderid"));
			map.put("ordertype", ordertype);
			map.put("interface", "colorsealnotify");
			String isreverse = "1";
			// isreverse is 2 for this one channel and 1 for every other; the request built in
			// toInterface always sends 1.
			if ("MGTV_APP".equals(channel)) {
				isreverse = "2";
			}
			map.put("isreverse", isreverse);
			map.put("channel", channel);
			// subchannel is the key that sendRights and toInterface read the channel from.
			reqBean.put("subchannel", channel);
			colorSealDao.addOrderRec(map);
			HashMap<String, String> remap = sendRights(reqBean);
			resultcode = remap.get("resultcode");
			description = remap.get("description");

		} catch (Exception e) {
			e.printStackTrace();
			resultcode = "8000";
			description = "系统错误，" + e.getMessage();
			logger.error("订购关系出现异常，" + e.toString());
		} finally {
			// Each timestamp is cut to whole seconds before subtracting, so a start at 1999 ms and
			// an end at 2001 ms give 1.
			String time = (System.currentTimeMillis() / 1000) - (starttime / 1000) + "";
			logMap.put("time", time);
			logMap.put("reusltCode", resultcode);
			logMap.put("resultInfo", description);
			map.put("resultcode", resultcode);
			map.put("resultinfo", description);
			try {
				colorSealDao.update(map);
			} catch (Exception e2) {
				e2.printStackTrace();
				logMap.put("error", "更新表异常");
			}

			logger.info(JsonUtil.objectToJson(logMap));
		}
	}

	/**
	 * Round-trips the message body through JSON text with JsonUtil to obtain a plain Map.
	 */
	public Map transBean(Map<String, Object> body) {
		String jsonStr = JsonUtil.objectToJson(body);
		return (Map) JsonUtil.jsonToBean(jsonStr, Map.class);

	}

	/**
	 * 入库下次重试
	 * 
	 * @param map
	 */
	public void inserRetryMq(Map map) {
		try {
			// Builds a message with the colorsealretry header that carries the record fields and
			// type colorSeal; send errors are logged, not rethrown.
			MessagePipe mpipe = new MessagePipe();
			mpipe.setHeader("colorsealretry");
			mpipe.addBody("id", map.get("id"));
			mpipe.addBody("userid", map.get("userid"));
			mpipe.addBody("type", "colorSeal");
			mpipe.addBody("ordertime", map.get("ordertime"));
			mpipe.addBody("canceltime", map.get("canceltime"));
			mpipe.addBody("effecttime", map.get("effecttime"));
			mpipe.addBody("cpid", map.get("cpid"));
			mpipe.addBody("spid", map.get("spid"));
			mpipe.addBody("status", map.get("status"));

			messageService.sendMessage(mpipe);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("超时异步重试队列推送出现异常，" + e.getMessage());
		}
	}

	/**
	 * 赠送权益
	 * 
	 * @param map
	 * @throws Exception
	 */
	private HashMap<String, String> sendRights(Map map) throws Exception {
		HashMap<String, String> remap = new HashMap();
		Map body = new HashMap();
		String resultcode = "-1";
		String description = "执行中";
		try {

			// A missing userid or spid throws here, and the catch turns it into result 8000.
			String url = dictionaryDao.getValue("colorsealNotify");
			String userid = map.get("userid").toString();
			String spid = map.get("spid").toString();
			String type = "0";
			// type keeps the raw status or orderType value, so "0" here means an order, unlike the
			// converted ordertype in handleOrder.
			if (map.get("status") != null) {
				type = map.get("status").toString();
			} else {
				type = map.get("orderType") == null ? "" : map.get("orderType").toString();
			}
			Object channel = map.get("subchannel");
			map.put("url", url);
			logger.info(JSON.toJSONString(map));
			String result = toInterface(map);
			logger.info("url: " + url);
			logger.info("result: " + result);
			// toInterface yields an empty string when the POST fails, which leaves the result at
			// -1 with the in-progress description. A response without a resultcode yields the
			// string "null".
			if (!"".equals(result)) {
				JSONObject jobj = JSONObject.fromObject(result);
				logger.info("赠送权益结果=> userid: " + userid + ", result: " + result);
				Map resultmap = JsonUtil.jsonToMap(result);
				resultcode = resultmap.get("resultcode") + "";
				description = resultmap.get("errorinfo") + "";

				// 如果是订购成功，设置默认彩铃
				if ("0".equals(resultcode) && type.equals("0") && !"MGTV_APP".equals(channel)) {

					// The set-ring call reuses the same map with the URL and ring id swapped in;
					// its response is only logged and does not change the returned code.
					url = dictionaryDao.getValue("colorsealSet");
					map.put("url", url);
					map.put("ringid", dictionaryDao.getValue("colorsealdefaultring"));
					result = toInterface(map);
					logger.info("seturl: " + url);
					logger.info("setresult: " + result);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("userid: " + map.get("userid") + "赠送权益失败，" + e);
			resultcode = "8000";
			description = "赠送权益出现异常，" + e.getMessage();
			// The finally block still fills remap before the method returns, because the return
			// already refers to that same object.
			return remap;
		} finally {
			remap.put("resultcode", resultcode);
			remap.put("description", description);
		}
		return remap;
	}

	public int differentDaysByMillisecond(Date date1, Date date2) {
		// Returns whole seconds from date1 to date2, negative if date2 is earlier; the division
		// truncates toward zero.
		return (int) ((date2.getTime() - date1.getTime()) / (1000));
	}

	/**
	 * Prints the current epoch seconds and two MD5 signatures built from fixed sample values: one
	 * in the ring-setting layout with a ring id, one in the notify layout without.
	 */
	public static void main(String[] args) {
		String pwd = "YOUR_SIGN_KEY";
		String channel = "clmangtv";
		String cpid = "mangtv16";
		String userid = "RVnTfKtPmqiXLJtmwmtMxA==";
		String timestamp = "1605839654";
		String spid = "1008";
		System.out.println(System.currentTimeMillis() / 1000 + "");
		String ringid = "99103000202008285994840";
		String signature_fornotify = MD5.MD5Encode(userid + cpid + spid + channel + ringid + timestamp + pwd);
		System.out.println(signature_fornotify);
		String lcalsign = userid + cpid + spid + channel + timestamp + pwd;
		System.out.println(MD5.MD5Encode(lcalsign));
	}

	/**
	 * 获取这个月的最后一天的日期
	 */
	private String getMonthLastDay() {
		// Returns the last day of the current month as yyyyMMdd followed by 235959, a 14-character
		// end-of-month timestamp in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar ca = Calendar.getInstance();
		// 获取月份最后一天
		ca.set(Calendar.DATE, ca.getActualMaximum(Calendar.DATE));

		String lastDay = format.format(ca.getTime());
		return lastDay + "235959";
	}

	private String toInterface(Map map) throws Exception {
		try {
			String url = map.get("url").toString();
			String userid = map.get("userid").toString();
			String spid = map.get("spid").toString();
			String type = "0";
			if (map.get("status") != null) {
				type = map.get("status").toString();
			} else {
				type = map.get("orderType") == null ? "" : map.get("orderType").toString();
			}
			Short consumeType = 1;
			// ordertime must be present; a missing value throws here, and the exception is
			// rethrown to the caller.
			String crbtid = map.get("ordertime").toString();
			// Only type "1" becomes consumeType 2; "0", empty or any other value becomes 1, and
			// that number replaces type in the request.
			if (type.equals("1")) {
				consumeType = 2;
			}
			String pwd = "YOUR_SIGN_KEY";
			String channel = "clmangtv";
			String cpid = "mangtv16";
			type = consumeType + "";

			// The user id is DES-encoded with the signing key before it is signed and sent, so the
			// signature covers the encoded form.
			userid = DesUtil.encode(userid, pwd);

			String timestamp = System.currentTimeMillis() / 1000 + "";
			System.out.println(userid + channel + spid + cpid + timestamp);

			// Notify signature: MD5 over userid, cpid, spid, channel, timestamp and the key,
			// joined in that order, with the timestamp in epoch seconds.
			String signature_fornotify = MD5.MD5Encode(userid + cpid + spid + channel + timestamp + pwd);
			String jsonParams = "";
			com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
			json.put("userid", userid);
			json.put("cpid", cpid);
			json.put("spid", spid);
			json.put("type", type);
			json.put("channel", channel);
			json.put("timestamp", timestamp);
			json.put("signature", signature_fornotify);
			json.put("subchannel", map.get("subchannel"));
			// 设置彩铃时带上铃音id，并改用包含铃音id的签名
			if (map.get("ringid") != null && !"".equals(map.get("ringid"))) {
				String ringid = map.get("ringid").toString();
				String signature_forset = MD5.MD5Encode(userid + cpid + spid + channel + ringid + timestamp + pwd);
				url = map.get("url").toString();
				json.put("ringid", ringid);
				json.put("signature", signature_forset);
			}
			json.put("isreverse", "1");
			jsonParams = json.toJSONString();

			System.out.println(url);
			System.out.println(jsonParams);
			return invokePostJson(url, jsonParams);
		} catch (Exception e) {
			// Rethrowing lets the exception reach sendRights, whose catch turns it into result
			// 8000.
			e.printStackTrace();
			throw e;
		}
	}

	public static String invokePostJson(String url, String params) {
		try {
			// Any exception from URLUtil.postJson is printed and turned into an empty string,
			// which sendRights treats as no response.
			String resp = URLUtil.postJson(url, params);
			System.out.println(resp);
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
