/*
 * Holds one order line as twelve String properties with plain getters and setters; no field is
 * parsed, trimmed or checked.
 */
package com.meltano.process.bean.videoprocess;

/**
 * One order line of the intensive platform files: a row of TD_KC_FTPSYNC_ORDER (KcOrderFtpJob) or of
 * TD_BOYUAN_SYNCORDER_WAIT (BoyuanSftpUpJob). Times are text.
 */
public class JiYueSftpFileBean {

	/**
	 * id and serialid are separate properties; nothing here derives one from the other.
	 */
	private String id;
	private String filename;
	private String serialid;
	private String type;
	private String usermob;
	private String productid;
	/**
	 * The four time fields are text, so their order, such as starttime before endtime, is not
	 * checked here, and an unset one is null rather than an empty string.
	 */
	private String ordertime;
	private String canceltime;
	private String starttime;
	private String endtime;
	/**
	 * channel and staffid are free text with no check against any list of allowed values.
	 */
	private String channel;
	private String staffid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSerialid() {
		return serialid;
	}

	public void setSerialid(String serialid) {
		this.serialid = serialid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUsermob() {
		return usermob;
	}

	public void setUsermob(String usermob) {
		this.usermob = usermob;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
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

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getStaffid() {
		return staffid;
	}

	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}
}
