package com.meltano.process.util;

import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.bean.VacOrder;
import com.meltano.process.dao.DictionaryDao;

import java.util.Map;

/**
 * Client of the VAC interface, whose address is the dictionary value "vacUrl": vac charges,
 * orders (type 1) or cancels (type 2) a product and returns the VAC result code ("0" success);
 * query returns the user's ordered products.
 */
public class VacUtil {

	public static String vac(String userid, String spcode, String productid, String type) throws Exception {
		String result = URLUtil.get(getUrl() + "?action=vac&userid=" + userid + "&spcode=" + spcode
				+ "&productid=" + productid + "&type=" + type, 30000);
		Map<?, ?> map = JsonUtil.jsonToMap(result);
		return String.valueOf(map.get("resultcode"));
	}

	public static VacOrder query(String userid) throws Exception {
		String result = URLUtil.get(getUrl() + "?action=query&userid=" + userid, 30000);
		return JsonUtil.jsonToBean(result, VacOrder.class);
	}

	private static String getUrl() throws Exception {
		return ((DictionaryDao) SpringContextUtil.getBean(DictionaryDao.class)).getValue("vacUrl");
	}
}
