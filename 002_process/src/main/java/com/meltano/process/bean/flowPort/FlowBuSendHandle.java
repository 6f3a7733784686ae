/*
 * Carries one make-up send row as sixteen string properties with no logic: the user, ids and place
 * to send to, and the code and text the order interface returned. Each field starts null and keeps
 * exactly the text set.
 */
package com.meltano.process.bean.flowPort;

/**
 * A flow make-up send (TD_FLOWBUSEND_REC): the user and product to send to, and the order
 * interface's answer. updatetime is text in yyyymmddhh24miss form.
 */
public class FlowBuSendHandle {

	private String id;
	private String userid;
	/**
	 * cpid and spid are separate strings, and nothing links or checks them.
	 */
	private String cpid;
	private String spid;
	/**
	 * activetype and sendtype are free text, and this class defines no allowed values for them.
	 */
	private String activetype;
	private String sendtype;
	/**
	 * sendmonth is text, and no format is enforced here.
	 */
	private String sendmonth;
	/**
	 * province and area are set independently, so nothing keeps them consistent.
	 */
	private String province;
	private String area;
	private String pcode;
	private String orderid;
	/**
	 * reponsecode and reponseinfo are set separately, so a code without its text, or the reverse,
	 * is possible.
	 */
	private String reponsecode;
	private String reponseinfo;
	/**
	 * updatetime is 14 digits with the year first, so two such values sort in time order as plain
	 * strings.
	 */
	private String updatetime;
	/**
	 * hasupd and hasvali are strings, not booleans, so checks compare text and null differs from
	 * any flag value.
	 */
	private String hasupd;
	private String hasvali;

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

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}

	public String getSendtype() {
		return sendtype;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}

	public String getSendmonth() {
		return sendmonth;
	}

	public void setSendmonth(String sendmonth) {
		this.sendmonth = sendmonth;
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

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getReponsecode() {
		return reponsecode;
	}

	public void setReponsecode(String reponsecode) {
		this.reponsecode = reponsecode;
	}

	public String getReponseinfo() {
		return reponseinfo;
	}

	public void setReponseinfo(String reponseinfo) {
		this.reponseinfo = reponseinfo;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getHasupd() {
		return hasupd;
	}

	public void setHasupd(String hasupd) {
		this.hasupd = hasupd;
	}

	public String getHasvali() {
		return hasvali;
	}

	public void setHasvali(String hasvali) {
		this.hasvali = hasvali;
	}
}
