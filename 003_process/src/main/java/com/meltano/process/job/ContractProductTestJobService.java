/*
 * Handles one fetched contract-product row per task. It records a push entry, builds a reminder
 * text from the product name, stores the message outcome and writes a status code back to the row.
 * run wraps pushService in try/finally, so the shared latch is counted down and the row updated
 * even when pushService throws. send builds a signed GET request to a configured messaging URL and
 * returns the resultcode of its reply.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

class ContractProductTestJobService implements Runnable{

	private static Logger logger =  Logger.getLogger("contractpush");
	
	private int totalSize;
	private CountDownLatch threadSignal;
	private List<String> spidsList;
	private String pushmonth;
	private ContractProductDao contractProductDao;
	private DictionaryDao dictionaryDao;
	private HashMap hm;
	
	/**
	 * Stores the latch, row and DAOs shared by all tasks of one partition; hm must carry ID,
	 * USERID, SPID and CPID.
	 */
	public ContractProductTestJobService(int totalSize,CountDownLatch threadSignal,HashMap hm,String pushmonth,
			DictionaryDao dictionaryDao,
			ContractProductDao contractProductDao) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal; 
		this.hm = hm;
		this.pushmonth = pushmonth;
		this.contractProductDao =contractProductDao;
		this.dictionaryDao = dictionaryDao;
	}

	//具体的业务逻辑
	@Override
	public void run() {
		System.currentTimeMillis();
		Map logMap = new HashMap();
		logMap.put("userinfo", hm);
		logMap.put("pushmonth", pushmonth);
    	String resultcode = "-1";
    	String errorinfo = "";
    	String realflag = "";
		// ID is read before the try, so a row without ID throws out of run without counting down
		// the latch.
		String id = hm.get("ID").toString();
		try {
    		realflag = pushService(logMap);
    		if (logMap.get("errorinfo") != null) {
    			errorinfo = logMap.get("errorinfo").toString();
    		}
    		resultcode = "0";
    		// An empty message from pushService is reported as "ok".
    		if("".equals(errorinfo)){
    			errorinfo = "ok";
    		}
    	}catch(Exception e) {
    		// A BusinessException keeps its own code and message; the return still runs finally,
    		// which maps the code and updates the row.
    		if (e instanceof BusinessException) {
   			   errorinfo = ((BusinessException)e).getMessage();
   			   resultcode =  ((BusinessException)e).getCode();
   			   return;
   		   }
    		e.printStackTrace();
    		// Any other failure is tagged 8000 with its message.
    		resultcode = "8000";
    		errorinfo = "处理数据出现异常，"+e.getMessage();
    		return;
    	} finally {
			// Counted down first so the latch drops once per task, even if the update below fails.
			threadSignal.countDown(); 
    		
    		try {
    			// Maps the raw code to the stored status: 9056 becomes 1, 8000 becomes 1 unless
    			// the message mentions a unique constraint, and everything else, including success
    			// 0, becomes 0.
    			if ("9056".equals(resultcode)) {
    				resultcode = "1";
    			}else if ("8000".equals(resultcode) && !errorinfo.contains("唯一约束") ) {
    				resultcode = "1";
    			}else {
    				resultcode = "0";
    			}
    			
    			// realflag is "1" when pushService recorded a failed message, and then 3
    			// overrides; when pushService threw, realflag stays empty.
    			if (realflag.equals("1")) {
    				resultcode = "3";
    			}
    			
    			contractProductDao.updContractProduct(id, resultcode, errorinfo);
    		}catch(Exception e) {
    			e.printStackTrace();
    			errorinfo = "更新数据出现异常，"+e.getMessage();
    			// These values reach only the log below, since the row update itself failed.
    			resultcode = "8001";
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
		// Each toString throws on a missing key, which sends run to the 8000 branch.
		String userid = hm.get("USERID").toString();
		String id = hm.get("ID").toString();
		String spid = hm.get("SPID").toString();
		String cpid = hm.get("CPID").toString();
		contractProductDao.getOrderRealById(id);
		
		//入库
		ContractProductPushBean pushBean = new ContractProductPushBean();
		// The push record gets a fresh number from getNo as its id, while its pushid field holds
		// the source row ID.
		String pushid =contractProductDao.getNo(); 
		pushBean.setUserid(userid);
		pushBean.setId(pushid);
		pushBean.setPushmonth(pushmonth);
		pushBean.setCpid(cpid);
		pushBean.setSpid(spid);
		pushBean.setPushid(id);
		contractProductDao.insertPush(pushBean);
		
		String spname = "产品";
		List<HashMap> spList = contractProductDao.findSpInfo(spid);
		// Falls back to the generic name when no SP row or an empty spname is found; spList must
		// not be null.
		if (!spList.isEmpty() && spList.get(0).get("spname") != null && !StringUtils.isEmpty(spList.get(0).get("spname").toString())) {
			spname = spList.get(0).get("spname").toString();
		}
		
		String content = "【中国联通】您订购的"+spname+"合约已到期，到期后退订不再扣取违约金，如不退订次月将自动续订，感谢您的支持！";
		String smsInfo = "失败";
		String smsCode = "-1";
		// With smsCode preset to "-1", the failure branch runs and sets realflag to "1".
		if (smsCode != null && smsCode.equals("0")) {
			//短信调用成功
			logMap.put("errorinfo", "短信发送成功");
			smsInfo = "成功";
		}else{
			//短信调用失败
			logMap.put("errorinfo", "短信发送失败");
			realflag = "1";
			
		}
		//更新状态
		contractProductDao.updatePush(pushid, smsCode, smsInfo);
		
		return realflag;
	}
	
	
	
	public String send(String pushid,String userid,String content) throws Exception{
		String url = dictionaryDao.getValue("contractpushurl");
		String smsid = "YOUR_SMS_ID";
		String pwd = "YOUR_SMS_PASSWORD";
		// Order matters: the signature covers the DES-encoded userid and the raw content, and only
		// afterwards are both URL-encoded for the query.
		userid = DesUtil.encode(userid, pwd);
		String timestamp = System.currentTimeMillis()/1000+"";
		String sign = SHAUtil.shaEncode(smsid+userid+timestamp+content+pwd).toLowerCase();
		userid = URLEncoder.encode(userid,"utf-8");
		content = URLEncoder.encode(content,"utf-8");
		url += "?smsid="+smsid+"&userid="+userid+"&timestamp="+timestamp+"&sign="+sign+"&content="+content;
		
		String result = "";
		try {
			// A failed request is printed and leaves result empty, so the method returns null.
			result = URLUtil.get(url);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		logger.info(pushid+", "+userid+", "+"调短信接口地址返回结果："+result);
		if(result != null && !"".equals(result)){
			JSONObject obj = JSON.parseObject(result);
			// Returns the resultcode field of the JSON reply, or null if that field is absent.
			return obj.getString("resultcode");
		}
		return null;
	}
	
	private String getCalculatedate() {
		SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		
		int month = 1;
		calendar.add(Calendar.MONTH, month);
		// Adds one month, then sets day 1; from the 31st the add first clamps to the next month's
		// last day, and the set still gives day 1 before the fixed suffix is appended.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		return dft.format(calendar.getTime())+"003001"; 
		
	}
	
	/**
	 * Runs ContractProductJob directly, outside any scheduler; exceptions are only printed.
	 */
	public static void main(String[] args) {
		ContractProductJob job = new ContractProductJob();
		try {
			job.doProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	

}
