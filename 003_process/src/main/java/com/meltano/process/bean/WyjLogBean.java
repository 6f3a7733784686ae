/*
 * Carries one order record as Strings, with getters and setters only. The result fields sit next
 * to the request fields, so one bean holds both what was ordered and what came back.
 */
package com.meltano.process.bean;

/**
 * A row of TD_WYJ_ORDER_REC: one penalty-package order placed for a user of td_wyj_order_job.
 */
public class WyjLogBean {

	private String id;
	private String userid;
	private String province;
	private String area;
	private String cpid;
	private String spid;
	/**
	 * The result code and result text are set after the order attempt; both stay null until then.
	 */
	private String resultcode;
	private String resultinfo;
	/**
	 * The channel is stored as given; nothing here checks it against a list.
	 */
	private String channel;
	/**
	 * Stored and returned as given; nothing in this class gives it a meaning.
	 */
	private String extend1;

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

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getExtend1() {
		return extend1;
	}

	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}
}
