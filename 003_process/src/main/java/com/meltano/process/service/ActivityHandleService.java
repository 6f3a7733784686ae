/*
 * Handles one activity order: type "0" registers the user for the activity and may then grant a
 * membership through a remote URL, and any other type cancels the user's participation. order and
 * cancel read and write the participant record through ActiveHandleDao. Their BusinessExceptions
 * are only logged by handle, so a rejected repeat order never reaches givevip.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.ActiveHandleDao;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.JsonUtil;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActivityHandleService {

	/**
	 * 日志对象
	 */
	private static Logger log = Logger.getLogger(ActivityHandleService.class);

	@Autowired
	private ActiveHandleDao activeHandleDao;

	@Autowired
	private ActivityConfigDao activityConfigDao;

	/**
	 * Read once when the class loads; the built-in address is used only when the activity.joinurl
	 * system property is unset.
	 */
	private static String url=System.getProperty("activity.joinurl", "http://203.0.113.10:8090/video-activity/joinActivity");
	
	/**
	 * 处理逻辑
	 * 
	 * @param orderBean
	 */
	public void handle(OrderBean orderBean) {
		log.info("活动" + JsonUtil.objectToJson(orderBean));
		try {
			if (orderBean.getOrderType().equals("0")) {
				order(orderBean);
				givevip(orderBean);
			} else {
				cancel(orderBean);
			}

		} catch (Exception e) {
			log.error(orderBean.getUserid(), e);
		}
		
	}

	/**
	 * 参加活动
	 * 
	 * @param orderBean
	 * @throws Exception
	 */
	public void order(OrderBean orderBean) throws Exception {
		OrderBean oldOrderBean = this.activeHandleDao.existUser(
				orderBean.getUserid(), orderBean.getCpid(),
				orderBean.getSpid(), String.valueOf(orderBean.getActiveType()));
		ActivityConfigBean activityConfigBean = this.activityConfigDao
				.findByCallerheadtype(orderBean.getCpid(), orderBean.getSpid(),
						orderBean.getProvince(),
						String.valueOf(orderBean.getActiveType()));
		System.out.println(JsonUtil.objectToJson(activityConfigBean));
		// A new participant gets vipstatus "2" when the config's vip is 0 and "5" otherwise, and
		// flowstatus "1" when flow is 0 and "8" otherwise; an existing one is rejected only when
		// canrepeat is 1, and for any other value nothing is written and handle still calls
		// givevip.
		if (oldOrderBean == null) {
			//判断用户是否足额赠送会员，若是则用户状态置为不用赠送
			if (activityConfigBean.getVip() == 0)
				orderBean.setVipstatus("2");
			else
				orderBean.setVipstatus("5");
			//判断用户是否足额赠送流量包
			if (activityConfigBean.getFlow() == 0)
				orderBean.setFlowstatus("1");
			else
				orderBean.setFlowstatus("8");
			//插入用户信息
			this.activeHandleDao.insertBeans(orderBean);
		} else {
			//非重复参加的活动，报活动重复参加的异常
			if(activityConfigBean.getCanrepeat()==1)
				throw new BusinessException("10001", "该活动不能重复参加");
		}
	}

	/**
	 * 取消订购
	 * 
	 * @param orderBean
	 * @throws Exception
	 */
	public void cancel(OrderBean orderBean) throws Exception {
		//校验用户合法性
		OrderBean oldOrderBean = this.activeHandleDao.existUser(
				orderBean.getUserid(), orderBean.getCpid(),
				orderBean.getSpid(), String.valueOf(orderBean.getActiveType()));
		if (oldOrderBean == null) {
			throw new BusinessException("10002", "该用户未参加活动");
		}
		// A record whose orderType is already "1" counts as cancelled, so a second cancel raises
		// 10003 instead of updating again.
		if (oldOrderBean.getOrderType().equals("1")) {
			throw new BusinessException("10003", "用户已退订");
		}
		// The stored id tells cancelOrder which record to change.
		orderBean.setId(oldOrderBean.getId());
		System.out.println("====>" + JsonUtil.objectToJson(orderBean));
		//修改用户活动状态
		this.activeHandleDao.cancelOrder(orderBean);
	}

	/**
	 * 调用接口赠送会员
	 * 
	 * @param orderBean
	 */
	public void givevip(OrderBean orderBean) {
		try {
			// Only cpid "youtu" with spid "21156" gets a membership; every other order returns
			// here.
			if (!(orderBean.getCpid().equals("youtu") && orderBean.getSpid().equals("21156"))) {
				return;
			}
			// 赠送会员
			String vipurl = url;
			String userid = orderBean.getUserid();
			String pwd = "YOUR_DES_KEY";
			userid = DesUtil.encode(userid, pwd);
			String timestamp = (System.currentTimeMillis() / 1000) + "";
			String activetype = "21";
			String usertype = "4";
			String userval = orderBean.getUserid();
			String vipname = "";
			vipname = URLEncoder.encode(vipname, "UTF-8");
			// The signature is the MD5 of the encoded userid, the plain userid, the key and the
			// timestamp in seconds, in that order; the URL carries the encoded userid but the
			// plain one as userval.
			String signature = MD5.MD5Encode(userid + userval + pwd
					+ timestamp);
			vipurl = vipurl + "?" + "userid="
					+ URLEncoder.encode(userid, "utf-8") + "&signature="
					+ signature + "&timestamp=" + timestamp + "&activetype="
					+ activetype + "&usertype=" + usertype + "&userval="
					+ userval + "&vipname=" + vipname;

			String result = URLUtil.get(vipurl);
			log.info("活动会员赠送结果" + orderBean.getUserid() + "," + result);
			Map<?,?> map = JsonUtil.jsonToMap(result);
			// Only resultcode "0" leads to the notification step; other replies and exceptions end
			// here, so handle does not learn that a grant failed.
			if (((String) map.get("resultcode")).equals("0")) {
				inserSmstMq(orderBean);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 赠送成功后的短信通知，当前为空实现
	 * @param orderBean
	 */
	public void inserSmstMq(OrderBean orderBean){
		
	}

}
