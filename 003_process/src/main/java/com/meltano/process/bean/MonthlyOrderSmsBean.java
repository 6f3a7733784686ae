package com.meltano.process.bean;

/**
 * A user's product to be reminded of monthly (MonthlyOrderSmsDao): selected userid, spid, cpid
 * and spname; the job sets the text, send month and the send result.
 */
public class MonthlyOrderSmsBean {

	private String userid;

	private String spid;

	private String cpid;

	private String spname;

	private String context;

	private String sendmonth;

	private String resultcode;

	private String errorinfo;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getSendmonth() {
		return sendmonth;
	}

	public void setSendmonth(String sendmonth) {
		this.sendmonth = sendmonth;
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
