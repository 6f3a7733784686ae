/*
 * Sends one SMS by building an R/H/B request with fixed header fields and the caller's mobile
 * number and text, then posting it with URLUtil.post. The reply is parsed by XmlUtil.processXml,
 * and the RESULTCODE header field is returned as the outcome.
 */
package com.meltano.process.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsSendUtil {
	public static String sendSms(String usermob,String content)throws Exception{
	   // The endpoint can be replaced with the sendsms.url system property; the literal is only
	   // the fallback.
	   String smsUrl = System.getProperty("sendsms.url", "http://203.0.113.10:9090/video-sms/sendSms.do");
		String channelCode = "video";
		String memberId = "YOUR_MEMBER_ID";
		String pwd = "YOUR_PASSWORD";
		String busiId = "SENDSMS";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
		// The request number is a 14-digit timestamp plus a random number from 100000 to 999999,
		// so the suffix is always six digits; for example, Math.random() = 0.5 gives 450000 +
		// 100000 = 550000.
		String requestNo = sdf.format(new Date())+((int)(Math.random()*900000.0)+100000);
		
		String inputjsonparameter = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
					"<R>"+
					"<H>"+
						"<F n=\"CHANNELCODE\">"+channelCode+"</F>"+
						"<F n=\"MEMBERID\">"+memberId+"</F>"+
						"<F n=\"PWD\">"+pwd+"</F>"+
						"<F n=\"BUSIID\">"+busiId+"</F>"+
						"<F n=\"REQUESTNO\">"+requestNo+"</F>"+
					"</H>"+
					"<B>"+
						"<S>"+
							"<F n=\"USERMOB\">"+escapeXml(usermob)+"</F>"+
							"<F n=\"CONTENT\">"+escapeXml(content)+"</F>"+
						"</S>"+
					"</B>"+
				"</R>";
		
		String resultStr = URLUtil.post(smsUrl, inputjsonparameter);
		
		XmlParam xmlParam = XmlUtil.processXml(resultStr);
		
		// Yields null when the reply header carries no RESULTCODE field.
		return xmlParam.getCommonMap().get("RESULTCODE");
	}
	
	/**
	 * 转义XML特殊字符
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// "&" is replaced first so the entities added afterwards are not escaped again; "a<b&c"
		// becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(sendSms("13000000000", "短信内容：感谢您参与本次双11订畅视赠流量活动，活动参与成功，赠送1G流量将最晚于48小时内到账，流量赠送成功会进行短信通知，请注意查收短信，详情请咨询10010。"));
	}
	
}
