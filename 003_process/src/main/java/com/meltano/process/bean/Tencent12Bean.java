/*
 * Eleven String fields, each with a getter and setter that store or return it as is. Unset fields
 * read null.
 */
package com.meltano.process.bean;

/**
 * A row of TD_ASYN_ACTIVITY waiting to be synced (Tencent12Dao.queryUnSync).
 */
public class Tencent12Bean {

	/**
	 * A text key. The bean does not detect duplicates across instances.
	 */
	private String orderid;
	private String action;
	private String channel;
	private String userid;
	private String usertype;
	/**
	 * Paired with usertype by name only. The setters are independent, so either can be set without
	 * the other.
	 */
	private String userval;
	private String cpid;
	private String spid;
	/**
	 * The bean never changes this field itself; only setSyncstatus writes it.
	 */
	private String syncstatus;
	/**
	 * Independent of action and syncstatus. Nothing here keeps the statuses consistent with each
	 * other.
	 */
	private String orderstatus;
	private String vipstatus;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getUserval() {
		return userval;
	}

	public void setUserval(String userval) {
		this.userval = userval;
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

	public String getSyncstatus() {
		return syncstatus;
	}

	public void setSyncstatus(String syncstatus) {
		this.syncstatus = syncstatus;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getVipstatus() {
		return vipstatus;
	}

	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}
}
