/*
 * Stand-in for the music partner's flow-order interface (-Dkafkamusic.url, called by KafkaMusicJob):
 * POST a JSON body with the RSA-encrypted param and the signed fields. Required: param, userid, cpid,
 * spid, signature. Answer: JSON {"resultcode":"0","errorinfo":"成功"}, or "1" and the missing name
 * (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class MusicFlowOrderHandler extends ParamCheckHandler {

	public MusicFlowOrderHandler() {
		super("resultcode", "errorinfo", "param", "userid", "cpid", "spid", "signature");
	}
}
