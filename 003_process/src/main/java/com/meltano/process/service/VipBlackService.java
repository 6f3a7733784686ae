/*
 * Puts a province's package onto the order and membership blacklists when that package is over 60
 * percent of the province's orders, then refreshes remote caches and notifies staff by SMS.
 * intoBlack gets per-province totals and the matching package count from BlackDao and skips
 * whitelisted packages. It inserts only missing blacklist rows, and after any insert it calls both
 * cache-clean URLs and runs sendMsg for each given userid. sendMsg signs and encrypts each request
 * on its own.
 */
package com.meltano.process.service;

import com.meltano.process.bean.VipBlackBean;
import com.meltano.process.dao.BlackDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.SHAUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VipBlackService {
	@Autowired
	private BlackDao blackDao;
	
	/**
	 * The three endpoint URLs can be overridden through JVM system properties; the defaults apply
	 * otherwise.
	 */
	private static String ORDER_CLEAN_URL = System.getProperty("vipblack.ordercleanurl", "http://203.0.113.10:8090/video-activity/cacheOper?cacheName=ECBConfig&ip=all");
	private static String VIP_CLEAN_URL = System.getProperty("vipblack.vipcleanurl", "http://203.0.113.10:8090/video-activity/cacheOper?cacheName=ECBJoinConfig&ip=all");
	private static String MSG_SEND_URL = System.getProperty("vipblack.smsurl", "http://203.0.113.20/smsorder/channelSmsSend.do?");
	private static String CHANNEL = "YOUR_CHANNEL";
	private static String PWD = "YOUR_PASSWORD";
	private Logger logger = Logger.getLogger("intoBlack");

	public void intoBlack(String cpid, String spid,List<String> userids)throws Exception{
		List<VipBlackBean> orderCounts = blackDao.getAllOrderCount(cpid,spid);
		double percent = 0.0;
		if (orderCounts!=null&&orderCounts.size()>0) {
			for(VipBlackBean vip : orderCounts){
				logger.info("findProvince"+vip.getProvince());
				VipBlackBean vipBlackBean = blackDao.getOrderCountBy(cpid,spid,vip.getProvince());
				if (vipBlackBean!=null) {
					// Share in percent with two decimals: 650 of 1000 gives 650*10000/1000 = 6500,
					// which is rounded and divided by 100.0 to give 65.0.
					percent = Math.round(vipBlackBean.getCount()*10000/vip.getCount())/100.0;
					logger.info("percent"+percent);
					if (percent > 60&&!blackDao.isOrderWhiteUser(cpid,spid,vip.getProvince(), vipBlackBean.getLimit())) {
						logger.info("findPackage"+vipBlackBean.getLimit());
						// Set when either blacklist gains a row, so caches are cleared and SMS
						// sent only if something changed.
						int flag = 0;
						if (!blackDao.isOrderBlackUser(cpid,spid,vip.getProvince(),vipBlackBean.getLimit())) {
							blackDao.insertOrderBlack(vipBlackBean);
							flag = 1;
							logger.info("加入订购黑名单成功");
						}
						
						if (!blackDao.isVipBlackUser(cpid, spid, vip.getProvince(), vipBlackBean.getLimit())) {
							vipBlackBean.setActivetype(blackDao.getActiveType(vipBlackBean));
							blackDao.insertVipBlack(vipBlackBean);
							flag = 1;
							logger.info("加入领取黑名单成功");
						}
						logger.info(flag);
						if (flag>0) {
							// Each clean URL is requested three times, and the responses are
							// ignored.
							for (int i = 0; i < 3; i++) {
								URLUtil.get(ORDER_CLEAN_URL);
								URLUtil.get(VIP_CLEAN_URL);
							}
							if (userids!=null&&userids.size()>0) {
								String content = vipBlackBean.getProvince()+"省 "+vipBlackBean.getLimit()+"套餐 腾讯20元产品最近10小时占比为"+percent+"%，已加入黑名单";
								logger.info(content);
								for(String userid : userids){
									sendMsg(CHANNEL, userid, PWD, content);
								}
							}
						}
						
					}
				}else{
					logger.info("无超额套餐");
				}
			}
		}else{
			logger.info("无超额省份");
		}
		
	
	}
	public void sendMsg(String channel ,String userid,String pwd,String content){
		String result = "";
		try {
			String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
			// Signed over the plain userid before it is DES-encrypted below, so these two steps
			// must stay in this order.
			String sign = SHAUtil.shaEncode(channel+userid+timestamp+pwd).toLowerCase();
			userid = URLEncoder.encode(DesUtil.encode(userid, pwd),"utf-8");
			content = URLEncoder.encode(content,"utf-8");
			String url = MSG_SEND_URL + "userid=" + userid + "&channel=" + channel + "&timestamp=" + timestamp + "&sign=" + sign + "&content=" + content;
			result = URLUtil.get(url);
			logger.info(url+"result="+result);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("短信发送失败"+result);
		}
		
	}
	

}
