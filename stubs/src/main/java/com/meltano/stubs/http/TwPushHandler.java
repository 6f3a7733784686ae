/*
 * Stand-in for the partner's back-product SMS push (dictionary value "pushTwhxUrl", called by
 * PushTwMQJob): POST JSON {"params": DES-encrypted JSON}. Required: params. Answer: JSON
 * {"code":"0","message":"成功"}, or "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class TwPushHandler extends ParamCheckHandler {

	public TwPushHandler() {
		super("code", "message", "params");
	}
}
