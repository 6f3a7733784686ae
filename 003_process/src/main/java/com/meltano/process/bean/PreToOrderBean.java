package com.meltano.process.bean;

/**
 * The log line of one pre-order turned into an order: the row id, the user and the answer.
 */
public class PreToOrderBean {

	private String id;
	private String userid;
	private String rsp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRsp() {
		return rsp;
	}

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}
}
