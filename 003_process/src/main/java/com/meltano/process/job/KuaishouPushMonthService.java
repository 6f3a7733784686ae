/*
 * Queues one user's monthly push. It joins the given SPID list with "#", refuses with code 9061
 * when a type "2" push already exists for that user and month, and otherwise inserts a pending
 * push row under a new number from getNo. Whatever the outcome, run releases the shared latch and
 * logs the result code and text as one JSON line; it writes nothing back to an order record.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.KuaishouPushBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class KuaishouPushMonthService implements Runnable {
	private static Logger logger = Logger.getLogger("kuaishoupush");

	private int totalSize;
	private CountDownLatch threadSignal;
	private String userid;
	private List<String> spidsList;
	private String pushmonth;
	private DictionaryDao dictionaryDao;
	private KuaishouDao kuaishouDao;

	public KuaishouPushMonthService(int totalSize, CountDownLatch threadSignal, String userid, List<String> spidsList, String pushmonth, KuaishouDao kuaishouDao,
			DictionaryDao dictionaryDao) {
		super();
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.userid = userid;
		this.spidsList = spidsList;
		this.pushmonth = pushmonth;
		this.kuaishouDao = kuaishouDao;
		this.dictionaryDao = dictionaryDao;
	}

	@Override
	public void run() {
		long begintime = System.currentTimeMillis();
		Map logMap = new HashMap();
		logMap.put("userid", this.userid);
		logMap.put("pushmonth", this.pushmonth);
		String pushid = "";
		String resultcode = "-1";
		String errorinfo = "";
		boolean hasinvoke = false;
		try {
			String spids = "";
			// An empty list leaves spids as "" and the push is still inserted; a list X, Y gives
			// "X#Y".
			for (String tmp : spidsList) {
				if ("".equals(spids))
					spids = spids.concat(tmp);
				else
					spids = spids.concat("#").concat(tmp);
			}
			logMap.put("spids", spids);

			List<HashMap> dataList = this.kuaishouDao.queryPush(userid, pushmonth, "2");
			if ((dataList != null) && (dataList.size() > 0))
				throw new BusinessException("9061", "重复推送", new String[0]);
			KuaishouPushBean pushBean = new KuaishouPushBean();
			pushid = this.kuaishouDao.getNo();
			pushBean.setSerial_number(userid);
			pushBean.setId(pushid);
			pushBean.setPushmonth(this.pushmonth);
			pushBean.setPushtype("2");
			pushBean.setResultcode("1");
			pushBean.setResultinfo("待处理");
			pushBean.setSpids(spids);
			this.kuaishouDao.insertPush(pushBean);
			resultcode = "0";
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
			// Counted down in finally so the task releases the latch once, whether it inserted,
			// refused or failed.
			this.threadSignal.countDown();
			logMap.put("jobname", "KuaishouPushMonthJob");
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logger.info(JsonUtil.objectToJson(logMap));
		}
	}
}
