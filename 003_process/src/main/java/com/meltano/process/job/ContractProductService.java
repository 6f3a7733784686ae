/*
 * Handles one contract-product row as a Runnable. It looks up the row's order relation, and only
 * when ENDTIME holds the text "NULL" does it record a push, fill an SMS template with the product
 * name and call an HTTP SMS gateway with an encrypted, signed query. run wraps pushService and
 * maps its outcome or exception to a stored result code through updContractProduct. It also counts
 * down the shared latch and writes one JSON log line. send holds the gateway request and its
 * parsing.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.process.bean.ContractProductPushBean;
import com.meltano.process.dao.ContractProductDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.SHAUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * 
 * @description :合约产品推送线程
 */

 class ContractProductService implements Runnable { 
	 
	 	private static Logger logger = Logger.getLogger("contractpush");
	 
	 	private int totalSize;
	 	/**
	 	 * This latch is counted down exactly once per task, in run's finally block, whether the
	 	 * push succeeds or throws.
	 	 */
	 	private CountDownLatch threadSignal;
        private List<String> spidsList;
        private String pushmonth;
        private ContractProductDao contractProductDao;
        private DictionaryDao dictionaryDao;

		/**
		 * One row from getContractProductByPart; the code reads its ID, USERID, SPID and CPID
		 * keys, and the whole map is logged.
		 */
		private HashMap hm;
		
		public ContractProductService(int totalSize, CountDownLatch threadSignal, HashMap hm, String pushmonth, DictionaryDao dictionaryDao, ContractProductDao contractProductDao) {
			this.totalSize = totalSize;
			this.threadSignal = threadSignal;
			this.hm = hm;
			this.pushmonth = pushmonth;
			this.contractProductDao = contractProductDao;
			this.dictionaryDao = dictionaryDao;
		}

		@Override
		public void run() {
			long begintime = System.currentTimeMillis();
			
			Map logMap = new HashMap();
			logMap.put("userinfo", hm);
			logMap.put("pushmonth", pushmonth);
			
			// realflag starts as "" so that the equals check in finally works even when
			// pushService throws before returning.
			String resultcode = "-1";
			String errorinfo = "";
			String realflag = "";
			String id = hm.get("ID").toString();
			
			try {
				realflag = pushService(logMap);
				// pushService reports the SMS outcome through logMap's "errorinfo"; when no push
				// happened that key is absent and errorinfo becomes "ok".
				if(logMap.get("errorinfo") != null) {
					errorinfo = logMap.get("errorinfo").toString();
				}
				resultcode="0";
				if("".equals(errorinfo)) {
					errorinfo="ok";
				}
			}catch(Exception e) {
				// A BusinessException supplies its own code, e.g. 9056 when the order relation is
				// missing.
				if(e instanceof BusinessException){
					errorinfo=((BusinessException) e).getMessage();
					resultcode=((BusinessException) e).getCode();
				}else {
					e.printStackTrace();
					resultcode="8000";
					errorinfo="处理数据出现异常，"+e.getMessage();
				}
			}finally {
				 threadSignal.countDown();
				 
				 // Stored code: 9056, or 8000 whose message mentions neither 唯一约束 nor unique,
				 // becomes 1; success and unique-constraint 8000s become 0; a failed SMS (realflag
				 // 1) overrides both with 3. E.g. a timeout exception stores 1, while a
				 // duplicate-key error stores 0.
				 try {
						// 将数据更新至结果表
					 	if("9056".equals(resultcode) || ("8000".equals(resultcode) && !errorinfo.contains("唯一约束") && !errorinfo.contains("unique"))) {
					 		resultcode = "1";
					 	}else {
					 		resultcode = "0";
					 	}
					 	
					 	if(realflag.equals("1")) {
					 		resultcode = "3";
					 	}
					 	contractProductDao.updContractProduct(id, resultcode, errorinfo);
					}catch(Exception e) {
						e.printStackTrace(); 
						errorinfo="更新数据出现异常，"+e.getMessage();
						// The 8001 code only reaches the log line, because the update that would
						// store it has just failed.
						resultcode="8001";
					}
				
				logMap.put("jobname", "ContractProductJob");
				logMap.put("resultcode", resultcode);
				logMap.put("errorinfo", errorinfo);
				logMap.put("realflag", realflag);
				logger.info(JsonUtil.objectToJson(logMap));
			}
		}

		
		private String pushService(Map logMap) throws Exception{
			String realflag = "";
			
			String userid = hm.get("USERID").toString();
			String id = hm.get("ID").toString();
			String spid = hm.get("SPID").toString();
			String cpid = hm.get("CPID").toString();
			
			// A missing order relation throws 9056, which run stores as result 1.
			HashMap orderRealMap = contractProductDao.getOrderRealById(id);
			if(orderRealMap == null) {
				throw new BusinessException("9056", "订购关系表无订购数据", new String[0]);
			}
			String ENDTIME = orderRealMap.get("ENDTIME").toString();
			// The comparison is with the literal text "NULL", not a Java null; any other ENDTIME
			// skips the push and returns "", which run stores as 0 with "ok".
			if(ENDTIME.equals("NULL")) {
				// 数据插入
				ContractProductPushBean pushBean = new ContractProductPushBean();
					
					// getNo supplies the new push record's ID, while the source row's ID is kept
					// in the bean's pushid field.
					String pushid = contractProductDao.getNo();
					pushBean.setUserid(userid);
					pushBean.setId(pushid);
					pushBean.setPushmonth(pushmonth);
					pushBean.setCpid(cpid);
					pushBean.setSpid(spid);
					pushBean.setPushid(id);
					
					contractProductDao.insertPush(pushBean);
					
					String spname = "产品";
					
					List<HashMap> spList = contractProductDao.findSpInfo(spid);
					// The default 产品 stays when findSpInfo returns no row or an empty SPNAME.
					if(!spList.isEmpty() && spList.get(0).get("SPNAME") != null && !StringUtils.isEmpty(spList.get(0).get("SPNAME").toString())) {
						spname  = spList.get(0).get("SPNAME").toString();
					}
				// 调群发短信接口
				String content = dictionaryDao.getValue("contractpushcontent");
				
				String smsInfo = "失败";
				String smsCode = "-1";
				// Every "#" in the dictionary template is replaced with the product name.
				smsCode = send(pushid, userid, content.replace("#", spname));
				// Only "0" counts as success; a null from send, meaning an empty or failed
				// response, is a failure and sets realflag to 1.
				if(smsCode != null && smsCode.equals("0")) {
					logMap.put("errorinfo", "短信发送成功");
					smsInfo = "成功";
				}else {
					logMap.put("errorinfo", "短信发送失败");
					realflag = "1";
					
				}
				
				// The push record gets the gateway code and 成功 or 失败 in both outcomes.
				contractProductDao.updatePush(pushid, smsCode, smsInfo);
			}
			
			
			return realflag;
		}
		
		
		/**
		 * 群发短信接口
		 * @param pushid
		 * @param userid(也表示手机号)
		 * @param content
		 * @return
		 * @throws Exception
		 */
	    public String send(String pushid, String userid, String content) throws Exception {
	    	
	    	System.out.println("content=="+content);
	    	
	    	//短信群发接口地址
	    	 String url = dictionaryDao.getValue("contractpushurl");
	    	// smsid 发送端 ID，由运营商提供
	         String smsid ="SMS_ID_PLACEHOLDER";
	         // 连接发送端密钥，用来验证合法性
	         String pwd ="SMS_KEY_PLACEHOLDER";
	         // 用户号码需要加密
	         userid = DesUtil.encode(userid,pwd);
	         // 以秒为单位的时间戳(因为验证机制，传入时间必须是实时时间)
	         String timestamp= System.currentTimeMillis()/1000+"";
	         // sign 表示签名
	         String sign = SHAUtil.shaEncode(smsid+userid + timestamp + content +pwd).toLowerCase();
	    
	         //注意请进行 encode
	         userid = URLEncoder.encode(userid, "utf-8");
	         // URL encoding happens after the signature is built, so the sign covers the unencoded
	         // encrypted userid and the unencoded content.
	         content = URLEncoder.encode(content, "utf-8");
	    
	         url = url+"?smsid="+smsid+"&userid="+userid+"&timestamp="+timestamp+"&sign="+sign+"&content="+content;
	    
	         String result = ""; 
	         try {
	 	        // A request exception is only printed and leaves result as "", so send returns
	 	        // null and pushService records a failure.
	 	        result= URLUtil.get(url);
	         }catch(Exception e) {
	        	 e.printStackTrace();
	         }
	         
	         
	         // The userid logged here is the encrypted, URL-encoded value, not the raw number.
	         logger.info(pushid+", "+userid+", 调短信接口地址返回结果："+result);
	         
	         if(result != null && !"".equals(result)) {
	        	 JSONObject obj = JSON.parseObject(result);
	        	 // Returns the response's "resultcode" field as a string, or null when that field
	        	 // is absent.
	        	 return obj.getString("resultcode");
	         }else {
	        	 return null;
	         }
	    }
 
		/**
		 * 
		 * @Description : 测试主程序调用
		 * @return : void
		 */
		public static void main(String[] args) {
			// Runs one doProcess pass on a directly built job; outside the window on the 25th it
			// returns at once.
			ContractProductJob job = new ContractProductJob();
			try {
				job.doProcess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
