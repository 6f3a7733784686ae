/*
 * Mutable holder for one user's subscription summary: the two ids that pick the product (cpid,
 * spid), a group of VIP fields (count, start, end, status, url, type) and a group of flow fields
 * (status, start, end). All eleven fields are Strings with paired getters and setters, so no
 * number, time or status value is parsed or checked.
 */
package com.meltano.process.bean;

public class WxcsBean {
	
	 private String cpid;
	 private String spid;
	 /**
	  * totalvip is kept as text, so a caller that needs a count must parse it and handle a null or
	  * non-numeric value itself.
	  */
	 private String totalvip;
	 private String vipstarttime;
	 private String vipendtime;
	 private String vipstatus;
	 private String vipurl;
	 private String viptype;
	 /**
	  * The flow fields mirror the VIP start/end/status trio but are set independently; nothing
	  * keeps the two groups consistent.
	  */
	 private String flowstatus;
	 private String flowstarttime;
	 private String flowendtime;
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
	public String getTotalvip() {
		return totalvip;
	}
	public void setTotalvip(String totalvip) {
		this.totalvip = totalvip;
	}
	public String getVipstarttime() {
		return vipstarttime;
	}
	public void setVipstarttime(String vipstarttime) {
		this.vipstarttime = vipstarttime;
	}
	public String getVipendtime() {
		return vipendtime;
	}
	public void setVipendtime(String vipendtime) {
		this.vipendtime = vipendtime;
	}
	public String getVipstatus() {
		return vipstatus;
	}
	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}
	public String getVipurl() {
		return vipurl;
	}
	public void setVipurl(String vipurl) {
		this.vipurl = vipurl;
	}
	public String getViptype() {
		return viptype;
	}
	public void setViptype(String viptype) {
		this.viptype = viptype;
	}
	public String getFlowstatus() {
		return flowstatus;
	}
	public void setFlowstatus(String flowstatus) {
		this.flowstatus = flowstatus;
	}
	public String getFlowstarttime() {
		return flowstarttime;
	}
	public void setFlowstarttime(String flowstarttime) {
		this.flowstarttime = flowstarttime;
	}
	public String getFlowendtime() {
		return flowendtime;
	}
	public void setFlowendtime(String flowendtime) {
		this.flowendtime = flowendtime;
	}
	
}
