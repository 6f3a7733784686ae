/*
 * Carries one user product and discount entry as plain String fields with getters and setters. It
 * can be filled from the pool table or from a query answer, with the same fields either way. No
 * value is parsed.
 */
package com.meltano.process.bean;

/**
 * A product and discount of a user as ECB reports it (TD_PRODUCT_ORDERSYN of the sdk pool, or an
 * entry of the ECB product query's answer); dates are yyyyMMddHHmmss text.
 */
public class EcbProductInfo {

	private String userid;
	private String spid;
	/**
	 * userProductId and userProductName are separate from productId and productName, and each pair
	 * has its own setters.
	 */
	private String userProductId;
	private String userProductName;
	private String productId;
	private String productName;
	private String packageCode;
	private String packageName;
	/**
	 * discntCode and discntName identify the discount, and packageCode and packageName identify
	 * its package.
	 */
	private String discntCode;
	private String discntName;
	/**
	 * discntFee and discntValue are text, so they must be parsed before any sum or comparison, and
	 * null must be handled first.
	 */
	private String discntFee;
	/**
	 * discntStartDate and discntEndDate are fixed-width 14-digit strings. A plain compareTo
	 * therefore orders them by time: a date ending in ...235959 sorts before the next day's
	 * ...000000.
	 */
	private String discntStartDate;
	private String discntEndDate;
	/**
	 * discntOrderState is a code kept as text and compared as a string.
	 */
	private String discntOrderState;
	private String discntValue;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getUserProductId() {
		return userProductId;
	}

	public void setUserProductId(String userProductId) {
		this.userProductId = userProductId;
	}

	public String getUserProductName() {
		return userProductName;
	}

	public void setUserProductName(String userProductName) {
		this.userProductName = userProductName;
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

	public String getDiscntCode() {
		return discntCode;
	}

	public void setDiscntCode(String discntCode) {
		this.discntCode = discntCode;
	}

	public String getDiscntName() {
		return discntName;
	}

	public void setDiscntName(String discntName) {
		this.discntName = discntName;
	}

	public String getDiscntFee() {
		return discntFee;
	}

	public void setDiscntFee(String discntFee) {
		this.discntFee = discntFee;
	}

	public String getDiscntStartDate() {
		return discntStartDate;
	}

	public void setDiscntStartDate(String discntStartDate) {
		this.discntStartDate = discntStartDate;
	}

	public String getDiscntEndDate() {
		return discntEndDate;
	}

	public void setDiscntEndDate(String discntEndDate) {
		this.discntEndDate = discntEndDate;
	}

	public String getDiscntOrderState() {
		return discntOrderState;
	}

	public void setDiscntOrderState(String discntOrderState) {
		this.discntOrderState = discntOrderState;
	}

	public String getDiscntValue() {
		return discntValue;
	}

	public void setDiscntValue(String discntValue) {
		this.discntValue = discntValue;
	}
}
