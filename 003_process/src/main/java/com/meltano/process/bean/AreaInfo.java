package com.meltano.process.bean;

/**
 * A row of TB_CALLER_AREACODE: the province and area of a caller head (first seven digits).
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
