/*
 * Holds one VIP grant row as Strings only, so flags and months arrive as text, and no check or
 * default is applied here.
 */
package com.meltano.process.bean;

/**
 * A row of td_vip_account: a VIP grant of a user's activity month.
 */
public class VipAccountBean {

	private String userid;
	private String activitytype;
	private String cpid;
	private String spid;
	/**
	 * A second cpid/spid pair next to cpid and spid; the bean stores both pairs without relating
	 * them.
	 */
	private String fhcpid;
	private String fhspid;
	/**
	 * A String flag, not a boolean, so its values are whatever the row holds.
	 */
	private String isfirstmonth;
	/**
	 * The month is kept as text; its format comes from the row.
	 */
	private String monthtime;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getActivitytype() {
		return activitytype;
	}

	public void setActivitytype(String activitytype) {
		this.activitytype = activitytype;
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

	public String getFhcpid() {
		return fhcpid;
	}

	public void setFhcpid(String fhcpid) {
		this.fhcpid = fhcpid;
	}

	public String getFhspid() {
		return fhspid;
	}

	public void setFhspid(String fhspid) {
		this.fhspid = fhspid;
	}

	public String getIsfirstmonth() {
		return isfirstmonth;
	}

	public void setIsfirstmonth(String isfirstmonth) {
		this.isfirstmonth = isfirstmonth;
	}

	public String getMonthtime() {
		return monthtime;
	}

	public void setMonthtime(String monthtime) {
		this.monthtime = monthtime;
	}
}
