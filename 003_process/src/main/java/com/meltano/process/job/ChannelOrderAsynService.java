/*
 * Pushes one pending order-relationship row to the channel interface configured for its SPID and
 * stores the outcome. run calls invokeFace, which finds the matching configuration, DES-encodes
 * the user id with the configured password and signs the fields with MD5. It then sends them as
 * POST JSON or as a GET query string. run reads resultcode and errorInfo from the JSON reply and
 * saves them with the elapsed time through updSyncRes, and it counts the shared latch down in its
 * finally block.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.dao.ChannelOrderAsynDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 订购关系推送：调渠道接口推送单条数据并记录处理结果
 */
class ChannelOrderAsynService implements Runnable {

	private static Logger log = Logger.getLogger("channelordersyn");
	private int totalSize;
	private CountDownLatch threadSignal;
	private HashMap busimap;
	private ChannelOrderAsynDao asyndao;
	private List<HashMap> confList;

	

	public ChannelOrderAsynService(int totalSize, CountDownLatch threadSignal,
			HashMap busimap, ChannelOrderAsynDao asyndao, List<HashMap> confList) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.busimap = busimap;
		this.asyndao = asyndao;
		this.confList = confList;
	}


	@Override
	public void run() {

		long startime = System.currentTimeMillis();
		Map logMap = new HashMap();
		// ID is read before the try block, so a row without ID throws here: no result is saved and
		// the latch is not counted down.
		String id = busimap.get("ID").toString();
		logMap.put("busimap", busimap);
		String resultcode = "-1";
		String errorinfo = "";

		try {
			//调接口
			String result = invokeFace();
			log.info("调接口返回结果：" + result);
			logMap.put("result", result);
			Map<?, ?> map = null;
			// An empty reply is recorded as "5000"; a non-empty reply must parse as JSON,
			// otherwise the catch below records "8000".
			if (!StringUtils.isEmpty(result)) {
				map = JsonUtil.jsonToMap(result);
				
				resultcode = (String) map.get("resultcode");
				errorinfo = (String) map.get("errorInfo");
			} else {
				resultcode = "5000";
				errorinfo = "无返回信息";
			}
			
		}catch (Exception e) {
			// A BusinessException keeps its own code and message, such as the "5001" raised for
			// incomplete configuration; any other exception is recorded as "8000".
			if(e instanceof BusinessException){
				errorinfo = ((BusinessException) e).getMessage();
				resultcode = ((BusinessException) e).getCode();
			} else {
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "同步出现异常，" + e.getMessage();
				log.error("同步出现异常，" + e.getMessage(),e);	
			}
			
		} finally {
			// The latch is counted down before the save, so a failed save cannot keep the latch
			// from reaching zero.
			threadSignal.countDown(); 
			String time = System.currentTimeMillis() - startime+"";
			try {
				
				// Error text over 500 characters is cut to its first 500 before saving.
				if (errorinfo!=null&&errorinfo.length()>500){
					errorinfo = errorinfo.substring(0, 500);
				}
				asyndao.updSyncRes(id,resultcode,errorinfo,time);
			}
			catch (Exception e) {
				log.error(busimap.get("USERID")+"更新处理结果出现异常，" + e.getMessage());
				// When the save fails, the log line shows "8000" and the save error instead of the
				// interface outcome.
				resultcode = "8000";
				errorinfo = "更新处理结果出现异常，" + e.getMessage();
			}
			
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logMap.put("time", time);
			log.info(JsonUtil.objectToJson(logMap));
		}

	}
	
	/**
	 * CANCELTIME, ORDERTIME, ENDTIME and ORDERID default to empty strings; CHANNEL, TYPE, CPID,
	 * SPID and USERID must be present, or toString throws.
	 */
	private String invokeFace() throws Exception{

		String result = "";
		try{
			String invokeurl = "";
			String pwd = "";
			String method = "";
			int timeout = 10;		//默认超时10秒
			
			String canceltime = busimap.get("CANCELTIME")!=null?busimap.get("CANCELTIME").toString():"";
			String ordertime = busimap.get("ORDERTIME")!=null?busimap.get("ORDERTIME").toString():"";
			String endtime = busimap.get("ENDTIME")!=null?busimap.get("ENDTIME").toString():"";
			String orderid = busimap.get("ORDERID")!=null?busimap.get("ORDERID").toString():"";
			String channel = busimap.get("CHANNEL").toString();
			String type = busimap.get("TYPE").toString();
			String cpid = busimap.get("CPID").toString();
			String spid = busimap.get("SPID").toString();
			String userid = busimap.get("USERID").toString();
			
			// The first configuration whose SPID equals the row's SPID string is used; with no
			// match, invokeurl stays empty and the check below throws "5001". TIMEOUT must parse
			// as whole seconds.
			for (HashMap confMap : confList){
				if (spid.equals(confMap.get("SPID"))){
					invokeurl = confMap.get("INVOKEURL").toString();
					pwd = confMap.get("PWD").toString();
					method = confMap.get("METHOD").toString();
					timeout = Integer.parseInt(confMap.get("TIMEOUT").toString());
					break;
				}
			}
			
			if (StringUtils.isEmpty(invokeurl)||StringUtils.isEmpty(pwd)||StringUtils.isEmpty(method)){
				throw new BusinessException("5001","接口参数不完整（invokeurl、pwd、method、timeout）",new String[0]);
			}
			
			// The timestamp is in seconds, as sent and signed.
			String timestamp = System.currentTimeMillis()/1000+"";

			// The encoded userid, not the raw one, goes into both the signature and the request.
			// The signed order is orderid, cpid, spid, userid, type, channel, timestamp, then pwd.
			userid = DesUtil.encode(userid, pwd);
			String signature = orderid+cpid+spid+userid+type+channel+timestamp+pwd;
			signature = MD5.MD5Encode(orderid+cpid+spid+userid+type+channel+timestamp+pwd);
			
			// Any METHOD other than exactly "POST" takes the GET branch.
			if ("POST".equals(method)){
				JSONObject params = new JSONObject();
				params.put("orderid", orderid);
				params.put("type", type);
				params.put("userid", userid);
				params.put("channel", channel);
				params.put("cpid", cpid);
				params.put("spid", spid);
				params.put("timestamp", timestamp);
				params.put("signature", signature);
				params.put("canceltime", canceltime);
				params.put("ordertime", ordertime);
				params.put("endtime", endtime);
				log.info("调接口地址："+invokeurl+"，调接口参数："+params.toJSONString());
				// The timeout is converted to milliseconds; for example, TIMEOUT 10 gives 10000.
				result = URLUtil.postJson(invokeurl, params.toJSONString(), (timeout*1000));
			} else {
				// Only endtime, ordertime, canceltime and userid are URL-encoded; the other values
				// are appended as they are.
				String params = "?endtime="+URLEncoder.encode(endtime,"utf-8")+"&ordertime="+URLEncoder.encode(ordertime,"utf-8")+"&canceltime="+URLEncoder.encode(canceltime,"utf-8")+"&orderid="+orderid+"&type="+type+"&userid="+URLEncoder.encode(userid,"utf-8")+
						        "&channel="+channel+"&cpid="+cpid+"&spid="+spid+"&timestamp="+timestamp+"&signature="+signature;
				invokeurl += params;
				result = URLUtil.get(invokeurl, (timeout*1000));
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
			// The exception is logged and rethrown so run can record its code.
			log.info("调接口出现异常，"+e.getMessage());
			throw e;
		}
		
		return result;
	}

}
