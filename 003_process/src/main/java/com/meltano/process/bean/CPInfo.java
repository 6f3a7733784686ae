/*
 * Holds one CP's details together with its account settings as plain String fields with getters
 * and setters. Nothing is validated on set.
 */
package com.meltano.process.bean;

/**
 * A CP of tb_cp_info joined with its TB_CP_ACCOUNT_CONFIG row.
 */
public class CPInfo {

	private String cpid;
	private String cpname;
	/**
	 * status is text, so callers compare it as a string, not as a number.
	 */
	private String status;
	/**
	 * syncaddr is stored unparsed. Any URL or host parsing happens where it is used.
	 */
	private String syncaddr;
	/**
	 * netpwd is returned exactly as it was set.
	 */
	private String netpwd;
	private String mobtype;
	private String sdspid;

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getCpname() {
		return cpname;
	}

	public void setCpname(String cpname) {
		this.cpname = cpname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSyncaddr() {
		return syncaddr;
	}

	public void setSyncaddr(String syncaddr) {
		this.syncaddr = syncaddr;
	}

	public String getNetpwd() {
		return netpwd;
	}

	public void setNetpwd(String netpwd) {
		this.netpwd = netpwd;
	}

	public String getMobtype() {
		return mobtype;
	}

	public void setMobtype(String mobtype) {
		this.mobtype = mobtype;
	}

	public String getSdspid() {
		return sdspid;
	}

	public void setSdspid(String sdspid) {
		this.sdspid = sdspid;
	}
}
