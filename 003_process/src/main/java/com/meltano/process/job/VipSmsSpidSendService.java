/*
 * Processes one queued SMS record per run on a worker thread. It loads the send configuration for
 * the record's CONFID, fills the user id into the text, checks an optional time window and a
 * per-month duplicate guard, writes a send log, then calls the HTTP SMS interface through send.
 * Every outcome is reduced to a result code and error text, including business rejections and
 * unexpected exceptions. The finally block writes that code and text back with updExecRes and logs
 * them as JSON. Once the record id has been read, the shared CountDownLatch is counted down in the
 * finally block, before the write-back.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.VipSmsSpidSendDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.SHAUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

class VipSmsSpidSendService implements Runnable {
	
	private static Logger logger = Logger.getLogger("vipSmsSpidSend");
	
	private int totalSize;
	
	private CountDownLatch threadSignal;

	private List<String> spidsList;

    /**
     * Month key used both by the hasAlreadySend check and as SENDMONTH in the send log, so the
     * duplicate guard is per user, config and month.
     */
    private String currmonth;
	
	private VipSmsSpidSendDao vipSmsSpidSendDao; 
	
	/**
	 * The queued record; USERID and CONFID are read with toString inside the try, so a missing key
	 * ends as code 8000.
	 */
	private HashMap hm;
	
	private DictionaryDao dictionaryDao;
	
	public VipSmsSpidSendService(int _totalSize, CountDownLatch _threadSignal,
			HashMap _hm,String _currmonth,
			VipSmsSpidSendDao _vipSmsSpidSendDao,DictionaryDao _dictionaryDao) {
		
		this.totalSize = _totalSize;

		this.threadSignal = _threadSignal;
		this.hm = _hm;
		this.currmonth = _currmonth;
		this.vipSmsSpidSendDao = _vipSmsSpidSendDao;
		this.dictionaryDao = _dictionaryDao;
	}
	 
	public void run() {
		
		long starttime = System.currentTimeMillis();
		Map logMap = new HashMap();
		logMap.put("data", hm);
		
		// Sentinel for no outcome set yet; the finally block turns a remaining -1 into 8001.
		String resultcode = "-1";
		String errorinfo = "";
		String id = hm.get("ID").toString();
		try {
			String userid = hm.get("USERID").toString();
			String confid = hm.get("CONFID").toString();
			HashMap dataconf = vipSmsSpidSendDao.getVipsmsspidconf(confid);
			if(dataconf==null || dataconf.size()==0)
			{
				throw new BusinessException("9057", "无发送配置", new String[]{});
			}
			String smstxt = (String)dataconf.get("SMSTXT");
			if(StringUtils.isEmpty(smstxt) || smstxt.trim().length()<=0)
			{
				throw new BusinessException("9053", "无短信内容配置", new String[]{});
			}
			smstxt = smstxt.replaceAll("#USERID#", userid);
			String dateformat = (String)dataconf.get("DATEFORMAT");
			String sendstarttime = (String)dataconf.get("SENDSTARTTIME");
			String sendendtime = (String)dataconf.get("SENDENDTIME");
			// The current time, formatted with DATEFORMAT, must parse as a number and is compared
			// numerically with the bounds, so they must use the same format: with HHmm, 0930
			// becomes 930, which lies between a start of 0800 and an end of 2000, so the send goes
			// ahead. Non-numeric text throws NumberFormatException and ends as 8000.
			if(!StringUtils.isEmpty(dateformat))
			{
				String currtime = new SimpleDateFormat(dateformat).format(new Date());
				logMap.put("currtime", currtime);
				if(!StringUtils.isEmpty(sendstarttime) && Long.parseLong(currtime)<Long.parseLong(sendstarttime))
				{
					throw new BusinessException("9055", "未到短信发送开始时间", new String[]{});
				}
				if(!StringUtils.isEmpty(sendendtime) && Long.parseLong(currtime)>Long.parseLong(sendendtime))
				{
					throw new BusinessException("9054", "已过短信发送结束时间", new String[]{});
				}
			}
			if(vipSmsSpidSendDao.hasAlreadySend(userid, confid, currmonth))
			{
				throw new BusinessException("9056", "重复发送短信", new String[]{});
			}
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("USERID", userid);
			params.put("CONFID", confid);
			params.put("SENDMONTH", currmonth);
			params.put("COLLECTID", id);
			// The log row is written before the SMS is sent; if this insert fails with ORA-00001,
			// the catch maps it to 6002.
			vipSmsSpidSendDao.addSendLog(params);
			String result = send(userid,smstxt);
			errorinfo = result;
			// An empty reply becomes 5000, and a reply that is not JSON throws and ends as 8000.
			if(!StringUtils.isEmpty(result))
			{
				JSONObject obj = JSON.parseObject(result);
				resultcode = obj.getString("resultcode");
			}
			else
			{
				resultcode = "5000";
				errorinfo = "调发送短信接口无返回信息";
			}
		} catch (Exception e) {
			// A BusinessException supplies both code and message; any other exception appends its
			// message to errorinfo under 6002 or 8000.
			if(e instanceof BusinessException)
			{
				 errorinfo = ((BusinessException)e).getMessage();
				 resultcode = ((BusinessException)e).getCode();
			}
			else
			{
				e.printStackTrace();
				if(e.getMessage()!=null && e.getMessage().contains("ORA-00001"))
				{
					resultcode = "6002";
					errorinfo+="当月已发送";
				}
				else
				{
					resultcode = "8000";
					errorinfo+="处理数据出现异常，"+e.getMessage();
				}
			}
		} finally {
			// The latch is released before the database update, so a waiting thread is not held up
			// by updExecRes.
			threadSignal.countDown();
			boolean updres = false;
			try {
				// Stored error text is capped at 300 characters.
				if(!StringUtils.isEmpty(errorinfo) && errorinfo.length()>300)
				{
					errorinfo = errorinfo.substring(0,300);
				}
				if("-1".equals(resultcode))
				{
					resultcode = "8001";
					errorinfo = "处理异常";
				}
				updres = vipSmsSpidSendDao.updExecRes(id, resultcode, errorinfo);
			} catch (Exception e) {
				e.printStackTrace();
				errorinfo+="更新数据出现异常，"+e.getMessage();
				resultcode = "8001";
			}
			logMap.put("jobname", "VipSmsSpidSendJob");
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logMap.put("updres", updres);
			logger.info(JsonUtil.objectToJson(logMap));
		}
	}
	
	/**
	 * Builds a GET to the URL stored under contractpushurl. The user id is DES-encoded with pwd.
	 * The sign is the lowercased SHA of smsid, encoded user id, seconds timestamp, raw content and
	 * pwd. User id and content are URL-encoded only after signing. The raw response body is
	 * returned.
	 */
	public String send(String userid,String content) throws Exception {

		String url = dictionaryDao.getValue("contractpushurl");
		String smsid = "YOUR_SMS_ID";
		String pwd = "YOUR_SMS_KEY";
		userid = DesUtil.encode(userid,pwd);
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String sign = SHAUtil.shaEncode(smsid + userid + timestamp + content + pwd).toLowerCase();
		userid = URLEncoder.encode(userid, "utf-8");
		content = URLEncoder.encode(content, "utf-8");
		url = url+"?smsid="+smsid+"&userid="+userid+
				"&timestamp="+timestamp+"&sign="+sign+
				"&content="+content;
		return URLUtil.get(url);
	}
	
}
