/*
 * Stand-in for the activity interface's cache refresh (-Dvipblack.ordercleanurl,
 * -Dvipblack.vipcleanurl, called by VipBlackService): GET cacheName, ip. Answer: JSON
 * {"resultcode":"0","errorinfo":"成功"}, or "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class CacheOperHandler extends ParamCheckHandler {

	public CacheOperHandler() {
		super("resultcode", "errorinfo", "cacheName");
	}
}
