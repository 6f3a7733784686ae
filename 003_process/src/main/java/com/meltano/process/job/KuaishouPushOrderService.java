/*
 * Each instance handles one order row for a batch job that waits on the shared CountDownLatch. run
 * counts it down once in finally, whether or not the insert worked. The push id drawn first from
 * getNo is the new push record's id. On success it is also stored back on the order, together with
 * the elapsed milliseconds.
 */
package com.meltano.process.job;

import com.meltano.process.bean.KuaishouPushBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Queues the push of one new order (TD_KUAISHOU_ORDER row) as a pending pushtype "1" record of
 * its order month, then ends the order: STATUS "0" with the push id, or "3" when it fails.
 */
class KuaishouPushOrderService implements Runnable {
	private static Logger logger = Logger.getLogger("kuaishoupush");

	private int totalSize;
	private CountDownLatch threadSignal;
	private HashMap dataMap;
	private KuaishouDao kuaishouDao;
	private DictionaryDao dictionaryDao;

	public KuaishouPushOrderService(int totalSize, CountDownLatch threadSignal, HashMap dataMap, KuaishouDao kuaishouDao,
			DictionaryDao dictionaryDao) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.dataMap = dataMap;
		this.kuaishouDao = kuaishouDao;
		this.dictionaryDao = dictionaryDao;
	}

	@Override
	public void run() {
		// Start of the elapsed milliseconds written on success; that time covers getNo and the
		// insert.
		long begintime = System.currentTimeMillis();
		Map logMap = new HashMap();
		logMap.put("data", dataMap);
		String id = dataMap.get("ID").toString();
		// 3 is the failure status; only a completed insert turns it to 0.
		String status = "3";
		String procinfo = "";
		// Logged in every case; it can hold an id even when the run failed, if getNo returned
		// before the insert threw.
		String pushid = "";
		try {
			pushid = kuaishouDao.getNo();
			KuaishouPushBean pushBean = new KuaishouPushBean();
			pushBean.setId(pushid);
			pushBean.setSerial_number(dataMap.get("USERID").toString());
			// ORDERTIME must have at least six characters, or substring throws and the order ends
			// with status 3.
			pushBean.setPushmonth(dataMap.get("ORDERTIME").toString().substring(0, 6));
			pushBean.setPushtype("1");
			pushBean.setResultcode("1");
			pushBean.setResultinfo("待处理");
			pushBean.setSpids(dataMap.get("SPID").toString());
			kuaishouDao.insertPush(pushBean);
			status = "0";
			procinfo = "ok";
		} catch (Exception e) {
			e.printStackTrace();
			procinfo = "处理数据出现异常，" + e.getMessage();
		} finally {
			// Counted down before the order update, so the job's wait can end before this row is
			// written.
			threadSignal.countDown();
			try {
				if ("0".equals(status)) {
					kuaishouDao.updOrderPush(id, status, procinfo, String.valueOf(System.currentTimeMillis() - begintime), pushid);
				} else {
					// The three-argument form is used on failure; elapsed time and push id are
					// passed only on success.
					kuaishouDao.updOrderPush(id, status, procinfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed update changes only procinfo in the log; status stays as computed.
				procinfo = "更新数据出现异常，" + e.getMessage();
			}
			logMap.put("jobname", "KuaishouPushOrderJob");
			logMap.put("status", status);
			logMap.put("procinfo", procinfo);
			logMap.put("pushid", pushid);
			logger.info(JsonUtil.objectToJson(logMap));
		}
	}
}
