/*
 * Processes one record per pool task. It checks that the record's FLOWCALCULATEDATE month is the
 * current month, then loads the order row through the DAO and resolves the SPID and its configured
 * product id. It then calls the configured query endpoint for the user and the current month and
 * picks a used-flow value from the returned list. The chosen value is divided by 1024, formatted
 * by formatDouble and stored in a TdActiveclientRecBean. Business checks throw BusinessException
 * carrying their own code, and any other exception becomes 8000. The finally block counts down the
 * shared latch, then either inserts the bean and marks the row successful or marks it failed, and
 * writes one JSON log line built from logMap.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * <pre>
 * 快手产品月流量查询服务
 * </pre>
 */
class KuaishouFlowMonthService implements Runnable {
	private static Logger logger = Logger.getLogger("kuaishouFlowMonth");
	private int totalSize;
	/**
	 * Shared with the job that starts the tasks; the finally block of run counts it down once per
	 * task.
	 */
	private CountDownLatch threadSignal;
	private List<String> spidsList;
	private KuaishouFlowMonthDao kuaishouFMDao;
	/**
	 * Source row for this task: ID, SPID, USERID and FLOWCALCULATEDATE are read from it, it is
	 * logged under data, and it is passed whole to the failure update.
	 */
	private HashMap hm;
	private String jobname;

	public KuaishouFlowMonthService(int totalSize, CountDownLatch threadSignal, HashMap hm, KuaishouFlowMonthDao kuaishouFMDao, String jobname) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.hm = hm;
		this.kuaishouFMDao = kuaishouFMDao;
		this.jobname = jobname;
	}

	/**
	 * 每条数据执行
	 */
	public void run() {
		long endtime = System.currentTimeMillis();
		
		Map logMap = new HashMap();
		logMap.put("data", hm);
		
		// Starts as 5000 and is overwritten with 0 on success, the BusinessException code, 8000
		// for other exceptions, or 8001 if the final database update throws.
		String resultcode = "5000";
		String errorinfo = "";
		
		String useflow = "", maxflow = "", surflow = "";
		boolean hasexists = false;	// 接口返回列表数据是否为空
		boolean haskafka = false;
		
		String id = hm.get("ID").toString();
		long starttime = System.currentTimeMillis();
		
		TdActiveclientRecBean bean = new TdActiveclientRecBean();
		
		try {
			if (!valiFlowCalculateDate()) {	// 校验流量查询月份FLOWCALCULATEDATE与当前月份是否相等
				throw new BusinessException("9052", "当前月份不等于流量查询月份FLOWCALCULATEDATE");
			}
			
			// SPID为空时取订购关系表中的SPID
			String spid = hm.get("SPID") == null ? null : "" + hm.get("SPID");
			// The bean takes province, area, SPID and USERID from the order row before the STATUS
			// check, but it is only inserted when the whole run succeeds.
			HashMap orderRealMap = kuaishouFMDao.getOrderRealById(id);
			if (orderRealMap == null) {
				throw new BusinessException("9055", "订购关系表无订购数据");
			}
			bean.setProvince(orderRealMap.get("PROVINCE") + "");
			bean.setArea(orderRealMap.get("AREA") + "");
			bean.setSpid(orderRealMap.get("SPID").toString());
			bean.setUserid(orderRealMap.get("USERID").toString());
			// 当月无有效订购关系
			if ("2".equals(orderRealMap.get("STATUS"))) {
				throw new BusinessException("9056", "当月无有效订购关系");
			}
			// Both a missing SPID and the literal text null fall back to the order row's SPID.
			if (StringUtils.isEmpty(spid) || "null".equals(spid)) {
				spid = orderRealMap.get("SPID").toString();
			}
			
			bean.setSpname(kuaishouFMDao.qrySpname(spid));
			
			String productid = kuaishouFMDao.qryAopProductid(spid);
			if (StringUtils.isEmpty(productid)) {
				throw new BusinessException("9053", "无产品ID配置信息");
			}
			logMap.put("productid", productid);
			
			// 查询快手套餐流量
			String result = invoke();
			
			// A null or empty response skips parsing, leaves hasexists false and so ends in 9057
			// below.
			if (!StringUtils.isEmpty(result)) {
				JSONObject resObj = new JSONObject();
				resObj = JSONObject.parseObject(result);
				// resultCode is compared as text, so a numeric 0 and a string 0 both count as
				// success.
				if ("0".equals(resObj.get("resultCode") + "")) {	// 0=成功
					JSONArray resdata = resObj.getJSONArray("data");	// 返回列表
					if ((resdata != null) && (resObj.getJSONArray("data").size() > 0)) {
						hasexists = true;
						JSONObject tmpobj = null;
						for (int i = 0; i < resdata.size(); i++) {
							tmpobj = (JSONObject) resdata.get(i);
							// Every entry with a matching PRODUCT_ID is added to the logged result
							// list and counted in resultsize, even if the filter below rejects it.
							if (productid.equals(tmpobj.getString("PRODUCT_ID"))) {	// 存在PRODUCT_ID
								// 同一产品ID存在多条记录时取最大的X_USED_VALUE值
								if (logMap.get("result") == null) {
									List<String> tmpList = new ArrayList<String>();
									tmpList.add(tmpobj.toJSONString());
									logMap.put("result", tmpList);
									logMap.put("resultsize", 1);
								} else {
									List<String> tmpList = (List) logMap.get("result");
									tmpList.add(tmpobj.toJSONString());
									logMap.put("result", tmpList);
									logMap.put("resultsize", (Integer) logMap.get("resultsize") + 1);
								}
								// haskafka is never set to true in this method, so the first
								// clause always holds. An entry is used only if its
								// FEE_POLICY_NAME contains the product keyword, its ADDUP_UPPER is
								// not the string 0, and its USER_NUMBER equals the row's USERID. A
								// missing FEE_POLICY_NAME throws and ends as 8000.
								if ((!haskafka || "13".equals(tmpobj.get("REAL_RESOURCE_TYPE")))
										&& tmpobj.getString("FEE_POLICY_NAME").indexOf("快手") != -1
										&& !"0".equals(tmpobj.get("ADDUP_UPPER"))
										&& hm.get("USERID").equals(tmpobj.get("USER_NUMBER"))) {
									// maxflow and surflow come from the last accepted entry, not
									// from the one whose used value was kept.
									maxflow = tmpobj.getString("ADDUP_UPPER");
									surflow = tmpobj.getString("X_CANUSE_VALUE");
									
									// The first match is taken unparsed. A later match replaces it if
									// its value parses as int and is larger, or if the current value
									// does not parse; a later value that does not parse is ignored.
									if ("".equals(useflow)) {
										useflow = tmpobj.getString("X_USED_VALUE");
									} else {
										try {
											// Example: accepted values 100, 250, abc in that order
											// keep 100, then 250 (larger), and abc fails to parse,
											// which is caught below and ignored.
											int usedValue = Integer.parseInt(tmpobj.getString("X_USED_VALUE"));
											boolean larger = true;
											try {
												larger = usedValue > Integer.parseInt(useflow);
											} catch (NumberFormatException ne) {
												// 当前值非数值时以新值替换
											}
											if (larger) {
												useflow = tmpobj.getString("X_USED_VALUE");
											}
										} catch(Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				} else {	// resultCode不为0时失败
					throw new BusinessException("9059", "调接口失败");
				}
			}
			
			if (!hasexists) {	// 接口返回列表数据是否为空
				throw new BusinessException("9057", "接口返回数据列表为空");
			}
			
			// An empty useflow here means the list had data but no entry passed the filter.
			if ("".equals(useflow)) {
				throw new BusinessException("9058", "接口返回数据列表无"+productid+"产品ID数据");
			}
	
			resultcode = "0";
			// Example: useflow 1536 gives 1.5, formatted as 1.5. A non-numeric first value throws
			// here and ends as 8000.
			bean.setFlowtotal(formatDouble(Double.parseDouble(useflow) / 1024));
		} catch (Exception e) {
			if (e instanceof BusinessException) {
				errorinfo = ((BusinessException)e).getMessage();
				resultcode = ((BusinessException)e).getCode();
			} else {
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "处理数据出现异常，" + e.getMessage();
			}
		} finally {
			// The latch is released before the database update, so it tracks finished processing,
			// not finished status updates.
			threadSignal.countDown(); //计数器减1

			try {
				boolean res = false;
				// On success insertActive runs before the row is marked done. If the insert
				// throws, the status is not set to successful and the log shows 8001 and
				// updFlowMonth false.
				if ("0".equals(resultcode)) {
					// 插入快手产品流量相关数据
					kuaishouFMDao.insertActive(bean);
					logMap.put("insertActive", true);
					// 结束状态成功
					res = kuaishouFMDao.updFlowMonthSucc(id);
				} else {
					// 结束状态失败
					res = kuaishouFMDao.updFlowMonthFailEnd(hm, resultcode, errorinfo);
				}
				logMap.put("updFlowMonth", res);
			} catch (Exception e) {
				// 更新数据异常
				logMap.put("updFlowMonth", false);
				e.printStackTrace();
				errorinfo = "更新数据出现异常，" + e.getMessage();
				resultcode = "8001";
			}
			
			logMap.put("haskafka", haskafka);
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logMap.put("times", (System.currentTimeMillis()-starttime));
			logger.info(JsonUtil.objectToJson(logMap));
		}
		
	}
	
	/**
	 * 校验流量查询月份是否是当前月份
	 * @return
	 */
	private boolean valiFlowCalculateDate() {
		boolean res = false;
		
		// The first six characters of FLOWCALCULATEDATE must equal the current yyyyMM. A shorter
		// value throws StringIndexOutOfBoundsException, which run records as 8000.
		SimpleDateFormat dft = new SimpleDateFormat("yyyyMM");
		String currMonth = dft.format(new Date());
		
		String flowCalculateDate = hm.get("FLOWCALCULATEDATE").toString();
		if (currMonth.equals(flowCalculateDate.substring(0, 6))) {
			res = true;
		}
		
		return res;
	}

	/**
	 * 调用查询接口
	 * @return
	 * @throws Exception
	 */
	private String invoke() throws Exception {
		String result = "";
		// The endpoint comes from a configuration row selected by these three keys; a missing or
		// empty row gives 9054 in run.
		HashMap confMap = kuaishouFMDao.getInvokeUrlInfo("shareorder", "selectallow", "2");
		if (confMap == null || confMap.size() == 0) {
			throw new BusinessException("9054", "无接口配置数据");
		}
		
		String invokeurl = confMap.get("INVOKEURL").toString();
		String userId = hm.get("USERID").toString();
		
		SimpleDateFormat dft = new SimpleDateFormat("yyyyMM");
		String cycleId = dft.format(new Date());	// 当前月份
        // For HTTP the parameters are appended as a query string; for HTTPS they are passed
        // separately together with the header map from getProperty.
        String params = "userId=" + userId + "&cycleId=" + cycleId;	// 参数串
        
        int timeout = 20000;	// 超时时间，单位毫秒
        if (invokeurl.startsWith("https")) {	// https请求
	    	// 调用GET请求
        	result = HttpInvoke.sendhttpsReq("GET", invokeurl, params, getProperty(), timeout);
        } else {
	        // 调用http GET请求
        	result = HttpInvoke.sendHttpByGet(invokeurl + "?" + params, timeout);
        }
        if(result != null){
	        // All line breaks, tabs and spaces are removed, including spaces inside JSON string
	        // values, so fields such as FEE_POLICY_NAME are matched without spaces.
	        result = result.replaceAll("\r|\n", "").replaceAll("\t", "").replaceAll(" ", "");
        }
		
		return result;
	}
	
	/**
	 * 获取请求头参数
	 * @return
	 */
	private Map getProperty() {
		Map reqProperty = new HashMap();
		reqProperty.put("Content-type", "application/json;charset=UTF-8");
		
		return reqProperty;
	} 	
	
	/**
	 * 获取下月第1天日期，后接"003001"
	 * @return
	 */
	private String getCalculatedate() {
		SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();	// 获得一个日历的实例
		calendar.add(Calendar.MONTH, 1);	// 月份+1
		calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));	//设置日历中月份的最小天数
		return dft.format(calendar.getTime()) + "003001";
	}
	
	/**
	 * 格式化数值，最多保留3位小数，去掉末尾的0
	 * @param d
	 * @return
	 */
	public String formatDouble(double d) {
        String res = "";
        String tmp = "";

        // 保留4位小数，向远离0方向舍入
        BigDecimal bg = new BigDecimal(d).setScale(4, RoundingMode.UP);
        double num = bg.doubleValue();

        // The default instance shows at most three fraction digits and no trailing zeros, so its
        // own rounding applies after the four-digit UP rounding; e.g. 1.23456 becomes 1.2346, then
        // 1.235, and 2.0 becomes 2.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        tmp = nf.format(num);

        // With a dot separator this yields integer and fraction parts. With no fraction, or with a
        // locale using another separator, there is one element and tmp is returned unchanged.
        String[] arry = tmp.split("\\.");
        if (arry.length == 2) {
            if ("0".equals(arry[1])) {
                arry[1] = "";
            } else {
                if (arry[1].length() > 3) {
                    arry[1] = arry[1].substring(0, 3);
                }
            }

            // Each of the three checks strips one trailing zero, so at most three are removed.
            if (arry[1].lastIndexOf("0") == arry[1].length() - 1) {
                arry[1] = arry[1].substring(0, arry[1].length() - 1);
            }
            if (arry[1].lastIndexOf("0") == arry[1].length() - 1) {
                arry[1] = arry[1].substring(0, arry[1].length() - 1);
            }
            if (arry[1].lastIndexOf("0") == arry[1].length() - 1) {
                arry[1] = arry[1].substring(0, arry[1].length() - 1);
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
