/*
 * Each instance handles one push row as a task of a batch whose job waits on the shared
 * CountDownLatch. run counts down once in finally, then writes the outcome to the row. Row keys
 * are upper-case column names, while the posted JSON uses lower-case names. The answer is logged
 * whole, next to the codes taken from it.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Pushes one pending TD_KAFKA_KUAISHOU_PUSH row (KuaiShouPushMQJob) to the partner's push
 * interface (dictionary value "kuaishouPushUrl"): POST JSON of the row's user, spids, month and
 * push type. The row ends with the answer's "result" and "errorcode" as RESULTCODE and RESULTINFO
 * ("0" pushed), or "8000" when the call fails.
 */
class KuaishouPushService implements Runnable {
	private static Logger logger = Logger.getLogger("kuaishoupush");

	private int totalSize;
	private CountDownLatch threadSignal;
	private Map reqBean;
	private DictionaryDao dictionaryDao;
	private KuaishouDao kuaishouDao;

	public KuaishouPushService(int totalSize, CountDownLatch threadSignal, Map reqBean, DictionaryDao dictionaryDao,
			KuaishouDao kuaishouDao) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.reqBean = reqBean;
		this.dictionaryDao = dictionaryDao;
		this.kuaishouDao = kuaishouDao;
	}

	@Override
	public void run() {
		Map logMap = new HashMap();
		logMap.put("data", reqBean);
		String id = reqBean.get("ID").toString();
		// 8000 is kept only when the post or the parsing throws; otherwise the answer's own fields
		// replace it, even when they are absent and so null.
		String resultcode = "8000";
		String resultinfo = "";
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("serial_number", reqBean.get("SERIAL_NUMBER"));
			params.put("spids", reqBean.get("SPIDS"));
			params.put("pushmonth", reqBean.get("PUSHMONTH"));
			params.put("pushtype", reqBean.get("PUSHTYPE"));
			String result = URLUtil.postJson(dictionaryDao.getValue("kuaishouPushUrl"), JsonUtil.objectToJson(params));
			logMap.put("result", result);
			// An answer that is not JSON makes parseObject throw, and the row then gets 8000 with
			// the exception text.
			JSONObject json = JSON.parseObject(result);
			resultcode = json.getString("result");
			resultinfo = json.getString("errorcode");
		} catch (Exception e) {
			e.printStackTrace();
			resultinfo = "推送出现异常，" + e.getMessage();
		} finally {
			// Counted down before the row update, so the job can resume while this write is still
			// running.
			threadSignal.countDown();
			try {
				kuaishouDao.updatePush(id, resultcode, resultinfo);
			} catch (Exception e) {
				e.printStackTrace();
				// An update failure goes under the key error and leaves resultcode as it was, so
				// the log still shows the codes computed for the row.
				logMap.put("error", "更新数据出现异常，" + e.getMessage());
			}
			logMap.put("jobname", "KuaiShouPushMQJob");
			logMap.put("resultcode", resultcode);
			logMap.put("resultinfo", resultinfo);
			logger.info(JsonUtil.objectToJson(logMap));
		}
	}
}
