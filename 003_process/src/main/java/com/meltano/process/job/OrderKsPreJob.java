/*
 * Works through pending unsubscribe records. Each record is marked "1", cancelled through a GET to
 * the shareCancelUrl endpoint, then marked "2" and written to the order log. A BusinessException
 * from cancel either resets the record for retry or closes it as failed, as findRetryNub decides.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.URLUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.OrderKsPreDao;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class OrderKsPreJob {
    private Logger log = Logger.getLogger("ksPre");
    @Autowired
    private DictionaryDao dictionaryDao;
	
    @Autowired
    private OrderKsPreDao orderKsPreDao;

    public void doProcess() throws Exception {
    	System.out.println("快手退订开始处理");
    	List<HashMap> dataList = orderKsPreDao.queryKsPreList();
    	log.info("需要退订数据========="+dataList);
    	if(dataList!=null&&dataList.size()>0) {
    		for(HashMap map:dataList) {
    			String resultCode="0";
    			String resultInfo="处理成功";
    			String userid=(String) map.get("USERID");
    			String cpid=(String) map.get("CPID");
    			String spid=(String) map.get("SPID");
    			//更改记录为处理中
    			orderKsPreDao.updateStatus("1", userid, spid, cpid);
    			
    			// Only BusinessException is caught, so any other exception raised here escapes
    			// doProcess, ends the run and leaves the current record at status "1".
    			try {
    				cancel(userid, cpid, spid);
    				orderKsPreDao.updateKsPre("2", resultCode, resultInfo, userid, spid, cpid);
    				log.info(userid+"===退订成功");
    				orderKsPreDao.addOrderLog(userid, cpid, spid, resultCode, resultInfo, "kuaishou_h5", "1");
    			}catch(BusinessException e) {
    				e.printStackTrace();
    				resultCode=e.getCode();
    				resultInfo=e.getMessage();
    				// When findRetryNub returns true the record goes back to "0" with a final
    				// argument of 1; otherwise it is set to "4" with 0, and the failure is written
    				// to the order log.
    				boolean bool=orderKsPreDao.findRetryNub(userid, spid, cpid);
    				if(bool) {
    					orderKsPreDao.updateErrorKsPre("0", resultCode, resultInfo, userid, spid, cpid,1);
    				}else {
    					orderKsPreDao.updateErrorKsPre("4", resultCode, resultInfo, userid, spid, cpid,0);
    					orderKsPreDao.addOrderLog(userid, cpid, spid, resultCode, resultInfo, "kuaishou_h5", "1");
    					log.info(userid+"==退订出现异常=="+e.getMessage());
    				}
    			}
    		}
    	}
    }
    
    public void cancel(String userid,String cpid,String spid) throws BusinessException {
    	String result="";
   	    String url="";
    	try {
    		 url=dictionaryDao.getValue("shareCancelUrl");
    		 // The request has the form url?cpid=..&spid=..&userid=.. with a 30-second timeout;
    		 // any failure while reading the URL or calling it becomes code 9170.
    		 result=URLUtil.get(url+"?cpid="+cpid+"&spid="+spid+"&userid="+userid,30*1000);
    	}catch(Exception e) {
    		throw new BusinessException("9170","调用能力共享平台退订接口异常");
    	}
    	try {
    	JSONObject obj=JSONObject.fromObject(result);
    	System.out.println("能力平台返回参数========="+obj);
	    if(!obj.getString("resultCode").equals("0")) {
		 throw new BusinessException(obj.getString("resultCode"),obj.getString("resultInfo"));
		}
    	}catch(JSONException e) {
    		throw new BusinessException("9170","调用能力共享平台退订接口异常");
    	}
    }
}
