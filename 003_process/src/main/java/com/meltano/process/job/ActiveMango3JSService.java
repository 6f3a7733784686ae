/*
 * Per-user task that sends the Mango membership SMS only when queryOrderRelation16 returns false.
 * It records one of four outcomes: sent, failed, not needed, or an exception during the check.
 * Afterwards it counts down the shared latch for the progress log.
 */
package com.meltano.process.job;

import com.meltano.process.dao.ActiveMango3JSDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.SHAUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class ActiveMango3JSService implements Runnable {

	private static Logger logger = Logger
			.getLogger(ActiveMango3JSService.class);

	private int totalSize;
	private CountDownLatch threadSignal;
	private String userid;
	private ActiveMango3JSDao dao;
	 
	
	public ActiveMango3JSService(int totalSize, CountDownLatch threadSignal,String userid,ActiveMango3JSDao dao) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.userid = userid;
		this.dao = dao;
	}

	@Override
	public void run() {
		long startime = System.currentTimeMillis();
		try {			
			boolean flag = dao.queryOrderRelation16(userid);
			if(!flag){
				try {
					String smsid = "5003102";
					String key = System.getProperty("mango3js.smskey", "changeme");
					String baseurl = System.getProperty("mango3js.smsurl", "http://203.0.113.20/smsbusi/sms/send");

					String content = "【示例通信】" + userid + "，您的芒果TV会员即将到期。订购芒果TV定向流量会员包继续享受会员权益，还可免流看视频，同时还有759元惊喜大礼包等您来拿。快来点击订购吧 https://video.example/mg16hd20";
					// Seconds since the epoch; for example, 1554863785123 ms gives 1554863785.
					String timestamp = System.currentTimeMillis() / 1000 + "";
					String usermob = DesUtil.encode(userid, key);
					// 签名为smsid、加密号码、时间戳、内容与密钥拼接后的SHA摘要
					String sign = SHAUtil.shaEncode(smsid + usermob + timestamp + content + key).toLowerCase();
					// Encoding happens after signing, so the signature covers the raw DES output
					// and raw text while the query carries their encoded forms.
					usermob = URLEncoder.encode(usermob, "utf-8");
					content = URLEncoder.encode(content, "utf-8");
					String url = baseurl + "?userid=" + usermob + "&smsid=" + smsid + "&timestamp=" + timestamp + "&sign=" + sign + "&content=" + content;
	
					String resp = URLUtil.get(url);
					System.out.println(url + "," + resp);
					// Any reply that returns without an exception is recorded as success; the
					// response body is only printed.
					dao.sendSmsSuccess(userid);
				} catch (Exception e) {
					e.printStackTrace();
					dao.sendSmsfail(userid);
				}
			}else{
				dao.sendSmsNot(userid);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			dao.sendSmsExeception(userid);
		}

		threadSignal.countDown();
		// The done count is totalSize minus the latch's remaining count: with 10 users and 7 left,
		// it logs 10/3.
		logger.info("[" + userid + "],[" + totalSize + "/"
				+ (totalSize - threadSignal.getCount()) + "],花费时间："
				+ (System.currentTimeMillis() - startime) + "/ms");
	}

}
