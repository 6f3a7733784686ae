/*
 * Holds one ECB configuration record as plain String fields with getters and setters.
 */
package com.meltano.process.bean;

/**
 * A row of tb_ecb_config (EcbConfigDao.queryConfig).
 */
public class ECBBean {

	private String cpid;
	private String spid;
	private String province;
	/**
	 * limit is text. Integer.parseInt is needed before any numeric comparison, and it throws on
	 * null or non-digit values.
	 */
	private String limit;
	/**
	 * status is compared as a string.
	 */
	private String status;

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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
