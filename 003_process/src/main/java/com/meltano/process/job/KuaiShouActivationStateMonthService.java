/*
 * Queries the activation state of one user's order from the partner interface, stores the answer
 * in an activation record, and writes a final status code back to the order. run builds the
 * request through queryService and reads the JSON result. For results "0" and "1" it calls
 * insertOrUpdateData; any other outcome or exception yields code "3". The finally block counts
 * down the shared latch, records the code with updOrderValidData and logs one JSON line per order.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.bean.KuaiShouActivationBean;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.IdGenerateUtil;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

class KuaiShouActivationStateMonthService implements Runnable {
	private static Logger logger = Logger.getLogger("kuaishouactivationstatemonth");
	private CountDownLatch threadSignal;
	private KuaishouDao kuaishouDao;
	private KuaiShouActivationBean hm;

	public KuaiShouActivationStateMonthService(CountDownLatch threadSignal, KuaiShouActivationBean hm,
			KuaishouDao kuaishouDao) {
		this.threadSignal = threadSignal;
		this.hm = hm;
		this.kuaishouDao = kuaishouDao;
	}

	@Override
	public void run() {
		Map<String, Object> logMap = new HashMap<String, Object>();
		logMap.put("userinfo", hm);
		String userid = hm.getUserid(); 
		String id = hm.getOrderid();
		KuaiShouActivationBean activationBean = new KuaiShouActivationBean();
		activationBean.setUserid(userid);
		activationBean.setOrderid(id);
		
		// Status written back to the order. It stays "0" whenever the interface answered with
		// result "0" or "1", and becomes "3" on any other answer or on an exception.
		String resultcode = "0";

		try {
			String resp = queryService(logMap);
			// A null parse result, or a result other than "0" or "1", falls through to the failure
			// branch below.
			JSONObject json = JSON.parseObject(resp);
			Map map = JSONObject.parseObject(resp, Map.class);
			if(json != null && "0".equals(json.getString("result"))){
				// A missing result, errorcode or data key throws on toString and is caught below,
				// which marks the order "3".
				activationBean.setResultcode(map.get("result").toString());
				activationBean.setErrorinfo(map.get("errorcode").toString());
				activationBean.setData(map.get("data").toString());
				Map infoMessage = (Map) map.get("data");
				String status = null;
				String actype = null;
				String updatetim = null;
				// Each of status, actype and updatetime is read in its own try, so an absent key
				// leaves only that field null. A null data object throws at isEmpty and ends as
				// "3".
				if(!infoMessage.isEmpty()){
					try {
						status = infoMessage.get("status").toString();
					} catch (Exception e) {
						status = null;
					}
					try {
						 actype = infoMessage.get("actype").toString();
					} catch (Exception e) {
						actype = null;
					}
					try {
						 updatetim = infoMessage.get("updatetime").toString();
					} catch (Exception e) {
						updatetim = null;
					}
				}
				activationBean.setStatus(status);
				activationBean.setActype(actype);
				activationBean.setUpdatetime(updatetim);
				insertOrUpdateData(hm, activationBean);
			}else if(json != null && "1".equals(json.getString("result"))){
				// A result of "1" stores only the result and error code, leaving status, actype
				// and updatetime unset on the record.
				activationBean.setResultcode(map.get("result").toString());
				activationBean.setErrorinfo(map.get("errorcode").toString());
				insertOrUpdateData(hm, activationBean);
			}else{
				resultcode = "3";
				logger.info(userid+"=======>调快手激活状态查询接口失败");
			}
			
		} catch (Exception e) {
			resultcode = "3";
			logger.info(userid+"=======>处理数据失败" + e.getMessage() + e);
			
			System.out.println(userid+"=======>处理数据失败" + e.getMessage() + e);
		} finally {
			// The latch is released before the status update, so a thread waiting on it can resume
			// while this order's final write is still running.
			threadSignal.countDown();
			try {
				// Runs on every path, including failures. A false return is only logged, and an
				// exception from the update is caught so the log line below is still written.
				boolean flag = kuaishouDao.updOrderValidData(id, resultcode);
				if (!flag) {
					logger.info("无数据更新");
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.info("更新数据出现异常，"+e.getMessage());
			}
			logMap.put("jobname", "KuaiShouActivationStateMonthJob");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			logMap.put("endtime", time);
			logger.info(JsonUtil.objectToJson(logMap));
		}
	}

	/**
	 * If an activation record already exists for the order id, copies the source order's non-empty
	 * ordertime, orderchannel, orderchannel2 and canceltime onto the new values and updates the
	 * record. Otherwise it also copies spid and spname, assigns a fresh uuid6 id and inserts. Null
	 * or empty source fields are left unset. A SQLException propagates to run and turns the status
	 * into "3".
	 */
	private void insertOrUpdateData(KuaiShouActivationBean hm, KuaiShouActivationBean activationBean) throws SQLException {
    	KuaiShouActivationBean bean = kuaishouDao.getKSActivate(activationBean.getOrderid());
    	if(bean != null){
			// 更新，无需考虑spid和spname
    		if(!StringUtils.isEmpty(hm.getOrdertime())){
        		activationBean.setOrdertime(hm.getOrdertime());
        	}
    		if(!StringUtils.isEmpty(hm.getOrderchannel())){
    			activationBean.setOrderchannel(hm.getOrderchannel());
       	}
    		if(!StringUtils.isEmpty(hm.getOrderchannel2())){
       		activationBean.setOrderchannel2(hm.getOrderchannel2());
    		}
       	if(!StringUtils.isEmpty(hm.getCanceltime())){
        		activationBean.setCanceltime(hm.getCanceltime());
        	}
			kuaishouDao.updKSActivate(activationBean);
		}else {
			
			activationBean.setId(IdGenerateUtil.uuid6());
    		if(!StringUtils.isEmpty(hm.getSpid())){
    			activationBean.setSpid(hm.getSpid());
    		}
        	if(!StringUtils.isEmpty(hm.getSpname())){
        		activationBean.setSpname(hm.getSpname());
        	}
        	if(!StringUtils.isEmpty(hm.getOrdertime())){
        		activationBean.setOrdertime(hm.getOrdertime());
        	}
        	if(!StringUtils.isEmpty(hm.getOrderchannel())){
        		activationBean.setOrderchannel(hm.getOrderchannel());
        	}
        	if(!StringUtils.isEmpty(hm.getOrderchannel2())){
        		activationBean.setOrderchannel2(hm.getOrderchannel2());
        	}
        	if(!StringUtils.isEmpty(hm.getCanceltime())){
        		activationBean.setCanceltime(hm.getCanceltime());
        	}
			kuaishouDao.inserttimeKSActivate(activationBean);
		}
	}

	private String queryService(Map<String, Object> logMap) {
		// The endpoint can be overridden with the kuaishou.activeurl system property.
		String baseurl = System.getProperty("kuaishou.activeurl", "http://api.gifshow.com/rest/n/partner/cucc/callback/check/active");
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String userid = hm.getUserid();

		try {
			// If encoding fails, the plain user id is used for the signature and no usermob
			// parameter is sent.
			userid = DesUtil.encode(userid, "DES_KEY_PLACEHOLDER");
			paramsMap.put("usermob", userid);
			logMap.put("userid", userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuffer stringBuffer = new StringBuffer();
		// The signature is the MD5 of the user id (encoded when encoding worked) followed by the
		// application key, cut to its first 16 characters when longer.
		String str = stringBuffer.append(userid).append("APP_KEY_PLACEHOLDER").toString();
		String sign = MD5.MD5Encode(str);
		if (sign != null && sign.length() > 16) {
			sign = sign.substring(0, 16);
		}
		paramsMap.put("sign", sign);
		logMap.put("sign", sign);
		String result = "";
		try {
			// A failed post is logged and returns the unchanged initial value instead of throwing
			// to run.
			result = URLUtil.postJson(baseurl, JsonUtil.objectToJson(paramsMap));
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("调查询快手激活状态接口失败" + e.getMessage() + e);
		}
		return result;
	}

}
