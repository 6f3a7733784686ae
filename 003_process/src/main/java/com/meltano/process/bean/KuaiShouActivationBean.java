/*
 * A mutable record of seventeen String fields, each read and written only through its own getter
 * and setter, with no checks or conversion. Every field starts null. Because the times are kept as
 * text, any comparison or parsing is left to whoever reads the bean.
 */
package com.meltano.process.bean;

/**
 * An order's activation state at the partner (KuaishouDao: TD_KUAISHOU_VALID_STATUS,
 * TD_KUAISHOU_VALID_CLIENT_REC, TD_KUAISHOU_FIRSTMONTH). Times are text yyyymmddhh24miss.
 */
public class KuaiShouActivationBean {

	private String id;
	private String userid;
	private String orderid;
	private String spid;
	private String spname;
	/**
	 * Held as text. Two fourteen-digit values compare in time order digit by digit as strings, but
	 * a value of another width would not.
	 */
	private String ordertime;
	private String orderchannel;
	private String orderchannel2;
	/**
	 * Null until set. Nothing here ties it to ordertime, so the bean does not keep a cancel time
	 * after the order time.
	 */
	private String canceltime;
	private String resultcode;
	private String errorinfo;
	/**
	 * Free text held as given. No structure is parsed or checked here.
	 */
	private String data;
	private String status;
	private String actype;
	private String updatetime;
	/**
	 * Text like the other times. The setter enforces no format or length.
	 */
	private String activemonth;
	/**
	 * The JavaBeans property name comes from getActicationstatus and setActicationstatus, with
	 * this exact spelling. Renaming them changes the property name that any name-based mapping
	 * looks for.
	 */
	private String acticationstatus;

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

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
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

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getOrderchannel() {
		return orderchannel;
	}

	public void setOrderchannel(String orderchannel) {
		this.orderchannel = orderchannel;
	}

	public String getOrderchannel2() {
		return orderchannel2;
	}

	public void setOrderchannel2(String orderchannel2) {
		this.orderchannel2 = orderchannel2;
	}

	public String getCanceltime() {
		return canceltime;
	}

	public void setCanceltime(String canceltime) {
		this.canceltime = canceltime;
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getActype() {
		return actype;
	}

	public void setActype(String actype) {
		this.actype = actype;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getActivemonth() {
		return activemonth;
	}

	public void setActivemonth(String activemonth) {
		this.activemonth = activemonth;
	}

	public String getActicationstatus() {
		return acticationstatus;
	}

	public void setActicationstatus(String acticationstatus) {
		this.acticationstatus = acticationstatus;
	}
}
