/*
 * A mutable carrier of thirty-three fields: all Strings except the ints activeType and isWhite.
 * Each has its own getter and setter, which assign or return the field with no checks. A field
 * never set reads null, or 0 for the two ints. Every time value is text, so ordering and parsing
 * fall to the caller. No setter touches any field but its own, so related fields can disagree.
 */
package com.meltano.process.bean;

/**
 * An order message of the order queues (JSON body bound by property name) and an activity row of
 * TD_BUSSINESS_HANDLE and its kin (columns bound by name); times are yyyyMMddHHmmss text. orderType
 * and orderstatus: "0" order, "1" cancellation.
 */
public class OrderBean {

	private String id;
	private String waitid;
	private String userid;
	private String cpid;
	private String spid;
	private String fhcpid;
	/**
	 * Kept apart from cpid and spid. None of these four setters changes another field, so each
	 * pair must be filled on its own.
	 */
	private String fhspid;
	private String province;
	private String area;
	/**
	 * Held as text. The setter accepts any string, including null or empty, so a reader that
	 * compares it to a code must allow for those.
	 */
	private String orderType;
	/**
	 * The property name is updateTime, with a capital T, unlike the lowercase names around it. A
	 * case-sensitive name-based mapping needs that exact spelling.
	 */
	private String updateTime;
	private String channel;
	private String subchannel;
	private String activated;
	/**
	 * An int, so an absent value cannot be told from an explicit 0: getActiveType returns 0 in
	 * both cases.
	 */
	private int activeType;
	private String activehandle;
	/**
	 * As with activeType, unset and 0 read the same. Because the getter is getIsWhite, the
	 * JavaBeans property is isWhite, not white.
	 */
	private int isWhite;
	private String usertype;
	private String ischarge;
	/**
	 * Set separately from orderType, so the two can disagree. Nothing here reconciles them.
	 */
	private String orderstatus;
	/**
	 * The order, cancel, end and effective times are separate texts with no link enforced between
	 * them. A fourteen-digit value compares in time order as a string only when every value has
	 * that width.
	 */
	private String ordertime;
	private String canceltime;
	/**
	 * Independent of canceltime: setting one never changes the other.
	 */
	private String oldcanceltime;
	private String endtime;
	private String effectivetime;
	private String orderchannel;
	private String cancelchannel;
	/**
	 * The five vip fields are independent Strings. A status and its time are not set together, so
	 * either can be present without the other.
	 */
	private String vipstatus;
	private String viptime;
	private String vipconstatus;
	private String vipcontime;
	private String vipconflag;
	private String flowstatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWaitid() {
		return waitid;
	}

	public void setWaitid(String waitid) {
		this.waitid = waitid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getFhcpid() {
		return fhcpid;
	}

	public void setFhcpid(String fhcpid) {
		this.fhcpid = fhcpid;
	}

	public String getFhspid() {
		return fhspid;
	}

	public void setFhspid(String fhspid) {
		this.fhspid = fhspid;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSubchannel() {
		return subchannel;
	}

	public void setSubchannel(String subchannel) {
		this.subchannel = subchannel;
	}

	public String getActivated() {
		return activated;
	}

	public void setActivated(String activated) {
		this.activated = activated;
	}

	public int getActiveType() {
		return activeType;
	}

	public void setActiveType(int activeType) {
		this.activeType = activeType;
	}

	public String getActivehandle() {
		return activehandle;
	}

	public void setActivehandle(String activehandle) {
		this.activehandle = activehandle;
	}

	public int getIsWhite() {
		return isWhite;
	}

	public void setIsWhite(int isWhite) {
		this.isWhite = isWhite;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getIscharge() {
		return ischarge;
	}

	public void setIscharge(String ischarge) {
		this.ischarge = ischarge;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getCanceltime() {
		return canceltime;
	}

	public void setCanceltime(String canceltime) {
		this.canceltime = canceltime;
	}

	public String getOldcanceltime() {
		return oldcanceltime;
	}

	public void setOldcanceltime(String oldcanceltime) {
		this.oldcanceltime = oldcanceltime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getEffectivetime() {
		return effectivetime;
	}

	public void setEffectivetime(String effectivetime) {
		this.effectivetime = effectivetime;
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

	public String getVipstatus() {
		return vipstatus;
	}

	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}

	public String getViptime() {
		return viptime;
	}

	public void setViptime(String viptime) {
		this.viptime = viptime;
	}

	public String getVipconstatus() {
		return vipconstatus;
	}

	public void setVipconstatus(String vipconstatus) {
		this.vipconstatus = vipconstatus;
	}

	public String getVipcontime() {
		return vipcontime;
	}

	public void setVipcontime(String vipcontime) {
		this.vipcontime = vipcontime;
	}

	public String getVipconflag() {
		return vipconflag;
	}

	public void setVipconflag(String vipconflag) {
		this.vipconflag = vipconflag;
	}

	public String getFlowstatus() {
		return flowstatus;
	}

	public void setFlowstatus(String flowstatus) {
		this.flowstatus = flowstatus;
	}
}
