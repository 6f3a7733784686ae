package com.meltano.process.bean;

/**
 * A row of TB_USERID_FAKEID whose fakeid is still to be fetched.
 */
public class UserFakeidBean {

	private String orderid;
	private String userid;
	private String spid;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}
}
