/*
 * Carries one order's fields as Strings, times included, so values pass between queue bodies and
 * rows without parsing. Nothing here checks or converts them.
 */
package com.meltano.process.bean;

/**
 * A 0-yuan directed order of td_vac_order: the vacorder queue's message body and the row VacOrderDao reads.
 */
public class TencentVacOrderBean {

	private String id;
	private String userid;
	private String cpid;
	private String spid;
	/**
	 * The bean holds this status and vacstatus separately and does not tie the two together.
	 */
	private String status;
	/**
	 * Both times are kept as text, so their format is set by whoever fills the bean; no parsing
	 * happens here.
	 */
	private String ordertime;
	private String canceltime;
	/**
	 * This is a second status column next to status; the code that fills the bean sets each one on
	 * its own.
	 */
	private String vacstatus;
	private String vaccount;
	private String channel;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getVacstatus() {
		return vacstatus;
	}

	public void setVacstatus(String vacstatus) {
		this.vacstatus = vacstatus;
	}

	public String getVaccount() {
		return vaccount;
	}

	public void setVaccount(String vaccount) {
		this.vaccount = vaccount;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
