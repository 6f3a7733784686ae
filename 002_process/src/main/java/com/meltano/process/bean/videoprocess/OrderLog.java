/*
 * Carries one log entry for an order attempt as a mutable bean. It records the user, the CP and SP
 * ids, the order action and its status, any error code and text, and where the request came from.
 * It also holds the channel, region, application and order type, user agent, and staff and
 * department ids. It has only getters and setters with no checks. orderstatus and status are ints
 * that read 0 until set, and isexperience starts at 0.
 */
package com.meltano.process.bean.videoprocess;

public class OrderLog {
	
	private String userid;		// 用户号码 
	private String cpid;		// CP精确标识 
	private String spid;		// SP精确标识 
	/**
	 * Stored as an int with no initializer, so it reads 0 until set. That value is outside
	 * OrderBean's action codes, which run 2 to 9.
	 */
	private int orderstatus;	// 订购行为 
	private String errorcode;	// 错误代码,系统或环境异常 
	private String errorinfo;// 错误信息 
	private String origin;		// 请求来源 
	/**
	 * An int here, while OrderBean keeps its status as a String, so values moving between the two
	 * need a conversion.
	 */
	private int status;			// 订单状态 
	private String channel;		// 渠道 
	private String province;	// 省份 
	private String area;		// 区域 
	/**
	 * The explicit 0 matches the int default, so a log made without setIsexperience records a
	 * non-trial order.
	 */
	private int isexperience = 0; // 是否试用
	private String apptype; // 应用类型
	private String ordertype; // 订购类型
	private String useragent; // 浏览器标识
	
	/**
	 * These two have no comments, and no setter ties them together. Each is a plain string stored
	 * as given.
	 */
	private String staffid;
	private String departid;
	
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
	public String getStaffid() {
		return staffid;
	}
	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}
	public String getDepartid() {
		return departid;
	}
	public void setDepartid(String departid) {
		this.departid = departid;
	}
	
	
}
