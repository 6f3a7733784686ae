/*
 * Stand-in for the activity interface's notify calls (-Dtencent12.notifyurl, -Dtencent12.notifyorderurl,
 * -Dtencent12.notifyvipurl, called by Tencent12NotifyJob): GET orderid. Answer: JSON
 * {"resultcode":"0","errorinfo":"成功"}, or "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class ActivityNotifyHandler extends ParamCheckHandler {

	public ActivityNotifyHandler() {
		super("resultcode", "errorinfo", "orderid");
	}
}
