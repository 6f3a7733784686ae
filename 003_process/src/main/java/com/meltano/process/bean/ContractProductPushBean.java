/*
 * Holds one pushed-expiry record as plain String fields with getters and setters. Nothing is
 * checked on set.
 */
package com.meltano.process.bean;

/**
 * One TD_CONTRACT_PRODUCT_PUSH row: the expiry SMS pushed for a contract product (pushid is the
 * TD_CONTRACT_PRODUCT id).
 */
public class ContractProductPushBean {

	private String id;
	private String userid;
	private String cpid;
	private String spid;
	/**
	 * pushmonth is kept as text in whatever form the table uses.
	 */
	private String pushmonth;
	/**
	 * pushid holds another table's id as a String. A caller joins on it as text.
	 */
	private String pushid;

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

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getPushmonth() {
		return pushmonth;
	}

	public void setPushmonth(String pushmonth) {
		this.pushmonth = pushmonth;
	}

	public String getPushid() {
		return pushid;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}
}
