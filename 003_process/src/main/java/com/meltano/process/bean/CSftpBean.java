/*
 * Holds one joined row of order relation and product sync data as plain String fields. It is
 * filled by the query and read back through the getters, with no conversion in between.
 */
package com.meltano.process.bean;

/**
 * A row of CSftpDao.queryByDay: a changshi order relation with its product sync record.
 */
public class CSftpBean {

	/**
	 * provincecode and userid say whose order this is. They are not normalised, so leading zeros
	 * or spaces remain part of the value.
	 */
	private String provincecode;
	private String userid;
	private String discntcode;
	/**
	 * ordertime and endtime keep the query's text form. Working out durations or expiry needs
	 * parsing by the caller.
	 */
	private String ordertime;
	private String endtime;
	/**
	 * orderstatus is a code held as text. channelid, packageid and productid stay alongside it as
	 * given by the row.
	 */
	private String orderstatus;
	private String channelid;
	private String packageid;
	private String productid;

	public String getProvincecode() {
		return provincecode;
	}

	public void setProvincecode(String provincecode) {
		this.provincecode = provincecode;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDiscntcode() {
		return discntcode;
	}

	public void setDiscntcode(String discntcode) {
		this.discntcode = discntcode;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getPackageid() {
		return packageid;
	}

	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}
}
