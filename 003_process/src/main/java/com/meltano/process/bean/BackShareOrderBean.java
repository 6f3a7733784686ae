package com.meltano.process.bean;

/**
 * One TL_BACKORDER_SHARE_PARMS log row: the user, cpid and spid of a call to the share platform's
 * order interface, with its error code and info.
 */
public class BackShareOrderBean {

	private String userid;
	private String cpid;
	private String spid;
	private String errorcode;
	private String errorinfo;
	private String remark;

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

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
