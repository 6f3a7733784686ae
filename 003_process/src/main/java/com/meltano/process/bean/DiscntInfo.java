/*
 * Carries one discount relation, whichever table it was read from, as plain String fields with
 * getters and setters. The lowercase fields hold the core relation, and the camelCase ones hold
 * names and codes. Nothing is converted on set.
 */
package com.meltano.process.bean;

/**
 * A discount (tariff) relation: a TD_DISCNT_INFO row, or a TD_PRODUCT_ORDERSYN row as ChangshiDao
 * reads it (discntid, type = order state).
 */
public class DiscntInfo {

	private String userid;
	private String discntid;
	private String discnttype;
	/**
	 * Order state can arrive in type or in discntOrderState, depending on which source filled the
	 * bean. Code reading one of them should know which source it came from.
	 */
	private String type;
	/**
	 * ordertime and endtime are kept as text, so expiry checks are done by the caller.
	 */
	private String ordertime;
	private String endtime;
	private String orderchannel;
	private String cancelchannel;
	/**
	 * discntfee is a String, so amounts must be parsed before any arithmetic.
	 */
	private String discntfee;
	/**
	 * discntName, productId, productName, packageCode, packageName and discntOrderState have the
	 * same property names as in EcbProductInfo, so a copy by property name fills these six.
	 * discntfee differs from discntFee in case and is not matched, and neither are discntid or
	 * ordertime.
	 */
	private String discntName;
	private String productId;
	private String productName;
	private String packageCode;
	private String packageName;
	private String discntOrderState;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDiscntid() {
		return discntid;
	}

	public void setDiscntid(String discntid) {
		this.discntid = discntid;
	}

	public String getDiscnttype() {
		return discnttype;
	}

	public void setDiscnttype(String discnttype) {
		this.discnttype = discnttype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getOrderchannel() {
		return orderchannel;
	}

	public void setOrderchannel(String orderchannel) {
		this.orderchannel = orderchannel;
	}

	public String getCancelchannel() {
		return cancelchannel;
	}

	public void setCancelchannel(String cancelchannel) {
		this.cancelchannel = cancelchannel;
	}

	public String getDiscntfee() {
		return discntfee;
	}

	public void setDiscntfee(String discntfee) {
		this.discntfee = discntfee;
	}

	public String getDiscntName() {
		return discntName;
	}

	public void setDiscntName(String discntName) {
		this.discntName = discntName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDiscntOrderState() {
		return discntOrderState;
	}

	public void setDiscntOrderState(String discntOrderState) {
		this.discntOrderState = discntOrderState;
	}
}
