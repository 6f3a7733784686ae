package com.meltano.process.util;

import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.dao.DictionaryDao;

import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * Client of the CAP charging interface, whose address is the dictionary value "capUrl". The
 * answer is JSON with resultcode ("0" success) and errorinfo; null when the call fails.
 */
public class CapUtil {

	private static Logger logger = Logger.getLogger(CapUtil.class);

	public static String cap(String cpid, String spid, String userid, String spcode, String productid, String type,
			String param1, String param2, String param3, String param4) {
		try {
			DictionaryDao dictionaryDao = (DictionaryDao) SpringContextUtil.getBean(DictionaryDao.class);
			String url = dictionaryDao.getValue("capUrl") + "?cpid=" + cpid + "&spid=" + spid + "&userid=" + userid
					+ "&spcode=" + spcode + "&productid=" + productid + "&type=" + type
					+ "&param1=" + URLEncoder.encode(param1, "utf-8") + "&param2=" + URLEncoder.encode(param2, "utf-8")
					+ "&param3=" + URLEncoder.encode(param3, "utf-8") + "&param4=" + URLEncoder.encode(param4, "utf-8");
			return URLUtil.get(url, 30000);
		} catch (Exception e) {
			logger.error("cap调用失败，userid=" + userid, e);
			return null;
		}
	}
}
