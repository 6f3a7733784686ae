/*
 * Four String fields, each with a plain getter and setter. Nothing is checked, defaulted or
 * formatted, so unset parts stay null.
 */
package com.meltano.process.bean;

/**
 * One line of the recivemq log: the message handled and its result.
 */
public class LogBean {

	private String userid;
	/**
	 * Holds whatever input text the caller sets, unchanged. The bean does not truncate or escape
	 * it.
	 */
	private String inputParm;
	private String resultCode;
	private String errorInfo;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getInputParm() {
		return inputParm;
	}

	public void setInputParm(String inputParm) {
		this.inputParm = inputParm;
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
}
