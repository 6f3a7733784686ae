/*
 * A mutable holder of seven String fields with direct getters and setters and no checks. Every
 * field is null until set.
 */
package com.meltano.process.bean;

/**
 * A push to the partner queued in TD_KAFKA_KUAISHOU_PUSH (KuaishouDao.insertPush); spids are
 * joined with '#'.
 */
public class KuaishouPushBean {

	private String id;
	/**
	 * The property name comes from getSerial_number, so it is serial_number with the underscore. A
	 * mapping keyed on serialNumber would not match it.
	 */
	private String serial_number;
	private String pushtype;
	/**
	 * A single String, so the caller joins ids before setSpids and splits them after getSpids. The
	 * bean neither splits nor validates it.
	 */
	private String spids;
	private String pushmonth;
	private String resultcode;
	private String resultinfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}

	public String getPushtype() {
		return pushtype;
	}

	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}

	public String getSpids() {
		return spids;
	}

	public void setSpids(String spids) {
		this.spids = spids;
	}

	public String getPushmonth() {
		return pushmonth;
	}

	public void setPushmonth(String pushmonth) {
		this.pushmonth = pushmonth;
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getResultinfo() {
		return resultinfo;
	}

	public void setResultinfo(String resultinfo) {
		this.resultinfo = resultinfo;
	}
}
