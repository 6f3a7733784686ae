package com.meltano.process.bean.activeClient;

/**
 * One line of an active-client file (TD_ACTIVECLIENT_REC): the user and activity fields of
 * ActiveClinetBean plus the user's province and area and, for HSVIP files, the SP and VIP names.
 */
public class ActiveClientVipBean extends ActiveClinetBean {

	private String province;
	private String area;
	private String spid;
	private String spname;
	private String vipname;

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

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public String getVipname() {
		return vipname;
	}

	public void setVipname(String vipname) {
		this.vipname = vipname;
	}
}
