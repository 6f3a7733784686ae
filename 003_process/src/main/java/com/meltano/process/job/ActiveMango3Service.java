/*
 * Per-user task that sends the Mango membership SMS to every id it is given, with no
 * order-relation check. It records success or failure through ActiveMango3Dao, then counts down
 * the shared latch. Key and endpoint come from the mango3.smskey and mango3.smsurl system
 * properties, falling back to built-in defaults.
 */
package com.meltano.process.job;

import com.meltano.process.dao.ActiveMango3Dao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.SHAUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class ActiveMango3Service implements Runnable {

	private static Logger logger = Logger
			.getLogger(ChannelService.class);

	private int totalSize;
	private CountDownLatch threadSignal;
	private String userid;
	private ActiveMango3Dao dao;
	 
	
	public ActiveMango3Service(int totalSize, CountDownLatch threadSignal,String userid,ActiveMango3Dao dao) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.userid = userid;
		this.dao = dao;
	}

	@Override
	public void run() {
		long startime = System.currentTimeMillis();
		try {			
			
			String smsid = "5003102";
			String key = System.getProperty("mango3.smskey", "changeme");
			String baseurl = System.getProperty("mango3.smsurl", "http://203.0.113.20/smsbusi/sms/send");
			
			String content = "【示例通信】" + userid + "，您的芒果TV会员即将到期。订购芒果TV定向流量会员包继续享受会员权益，还可免流看视频，同时还有759元惊喜大礼包等您来拿。快来点击订购吧 https://video.example/mg16hd20";
			// Whole seconds since the epoch; the same string is both signed and sent.
			String timestamp = System.currentTimeMillis() / 1000 + "";
			String usermob = DesUtil.encode(userid, key);
			// 签名为smsid、加密号码、时间戳、内容与密钥拼接后的SHA摘要
			String sign = SHAUtil.shaEncode(smsid + usermob + timestamp + content + key).toLowerCase();
			// Encoded only after signing, so the signature covers the raw DES output and raw text.
			usermob = URLEncoder.encode(usermob,"utf-8");
			content = URLEncoder.encode(content,"utf-8");
			String url = baseurl + "?userid=" + usermob + "&smsid=" + smsid + "&timestamp=" + timestamp + "&sign=" + sign + "&content=" + content;
			

			String resp = URLUtil.get(url);
			System.out.println(url+","+resp);
			// Success means only that the GET returned without an exception; the reply is printed,
			// not checked.
			dao.sendSmsSuccess(userid);
		} catch (Exception e) {
			e.printStackTrace();
			dao.sendSmsfail(userid);
		}

		threadSignal.countDown();
		
		
		// Logs total/done, where done is totalSize minus the latch's remaining count.
		logger.info("[" + userid + "],[" + totalSize + "/"
				+ (totalSize - threadSignal.getCount()) + "],花费时间："
				+ (System.currentTimeMillis() - startime) + "/ms");
	}

}
