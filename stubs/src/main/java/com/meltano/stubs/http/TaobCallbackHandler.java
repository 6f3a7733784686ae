/*
 * Stand-in for the Taobao activity's order callback (dictionary value "taobCallBackUrl", called by
 * TaobSyncJob): POST JSON orderid, userid, cpid, spid, resultCode, resultinfo. The answer is the
 * text "0000", or "参数不完整：<first missing name>".
 */
package com.meltano.stubs.http;

import java.util.Map;

public class TaobCallbackHandler extends ParamCheckHandler {

	public TaobCallbackHandler() {
		super(null, null, "orderid", "userid", "cpid", "spid", "resultCode");
	}

	@Override
	protected Object answer(Map<String, String> params, String missing) {
		return missing == null ? "0000" : "参数不完整：" + missing;
	}
}
