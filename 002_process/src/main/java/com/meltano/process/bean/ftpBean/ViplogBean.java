/*
 * Holds one parsed log line as eleven String properties with plain getters and setters. Nothing
 * here parses, trims or checks a value, so each one comes back exactly as set, or null if never
 * set.
 */
package com.meltano.process.bean.ftpBean;

/**
 * One line of a VIP log file (tencentVip.log.<date>), stored in TL_TENCENT_VIPCASH.
 */
public class ViplogBean {

	/**
	 * The union and plain forms of the user id and of the QQ number are four separate properties,
	 * with no link kept between them.
	 */
	private String unionUserid;
	private String userid;
	private String unionqq;
	private String qq;
	/**
	 * The timestamp is text, not a Date or number, so it keeps whatever form the line gave it.
	 */
	private String timestamp;
	private String sign;
	/**
	 * The properties are spelled reponsecode and reponseinfo; any mapping by property name has to
	 * use that spelling.
	 */
	private String reponsecode;
	private String reponseinfo;
	private String filename;
	/**
	 * cdkey and cdkeyStatus are independent; setting the key does not set or reset its status.
	 */
	private String cdkey;
	private String cdkeyStatus;

	public String getUnionUserid() {
		return unionUserid;
	}

	public void setUnionUserid(String unionUserid) {
		this.unionUserid = unionUserid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUnionqq() {
		return unionqq;
	}

	public void setUnionqq(String unionqq) {
		this.unionqq = unionqq;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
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

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getCdkey() {
		return cdkey;
	}

	public void setCdkey(String cdkey) {
		this.cdkey = cdkey;
	}

	public String getCdkeyStatus() {
		return cdkeyStatus;
	}

	public void setCdkeyStatus(String cdkeyStatus) {
		this.cdkeyStatus = cdkeyStatus;
	}
}
