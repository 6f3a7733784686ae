/*
 * Sends a channel SMS request for each pending flow VIP record and stores whether it succeeded.
 * doProcess loads the records from SmsSendDao, builds a GET URL with the DES-encoded user id and
 * parses the JSON reply. It marks each record 1 when resultCode is "0" and 2 otherwise, then logs
 * the request map with its outcome.
 */
package com.meltano.process.job;

import com.meltano.process.util.DesUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.SmsSendBean;
import com.meltano.process.dao.SmsSendDao;
import com.meltano.process.util.JsonUtil;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description: 调用第三方接口
 */

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FlowVIPsmsSendJob {
	private Logger log = Logger.getLogger("smslog");

	@Autowired
	private SmsSendDao smsSendDao;
	

	public void doProcess() throws Exception {

		System.out.println("FlowVIPsmsSendJob开始启动");
		List<SmsSendBean> list = null;
		
		list = smsSendDao.selectFlowVipSms();
		
		if (list != null) {
			Map<String,String> map=null;
			for(SmsSendBean smsSendBean:list){
					
					map = new HashMap();
					String resultcode = "0";
					String errorinfo = "";
				try {
					
					map.put("userid", smsSendBean.getUserid());
					map.put("channel", "fvsms");
					// The endpoint can be overridden with the channelsms.url system property.
					String url=System.getProperty("channelsms.url", "http://203.0.113.10:86/videoif/channelSmsSend.do");
					url = addUlrPar(url,"userid",URLEncoder.encode(DesUtil.encode(map.get("userid"),"CHANGEME"),"UTF-8"));
					url = addUlrPar(url,"apptype","2");
					url = addUlrPar(url,"channel",map.get("channel"));
					// No content is ever put into map, so this value is null and addUlrPar leaves
					// the parameter out.
					url = addUlrPar(url,"content",map.get("content"));
					String result=URLUtil.get(url, 15000);//15秒超时
					Map<?, ?> inMap = JsonUtil.jsonToMap(result);
					// A reply without resultCode leaves resultcode null, which is recorded as
					// status 2.
					resultcode = (String)inMap.get("resultCode");
					errorinfo = (String)inMap.get("errorInfo");
			    } catch (Exception e) {
			    	e.printStackTrace();
			    	resultcode = "8000";
			    	errorinfo = "系统错误";
			    } finally {
			    	map.put("resultcode", resultcode);
			    	map.put("errorinfo", errorinfo);
			    	// An exception from this update is not caught, so it ends doProcess before the
			    	// remaining records are sent.
			    	smsSendDao.updateFlowVipSms(smsSendBean.getId(),("0".equals(resultcode) ? "1" : "2"));
			    	log.info(JsonUtil.objectToJson(map));
			    }
					
			}
		}
	}
	
	public static String addUlrPar(String url,String key,String value){
		if(value==null) return url;
		
		if(url.indexOf("?")==-1)
			url += "?";
		else
			url += "&";
		
		return url+key+"="+value;
	}
	
	public static void main(String[] args) throws SQLException {
		
	}

}
