/*
 * Handles one order record per run for the monthly push. It checks that the record's SPID has a
 * config entry and that its order still exists, then gathers the distinct SPIDs of the user's
 * current subscriptions. It queues a pending type "2" push for the month unless one is already
 * there. run then releases the shared latch, writes the outcome back to the record through
 * updFirstMonthRc, and logs one JSON line built up in logMap.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.KuaishouPushBean;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class KuaishouPushMonthNewService implements Runnable {
	private static Logger logger = Logger.getLogger("kuaishoupushmonth");

	private int totalSize; // 执行任务数目

	private CountDownLatch threadSignal; // 计数器

	private List<String> spidsList;

	private String pushmonth;

	private KuaishouDao kuaishouDao;

	/**
	 * Row for one record; the code reads its ID, USERID and SPID keys.
	 */
	private HashMap hm;

	public KuaishouPushMonthNewService(int totalSize, CountDownLatch threadSignal, HashMap hm, String pushmonth,
			KuaishouDao kuaishouDao) {
		super();
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.hm = hm;
		this.pushmonth = pushmonth;
		this.kuaishouDao = kuaishouDao;
	}

	@Override
	public void run() {
		long begintime = System.currentTimeMillis();
		Map logMap = new HashMap();
		logMap.put("userinfo", hm);
		logMap.put("pushmonth", pushmonth);
		String resultcode = "-1";
		String errorinfo = "";
		String realflag = "";
		String id = hm.get("ID").toString();
		// The calculate date is fixed when the task starts, before any database work.
		String calculatedate = getCalculatedate();
		try {
			// pushService may put an "errorinfo" note into logMap even on success; that note
			// becomes the stored result text, and "ok" is used only when none was set.
			realflag = pushService(logMap);
			if (logMap.get("errorinfo") != null)
				errorinfo = logMap.get("errorinfo").toString();
			resultcode = "0";
			if ("".equals(errorinfo))
				errorinfo = "ok";
		} catch (Exception e) {
			if (e instanceof BusinessException) {
				errorinfo = ((BusinessException) e).getMessage();
				resultcode = ((BusinessException) e).getCode();
			} else {
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "处理数据出现异常，" + e.getMessage();
			}
		} finally {
			// The latch is counted down before the status update, so a thread awaiting it can be
			// released while this record is still being written.
			threadSignal.countDown(); // 线程结束时计数器减1
			try {
				// Codes 9055 and 8000 write status "1" with null text, flag and date. Every other
				// outcome, including the 9056 and 9057 rejections from pushService, is written and
				// logged as "0" with its message, so the logged code can differ from the thrown
				// one.
				if (("9055".equals(resultcode)) || ("8000".equals(resultcode))) {
					kuaishouDao.updFirstMonthRc(id, "1", null, null, null);
				} else {
					resultcode = "0";
					kuaishouDao.updFirstMonthRc(id, resultcode, errorinfo, realflag, calculatedate);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				errorinfo = "更新数据出现异常，" + ex.getMessage();
				resultcode = "8001";
			}
			logMap.put("jobname", "KuaishouPushMonthNewJob");
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logMap.put("realflag", realflag);
			logger.info(JsonUtil.objectToJson(logMap));
		}
	}

	private String pushService(Map logMap) throws Exception {
		String realflag = "";
		String userid = hm.get("USERID").toString();
		String id = hm.get("ID").toString();
		String spid = hm.get("SPID").toString();
		if (!kuaishouDao.hasAopConf(spid)) {
			throw new BusinessException("9057", spid + "在TB_SP_AOP_CONFIG表无配置", new String[0]);
		}
		HashMap orderRealMap = kuaishouDao.getOrderRealById(id);
		if (orderRealMap == null) {
			throw new BusinessException("9056", "订购关系表无订购数据", new String[0]);
		}
		List<HashMap> realList = kuaishouDao.getRealByUserid(hm.get("USERID").toString());
		if ((realList == null) || (realList.size() == 0)) {
			throw new BusinessException("9056", "当月无有效订购关系", new String[0]);
		}
		List<String> spidsList = new ArrayList();
		// Keeps each SPID once in first-seen order and joins them with "#"; SPIDs A, B, A give
		// "A#B".
		for (HashMap realtmp : realList) {
			if (!spidsList.contains(realtmp.get("SPID").toString()))
				spidsList.add(realtmp.get("SPID").toString());
		}
		String spids = "";
		for (String tmp : spidsList) {
			if ("".equals(spids))
				spids = spids.concat(tmp);
			else
				spids = spids.concat("#").concat(tmp);
		}
		logMap.put("spids", spids);

		// Type "2" marks the monthly push; any existing row for this user and month means nothing
		// is inserted and the flag stays empty.
		List<HashMap> dataList = this.kuaishouDao.queryPush(userid, this.pushmonth, "2");
		if ((dataList != null) && (dataList.size() != 0)) {
			logMap.put("errorinfo", "当月已推送");
		} else {
			KuaishouPushBean pushBean = new KuaishouPushBean();
			String pushid = kuaishouDao.getNo();
			pushBean.setSerial_number(userid);
			pushBean.setId(pushid);
			pushBean.setPushmonth(pushmonth);
			pushBean.setPushtype("2");
			pushBean.setResultcode("1");
			pushBean.setResultinfo("待处理");
			pushBean.setSpids(spids);
			kuaishouDao.insertPush(pushBean);
			// The flag "2" is returned only when a new row was inserted.
			realflag = "2";
			logMap.put("errorinfo", "添加月初推送到推送表");
		}

		return realflag;
	}

	private String getCalculatedate() {
		SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		// Fields 2 and 5 are Calendar.MONTH and Calendar.DAY_OF_MONTH. Moving ahead one month and
		// then setting day 1 gives the first of next month, so a run in December yields January 1
		// of the following year, formatted yyyyMMdd with the fixed suffix appended.
		calendar.add(2, 1);
		calendar.set(5, calendar.getActualMinimum(5));
		return dft.format(calendar.getTime()).concat("003001");
	}
}
