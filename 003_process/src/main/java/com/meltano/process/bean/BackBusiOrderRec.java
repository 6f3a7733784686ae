/*
 * Carries one back-business order record between the DAO and the retry job as plain String fields
 * with getters and setters. No value is parsed or checked here. Numeric-looking fields stay text
 * until a caller converts them.
 */
package com.meltano.process.bean;

/**
 * A TD_BACKBUSI_ORDER_REC row (back-business order: VIP gift state, result, retries) as VipRetryDao
 * reads it; endtime and orderchannle are set by VipRetryMQJob for VipRetryDao.order.
 */
public class BackBusiOrderRec {

	/**
	 * id, userid, orderid and channel identify the record and its order. They are compared as
	 * text, so "7" and "07" are different ids.
	 */
	private String id;
	private String userid;
	private String orderid;
	private String channel;
	/**
	 * cpid, spid, province and area place the order by CP, service and region, in the same text
	 * form as the other beans here use.
	 */
	private String cpid;
	private String spid;
	private String province;
	private String area;
	/**
	 * vipstatus, busitype, resultcode and resultinfo hold state and outcome as text. A check such
	 * as equals("0") matches only that exact string.
	 */
	private String vipstatus;
	private String busitype;
	private String resultcode;
	private String resultinfo;
	/**
	 * times and retrycount are Strings. Integer.parseInt throws NumberFormatException on null or
	 * non-digit text, so a caller that counts retries must handle a missing value before adding
	 * one.
	 */
	private String times;
	private String inserttime;
	private String retrycount;
	private String retrytime;
	/**
	 * retrychannel sits next to channel and orderchannle. Each is a separate field, and setting
	 * one leaves the others as they were.
	 */
	private String retrychannel;
	private String endtime;
	private String orderchannle;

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

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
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

	public String getVipstatus() {
		return vipstatus;
	}

	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}

	public String getBusitype() {
		return busitype;
	}

	public void setBusitype(String busitype) {
		this.busitype = busitype;
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getResultinfo() {
		return resultinfo;
	}

	public void setResultinfo(String resultinfo) {
		this.resultinfo = resultinfo;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getRetrycount() {
		return retrycount;
	}

	public void setRetrycount(String retrycount) {
		this.retrycount = retrycount;
	}

	public String getRetrytime() {
		return retrytime;
	}

	public void setRetrytime(String retrytime) {
		this.retrytime = retrytime;
	}

	public String getRetrychannel() {
		return retrychannel;
	}

	public void setRetrychannel(String retrychannel) {
		this.retrychannel = retrychannel;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getOrderchannle() {
		return orderchannle;
	}

	public void setOrderchannle(String orderchannle) {
		this.orderchannle = orderchannle;
	}
}
