/*
 * Carries one IP range as four strings with no checks. ipbegin and ipend are not parsed or
 * compared here, so their order and format are not enforced.
 */
package com.meltano.process.bean.ecbsyn;

/**
 * One IP address range of the synchronised IP file (TD_IPSYN_INFO).
 */
public class IpaddBean {

	private String ip;
	private String ipbegin;
	private String ipend;
	private String cpid;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIpbegin() {
		return ipbegin;
	}

	public void setIpbegin(String ipbegin) {
		this.ipbegin = ipbegin;
	}

	public String getIpend() {
		return ipend;
	}

	public void setIpend(String ipend) {
		this.ipend = ipend;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}
}
