/*
 * Plain mutable holder for one order record: who owns it, who started it and who forwarded it,
 * each as a number string paired with an int type code, plus the serial id, the business id, time
 * strings and an int status. Callers fill it through the setters and read it back through the
 * getters; no value is checked or converted.
 */
package com.meltano.process.bean;

public class VacOrderItem {
	/**
	 * The three parties (da, fa, oa) each pair a String with an int type; the int fields default
	 * to 0 when never set, so an unset type cannot be told apart from a type code of 0.
	 */
	private String da;//自己
	private int daType;//自己类型
	private String fa;//发起
	private int faType;//发起方类型
	private String id;//流水号
	private int idType;//ID类型
	private String oa;//前向
	private int oaType;//前向方类型
	private String coreId;//业务ID
	/**
	 * The five time fields are plain Strings, so no format or ordering between them is enforced
	 * here.
	 */
	private String effectiveTime;//开始时间
	private String expireTime;//结束时间
	private String resumeTime;//续订时间
	private int status;//状态
	private String subscribeTime;//受理时间
	private String suspendTime;//最后一次暂停的时间
	
	public String getDa() {
		return da;
	}
	public int getDaType() {
		return daType;
	}
	public String getFa() {
		return fa;
	}
	public int getFaType() {
		return faType;
	}
	public String getId() {
		return id;
	}
	public int getIdType() {
		return idType;
	}
	public String getOa() {
		return oa;
	}
	public int getOaType() {
		return oaType;
	}
	public String getCoreId() {
		return coreId;
	}
	public String getEffectiveTime() {
		return effectiveTime;
	}
	public String getExpireTime() {
		return expireTime;
	}
	public String getResumeTime() {
		return resumeTime;
	}
	public int getStatus() {
		return status;
	}
	public String getSubscribeTime() {
		return subscribeTime;
	}
	public String getSuspendTime() {
		return suspendTime;
	}
	public void setDa(String da) {
		this.da = da;
	}
	public void setDaType(int daType) {
		this.daType = daType;
	}
	public void setFa(String fa) {
		this.fa = fa;
	}
	public void setFaType(int faType) {
		this.faType = faType;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIdType(int idType) {
		this.idType = idType;
	}
	public void setOa(String oa) {
		this.oa = oa;
	}
	public void setOaType(int oaType) {
		this.oaType = oaType;
	}
	public void setCoreId(String coreId) {
		this.coreId = coreId;
	}
	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
	public void setResumeTime(String resumeTime) {
		this.resumeTime = resumeTime;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setSubscribeTime(String subscribeTime) {
		this.subscribeTime = subscribeTime;
	}
	public void setSuspendTime(String suspendTime) {
		this.suspendTime = suspendTime;
	}
	/**
	 * Prints every field as name=value in declaration order; null Strings print as "null", which
	 * keeps the output usable in logs for half-filled items.
	 */
	@Override
	public String toString() {
		return "VacOrderItem [da=" + da + ", daType=" + daType + ", fa=" + fa
				+ ", faType=" + faType + ", id=" + id + ", idType=" + idType
				+ ", oa=" + oa + ", oaType=" + oaType + ", coreId=" + coreId
				+ ", effectiveTime=" + effectiveTime + ", expireTime="
				+ expireTime + ", resumeTime=" + resumeTime + ", status="
				+ status + ", subscribeTime=" + subscribeTime
				+ ", suspendTime=" + suspendTime + "]";
	}
	
}
