/*
 * Stand-in for the partner's data push interface (dictionary value "douyinurl", called by
 * DouyinRetryMQJob): POST JSON with the DES-encrypted params and an MD5 signature. Required:
 * params, timestamp, signature. Answer: JSON {"code":"0","message":"成功"}, or "1" and the missing
 * name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class DouyinPushHandler extends ParamCheckHandler {

	public DouyinPushHandler() {
		super("code", "message", "params", "timestamp", "signature");
	}
}
