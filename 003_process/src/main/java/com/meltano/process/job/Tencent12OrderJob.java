/*
 * Reads unsynced Tencent12 records through the DAO and, for each one, sends an order request and
 * then a joinActivity request over HTTP GET. Both requests encrypt a user id with AES and then
 * DES, and sign fixed fields with an MD5 digest that includes a shared password. The password
 * itself is never sent in the URL. The base address comes from the tencent12.orderurl system
 * property, with a built-in default. giveVip takes the bean but builds its request only from
 * constant values. doProcess catches errors per record, so one failed record does not stop the
 * batch.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.common.util.AESUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.bean.Tencent12Bean;
import com.meltano.process.dao.Tencent12Dao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class Tencent12OrderJob {
	@Autowired
	private Tencent12Dao tencent12Dao;
	
	private static Logger log = Logger.getLogger(Tencent12OrderJob.class);
	/**
	 * Read once, when the class loads, so changing the property later has no effect on this job.
	 */
	private static final String orderurl =System.getProperty("tencent12.orderurl", "http://203.0.113.10:86/activity/order?"); 
	private static final String viperurl ="http://203.0.113.10:86/activity/order?"; 

	/**
	 * For each bean, giveVip runs only if order did not throw. Any exception from either call is
	 * logged and the loop continues with the next bean.
	 */
	public void doProcess() throws Exception{
		// The DAO decides which records count as unsynced; a null or empty list makes the run a
		// no-op.
		List<Tencent12Bean> list = tencent12Dao.queryUnSync();
		if(list!=null && list.size()>0){
			for(Tencent12Bean tencent12Bean:list){
				try {
					order(tencent12Bean);
					giveVip(tencent12Bean);
				} catch (Exception e) {
					log.error("Tencent12 order failed for userid " + tencent12Bean.getUserid(), e);
				}
			}
		}
		
	}

	public void order(Tencent12Bean tencent12Bean) throws Exception{
		String url = orderurl;
		String userid = tencent12Bean.getUserid();
		String cpid = "tencent";
		String spid = "85";
		String pwd = "PASSWORD_PLACEHOLDER";
		// The timestamp is in Unix seconds, not milliseconds, and the same string is used both in
		// the signature and as a query parameter.
		String timestamp = System.currentTimeMillis()/1000 + "";
		
		// The id is AES-encrypted first and the result is DES-encoded with pwd. The signature on
		// the next line covers this encoded form, not the raw userid.
		userid = DesUtil.encode(AESUtil.encrypt(userid, "AES_KEY_PLACEHOLDER"), pwd);
		String signature = MD5.MD5Encode(cpid + spid + userid + pwd + timestamp);
		System.out.println(signature);
		// Only userid is URL-encoded, after signing, so the server must decode it before it checks
		// the signature.
		url = url+"cpid="+cpid+"&spid="+spid+"&userid="+URLEncoder.encode(userid, "utf-8")+"&signature="+signature+"&timestamp="+timestamp+"&ordertype=2";
		
		System.out.println(url);
		String result = URLUtil.get(url);
		
		@SuppressWarnings("rawtypes")
		Map map = JsonUtil.jsonToMap(result);
		
		// Any resultcode other than the string "0" becomes a BusinessException carrying the code
		// and errorinfo. doProcess logs that exception and skips giveVip for this record.
		if(!map.get("resultcode").equals("0")){
			throw new BusinessException((String)map.get("resultcode"),(String)map.get("errorinfo"));
		}
	}

	/**
	 * Builds a joinActivity request, beside the order address (".../activity/order?" gives
	 * ".../activity/joinActivity?"), whose signature covers userid+userval+pwd+timestamp. The
	 * response is only printed and no result code is read, so a business failure never throws
	 * here.
	 */
	public void giveVip(Tencent12Bean tencent12Bean) throws UnsupportedEncodingException, BusinessException, Exception{
		String url = orderurl;
		url = url.substring(0, url.lastIndexOf('/') + 1) + "joinActivity?";
		String userid = "13800000000";
		String pwd = "PASSWORD_PLACEHOLDER";
		
		userid = DesUtil.encode(AESUtil.encrypt(userid, "AES_KEY_PLACEHOLDER"), pwd);
		String timestamp = "1";
		String activetype = "6";
		String usertype = "1";
		String userval = "100000001";
		
		String signature = MD5.MD5Encode(userid + userval + pwd + timestamp);
		
		url = url+"userid="+URLEncoder.encode(userid,"utf-8")+"&signature="+signature+"&timestamp="+timestamp+"&activetype="+activetype+"&usertype="+usertype+"&userval="+userval;
		System.out.println(url);
		String result = URLUtil.get(url);
		System.out.println(result);
	}
	
}
