/*
 * Holds one queued order message as String properties, plus the result fields that handling fills
 * in. The JSON body is bound by property name, so each getter and setter name is the key a message
 * must use. Renaming a property changes which JSON key fills it, and a key the message lacks
 * leaves that field null.
 */
package com.meltano.process.bean;

/**
 * An order message of the vacmq queue (JSON body bound by property name) and its handling result.
 */
public class VacOrderBean {

	private String userid;
	private String cpid;
	private String spid;
	private String province;
	private String area;
	private String channel;
	/**
	 * Bound from the key channel2, separately from channel; neither one is derived from the other.
	 */
	private String channel2;
	/**
	 * Order and cancel times are taken as sent; no format is enforced here.
	 */
	private String ordertime;
	private String canceltime;
	/**
	 * Order type and order status stay as free text, so any check of their values happens in the
	 * handler.
	 */
	private String ordertype;
	private String orderstatus;
	private String staffid;
	private String departid;
	/**
	 * The handler fills these after processing; since binding goes by name, a message that carries
	 * these keys also sets them.
	 */
	private String resultcode;
	private String errorinfo;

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

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel2() {
		return channel2;
	}

	public void setChannel2(String channel2) {
		this.channel2 = channel2;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getCanceltime() {
		return canceltime;
	}

	public void setCanceltime(String canceltime) {
		this.canceltime = canceltime;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}

	public String getDepartid() {
		return departid;
	}

	public void setDepartid(String departid) {
		this.departid = departid;
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}
}
