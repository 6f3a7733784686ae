/*
 * Holds one order row as eighteen String properties with plain getters and setters and no
 * conversion. The dates and the update type are text, so nothing here parses or checks them, and
 * any unset field reads as null.
 */
package com.meltano.process.bean.spfbEmail;

/**
 * A CAP order row breaking a check rule (ErrorCap): the columns its queries select, modletype naming the rule.
 */
public class CapErrorData {
	private String insertTime;
	private String fileName;
	private String fileType;
	private String sequenceId;
	private String orderId;
	/**
	 * Text here, unlike FtpOrderBean.updatetype, which is an int, so a missing value is null
	 * rather than 0.
	 */
	private String updateType;
	private String mdn;
	private String productId;
	private String spProductId;
	/**
	 * acceptTime, startDate and endDate are text, while CapFtpSyncOrderBean keeps accept_date,
	 * start_date and end_date as Date, so moving values between the two needs a conversion in one
	 * direction.
	 */
	private String acceptTime;
	private String startDate;
	private String endDate;
	/**
	 * The property name is sourcedeviceId, with a lower-case d, as the accessors spell it.
	 */
	private String sourcedeviceId;
	private String spId;
	private String inModeCode;
	private String staffId;
	private String departId;
	/**
	 * Spelled modletype, so mapping by property name has to use that spelling. It stays null
	 * unless a query column or a caller sets it.
	 */
	private String modletype;

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getSpProductId() {
		return spProductId;
	}

	public void setSpProductId(String spProductId) {
		this.spProductId = spProductId;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getSourcedeviceId() {
		return sourcedeviceId;
	}

	public void setSourcedeviceId(String sourcedeviceId) {
		this.sourcedeviceId = sourcedeviceId;
	}

	public String getSpId() {
		return spId;
	}

	public void setSpId(String spId) {
		this.spId = spId;
	}

	public String getInModeCode() {
		return inModeCode;
	}

	public void setInModeCode(String inModeCode) {
		this.inModeCode = inModeCode;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getModletype() {
		return modletype;
	}

	public void setModletype(String modletype) {
		this.modletype = modletype;
	}
}
