/*
 * Converts pre-orders into real orders by calling an order endpoint for each pending row. The
 * number of passes comes from the pending count, and each pass re-queries queryNeedDo. A row whose
 * status is not "0" is marked "3" without any call. Otherwise the user id is encrypted and the
 * request is MD5-signed and sent with a 15 s timeout. A reply with resultcode "0" marks the row
 * "0", and any other reply or exception marks it "2". Every row's outcome is logged as JSON.
 */
package com.meltano.process.job;

import com.meltano.common.util.AESUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.PreToOrderBean;
import com.meltano.process.dao.PreToOrderDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution 
public class PreToOrderJob {
	private static Logger log = Logger.getLogger(PreToOrderJob.class); 
	private static Logger logger = Logger.getLogger("pretoorderjob"); 
	
	@Autowired
	private PreToOrderDao preToOrderDao;   
	
	private final String url = System.getProperty("pretoorder.url", "http://172.16.1.81:809/video-activity/order?");
	
	public void doProcess() throws Exception {
		log.info("========》腾讯20元预定购转订购开始");
		// Integer division plus one: a size of 1200 gives 1200/500 + 1 = 3 passes, and a size of 0
		// still gives one pass.
		long num = preToOrderDao.getSize()/500+1;
		for(int m=0;m<num;m++){
		List<NetOrderBean> list = preToOrderDao.queryNeedDo();
		for(NetOrderBean netOrderBean : list){
			PreToOrderBean logBean = new PreToOrderBean();
			// Starts as "1", meaning failure; it becomes "0" only on a successful reply, so
			// exceptions leave it at "1" and mark the row "2".
			String result = "1";
			try {
				String userid = netOrderBean.getUserid();
				logBean.setUserid(userid);
				logBean.setId(netOrderBean.getId());
				if(!netOrderBean.getStatus().equals("0")){
					preToOrderDao.update(netOrderBean.getId(),"3");
					result="3";
					logBean.setRsp("3");
					// The continue still runs the finally block. There "3" matches neither branch,
					// so the row is not updated twice, but it is still logged.
					continue;
				}
				String cpid = netOrderBean.getCpid();
				String spid = netOrderBean.getSpid();
				String pwd = "YOUR_PASSWORD";
				String timestamp = System.currentTimeMillis() / 1000 + "";
				// The id is AES-encrypted, then DES-encrypted; the signature uses this result
				// before it is URL-encoded.
				userid = DesUtil.encode(AESUtil.encrypt(userid,"YOUR_AES_KEY"), pwd);
				String signature = MD5.MD5Encode(cpid + spid + userid + pwd + timestamp);
				String href = url + "cpid=" + cpid + "&spid=" + spid + "&userid=" + URLEncoder.encode(userid,"utf-8") + "&signature=" + signature + "&timestamp=" + timestamp + "&ordertype=1&channel=pre";
				
				String resultstr =  URLUtil.get(href, 15000);
				logBean.setRsp(resultstr);
				Map<?,?> map = JsonUtil.jsonToMap(resultstr);
				// If resultcode is absent, the null cast fails on equals, and the catch leaves the
				// row at failure.
				if(((String)map.get("resultcode")).equals("0")){
					result="0";
				}
			}catch(Exception e){
				log.error(netOrderBean.getUserid(),e);
			}finally{
				if(result.equals("0")){
					preToOrderDao.update(netOrderBean.getId(),"0");
				}else if(result.equals("1")){
					preToOrderDao.update(netOrderBean.getId(),"2");
				}
				logger.info(JsonUtil.objectToJson(logBean));
			}
		}
		}
		
		
	}
	
	
	public static void main(String[] args){
		System.out.println(8);
		
	}
	

	
}
