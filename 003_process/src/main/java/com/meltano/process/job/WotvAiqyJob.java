/*
 * Sends a daily reminder about the previous day. If a record for that date already exists, it
 * stops. If queryData finds nothing, it records that no reminder is needed. Otherwise it texts a
 * fixed notice to each number in useridstr and records the recipient list. A failed send is logged
 * and does not stop the loop, and the day's record is inserted after all sends, whatever their
 * results.
 */
package com.meltano.process.job;

import com.meltano.process.dao.WotvAiqyDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.SHAUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class WotvAiqyJob
{
    
	private static Logger logger = Logger.getLogger(WotvAiqyJob.class);
	
	@Autowired
	private WotvAiqyDao dao;
	
	/**
	 * Comma-separated recipients; a blank value falls back to two built-in numbers.
	 */
	public String useridstr = "13800000001,13800000002,13800000003,13800000004,13800000005";

	public void doProcess() throws Exception {
		logger.info(">>>>>>>>>>>定时任务开始<<<<<<<<<<");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);//注意是负1
		String logdate = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
		// A positive count means the date was already handled, so later runs for the same date
		// send nothing.
		if(dao.querySMS(logdate)>0)
		{
			logger.info(">>>>>>已经处理。");
			return;
		}
		int count = dao.queryData();
		if(count<=0)
		{
			logger.info(">>>>>>没有新增收货地址，不需要发送短信。");
			// Flag 1 marks a day with nothing to send; flag 0 is stored after sending.
			dao.insert(logdate, "无需短信提醒", "1");
			return;
		}
		String [] userids = useridstr.split(",");
		// split never yields an empty array for this input, so the trim test is what catches a
		// blank list: "  " splits to one element, trims to "", and the defaults are used.
		if(userids==null || userids.length<=0 || "".equals(useridstr.trim()))
		{
			String [] useridsMR = {"13800000001","13800000003"};
			userids = useridsMR;
		}
		String content = new SimpleDateFormat("yyyy年MM月dd日").format(cal.getTime()) + "有新增收货地址，详情登录后台查看。需及时处理。";
		if(userids.length>0)
		{
			for(String userid : userids)
			{
				String resp = null;
				try {
					// sendSMS catches its own exceptions and returns null, so a null resp in the
					// log means the call failed.
					resp = sendSMS(userid, content);
				} catch (Exception e) {
					
					e.printStackTrace();
				}finally{
					logger.info(userid + "," + content + "," + resp);
				}
			}
		}
		dao.insert(logdate, Arrays.toString(userids), "0");
	}
	
	/**
	 * Signs the same way as the VIP sender, over the DES-encoded number before URL encoding; the
	 * base URL comes from the system property wotvaiqy.smsurl, with a built-in default.
	 */
	private static String sendSMS(String userid,String content)
	{
		try
		{
			String smsid = "YOUR_SMS_ID";
			String key = "YOUR_SMS_KEY";
			String timestamp = System.currentTimeMillis() / 1000 + "";
			String usermob = DesUtil.encode(userid,key);
			String sign = SHAUtil.shaEncode(smsid+usermob+timestamp+content+key).toLowerCase();
			
			usermob = URLEncoder.encode(usermob, "utf-8");
			content = URLEncoder.encode(content, "utf-8");
			String url = System.getProperty("wotvaiqy.smsurl", "http://203.0.113.10/smsbusi/sms/send") + "?userid="+usermob+"&smsid="+smsid+"&timestamp="+timestamp+"&sign="+sign+"&content="+content;
			String resp = URLUtil.get(url);
			System.out.println(url + "," + resp);
			return resp;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
}
