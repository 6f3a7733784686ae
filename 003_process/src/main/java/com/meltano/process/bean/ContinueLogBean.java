package com.meltano.process.bean;

/**
 * The log line of one call of the continuation interface: request, answer and time taken.
 */
public class ContinueLogBean {

	private String userid;
	private String req;
	private String rsp;
	private String times;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getReq() {
		return req;
	}

	public void setReq(String req) {
		this.req = req;
	}

	public String getRsp() {
		return rsp;
	}

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
}
