package com.meltano.process.util;

import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.dao.DictionaryDao;

/**
 * Client of the package-cycle interface, whose address is the dictionary value "cycleUrl":
 * cycleCancel cancels a user's package cycle of a product and returns the interface's answer
 * (JSON with resultcode and errorinfo).
 */
public class CycleUtil {

	public static String cycleCancel(String userid, String productid, String cpid, String spid) throws Exception {
		String url = ((DictionaryDao) SpringContextUtil.getBean(DictionaryDao.class)).getValue("cycleUrl");
		return URLUtil.get(url + "?userid=" + userid + "&productid=" + productid + "&cpid=" + cpid + "&spid=" + spid, 30000);
	}
}
