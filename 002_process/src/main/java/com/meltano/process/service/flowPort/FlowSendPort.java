/*
 * Sends a package order for a single business handle and records the result through
 * FlowCommSendDao. orderPkg reloads the result-code properties into the static pr and looks up the
 * interface settings by cpid and spid. It stops early on missing settings, a refused count check
 * or a duplicate send record, and otherwise calls invokeSend. invokeSend signs and sends a GET
 * request and parses the JSON reply. Its finally block writes the port status and the send record,
 * each in its own try so that one failure does not skip the other.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.bean.flowPort.FlowBussinessHandle;
import com.meltano.process.bean.flowPort.TdFlowSendRecBean;
import com.meltano.process.dao.flowPort.FlowCommSendDao;
import com.meltano.process.util.URLUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 赠送次数验证、调用流量赠送
 * 
 */
public class FlowSendPort {
	private static Logger logger = Logger.getLogger(FlowSendPort.class);
	
	/**
	 * Same logger name as FlowOrderPort uses, so both classes write to one log category.
	 */
	private static Logger flowlog = Logger.getLogger("flowOrderPorts");
	
	/**
	 * Replaced on each orderPkg call and read only in invokeSend's finally to describe respCode,
	 * so orderPkg must run first.
	 */
	private static Properties pr = null;

	public FlowSendPort() {
		super();
	}
	
	/**
	 * 查询限制、赠送处理
	 * @param handle
	 * @param type
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public static void orderPkg(FlowBussinessHandle handle,String type) throws Exception{
		// Loaded into a local and assigned only after a successful load; a missing resource makes
		// load throw before any handle state changes.
		Properties loaded = new Properties();
		InputStream incode = FlowSendPort.class.getResourceAsStream("/config/resultCode.properties");
		try {
			loaded.load(incode);
		} finally {
			if (incode != null) {
				incode.close();
			}
		}
		pr = loaded;
		
		HashMap<String, HashMap> paramMap = FlowCommSendDao.getInstance().getFlowSendParamsConf();
		
		if(paramMap == null || paramMap.size() == 0){
			flowlog.info("无配置信息");
			
			return;
		}
		
		// The key is cpid and spid joined as strings, e.g. "10" and "2" give "102".
		if(paramMap.get(handle.getCpid()+""+handle.getSpid()) == null){
			FlowCommSendDao.getInstance().updateNotParams(handle.getID(),type);
			
			flowlog.info(new StringBuilder("无调用接口参数信息=> type:")
					.append(type)
					.append(", id:")
					.append(handle.getID())
					.append(", userid:")
					.append(handle.getUserid())
					.append(", flowstatus:")
					.append(handle.getFlowstatus())
					.append(", spid:")
					.append(handle.getSpid())
					.append(", time:")
					.append(URLUtil.getFormatTime())
					.toString());
			
			return;
		}

		//验证是否超出最大赠送次数
		boolean exceed = FlowCommSendDao.getInstance().qryFlowCount(handle,type);
		// Here false from qryFlowCount means the maximum gift count is reached: port status "3" is
		// written and no send record is created.
		if(!exceed){
			FlowCommSendDao.getInstance().updatePortStatus(handle.getID(),"3",false,type);
			logger.info("超出最大赠送次数");
			
			flowlog.info(new StringBuilder("超出最大赠送次数=> type:")
			.append(type)
			.append(", id:")
			.append(handle.getID())
			.append(", userid:")
			.append(handle.getUserid())
			.append(", flowstatus:")
			.append(handle.getFlowstatus())
			.append(", spid:")
			.append(handle.getSpid())
			.append(", time:")
			.append(URLUtil.getFormatTime())
			.toString());
			
			return;
		}
		// pcode is the UUID with hyphens removed. It keys the send record and is sent as transNo.
		String pcode = URLUtil.getUUID().replaceAll("-","");
		handle.setPcode(pcode);

		TdFlowSendRecBean recordBean = new TdFlowSendRecBean();
		recordBean.setBhid(handle.getID());
		recordBean.setUserid(handle.getUserid());
		recordBean.setPcode(handle.getPcode());
		recordBean.setCpid(handle.getCpid());
		recordBean.setSpid(handle.getSpid());
		recordBean.setActivetype(handle.getActivetype());
		// sendtype is the handle's flowstatus, prefixed with "C" for type "1", e.g. flowstatus "2"
		// gives "C2".
		recordBean.setSendtype(handle.getFlowstatus());
		if("1".equals(type)){
			recordBean.setSendtype("C"+handle.getFlowstatus());
		}
		recordBean.setSendmonth(handle.getSendmonth());
		//更新赠送流程表状态
		FlowCommSendDao.getInstance().updatePortStatus(handle.getID(),"1",false,type);
		//插入赠送记录表
		boolean flag = FlowCommSendDao.getInstance().insertFlowSendRec(recordBean);
		// Status "1" was written before the insert and is overwritten with "2" when the insert
		// reports a duplicate.
		if(!flag){//重复业务处理
			FlowCommSendDao.getInstance().updatePortStatus(handle.getID(),"2",false,type);
			logger.info("添加到赠送记录表失败，重复数据");
			
			flowlog.info(new StringBuilder("添加到赠送记录表失败，重复数据=> type:")
			.append(type)
			.append(", id:")
			.append(handle.getID())
			.append(", userid:")
			.append(handle.getUserid())
			.append(", flowstatus:")
			.append(handle.getFlowstatus())
			.append(", spid:")
			.append(handle.getSpid())
			.append(", time:")
			.append(URLUtil.getFormatTime())
			.toString());
			
			return;
		}
		
		// The settings map is known to exist, because the same key passed the check above.
		invokeSend(handle,type,paramMap.get(handle.getCpid()+""+handle.getSpid()));
	}
	
	/**
	 * 调用赠送
	 * @param handle
	 * @param type
	 * @param params
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private static void invokeSend(FlowBussinessHandle handle,String type,HashMap params)throws Exception{
				
		// These reads sit outside the try, so a missing key throws out to the caller without the
		// finally's updates.
		String pkgNo = params.get("PKGNO").toString();
		String url = params.get("ORDERURL").toString();
		String appSecret = params.get("APPSECRET").toString();
		String backUlr = params.get("BACKURL").toString();
		String appkey = params.get("APPKEY").toString();
				
		String userid = handle.getUserid();

		String dateStart = URLUtil.getFormatTime();
		
		String timeStamp = URLUtil.getTime();
		
		// The pcode set by orderPkg, used as transNo and as the key for updSendRecord.
		String uuid = handle.getPcode();
		
		StringBuilder sb = new StringBuilder();
		
		String dateEnd = null;
		String result = null;
		
		String orderid = null;
		String respCode = null;
		
		long temp = 0;
		try {
			// The encoded backUrl goes into both the query and the signing string, in the same
			// parameter order.
			String backUrl = URLUtil.getBase64(backUlr);
			sb.append(new StringBuilder("action=orderPkg&appKey=").append(appkey).toString());
			
			sb.append(new StringBuilder("&backUrl=").append(backUrl).toString());
			sb.append(new StringBuilder("&phoneNo=").append(handle.getUserid()).toString());
			sb.append(new StringBuilder("&pkgNo=").append(pkgNo).toString());
			sb.append(new StringBuilder("&timeStamp=").append(timeStamp).toString());
			sb.append(new StringBuilder("&transNo=").append(uuid).toString());
			
			String signs = new StringBuilder(appSecret)
			.append("action")
			.append("orderPkg")
			.append("appKey")
			.append(appkey)
			.append("backUrl")
			.append(backUrl)
			.append("phoneNo")
			.append(handle.getUserid())
			.append("pkgNo")
			.append(pkgNo)
			.append("timeStamp")
			.append(timeStamp)
			.append("transNo")
			.append(uuid)
			.append(appSecret)
			.toString();
			
			//签名sign=SHA(secret+action+appKey+backUrl+phoneNo+pkgNo+timeStamp+transNo+secret)
			String sign = URLUtil.encryptSHA(signs);
			
			sb.append("&sign="+sign);
			
			url = url+sb.toString();
			logger.info(new StringBuilder("url: ").append(url).toString());

			result = URLUtil.get(url,60*1000);
			
			logger.info(new StringBuilder("id=").append(handle.getID()).append(", userid=").append(userid).append(",flowstatus=").append(handle.getFlowstatus()).append(",pkgNo=").append(pkgNo).append(",result=").append(result).toString());
			
			dateEnd = URLUtil.getFormatTime();
			
			JSONObject json = JSONObject.fromObject(result);  
			Map map = json;
			
			orderid = map.get("orderId") == null ? null : map.get("orderId").toString();
			// A reply without respCode throws here, possibly after orderid is already set.
			respCode = map.get("respCode").toString();
			
			Date date = new Date(dateStart);
	        Date date2 = new Date(dateEnd);
	        
	        temp = date2.getTime() - date.getTime();
		}  catch (Exception e) {
			e.printStackTrace();
			logger.error(new StringBuilder("port connect timed out:").append(e.getMessage()).toString(),e);//记接口连接异常的日志
			
			flowlog.info(new StringBuilder("赠送出现异常=> type:")
					.append(type)
					.append(", id:")
					.append(handle.getID())
					.append(", userid:")
					.append(handle.getUserid())
					.append(", flowstatus:")
					.append(handle.getFlowstatus())
					.append(", spid:")
					.append(handle.getSpid())
					.append(", time:")
					.append(URLUtil.getFormatTime())
					.append(",errorInfo=").append(e.getMessage())
					.toString());
			
			return;
        } finally {
        	
        	String reponseinfo = "";
    		String reponsecode = "";
    		// Stays true except for a reply with a non-empty orderId and respCode "0000". It is
    		// passed as the third argument of the status update.
    		boolean updtwices = true;
        	if(orderid != null && !"".equals(orderid) && respCode != null){//成功或失败
    			reponsecode = respCode;
    			reponseinfo = pr.getProperty(respCode);
    			
        		if("0000".equals(respCode)){
        			updtwices = false;
        		}
        	}else if (orderid == null && respCode == null) {//网络错误接口连接失败
				reponseinfo = "接口连接超时";
				reponsecode = "2222";
			}else if(respCode != null){
        		reponsecode = respCode;
        		reponseinfo = pr.getProperty(respCode);
        	}else{
        		reponseinfo = "网络错误";
        	}
        	
        	try{
        		// Port status "2" is written on every outcome; only updtwices varies.
        		FlowCommSendDao.getInstance().updatePortStatus(handle.getID(),"2",updtwices,type);
        	}catch(Exception e){
    			e.printStackTrace();
    			// reponseinfo is replaced here, so the send record below stores this exception
    			// text instead of the response description.
    			reponseinfo = new StringBuilder("更新赠送状态出现异常，").append(e.getMessage()).toString();
    			
    			logger.error(new StringBuilder("id:").append(handle.getID())
    					.append(", userid:")
    					.append(handle.getUserid())
    					.append(", flowstatus:")
    					.append(handle.getFlowstatus())
    					.append(", spid:")
    					.append(handle.getSpid())
    					.append(reponseinfo)
    					.toString());
    		}
        	
        	try{
        		// Runs even if the status update failed; orderid may be null here.
        		FlowCommSendDao.getInstance().updSendRecord(orderid,reponseinfo,reponsecode,uuid);
        	}catch(Exception e){
    			e.printStackTrace();
    			reponseinfo = new StringBuilder("更新赠送结果出现异常，").append(e.getMessage()).toString();
    			
    			logger.error(new StringBuilder("id:").append(handle.getID())
    					.append(", userid:")
    					.append(handle.getUserid())
    					.append(", flowstatus:")
    					.append(handle.getFlowstatus())
    					.append(", spid:")
    					.append(handle.getSpid())
    					.append(reponseinfo)
    					.toString());
    		}

			// Logged whether or not the two guarded updates failed. times is 0 when the request
			// did not complete.
			flowlog.info(new StringBuilder("赠送完成=> type:")
					.append(type)
					.append(", id:")
					.append(handle.getID())
					.append(", userid:")
					.append(handle.getUserid())
					.append(", flowstatus:")
					.append(handle.getFlowstatus())
					.append(", spid:")
					.append(handle.getSpid())
					.append(", time:")
					.append(URLUtil.getFormatTime())
					.append(", uuid=").append(uuid)
					.append(",dateStart=").append(dateStart)
					.append(",dateEnd=").append(dateEnd)
					.append(",times=").append(temp)
					.append(",orderid=").append(orderid)
					.append(",respCode=").append(respCode)
					.append(",result=").append(result)
					.toString());
        }
	}
}
