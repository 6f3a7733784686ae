/*
 * Turns subscription messages from a queue into SMS notices. When the dictionary value recivemq is
 * "0", doProcess pulls a batch from the hnSmsSend queue and looks up each message's spid in spMap.
 * For a known product it sends an opening or cancellation text to the user's number through an
 * HTTP GET. Each message is logged with its result whether or not a text was sent.
 */
package com.meltano.process.job;

import com.meltano.process.util.URLUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 海南短信发送任务
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class HnSmsJob {
	/**
	 * Product names keyed by spid; only spids present here produce a text, and the name is
	 * inserted into the message.
	 */
	private static Map<String,String> spMap=new HashMap();
	static{
		spMap.put("51", "斗牛直播定向流量包月（原WO+直播定向流量包月）");
		spMap.put("11", "WO+视频PPTV定向流量包月");
		spMap.put("6", "WO+视频腾讯定向流量包月");
		spMap.put("99119423", "WO+视频腾讯定向流量首免包月");
		spMap.put("1", "WO+视频搜狐定向流量包月");
		spMap.put("960", "WO+视频搜狐定向流量VIP包月");
		spMap.put("20", "WO+新视界包月");
		spMap.put("21132", "WO+乐视vip联通包月");
		spMap.put("43", "务工亲情卡WO+视频服务腾讯视频定向流量包月");
		spMap.put("42", "务工亲情卡WO+视频服务PPTV视频定向流量包月");
		spMap.put("74", "青年市场WO+视频三合一定向流量包月");
		spMap.put("21156", "优土联通包月");
		spMap.put("21160", "优土vip联通包月");
		spMap.put("21195", "WO+视频优酷特惠包");
	}
	
	@Autowired
	private DictionaryDao dictionaryDao;
	
	@Autowired
	private MessageService messageService;
	
	private Logger log = Logger.getLogger("hnsmslog");
	public void doProcess() throws Exception {
		log.debug("海南短信发送");
		// Any other value skips the queue entirely for this run.
		if(dictionaryDao.getValue("recivemq").equals("0")){
			// 500 is passed as the batch size.
			List<MessagePipe> list = messageService.reciveBatchMessage("hnSmsSend", 500);
			for(MessagePipe messagePipe:list){
				// "2" is logged when nothing is sent, as for an unknown spid or a failure before
				// the request; otherwise the raw HTTP reply is logged.
				String result="2";
				Map<String,Object> map=messagePipe.getBody();
				String userid=(String) map.get("userid");
				String spid=(String) map.get("spid");
				String cpid=(String) map.get("cpid");
				String status=(String) map.get("status");
				try{
					if(!StringUtils.isEmpty(spMap.get(spid))){
						String content="";
						//开通
						if(status.equals("0")){
							content= new StringBuilder("尊敬的用户，您好！您订购的").append(spMap.get(spid)).append("产品已经在合作方平台生效，请下载最新手机客户端，登录个人中心仔细阅读相关介绍后激活使用").toString();
						}else{
							content= new StringBuilder("尊敬的用户，您好！您发起").append(spMap.get(spid)).append("产品退订，已经在合作方平台退订成功").toString();
						}
						// The endpoint can be overridden with the hnsms.url system property.
						// content is URL-encoded as UTF-8, but userid is appended as is, and the
						// call times out after 10000 ms.
						result=URLUtil.get(new StringBuilder(System.getProperty("hnsms.url", "http://203.0.113.20:8080/sms-platform/sms")).append("?mob=").append(userid).append("&content=").append(URLEncoder.encode(content, "UTF-8")).toString(),10000);
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					log.info(new StringBuilder("{").append("userid:").append(userid).append(",cpid:").append(cpid).append(",spid:").append(spid).append(",status:").append(status).append(",result:").append(result).append("}").toString());
				}
			}
		}else{
			log.debug("海南短信发送队列停止接受");
		 }
	}
	
	
	public static void main(String[] args) {
		// Builds a copy of the product table and prints the name stored for spid "1".
		Map<String,String> spMap=new HashMap();
			spMap.put("51", "斗牛直播定向流量包月（原WO+直播定向流量包月）");
			spMap.put("11", "WO+视频PPTV定向流量包月");
			spMap.put("6", "WO+视频腾讯定向流量包月");
			spMap.put("99119423", "WO+视频腾讯定向流量首免包月");
			spMap.put("1", "WO+视频搜狐定向流量包月");
			spMap.put("960", "WO+视频搜狐定向流量VIP包月");
			spMap.put("20", "WO+新视界包月");
			spMap.put("21132", "WO+乐视vip联通包月");
			spMap.put("43", "务工亲情卡WO+视频服务腾讯视频定向流量包月");
			spMap.put("42", "务工亲情卡WO+视频服务PPTV视频定向流量包月");
			spMap.put("74", "青年市场WO+视频三合一定向流量包月");
			spMap.put("21156", "优土联通包月");
			spMap.put("21160", "优土vip联通包月");
			spMap.put("21195", "WO+视频优酷特惠包");
			System.out.println(spMap.get("1"));
	}

}
