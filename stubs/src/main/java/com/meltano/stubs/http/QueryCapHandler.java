/*
 * Stand-in for the CAP order query (dictionary value "queryCapOrderUrl", called by
 * QueryCapOrderJob): POST JSON with the DES-encrypted userid and an MD5 signature. Required: userid,
 * cpid, spid, channel, timestamp, signature. Answer: JSON {"resultCode":"0","resultInfo":"成功"}, or
 * "1" and the missing name (ParamCheckHandler).
 */
package com.meltano.stubs.http;

public class QueryCapHandler extends ParamCheckHandler {

	public QueryCapHandler() {
		super("resultCode", "resultInfo", "userid", "cpid", "spid", "channel", "timestamp", "signature");
	}
}
