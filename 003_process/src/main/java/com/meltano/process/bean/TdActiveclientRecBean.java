/*
 * Records one user's activity for a service: an activity type, the month and day it falls in, the
 * last active time, a flow total, province and area, the source, and the service id and name.
 * Every field is a String with a plain accessor pair and no initializer, so values keep whatever
 * text the caller stores and read null until set. Nothing here parses the month, day or flow
 * total, so their formats are fixed only by whoever fills the bean.
 */
package com.meltano.process.bean;

public class TdActiveclientRecBean 
{

	private String id;
	private String userid;
	private String activetype;
	private String activemonth;
	private String activeday;
	private String activelasttime;
	/**
	 * flowtotal is text. Summing or comparing it as a number needs a parse by the caller, which
	 * fails on null or non-numeric text.
	 */
	private String flowtotal;
	private String province;

	private String area;
	private String spid;
	private String activesrc;
	
	private String spname;
	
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
	public String getActivetype() {
		return activetype;
	}
	public void setActivetype(String activetype) {
		this.activetype = activetype;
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
	public String getActivelasttime() {
		return activelasttime;
	}
	public void setActivelasttime(String activelasttime) {
		this.activelasttime = activelasttime;
	}
	public String getFlowtotal() {
		return flowtotal;
	}
	public void setFlowtotal(String flowtotal) {
		this.flowtotal = flowtotal;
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
	public String getSpid() {
		return spid;
	}
	public void setSpid(String spid) {
		this.spid = spid;
	}
	public String getActivesrc() {
		return activesrc;
	}
	public void setActivesrc(String activesrc) {
		this.activesrc = activesrc;
	}
	public String getSpname() {
		return spname;
	}
	public void setSpname(String spname) {
		this.spname = spname;
	}
	
}
