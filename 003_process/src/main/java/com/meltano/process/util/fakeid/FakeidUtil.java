package com.meltano.process.util.fakeid;

import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Client of the carrier's fakeid interface, whose address is the dictionary value "fakeidUrl": the
 * answer is JSON with resultcode ("0" success) and fakeid. Gives the fakeid, or null when the call
 * fails.
 */
public class FakeidUtil {

	private static Logger logger = Logger.getLogger(FakeidUtil.class);

	public static String getFakeidFromUnicom(String userid, String spid) {
		try {
			String url = ((DictionaryDao) SpringContextUtil.getBean(DictionaryDao.class)).getValue("fakeidUrl");
			Map<?, ?> map = JsonUtil.jsonToMap(URLUtil.get(url + "?userid=" + userid + "&spid=" + spid, 10000));
			return "0".equals(map.get("resultcode")) ? (String) map.get("fakeid") : null;
		} catch (Exception e) {
			logger.error("伪码查询失败，userid=" + userid, e);
			return null;
		}
	}
}
