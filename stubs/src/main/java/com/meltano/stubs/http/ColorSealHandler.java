/*
 * Stand-in for the colour-ring rights interface and its default-ring setting (dictionary values
 * "colorsealNotify" and "colorsealSet", called by ColorSealPushMQJob): POST JSON with the DES-
 * encrypted userid and an MD5 signature. Required: userid, cpid, spid, type, channel, timestamp,
 * signature. Answer: JSON {"resultcode":"0","errorinfo":"成功"}, or "1" and the missing name
 * (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class ColorSealHandler extends ParamCheckHandler {

	public ColorSealHandler() {
		super("resultcode", "errorinfo", "userid", "cpid", "spid", "type", "channel", "timestamp", "signature");
	}
}
