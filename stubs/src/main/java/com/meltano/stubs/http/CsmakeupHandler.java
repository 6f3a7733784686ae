/*
 * Stand-in for the C+ member interface's order and cancel (dictionary values
 * "csmakeupviporderurl", JSON, and "csmakeupvipcancelurl", form; called by ChangshiPushMQJob).
 * Required: timestamp, signature, spid, cpid. Answer: JSON {"code":"0","message":"成功"}, or "1" and
 * the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class CsmakeupHandler extends ParamCheckHandler {

	public CsmakeupHandler() {
		super("code", "message", "timestamp", "signature", "spid", "cpid");
	}
}
