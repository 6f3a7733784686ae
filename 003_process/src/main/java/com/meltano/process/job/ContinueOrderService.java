/*
 * Bills one continued-delivery record. It reads the endpoint address from the dictionary, calls it
 * over HTTP with the record's userid, cpid, spid and activityType, and takes resultcode from the
 * JSON reply. The outcome is then logged and saved through ContinueOrderDao.
 */
package com.meltano.process.job;

import com.meltano.process.bean.ContinueBean;
import com.meltano.process.bean.ContinueLogBean;
import com.meltano.process.dao.ContinueOrderDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.util.URLUtil;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class ContinueOrderService implements Runnable{
	private static Logger logger = Logger.getLogger("continueOrder");
	private int totalSize;
	/**
	 * Shared by every task in a batch; its remaining count yields the progress figure in the log.
	 */
	private CountDownLatch threadSignal;
	private ContinueBean continueBean;
	
	public ContinueOrderService(int totalSize, CountDownLatch threadSignal,ContinueBean continueBean) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.continueBean = continueBean;
	}
	
	@Override
	public void run() {
		ContinueLogBean logBean = new ContinueLogBean();  // 续送接口日志类
		logBean.setUserid(continueBean.getUserid());
		long startime = System.currentTimeMillis();    // 开始当前时间
		String continueOrderUrl="";  //接口地址
		try {
			// The task is built with new in the job, so its DAOs come from the Spring context
			// rather than injection.
			DictionaryDao dictionaryDao = (DictionaryDao) SpringContextUtil.getBean(DictionaryDao.class);
			continueOrderUrl = dictionaryDao.getValue("continueOrderUrl");  
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.error("查字典表获取接口地址出现异常，"+ e1.getMessage());
			// Falls back to the continue.orderurl system property, else to the built-in default
			// ending in "?".
			continueOrderUrl =  System.getProperty("continue.orderurl", "http://172.16.1.81:809/video-activity/continueOrder?");
		}
		String href = continueOrderUrl
				+ "userid=" + continueBean.getUserid()   
				+ "&cpid=" + continueBean.getCpid()
				+ "&spid=" + continueBean.getSpid()
				+ "&activityType=" + continueBean.getActivityType();
		logBean.setReq(href);
		String result="1";  //结果
		String errorinfo="";  //错误信息
		try {
			result = URLUtil.get(href,15*1000);    // 调用续送计费接口，获取结果
			logBean.setRsp(result);
			Map<?, ?> map = JsonUtil.jsonToMap(result);// 获取结果
			// "0" means success; any other code also takes errorinfo from the reply.
			result = (String) map.get("resultcode");  
			if(!result.equals("0")) {  //resultcode非0表示有异常 
				errorinfo = (String) map.get("errorinfo");
			}
			long times = System.currentTimeMillis()-startime;
			logBean.setTimes(String.valueOf(times));  // 执行时间
		} catch (Exception e) {
			// "2" marks any failure in the call or parsing, including a missing resultcode, whose
			// equals call throws.
			result="2";
			e.printStackTrace();
			logger.error(continueBean.getUserid() + "调续订接口出现异常，" + e.getMessage());
		}finally{
			// Counting down in finally, before logging, makes each task count exactly once; for
			// example with totalSize 100 and 30 finished tasks, getCount is 70 and the log shows
			// [100/30].
			threadSignal.countDown();// 计数器减一

			logger.info("续送[" + continueBean.getUserid()+","
					  + continueBean.getCpid() + "]:结果=" + result
					  + "[" + totalSize + "/" + (totalSize-threadSignal.getCount())+"],花费时间："
					  + (System.currentTimeMillis()-startime)+"/ms");//打印log
			logger.info(JsonUtil.objectToJson(logBean));  // 打印续送接口日志类
			// A failed save is only logged; the latch has already been counted down.
			try {
				ContinueOrderDao continueOrderDao = (ContinueOrderDao) SpringContextUtil
						.getBean(ContinueOrderDao.class);
				continueOrderDao.saveResult(continueBean.getUserid(), result, 
						errorinfo,continueBean.getCpid(),continueBean.getSpid());
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(continueBean.getUserid() + "更新续订状态出现异常，" + e.getMessage());
			}
		}
	}
	
}
