/*
 * Sends package orders (action orderPkg) to a remote HTTP interface for a batch of business
 * handles and records each outcome through YoutuFlowSendDao. orderPkg loads the result-code
 * properties into the shared static pr and fetches the interface settings for each cpid/spid pair.
 * It then filters the list in two passes: the first drops handles with no settings, handles
 * refused by the count check and duplicate send records; the second runs the eligibility check and
 * calls invokeSend for each handle that passes. invokeSend signs and sends a GET request and
 * parses the JSON reply, and its finally block writes status codes chosen from type and respCode,
 * so each call that reaches its try attempts a status update before returning.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.bean.flowPort.FlowBussinessHandle;
import com.meltano.process.bean.flowPort.TdFlowSendRecBean;
import com.meltano.process.dao.flowPort.YoutuFlowSendDao;
import com.meltano.process.exception.BusinessException;
import com.meltano.process.util.URLUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 
 * @Title
 *        多流程中间件
 * @Description
 *         包括：有途等
 *        
 */
public class FlowOrderPort {
	private static Logger logger = Logger.getLogger(FlowOrderPort.class);
	
	/**
	 * Same logger name as FlowSendPort uses, so outcome lines from both classes land in one log
	 * category.
	 */
	private static Logger flowlog = Logger.getLogger("flowOrderPorts");
	/**
	 * Result-code descriptions keyed by respCode. It is static and replaced on every orderPkg
	 * call, and invokeSend reads it, so invokeSend depends on orderPkg having run first.
	 */
	private static Properties pr = null;
	

	public FlowOrderPort() {
		super();
	}

	/**
	 * Works on the list in place: the caller's list loses every handle removed in the first pass,
	 * so afterwards it holds only handles that reached the eligibility check, each with a pcode
	 * set. The list must support Iterator.remove. type is passed to every DAO call and picks the
	 * status codes: "1" and "3" form one family and any other value the other.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static void orderPkg(List<Object> list,String type) throws Exception{
		// The properties are loaded into a local and assigned to pr only after a successful load.
		// If the resource is missing, the stream is null and load throws before any handle is
		// touched.
		Properties loaded = new Properties();
		InputStream incode = FlowOrderPort.class.getResourceAsStream("/config/resultCode.properties");
		try {
			loaded.load(incode);
		} finally {
			if (incode != null) {
				incode.close();
			}
		}
		pr = loaded;
		
		// Settings are keyed by cpid and spid joined as strings, e.g. cpid "10" and spid "2" give
		// "102". Each value holds the PKGNO, ORDERURL, APPSECRET, BACKURL and APPKEY entries that
		// invokeSend reads.
		HashMap<String, HashMap> paramMap = YoutuFlowSendDao.getInstance().getFlowSendParamsConf();
		
		if(paramMap != null && paramMap.size() != 0){
			FlowBussinessHandle handle = null;
			
			for (Iterator it = list.iterator(); it.hasNext();) {
				handle = (FlowBussinessHandle) it.next();
				
				// No settings for this pair: the handle is marked by updateNotParams, logged as
				// ManualProcess and dropped from the list.
				if(paramMap.get(handle.getCpid()+""+handle.getSpid()) == null){
					YoutuFlowSendDao.getInstance().updateNotParams(handle.getID(),type);

					StringBuilder st = new StringBuilder("ManualProcess")
					.append(",userid=").append(handle.getUserid()==null?"":handle.getUserid())
					.append(",cpid=").append(handle==null?"":handle.getCpid())
					.append(",spid=").append(handle==null?"":handle.getSpid())
					.append(",time=").append(URLUtil.getFormatTime());

					flowlog.info(st.toString());

					it.remove();
					continue;
				}
				
				//验证是否超出最大赠送次数
				boolean exceed = YoutuFlowSendDao.getInstance().qryFlowCount(handle,type);
				// A true result from qryFlowCount lets the handle proceed; false takes the else
				// branch, which treats the handle as over the maximum gift count.
				if(exceed){
					// This pcode becomes the send record's key, the transNo sent to the interface
					// and the key for updateRecordOrderId.
					String pcode = URLUtil.getUUID();
					handle.setPcode(pcode);

					TdFlowSendRecBean recordBean = new TdFlowSendRecBean();
					recordBean.setBhid(handle.getID());
					recordBean.setUserid(handle.getUserid());
					recordBean.setPcode(handle.getPcode());
					recordBean.setCpid(handle.getCpid());
					recordBean.setSpid(handle.getSpid());
					recordBean.setActivetype(handle.getActivetype());
					recordBean.setSendtype(type);
					recordBean.setSendmonth(handle.getSendmonth());
					
					// Port status 1 is written before the insert, and a failed insert is treated
					// as a duplicate record.
					YoutuFlowSendDao.getInstance().updatePortStatus(1,handle.getID(),type);
					boolean flag = YoutuFlowSendDao.getInstance().insertFlowSendRec(recordBean);
					if(!flag){//重复业务处理
						//总流量（1和3）：成功状态为6，次数状态为0；赠送次数（2和4）：成功状态为7，次数状态为2
						String upflowStatus = "7";
						String portstatus = "2";
						if("1".equals(type) || "3".equals(type)){
							upflowStatus = "6";
							portstatus = "0";
						}
						
						// The duplicate gets the same codes as a failed send in invokeSend's
						// finally. It is removed, whereas a successful insert leaves the handle in
						// the list for the second pass.
						YoutuFlowSendDao.getInstance().setBusTimeOut(upflowStatus,portstatus,handle.getID(),type);
						
						StringBuilder st = new StringBuilder("FlowSendRepeat")
						.append(new StringBuilder("=>type=").append(type).toString())
						.append(",userid=").append(handle.getUserid()==null?"":handle.getUserid())
						.append(",cpid=").append(handle==null?"":handle.getCpid())
						.append(",spid=").append(handle==null?"":handle.getSpid())
						.append(",respCode=").append("2222")
						.append(",result=").append("重复赠送")
						.append(",time=").append(URLUtil.getFormatTime());

						flowlog.info(st.toString());
						
						it.remove();
					}
					// Reached on both insert outcomes; only the duplicate case has removed the
					// handle.
					continue;
				}else{
					// Over the count: flow status "0" and port status "2" are written regardless
					// of type, unlike the type-dependent codes used elsewhere.
					YoutuFlowSendDao.getInstance().setBusTimeOut("0","2",handle.getID(),type);
					
					StringBuilder st = new StringBuilder("FlowSendMoreCount")
					.append(new StringBuilder("=>type=").append(type).toString())
					.append(",userid=").append(handle.getUserid()==null?"":handle.getUserid())
					.append(",cpid=").append(handle==null?"":handle.getCpid())
					.append(",spid=").append(handle==null?"":handle.getSpid())
					.append(",respCode=").append("3333")
					.append(",result=").append("超出最大赠送次数")
					.append(",time=").append(URLUtil.getFormatTime());

					flowlog.info(st.toString());
					
					it.remove();
					continue;
				}
			}
			
			// This pass sees only handles that passed the count check and got a new send record.
			for (Iterator<Object> it = list.iterator(); it.hasNext();) {
				handle = (FlowBussinessHandle) it.next();
				
				String userid = handle.getUserid();
				handle.getID();
				String pkgNo = "";
				String errorCode = "";
				String errorInfo = "";
				
				String ecbJoinLimit = "";
				
				// A BusinessException leaves ecbJoinLimit empty, so the handle counts as limited
				// and its code and message are stored. Any other exception stops the remaining
				// handles.
				try {
					logger.info("查询三户套餐、品牌限制、黑名单限制");
					ecbJoinLimit = FlowEcbJoinServer.getInstance()
							.qryEcbJoinLimit(handle.getCpid(), handle.getSpid(), handle.getProvince(), handle.getActivetype(), userid,type);
				} catch (BusinessException e) {
					errorCode = e.getCode();
					errorInfo = e.getMessage();
				}

				logger.info("查询三户套餐、品牌限制、黑名单限制结果："+ecbJoinLimit);
				// Only the exact string "1" passes. A non-"1" answer without an exception also
				// lands here, with errorCode and errorInfo still empty.
				if(!"1".equals(ecbJoinLimit)){//不符合条件
					YoutuFlowSendDao.getInstance().updateLimitBussHanld(handle.getID(),type);
					YoutuFlowSendDao.getInstance().updateLimitFlowRec(handle.getPcode(),errorCode,errorInfo);
					
					StringBuilder st = new StringBuilder("FlowSendLimit")
					.append(new StringBuilder("=>type=").append(type).toString())
					.append(",userid=").append(handle.getUserid()==null?"":handle.getUserid())
					.append(",cpid=").append(handle==null?"":handle.getCpid())
					.append(",spid=").append(handle==null?"":handle.getSpid())
					.append(",respCode=").append(errorCode)
					.append(",result=").append(errorInfo)
					.append(",time=").append(URLUtil.getFormatTime());

					flowlog.info(st.toString());
					
					// Limited handles stay in the caller's list, unlike those removed in the first
					// pass.
					continue;
				}
				
				// The same key was found in the first pass against this same map, so a settings
				// map is passed.
				invokeSend(handle,type,paramMap.get(handle.getCpid()+""+handle.getSpid()));
			}
		}else{
			flowlog.info("无配置信息");
		}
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
		// finally's status update.
		String pkgNo = params.get("PKGNO").toString();
		String url = params.get("ORDERURL").toString();
		String appSecret = params.get("APPSECRET").toString();
		String backUlr = params.get("BACKURL").toString();
		String appkey = params.get("APPKEY").toString();
				
		String userid = handle.getUserid();

		// dateStart and dateEnd are formatted times that are parsed back with new Date(String) to
		// give the call duration in milliseconds in temp. On any exception temp stays 0 and
		// dateEnd may stay null.
		String dateStart = URLUtil.getFormatTime();
		
		String timeStamp = URLUtil.getTime();
		
		String uuid = handle.getPcode();
		
		StringBuilder sb = new StringBuilder();
		
		String dateEnd = null;
		String result = null;
		
		String orderid = null;
		String respCode = null;
		
		long temp = 0;
		try {
			// backUrl is encoded once, and that same value goes into both the query string and the
			// signing string, so the signature covers exactly what is sent.
			String backUrl = URLUtil.getBase64(backUlr);
			// Parameters are appended in the same order as the signing string below: action,
			// appKey, backUrl, phoneNo, pkgNo, timeStamp, transNo.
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
			
			// sign is appended after the signed parameters and is not part of the signed string.
			sb.append("&sign="+sign);
			
			// ORDERURL is used as a prefix with no separator added, so the configured value must
			// already end where the query starts.
			url = url+sb.toString();
			logger.info(new StringBuilder("url: ").append(url).toString());

			result = URLUtil.get(url,60*1000);
			
			logger.info(new StringBuilder("result=").append(result).toString());
			
			dateEnd = URLUtil.getFormatTime();
			
			// JSONObject.fromObject throws on a reply that is not a JSON object, which sends
			// control to the catch with orderid and respCode still null.
			JSONObject json = JSONObject.fromObject(result);  
			Map map = json;
			
			// orderId is read before respCode; a missing orderId leaves it null. A reply missing
			// respCode throws into the catch block, keeping whatever was already assigned.
			orderid = map.get("orderId") == null ? null : map.get("orderId").toString();
			respCode = map.get("respCode").toString();
			
			logger.info(new StringBuilder("userid=").append(userid).append(",orderid=").append(orderid).append(",pkgNo=").append(pkgNo).append(",result=").append(result).toString());
			
			Date date = new Date(dateStart);
	        Date date2 = new Date(dateEnd);
	        
	        temp = date2.getTime() - date.getTime();
		}  catch (Exception e) {
			e.printStackTrace();
			logger.error(new StringBuilder("port connect timed out:").append(e.getMessage()).toString(),e);//记接口连接异常的日志
			
			StringBuilder st = new StringBuilder("ErrorProcess")
			.append(new StringBuilder(",type=").append(type).toString())
			.append(",userid=").append(handle.getUserid()==null?"":handle.getUserid())
			.append(",cpid=").append(handle==null?"":handle.getCpid())
			.append(",spid=").append(handle==null?"":handle.getSpid())
			.append(",time=").append(URLUtil.getFormatTime())
			.append(new StringBuilder(",errorInfo=").append(e.getMessage()).toString());

			flowlog.info(st.toString());
        } finally {
        	
        	String reponseinfo = "";
    		String reponsecode = "";
    		String upflowStatus = "";
    		String upportstatus = "";
        	// A reply counts as answered only with a non-empty orderId and a respCode. Then "0000"
        	// picks the success codes, any other respCode the failure codes, and the description
        	// comes from pr (null if the code is not listed).
        	if(orderid != null && !"".equals(orderid) && respCode != null){//成功或失败
    			reponsecode = respCode;
    			reponseinfo = pr.getProperty(respCode);
    			
    			upportstatus = "0";
    			
        		if(!"0000".equals(respCode)){
        			//总流量（1和3）：成功状态为2，次数状态为0；赠送次数（2和4）：成功状态为4，次数状态为2
        			if("1".equals(type) || "3".equals(type)){
            			upflowStatus = "2";
        			}else{
        				upflowStatus = "4";
        				upportstatus = "2";
        			}
        		}else{
        			//总流量（1和3）：成功状态为3，次数状态为0；赠送次数（2和4）：成功状态为5，次数状态为2
        			if("1".equals(type) || "3".equals(type)){
            			upflowStatus = "3";
        			}else{
        				upflowStatus = "5";
        				upportstatus = "2";
        			}
        		}

    			YoutuFlowSendDao.getInstance().setBusTimeOut(upflowStatus,upportstatus,handle.getID(),type);
        		
    			YoutuFlowSendDao.getInstance().updateRecordOrderId(orderid,reponsecode,reponseinfo,uuid);
        	}else{//网络错误接口连接失败
        		if (orderid == null && respCode == null) {
					reponseinfo = "接口连接超时";
					reponsecode = "2222";
				}else if(respCode != null){
        			reponsecode = respCode;
        			reponseinfo = pr.getProperty(respCode);
        		}else{
        			reponseinfo = "网络错误";
        		}
        		
        		upportstatus = "2";
    			
        		//总流量（1和3）：成功状态为6，次数状态为0；赠送次数（2和4）：成功状态为7，次数状态为2
    			upflowStatus = "7";
    			if("1".equals(type) || "3".equals(type)){
                	upflowStatus = "6";
                	upportstatus = "0";
            	}
        		
        		YoutuFlowSendDao.getInstance().updateErrorRecord(reponseinfo,reponsecode,uuid);
        		YoutuFlowSendDao.getInstance().setBusTimeOut(upflowStatus,upportstatus,handle.getID(),type);
        	}
			

			// Logged after the status writes; if one of them throws, this line is skipped.
			StringBuilder st = new StringBuilder("FlowOrderPort")
			.append(new StringBuilder("=>type=").append(type).toString())
			.append(",userid=").append(handle.getUserid()==null?"":handle.getUserid())
			.append(",cpid=").append(handle==null?"":handle.getCpid())
			.append(",spid=").append(handle==null?"":handle.getSpid())
			.append(new StringBuilder(",uuid=").append(uuid).toString())
			.append(new StringBuilder(",url=").append(sb.toString()).toString())
			.append(new StringBuilder(",dateStart=").append(dateStart).toString())
			.append(new StringBuilder(",dateEnd=").append(dateEnd).toString())
			.append(",time=").append(temp)
			.append(",orderid=").append(orderid)
			.append(",respCode=").append(respCode)
			.append(",result=").append(result);

			flowlog.info(st.toString());
        }
	}
	
	
}
