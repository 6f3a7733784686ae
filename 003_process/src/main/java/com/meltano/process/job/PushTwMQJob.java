/*
 * Reads up to 500 messages from the "twhx" queue, but only while the dictionary value "recivemq"
 * is "0". Each message body becomes a plain Map and is sent by pushTw to the URL stored under
 * "pushTwhxUrl". handleOrder wraps each send and writes one JSON log line holding the message data
 * and its outcome. pushTw catches its own failures and returns them as code "8000" with the
 * exception message, so one bad message does not stop the rest of the batch.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.PushTwDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class PushTwMQJob {

	private Logger logger = Logger.getLogger(PushTwMQJob.class);
	private Logger log = Logger.getLogger("twhx");
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private PushTwDao pushTwDao;
	@Autowired
	private MessageService messageService;

	public void doProcess() throws Exception {
		logger.info("接收前向产品订购失败推送拓维后向发短信队列JOB启动");
		// Any flag value other than "0" skips the queue read entirely and only logs that receiving
		// is stopped.
		if (dictionaryDao.getValue("recivemq").equals("0")) {

			long beginTime = System.currentTimeMillis();
			List<MessagePipe> list = messageService.reciveBatchMessage("twhx",
					500);
			logger.info("接收前向产品订购失败推送拓维后向发短信队列花费时间："
					+ (System.currentTimeMillis() - beginTime));
			// All bodies are converted before any is pushed, so a conversion failure throws out of
			// doProcess before a single push is made.
			List<Map> dataList = new ArrayList<Map>();
			for (MessagePipe messagePipe : list) {
				Map reqBean = transBean(messagePipe.getBody());
				dataList.add(reqBean);
			}
			if (dataList != null && dataList.size() > 0) {
				for (Map reqBean : dataList) {
					handleOrder(reqBean);
				}
			}
		} else {
			logger.info("停止接收前向产品订购失败推送拓维后向发短信队列消息");
		}
	}

	/***
	 * 推送单条消息并记录处理结果
	 * 
	 * @param reqBean
	 */
	public void handleOrder(Map reqBean) {
		Map logMap = new HashMap();
		logMap.put("data", reqBean);
		String resultCode = "-1";
		String resultInfo = "";
		try {
			Map<String, String> reMap = pushTw(reqBean);
			// Any code other than "0" is kept exactly as the remote side returned it, including
			// null when the reply has no "code" field.
			if (!"0".equals(reMap.get("resultcode"))) {
				resultCode = reMap.get("resultcode");
				resultInfo = reMap.get("resultinfo");
			} else {
				resultCode = "0";
				resultInfo = "成功";
			}
		} catch (Exception e) {
			if (e instanceof BusinessException) {
				resultInfo = ((BusinessException) e).getMessage();
				resultCode = ((BusinessException) e).getCode();
			} else {
				e.printStackTrace();
				resultCode = "8000";
				resultInfo = "系统错误，" + e.getMessage();
			}
		} finally {
			logMap.put("reusltCode", resultCode);
			logMap.put("resultInfo", resultInfo);
			log.info(JsonUtil.objectToJson(logMap));
		}
	}

	public Map<String, String> pushTw(Map reqBean) {
		Map<String, String> reMap = new HashMap<String, String>();
		String resultcode = "-1";
		String resultinfo = "";
		try {
			// The ordered JSONObject keeps insertion order, so the payload always serializes as
			// userid, kcSpid, kcCpid before the whole string is encoded.
			JSONObject obj = new JSONObject(true);
			String pushUrl = dictionaryDao.getValue("pushTwhxUrl");
			System.out.println("pushUrl:" + pushUrl);
			String pwd = "changeme";
			String userid = (String) reqBean.get("userid");
			String kcSpid = (String) reqBean.get("kcSpid");
			String kcCpid = (String) reqBean.get("kcCpid");
			// 需要根据前向SPID查出后向的SPID
			kcSpid = this.pushTwDao.qryRelaFtoH(kcCpid, kcSpid);
			// userid is DES-encoded here and then encoded again as part of the whole payload on
			// the next encode call.
			obj.put("userid", DesUtil.encode(userid, pwd));
			obj.put("kcSpid", kcSpid);
			obj.put("kcCpid", kcCpid);
			String encodeStr = DesUtil.encode(obj.toJSONString(), pwd);
			Map<String, String> param = new HashMap<String, String>();
			// The request body takes the form {"params": "<encoded payload>"}, with the encoded
			// JSON as its only field.
			param.put("params", encodeStr);
			Map reqProperty = new HashMap();
			reqProperty.put("Content-Type", "application/json; charset=UTF-8");
			reqProperty.put("Accept", "application/json");
			reqProperty.put("Accept-Encoding", "");
			// Posts over TLSv1.2 with a timeout argument of 5000. Any transport error lands in the
			// catch below and becomes code "8000".
			String result = HttpInvoke.sendhttpsReq("POST", pushUrl,
					JSONObject.toJSONString(param), reqProperty, 5000,
					"TLSv1.2");
			log.info("推送拓维后向发短信结果=> userid: " + userid + " , result: " + result);
			// The reply must be JSON carrying "code" and "message". A reply that does not parse
			// also falls into the catch.
			JSONObject robj = JSON.parseObject(result);
			resultcode = robj.getString("code");
			resultinfo = robj.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("userid: " + reqBean.get("userid") + "推送拓维后向订购失败，" + e);
			resultcode = "8000";
			resultinfo = e.getMessage();
		}
		reMap.put("resultcode", resultcode);
		reMap.put("resultinfo", resultinfo);
		return reMap;
	}

	// 传输转换
	public Map transBean(Map<String, Object> body) {
		// Round-trips the queue body through JSON to produce a fresh Map holding only
		// JSON-representable values.
		String jsonStr = JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(jsonStr, Map.class);
	}

	/**
	 * Calls pushTw directly on a sample map and prints the returned map. Because the object is
	 * created with new, Spring injects none of the autowired fields.
	 */
	public static void main(String agrs[]) throws SQLException {
		PushTwMQJob p = new PushTwMQJob();
		Map map = new HashMap();
		map.put("userid", "13800000000");
		map.put("kcCpid", "youtu");
		map.put("kcSpid", "1167");
		System.out.println(p.pushTw(map));
	}
}
