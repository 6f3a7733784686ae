/*
 * Processes one pending share-order row. It looks up the row's CPID/SPID configuration and marks
 * the row in progress. When HASSHARE is 0 or 1 it calls the share platform's order endpoint, then
 * writes the final result code and message back to the row. The outcome of the share call is also
 * saved to a separate order log. run ends by logging one JSON line that includes batch progress
 * read from the shared latch.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.BackShareOrderBean;
import com.meltano.process.dao.BackBusiVipAsynDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

class BackBusiShareSynService implements Runnable{
	private static Logger log = Logger.getLogger("backbusisharesyn");
	private int totalSize;
	@SuppressWarnings("rawtypes")
	private CountDownLatch threadSignal;
	@SuppressWarnings("rawtypes")
	private HashMap vipmap;
	private DictionaryDao dictionaryDao;
	private BackBusiVipAsynDao asyndao;

	@SuppressWarnings("rawtypes")
	public BackBusiShareSynService(int totalSize,CountDownLatch threadSignal,HashMap vipmap,BackBusiVipAsynDao asyndao,DictionaryDao dictionaryDao){
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.vipmap = vipmap;
		this.asyndao = asyndao;
		this.dictionaryDao = dictionaryDao;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void run() {
		long startime = System.currentTimeMillis();
		Map logMap = new HashMap();
		// ID must be non-null. This line is outside the try block, so a failure here ends run
		// before the latch countdown and the status update.
		String id = vipmap.get("ID").toString();
		logMap.put("vipmap", vipmap);
		String resultcode = "-1";
		String errorinfo = "";
		String hasshare = "";
		try {
			List<HashMap> confList = asyndao.getBackBusiConf(vipmap.get("CPID").toString(), vipmap.get("SPID").toString());
			// Only the first configuration row is used. An empty list throws
			// IndexOutOfBoundsException, which the generic catch records as 8000.
			vipmap.put("confInfo", confList.get(0));
			hasshare = confList.get(0).get("HASSHARE") == null ? "" : confList.get(0).get("HASSHARE").toString();
			// Status 4 is written before the remote call, so the row shows as in progress while
			// shareOrder runs.
			asyndao.updShareStatus(id, "4", "纯免流和免流+会员产品异步处理中");
			shareOrder(hasshare);
			resultcode = "0";
			errorinfo = "成功";
		}catch(Exception e) {
			if(e instanceof BusinessException) {
				errorinfo = ((BusinessException) e).getMessage();
				resultcode = ((BusinessException) e).getCode();
			} else {
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "处理数据出现异常，" + e.getMessage();
			}
		} finally {
			threadSignal.countDown();
			String time = System.currentTimeMillis() - startime + "";
			try {
				// When HASSHARE is 1, any failure is stored with code 0 but keeps its error text.
				// For example, a runtime parse failure gives 8000, which becomes 0 while the 8000
				// message is kept.
				if(!"0".equals(resultcode) && "1".equals(hasshare)) {
					resultcode = "0";
				}
				asyndao.updShareStatus(id, resultcode, errorinfo);
			} catch (Exception e) {
				log.error(vipmap.get("USERID") + "更新调能力平台结果出现异常，" + e.getMessage());
			}
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logMap.put("time", time);
			// Renders as total/finished. With 10 rows, the third task to count down logs 10/3,
			// although concurrent tasks can read the same count.
			logMap.put("count", totalSize+"/"+(totalSize - threadSignal.getCount()));
			log.info(JsonUtil.objectToJson(logMap));
		}
	}

	/**
	 * hasshare为0或1时调用能力共享平台订购接口，无论结果均入库记录；
	 * hasshare为0且调用失败时抛出异常
	 */
	private void shareOrder(String hasshare) throws Exception {
		// Any other HASSHARE value skips both the call and the order log, and run then records
		// success.
		if ("0".equals(hasshare) || "1".equals(hasshare)) {
			String shareErcode = "0";
			String shareErnfo = "成功";
			try {
				invokeShare();
			} catch (BusinessException e) { // 调用共享平台业务异常
				e.printStackTrace();
				shareErcode = e.getCode();
				shareErnfo = e.getMessage();
				if ("0".equals(hasshare)) { // 共享平台返回失败
					throw new BusinessException("8888",
							"调用能力共享平台订购接口失败");
				}
			} catch (RuntimeException e) { // 共享平台返回内容无法解析
				shareErcode = "8000";
				shareErnfo = "处理数据出现异常，" + e.getMessage();
				throw e;
			} finally {
			    saveBackShareLog(shareErcode, shareErnfo);
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
    private void saveBackShareLog(String errorcode, String errorinfo){
        BackShareOrderBean bso = new BackShareOrderBean();
        bso.setUserid(vipmap.get("USERID").toString());
        bso.setErrorcode(errorcode);
        bso.setErrorinfo(errorinfo);
        bso.setCpid(vipmap.get("CPID").toString());
        bso.setSpid(vipmap.get("SPID").toString());
        try {
            asyndao.addShareOrderLog(bso);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("userid："+vipmap.get("USERID") + "，写后向订购能力平台日志出现异常，"+e.getMessage());
        }
    }

	@SuppressWarnings("rawtypes")
	public void invokeShare() throws BusinessException {

		String result = "";
		String userid = "";
		String cpid = "";
		String spid = "";
		String url = "";
		try {
			userid = vipmap.get("USERID").toString();
			cpid = vipmap.get("CPID").toString();
			spid = vipmap.get("SPID").toString();
			url = dictionaryDao.getValue("shareOrderUrl");
			// The three ids are added to the configured shareOrderUrl as query parameters, with
			// 30000 passed as the timeout argument.
			result = URLUtil.get(url+"?cpid="+cpid+"&spid="+spid+"&userid="+userid,30000);
		}catch (Exception e) {
			log.error(userid+":"+cpid+":"+spid+"-"+e.getMessage());
			// Only a failure whose message contains "connect timed out" gets one retry. Any other
			// failure becomes 9170, including one with a null message or one from reading the URL
			// setting.
			if (e.getMessage() == null || e.getMessage().indexOf("connect timed out")==-1) { // 不是超时异常则不在请求
				throw new BusinessException("9170", "调用能力共享平台订购接口异常");
			}
			try {
				result = URLUtil.get(url+"?cpid="+cpid+"&spid="+spid+"&userid="+userid,30000);
				log.info(userid +"重试:"+result);
				// A response containing the duplicate-order message is replaced with a success
				// body only on the retry path. The first attempt has no such mapping.
				if (result.indexOf("您已订购，请勿重复")!=-1 ) {
					result = "{\"resultCode\":0,\"resultInfo\":\"成功！\",\"data\":null}";
				}

			}catch (Exception e1) {
				throw new BusinessException("9170", "调用能力共享平台订购接口异常！");
			}
		}
		// The body must be JSON with resultCode and resultInfo. A non-zero resultCode becomes a
		// BusinessException that carries the platform's own code and message.
		JSONObject obj = JSONObject.fromObject(result);
		if (!obj.getString("resultCode").equals("0")) {
			throw new BusinessException(obj.getString("resultCode"), obj.getString("resultInfo"));
		}
	}

}
