/*
 * Runs one membership-continuation request per ContinueBean on a worker thread. It reads the
 * interface address from the dictionary table, fills province and area from the userid prefix,
 * looks up the activity type, then calls the interface over HTTP and parses the JSON resultcode.
 * Whatever happens, the finally block counts down the shared latch, writes a JSON request/response
 * log line, and stores the result code and error text through ContinueOrderDao. The fh branch is
 * taken only when both fhcpid and fhspid are non-empty, and it changes the activity lookup, the
 * URL parameters and the save call together.
 */
package com.meltano.process.job;

import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.ContinueBean;
import com.meltano.process.bean.ContinueLogBean;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.CallerAreacodeDao;
import com.meltano.process.dao.ContinueOrderDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.util.URLUtil;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 会员续送
 * 
 */
class ContinueService implements Runnable {

	/**
	 * Separate logger that receives one JSON line per request; the class logger below carries
	 * progress and errors.
	 */
	private static Logger logger = Logger.getLogger("continueVip");
	private static Logger log = Logger.getLogger(ContinueService.class);

	/**
	 * Size of the whole batch, used only to print progress against the shared latch.
	 */
	private int totalSize; // 总数
	/**
	 * Shared with the other tasks of the same batch; each run counts it down once, in finally.
	 */
	private CountDownLatch threadSignal;
	private ContinueBean continueBean;

	public ContinueService(final int totalSize,
			final CountDownLatch threadSignal, final ContinueBean continueBean) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.continueBean = continueBean;
	}

	@Override
	public void run() {
		ContinueLogBean logBean = new ContinueLogBean();
		logBean.setUserid(continueBean.getUserid());
		long startime = System.currentTimeMillis();
		// 获取接口地址
		String continueVipUrl = "";
		try {
			DictionaryDao dictionaryDao = (DictionaryDao) SpringContextUtil
					.getBean(DictionaryDao.class);
			continueVipUrl = dictionaryDao.getValue("continueVipUrl");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("查字典表获取接口地址出现异常，" + e.getMessage());
			// Fallback used when the dictionary lookup throws; a system property can override the
			// built-in default address.
			continueVipUrl = System.getProperty("continue.vipurl", "http://10.199.99.144:8090/video-activity/continueVip?");
		}

		// 根据手机号获取省、地市
		try {
			CallerAreacodeDao callerAreacodeDao = (CallerAreacodeDao) SpringContextUtil
					.getBean(CallerAreacodeDao.class);
			// The first seven characters of userid are the lookup key; a shorter userid throws, is
			// caught below, and leaves province and area unset.
			AreaInfo areaInfo = callerAreacodeDao.findByCallerhead(continueBean
					.getUserid().substring(0, 7));
			if (areaInfo != null) {
				continueBean.setProvince(areaInfo.getProvince());
				continueBean.setArea(areaInfo.getArea());
			}
			// 查询ACTIVETYPE
			ActivityConfigDao activityConfigDao = (ActivityConfigDao) SpringContextUtil
					.getBean(ActivityConfigDao.class);
			ActivityConfigBean activityConfigBean = null;
			// The province filled in just above is part of this lookup's key, so the area lookup
			// must run first.
			if (!StringUtils.isEmpty(continueBean.getFhcpid())
					&& !StringUtils.isEmpty(continueBean.getFhspid())) {
				activityConfigBean = activityConfigDao
						.findByCallerhead(continueBean.getFhcpid(),
								continueBean.getFhspid(),
								continueBean.getProvince());
			} else {
				activityConfigBean = activityConfigDao
						.findByCallerhead(continueBean.getCpid(),
								continueBean.getSpid(),
								continueBean.getProvince());
			}
			if (activityConfigBean != null) {
				continueBean.setActivityType(String.valueOf(activityConfigBean
						.getActiveType()));
			}
		} catch (Exception e) {
			log.error("查询ACTIVETYPE出现异常，" + e.getMessage());
		}
		// Values are concatenated directly, so a null field becomes the literal text null in the
		// query.
		String href = continueVipUrl + "userid=" + continueBean.getUserid()
				+ "&cpid=" + continueBean.getCpid() + "&spid="
				+ continueBean.getSpid() + "&activityType="
				+ continueBean.getActivityType() + "&vippool="
				+ continueBean.getVippool() + "&orderchannel2="
				+ continueBean.getOrderchannel2() + "&cancelchannel2="
				+ continueBean.getCancelchannel2();
		// FHCPID转换
		if (!StringUtils.isEmpty(continueBean.getFhcpid())
				&& !StringUtils.isEmpty(continueBean.getFhspid())) {
			href = continueVipUrl + "userid=" + continueBean.getUserid()
					+ "&cpid=" + continueBean.getCpid() + "&spid="
					+ continueBean.getSpid() + "&activityType="
					+ continueBean.getActivityType() + "&vippool="
					+ continueBean.getVippool() + "&fhcpid="
					+ continueBean.getFhcpid() + "&fhspid="
					+ continueBean.getFhspid() + "&orderchannel2="
					+ continueBean.getOrderchannel2() + "&cancelchannel2="
					+ continueBean.getCancelchannel2();
		}

		logBean.setReq(href);

		// The stored result is the interface's resultcode, where 0 means success, or 2 when the
		// call or the parsing fails.
		String result = "1";
		String errorinfo = "";
		try {
			result = URLUtil.get(href, 15000);
			logBean.setRsp(result);
			// 解析json返回值
			Map<?, ?> map = JsonUtil.jsonToMap(result);
			result = (String) map.get("resultcode");
			// A missing resultcode makes result null, so this throws and is handled below as a
			// parsing failure.
			if (!result.equals("0")) {
				errorinfo = (String) map.get("errorinfo");
			}
			logBean.setTimes(String.valueOf(System.currentTimeMillis()
					- startime));
		} catch (Exception e) {
			result = "2";
			// An empty response means the call itself failed and is reported as a timeout;
			// otherwise the body arrived but could not be parsed.
			if (StringUtils.isEmpty(logBean.getRsp())) {
				errorinfo = "调续送接口超时";
			} else {
				errorinfo = "解析返回值出现异常";
			}
			e.printStackTrace();
		} finally {
			// Counting down first ensures the batch latch reaches zero even if the logging or
			// saving below fails.
			threadSignal.countDown();
			// The done count is totalSize minus the remaining count; for example, 100 tasks with
			// 97 left prints [100/3].
			log.info("会员续送[" + continueBean.getUserid() + ","
					+ continueBean.getCpid() + "]:结果=" + result + "["
					+ this.totalSize + "/" + (totalSize - threadSignal.getCount())
					+ "],花费时间：" + (System.currentTimeMillis() - startime)
					+ "/ms");
			logger.info(JsonUtil.objectToJson(logBean));
			try {
				ContinueOrderDao continueOrderDao = (ContinueOrderDao) SpringContextUtil
						.getBean(ContinueOrderDao.class);
				// fhcpid转换
				if (!StringUtils.isEmpty(continueBean.getFhcpid())
						&& !StringUtils.isEmpty(continueBean.getFhspid())) {
					continueOrderDao.saveVipResultByFh(continueBean.getUserid(),
							result, errorinfo, continueBean.getCpid(),
							continueBean.getSpid(), continueBean.getFhcpid(),
							continueBean.getFhspid());
				} else {
					continueOrderDao.saveVipResult(continueBean.getUserid(),
							result, errorinfo, continueBean.getCpid(),
							continueBean.getSpid());
				}
			} catch (SQLException e) {
				log.error("保存续送结果出现异常[" + continueBean.getUserid() + ","
						+ continueBean.getCpid() + "]:结果=" + result
						+ ",errorinfo=" + errorinfo, e);
			}
		}
	}
}
