/*
 * Sends one intensive-platform order sync request and records its outcome on the order row. `run`
 * reads the endpoint and the AES/cp settings from the first invoke-URL config row. It builds the
 * order JSON, encrypts it, posts it and decodes the reply. In the `finally` block it always writes
 * the result and an incremented sync count back through the DAO. The input map must carry ID,
 * SPID, USERID, ORDERTIME, CANCELTIME and SYNCOUNT.
 */
package com.meltano.process.job;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.dao.IntensiveSyncOrderDao;
import com.meltano.common.util.AESUtil;
import com.meltano.process.util.URLUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

class IntensiveSyncOrderService implements Runnable {
	private static Logger logger = Logger.getLogger("intensiveSyncOrder");
	private IntensiveSyncOrderDao intensiveSyncOrderDao;
	private HashMap<String, String> data;

	public IntensiveSyncOrderService(IntensiveSyncOrderDao intensiveSyncOrderDao, HashMap<String, String> data) {
		this.intensiveSyncOrderDao = intensiveSyncOrderDao;
		this.data = data;
	}

	@Override
	public void run() {
		// These defaults are what gets stored when the reply is empty, because the parse block
		// below is then skipped.
		String resultcode = "3000";
		String resultinfo = "无返回";
		String resultdata = "";
		String id = data.get("ID");
		String syncount = data.get("SYNCOUNT");
		HashMap<String, Object> logmap = new HashMap<String, Object>();
		logmap.put("data", data);
		try {
			List<HashMap> invokeUrl = intensiveSyncOrderDao.getInvokeUrl("actvieprocess", "intensiveSyncOrder");
			logmap.put("invokeUrl", invokeUrl);
			String cpid = "";
			String busiid = "";
			String aespwd = "";
			String channel = "";
			String url = "";

			// With no config row, cpid, busiid, aespwd, channel and url all stay empty strings. A
			// missing PARAM1 or INVOKEURL throws, and the outer catch turns that into result code
			// 8000.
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

			// The per-SPID channel replaces the configured one only when it is non-empty.
			String jiyueChannel = intensiveSyncOrderDao.getChannel(data.get("SPID"));
			if (!StringUtils.isEmpty(jiyueChannel)) {
				channel = jiyueChannel;
			}
			String spid = data.get("SPID");
			String userid = data.get("USERID");
			String ordertime = data.get("ORDERTIME");
			String canceltime = data.get("CANCELTIME");
			String productid = intensiveSyncOrderDao.getProductid(spid);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("busiid", busiid);
			// The row ID doubles as the request serial id, so the reply can be matched to this
			// row.
			map.put("serialid", id);
			map.put("usermob", userid);
			map.put("productid", productid);
			map.put("ordertime", ordertime);
			map.put("canceltime", canceltime);
			map.put("channel", channel);
			logmap.put("reqDate", map);

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("cpid", cpid);
			// Only `data` is encrypted with aespwd; `cpid` goes in clear in the outer body.
			hashMap.put("data", AESUtil.encrypt(JSON.toJSONString(map), aespwd));

			String resp = URLUtil.postJson(url, JSON.toJSONString(hashMap));
			logmap.put("resp", resp);

			logmap.put("test", JSON.toJSONString(hashMap));

			if (!StringUtils.isEmpty(resp)) {
				JSONObject object = JSON.parseObject(resp);
				resultcode = object.getString("resultCode");
				resultinfo = object.getString("resultInfo");
				resultdata = object.getString("data");
			}

			// The stored data is the decrypted payload when the reply has a `data` field.
			// Otherwise it is the raw response text. If decryption fails, the encrypted text is
			// kept.
			if (!StringUtils.isEmpty(resultdata)) {
				// 解密data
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
				// The count is incremented from the value read at the start. For example, SYNCOUNT
				// "2" is stored as 3. A null or non-numeric SYNCOUNT throws here and is only
				// logged, so the row is not updated.
				intensiveSyncOrderDao.updata(id, resultcode, resultinfo, resultdata, Integer.parseInt(syncount) + 1);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("id: " + id + "修改失败：" + e.getMessage());
			}

			logger.info(logmap);
		}
	}
}
