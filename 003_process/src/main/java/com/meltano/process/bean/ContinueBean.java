/*
 * Holds one membership record to be continued as plain String fields with getters and setters.
 * Some fields come from the log row and others are filled in by later lookups.
 */
package com.meltano.process.bean;

/**
 * A TL_CONTINUEORDER_LOG row to continue (renew) a membership for, with the activity type and
 * area looked up for it.
 */
public class ContinueBean {

	private String acid;
	private String userid;
	private String cpid;
	private String spid;
	/**
	 * fhcpid and fhspid form a second cpid/spid pair next to cpid and spid. Each of the four is
	 * set on its own.
	 */
	private String fhcpid;
	private String fhspid;
	/**
	 * vippool, orderchannel2 and cancelchannel2 are carried as given. Nothing here checks that
	 * they match cpid or spid.
	 */
	private String vippool;
	private String orderchannel2;
	private String cancelchannel2;
	/**
	 * activityType is a String, while ActivityConfigBean keeps activeType as an int. Copying
	 * between them needs String.valueOf one way and Integer.parseInt the other, and parseInt
	 * throws on null or non-digit text.
	 */
	private String activityType;
	/**
	 * province and area stay null until a caller sets them, so code reading them must expect null
	 * for a record not yet enriched.
	 */
	private String province;
	private String area;

	public String getAcid() {
		return acid;
	}

	public void setAcid(String acid) {
		this.acid = acid;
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

	public String getVippool() {
		return vippool;
	}

	public void setVippool(String vippool) {
		this.vippool = vippool;
	}

	public String getOrderchannel2() {
		return orderchannel2;
	}

	public void setOrderchannel2(String orderchannel2) {
		this.orderchannel2 = orderchannel2;
	}

	public String getCancelchannel2() {
		return cancelchannel2;
	}

	public void setCancelchannel2(String cancelchannel2) {
		this.cancelchannel2 = cancelchannel2;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
