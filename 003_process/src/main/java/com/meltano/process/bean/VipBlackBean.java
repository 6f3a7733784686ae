/*
 * One bean serves two steps: it carries a grouped order count and then becomes the black-list row.
 * So limit and activetype can sit unset while only the count is known.
 */
package com.meltano.process.bean;

/**
 * A province's (and package's) order count of a product, and the black-list row made of it.
 */
public class VipBlackBean {

	private String cpid;
	private String spid;
	private String province;
	/**
	 * Primitive int, so it reads 0 before being set.
	 */
	private int count;
	/**
	 * Held as a String while count is an int, so comparing the two needs a conversion.
	 */
	private String limit;
	private String activetype;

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}
}
