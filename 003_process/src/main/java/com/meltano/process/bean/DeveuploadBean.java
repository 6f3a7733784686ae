/*
 * Holds one reported new order as plain String fields with getters and setters. The channel and
 * product names are carried next to their ids, so a reader needs no second lookup. Values pass
 * through unchanged.
 */
package com.meltano.process.bean;

/**
 * One TD_ORDER_DEVEUPLOAD_LOG row: a new order reported with its product and channel names.
 */
public class DeveuploadBean {

	/**
	 * channel and orderchannelid are separate fields, and setting one leaves the other as it was.
	 */
	private String channel;
	private String userid;
	/**
	 * busiunit, province and area are carried as text, the same way as the other region fields in
	 * these beans.
	 */
	private String busiunit;
	private String province;
	private String area;
	private String prodname;
	/**
	 * prodprmid and prodnoprmid are two distinct product ids kept side by side. Each getter
	 * returns only its own field.
	 */
	private String prodprmid;
	private String prodnoprmid;
	/**
	 * ordertime is text and is not parsed here.
	 */
	private String ordertime;
	/**
	 * orderchannelid, orderchannelname and orderchannelkind describe the same order channel. They
	 * are three independent setters, so nothing keeps them consistent with one another.
	 */
	private String orderchannelid;
	private String orderchannelname;
	private String orderchannelkind;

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

	public String getBusiunit() {
		return busiunit;
	}

	public void setBusiunit(String busiunit) {
		this.busiunit = busiunit;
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

	public String getProdname() {
		return prodname;
	}

	public void setProdname(String prodname) {
		this.prodname = prodname;
	}

	public String getProdprmid() {
		return prodprmid;
	}

	public void setProdprmid(String prodprmid) {
		this.prodprmid = prodprmid;
	}

	public String getProdnoprmid() {
		return prodnoprmid;
	}

	public void setProdnoprmid(String prodnoprmid) {
		this.prodnoprmid = prodnoprmid;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getOrderchannelid() {
		return orderchannelid;
	}

	public void setOrderchannelid(String orderchannelid) {
		this.orderchannelid = orderchannelid;
	}

	public String getOrderchannelname() {
		return orderchannelname;
	}

	public void setOrderchannelname(String orderchannelname) {
		this.orderchannelname = orderchannelname;
	}

	public String getOrderchannelkind() {
		return orderchannelkind;
	}

	public void setOrderchannelkind(String orderchannelkind) {
		this.orderchannelkind = orderchannelkind;
	}
}
