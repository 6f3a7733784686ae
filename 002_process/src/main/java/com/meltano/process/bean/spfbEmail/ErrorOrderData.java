/*
 * Holds one order row as fifteen String properties with plain getters and setters and no logic.
 * Values pass through unchanged, and every field starts as null.
 */
package com.meltano.process.bean.spfbEmail;

/**
 * A failed order of yesterday (ErrorOrder): the columns its queries select, and the error type and province ErrorOrderService sets.
 */
public class ErrorOrderData {
	private String cpid;
	private String spid;
	private String spname;
	private String userid;
	/**
	 * param and result hold text as given, with no length or format check here.
	 */
	private String param;
	private String result;
	/**
	 * The insert time is text, so any date formatting has already happened before it is set, and
	 * none happens here.
	 */
	private String inserttime;
	private String errorinfo;
	private String orderid;
	private String operatetype;
	/**
	 * extend1 and extend2 are spare text properties whose meaning this class does not fix.
	 */
	private String extend1;
	private String extend2;
	private String status;
	/**
	 * Both start as null; a reader that sees null here has a row whose type or province was never
	 * filled in.
	 */
	private String errortype;
	private String province;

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

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOperatetype() {
		return operatetype;
	}

	public void setOperatetype(String operatetype) {
		this.operatetype = operatetype;
	}

	public String getExtend1() {
		return extend1;
	}

	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}

	public String getExtend2() {
		return extend2;
	}

	public void setExtend2(String extend2) {
		this.extend2 = extend2;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrortype() {
		return errortype;
	}

	public void setErrortype(String errortype) {
		this.errortype = errortype;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
