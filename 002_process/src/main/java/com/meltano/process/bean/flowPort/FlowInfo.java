/*
 * Carries one supplementary-flow record as sixteen string properties with no logic. It holds the
 * user, a query answer code and text, the user's province and city with their codes, account
 * details and the flow product found. Each field starts null until set.
 */
package com.meltano.process.bean.flowPort;

/**
 * A supplementary-flow record (TD_SUPPLEFLOW_RECORD): the user, the answers of the ECB user and
 * area queries, and the flow product found for them (TB_FLOWPRODUCT_INFO).
 */
public class FlowInfo {

	private String id;
	private String userid;
	/**
	 * There is a single reponseCode and reponseInfo pair, so setting it again replaces the earlier
	 * answer.
	 */
	private String reponseCode;
	private String reponseInfo;
	/**
	 * province and provinceCode, like city and cityCode, are set separately, so nothing keeps a
	 * name in step with its code.
	 */
	private String province;
	private String provinceCode;
	private String city;
	private String cityCode;
	/**
	 * flag3g is a string, not a boolean, so checks must compare text.
	 */
	private String flag3g;
	private String subscrbType;
	private String brandName;
	private String comboName;
	/**
	 * arrearageFeeinfo is free text, and no amount is parsed here.
	 */
	private String arrearageFeeinfo;
	/**
	 * productid and productPackage are set independently of the user fields, so a record can hold
	 * a user with no product yet.
	 */
	private String productid;
	private String productPackage;
	/**
	 * postage stays text, so any sum or comparison needs parsing first.
	 */
	private String postage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getReponseCode() {
		return reponseCode;
	}

	public void setReponseCode(String reponseCode) {
		this.reponseCode = reponseCode;
	}

	public String getReponseInfo() {
		return reponseInfo;
	}

	public void setReponseInfo(String reponseInfo) {
		this.reponseInfo = reponseInfo;
	}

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getFlag3g() {
		return flag3g;
	}

	public void setFlag3g(String flag3g) {
		this.flag3g = flag3g;
	}

	public String getSubscrbType() {
		return subscrbType;
	}

	public void setSubscrbType(String subscrbType) {
		this.subscrbType = subscrbType;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getComboName() {
		return comboName;
	}

	public void setComboName(String comboName) {
		this.comboName = comboName;
	}

	public String getArrearageFeeinfo() {
		return arrearageFeeinfo;
	}

	public void setArrearageFeeinfo(String arrearageFeeinfo) {
		this.arrearageFeeinfo = arrearageFeeinfo;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductPackage() {
		return productPackage;
	}

	public void setProductPackage(String productPackage) {
		this.productPackage = productPackage;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}
}
