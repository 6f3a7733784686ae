/*
 * Holds one billing operation record for a user: order id, business type, operation time, the
 * returned result code and text, and a count of failed attempts. Every field has a plain accessor
 * pair with no checks.
 */
package com.meltano.process.bean;

public class TencentBillOrder {

	private String orderid; 
	
	private String userid;
	
	private String busitype;
	
	private String optime;
	
	private String resultcode;
	
	private String resultinfo;
	
	/**
	 * counts is a primitive int starting at 0. setCounts stores any value, so raising it after
	 * each failure is up to the caller.
	 */
	private int counts; //操作失败次数
	
	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getBusitype() {
		return busitype;
	}

	public void setBusitype(String busitype) {
		this.busitype = busitype;
	}

	public String getOptime() {
		return optime;
	}

	public void setOptime(String optime) {
		this.optime = optime;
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

	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}
	
}
