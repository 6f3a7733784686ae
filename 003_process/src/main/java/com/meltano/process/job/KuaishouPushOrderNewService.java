/*
 * Runs as one task of a batch: the job gives each row's map to its own instance and waits on the
 * shared CountDownLatch. The finally block counts that latch down, so the wait ends even when the
 * insert throws. The insert, the row update and a JSON log line happen in that order. A failed
 * update shows only in the log, as 8001.
 */
package com.meltano.process.job;

import com.meltano.process.bean.KuaishouPushBean;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Queues the first-month push of one TD_KUAISHOU_FIRSTMONTH row (marked "2" by the job) as a
 * pending pushtype "1" record, then ends the row through updFirstMonthRc: "0" with realflag "1"
 * and the next month's first day as CALCULATEDATE (from then on KuaishouPushMonthNewJob takes it),
 * or back to "1" when it fails.
 */
class KuaishouPushOrderNewService implements Runnable {
	private static Logger logger = Logger.getLogger("kuaishouorderpush");

	private int totalSize;
	private CountDownLatch threadSignal;
	/**
	 * Row map keyed by upper-case column names such as ID, USERID and SPID.
	 */
	private HashMap hm;
	private KuaishouDao kuaishouDao;

	public KuaishouPushOrderNewService(int totalSize, CountDownLatch threadSignal, HashMap hm, KuaishouDao kuaishouDao) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.hm = hm;
		this.kuaishouDao = kuaishouDao;
	}

	@Override
	public void run() {
		Map logMap = new HashMap();
		logMap.put("userinfo", hm);
		String id = hm.get("ID").toString();
		// 8000 stays the result unless the insert completes, which sets it to 0.
		String resultcode = "8000";
		String errorinfo = "";
		try {
			KuaishouPushBean pushBean = new KuaishouPushBean();
			pushBean.setId(kuaishouDao.getNo());
			pushBean.setSerial_number(hm.get("USERID").toString());
			// The push month uses the pattern yyyyMM and is taken from the clock at run time, not
			// from the row.
			pushBean.setPushmonth(new SimpleDateFormat("yyyyMM").format(new Date()));
			pushBean.setPushtype("1");
			pushBean.setResultcode("1");
			pushBean.setResultinfo("待处理");
			pushBean.setSpids(hm.get("SPID").toString());
			kuaishouDao.insertPush(pushBean);
			resultcode = "0";
			errorinfo = "添加订购推送到推送表";
		} catch (Exception e) {
			e.printStackTrace();
			errorinfo = "处理数据出现异常，" + e.getMessage();
		} finally {
			// The count-down comes before the row update, so the waiting job can go on while this
			// update is still running.
			threadSignal.countDown();
			try {
				// Success writes realflag 1 and the next calculation date; failure sets the row
				// back to 1.
				if ("0".equals(resultcode)) {
					kuaishouDao.updFirstMonthRc(id, resultcode, errorinfo, "1", getCalculatedate());
				} else {
					kuaishouDao.updFirstMonthRc(id, "1", null, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorinfo = "更新数据出现异常，" + e.getMessage();
				// 8001 replaces the earlier code, so the log shows that the update failed rather
				// than the insert.
				resultcode = "8001";
			}
			logMap.put("jobname", "KuaishouPushOrderNewJob");
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logger.info(JsonUtil.objectToJson(logMap));
		}
	}

	/**
	 * 下月1日00:30:01，yyyyMMddHHmmss
	 */
	private String getCalculatedate() {
		Calendar calendar = Calendar.getInstance();
		// Adding a month first and then setting day 1 always lands on the first of next month:
		// from the 31st, add gives the last day of a 30-day next month, then day 1. The time part
		// is the fixed suffix appended below, not the calendar's clock.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "003001";
	}
}
