/*
 * A mutable holder for a parsed answer. It has four fields with getters and setters that read or
 * write them directly, plus a static nested UserProductInfo. Nothing is checked or defaulted, so
 * any part left unset stays null.
 */
package com.meltano.process.bean;

import java.util.List;

/**
 * The answer of the ECB product query interface (JSON): result code and info, and the user's
 * product with its discounts.
 */
public class EcbResponseBean {

	private String resultCode;
	private String errorInfo;
	private String code;
	/**
	 * The nested object is held by reference. getUserProductInfo returns null when nothing was
	 * set, so callers must check before reading its fields.
	 */
	private UserProductInfo userProductInfo;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public UserProductInfo getUserProductInfo() {
		return userProductInfo;
	}

	public void setUserProductInfo(UserProductInfo userProductInfo) {
		this.userProductInfo = userProductInfo;
	}

	/**
	 * The answer's userProductInfo: the user's product and its discounts.
	 */
	public static class UserProductInfo {

		private String userProductId;
		private String userProductName;
		/**
		 * The setter stores the caller's List reference as is, so a later change to that list
		 * shows here. It is null when unset.
		 */
		private List<EcbProductInfo> productInfos;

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

		public List<EcbProductInfo> getProductInfos() {
			return productInfos;
		}

		public void setProductInfos(List<EcbProductInfo> productInfos) {
			this.productInfos = productInfos;
		}
	}
}
