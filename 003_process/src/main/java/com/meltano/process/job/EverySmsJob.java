/*
 * Sends one partner notification for each pending daily count row and records the outcome of each
 * call. doProcess computes yesterday's date and asks EverySmsDao for pending rows and
 * already-handled rows. It then skips the date, sends each row through deal, or runs statistics.
 * deal calls invoke, which posts the row's DATETM and COUNT as JSON to a URL read from
 * DictionaryDao, retries non-"0" codes, and in every case attempts to write the final code and
 * message back with upResult.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.EverySmsDao;
import com.meltano.process.exception.BusinessException;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description: 调用第三方接口
 */


public class EverySmsJob {
	private Logger log = Logger.getLogger("everysms");
	@Autowired
	private DictionaryDao dictionaryDao;
	
	@Autowired
	private EverySmsDao everySmsDao;
	
	/**
	 * Works on yesterday's rows only. If any row for that date is already marked handled, the
	 * whole date is skipped. Otherwise every fetched row with a non-zero COUNT is sent, and
	 * statistics run only when there is nothing to send.
	 */
	public void doProcess() throws Exception {
		log.info("每日流量超量短信下发定时任务开始");
		System.out.println("每日流量超量短信下发定时任务开始");
		long beginTime = System.currentTimeMillis();
		
		// The date is the previous calendar day in the JVM's default time zone, formatted
		// yyyy-MM-dd, so a run at any hour targets the day before.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DATE, -1);
		Date yesterday = c.getTime();
		String date=sdf.format(yesterday);
		
		List<HashMap> list = everySmsDao.getData(date);
		
		
		List<HashMap> hasdeal=everySmsDao.gethasdealData(date);
		if(hasdeal!=null&&!hasdeal.isEmpty()){
			log.info(date+"数据已处理，hasdeal===>"+hasdeal.size());
		}else if(list!=null&&list.size()>0){
			log.info("数据库有效需要处理的数："+list.size());
			for(HashMap busimap:list){
				// A row is skipped only when COUNT is a Number equal to zero; a COUNT that is null
				// or of another type, such as the string "0", still reaches deal.
				if(busimap.get("COUNT") instanceof Number&&((Number)busimap.get("COUNT")).doubleValue()==0){
					log.info(date+"数据异常,统计数据为0");
					continue;
				}else {
					deal(busimap);
				}
			}
		}else{
			//没有待处理数据时进行统计
			everySmsDao.statistics(date);
		}
			
		
		// Elapsed time is whole seconds by integer division, so 1999 ms is logged as 1.
		log.info(Thread.currentThread().getName()+"定时任务完成，耗时："+ (System.currentTimeMillis() - beginTime)/1000+" 秒");
	}
	
	public void deal(Map busimap) {
		Map logMap = new HashMap();
		logMap.put("data", busimap);
        // resultCode starts at "-1" and is replaced by the partner's code, or by an error code in
        // the catch block, before it is stored.
        String resultCode="-1";
        String resultInfo="";
        String id=String.valueOf(busimap.get("ID"));
		try {
			String result = invoke(busimap);
			JSONObject jsonObject =JSON.parseObject(result);
			resultCode= jsonObject.getString("code");
			resultInfo= jsonObject.getString("message");
			
			// A non-"0" code triggers up to three more calls, so a row that keeps failing is
			// posted four times in all; the code and message of the last reply are kept.
			if(!"0".equals(resultCode)){
				int flag=1;
				while(flag<=3&&!"0".equals(resultCode)){
					//重试
					result = invoke(busimap);
					JSONObject object = JSON.parseObject(result);
					resultCode= object.getString("code");
					resultInfo= object.getString("message");
					flag+=1;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			// A BusinessException supplies its own code and message; any other failure is stored
			// as code 8000 with the exception text appended.
			if(e instanceof BusinessException) {
    			resultInfo = ((BusinessException)e).getMessage();
    			resultCode = ((BusinessException)e).getCode();
    		}else {
    			resultCode="8000";
    			resultInfo = "系统错误，"+e.getMessage();
    		}
		}finally{
			try {
				// Messages longer than 250 characters are cut to their first 250 before they are
				// stored, so a 300-character message keeps characters 0 to 249.
				if(resultInfo!=null&&resultInfo.length()>250)
					resultInfo=resultInfo.substring(0, 250);
				// Because this runs in finally, the update is attempted after success and failure
				// alike; an update failure is only logged, so doProcess carries on with the next
				// row.
				everySmsDao.upResult(id, resultCode, resultInfo);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	log.error("更新数据出现异常，"+id+", resultCode:"+resultCode+", resultInfo:"+resultInfo);
	        }
    		logMap.put("reusltCode", resultCode);
    		logMap.put("resultInfo", resultInfo);
			log.info(JsonUtil.objectToJson(logMap));
		}
	}
	
	private String invoke(Map params) throws Exception{
		String result = "";
		//合作方接口 的地址
		String url = dictionaryDao.getValue("everysmsUrl");
		String jsonParams = "";
		String id=String.valueOf(params.get("ID"));
		JSONObject json=new JSONObject();
		json.put("date", params.get("DATETM"));
		json.put("sendnumber", params.get("COUNT"));
		jsonParams = json.toJSONString();
		log.info("url: "+url);
		log.info(jsonParams);
		result = URLUtil.postJson(url, jsonParams);
		log.info("调合作方接口结果=> id: "+id+" , result: "+result);
		return result;
	}
	
	public Map transBean(Map<String, Object> body) {
		// Round-trips the map through JsonUtil and returns a new Map built from its JSON text.
		String jsonStr = JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(jsonStr, Map.class);
	}
	
	private static Map getProperty() {
		Map reqProperty = new HashMap();
		reqProperty.put("Content-type", "application/json;charset=UTF-8");
		return reqProperty;
	}
}
