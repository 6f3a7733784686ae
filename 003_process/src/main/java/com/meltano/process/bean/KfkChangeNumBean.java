package com.meltano.process.bean;

/**
 * A kfkchange queue message: a user's new number and the old one it replaces.
 */
public class KfkChangeNumBean {

	private String userid;
	private String oldUserid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getOldUserid() {
		return oldUserid;
	}

	public void setOldUserid(String oldUserid) {
		this.oldUserid = oldUserid;
	}
}
