/*
 * Holds one activity configuration record as plain fields with getters and setters. Nothing is
 * checked, trimmed or converted on the way in or out.
 */
package com.meltano.process.bean;

/**
 * A row of TB_ACTIVITY_CONFIG: the activity a cpid/spid/province belongs to and its time window.
 */
public class ActivityConfigBean {

	private String cpid;
	private String spid;
	private String province;
	/**
	 * begintime, endtime and cancelendtime are kept as text as the table gives them. Any
	 * comparison with the current time has to be done by the caller on that text.
	 */
	private String begintime;
	private String endtime;
	private String cancelendtime;
	/**
	 * The four int fields (activeType, vip, flow, canrepeat) read 0 when never set, while the
	 * String fields read null. A 0 here can therefore mean either "unset" or a stored 0.
	 */
	private int activeType;
	private String activehandle;
	private int vip;
	private int flow;
	private int canrepeat;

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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getCancelendtime() {
		return cancelendtime;
	}

	public void setCancelendtime(String cancelendtime) {
		this.cancelendtime = cancelendtime;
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

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getCanrepeat() {
		return canrepeat;
	}

	public void setCanrepeat(int canrepeat) {
		this.canrepeat = canrepeat;
	}
}
