/*
 * Carries one cshis message into the table as plain String fields with getters and setters. Values
 * pass through unchanged.
 */
package com.meltano.process.bean;

/**
 * A cshis queue message, saved as a row of TD_CSHIS_INFO (histype fills the type column).
 */
public class CsHisBean {

	private String cpid;
	private String spid;
	private String userid;
	/**
	 * histype is the value that goes into the type column, per the class comment.
	 */
	private String histype;
	/**
	 * result is text, so success is tested by string comparison.
	 */
	private String result;
	/**
	 * vipcode and vipcpid sit beside cpid and are set separately.
	 */
	private String vipcode;
	private String vipcpid;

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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getHistype() {
		return histype;
	}

	public void setHistype(String histype) {
		this.histype = histype;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getVipcode() {
		return vipcode;
	}

	public void setVipcode(String vipcode) {
		this.vipcode = vipcode;
	}

	public String getVipcpid() {
		return vipcpid;
	}

	public void setVipcpid(String vipcpid) {
		this.vipcpid = vipcpid;
	}
}
