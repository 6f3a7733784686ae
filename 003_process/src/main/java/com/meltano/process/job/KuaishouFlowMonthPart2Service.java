/*
 * Queries the flow usage of one user row and records the outcome. run looks up the order relation
 * and the product id for the row's SPID. It then calls the configured flow-query endpoint for the
 * current month and picks the used, upper and usable values of the matching product entry. Every
 * outcome becomes a result code: "0" on success, the code of a BusinessException, or "8000" for
 * any other error. In the finally block that code selects the status update, and on success the
 * active-client bean is inserted; one JSON log line records the result and the elapsed
 * milliseconds.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.TdActiveclientRecBean;
import com.meltano.process.dao.KuaishouFlowMonthDao;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

class KuaishouFlowMonthPart2Service implements Runnable {
	private static Logger logger = Logger.getLogger("kuaishouFlowMonth");
	//每一批次分发的用户总数
	private int totalSize;
	//线程计数器
	private CountDownLatch threadSignal;
	//分发的用户编码
	private List<String> spidsList;
	//快手流量数据处理DAO
	private KuaishouFlowMonthDao kuaishouFMDao;
	//待处理的数据
	private HashMap hm;
	//任务名称
	private String jobname;
	
	//工作线程构造方法，初始化
	public KuaishouFlowMonthPart2Service(int totalSize, CountDownLatch threadSignal, HashMap hm, 
			KuaishouFlowMonthDao kuaishouFMDao, String jobname) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.hm = hm;
		this.kuaishouFMDao = kuaishouFMDao;
		this.jobname = jobname;
	}
	
	//工作线程主要处理方法
	@Override
	public void run() {
		long insertStartTime = System.currentTimeMillis();
		Map logMap = new HashMap();
		logMap.put("data", hm);
		
		// 调用返回的结果
		String result;
		String resultcode = "5000";
		String errorinfo = "";
		String useflow = "";
		String maxflow = "";
		String surflow = "";
		boolean hasexists = false;
		boolean haskafka = false;
		String  id = hm.get("ID").toString();
		long starttime = System.currentTimeMillis();
		TdActiveclientRecBean bean = new TdActiveclientRecBean();
		try {
			//优先使用数据中的SPID，为空时取订购关系中的SPID
			String spid = hm.get("SPID")==null?null:hm.get("SPID")+"";
			HashMap orderRealMap = kuaishouFMDao.getOrderRealById(id);
			if (orderRealMap==null) {
				throw new BusinessException("9055", "订购关系表无订购数据");
			} else {
				//将省区市，spid，用户id封装进bean
				bean.setProvince(orderRealMap.get("PROVINCE")+"");
				bean.setArea(orderRealMap.get("AREA")+"");
				bean.setSpid(orderRealMap.get("SPID").toString());
				bean.setUserid(orderRealMap.get("USERID").toString());
				if ("2".equals(orderRealMap.get("STATUS"))) {
					throw new BusinessException("9056", "当月无有效订购关系");
				}
				if (StringUtils.isEmpty(spid) || "null".equals(spid)) {
					spid = orderRealMap.get("SPID").toString();
				}
			}
			//取spid对应的spname
			bean.setSpname(kuaishouFMDao.qrySpname(spid));
			
			// The AOP product id is tried first and the Kafka one only as a fallback; haskafka
			// records that the fallback was used, which later adds the resource-type check on
			// matching.
			String productid = kuaishouFMDao.qryAopProductid(spid);
			if (StringUtils.isEmpty(productid)) {
				productid = kuaishouFMDao.qryKafkaProductid(spid);
				if (StringUtils.isEmpty(productid)) {
					throw new BusinessException("9053", "无产品ID配置信息");
				} else {
					haskafka = true;
				}
			}
			
			//请求接口返回结果，解析json格式结果
			result = invoke();
			logMap.put("result", result);
			if (!StringUtils.isEmpty(result)) {
				JSONObject resObj = new JSONObject(); 
				resObj = JSONObject.parseObject(result);
				//根据接口返回确定目标值
				if ("0".equals(resObj.get("resultCode")+"")) {
					JSONArray resdata = resObj.getJSONArray("data");
					// hasexists becomes true as soon as data is non-empty, even if no entry
					// matches. In that case useflow stays "" and the row fails with 9058 instead
					// of 9057.
					if (resdata!=null && resObj.getJSONArray("data").size()>0) {
						hasexists = true;
						JSONObject tmpobj = null;
						for (int i = 0; i < resdata.size(); i++) {
							tmpobj = (JSONObject) resdata.get(i);
							// The first entry with an equal PRODUCT_ID wins; for a Kafka product
							// id its REAL_RESOURCE_TYPE must also equal the string "13".
							if ((productid).equals(tmpobj.getString("PRODUCT_ID")) && (!haskafka || ("13").equals(tmpobj.get("REAL_RESOURCE_TYPE")))) {	
								maxflow = tmpobj.getString("ADDUP_UPPER");
								surflow = tmpobj.getString("X_CANUSE_VALUE");
								useflow = tmpobj.getString("X_USED_VALUE");
								logMap.put("result", tmpobj.toJSONString());
								break;
							}
						}
					}
				} else {
					throw new BusinessException("9059", "调流量查询接口失败");
				}
			}
			if (!hasexists) {
				throw new BusinessException("9057", "接口未返回流量数据");
			} 
			if ("".equals(useflow)) {
				throw new BusinessException("9058", "未获取到流量使用数据");
			}
			resultcode = "0";
			//已用流量除以1024并格式化
			bean.setFlowtotal(formatDouble(Double.parseDouble(useflow)/1024));		
		} catch (Exception e) {
			if (e instanceof BusinessException) {
				errorinfo = ((BusinessException)e).getMessage();
				resultcode = ((BusinessException)e).getCode();
			} else {
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "处理数据出现异常，"+e.getMessage();
			}
		} finally {
			// 释放CountDownLatch，唤醒主线程
			threadSignal.countDown();
			try {
				boolean res = false;
				// Codes 9053 to 9056 are ended at once with updFlowMonthFailEnd. Every other
				// failure, such as 9057 or 8000, is ended that way only when the row's FLOWCOUNT
				// is already 2 or more, and otherwise goes to updFlowMonthFail.
				if ("0".equals(resultcode)) {
					res = kuaishouFMDao.updFlowMonthSucc(id);
					kuaishouFMDao.insertActive(bean);
					logMap.put("insertActive", true);
				} else if ("9055".equals(resultcode) || "9056".equals(resultcode) || "9053".equals(resultcode)
						|| "9054".equals(resultcode)) {
					res = kuaishouFMDao.updFlowMonthFailEnd(id, resultcode, errorinfo);
				} else {
					if (Integer.parseInt(hm.get("FLOWCOUNT").toString()) >= 2) {
						res = kuaishouFMDao.updFlowMonthFailEnd(id, resultcode, errorinfo);
					} else {
						res = kuaishouFMDao.updFlowMonthFail(id, resultcode, errorinfo);
					}
				}
				logMap.put("updFlowMonth", res);
			} catch (Exception e) {
				logMap.put("updFlowMonth", false);
				e.printStackTrace();
				errorinfo = "更新数据出现异常，"+e.getMessage();
				resultcode = "8001";
			}
			//将处理结果记入日志
			logMap.put("jobname", jobname);
			logMap.put("haskafka", haskafka);
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logMap.put("times", (System.currentTimeMillis()-starttime));
			logger.info(JsonUtil.objectToJson(logMap));
		}
	}
	
	private String invoke() throws Exception {
		String result = "";
		// A missing or empty configuration is reported as code 9054, which run ends at once with
		// updFlowMonthFailEnd.
		HashMap confMap = kuaishouFMDao.getInvokeUrlInfo("shareorder", "selectallow", "2");
		if (confMap==null || confMap.size()==0) {
			throw new BusinessException("9054", "无接口配置数据");
		} else {
			String invokeurl = confMap.get("INVOKEURL").toString();
			String userId = hm.get("USERID").toString();
			SimpleDateFormat dft = new SimpleDateFormat("yyyyMM");
			// cycleId is the current month as six digits in yyyyMM form, so each query covers the
			// month in which it runs.
			String cycleId = dft.format(new Date()); 
			String params = "userId="+userId+"&cycleId="+cycleId;
			int timeout = 20000;
			logger.info("invokeurl=>"+invokeurl+", "+"params=>"+params);
			if (invokeurl.startsWith("https")) {
				result = HttpInvoke.sendhttpsReq("GET", invokeurl, params, getProperty(), timeout);
			}
			else {
				result = HttpInvoke.sendHttpByGet(invokeurl+"?"+params, timeout);
			}
			if (result!=null) {
				// All whitespace is stripped, including spaces inside JSON string values, before
				// the text is parsed.
				result = result.replaceAll("\r|\n","");
				result = result.replaceAll("\t","");
				result = result.replaceAll(" ","");
			}
			return result;
		}

	}
	
	private Map getProperty(){
		Map reqProperty = new HashMap<String, String>();
		reqProperty.put("Content-type","application/json;charset=UTF-8");
		return reqProperty;
	}
	
	private String getCalculatedate(){
		SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar=Calendar.getInstance();
		calendar.add(Calendar.MONTH,1);
		calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		return dft.format(calendar.getTime())+"003001";
	}
	
	/**
	 * Rounds away from zero to 4 decimals, formats with the default NumberFormat without grouping,
	 * then keeps at most 3 decimals and trims trailing zeros. For example, 1.23456 becomes 1.2346
	 * and then "1.235", and 0.00001 becomes 0.0001 and then "0".
	 */
	public String formatDouble(double d) {
		String res = "";
		String tmp = "";
		BigDecimal bg = new BigDecimal(d);
		bg = bg.setScale(4, RoundingMode.UP);
		double num = bg.doubleValue();
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		tmp = nf.format(num);
		String[] arry = tmp.split("\\.");
		if (arry.length == 2) {
			if ("0".equals(arry[1])) {
				arry[1] = "";
			}
			else if (arry[1].length()>3){
				arry[1] = arry[1].substring(0, 3);
			}
			if (arry[1].lastIndexOf("0")==arry[1].length()-1) {
				arry[1] = arry[1].substring(0, arry[1].length()-1);
			}
			if (arry[1].lastIndexOf("0")==arry[1].length()-1) {
				arry[1] = arry[1].substring(0, arry[1].length()-1);
			}
			if (arry[1].lastIndexOf("0")==arry[1].length()-1) {
				arry[1] = arry[1].substring(0, arry[1].length()-1);
			}
			if ("".equals(arry[1])) {
				res = arry[0];
			} else {
				res = arry[0] + "." + arry[1];
			}
		} else {
			res = tmp;
		}
		return res;
	}
}
