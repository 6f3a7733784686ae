/*
 * Sends a channel SMS for each pending VIP record returned by SmsSendDao.selectVipSms and records
 * the outcome. For each record it builds a GET URL carrying the DES-encoded, URL-encoded user id,
 * calls the endpoint with a 15 second timeout and reads resultCode and errorInfo from the JSON
 * reply. In every case, including failure, it then sets the record's status and writes the request
 * and result map to the "smslog" logger.
 */
package com.meltano.process.job;

import com.meltano.process.util.DesUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.SmsSendBean;
import com.meltano.process.dao.SmsSendDao;
import com.meltano.process.util.JsonUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class VIPSmsSendJob {

	private Logger log = Logger.getLogger("smslog");

	@Autowired
	private SmsSendDao smsSendDao;

	public void doProcess() throws Exception {

		System.out.println("VIPSmsSendJob开始启动");
		List<SmsSendBean> list = null;

		list = smsSendDao.selectVipSms();
		if (list != null) {
			Map<String, String> map = null;

			for (SmsSendBean smsSendBean : list) {

				map = new HashMap<String, String>();
				String resultcode = "0";
				String errorinfo = "";

				try {
					map.put("userid", smsSendBean.getUserid());
					map.put("channel", "vipsms");
					// The endpoint and the DES key below both come from system properties, with
					// built-in defaults when the properties are unset.
					String url = System.getProperty("channelsms.url", "http://203.0.113.10:86/videoif/channelSmsSend.do");

					url = addUlrPar(url, "userid",
							URLEncoder.encode(DesUtil.encode(map.get("userid"), System.getProperty("channelsms.key", "changeme")), "UTF-8"));
					url = addUlrPar(url, "apptype", "2");
					url = addUlrPar(url, "channel", map.get("channel"));
					url = addUlrPar(url, "content", map.get("content"));

					// Any exception from here on, such as a timeout, bad JSON or a null reply map,
					// is caught below and recorded as result 8000.
					String result = URLUtil.get(url, 15000);

					Map<?, ?> inMap = JsonUtil.jsonToMap(result);

					resultcode = (String) inMap.get("resultCode");
					errorinfo = (String) inMap.get("errorInfo");
				} catch (Exception e) {
					e.printStackTrace();
					resultcode = "8000";
					errorinfo = "系统错误";
				} finally {
					map.put("resultcode", resultcode);
					map.put("errorinfo", errorinfo);
					// This runs after success or failure, so each fetched record gets a status:
					// "1" only when resultcode is exactly "0", and otherwise "2". A reply without
					// resultCode leaves it null, which gives "2".
					smsSendDao.updateVipSms(smsSendBean.getId(), "0".equals(resultcode) ? "1" : "2");
					log.info(JsonUtil.objectToJson(map));
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Appends one key=value pair to a URL without encoding it, so callers must encode values
	 * first. A null value leaves the URL unchanged. For example, "h/x.do" with apptype=2 becomes
	 * "h/x.do?apptype=2", and adding channel=vipsms then gives "h/x.do?apptype=2&channel=vipsms".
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
		url += key + "=" + value;
		return url;
	}


	/**
	 * Prints the DesUtil encoding of a fixed sample id under a fixed key.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(DesUtil.encode("13800000000", "changeme"));
	}
}
