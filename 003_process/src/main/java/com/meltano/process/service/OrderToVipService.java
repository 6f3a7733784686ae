/*
 * Grants a membership to a subscriber after an order, for one cpid/spid pair only, by calling a
 * signed HTTP endpoint whose address and credentials come from DictionaryDao. sendVip checks cpid,
 * spid and the day of the month, then builds the query with a fresh order id from getOrderIdByUUId
 * and reads resultcode from the JSON reply.
 */
package com.meltano.process.service;

import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.common.util.MD5;

import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OrderToVipService {
	private  Logger logger=Logger.getLogger("recivemq");
	private Logger log = Logger.getLogger(OrderToVipService.class);
	@Autowired
	private DictionaryDao dictionaryDao;
	public String sendVip(OrderBean orderBean) throws SQLException{
		// Stays "1" when any check fails, becomes "2" on any exception inside the try, and
		// otherwise holds the remote resultcode.
		String resultcode = "1";
		if(orderBean.getCpid().equals("youtu")){
			if(orderBean.getSpid().equals("1167")){
			String days = dictionaryDao.getValue("youkutwoDay");
			// Parsed outside the try, so a non-numeric dictionary value propagates as
			// NumberFormatException instead of returning "2".
			Integer nowday = Integer.parseInt(days) ;
			int day = new Date().getDate();
			// Day of the month compared with the configured value: with 15, only days 15 to 31
			// send the request.
			if(day >= nowday){
			try {
				logger.info("优酷20订购送7天会员，userId:" + orderBean.getUserid());
				String userid = orderBean.getUserid();
				String orderid = getOrderIdByUUId();
				String vipurl = dictionaryDao.getValue("youkutwoUrl");
				String apptype = "2";
				String channel = dictionaryDao.getValue("youkutwoChannel");
				// Seconds, not milliseconds; the same string is both signed and sent.
				String timestamp = System.currentTimeMillis()/1000+"";
				String usertype = "4";
				String userval = userid;
				String vipid = dictionaryDao.getValue("youkutwoVipid");
				String viptype = "1";
				String vipval = "1";
				String pwd = dictionaryDao.getValue("youkutwoPwd");
				String signature = MD5.MD5Encode(orderid + channel + vipid + userval + pwd +timestamp);//MD5(orderid+channel+vipid+userval+pwd+timestamp)
				signature = signature.toLowerCase();
				vipurl = vipurl + "?apptype="+apptype+"&orderid="+orderid+"&channel="+channel+"&timestamp="+timestamp+"&usertype="+usertype+"&userval="+userval+"&vipid="+vipid+"&viptype="+viptype+"&vipval="+vipval+"&signature="+signature;
				logger.info("vipurl: " + vipurl);
				String result = URLUtil.get(vipurl, 30000);
				logger.info("赠送会员结果=> userid: "+userid+", result: "+result);
				Map<?,?> map = JsonUtil.jsonToMap(result);
				// A reply without resultcode leaves null here, and the equals call below then
				// throws into the catch, so the method returns "2".
				resultcode = (String) map.get("resultcode");
				if (resultcode.equals("0")) {
					log.info("赠送成功");
				} 
			} catch (Exception e) {
				resultcode = "2";
				e.printStackTrace();
				logger.error("userid: " + orderBean.getUserid() + "赠送会员失败，" + e);
			}
			}
			}
		}
		return resultcode;
		}
	/**
	 * Appends a three-digit random number from 100 to 999 to the millisecond clock, so
	 * 1234567890123 and 456 give "1234567890123456".
	 */
	public static String getOrderIdByUUId() {
		long timestamp = System.currentTimeMillis();
		int randomNumber = (int) (Math.random()*900 + 100);
		StringBuffer bf = new StringBuffer();
		bf.append(timestamp);
		bf.append(randomNumber);
		return bf.toString();
	}

}
