/*
 * Drains a batch of messages from the "changshicj" queue, turns each body into a plain Map and
 * sends it to an external membership interface as an order or cancel request. Each result is
 * stored as a record and logged with its timing. doProcess reads the queue and handleOrder wraps
 * each message. tuoweiInvoke looks up business configuration by spid, calls invokeTwvip and saves
 * the record. The two param builders produce the signed request body, and getProperty picks a
 * matching content type.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.common.util.MD5;
import com.meltano.process.dao.CsmakeupDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz keeps job data between runs and does not start a second run of this job while one is
 * still executing.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ChangshiPushMQJob {
	
	private Logger logger = Logger.getLogger("changshicj");
	@Autowired
    private DictionaryDao dictionaryDao;
	@Autowired
	private MessageService messageService;
	@Autowired
	private CsmakeupDao csmakeupDao;

    public void doProcess() throws Exception {
    	logger.info("指定四个畅视产品订购和退订成功后调拓维的C+会员接口同步订购关系推送消息队列JOB启动");
    	// Receiving is on only when the dictionary value "recivemq" is exactly "0"; any other
    	// value just logs that receiving is stopped.
    	if(dictionaryDao.getValue("recivemq").equals("0")) {
    		long beginTime = System.currentTimeMillis();
            List<MessagePipe> list = messageService.reciveBatchMessage("changshicj",500);
            logger.info("接收消息队列花费时间："+(System.currentTimeMillis()-beginTime));
            List<Map>  dataList= new ArrayList<Map>();
    		for(MessagePipe messagePipe : list) {
    			// Each body is serialized to JSON and parsed back into a Map by transBean, so
    			// handleOrder always gets a Map built by JsonUtil.
    			Map reqBean = transBean(messagePipe.getBody());
    			dataList.add(reqBean);
    		}
    		
    		if (dataList!=null&&dataList.size()>0){
    			logger.info("待处理数据条数："+dataList.size());
    			// Messages are handled one after another on this thread; handleOrder catches each
    			// failure, so one bad message does not stop the rest.
    			for (Map reqBean : dataList){
    				handleOrder(reqBean);
    			}
    		}
    	} else {
    		logger.info("停止接收队列消息");
    	}
    }
    
    /**
     * Calls the membership interface for one message and logs one JSON line with the data, the
     * elapsed milliseconds, a result code ("0" on success, "8000" on any exception) and a result
     * text.
     */
    public void handleOrder(Map reqBean){
    	
    	
		Map logMap = new HashMap();
		logMap.put("data", reqBean);
		
		long starttime = System.currentTimeMillis();
		String resultCode = "-1";
		String resultInfo = "";
		
		try{
			//请求调拓维会员接口
			tuoweiInvoke(reqBean);
			resultCode = "0";
			resultInfo = "执行成功";
			
		}catch(Exception e){
			e.printStackTrace();
			resultCode = "8000";
			resultInfo = "系统错误，"+e.getMessage();
			logger.error("同步订购关系出现异常，"+e.getMessage());
			// The return does not skip the finally block, so failures are still logged; the
			// exception is not passed on to doProcess.
			return;
		}finally{
			logMap.put("time", System.currentTimeMillis() - starttime);
			logMap.put("reusltCode", resultCode);
			logMap.put("resultInfo", resultInfo);
			this.logger.info(JsonUtil.objectToJson(logMap));	
		}
    }
    
    
    public Map transBean(Map<String, Object> body) {
		String jsonStr = JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(jsonStr, Map.class);
	}	
    
    /**
     * Content type follows the message type: "0" gets JSON, and any other type gets
     * form-urlencoded, which matches the form-style body built for cancel requests (type "1").
     */
    private static Map getProperty(String updatetype)
    {
	Map reqProperty = new HashMap();
	if("0".equals(updatetype)){
	    reqProperty.put("Content-type", "application/json;charset=utf-8");
	}else{
	    reqProperty.put("Content-type", "application/x-www-form-urlencoded");
	}
	
	return reqProperty;
    }
    
    
	/**
	 * Only the first configuration row for the message's spid is used; if there is none, nothing
	 * is sent and no record is written.
	 */
	private void tuoweiInvoke(Map reqBean) throws Exception{
		boolean hasrec = false;
		long starttime = System.currentTimeMillis();
		HashMap params = new HashMap();
		try{
			List<HashMap> confList = csmakeupDao.getBusiConf(reqBean.get("spid").toString());
			if (confList!=null&&confList.size()>0){
				hasrec = true;
				HashMap conf = confList.get(0);
				// A new serial number from getNo is put into conf so fullOrderParams can send it
				// as orderNumber; the same value is saved as SENO in the record.
				conf.put("SENO", csmakeupDao.getNo());
				params.put("SENO", conf.get("SENO"));
				params.put("CHANNEL", "JOB-changshicj");
				params.put("USERID", reqBean.get("userid"));
				params.put("PROVINCE", reqBean.get("province"));
				params.put("AREA", reqBean.get("area"));
				// VIPRECODE keeps "-1" and VIPREINFO stays empty unless the call returns a
				// non-empty response.
				params.put("VIPRECODE", "-1");
				params.put("VIPREINFO", "");
				params.put("RESULTCODE", "0");
				params.put("RESULTINFO", "ok");
				params.put("STATUS", "0");		
				params.put("MUSPID", conf.get("MUSPID"));
				// Type "1" is a cancel and is recorded with STATUS "1"; every other type is
				// recorded as "0".
				if("1".equals(reqBean.get("type"))){
					params.put("STATUS", "1");
				}
				params.put("CPID", conf.get("CPID"));
				String result = invokeTwvip(reqBean,conf);
				if(!"".equals(result)){
					// The response must be JSON with a "code" field; a parse failure or a missing
					// code throws into the catch below, which marks the record "8000".
					params.put("VIPRECODE",JSON.parseObject(result).get("code").toString());
					params.put("VIPREINFO",result);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.error("调拓维C+接口出现异常，"+e.getMessage());
			params.put("VIPRECODE","8000");
			params.put("VIPREINFO",e.getMessage());
			params.put("RESULTCODE","8000");
			params.put("RESULTINFO","调拓维C+会员接口异常，"+e.getMessage());
			// The params are marked as failed and then the exception is rethrown, so handleOrder
			// logs the failure while the finally block still saves the record.
			throw e;
		}finally{
			// A record is written whenever configuration was found, on success and on failure; an
			// error while saving is only logged, so it cannot replace the original exception.
			if (hasrec){
				try{
					String vipreinfo = (String)params.get("VIPREINFO");
					// Responses longer than 500 characters are cut to their first 450 before
					// saving; for example, a 600-character response is stored as 450 characters.
					if (vipreinfo!=null&&vipreinfo.length()>500){
						params.put("VIPREINFO", vipreinfo.subSequence(0, 450));
					}
					params.put("TIMES", (System.currentTimeMillis()-starttime));
					csmakeupDao.addOrderRec(params);
				}catch(Exception e){
					e.printStackTrace();
					logger.error("拓维C+接口添加订购记录出现异常，"+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Picks the cancel or order URL from the dictionary by type, POSTs the request and returns the
	 * response with line breaks, tabs and spaces removed; a null response is returned unchanged.
	 */
	private String invokeTwvip(Map orderBean,HashMap conf) throws Exception{
		
		String result = "";
		String vipurl = "";
		String jsonParams = "";
		//调接口判断需不需要退订
		if ("1".equals(orderBean.get("type"))){
			vipurl = dictionaryDao.getValue("csmakeupvipcancelurl");
			// A missing canceltime is sent as an empty refundTime.
			jsonParams = fullCancelParams(orderBean.get("userid").toString(),conf,orderBean.get("canceltime")==null?"":orderBean.get("canceltime").toString());
		}else{
			vipurl = dictionaryDao.getValue("csmakeupviporderurl");
			jsonParams = fullOrderParams(orderBean.get("userid").toString(),conf);
		}
		logger.info("vipurl=>"+vipurl+", jsonParams=>"+jsonParams);
		result = HttpInvoke.sendhttpsReq("POST", vipurl, jsonParams, getProperty(orderBean.get("type").toString()));
		logger.info("调拓维会员接口返回结果："+result);
		if (result!=null){
			result = result.replaceAll("\r|\n","");
			result = result.replaceAll("\t", "");
			result = result.replaceAll(" ", "");
		}
		return result;
	}
	
    
	/**
	 * Builds the cancel body. The mobile number is DES-encoded with VPWD. The MD5 signature covers
	 * spid, cpid, the encoded mobile, refundTime, userType "1", the millisecond timestamp and the
	 * password, in that order.
	 */
	private String fullCancelParams(String mobile,HashMap conf,String canceltime) throws Exception{
		
		String jsonParams = "";
		String timestamp = System.currentTimeMillis()+"";
		String spid = conf.get("VSPID").toString();
		String cpid = conf.get("VCPID").toString();
		String userType = "1";
		String password = conf.get("VPWD").toString();
		mobile = DesUtil.encode(mobile, password);
		String refundTime = canceltime;//退订时间
		String signature = MD5.MD5Encode(spid + cpid + mobile + refundTime + userType+timestamp+password);
		JSONObject json = new JSONObject();
		json.put("timestamp", timestamp);
		json.put("signature", signature);
		json.put("spid", spid);
		json.put("cpid", cpid);
		json.put("mobile", mobile);
		json.put("userType", userType);
		json.put("refundTime", refundTime);
		jsonParams = json.toJSONString();
		// Rewrites the JSON text into key=value pairs joined by &; for example
		// {"spid":"a","cpid":"b"} becomes spid=a&cpid=b. The replacements also apply to any ':' or
		// ',' inside a value.
		jsonParams = jsonParams.replaceAll(":", "=");
		jsonParams = jsonParams.replaceAll(",", "&");
		jsonParams = jsonParams.replaceAll("\"", "");
		jsonParams = jsonParams.replaceAll("\\{", "");
		jsonParams = jsonParams.replaceAll("\\}", "");
		return jsonParams;
	}
	
	/**
	 * Builds the JSON order body. Its signature covers spid, cpid, the SENO number sent as
	 * orderNumber, the timestamp and the password, but not the mobile. The encoded mobile goes
	 * into a one-element mobiles array, and memberUrl is sent empty.
	 */
	private String fullOrderParams(String mobile,HashMap conf) throws Exception{
		
		String jsonParams = "";
		String timestamp = System.currentTimeMillis()+"";
		String spid = conf.get("VSPID").toString();
		String cpid = conf.get("VCPID").toString();
		String memberUrl = "";
		String orderNumber = conf.get("SENO").toString();
		String password = conf.get("VPWD").toString();
		mobile = DesUtil.encode(mobile, password);
		String signature = MD5.MD5Encode(spid + cpid + orderNumber + timestamp+password);
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		jsonArray.add(mobile);
		json.put("timestamp", timestamp);
		json.put("signature", signature);
		json.put("spid", spid);
		json.put("cpid", cpid);
		json.put("mobiles", jsonArray);
		json.put("memberUrl", memberUrl);
		json.put("orderNumber", orderNumber);
		jsonParams = json.toJSONString();
		return jsonParams;
	}

}
