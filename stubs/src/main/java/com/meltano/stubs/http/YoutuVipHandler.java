/*
 * Stand-in for the VIP gift of the activity (dictionary value "youtuVipUrlAddr", called by
 * YoutuVipMQJob): GET with the DES-encrypted userid and an MD5 signature. Required: userid,
 * channel, activetype, timestamp, signature. Answer: JSON {"resultcode":"0","errorinfo":"成功"}, or
 * "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class YoutuVipHandler extends ParamCheckHandler {

	public YoutuVipHandler() {
		super("resultcode", "errorinfo", "userid", "channel", "activetype", "timestamp", "signature");
	}
}
