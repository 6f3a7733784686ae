/*
 * Describes one service offering: ids, full and short names, type, description, price, the
 * registration, start, end and expiry dates, business rules per channel, and flags for ordering,
 * cancelling and charging. It is a plain data holder; no method computes anything from the fields.
 * The static CONTENT_TYPE, MONTH_TYPE and MIXED_TYPE values (0, 1, 2) name charging kinds for
 * callers to compare against.
 */
package com.meltano.process.bean;

import java.util.Date;

public class SpBean {
	private String spid;
	
	private String cpid;
	
	private String spname; //业务名称
	
	private String shortname; // 业务简称
	
	private String sptype;
	
	private String spexplain;
	
	/**
	 * price is a boxed Double and stays null when never set. Unboxing it into a double then throws
	 * NullPointerException.
	 */
	private Double price;
	
	/**
	 * The Date getters return the stored object itself, not a copy, so changing a returned Date
	 * also changes this bean.
	 */
	private Date regtime;
	
	private Date startdate;
	
	private Date enddate;
	
	/**
	 * flow is a boxed Integer, so it too can be null and throws on unboxing when unset.
	 */
	private Integer flow;
	
	private String webbusirule;
	
	private String appbusirule;
	
	private String vacproductid;
	
	private String cardbusirule;
	
	private String channelbusirule;
	
	private String spcode;
	
	private String type;
	
	/**
	 *'1'：允许取消订购，'0'：不允许取消订购
	 */
	private int cancancelorder;
	/**
	 *'1'：允许被订购，'0'：不允许被订购
	 */
	private int canorder;
	
	/**
	 *1,按月1,按次2
	 */
	private int feetype;
	
	/**
	 * busitype and the int flags above (cancancelorder, canorder, feetype) are primitives that
	 * start at 0. By the flags' own comments, a new bean therefore reads as neither orderable nor
	 * cancellable until they are set to 1.
	 */
	private int busitype;
	
	private String orderbtntext;//订购按钮显示文本
	
	private String duration;//时长
	
	private Date expiredate;
	private String mutex;
	
	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}
	
	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getSptype() {
		return sptype;
	}

	public void setSptype(String sptype) {
		this.sptype = sptype;
	}

	public String getSpexplain() {
		return spexplain;
	}

	public void setSpexplain(String spexplain) {
		this.spexplain = spexplain;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Date getRegtime() {
		return regtime;
	}

	public void setRegtime(Date regtime) {
		this.regtime = regtime;
	}

	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public Integer getFlow() {
		return flow;
	}

	public void setFlow(Integer flow) {
		this.flow = flow;
	}

	public String getWebbusirule() {
		return webbusirule;
	}

	public void setWebbusirule(String webbusirule) {
		this.webbusirule = webbusirule;
	}



	public String getAppbusirule() {
		return appbusirule;
	}

	public void setAppbusirule(String appbusirule) {
		this.appbusirule = appbusirule;
	}

	public String getVacproductid() {
		return vacproductid;
	}

	public void setVacproductid(String vacproductid) {
		this.vacproductid = vacproductid;
	}

	public String getChannelbusirule() {
		return channelbusirule;
	}

	public void setChannelbusirule(String channelbusirule) {
		this.channelbusirule = channelbusirule;
	}

	public String getSpcode() {
		return spcode;
	}

	public void setSpcode(String spcode) {
		this.spcode = spcode;
	}

	public String getCardbusirule() {
		return cardbusirule;
	}

	public void setCardbusirule(String cardbusirule) {
		this.cardbusirule = cardbusirule;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCancancelorder() {
		return cancancelorder;
	}

	public void setCancancelorder(int cancancelorder) {
		this.cancancelorder = cancancelorder;
	}

	public int getCanorder() {
		return canorder;
	}

	public void setCanorder(int canorder) {
		this.canorder = canorder;
	}

	public int getFeetype() {
		return feetype;
	}

	public void setFeetype(int feetype) {
		this.feetype = feetype;
	}

	public int getBusitype() {
		return busitype;
	}

	public void setBusitype(int busitype) {
		this.busitype = busitype;
	}

	public String getOrderbtntext() {
		return orderbtntext;
	}

	public void setOrderbtntext(String orderbtntext) {
		this.orderbtntext = orderbtntext;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * These are public static and not final. Any code can reassign them at run time, and the
	 * change is seen by every reader because the values are shared, not per instance.
	 */
	public static int CONTENT_TYPE = 0;//按次类型
	public static int MONTH_TYPE = 1;//按月类型
	public static int MIXED_TYPE = 2;//混合型
	public String getMutex() {
		return mutex;
	}
	public void setMutex(String mutex) {
		this.mutex = mutex;
	}
	
	public Date getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(Date expiredate) {
		this.expiredate = expiredate;
	}


}
