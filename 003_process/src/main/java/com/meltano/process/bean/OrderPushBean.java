/*
 * Holds the result of pushing a charge for one user and service in a given month. It stores the
 * ids, the month, the returned code and text, and a flag, all as strings with plain accessors and
 * no checks.
 */
package com.meltano.process.bean;

public class OrderPushBean {
	
	/**
	 * The accessors for id sit before the other field declarations. Member order has no effect on
	 * behavior.
	 */
	private String id ; 
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	private String userid ; 
	
	private String resultinfo ; //返回信息 
	
	/**
	 * pushmonth is a String, so its format is whatever the caller stores; nothing here parses it.
	 */
	private String pushmonth ;//推送计费月份
	
	private String spid ;	
	
	private String resultcode ;
	
	private String realflag ;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getResultinfo() {
		return resultinfo;
	}

	public void setResultinfo(String resultinfo) {
		this.resultinfo = resultinfo;
	}

	public String getPushmonth() {
		return pushmonth;
	}

	public void setPushmonth(String pushmonth) {
		this.pushmonth = pushmonth;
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

	public String getRealflag() {
		return realflag;
	}

	public void setRealflag(String realflag) {
		this.realflag = realflag;
	}

}
