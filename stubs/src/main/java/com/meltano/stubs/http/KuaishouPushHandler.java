/*
 * Stand-in for the partner's push interface (dictionary value "kuaishouPushUrl", called by
 * KuaishouPushService): POST JSON of a push row. Required: serial_number, spids, pushmonth,
 * pushtype. Answer: JSON {"result":"0","errorcode":"成功"}, or "1" and the missing name
 * (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class KuaishouPushHandler extends ParamCheckHandler {

	public KuaishouPushHandler() {
		super("result", "errorcode", "serial_number", "spids", "pushmonth", "pushtype");
	}
}
