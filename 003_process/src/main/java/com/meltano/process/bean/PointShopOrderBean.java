/*
 * A mutable holder of twenty-one String fields, each with a getter and setter that store or return
 * it unchanged. Nothing is validated or defaulted, so a field that nobody fills stays null. Each
 * setter writes only its own field, so fields can be filled at different stages, and a reader
 * cannot assume a field is present just because others are.
 */
package com.meltano.process.bean;

/**
 * A TD_POINTS_ORDER_REC row (points-shop order) as PointShopDao reads it; endtime and
 * orderchannel are set by PointShopMQJob for PointShopDao.order.
 */
public class PointShopOrderBean {

	private String id;
	private String userid;
	private String province;
	private String area;
	private String cpid;
	private String spid;
	/**
	 * Separate from id. The bean keeps both and never derives one from the other.
	 */
	private String orderNo;
	private String goodsCode;
	/**
	 * Held as text, with resultInfo beside it. No code value is interpreted here.
	 */
	private String resultCode;
	private String resultInfo;
	private String busiType;
	private String serviceCode;
	/**
	 * The time property names are spelled inconsistently: inserttime, finishTime and orderTime,
	 * each taken from its getter. A name-based mapping must match each spelling exactly.
	 */
	private String inserttime;
	private String finishTime;
	private String orderTime;
	/**
	 * Carried as given. The bean does not detect two orders sharing a request id.
	 */
	private String requestId;
	private String vipstatus;
	private String appId;
	/**
	 * Text like the other times. Nothing relates it to orderTime or canceltime, and it is null
	 * until set.
	 */
	private String endtime;
	private String orderchannel;
	private String canceltime;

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

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}

	public String getBusiType() {
		return busiType;
	}

	public void setBusiType(String busiType) {
		this.busiType = busiType;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getVipstatus() {
		return vipstatus;
	}

	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getOrderchannel() {
		return orderchannel;
	}

	public void setOrderchannel(String orderchannel) {
		this.orderchannel = orderchannel;
	}

	public String getCanceltime() {
		return canceltime;
	}

	public void setCanceltime(String canceltime) {
		this.canceltime = canceltime;
	}
}
