/*
 * Decides whether a flow gift or resend may go ahead for a user, returning "1" or throwing
 * BusinessException. The blacklist is checked first. Then the package and brand limits of the
 * first config row are compared against the first cached query log row or, when needed, a live
 * HTTP query through invokeEcb. Limits are "||"-separated lists; each item has its "*" characters
 * removed and counts as a hit when it is a substring of the user's value. The class is a stateless
 * singleton.
 */
package com.meltano.process.service.flowPort;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.dao.DictionryCacheDao;
import com.meltano.process.dao.flowPort.YoutuFlowSendDao;
import com.meltano.process.exception.BusinessException;
import com.meltano.process.util.URLUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

public class FlowEcbJoinServer {
	
	private static Logger logger = Logger.getLogger(YoutuFlowSendDao.class);
	private static FlowEcbJoinServer instance = new FlowEcbJoinServer();
	private FlowEcbJoinServer(){}
	
	public static FlowEcbJoinServer getInstance(){
		return instance;
	}
	
	/**
	 * Returns "1" when sending is allowed and otherwise throws BusinessException. Types "1" and
	 * "2" use a successful cached log or fall back to a live query. Other types only read the log,
	 * and no log means allowed.
	 */
	public String qryEcbJoinLimit(String cpid,String spid,String province,String activetype,String userid,String type)throws BusinessException{
		logger.info("cpid:"+cpid+" spid: "+spid+" province: "+province+" activetype: "+activetype+" userid: "+userid+" type: "+type);
		String result = "0";
		try {
			// Checked before any config, so a blacklisted user is refused even where no config
			// exists; code 20008 passes through the catch unchanged.
			if(YoutuFlowSendDao.getInstance().hasBlckList( userid,cpid, spid))
				throw new BusinessException("20008", "VIP黑名单，不能赠送");
			List<HashMap> ecbJoinConfList = YoutuFlowSendDao.getInstance().queryEcbJoinConfig(cpid, spid, province, activetype);
			List<HashMap> ecbTempLogList = YoutuFlowSendDao.getInstance().queryEcbTempLog(cpid, spid, userid);
			// The log is already queried at this point but is ignored when no config row exists.
			if (ecbJoinConfList==null||ecbJoinConfList.size()<=0) {
				//无配置时不做限制
				return "1";
			}
			// Only the first config row is used; its LIMIT applies to the package and its
			// BRANDLIMIT to the brand.
			HashMap ejcMap = ecbJoinConfList.get(0);
			if("1".equals(type)||"2".equals(type)) {
				// Stays true, forcing a live query, unless a log row with RESULTCODE "0" is found,
				// so a missing or failed log row never refuses types 1 and 2 by itself.
				boolean hasQueryEcb = true;
				if (ecbTempLogList!=null&&ecbTempLogList.size()>0) {
					HashMap etlMap = ecbTempLogList.get(0);
					
					if ("0".equals(etlMap.get("RESULTCODE"))) {
						hasQueryEcb = false;
						//套餐限制
						if (etlMap.get("PACAKGE") !=null&&!"".equals(etlMap.get("PACAKGE"))&&StringUtils.isNotEmpty((String) ejcMap.get("LIMIT"))) {
							String pacakge = etlMap.get("PACAKGE").toString();
							// Example: LIMIT "A*||B" gives the items "A" and "B" after stripping,
							// so package "XA1" throws 10004. An item made only of asterisks
							// becomes empty and matches every package.
							String strLimt[] = ejcMap.get("LIMIT").toString().split("\\|\\|");
							if (strLimt!=null&&strLimt.length>0) {
								for (String item :strLimt) {
									if (pacakge.contains(item.replaceAll("\\*", ""))) {
										throw new BusinessException("10004", "赠送流量三户套餐限制");
									}
								}
							}
						}
						//品牌限制
						if (etlMap.get("BRAND") !=null&&!"".equals(etlMap.get("BRAND"))&&StringUtils.isNotEmpty((String) ejcMap.get("BRANDLIMIT"))) {
							String brand = etlMap.get("BRAND").toString();
							String [] strLimt = ejcMap.get("BRANDLIMIT").toString().split("\\|\\|");
							if (strLimt!=null&&strLimt.length>0) {
								for(String item :strLimt) {
									if (brand.contains(item.replaceAll("\\*", ""))) {
										throw new BusinessException("10005", "赠送流量三户品牌限制");
									}
								}
							}
						}
					}
				}
				if(hasQueryEcb){
					//请求三户套餐查询接口
					invokeEcb((String)ejcMap.get("BRANDLIMIT"),(String)ejcMap.get("LIMIT"),userid,cpid,spid);
					
				}
			} else {
				//日志查询
				if (ecbTempLogList!=null && ecbTempLogList.size()>0) {
					HashMap etlMap = ecbTempLogList.get(0);
					//三户套餐调取结果不为0时视为失败
					if (!"0".equals(etlMap.get("RESULTCODE"))) {
						throw new BusinessException("20005", "续送流量三户套餐查询日志为失败状态");
					}
					//针对三户套餐进行续送限制判断
					if (etlMap.get("PACAKGE") !=null&&!"".equals(etlMap.get("PACAKGE"))&&StringUtils.isNotEmpty((String) ejcMap.get("LIMIT"))) {
						String pacakge = etlMap.get("PACAKGE").toString();
						String strLimt[] = ejcMap.get("LIMIT").toString().split("\\|\\|");
						if (strLimt!=null&&strLimt.length>0) {
							for (String item :strLimt) {
								if (pacakge.contains(item.replaceAll("\\*", ""))) {
									throw new BusinessException("20006", "续送流量三户套餐限制");
								}
							}
						}
					}
					//针对三户品牌进行续送限制判断
					if (etlMap.get("BRAND") !=null&&!"".equals(etlMap.get("BRAND"))&&StringUtils.isNotEmpty((String) ejcMap.get("BRANDLIMIT"))) {
						String brand = etlMap.get("BRAND").toString();
						String [] strLimt = ejcMap.get("BRANDLIMIT").toString().split("\\|\\|");
						if (strLimt!=null&&strLimt.length>0) {
							for(String item :strLimt) {
								if (brand.contains(item.replaceAll("\\*", ""))) {
									throw new BusinessException("20007", "续送流量三户品牌限制");
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// BusinessException keeps its code and message; any other exception becomes code 8000
			// with its message appended to a fixed prefix.
			String errorcode = "8000";
			String errorinfo = "判断赠送流量限制出现异常，"+e.getMessage();
			if (e instanceof BusinessException) {
				errorcode = ((BusinessException)e).getCode();
				errorinfo = ((BusinessException)e).getMessage();
			}
			// Messages are cut to their first 200 characters.
			if(errorinfo.length()>200)
				errorinfo = errorinfo.substring(0, 200);
			throw new BusinessException(errorcode, errorinfo);
		}
		result = "1";
		return result;
	}
	
	/**
	 * Calls the configured query URL with userid, cpid and spid as parameters. It applies the same
	 * limit matching to the package and brand in the JSON reply, throwing the same 10004 and 10005
	 * codes as the cached path.
	 */
	private void invokeEcb(String brandlimit,String limit,String userid,String cpid,String spid)throws BusinessException{
		String result = null;
		try {
			String url = DictionryCacheDao.getInstance().getConfig("ecbUrl")+"?userid="+userid+"&cpid="+cpid+"&spid="+spid;
			// NumberUtils.toInt yields 0 when the ecbTimeout config is missing or not numeric.
			result = URLUtil.get(url, NumberUtils.toInt(DictionryCacheDao.getInstance().getConfig("ecbTimeout")));
		} catch (Exception e) {
			// Any failure while building the URL or fetching is reported only as 20008, and the
			// cause is dropped.
			throw new BusinessException("20008", "赠送流量调用三户套查询接口失败");
		}
		if (result == null) {
			throw new BusinessException("20009", "赠送流量调用三户套查询接口失败null");
		}
		JSONObject obj = JSON.parseObject(result);
		// Both "0" and "10003" count as usable answers; any other resultCode is thrown as the
		// error code itself.
		if(!(obj.get("resultCode").toString().equals("0")
			||obj.get("resultCode").toString().equals("10003"))){
			String errorInfo="用户三户查询结果异常";
			throw new BusinessException(obj.get("resultCode").toString(), errorInfo);
		}
		if (StringUtils.isNotEmpty(limit)&&obj.get("pacakge")!=null && StringUtils.isNotEmpty(obj.get("pacakge").toString())) {
			String pacakge = obj.get("pacakge").toString();
			if (StringUtils.isNotEmpty(limit)) {
				String strLimt[] = limit.split("\\|\\|");
				if (strLimt!=null&&strLimt.length>0) {
					for (String item :strLimt) {
						if (pacakge.contains(item.replaceAll("\\*", ""))) {
							throw new BusinessException("10004", "赠送流量三户套餐限制");
						}
					}
				}
			}
		}
		if (StringUtils.isNotEmpty(brandlimit)&&obj.get("brand")!=null && StringUtils.isNotEmpty(obj.get("brand").toString())) {
			String brand = obj.get("brand").toString();
			if (StringUtils.isNotEmpty(brandlimit)) {
				String [] strLimt = brandlimit.split("\\|\\|");
				if (strLimt!=null&&strLimt.length>0) {
					for(String item :strLimt) {
						if (brand.contains(item.replaceAll("\\*", ""))) {
							throw new BusinessException("10005", "赠送流量三户品牌限制");
						}
					}
				}
			}
		}
	}
		
    

}
