/*
 * Drains a retry queue and re-sends each message to a configured HTTP endpoint. doProcess checks
 * the recivemq switch, pulls up to 500 messages from the douyinretry queue, turns each body into a
 * Map and calls retry with its data and filename fields. retry encrypts and signs the payload and
 * posts it. If any step throws, inserMq posts the original data, tagged douyinretry, to a queue
 * intake URL.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSONObject;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class DouyinRetryMQJob {

		private Logger logger =  Logger.getLogger("douyinretry");
		
		//消费端2: 获取消息重试数据
		@Autowired
		private DictionaryDao dictionaryDao;
		//消息服务类
		@Autowired
		private MessageService messageService;
		
		
		public void doProcess() throws Exception{
			
			logger.info("接收vipretry队列JOB启动");
			
			// Only the value "0" enables receiving; any other value just logs that receiving is
			// stopped.
			if (dictionaryDao.getValue("recivemq").equals("0")) {
				//获取消息
				long beginTime = System.currentTimeMillis();
				List<MessagePipe> list = messageService.reciveBatchMessage("douyinretry", 500);
				logger.info("接收douyinretry队列花费时间："+(System.currentTimeMillis()-beginTime));
				//对消息进行解析
				List<Map> dataList = new ArrayList<Map>();
				for (MessagePipe messagePipe : list) {
					Map reqBean = transBean(messagePipe.getBody());
					dataList.add(reqBean);
				}
				
				//逐条重试推送数据
				if (dataList != null && dataList.size() > 0 ) {
					// Messages are retried one by one on this thread, each request allowed up to
					// 30 seconds.
					for (Map reqBean : dataList) {
						this.retry((String)reqBean.get("data"), (String)reqBean.get("filename"));
					}
				}
			}else {
				logger.info("停止接收douyinretry队列消息");
			}
		}
		
		/**
		 * Serialises the body to JSON and parses it back, so the result is a plain Map built from
		 * that JSON.
		 */
		public Map transBean(Map<String, Object> body){
			String jsonStr = JsonUtil.objectToJson(body);
			return (Map)JsonUtil.jsonToBean(jsonStr, Map.class);
		}
		
		public void retry(String data,String filename){
			long start =System.currentTimeMillis();
			//处理业务逻辑请求 
			String result = "";
			try {
				
				
				int timeout = 30000;
				
				String invokeUrl = dictionaryDao.getValue("douyinurl");
				
				String douyindespwd = dictionaryDao.getValue("douyindespwd");
				// data must contain "|||", and only the second segment is sent: "a|||b|||c" gives
				// "b", while data without the separator throws and is re-queued.
				String params = data.split("\\|\\|\\|")[1];
				
				String timestamp = System.currentTimeMillis()/1000+"";
				params = DesUtil.encode(params, douyindespwd);
				// The MD5 signature covers the DES-encrypted params, the timestamp in seconds and
				// the key, in that order.
				String signature = MD5.MD5Encode(params+timestamp+douyindespwd);
				
				JSONObject reqJson = new JSONObject();
				reqJson.put("params",params);
				reqJson.put("timestamp",timestamp);
				reqJson.put("signature",signature);
				
				String paramsJson = reqJson.toJSONString();
				
				// URLs starting with https use the HTTPS sender; all others use the plain post.
				if (invokeUrl.startsWith("https")) {
					result = HttpInvoke.sendhttpsReq("POST", invokeUrl, paramsJson, getProperty(), timeout);
				}else {
					result = HttpInvoke.sendHttpByPost("POST", invokeUrl, paramsJson, getProperty(), timeout);
				}
				// A returned reply, even an error body, is only logged; re-queueing happens only
				// when an exception is thrown.
				logger.info("调接口返回信息result=>"+result+"， 推送数据："+paramsJson);
			}catch(Exception e) {
				//处理失败，重新推送入队列
				e.printStackTrace();
				result = "推送出现异常，"+e.getMessage();
				this.inserMq(data,filename);
			}finally {
				logger.info("文件名："+filename+"，耗时："+(System.currentTimeMillis() -start)+" ms, 推送结果："+result+"，data："+data);
			}
		}
		
		/**
		 * Single header telling the endpoint the body is UTF-8 JSON.
		 */
		private static Map getProperty() {
			Map reqProperty = new HashMap();
			reqProperty.put("Content-type", "application/json;charset=UTF-8");
			return reqProperty;
		}
		
		public void inserMq(String data,String filename) {
			try {
				logger.info("处理失败，重新推送入队列，filename=>"+filename+"，data=>"+data);
				//处理失败，重新推送入队列
				Map<String,String> map = new HashMap<String,String>();
				map.put("data", data);
				map.put("filename", filename);
				
				// The message carries type douyinretry alongside the original data and filename.
				map.put("type","douyinretry");
				String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
				URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
			}catch(Exception e) {
				// A failed re-post is only logged; nothing here tries that message again.
				logger.error("重新推送入队列失败，filename=>"+filename+"，data=>"+data, e);
			}
		}

}
