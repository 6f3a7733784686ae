/*
 * Stand-in for the ECB order interface (dictionary value "ecbOrderUrl", called by EcbService): GET
 * userid, cpid, spid, productId, packageCode, discntCode, type, starttime, endtime. Answer: JSON
 * {"resultCode":"0","errorInfo":"成功"}, or "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class EcbOrderHandler extends ParamCheckHandler {

	public EcbOrderHandler() {
		super("resultCode", "errorInfo", "userid", "cpid", "spid", "productId", "packageCode", "discntCode", "type");
	}
}
