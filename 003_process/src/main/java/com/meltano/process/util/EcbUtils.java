package com.meltano.process.util;

import com.meltano.common.exception.BusinessException;
import com.meltano.unicom.ecb.ECB;
import com.meltano.unicom.ecb.request.user.QueryUserInfoBody;
import com.meltano.unicom.ecb.response.ECBResponseParams;

import org.apache.log4j.Logger;

/**
 * Checks a user at the carrier's ECB interface (CHECKUSERINFO) before an order; a code other
 * than 0000 throws a BusinessException with that code.
 */
public class EcbUtils {

	private static Logger logger = Logger.getLogger(EcbUtils.class);

	public static void queryEcb(String cpid, String spid, String province, String userid) throws Exception {
		QueryUserInfoBody query = new QueryUserInfoBody();
		query.setPhone(userid);
		query.setMode(new QueryUserInfoBody.QueryMode());
		ECBResponseParams result = new ECB().queryUserInfo(query);
		String code = result.getHeadParams().getResponse().getCode();
		logger.info("ecb查询用户，userid=" + userid + "，cpid=" + cpid + "，spid=" + spid + "，province=" + province + "，code=" + code);
		if (!"0000".equals(code)) {
			throw new BusinessException(code, "ecb查询用户失败");
		}
	}
}
