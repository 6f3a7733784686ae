/*
 * Stand-in for the activity interface's continuation and order calls (dictionary values
 * "continueOrderUrl" and "continueVipUrl", called by ContinueOrder and ContinueVIP; the
 * -Dpretoorder.url address of PreToOrderJob; the -Dtencent12.orderurl address of Tencent12OrderJob):
 * GET. Required: userid, cpid, spid. Answer: JSON
 * {"resultcode":"0","errorinfo":"成功"}, or "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class ActivityOrderHandler extends ParamCheckHandler {

	public ActivityOrderHandler() {
		super("resultcode", "errorinfo", "userid", "cpid", "spid");
	}
}
