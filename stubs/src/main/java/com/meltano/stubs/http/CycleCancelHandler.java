/*
 * Stand-in for the package-cycle cancel interface (dictionary value "cycleUrl", called through
 * CycleUtil by TencentVacActivityJob): GET userid, productid, cpid, spid. Answer: JSON
 * {"resultcode":"0","errorinfo":"成功"}, or "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class CycleCancelHandler extends ParamCheckHandler {

	public CycleCancelHandler() {
		super("resultcode", "errorinfo", "userid", "productid", "cpid", "spid");
	}
}
