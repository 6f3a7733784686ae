/*
 * Pulls a batch of gift-membership messages from the "youtuvip" queue and grants a membership
 * through a remote URL to each user whose campaign end time and order check pass. doProcess turns
 * each message body into a Map with transBean, keeps one Map per userid with getNotRepeatData, and
 * passes each to handleOrder. handleOrder uses hasEffect for the order check and sendVip for the
 * signed HTTP call. Any non-"0" outcome is pushed back onto the same queue by inserVipRetryMq with
 * its sendcont counter raised.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.YoutuActiveDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * These Quartz annotations ask the scheduler to keep the job's data between runs and not to start
 * a run while another is still executing.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class YoutuVipMQJob {
	
	private Logger logger=Logger.getLogger(YoutuVipMQJob.class);
	private Logger  log=Logger.getLogger("youtuvip");
	
	@Autowired
	private DictionaryDao dictionaryDao;
	
	@Autowired
	private YoutuActiveDao youtoActiveDao;
	
	@Autowired
	private MessageService messageService;
	
	 /**
	   * 主流程
	 * @throws Exception 
	   */
	public void doProcess() throws Exception {
		logger.info("接收优酷赠送会员队列JOB启动");
		//检查自动运行开关
		if (!dictionaryDao.getValue("recivemq").equals("0")) {
			logger.info("停止接收优酷赠送会员队列消息");
			return ;
		}
		
		long beginTime=System.currentTimeMillis();
		//读取消息
		List<MessagePipe> list=messageService.reciveBatchMessage("youtuvip", 500);
		logger.info("接收优酷赠送会员队列花费时间："+(System.currentTimeMillis()-beginTime));
		
		List<Map> dataList = new ArrayList<Map>();
		// 解析消息，存入数据队列
		for (MessagePipe messagePipe : list) {
			Map reqBean = transBean(messagePipe.getBody());
			dataList.add(reqBean);
		}
		
		List<Map> notrepeatList = getNotRepeatData(dataList);
		if (notrepeatList != null && notrepeatList.size() > 0) {
			// 逐个处理去重后的消息
			for (Map reqBean : notrepeatList) {
				//处理单个用户订购状态
				handleOrder(reqBean);
			}
		}
	}
	
	
	/**
	 * 处理单个用户订购优酷端状态
	 * @param reqBean
	 */
	public void handleOrder(Map reqBean) {
		
		Map logMap=new HashMap();
		logMap.put("data", reqBean);
		// Starts at "-1" so that a path that never sets a result still counts as a failure in the
		// finally block and gets a retry message.
		String resultCode="-1";
		String  resultInfo="";
		try {
			//检查当前时间是否合法
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String currtime=sdf.format(new Date());
			String youtuVipEndtime=dictionaryDao.getValue("youtuVipEndtime");
			
			if (youtuVipEndtime==null || "".equals(youtuVipEndtime)) {
				throw new BusinessException("8001", "无结束时间配置");
			}
			
			// Both values are compared as numbers, which orders them like times only when the
			// configured end time uses the same 14-digit yyyyMMddHHmmss pattern; a non-numeric
			// setting throws and ends up in the "8000" branch.
			if (Long.parseLong(currtime)>Long.parseLong(youtuVipEndtime) ) {
				throw new BusinessException("8002", "活动已结束");
			}
			
			//检查用户订购状态，是否有效订购
			if (!hasEffect(reqBean)) {
				throw new BusinessException("8003", "无有效订购信息，不赠送会员");
			}
			//赠送会员
			Map<String,String> reMap = sendVip(reqBean);
			if (!"0".equals(reMap.get("resultcode"))) {
				resultCode=reMap.get("resultcode");
				resultInfo=reMap.get("resultinfo");
			}
			else {
				resultCode="0";
				resultInfo="成功";
			}
			
		} catch (Exception e) {
			if (e instanceof BusinessException) {
				resultInfo=((BusinessException) e).getMessage();
				resultCode=((BusinessException) e).getCode();
			}
			else {
				e.printStackTrace();
				resultCode="8000";
				resultInfo="系统错误，" + e.getMessage();
			}
		}finally{
			// Every failure, including the business codes 8001 to 8003 and a non-"0" remote code,
			// queues a retry; the JSON log line is written whether or not the grant succeeded.
			if (!"0".equals(resultCode)) {
				//赠送会员失败，推送异步重试消息
				inserVipRetryMq(reqBean);
			}
			logMap.put("reusltCode", resultCode);
			logMap.put("resultInfo", resultInfo);
			log.info(JsonUtil.objectToJson(logMap));
		}
		
	}
	

	
	/**
	 * 检查用户是否优朋友一包订购有效用户
	 * @param reqBean
	 * @return
	 * @throws Exception 
	 */
	private boolean hasEffect(Map reqBean) throws Exception {
		boolean hasEffect=false;
		// The user's orders are looked up with the arguments "youtu" and "1167"; one order in
		// status "0" or "1" is enough, and a null or empty list means no gift.
		List<NetOrderBean> orderList = youtoActiveDao.findOrder("youtu", reqBean.get("userid")+"", "1167");
		if (orderList==null || orderList.size()==0) {
			return hasEffect;
		}
		for (NetOrderBean bean:orderList) {
			if ("0".equals(bean.getStatus()) || "1".equals(bean.getStatus())) {
				hasEffect= true;
				break;
			}
		}
		return hasEffect;
	}
	
	 /**
	   * 会员赠送
	   */
	private Map<String, String> sendVip(Map reqBean) {
		Map<String,String> reMap=new HashMap();
		String resultcode="-1";
		String resultinfo="";
		try {
			String vipurl = dictionaryDao.getValue("youtuVipUrlAddr");
			String timestamp = System.currentTimeMillis() / 1000 + "";
			String userid=(String) reqBean.get("userid");
			String channel="youtu";
			String activetype="27";
			String pwd="YOUR_DES_KEY";
			// The userid sent is the DES-encoded form, and the signature is the lower-case MD5 of
			// that encoded value, the same key and the timestamp in seconds.
			userid=DesUtil.encode(userid,pwd);
			
			String signature = MD5.MD5Encode(userid + pwd+ timestamp);
			
			signature = signature.toLowerCase();
			vipurl = vipurl
					+ "?userid=" + URLEncoder.encode(userid, "utf-8")
					+ "&channel=" + channel + "&activetype=" + activetype
					+ "&timestamp=" + timestamp
					+ "&signature=" + signature;
			
			logger.info("vipurl: " + vipurl);
			//发送请求
			String result=URLUtil.get(vipurl, 10000);
			log.info("赠送会员结果=> userid: " + userid + " , result: " + result);
			//解析结果
			Map<?,?> map = JsonUtil.jsonToMap(result);
			resultcode=(String) map.get("resultcode");
			resultinfo=(String) map.get("errorinfo");

		} catch (Exception e) {
			e.printStackTrace();
			log.error("userid: " + reqBean.get("userid")+ "赠送会员失败，" + e);
			resultcode="8000";
			resultinfo=e.getMessage();
		}
		reMap.put("resultcode", resultcode);
		reMap.put("resultinfo", resultinfo);
		return reMap;
	}
	
	
	public List<Map> getNotRepeatData(List<Map> oldBeans) {
		List<Map> newBeans = new ArrayList<Map>();
		Map<String, Map> map = new HashMap<String, Map>();
		for (Map reqBean : oldBeans) {
			// The first message seen for a userid wins and later ones are dropped; output order
			// follows HashMap iteration, not arrival order, e.g. messages for users A, B, A, C, B
			// yield 3 Maps.
			if (!map.containsKey(reqBean.get("userid"))) {
				map.put(reqBean.get("userid").toString(), reqBean);
			}
		}

		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			newBeans.add(map.get(key));
		}
		logger.info("优酷赠送会员:old=" + oldBeans.size() + "  new:" + newBeans.size());
		return newBeans;
	}
	
	public Map transBean(Map<String, Object> body) {
		String jsonStr=JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(jsonStr, Map.class);
	}
	
	private static Map getProperty() {
		Map reqProperty = new HashMap();
		reqProperty.put("Content-type", "application/json;charset=UTF-8");
		return reqProperty;
	}
	
	
	public void inserVipRetryMq(Map reqBean){
		try {
			String sendcont=(String) reqBean.get("sendcont");
			//判断重试次数
			if ("3".equals(sendcont)) {
				return;
			}
			//推送重试消息
			MessagePipe mpipe =new MessagePipe();
			mpipe.setHeader("youtuvip");
			
			mpipe.addBody("userid", (String) reqBean.get("userid"));
			mpipe.addBody("cpid", (String) reqBean.get("cpid"));
			mpipe.addBody("spid", (String) reqBean.get("spid"));
			mpipe.addBody("sendcont",(Integer.parseInt(sendcont)+1)+"");
			messageService.sendMessage(mpipe);
			
		}catch (Exception e) {
			e.printStackTrace();
			log.error("赠送会员超时异步重试队列推送出现异常，" + e.getMessage());
		}
		
	}

}
