/*
 * Each run reads three lists of order ids from AsynDao and sends one HTTP GET per id, with the id
 * as the orderid query parameter, to one of three notify endpoints. For every id it logs a JSON
 * record of action, orderid and result. doProcess runs order, vip and sync in that order. Each
 * stage has its own try block, so if the query or a call fails in one stage, the later stages
 * still run.
 */
package com.meltano.process.job;

import com.meltano.process.util.URLUtil;
import com.meltano.process.dao.AsynDao;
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
 * @description：腾讯活动订购、VIP、同步通知
 * */ 


@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class Tencent12NotifyJob {
	
	/**
	 * Each endpoint is read from a system property once, when the class loads, and falls back to
	 * the built-in default. A property changed later is not picked up by the running class.
	 */
	private final static String notifyurl = System.getProperty("tencent12.notifyurl", "http://10.199.99.142:8090/video-activity/notify");
	private final static String orderyurl = System.getProperty("tencent12.notifyorderurl", "http://10.199.99.142:8090/video-activity/notifyOrder");
	private final static String vipurl = System.getProperty("tencent12.notifyvipurl", "http://10.199.99.142:8090/video-activity/notifyVip");
 
	/**
	 * This is a named logger, so these records go wherever the log4j configuration routes
	 * "tenc12log", not under the class name.
	 */
	private static Logger log = Logger.getLogger("tenc12log");
	
	@Autowired
	private AsynDao asynDao;
	
    /**
     * Each stage prints and swallows its own exception, so a failing DAO query in one stage does
     * not propagate out of doProcess.
     */
    public void doProcess() throws Exception {
        try {
			order();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
			vip();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
			sync();
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    public void order() throws SQLException{
    	List<String> orderlist = asynDao.getOrderOrderid();
    	// One map is reused for every id. Each iteration rewrites action, orderid and result
    	// before logging, so no value from the previous id reaches the log line.
    	Map<String,String> orderMap = new HashMap<String, String>();
    	if(orderlist != null){
    		for(String orderid : orderlist){
    			orderMap.put("action", "order");
    			orderMap.put("orderid", orderid);
    			String result = "";
    			try {
					result = URLUtil.get(orderyurl + "?orderid=" + orderid, 5000);
				} catch (Exception e) {
					e.printStackTrace();
					// On any exception the logged result is the exception's message rather than a
					// response body, so a failed call shows up in the log as Java error text.
					result = e.getMessage();
				} finally{
					// The put and log run in finally, so every id gets exactly one log line
					// whether the call succeeded or failed.
					orderMap.put("result", result);
					log.info(JsonUtil.objectToJson(orderMap));
				}
				
    		}
    	}
    }
    
    public void vip() throws SQLException{
    	// This has the same per-id loop as order, but takes its ids from getvipOrderid and calls
    	// the vip endpoint, logging action "vip".
    	List<String> orderlist = asynDao.getvipOrderid();
    	Map<String,String> orderMap = new HashMap<String, String>();
    	if(orderlist != null){
    		for(String orderid : orderlist){
    			orderMap.put("action", "vip");
    			orderMap.put("orderid", orderid);
    			String result = "";
    			try {
					result = URLUtil.get(vipurl + "?orderid=" + orderid, 5000);
				} catch (Exception e) {
					e.printStackTrace();
					result = e.getMessage();
				} finally{
					orderMap.put("result", result);
					log.info(JsonUtil.objectToJson(orderMap));
				}
    		}
    	}
    }
    
    public void sync() throws SQLException{
    	List<String> orderlist = asynDao.getsyncOrderid();
    	Map<String,String> orderMap = new HashMap<String, String>();
    	if(orderlist != null){
    		for(String orderid : orderlist){
    			orderMap.put("action", "sync");
    			orderMap.put("orderid", orderid);
    			String result = "";
    			try {
					// The sync stage calls notifyurl, the general notify endpoint, not a
					// separately named sync URL.
					result = URLUtil.get(notifyurl + "?orderid=" + orderid, 5000);
				} catch (Exception e) {
					e.printStackTrace();
					result = e.getMessage();
				} finally{
					orderMap.put("result", result);
					log.info(JsonUtil.objectToJson(orderMap));
				}
    		}
    	}
    }
	 
}
