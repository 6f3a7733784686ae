/*
 * Carries one log entry for an order attempt: the user and service, the orderstatus kind, the
 * outcome status with an error code and text, and the channel, location, client type, order type
 * and user agent. Each field is set and read through a plain accessor pair with no checks. getIp
 * is the exception. It keeps no field and asks RequestUtil for the host address each time it is
 * called, so its value reflects the moment of reading rather than anything set on the entry.
 */
package com.meltano.process.bean;

import com.meltano.common.util.RequestUtil;

public class OrderLog {
	private String userid;
	private String cpid;
	private String spid;
	/**
	 * orderstatus and status are primitive ints with no initializer, so each reads 0 until set.
	 * Callers cannot tell an unset value from a stored 0.
	 */
	private int orderstatus;
	private String errorcode;
	private String errorinfo;
	private String origin;
	
	private int status;
	
	private String channel;
	
	/**
	 * 省份
	 * 
	 */
	private String province;
	
	/**
	 * 地市
	 * 
	 */
	private String area;
	
	
	private int isexperience = 0;// 是否体验订购  0：正式， 1：体验
	
	
	/**
	 *     apptype
	 *     ['1001'	IOS、'1002'	Android、'1000'	web端]
	 */
	private String apptype;
	/** '1002' 为按次计费记录    '1' 为包月计费记录*/
	private String ordertype;
	
	private String useragent;

	public String getUserid() {
		return userid;
	}

	public String getCpid() {
		return cpid;
	}

	public String getSpid() {
		return spid;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
	/**
	 * Not backed by a field and has no setter. Each call delegates to RequestUtil.getHostIp, so
	 * two reads of the same entry can return different values.
	 */
	public String getIp()
	{
		return RequestUtil.getHostIp();
	}
	public int getStatus() {
		return status;
	}

	public String getChannel() {
		return channel;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setChannel(String channel) {
		this.channel = channel;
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


	public int getIsexperience() {
		return isexperience;
	}

	public String getApptype() {
		return apptype;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public String getUseragent() {
		return useragent;
	}

	public void setIsexperience(int isexperience) {
		this.isexperience = isexperience;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public void setUseragent(String useragent) {
		this.useragent = useragent;
	}


}
