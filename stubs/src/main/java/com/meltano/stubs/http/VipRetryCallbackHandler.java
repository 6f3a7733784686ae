/*
 * Stand-in for the retry result callback (dictionary value "vipRetryCallBackUrl", called by
 * VipRetryMQJob and BackBusiVipAsynJob): GET. Required: orderid, resultcode, resultinfo, userid. Answer: JSON
 * {"result":"0","errorinfo":"成功"}, or "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class VipRetryCallbackHandler extends ParamCheckHandler {

	public VipRetryCallbackHandler() {
		super("result", "errorinfo", "orderid", "resultcode", "resultinfo", "userid");
	}
}
