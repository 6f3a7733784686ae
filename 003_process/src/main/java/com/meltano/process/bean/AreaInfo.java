package com.meltano.process.bean;

/**
 * A row of TB_CALLER_AREACODE (CallerAreacodeDao): the first seven digits of a number and the
 * province and area they belong to.
 */
public class AreaInfo {

	private String callerhead;

	private String province;

	private String area;

	public String getCallerhead() {
		return callerhead;
	}

	public void setCallerhead(String callerhead) {
		this.callerhead = callerhead;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
