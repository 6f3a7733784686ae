/*
 * Each run loads rows from vacOrderDao.query(). For two fixed cpid/spid pairs, it sends an order
 * or cancel request through cap with a fixed spcode and product id. The returned code is
 * normalised, and the row is updated with vaccount plus one and a flag of "0" for success or "1"
 * otherwise. For the first pair, an existing cycle subscription found by CycleDao is also
 * cancelled through CycleUtil. Every row then gets an OrderLog via saveNetLog and a JSON line on
 * the "tencentVacActivityJob" logger.
 */
package com.meltano.process.job;

import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.TencentVacOrderBean;
import com.meltano.process.dao.CycleDao;
import com.meltano.process.dao.NetOrderDao;
import com.meltano.process.dao.VacOrderDao;
import com.meltano.process.util.CapUtil;
import com.meltano.process.util.CycleUtil;
import com.meltano.process.util.JsonUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/** 
 * @description：0元定向订购/退订处理，并记录订购日志
 * */ 


@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class TencentVacActivityJob {
	private static Logger log = Logger.getLogger(TencentVacActivityJob.class);
    private static Logger logger = Logger.getLogger("tencentVacActivityJob");
	
	@Autowired
	private VacOrderDao vacOrderDao;
	@Autowired
	private NetOrderDao netOrderDao;
	@Autowired
	private CycleDao cycleDao;
	
    public void doProcess() throws Exception {
    	log.info("========》腾讯20元0元扣费job启动");
    	List<TencentVacOrderBean> list = vacOrderDao.query();
    	if(list != null && list.size()>0){
    		for(TencentVacOrderBean tencentVacOrderBean:list){
    			Map<String, String> logMap = new HashMap<String, String>();
    			logMap.put("userid", tencentVacOrderBean.getUserid());
    			// The default "8000" stays in place for a row matching neither pair. Such a row is
    			// never sent to cap, gets flag "1", and is logged with error code 8000.
    			String result = "8000";
    			try {
        			if (tencentVacOrderBean.getCpid().equals("tencent") && tencentVacOrderBean.getSpid().equals("84")) {
					    //tencent的包周期产品
						logMap.put("spcode", "88226");
						logMap.put("vacproductid", "8000652500");
						// The logged type is "1" for status "0" and "2" for anything else. cap
						// itself receives the raw status value.
						logMap.put("type", tencentVacOrderBean.getStatus().equals("0")?"1":"2");
						result = this.cap(tencentVacOrderBean, "88226", "8000652500",tencentVacOrderBean.getStatus());
						// The cycle lookup and cancel run after cap whatever cap returned. The
						// cancel result only goes to the log and does not change result.
						boolean flag = cycleDao.qryIsExist(tencentVacOrderBean.getUserid(), tencentVacOrderBean.getCpid(), tencentVacOrderBean.getSpid());
						if(flag){
							//退订包周期
							String cyclelog = CycleUtil.cycleCancel(tencentVacOrderBean.getUserid(), "8000990000", tencentVacOrderBean.getCpid(), tencentVacOrderBean.getSpid());
							logger.info("包周期退订结果返回==》"+cyclelog);
						}
        			} else if (tencentVacOrderBean.getCpid().equals("cctv") && tencentVacOrderBean.getSpid().equals("10081")) {
        				logMap.put("spcode", "88226");
						logMap.put("vacproductid", "8000652800");
						logMap.put("type", tencentVacOrderBean.getStatus().equals("0")?"1":"2");
						result = this.cap(tencentVacOrderBean, "88226", "8000652800",tencentVacOrderBean.getStatus());
					} 
				    
					//数据库日志展示
				    if(tencentVacOrderBean.getStatus().equals("0")){
				    	if("1200".equals(result)){
				    		result = "0";//当订购0元定向,返回用户是老用户，双包判断，结果设置0
				    	}
				    }else{
				    	if("1201".equals(result)){
				    		result = "0";//当退订0元定向,返回用户是老用户，双包判断，结果设置0
				    	}
				    }
					logMap.put("result", result);
					if(result.equals("0")){ 
						// vaccount is parsed as an int and stored back as a string, so "2" becomes
						// "3". A non-numeric vaccount throws NumberFormatException and falls into
						// the catch with result "8000".
						vacOrderDao.update(tencentVacOrderBean.getId(),(Integer.valueOf(tencentVacOrderBean.getVaccount())+1)+"","0");
					}else{
						vacOrderDao.update(tencentVacOrderBean.getId(),(Integer.valueOf(tencentVacOrderBean.getVaccount())+1)+"","1");
					}
				} catch (Exception e) {
					log.error("",e);
					// Both logMap and result are set to 8000 here, so saveNetLog below
					// receives 8000.
					result = "8000";
					logMap.put("result", "8000");
				}finally{
					//用户行为数据入库
					NetOrderBean orderInfo = new NetOrderBean();
					orderInfo.setUserid(tencentVacOrderBean.getUserid());
					orderInfo.setCpid(tencentVacOrderBean.getCpid());
					orderInfo.setSpid(tencentVacOrderBean.getSpid());
					// The channel is stored as the order channel or the cancel channel according
					// to status. saveNetLog reads it back using the same status test, so both
					// places must stay in step.
					if(tencentVacOrderBean.getStatus().equals("0")){
						orderInfo.setOrderchannel(tencentVacOrderBean.getChannel());
					}else{
						orderInfo.setCancelchannel(tencentVacOrderBean.getChannel());
					}
					// saveNetLog runs inside finally and can throw SQLException. That exception
					// leaves the loop, skips the JSON log line for this row, and ends the run for
					// all remaining rows.
					this.saveNetLog(orderInfo,result,"",tencentVacOrderBean.getStatus());
					logger.info(JsonUtil.objectToJson(logMap));
				}
    		}
    	}
      
    }

    //消息体转为bean
  	public TencentVacOrderBean transBean(Map<String, Object> body) {
  		String jsonStr = JsonUtil.objectToJson(body);
  		return JsonUtil.jsonToBean(jsonStr, TencentVacOrderBean.class);
  	}
  	
  	public void saveNetLog(NetOrderBean orderInfo,String errorcode,String errorinfo,String ordertype) throws SQLException{
  		OrderLog orderLog = new OrderLog();
  		orderLog.setApptype("");
  		// Orders are logged with orderstatus 3 and cancels with 5. status is the parsed ordertype,
  		// so a non-numeric ordertype throws NumberFormatException here.
  		orderLog.setOrderstatus(ordertype.equals("0")?3:5);
  		orderLog.setStatus(Integer.valueOf(ordertype));
  		orderLog.setCpid(orderInfo.getCpid());
  		orderLog.setIsexperience(orderInfo.getIsexperience());
  		orderLog.setOrdertype("vac");
  		orderLog.setProvince("");
  		orderLog.setArea("");
  		orderLog.setSpid(orderInfo.getSpid());
  		orderLog.setUserid(orderInfo.getUserid());
  		orderLog.setErrorcode(errorcode);
  		// The stored text depends only on whether errorcode is "0". The errorinfo argument is not
  		// used for it.
  		orderLog.setErrorinfo(errorcode.equals("0")?"受理成功(预受理0元)":"受理失败(预受理0元)");
  		if(ordertype.equals("0")){
  			orderLog.setChannel(orderInfo.getOrderchannel());
  		}else{
  			orderLog.setChannel(orderInfo.getCancelchannel());
  		}
  		netOrderDao.addOrderLog(orderLog);
  	}
  		
    //cap扣费   
    public String cap(TencentVacOrderBean vacOrderBean,String spCode,String productid,String type) throws Exception{
    	// "-1" is returned when CapUtil returns null or the response has no resultcode. This never
    	// matches the success codes checked in doProcess.
    	String result = "-1";
    	String errorinfo = "cap退订失败";
    	String resJson = CapUtil.cap(vacOrderBean.getCpid(), vacOrderBean.getSpid(), vacOrderBean.getUserid(), spCode, productid, type, "", "", "", "");
    	logger.info("调AP返回结果："+resJson);
		if(resJson!=null){
			Map<?, ?> map = JsonUtil.jsonToMap(resJson);
			// Only the "resultcode" field of the JSON response determines the return value, and it
			// is converted with toString. A numeric 0 in the JSON therefore compares as "0" only
			// if it is stringified without a decimal point.
			result = map.get("resultcode")!=null?map.get("resultcode").toString():"-1";
			errorinfo = map.get("errorinfo")!=null?map.get("errorinfo").toString():"cap退订失败";
		}
		return result;
  	
    }
    
}
