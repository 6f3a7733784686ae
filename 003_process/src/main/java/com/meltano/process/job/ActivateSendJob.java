/*
 * Sends channel SMS requests for pending activation records and writes each result back. doProcess
 * loads the records from SmsSendDao and builds one GET URL per user. It parses the JSON reply and,
 * whatever happens, updates the record and logs the outcome to the smslog logger.
 */
package com.meltano.process.job;

import com.meltano.process.util.DesUtil;
import com.meltano.process.bean.SmsSendBean;
import com.meltano.process.dao.SmsSendDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ActivateSendJob {
	private Logger log = Logger.getLogger("smslog");
	@Autowired
	private SmsSendDao smsSendDao;

	public void doProcess() throws Exception {
		System.out.println("ActivateSendJob开始启动");
		List<SmsSendBean> list = null;
		list = smsSendDao.selectActivateSms();
		if (list != null) {
			Map<String,String> map = null;
			for(SmsSendBean smsSendBean:list){
				map = new HashMap<String,String>();
				String resultcode = "0";
				String errorinfo = "";
				try {
						map.put("userid", smsSendBean.getUserid());
						map.put("channel", "asms");
						String url = System.getProperty("channelsms.url", "http://203.0.113.10:86/videoif/channelSmsSend.do");
						url = addUlrPar(url, "userid", URLEncoder.encode(DesUtil.encode(map.get("userid"), System.getProperty("channelsms.key", "changeme")),"utf-8"));
						url = addUlrPar(url, "apptype", "2");
						url = addUlrPar(url, "channel", map.get("channel"));
						url = addUlrPar(url, "content", map.get("content"));
						
						// The reply's resultCode and errorInfo become the outcome. A reply without
						// resultCode leaves resultcode null, which is later stored as failure.
						String result  = URLUtil.get(url, 15000);
						Map<?,?> inMap = JsonUtil.jsonToMap(result);
						resultcode = (String)inMap.get("resultCode");
						errorinfo = (String)inMap.get("errorInfo");
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in encoding, in the request or in parsing is recorded as code
					// 8000.
					resultcode = "8000";
					errorinfo = "系统错误";
				}finally{
					map.put("resultcode",resultcode);
					map.put("errorinfo", errorinfo);
					// Status 1 is written only for result code 0. Codes 8000, null or any other
					// value write 2.
					smsSendDao.updateActivateSms(smsSendBean.getId(), "0".equals(resultcode)?"1":"2");
					log.info(JsonUtil.objectToJson(map));	
				}
			}
		}
	}
	
	/**
	 * Appends key=value, using ? for the first parameter and & afterwards. A null value returns
	 * the URL unchanged. The value is appended as given, so callers must encode it first.
	 */
	public static String addUlrPar(String url, String key, String value) {
		if (value == null) {
			return url;
		}
		if (url.indexOf("?") == -1) {
			url += "?";
		} else {
			url += "&";
		}
		url = url + key + "=" + value;
		return url;
	}

	public static void main(String[] args) throws SQLException {

	}
}
