/*
 * Carries one record as twenty-eight mutable properties, each behind a plain getter and setter
 * with no checks or conversion, so a value set is returned unchanged and an unset one reads as
 * null. All fields are String except updatetype, a primitive int that starts at 0 and can never be
 * null. No date parsing or validation happens here, so any ordering or arithmetic on the time
 * fields is left to whoever reads them.
 */
package com.meltano.process.bean.ftpBean;

/**
 * An order line of a downloaded channel file (TD_CHANNEL_FTP_ORDER, TD_CHANNEL_FTP_DQ) or a user of
 * TD_PERMISSION_CONTROL. Times are text as the files give them.
 */
public class FtpOrderBean {

	/**
	 * id and orderId are two separate properties; nothing here derives one from the other or keeps
	 * them in step.
	 */
	private String id;
	private String userid;
	private String ordertime;
	private String inserttime;
	private String status;
	private String type;
	private String filename;
	private String synctime;
	private String channel;
	/**
	 * The property is spelled squenceid, as here; a column alias or #[squenceid] placeholder bound
	 * to this bean has to use that spelling. It is independent of recordSequenceId below.
	 */
	private String squenceid;
	private String canceltime;
	/**
	 * The only primitive field: an unset value reads as 0, so 0 as a real value cannot be told
	 * apart from never set.
	 */
	private int updatetype;
	private String result;
	/**
	 * productId, elementId, specProductId and spProductId are four independent properties; setting
	 * one leaves the others as they were.
	 */
	private String productId;
	private String elementId;
	/**
	 * provinceCode is camel-case while provincename below is all lower-case after the first
	 * letter, so the property names are provinceCode and provincename. Setting one does not fill
	 * the other.
	 */
	private String provinceCode;
	private String nettypeCode;
	private String orderId;
	private String recordSequenceId;
	private String subscribeType;
	private String orderMethod;
	private String specProductId;
	private String spProductId;
	private String spid;
	private String subscriptionTime;
	private String effectiveDate;
	private String expireDate;
	private String provincename;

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

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSynctime() {
		return synctime;
	}

	public void setSynctime(String synctime) {
		this.synctime = synctime;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSquenceid() {
		return squenceid;
	}

	public void setSquenceid(String squenceid) {
		this.squenceid = squenceid;
	}

	public String getCanceltime() {
		return canceltime;
	}

	public void setCanceltime(String canceltime) {
		this.canceltime = canceltime;
	}

	/**
	 * Returns 0 when setUpdatetype was never called.
	 */
	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getNettypeCode() {
		return nettypeCode;
	}

	public void setNettypeCode(String nettypeCode) {
		this.nettypeCode = nettypeCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getRecordSequenceId() {
		return recordSequenceId;
	}

	public void setRecordSequenceId(String recordSequenceId) {
		this.recordSequenceId = recordSequenceId;
	}

	public String getSubscribeType() {
		return subscribeType;
	}

	public void setSubscribeType(String subscribeType) {
		this.subscribeType = subscribeType;
	}

	public String getOrderMethod() {
		return orderMethod;
	}

	public void setOrderMethod(String orderMethod) {
		this.orderMethod = orderMethod;
	}

	public String getSpecProductId() {
		return specProductId;
	}

	public void setSpecProductId(String specProductId) {
		this.specProductId = specProductId;
	}

	public String getSpProductId() {
		return spProductId;
	}

	public void setSpProductId(String spProductId) {
		this.spProductId = spProductId;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getSubscriptionTime() {
		return subscriptionTime;
	}

	public void setSubscriptionTime(String subscriptionTime) {
		this.subscriptionTime = subscriptionTime;
	}

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getProvincename() {
		return provincename;
	}

	public void setProvincename(String provincename) {
		this.provincename = provincename;
	}
}
