/*
 * Carries one channel order or cancel record from the job to the service as plain String fields
 * with getters and setters. Every field, ids and status included, is text and starts as null.
 */
package com.meltano.process.bean;

/**
 * One channel order or cancel record of TD_CHANNEL_FTP_ORDER that ChannelOrderJob hands to
 * ChannelOrderService: updatetype 1 is an order, 2 a cancel; ordertime and canceltime are
 * yyyyMMddHHmmss text; type is the channel code.
 */
public class ChannelOrderBean {

	/**
	 * id keys the record in its table, so a caller uses it to mark this record after handling it.
	 */
	private String id;
	private String userid;
	private String productid;
	/**
	 * The 1/2 codes are compared as strings. " 1" or "01" equal neither, so such a record fits
	 * neither the order branch nor the cancel branch.
	 */
	private String updatetype;
	private String type;
	/**
	 * A yyyyMMddHHmmss value is always 14 digits. Two such values therefore sort by time when
	 * compared as plain strings.
	 */
	private String ordertime;
	private String canceltime;
	private String province;
	private String area;
	private String spid;
	/**
	 * syncstatus stays as read. Changing it on this bean alone does not change the table.
	 */
	private String syncstatus;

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

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(String updatetype) {
		this.updatetype = updatetype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
}
