/*
 * Stand-in for the back-business VIP gift interface (dictionary values "backBusiVipUrl" and
 * "backBusiGroupVipUrl", called by PointShopMQJob, VipRetryMQJob and BackBusiVipAsynJob): GET
 * with the DES-encrypted userid and an MD5 signature. Required: userid, orderid, cpid, spid,
 * timestamp, signature, apptype. Answer: JSON {"resultcode":"0","errorinfo":"成功"}, or "1" and the
 * missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class BackBusiVipHandler extends ParamCheckHandler {

	public BackBusiVipHandler() {
		super("resultcode", "errorinfo", "userid", "orderid", "cpid", "spid", "timestamp", "signature", "apptype");
	}
}
