/*
 * Pairs a province name with its code as two String properties, with plain getters and setters and
 * no validation or equality logic.
 */
package com.meltano.process.bean.ftpBean;

/**
 * A province and its code (TB_CALLER_AREACODE).
 */
public class Province {

	private String province;
	private String provinceCode;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
}
