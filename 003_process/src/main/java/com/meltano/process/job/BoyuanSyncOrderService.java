/*
 * Pushes one order record to a remote HTTP endpoint and stores the outcome on that record.
 * Endpoint settings come from the first configuration row the DAO returns, and the record's fields
 * become a request map whose JSON is AES-encrypted with the configured key and posted together
 * with cpid. In the finally block the result code, info and decrypted reply data are written back
 * through the DAO with an incremented sync count, so each run updates the record whether the call
 * succeeded or failed.
 */
package com.meltano.process.job;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.dao.BoyuanSyncOrderDao;
import com.meltano.common.util.AESUtil;
import com.meltano.process.util.URLUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

class BoyuanSyncOrderService implements Runnable {
	private static Logger logger = Logger.getLogger("boyuanSyncOrderJob");
	private BoyuanSyncOrderDao boyuanSyncOrderDao;
	private HashMap<String, String> data;

	public BoyuanSyncOrderService(BoyuanSyncOrderDao boyuanSyncOrderDao, HashMap<String, String> data) {
		this.boyuanSyncOrderDao = boyuanSyncOrderDao;
		this.data = data;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void run() {
		// These defaults are kept when the endpoint returns an empty body; an exception replaces
		// them with code 8000 and the exception message.
		String resultcode = "3000";
		String resultinfo = "无返回";
		String resultdata = "";
		String id = data.get("ID");
		String syncount = data.get("SYNCOUNT");
		HashMap<String, Object> logmap = new HashMap<>();
		logmap.put("data", data);
		try {
			List<HashMap> invokeUrl = boyuanSyncOrderDao.getInvokeUrl("actvieprocess", "boyuanSyncOrder");
			logmap.put("invokeUrl", invokeUrl);
			String cpid = "";
			String busiid = "";
			String aespwd = "";
			String channel = "";
			String url = "";
			// With no configuration row, every setting stays an empty string.
			if (invokeUrl != null && invokeUrl.size() > 0) {
				HashMap invokeUrlConf = invokeUrl.get(0);
				String param1 = invokeUrlConf.get("PARAM1").toString();
				JSONObject object = JSON.parseObject(param1);
				cpid = object.getString("cpid");
				busiid = object.getString("busiid");
				aespwd = object.getString("aespwd");
				channel = object.getString("channel");
				url = invokeUrlConf.get("INVOKEURL").toString();
			}
			String jiyueChannel = boyuanSyncOrderDao.getChannel(data.get("SPID"));
			// A channel found for this SPID overrides the configured channel.
			if (!StringUtils.isEmpty(jiyueChannel)) {
				channel = jiyueChannel;
			}

			String spid = data.get("SPID");
			String userid = data.get("USERID");
			String ordertime = data.get("ORDERTIME");
			String canceltime = data.get("CANCELTIME");
			String endtime = data.get("ENDTIME");

			String productid = boyuanSyncOrderDao.getProductid(spid);
			String type = data.get("STATUS");

			// Without a mapped product id, the SPID itself is sent as the product id.
			if (StringUtils.isEmpty(productid)) {
				productid = spid;
			}

			HashMap<String, String> map = new HashMap<>();
			map.put("busiid", busiid);
			map.put("serialid", id);
			map.put("usermob", userid);
			map.put("productid", productid);
			map.put("ordertime", ordertime);
			map.put("canceltime", canceltime);
			map.put("starttime", ordertime);
			map.put("channel", channel);
			map.put("endtime", endtime);

			map.put("inmodecode", "");
			map.put("sourcedeviceid", "");
			map.put("staffid", "");
			map.put("firstserialid", "");
			map.put("prmspid", "");
			map.put("prmproductid", "");
			map.put("type", type);
			logmap.put("reqDate", map);

			HashMap<String, Object> hashMap = new HashMap<>();
			hashMap.put("cpid", cpid);
			// The whole request map is encrypted as one JSON string, and only cpid travels in
			// clear.
			hashMap.put("data", AESUtil.encrypt(JSON.toJSONString(map), aespwd));
			String resp = URLUtil.postJson(url, JSON.toJSONString(hashMap));
			logmap.put("resp", resp);
			if (!StringUtils.isEmpty(resp)) {
				JSONObject object = JSON.parseObject(resp);
				resultcode = object.getString("resultCode");
				resultinfo = object.getString("resultInfo");
				resultdata = object.getString("data");
			}
			// If the reply has no data field, the raw response is stored instead; a decryption
			// failure is logged and the still-encrypted value is stored.
			if (!StringUtils.isEmpty(resultdata)) {
				try {
					resultdata = AESUtil.decrypt(resultdata, aespwd);
				} catch (Exception e) {
					logger.error("解密data出错" + e);
				}
			} else {
				resultdata = resp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultcode = "8000";
			resultinfo = e.getMessage();
			resultdata = "";
		} finally {
			logmap.put("resultcode", resultcode);
			logmap.put("resultinfo", resultinfo);
			logmap.put("resultdata", resultdata);
			try {
				// SYNCOUNT is incremented on each attempt, e.g. "2" is stored as 3; a non-numeric
				// count makes this update throw, which is only logged.
				boyuanSyncOrderDao.updata(id, resultcode, resultinfo, resultdata, Integer.parseInt(syncount) + 1);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("id: " + id + "修改失败：" + e.getMessage());
			}
			logger.info(logmap);
		}

	}

}
