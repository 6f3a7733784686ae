package com.meltano.process.bean;

/**
 * A row of TD_BUSSINESS_HANDLE that waits for an SMS (SmsSendDao): its id and the user's number.
 */
public class SmsSendBean {

	private String id;

	private String userid;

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
}
