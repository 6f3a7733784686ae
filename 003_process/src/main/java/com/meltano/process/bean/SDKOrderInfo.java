/*
 * A mutable carrier of twenty-six fields: Strings, three ints and three java.util.Date times, each
 * with a plain getter and setter. Each Date has a String twin: orderTime and ordertimestr,
 * cancelTime and canceltimestr, endtime and endtimestr. The twins are stored separately, so
 * setting one never updates the other, and setting only the Date leaves the text null. The Date
 * getters return the stored object itself.
 */
package com.meltano.process.bean;

import java.util.Date;

/**
 * An order or cancel to write into the SDK order relation table (td_order_relations of the sdk pool)
 * and its log; the *str fields are the yyyyMMddHHmmss text of the times.
 */
public class SDKOrderInfo {

	private String id;
	private String userid;
	private String cpid;
	private String productId;
	private String appid;
	private String sectionId;
	private String province;
	private String area;
	/**
	 * An int, so an unset value reads 0. Because the getter is getIsExperience, the property is
	 * isExperience.
	 */
	private int isExperience;
	/**
	 * An int, unlike appType, which is text. An unset type reads 0 and cannot be told from an
	 * explicit 0.
	 */
	private int type;
	private String appType;
	/**
	 * Date is mutable and kept by reference: setOrderTime stores the caller's object. For example,
	 * if the caller later moves that Date forward an hour with setTime, getOrderTime also reads
	 * one hour later.
	 */
	private Date orderTime;
	/**
	 * The text form kept beside orderTime. If only one is set they disagree, for example orderTime
	 * set while ordertimestr is still null.
	 */
	private String ordertimestr;
	private Date cancelTime;
	private String canceltimestr;
	/**
	 * Lowercase endtime sits beside camel-case orderTime and cancelTime. Property names follow the
	 * getters, so getEndtime gives endtime.
	 */
	private Date endtime;
	private String endtimestr;
	private String orderChannel;
	private String cancelChannel;
	/**
	 * status is a String and orderStatus an int, with no link between them. A reader that checks
	 * both needs both set, and an unset orderStatus reads 0.
	 */
	private String status;
	private int orderStatus;
	/**
	 * The five video fields are Strings carried as given. Unset ones are null.
	 */
	private String videoId;
	private String videoName;
	private String videoUrl;
	private String videoTag;
	private String videoImage;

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

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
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

	public int getIsExperience() {
		return isExperience;
	}

	public void setIsExperience(int isExperience) {
		this.isExperience = isExperience;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public Date getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(Date orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrdertimestr() {
		return ordertimestr;
	}

	public void setOrdertimestr(String ordertimestr) {
		this.ordertimestr = ordertimestr;
	}

	public Date getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(Date cancelTime) {
		this.cancelTime = cancelTime;
	}

	public String getCanceltimestr() {
		return canceltimestr;
	}

	public void setCanceltimestr(String canceltimestr) {
		this.canceltimestr = canceltimestr;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	public String getEndtimestr() {
		return endtimestr;
	}

	public void setEndtimestr(String endtimestr) {
		this.endtimestr = endtimestr;
	}

	public String getOrderChannel() {
		return orderChannel;
	}

	public void setOrderChannel(String orderChannel) {
		this.orderChannel = orderChannel;
	}

	public String getCancelChannel() {
		return cancelChannel;
	}

	public void setCancelChannel(String cancelChannel) {
		this.cancelChannel = cancelChannel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoTag() {
		return videoTag;
	}

	public void setVideoTag(String videoTag) {
		this.videoTag = videoTag;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}
}
