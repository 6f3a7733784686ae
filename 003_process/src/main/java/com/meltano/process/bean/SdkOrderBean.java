/*
 * Ten String fields with plain getters and setters and no conversion. Every value, times included,
 * stays text, and unset ones stay null.
 */
package com.meltano.process.bean;

/**
 * An SDK order relation (td_order_relations of the sdk pool) as SdkOrderDao.queryOrderList reads it;
 * the times are yyyyMMddHHmmss text.
 */
public class SdkOrderBean {

	private String id;
	/**
	 * The property is productid, all lowercase, while SDKOrderInfo spells it productId. Copying
	 * between the two by property name would miss this field.
	 */
	private String productid;
	private String spid;
	/**
	 * Text, not an int, unlike SDKOrderInfo.orderStatus. A reader comparing it to a numeric status
	 * must use the string form.
	 */
	private String status;
	private String userid;
	/**
	 * The times are strings. A fourteen-digit value sorts in time order under string comparison
	 * only when all values have that width.
	 */
	private String ordertime;
	private String canceltime;
	private String endtime;
	private String orderchannel;
	private String cancelchannel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getOrderchannel() {
		return orderchannel;
	}

	public void setOrderchannel(String orderchannel) {
		this.orderchannel = orderchannel;
	}

	public String getCancelchannel() {
		return cancelchannel;
	}

	public void setCancelchannel(String cancelchannel) {
		this.cancelchannel = cancelchannel;
	}
}
