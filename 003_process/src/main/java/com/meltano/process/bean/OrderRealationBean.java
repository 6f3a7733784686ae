/*
 * Holds one subscription relationship as text: service id and name, user, order and cancel times,
 * status, and channel details for both the order and the cancel side. Unlike NetOrderBean, every
 * field is a String, including the times and orderstatus. No formatting or parsing happens here,
 * so callers must supply ready-made text. All members are plain getter and setter pairs with no
 * initializers, so each field reads null until set.
 */
package com.meltano.process.bean;

public class OrderRealationBean {
	
	private String id; //主键
	
	private String spname; //业务名称
	private String spid; //业务ID

	private String userid; //用户账号	
	
	/**
	 * ordertime and canceltime are Strings returned exactly as set. They can hold text such as the
	 * 14-digit form that NetOrderBean's time-string getters produce.
	 */
	private String ordertime;
	
	private String canceltime;
	
	private String status; //允许订购，取消订购
		
	/**
	 * channel, orderchannel and cancelchannel are separate fields. No method here derives one from
	 * another, unlike NetOrderBean.getChannelcode, so each must be set on its own.
	 */
	private String channel; //渠道	

	private String orderchannel; //渠道	

	private String cancelchannel; //渠道
	
	
	private String orderstatus; //订购状态
	
	/**
	 * 类型：包月业务or内容业务
	 */
	private String type;
	
	/**
	 * The channel-type and channel2 fields for the order and cancel sides are stored
	 * independently. Setting one never fills in its counterpart.
	 */
	private String orderchanneltype;
	
	private String cancelchanneltype;
	private String orderchannel2;
	private String cancelchannel2;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}



	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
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

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}


	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrderchanneltype() {
		return orderchanneltype;
	}

	public void setOrderchanneltype(String orderchanneltype) {
		this.orderchanneltype = orderchanneltype;
	}

	public String getCancelchanneltype() {
		return cancelchanneltype;
	}

	public void setCancelchanneltype(String cancelchanneltype) {
		this.cancelchanneltype = cancelchanneltype;
	}

	public String getOrderchannel2() {
		return orderchannel2;
	}

	public void setOrderchannel2(String orderchannel2) {
		this.orderchannel2 = orderchannel2;
	}

	public String getCancelchannel2() {
		return cancelchannel2;
	}

	public void setCancelchannel2(String cancelchannel2) {
		this.cancelchannel2 = cancelchannel2;
	}

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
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

}
