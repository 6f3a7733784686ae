/*
 * Stand-in for the share platform's order interface (dictionary value "shareOrderUrl", called by
 * VipRetryMQJob and BackBusiShareAsynJob): GET. Required: cpid, spid, userid. Answer: JSON
 * {"resultCode":"0","resultInfo":"成功"}, or "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class ShareOrderHandler extends ParamCheckHandler {

	public ShareOrderHandler() {
		super("resultCode", "resultInfo", "cpid", "spid", "userid");
	}
}
