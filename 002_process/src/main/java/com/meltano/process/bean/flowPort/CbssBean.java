/*
 * Carries one subscription record, made up of order and product identifiers, subscriber number,
 * subscription time and validity dates, through plain accessor pairs. All values are Strings, and
 * nothing is checked or converted.
 */
package com.meltano.process.bean.flowPort;

public class CbssBean {
	/**
	 * Field names start with a capital letter, so each setter can assign without this because its
	 * parameter, such as recordSequenceID, differs from the field only in case.
	 */
	private String RecordSequenceID;
	private String OrderID;
	private String UpdateType;
	private String SubscribeType;
	private String OrderMethod;
	private String MDN;
	private String ProductID;
	private String SPECProductID;
	private String SPProductID;
	private String SPID;
	private String SubscriptionTime;
	private String EffectiveDate;
	private String ExpireDate;
	public String getRecordSequenceID() {
		return RecordSequenceID;
	}
	public void setRecordSequenceID(String recordSequenceID) {
		RecordSequenceID = recordSequenceID;
	}
	public String getOrderID() {
		return OrderID;
	}
	public void setOrderID(String orderID) {
		OrderID = orderID;
	}
	public String getUpdateType() {
		return UpdateType;
	}
	public void setUpdateType(String updateType) {
		UpdateType = updateType;
	}
	public String getSubscribeType() {
		return SubscribeType;
	}
	public void setSubscribeType(String subscribeType) {
		SubscribeType = subscribeType;
	}
	public String getOrderMethod() {
		return OrderMethod;
	}
	public void setOrderMethod(String orderMethod) {
		OrderMethod = orderMethod;
	}
	/**
	 * Under JavaBeans naming, getMDN gives the property MDN and getSPID gives SPID because their
	 * first two letters are upper case, while getRecordSequenceID gives recordSequenceID; mapping
	 * by property name must use those forms.
	 */
	public String getMDN() {
		return MDN;
	}
	public void setMDN(String mDN) {
		MDN = mDN;
	}
	public String getProductID() {
		return ProductID;
	}
	public void setProductID(String productID) {
		ProductID = productID;
	}
	public String getSPECProductID() {
		return SPECProductID;
	}
	public void setSPECProductID(String sPECProductID) {
		SPECProductID = sPECProductID;
	}
	public String getSPProductID() {
		return SPProductID;
	}
	public void setSPProductID(String sPProductID) {
		SPProductID = sPProductID;
	}
	public String getSPID() {
		return SPID;
	}
	public void setSPID(String sPID) {
		SPID = sPID;
	}
	public String getSubscriptionTime() {
		return SubscriptionTime;
	}
	public void setSubscriptionTime(String subscriptionTime) {
		SubscriptionTime = subscriptionTime;
	}
	/**
	 * EffectiveDate and ExpireDate are stored as raw text, with no check on their order or format.
	 */
	public String getEffectiveDate() {
		return EffectiveDate;
	}
	public void setEffectiveDate(String effectiveDate) {
		EffectiveDate = effectiveDate;
	}
	public String getExpireDate() {
		return ExpireDate;
	}
	public void setExpireDate(String expireDate) {
		ExpireDate = expireDate;
	}

}
