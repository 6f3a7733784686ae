/*
 * Evaluates one order message against every gift-membership configuration for its cpid and spid
 * and grants a membership for each configuration that passes. run loads the configurations and the
 * first order-relation row, calls valisendvip per configuration, and calls sendVipByConf for those
 * that pass. sendVipByConf inserts an "in progress" record, calls invokeVipByZc or invokeVip over
 * HTTP according to SENDTYPE, then updates the record with the parsed result. Every outcome is
 * gathered in one logMap that is written to the "ordersendvip" log when run ends, and the shared
 * latch is counted down once per run.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.CPInfo;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.CPDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.OrderSendVipDao;
import com.meltano.process.util.JsonUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Handles one OrderBean per instance; the DAOs and the latch are injected, so several instances
 * can run on separate threads against a shared CountDownLatch.
 */
class ReciveSendVipService implements Runnable{
	private Logger sendviplog = Logger.getLogger("ordersendvip");
	private OrderBean orderBean ;
	private DictionaryDao dictionaryDao ;
	private CPDao cpDao;  
	private OrderSendVipDao orderSendVipDao; 
	/**
	 * Counted down exactly once, in run's finally block, so a thread awaiting the latch is
	 * released whether the order succeeds or fails.
	 */
	private CountDownLatch threadSignal;
	private String mqname ;
	
	public ReciveSendVipService(OrderBean _orderBean,DictionaryDao _dictionaryDao,
			CPDao _cpDao,OrderSendVipDao _orderSendVipDao,CountDownLatch _threadSignal,String _mqname){
		orderBean = _orderBean ;
		dictionaryDao = _dictionaryDao ;
		cpDao = _cpDao ;
		orderSendVipDao = _orderSendVipDao ;
		threadSignal = _threadSignal ;
		mqname = _mqname ;
		 
	}

	@Override
	public void run() {
		
		 
		String userid = "" ;
		String cpid = "" ;
		// Summary record for this run: the order as JSON, the queue name, resultcode, errorinfo,
		// elapsed times and, once any send is attempted, a sendResList with one entry per
		// configuration sent.
		Map logMap = new HashMap() ;
		logMap.put("data", JsonUtil.objectToJson(orderBean)) ;
		logMap.put("mqname", mqname) ;
		long startime = System.currentTimeMillis() ;  
		try {
			userid = orderBean.getUserid();
			cpid = orderBean.getCpid() ;
			String spid = orderBean.getSpid();
			// An empty or null configuration list ends the run with code 5008 before any order
			// lookup.
			List<HashMap> confList = orderSendVipDao.qryOrderSendvipAllConf(cpid, spid) ;
			
			if(confList == null || confList.size()<=0){
				throw new BusinessException("5008","无有效赠送会员配置信息") ;
			}
			
			sendviplog.info("confList=>"+confList) ;
			List<HashMap> orderList = orderSendVipDao.findOrderRel(userid, spid) ;
			if(orderList == null || orderList.size()<=0){
				throw new BusinessException("5007","赠送会员查无订购关系") ;
			}
			// Only the first order-relation row is used; STATUS "2" rejects the whole order with
			// 5005.
			HashMap orderMap = orderList.get(0) ;
			if("2".equals(orderMap.get("STATUS"))){
				throw new BusinessException("5005","订购关系已失效") ;
			}
			// Configurations are handled one by one; a rejected configuration returns false and
			// the loop moves on, but an unexpected error in valisendvip (code 8000) leaves the
			// loop and skips the remaining configurations.
			for(HashMap confMap : confList){
				boolean canSend = valisendvip(orderBean,confMap,orderMap) ;
				//满足赠送条件的赠送会员
				if(canSend){
					sendVipByConf(orderBean, confMap,orderMap,logMap) ;
				}
			}
			// Code "0" means the loop finished, not that every send succeeded; each send's own
			// code is in sendResList.
			logMap.put("resultcode", "0") ;
			logMap.put("errorinfo", "ok") ;
		} 
		catch (Exception e) {
			if(e instanceof BusinessException){
				logMap.put("resultcode", ((BusinessException)e).getCode()) ;
				logMap.put("errorinfo", e.getMessage()) ;
			}else {
				// Only non-business errors get the stack trace and the error log; business errors
				// keep their own code and message.
				logMap.put("errorinfo", "系统错误，"+e.getMessage()) ;
				logMap.put("resultcode", "8000") ;
				e.printStackTrace();
				sendviplog.error("执行出错："+orderBean.getUserid()+"，"+mqname+"=>"+e) ; 
			}
		}finally{
			threadSignal.countDown();
			long times = System.currentTimeMillis()-startime ;
			logMap.put("times", times) ;
			sendviplog.info(logMap) ;
		}
		
		
	}
	
	//获取赠送会员结果  会员领取方式
	private String invokeVip(OrderBean orderBean)throws Exception{
		String result = "" ;
		try{
			// Claim mode: the base URL comes from the dictionary key joinActivityUrl and the query
			// string is appended to it.
			String vipurl = dictionaryDao.getValue("joinActivityUrl");
			// Seconds here, while invokeVipByZc sends milliseconds.
			String timestamp = System.currentTimeMillis()/1000+"" ;
			
			String userid = orderBean.getUserid() ;
			String channel = orderBean.getChannel();
			String usertype = "4" ;
			String userval = userid ;
			String pwd = "" ;
			// The CP's net password serves as both the DES key and part of the signature; it stays
			// empty when no CP record is found.
			CPInfo cpinfo = cpDao.findById(orderBean.getCpid()) ;
			if(cpinfo!=null){
				pwd = cpinfo.getNetpwd() ;
			}
			// userid is replaced by its DES form while userval keeps the plain id, so the
			// signature is MD5 of encrypted id + plain id + password + timestamp, lower-cased.
			userid = DesUtil.encode(userid,pwd) ;
			String signature = MD5.MD5Encode(userid+userval+pwd+timestamp) ;
			signature = signature.toLowerCase() ;
			
			// Only the encrypted userid is URL-encoded; the other values are appended as they are.
			vipurl += "?userid="+URLEncoder.encode(userid,"utf-8")+"&usertype="+usertype+"&userval="+userval+"&channel="+channel+"&timestamp="
					  +timestamp+"&signature="+signature+"&activetype="+orderBean.getActiveType();
			sendviplog.info("vipurl: "+vipurl) ;
			
			result = URLUtil.get(vipurl, 30000) ;
			sendviplog.info("赠送会员结果=> userid: "+userval+", spid: "+orderBean.getSpid()+" , result: "+result) ;
			
			return result;
		
		}catch(Exception e){
			e.printStackTrace();
			sendviplog.error("userid: "+orderBean.getUserid()+"领取方式赠送会员出现异常，"+e,e) ;
			// A timeout is recognised only by the text "TimeoutException" in the message and maps
			// to 9070; every other failure maps to 9002.
			if(e.getMessage()!=null && e.getMessage().indexOf("TimeoutException")!=-1){
				throw new BusinessException("9070","赠送会员超时") ;
			}
			throw new BusinessException("9002","赠送会员未成功，"+e.getMessage()) ;
		}
	}
	
	//获取赠送会员结果 直充方式
	private String invokeVipByZc(OrderBean orderBean,HashMap confmp)throws Exception{
		String result = "" ;
		try{
			String basevipurl = dictionaryDao.getValue("giveVipUrl");
			String vipurl = basevipurl ;
			String apptype = "2" ;
			// Request order id: the first 16 hex characters of a random UUID with its dashes
			// removed.
			String orderid =  UUID.randomUUID().toString().replaceAll("-","").substring(0,16);
			String timestamp = System.currentTimeMillis()+"" ;
			
			String userid = orderBean.getUserid() ;
			// In direct-charge mode the spid is sent as the channel and is part of the signature.
			String channel = orderBean.getSpid();
			String usertype = "4" ;
			String userval = userid ;
			// VIPID, VIPTYPE and VIPPWD must be present in the configuration row; a missing one
			// throws on toString and is reported as 9002.
			String vipid = confmp.get("VIPID").toString() ;
			String viptype = confmp.get("VIPTYPE").toString() ;
			String pwd = confmp.get("VIPPWD").toString() ;
			String vipval = "1" ;
			
			// Signature is MD5 of orderid + channel + vipid + userval + password + timestamp,
			// lower-cased, and the same values go into the URL.
			String signature = MD5.MD5Encode(orderid+channel+vipid+userval+pwd+timestamp) ;
			signature = signature.toLowerCase() ;
			
			// A missing PRODUCTNAME or PRODUCTID is sent as an empty parameter.
			String productName = URLEncoder.encode(confmp.get("PRODUCTNAME")==null?"":confmp.get("PRODUCTNAME").toString(),"utf-8") ;
			String productId = confmp.get("PRODUCTID")==null?"":confmp.get("PRODUCTID").toString() ;
			String orderType = orderBean.getOrderType();
					
			String province = orderBean.getProvince(); 
			String area = orderBean.getArea();
					
			// userval, productName, province and area are URL-encoded; a null province or area
			// makes URLEncoder.encode throw, which ends as 9002.
			vipurl += "?userval="+URLEncoder.encode(userval,"utf-8")+"&usertype="+usertype+"&channel="+channel
					+"&timestamp="+timestamp+"&signature="+signature+"&orderid="+orderid
					+"&viptype="+viptype+"&vipid="+vipid+"&vipval="+vipval+"&apptype="+apptype
					+"&productName="+productName+"&productId="+productId+"&orderType="+orderType
					+"&province="+URLEncoder.encode(province,"utf-8")+"&area="+URLEncoder.encode(area,"utf-8");
			sendviplog.info("vipurl: "+vipurl) ;
			
			result = URLUtil.get(vipurl, 30000) ;
			sendviplog.info("直充会员结果=> userid: "+userval+", spid: "+orderBean.getSpid()+" , result: "+result) ;
			
			return result;
		
		}catch(Exception e){
			e.printStackTrace();
			sendviplog.error("userid: "+orderBean.getUserid()+"直充方式赠送会员出现异常，"+e,e) ;
			if(e.getMessage()!=null && e.getMessage().indexOf("TimeoutException")!=-1){
				throw new BusinessException("9070","赠送会员超时") ;
			}
			throw new BusinessException("9002","赠送会员未成功，"+e.getMessage()) ;
		}
	}
	
	//先验证再赠送会员
	private boolean valisendvip(OrderBean orderBean, HashMap confMap,HashMap orderMap)throws Exception {
		// Rejections raise BusinessException internally, are logged at info and return false; only
		// unexpected errors are rethrown, as 8000.
		boolean hassend = false ;
		 try {
			//复合产品不参与赠送会员
			if(!StringUtils.isEmpty(orderBean.getFhcpid()) && !StringUtils.isEmpty(orderBean.getFhspid())){  
				throw new BusinessException("5005","复合产品不参与赠送会员");
			}
			String userid = orderBean.getUserid() ;
			String cpid = orderBean.getCpid() ;
			String spid = orderBean.getSpid() ;
  
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss") ; 
			String currtime = sdf.format(new Date()) ; 
			
			//从线上传入的渠道
			String orderchannel = orderBean.getOrderchannel() ;
			String channel = orderBean.getChannel() ;
			String subchannel = orderBean.getSubchannel() ;
			
			String ordertime = orderMap.get("ORDERTIME").toString() ; //订购时间
			// Checked only when both orderchannel and channel are non-empty; the order fails when
			// neither matches the relation's ORDERCHANNEL.
			if(!StringUtils.isEmpty(orderchannel) && !StringUtils.isEmpty(channel) 
					&& !orderchannel.equals(orderMap.get("ORDERCHANNEL"))
					&& !channel.equals(orderMap.get("ORDERCHANNEL"))){
				throw new BusinessException("5005","渠道与订购关系表的渠道不一致，orderchannel=>"+orderchannel);
			}
			String confChannel = confMap.get("CHANNEL").toString().trim() ;
			String starttime = (String)confMap.get("STARTTIME") ;
			String endtime = (String)confMap.get("ENDTIME") ;
			String sendtype = confMap.get("SENDTYPE").toString().trim() ;
			String subchannelconf = (String)confMap.get("SUBCHANNEL") ;  
			
			//验证渠道合作号
			if ( confChannel.equals(orderchannel) || confChannel.equals(channel) 
					|| "*".equals(confChannel) 
					|| (confChannel.indexOf("*") != -1 && orderchannel != null &&  
							orderchannel.indexOf(confChannel.split("\\*")[0]) == 0 )
					|| (confChannel.indexOf("*") != -1 && channel != null && 
							channel.indexOf(confChannel.split("\\*")[0]) == 0 ) ) { 
			} else {
				throw new BusinessException("5005","渠道验证未通过");
			}
			//验证子渠道标识
			if(!StringUtils.isEmpty(subchannelconf)){
				// A configured subchannel applies only when SENDTYPE is exactly "1" (untrimmed)
				// and the channel has no wildcard, and it must equal the order's subchannel.
				if(!"1".equals(confMap.get("SENDTYPE")) || confChannel.indexOf("*")!=-1 || !subchannelconf.equals(subchannel)){
					throw new BusinessException("5005","子渠道标识验证未通过，subchannel=>"+subchannel);
				}
			}
			//时间验证  
			if(!StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)){
				// Times compare as 14-digit yyyyMMddHHmmss numbers, inclusive at both ends; a
				// missing bound leaves that side open, and no bounds at all always passes.
				if(Long.parseLong(currtime)>=Long.parseLong(starttime.trim()) && Long.parseLong(currtime)<=Long.parseLong(endtime.trim())){
					hassend = true ;
				}
			}else if(!StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime)){
				if(Long.parseLong(currtime)>=Long.parseLong(starttime.trim())){
					hassend = true ;
				}
			}else if(StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)){
				if(Long.parseLong(currtime)<=Long.parseLong(endtime.trim())){
					hassend = true ;
				}
			}else if(StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime)) {
				hassend = true ;
			}
			
			if(!hassend){
				throw new BusinessException("5005","时间验证未通过");
			}
			if(hassend){
				// Direct-charge mode also matches ORDERTYPE: empty allows only order type "0", "*"
				// allows any, otherwise it must equal the order's type.
				if("0".equals(sendtype)){  //直充方式
					hassend = false ;
					String ordertype = (String)confMap.get("ORDERTYPE") ;
					if(StringUtils.isEmpty(ordertype)){  //ordertype没定值则只有订购类型为0的赠送
						if("0".equals(orderBean.getOrderType())){
							hassend = true ;
						}
					}else if("*".equals(ordertype)){   //通配符
						hassend = true ;
					}else if(ordertype.equals(orderBean.getOrderType())) { //与当前订购类型一致
						hassend = true ;
					} 
				}
			}
			if(hassend){
				// Claim mode is allowed only for order type "0"; other types are rejected with
				// 5005.
				if("1".equals(sendtype) && !"0".equals(orderBean.getOrderType())){  //会员领取方式
					hassend = false ;
					throw new BusinessException("5005","只有订购操作的才能领取会员");
				} 
			}
		 }catch(Exception e) {
			 if(e instanceof BusinessException){
				 sendviplog.info("判断是否赠送会员未通过验证，"+orderBean+", "+confMap+", 原因："+((BusinessException) e).getMessage());
			 }else{
				 e.printStackTrace();
				 sendviplog.error(orderBean+"，判断是否赠送会员出现异常，" + e.getMessage(), e) ;
				 throw new BusinessException("8000","判断是否赠送会员出现异常，"+e.getMessage());
			 }
		}
		return  hassend;
	}
	
	//根据配置赠送会员
	private void sendVipByConf(OrderBean orderBean, HashMap confMap,HashMap orderMap,Map logMap)throws Exception{
		HashMap sendResMap = new HashMap();
		// "-1" stays the recorded code when SENDTYPE is neither "0" nor "1" or the reply is empty.
		String resultcode = "-1" ;
		String errorinfo = "" ;
		String sendno = "" ;
		try{
			String confid = confMap.get("ID").toString() ;
			sendResMap.put("confid",confid);
			String orderchannel = orderBean.getOrderchannel() ;
			String channel = orderBean.getChannel() ;
			String subchannel = orderBean.getSubchannel() ;
			long reqtimestamp = System.currentTimeMillis() ;
			// The generated number is the record ID and the key that updatePush uses later.
			sendno = orderSendVipDao.getNo() ;
			//赠送会员入库
		 
			HashMap<String,String> params = new HashMap<String,String>() ;
			params.put("ID", sendno) ;
			params.put("USERID", orderBean.getUserid()) ;
			params.put("CPID", orderBean.getCpid()) ;
			params.put("SPID", orderBean.getSpid()) ;
			// The record is stored as "2" (in progress) before the HTTP call, so a call that never
			// returns leaves that state visible.
			params.put("RESULTCODE", "2") ;
			params.put("RESULTINFO", "赠送中") ;
			params.put("ORDERTIME", orderMap.get("ORDERTIME").toString()) ;
			params.put("CONFID", confid) ;
			// The order channel falls back to channel when orderchannel is null or empty.
			params.put("ORDERCHANNEL", (orderchannel==null || "".equals(orderchannel))?channel:orderchannel) ;
			params.put("SUBCHANNEL", StringUtils.isEmpty(subchannel)?"":subchannel) ;
			sendviplog.info("sendVip入库参数=>"+params) ; 
			
			orderSendVipDao.addSendvipRec(params) ;
			
			String sendtype = confMap.get("SENDTYPE").toString() ;
			String result = "" ;
			if("0".equals(sendtype)){  //直充方式赠送会员
				result = invokeVipByZc(orderBean,confMap) ;
			}else if("1".equals(sendtype)){//会员领取方式
				result = invokeVip(orderBean) ;
			} 
			sendResMap.put("result",result) ;
			if(result !=null && !"".equals(result)){
				// A non-empty reply is parsed as JSON and its resultcode and errorinfo become the
				// stored outcome.
				Map result_map = JsonUtil.jsonToMap(result);
				resultcode = (String)result_map.get("resultcode") ;
				errorinfo = (String)result_map.get("errorinfo") ;
			} 
		}catch(Exception e){
			if(e instanceof BusinessException){
				resultcode = ((BusinessException) e).getCode() ;
				errorinfo = e.getMessage() ;
			}else {
				e.printStackTrace();
				resultcode = "8000" ;
				errorinfo = "赠送会员出现异常，"+e.getMessage()  ;
			}
		}finally{
			try{
				// errorinfo is cut to its first 500 characters before the update.
				if(errorinfo!=null && errorinfo.length()>500){
					errorinfo = errorinfo.substring(0, 500) ;
				}
				// Runs in finally, so the record is updated after a success, a business error or
				// an unexpected error alike.
				boolean updRes = orderSendVipDao.updatePush(sendno, resultcode, errorinfo);
				sendviplog.info("updRes=>"+updRes) ;
				sendResMap.put("updRes",updRes) ;
			}catch(Exception e){
				// A failed update is logged and kept in sendResMap but not rethrown, so run still
				// continues with the next configuration.
				errorinfo = "更新领取结果出现异常，"+e.getMessage() ;
				sendviplog.error(sendno+errorinfo,e) ;
				sendResMap.put("updRes","更新领取结果出现异常，"+e.getMessage()) ;
			}
			sendResMap.put("resultcode", resultcode) ;
			sendResMap.put("errorinfo", errorinfo) ;
			// The first send creates sendResList in logMap; later sends in the same run append to
			// the same list.
			if(logMap.get("sendResList")==null){
				List sendResList = new ArrayList() ;
				sendResList.add(sendResMap) ;
				logMap.put("sendResList", sendResList) ;
			}else{
				List sendResList = (List)logMap.get("sendResList");
				sendResList.add(sendResMap) ;
				logMap.put("sendResList", sendResList) ;
			}
		}
	
	}
}
