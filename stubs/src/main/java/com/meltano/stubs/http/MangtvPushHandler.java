/*
 * Stand-in for the partner's order push interface (dictionary value "mangtvpushurl", called by
 * MangtvPushMQJob): POST JSON with the DES-encrypted userid and an MD5 signature. Required:
 * userid, channel, spid, cpid, ordertime, timestamp, signature. Answer: JSON
 * {"resultcode":"0","errorinfo":"成功"}, or "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class MangtvPushHandler extends ParamCheckHandler {

	public MangtvPushHandler() {
		super("resultcode", "errorinfo", "userid", "channel", "spid", "cpid", "ordertime", "timestamp", "signature");
	}
}
