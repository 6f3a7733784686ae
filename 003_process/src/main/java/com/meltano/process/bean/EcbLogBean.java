/*
 * Holds one ECB attempt log record as plain String fields with getters and setters, filled by the
 * caller and then written out.
 */
package com.meltano.process.bean;

/**
 * One tl_ecb_log row: an ECB order (type 0) or cancel (type 1) attempt and its result.
 */
public class EcbLogBean {

	private String userid;
	private String cpid;
	private String spid;
	/**
	 * resultCode and errorInfo keep the answer as returned. They are not interpreted here.
	 */
	private String resultCode;
	private String errorInfo;
	/**
	 * The codes "0" and "1" are stored as strings, so the type is tested with equals, not ==.
	 */
	private String type;
	private String handle;
	/**
	 * times is a String even when it holds a duration, so a caller converts it before any
	 * arithmetic.
	 */
	private String times;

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

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
}
