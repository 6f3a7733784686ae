/*
 * A plain data holder for one client activation record taken from an FTP file, together with the
 * collection statistics for that load: the collection point, day, count, status, main data type,
 * note and stored count. Every field is private and is reached only through its getter and setter,
 * and nothing here validates or derives one value from another.
 */
package com.meltano.process.bean.activeClient;

public class ActiveClinetBean {

	private String userid;//用户账号
	/**
	 * Kept as a raw string; this class enforces no time format.
	 */
	private String activetime;//接入时间
	private String ftpfilename;//文件名
	/**
	 * Month and day are stored separately, and neither is computed from activetime here.
	 */
	private String activemonth;//激活月份
	private String activeday;//激活日期
	/**
	 * This is free text; nothing limits it to 3G or 4G values.
	 */
	private String activetype;//3/4G
	private String activesrc;//同城   异地
	private String collname;//采集点名称
	private String collday;//采集日期
	/**
	 * An int that defaults to 0, so a count that was never set cannot be told apart from a real
	 * zero count.
	 */
	private int collcount;//采集数量
	private String collstatus;//状态
	private String colltype;//采集主数据类型
	private String collinfo;//说明
	/**
	 * Also defaults to 0 when it is never set.
	 */
	private int dbcount;//入库数量

	public int getDbcount() {
		return dbcount;
	}

	public void setDbcount(int dbcount) {
		this.dbcount = dbcount;
	}

	public String getCollname() {
		return collname;
	}

	public void setCollname(String collname) {
		this.collname = collname;
	}

	public String getCollday() {
		return collday;
	}

	public void setCollday(String collday) {
		this.collday = collday;
	}

	public int getCollcount() {
		return collcount;
	}

	public void setCollcount(int collcount) {
		this.collcount = collcount;
	}

	public String getCollstatus() {
		return collstatus;
	}

	public void setCollstatus(String collstatus) {
		this.collstatus = collstatus;
	}

	public String getColltype() {
		return colltype;
	}

	public void setColltype(String colltype) {
		this.colltype = colltype;
	}

	public String getCollinfo() {
		return collinfo;
	}

	public void setCollinfo(String collinfo) {
		this.collinfo = collinfo;
	}

	public String getActivesrc() {
		return activesrc;
	}

	public void setActivesrc(String activesrc) {
		this.activesrc = activesrc;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getActivetime() {
		return activetime;
	}

	public void setActivetime(String activetime) {
		this.activetime = activetime;
	}

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}

	public String getFtpfilename() {
		return ftpfilename;
	}

	public void setFtpfilename(String ftpfilename) {
		this.ftpfilename = ftpfilename;
	}

	public String getActivemonth() {
		return activemonth;
	}

	public void setActivemonth(String activemonth) {
		this.activemonth = activemonth;
	}

	public String getActiveday() {
		return activeday;
	}

	public void setActiveday(String activeday) {
		this.activeday = activeday;
	}
	

}
