/*
 * Checks one order row against the remote activation-check endpoint and records the result. run()
 * calls queryService, which posts the DES-encoded user id with a truncated MD5 sign, and then
 * parses the JSON reply. On result "0" or "1" the reply fields go into a new activation bean. That
 * bean updates the existing activation record for the row id or is inserted as a new one, filled
 * from the order relation. In every case the finally block counts down the shared latch and writes
 * the row status: "0" for a recognised reply, "3" otherwise.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.bean.KuaiShouActivationBean;
import com.meltano.process.bean.OrderRealationBean;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.IdGenerateUtil;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * 快手用户订购成功之后，查询激活状态
 *
 */
class KuaishouActivationStateService implements Runnable {
	private static Logger logger = Logger.getLogger("kuaishouactivationstate");
	/**
	 * Latch created by the job for the whole batch; each run counts it down exactly once, in its
	 * finally block.
	 */
	private CountDownLatch threadSignal;
	private KuaishouDao kuaishouDao;
	private KuaiShouActivationBean hm;
	
	public KuaishouActivationStateService(CountDownLatch httpThreadSignal,KuaiShouActivationBean hm,KuaishouDao kuaishouDao) {
		this.threadSignal = httpThreadSignal;
		this.hm = hm;
		this.kuaishouDao = kuaishouDao;
	}

	@Override
	public void run() {
		Map<String,Object> logMap = new HashMap<String, Object>();
		logMap.put("userinfo", hm);
		// 3为处理失败
		String acticationstatus = "1";
		String id = hm.getId();
		String userid = hm.getUserid();
		KuaiShouActivationBean activationBean = new KuaiShouActivationBean();
		// From here the status is "0" and changes only to "3", either for an unrecognised reply or
		// when an exception is thrown; the finally block writes whichever value it holds.
		acticationstatus = "0";
		try{
			String resp=queryService(logMap);
			// 处理返回数据
			JSONObject json = JSON.parseObject(resp);
			Map map = JSONObject.parseObject(resp,Map.class); 
			// Success reply: errorcode and data must be present and data must be an object. A
			// missing key or a wrong type throws here, and the catch records status "3".
			if(json != null && "0".equals(json.getString("result"))){
				activationBean.setResultcode(map.get("result").toString());
				activationBean.setErrorinfo(map.get("errorcode").toString());
				activationBean.setData(map.get("data").toString());
			    Map infoMessage =  (Map) map.get("data");
			    String status = null,actype = null,updatetim = null;
				// Each field is read on its own, so one missing key nulls only that field; an
				// empty data object leaves all three fields null.
				if (!infoMessage.isEmpty()) {
					try{status = infoMessage.get("status").toString();}catch(Exception e){status=null;}
					try{actype = infoMessage.get("actype").toString();}catch(Exception e){actype=null;}
					try{updatetim = infoMessage.get("updatetime").toString();}catch(Exception e){updatetim=null;}
				}        				
				activationBean.setStatus(status);
				activationBean.setActype(actype);
				activationBean.setUpdatetime(updatetim);
			}else if(json != null && "1".equals(json.getString("result"))){
				activationBean.setResultcode(map.get("result").toString());
				activationBean.setErrorinfo(map.get("errorcode").toString());
			}else{
				acticationstatus = "3";
				logger.info(id+"=======>调快手激活状态接口失败");
			}
			
			if("0".equals(acticationstatus)){
				OrderRealationBean orderRealationBean = kuaishouDao.getOrderRealationById(id);
				// The row id must match an order relation with a non-empty id; otherwise nothing
				// is saved and the status is still "0".
				if(orderRealationBean != null && !StringUtils.isEmpty(orderRealationBean.getId())){
					activationBean.setOrderid(id);
					// Existing activation record: update it, copying only the non-empty order
					// time, channel and cancel time. Otherwise insert a new record with a
					// generated id plus the user and sp fields.
					KuaiShouActivationBean bean=kuaishouDao.getKSActivate(id);
					if (bean != null) {
						if(!StringUtils.isEmpty(orderRealationBean.getOrdertime())){
							activationBean.setOrdertime(orderRealationBean.getOrdertime());
						}
						if(!StringUtils.isEmpty(orderRealationBean.getOrderchannel())){
							activationBean.setOrderchannel(orderRealationBean.getOrderchannel());
						}
						if(!StringUtils.isEmpty(orderRealationBean.getCanceltime())){
							activationBean.setCanceltime(orderRealationBean.getCanceltime());
						}
						kuaishouDao.updKSActivate(activationBean);
					}else{
						activationBean.setId(IdGenerateUtil.uuid6());
						activationBean.setUserid(orderRealationBean.getUserid());
						if(!StringUtils.isEmpty(orderRealationBean.getSpid())){
							activationBean.setSpid(orderRealationBean.getSpid());
						}
						if(!StringUtils.isEmpty(orderRealationBean.getSpname())){
							activationBean.setSpname(orderRealationBean.getSpname());
						}
						if(!StringUtils.isEmpty(orderRealationBean.getOrdertime())){
							activationBean.setOrdertime(orderRealationBean.getOrdertime());
						}
						if(!StringUtils.isEmpty(orderRealationBean.getOrderchannel())){
							activationBean.setOrderchannel(orderRealationBean.getOrderchannel());
						}
						if(!StringUtils.isEmpty(orderRealationBean.getCanceltime())){
							activationBean.setCanceltime(orderRealationBean.getCanceltime());
						}
						kuaishouDao.inserttimeKSActivate(activationBean);
					}
				}else{
					logger.info(id+"=======>订购关系表中无该数据");
				}
			}else{
				logger.info(userid+"=======>调快手激活状态查询接口失败");
			}
		}catch(Exception e){
			acticationstatus = "3";
			logger.error(id+"=======>处理快手激活状态出现异常，"+e.getMessage(), e);
		}finally {
			// The countdown comes before the status write, so the latch still drops if that write
			// throws.
			threadSignal.countDown(); 
			try{
				// If this write fails it is only logged, and the row keeps the "2" mark set by the
				// job.
				kuaishouDao.updOrderKuaiShouData(id, acticationstatus);
			}catch(Exception e){
				e.printStackTrace();
				logger.info("更新数据出现异常，"+e.getMessage());
			}
			logMap.put("jobname", "KuaishouActivationStateJob");
			logMap.put("activationBean", activationBean);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			logMap.put("time", time);
			logger.info(JsonUtil.objectToJson(logMap));
		}
	}
	
	/**
	 * The endpoint comes from the system property kuaishou.activeurl, with a built-in default. If
	 * DES encoding throws, usermob is left out of the request and the sign is built from the plain
	 * user id.
	 */
	private String queryService(Map<String,Object> logMap){
		String baseurl = System.getProperty("kuaishou.activeurl", "http://api.gifshow.com/rest/n/partner/cucc/callback/check/active");
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		String userid = hm.getUserid();
		try{
			userid = DesUtil.encode(userid,"DES_KEY_PLACEHOLDER");;
			paramsMap.put("usermob", userid);
			logMap.put("userid", userid);
		}catch(Exception e){
			e.printStackTrace();
		}
		StringBuffer stringBuffer = new StringBuffer();
		// The sign input is the encoded user id followed by a fixed suffix.
		String str = stringBuffer.append(userid)
		   .append("SIGN_SALT_PLACEHOLDER").toString();
		String sign = MD5.MD5Encode(str);
		// 签名MD5后取前16位
		if(sign != null && sign.length() > 16){
			sign = sign.substring(0, 16);
		}
		paramsMap.put("sign", sign);
		logMap.put("sign", sign);
		// When the post throws, the empty string returned here is not a recognised reply, so run
		// records status "3".
		String result = "";
		try {
			result = URLUtil.postJson(baseurl, JsonUtil.objectToJson(paramsMap));
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("调查询快手激活状态接口失败"+e.getMessage()+e);
		}
		return result;
	}
	
}
