/*
 * Runs one SMS order request per record as a Runnable worker. run marks the record as in progress,
 * calls invokeSmsOrder, then in its finally block counts down the shared latch and writes the
 * final result code, message and elapsed time back through the order DAO. invokeSmsOrder reads the
 * endpoint URL and a per-channel key from the dictionary, signs the request, encrypts the user id
 * and sends it as an HTTP GET. A non-zero resultCode is raised as a BusinessException, and run
 * records failures as status codes instead of rethrowing them.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.UnicomSmsOrderDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.SHAUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Each instance handles one record map whose ID, USERID, CHANNEL and CONTENT entries are read; the
 * latch and totalSize are shared with the caller for progress counting.
 */
class UnicomSmsOrderService implements Runnable {

	private static Logger log = Logger.getLogger("smsorder");
	
	private int totalSize;
	private CountDownLatch threadSignal;
	private HashMap vipmap;
	private DictionaryDao dictionaryDao;
	private UnicomSmsOrderDao asyndao;

	public UnicomSmsOrderService(int totalSize, CountDownLatch threadSignal,HashMap vipmap,UnicomSmsOrderDao asyndao,DictionaryDao dictionaryDao) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.vipmap = vipmap;
		this.asyndao = asyndao;
		this.dictionaryDao = dictionaryDao;
	}

	@Override
	public void run() {
		long startime = System.currentTimeMillis();
		Map logMap = new HashMap();
		String id = vipmap.get("ID").toString();
		logMap.put("vipmap", vipmap);
        // Code "2" marks the record in progress; if this first update throws, the catch reports
        // code 8000.
        String resultcode = "2";
        String errorinfo = "处理中";
        try {
        	asyndao.updShareStatus(id, resultcode, errorinfo,"");
        	
        	invokeSmsOrder();
        	resultcode = "0";
        	errorinfo = "成功";
        } catch (Exception e) {
        	if (e instanceof BusinessException){
        		errorinfo = ((BusinessException) e).getMessage();
        		resultcode = ((BusinessException) e).getCode();
        		// Returning here still runs finally, which stores the BusinessException's code and
        		// message.
        		return;
        	}
        	e.printStackTrace();
            resultcode = "8000";
            errorinfo = "处理数据出现异常，"+e.getMessage();
            return;
		}finally{
			threadSignal.countDown();
			String time = System.currentTimeMillis() - startime + "";
			try {
				asyndao.updShareStatus(id, resultcode, errorinfo,time);
			} catch (Exception e) {
				log.error(vipmap.get("USERID")+"更新调能力平台结果出现异常，"+e.getMessage());
			}
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logMap.put("time", time);
			// With totalSize 10 and a remaining latch count of 7, this logs "10/3".
			logMap.put("count", totalSize + "/" + (totalSize-threadSignal.getCount()));
			log.info(JsonUtil.objectToJson(logMap));
		}
       
	}
	
	/**
	 * 调用短信订购接口并判断结果
	 * @throws BusinessException
	 */
	public void invokeSmsOrder() throws BusinessException{
		String result = "";
		try {
			String url = dictionaryDao.getValue("unicomsmsorderurl");
			String channel = vipmap.get("CHANNEL").toString();
			String userid = vipmap.get("USERID").toString();
			
			String key = "";
			String unicomsmsorderpwd = dictionaryDao.getValue("unicomsmsorderpwd");
			if (!StringUtils.isEmpty(unicomsmsorderpwd)){
				// Entries are separated by '|', each written as channel###key; the first entry
				// whose channel matches wins, and no match leaves key empty.
				String[] pwdArray = unicomsmsorderpwd.split("\\|");
				for (String s:pwdArray){
					if (StringUtils.isEmpty(s)){continue;}
					if (channel.equals(s.split("###")[0])){
						key = s.split("###")[1];
						break;
					}
				}
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String timestamp = sdf.format(new Date());
			String content = vipmap.get("CONTENT")+"";
			
			// The signature uses the plain userid, so it must be built before the next lines
			// encrypt userid.
			String sign = channel + userid + timestamp + key;
			sign = SHAUtil.shaEncode(sign).toLowerCase();
			userid = DesUtil.encode(userid, key);
			url += ("?channel=" + channel
					  + "&userid=" + URLEncoder.encode(userid,"UTF-8")
					  + "&timestamp=" + timestamp
					  + "&sign=" + sign
					  + "&content=" + URLEncoder.encode(content,"UTF-8"));
			log.info("调接口参数："+url);
			result = URLUtil.get(url, 30000);
			log.info("调接口返回结果："+result);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building or sending the request becomes code 9170.
			throw new BusinessException("9170","调用短信订购接口异常，"+e.getMessage());
		}
		
		// Parsing sits outside the try, so a malformed reply or a missing resultCode raises a
		// non-business exception, which run reports as 8000.
		JSONObject obj = JSONObject.fromObject(result);
		if (!obj.getString("resultCode").equals("0")){
			throw new BusinessException(obj.getString("resultCode"),obj.getString("resultInfo"));
		}
	}

}
