/*
 * Processes one order row per run call. It marks the row "2" (处理中), calls the order or cancel
 * endpoint, and stores the returned resultcode and resultinfo. If the code is "0", it posts an SMS
 * request. It always posts a callback JSON to the address under taobCallBackUrl and records the
 * callback response. The CountDownLatch is shared with every other task that TaobSyncJob starts,
 * and each run counts it down exactly once. The status write, the SMS and the callback all sit
 * inside run's finally block, so they still happen after an exception.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.PointShopMqBean;
import com.meltano.process.bean.PointShopOrderBean;
import com.meltano.process.dao.BackBusiVipAsynDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.TaobDao;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class TaobSynService implements Runnable {
	/**
	 * This is the same named logger as TaobSyncJob, so task and job lines land in one log.
	 */
	private static Logger log = Logger.getLogger("taobsync");
	private int totalSize;// 总数
	private CountDownLatch threadSignal;
	private HashMap busimap;
	private DictionaryDao dictionaryDao;
	private BackBusiVipAsynDao asyndao;
	private TaobDao taobDao;

	public TaobSynService(int totalSize, CountDownLatch threadSignal, HashMap busimap, BackBusiVipAsynDao asyndao, DictionaryDao dictionaryDao, TaobDao taobDao) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.busimap = busimap;
		this.asyndao = asyndao;
		this.dictionaryDao = dictionaryDao;
		this.taobDao = taobDao;
	}
	@Override
	public void run() {
		long beginTime = System.currentTimeMillis();
		Map logMap = new HashMap();
		logMap.put("data", busimap);
		PointShopOrderBean psoBean = new PointShopOrderBean(); 		
		String resultCode = "-1";
		String resultInfo = "";
		String backresult="";
		try {
			// A missing column makes toString throw a NullPointerException. That is caught below
			// as code 8000, and the finally block still runs.
			psoBean.setId(busimap.get("ID").toString());
			psoBean.setUserid(busimap.get("USERID").toString());
			psoBean.setSpid(busimap.get("SPID").toString());
			psoBean.setCpid(busimap.get("CPID").toString());
			psoBean.setOrderchannel(busimap.get("CHANNEL").toString());
			psoBean.setBusiType(busimap.get("TYPE").toString());
			psoBean.setOrderNo(busimap.get("ORDERID").toString());	
			psoBean.setResultCode("2"); 
			psoBean.setResultInfo("处理中");  
			// The row is set to "2" before the remote call, so a row that stays at "2" was started
			// but never got its final status.
			taobDao.upStatus(psoBean);              //更新状态为处理中
			String result = invokeVideoif(psoBean);
			JSONObject jsonObject = JSON.parseObject(result);
			resultCode = jsonObject.getString("resultcode");
			resultInfo = jsonObject.getString("resultinfo");
			// When the response has no resultinfo key, errorinfo is used as the message.
			if(jsonObject.get("resultinfo")==null){
				resultInfo = jsonObject.getString("errorinfo");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A BusinessException keeps its own code and message; any other exception becomes code
			// 8000 with its message appended.
			if (e instanceof BusinessException) {
				resultInfo = ((BusinessException) e).getMessage();
				resultCode = ((BusinessException) e).getCode();
			} else {
				resultCode = "8000";
				resultInfo = "系统错误，" + e.getMessage();
			}
		} finally {
			// The latch is counted down first, before the result is written, the SMS is sent or
			// the callback is made.
			threadSignal.countDown();
			try {
				// Messages are cut to 250 characters before storing, so a 300-character message
				// keeps its first 250.
				if (resultInfo != null && resultInfo.length() > 250) {
					resultInfo = resultInfo.substring(0, 250);
				}
				if (psoBean != null) {
					psoBean.setResultCode(resultCode);
					psoBean.setResultInfo(resultInfo);
					taobDao.updSendStatus(psoBean.getResultCode(), psoBean.getResultInfo(), psoBean.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error("更新数据出现异常，" + psoBean.getUserid() + ", resultCode:" + resultCode + ", resultInfo:" + resultInfo);
			}
		// The SMS goes out only for code "0"; a null code skips it.
		if ("0".equals(resultCode)) {
			inserSmstMq(psoBean);
		}
		// 处理结果回调给业务方
		try {
			// The callback is made whatever the result was. Note that busiType is passed as the
			// status argument. If it fails, backresult stays "" in the log.
			backresult = callBack(psoBean.getUserid(), psoBean.getCpid(), psoBean.getSpid(), psoBean.getBusiType(), psoBean.getId(),busimap.get("ORDERID").toString(),resultCode,resultInfo);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		logMap.put("data2", psoBean);
		logMap.put("reusltCode", resultCode);
		logMap.put("resultInfo",resultInfo);
		logMap.put("backresult",backresult);
		log.info(JsonUtil.objectToJson(logMap));
	}
	}

	/**
	 * Builds the query string. userid is DES-encoded with the password stored for this cpid/spid,
	 * then URL-encoded. Any exception is rethrown, so no partial string is returned.
	 */
	private String getParams(PointShopOrderBean orderInfo) {
		String params = "";
		try {
			String cpid = orderInfo.getCpid();
			String spid = orderInfo.getSpid();
			String type = orderInfo.getBusiType();
			String userid = orderInfo.getUserid();
			// Seconds since the epoch, truncated: 12345 ms gives "12".
			String timestamp = (System.currentTimeMillis() / 1000) + "";
			String seqnumber = "";
			String seqnumberParams = "";
			if(!"".equals(seqnumber)){
				seqnumberParams = "&seqnumber=" +  seqnumber;
			}
			String pwd = taobDao.getPwd(cpid, spid);
			// 订购
			if ("0".equals(type)) {
				// Type "0" (订购) ends with an empty token parameter, and any other type omits
				// token. Both send ordertype=0.
				params = params + "ordertype=0&access=1&apptype=2&channel=" + orderInfo.getOrderchannel() + "&cpid=" + cpid + "&spid=" + spid + "&timestamp=" + timestamp  + "&token=";
			} else {
				params = params + "ordertype=0&access=1&apptype=2&channel=" + orderInfo.getOrderchannel() + "&cpid=" + cpid + "&spid=" + spid + "&timestamp=" + timestamp ;
			}
			// The DES output is URL-encoded as UTF-8 so that any reserved characters in it cannot
			// split the query string.
			userid = DesUtil.encode(userid,pwd);
			params = params + "&userid="  + URLEncoder.encode(userid,"utf-8");
			params = params + seqnumberParams;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return params;
	}
	

	/**
	 * 根据type类型调用订购或退订接口
	 * 
	 * @param orderBean
	 * @return 接口返回结果，调用失败时为空串
	 */
	private String invokeVideoif(PointShopOrderBean orderBean) throws Exception {
		String result = "";
		try {
			String url = dictionaryDao.getValue("commonOrderUrl");
			// busiType "0" selects order.do and anything else selects cancelOrder.do. The base URL
			// from commonOrderUrl is joined as is, so it must already end with the path separator.
			if (orderBean.getBusiType().equals("0")) {
				url = url + "order.do?";
			} else {
				url = url + "cancelOrder.do?";
			}
			String params = getParams(orderBean);
			url = url + params;
			log.info("tburl: " + url);
			result = URLUtil.get(url);
			log.info("调videoif结果=> userid: " + orderBean.getUserid() + ", orderid: " + orderBean.getOrderNo() + " , result: " +  result);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("id=>" + orderBean.getId() + "=>userid: " + orderBean.getUserid() + "调videoif失败，" + e);
		}
		return result;
	}
	/**
	 * 处理结果回调给业务方
	 */
	private String callBack(String userid,String cpid,String spid,String status,String id,String orderid,String resultCode,String resultinfo){
		// The return value is "0" when the callback answered exactly "0000", "2" on an exception,
		// and "1" otherwise.
		String bcstatus = "1";
		String cbReqParams = "";
		String cbRspParams = "";
			try{
				// The stored record supplies the status and time fields. Without it, the JSON
				// carries only the six base fields.
				PointShopOrderBean bean = taobDao.getOrderRec(userid, cpid, spid);
				TreeMap<String, String> orderOutObj = null ;					
					// A TreeMap iterates its keys in sorted order.
					orderOutObj = new TreeMap<String, String>();
					orderOutObj.put("orderid",orderid);
					orderOutObj.put("userid",userid);
					orderOutObj.put("cpid", cpid);
					orderOutObj.put("spid", spid);
					orderOutObj.put("resultCode",resultCode);
					orderOutObj.put("resultinfo", resultinfo);
					if (bean != null) {
						//		订购提示成功返回信息
						String reusltCode =bean.getResultCode();
						// Status and a time field are added only when the stored result code is
						// "0". Status "0" adds ordertime, and any other value adds canceltime.
						if("0".equals(reusltCode)){
							orderOutObj.put("status", status);
							if("0".equals(status)){
								orderOutObj.put("ordertime", bean.getOrderTime());
							}else{
								orderOutObj.put("canceltime", bean.getCanceltime());
							}
						}
						// resultCode (this run's code) and resultcode (the stored code) are
						// separate keys that differ only in case.
						orderOutObj.put("resultcode",reusltCode);
					}
				String callBackUrl = dictionaryDao.getValue("taobCallBackUrl");
				cbReqParams = JsonUtil.objectToJson(orderOutObj);
				log.info("===========回调地址："+callBackUrl);
				log.info("===========回调请求参数："+cbReqParams);
				cbRspParams  = HttpInvoke.sendHttpByPost("POST",callBackUrl,cbReqParams,getProperty());
				log.info("============回调响应参数:"+cbRspParams);
				if ("0000".equals(cbRspParams)) {		//回调方返回0000表示成功
					bcstatus = "0";
				}
			} catch (Exception e) {
				bcstatus = "2"; //回调异常
				e.printStackTrace();
				log.error("订单=>"+userid+"=>cpid=>"+cpid+"=>spid=>"+ spid + "，回调接口出现异常，" +e.getMessage());

				cbRspParams = "返回报文: " + cbRspParams + "，回调异常，" + e.getMessage();
				// The finally block still runs before this return, so the error text built above
				// is stored.
				return bcstatus;
			} finally {
				if (cbRspParams != null && cbRspParams.length() > 250) {
					cbRspParams = cbRspParams.substring(0, 250);
				}
				log.info("数据库需处理id==>" +id+"=>cbReqParams: "+cbReqParams+", cbRspParams=>" + cbRspParams);
				// The response passes through two cuts: 250 characters here, then 100 in
				// addParamsByCb. At most the first 100 characters are stored.
				addParamsByCb(cbRspParams,id);
			}
			return bcstatus;
	}

	/**
	 * A failed update is logged and not thrown, so the callback status returned by callBack is
	 * unaffected.
	 */
	private void addParamsByCb(String rspParams, String requestId) {
		try {
			if (rspParams != null && rspParams.length() > 100) {
				rspParams = rspParams.substring(0, 100);
			}
			taobDao.updParamsByCb(rspParams, requestId);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("requestId: " + requestId + ", 更新callBack状态出现异常，" + e.getMessage());
		}
	}

	public PointShopMqBean transBean(Map<String, Object> body) {
		// The map is converted through JSON text, so only entries that JsonUtil can map onto
		// PointShopMqBean fields carry over.
		String jsonStr = JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(jsonStr, PointShopMqBean.class);
	}

	/**
	 * Channel is tbcjhd, and busiType is tran_succ_tb for orders or cancel_succ_tb for
	 * cancellations. Errors are only printed, so the callback after this still runs.
	 */
	public void inserSmstMq(PointShopOrderBean psoBean) {
		try {
			if (psoBean != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", psoBean.getUserid());
				map.put("cpid", psoBean.getCpid());
				map.put("spid", psoBean.getSpid());
				map.put("result", "0");
				map.put("channel", "tbcjhd");
				map.put("style", "0000");
				map.put("times", "");
				map.put("orderType", "");
				map.put("type", "cssms");
				if (psoBean.getBusiType().equals("0")) {//订购短信
					map.put("busiType", "tran_succ_tb");
				} else {
					map.put("busiType", "cancel_succ_tb");//退订短信
				}
				log.info(JsonUtil.objectToJson(map));
				String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");
				URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Map getProperty() {
		// A new map is built on each call and carries the JSON content-type header for the
		// callback post.
		Map reqProperty = new HashMap();
		reqProperty.put("Content-type", "application/json;charset=UTF-8");
		return reqProperty;
	}

	

}
