/*
 * Holds one order record as a mutable bean: who ordered which CP/SP item, the video fields, the
 * order, cancel, end and effect times, the channels and the staff or department. It has no logic
 * beyond getters and setters, apart from two groups of read-only views. getChannelcode picks the
 * order or the cancel channel from the status string. The four *timestr getters render their Date
 * fields as 14-digit text, or null when the date is unset. Nothing checks that setter values
 * agree, so status, type and orderstatus can contradict each other.
 */
package com.meltano.process.bean.videoprocess;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

public class OrderBean {
	/**
	 * Codes for the orderstatus field, numbered 2 to 9. No setter checks that a stored value is
	 * one of them.
	 */
	public final static int USER_ORDER = 2; // 用户定购
	public final static int VAC_ORDER = 3; // VAC定购
	public final static int USER_CANCEL_ORDER = 4; // 用户退定
	public final static int VAC_CANCEL_ORDER = 5; // VAC退定
	public final static int KF_CANCEL_ORDER = 6; // 特殊退定
	public final static int MIXED_ORDER = 7; // 混站定购
	public final static int CARD_ORDER = 8; // 音乐卡
	public final static int EXPERIENCE_CARD_ORDER = 9; //体验包


	private String id; //订单记录ID，唯一标识一条订单
	private String cpid; //CP精确标识
	private String spid; // SP精确标识
	private String userid; // 用户号码
	private Date ordertime; //last定购时间
	private Date canceltime; //last退定时间
	private Date endtime; //退订有效截止期
	/**
	 * getChannelcode compares this with the literal "0" only. The default "0" therefore makes a
	 * fresh bean report its order channel until status is overwritten.
	 */
	private String status = "0"; //是否当前有效：一业务不管退订多少次，同一用户同一业务只有一行记录，0 为有效，非0表示退定成功时间yyyyMMddHHmmss
	private String province; //用户所在省份
	private String area; //用户所在区域
	private String synccount; //需要同步的代理商个数
	private String syncsucceed;
	private String orderchannel; // 定购渠道
	private String cancelchannel; // 退定渠道
	private String orderchannel2; // 定购二级渠道
	private String cancelchannel2; // 退定二级渠道
	/**
	 * Starts as 2, a user order, so a bean that never had setOrderstatus called still carries a
	 * valid-looking action code.
	 */
	private int orderstatus = USER_ORDER; // 定购状态
	/**
	 * Kept separately from status. getChannelcode reads status, never type, so changing type alone
	 * does not switch the reported channel.
	 */
	private int type = 1; //定购或退定，0 退定，1 定购,默认为定购
	private String fromurl; // 来源请求
	private int isslience = 0; // 是否静默定购
	private String spname; // SP名称
	/**
	 * Unlike ordertime, canceltime, endtime and effecttime, this date has no formatted-string
	 * getter.
	 */
	private Date sysdate; // 销记录时间
	private Date effecttime; // 生效时间
	private String apptype; // 应用类型
	/**
	 * Stored as the string "1", while type uses the int 1. Compare with equals, not ==.
	 */
	private String ordertype = "1"; // 订购类型
	private int isexperience = 0; // 是否试用
	
	private String videoid;
	private String videoname;
	private String videourl;
	private String videotag;
	private String videosize;
	/**
	 * Defaults to the string "0" rather than null, so callers reading it before a set get "0".
	 */
	private String ordervaccode = "0";
	private String imsi;
	private String productid;
	/**
	 * The empty-string default makes getShowstatus return "" rather than null until it is set.
	 */
	private String showstatus = "";

	/**
	 * A plain int with no initializer, so it reads 0 until setIssms is called.
	 */
	private int issms;
	
	private String staffid; // 营业员 
	private String departid;	// 营业厅 
	private String channel2; // 二级渠道 
	private String channel; // 处理渠道
	private String syncstatus; // 中间表订购状态
	private String sequenceid; // 订购流水号
	
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Date getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(Date orderTime) {
		this.ordertime = orderTime;
	}

	public Date getCanceltime() {
		return canceltime;
	}

	public void setCanceltime(Date cancelTime) {
		this.canceltime = cancelTime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endTime) {
		this.endtime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getSynccount() {
		return synccount;
	}

	public void setSynccount(String synccount) {
		this.synccount = synccount;
	}

	public String getSyncsucceed() {
		return syncsucceed;
	}

	public void setSyncsucceed(String syncsucceed) {
		this.syncsucceed = syncsucceed;
	}

	public int getIssms() {
		return issms;
	}

	public void setIssms(int issms) {
		this.issms = issms;
	}
	
	public String getOrderchannel() {
		return orderchannel;
	}
	
	public String getCancelchannel() {
		return cancelchannel;
	}

	public void setOrderchannel(String orderchannel) {
		this.orderchannel = orderchannel;
	}

	public void setCancelchannel(String cancelchannel) {
		this.cancelchannel = cancelchannel;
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
	
	public int getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getFromurl() {
		return fromurl;
	}

	public void setFromurl(String fromurl) {
		this.fromurl = fromurl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns orderchannel when status equals "0" and cancelchannel otherwise. For example, status
	 * "0" gives orderchannel, while a 14-digit cancel-time string gives cancelchannel. A null
	 * status also gives cancelchannel without throwing, because the literal is on the left of
	 * equals.
	 */
	public String getChannelcode() {
		if ("0".equals(this.status)) {
			return this.orderchannel;
		} else {
			return this.cancelchannel;
		}
	}
	
	public int getIsslience() {
		return isslience;
	}

	public void setIsslience(int isslience) {
		this.isslience = isslience;
	}
	
	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}
	
	public Date getSysdate() {
		return sysdate;
	}

	public void setSysdate(Date sysdate) {
		this.sysdate = sysdate;
	}
	
	public Date getEffecttime() {
		return effecttime;
	}

	public void setEffecttime(Date effecttime) {
		this.effecttime = effecttime;
	}
	
	/**
	 * Returns null for an unset date instead of passing null to the formatter. Otherwise it
	 * formats with commons-lang DateFormatUtils in the JVM default time zone. The pattern yields
	 * 4+2+2+2+2+2 = 14 zero-padded digits, with the hour on a 24-hour clock.
	 */
	public String getEffecttimestr() {
		if(effecttime==null) return null;
		
		return DateFormatUtils.format(effecttime, "yyyyMMddHHmmss");
	}
	
	/**
	 * Same null guard and 14-digit pattern as getEffecttimestr, applied to the last cancel time.
	 */
	public String getCanceltimestr() {
		if(canceltime==null) return null;
		return DateFormatUtils.format(canceltime, "yyyyMMddHHmmss");
	}
	
	/**
	 * Same null guard and 14-digit pattern, applied to the last order time.
	 */
	public String getOrdertimestr() {
		if(ordertime==null) return null;
		return DateFormatUtils.format(ordertime, "yyyyMMddHHmmss");
	}
	
	/**
	 * Same null guard and 14-digit pattern, applied to the end date.
	 */
	public String getEndtimestr() {
		if(endtime==null) return null;
		return DateFormatUtils.format(endtime, "yyyyMMddHHmmss");
	}
	
	public String getApptype() {
		return apptype;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	
	public int getIsexperience() {
		return isexperience;
	}

	public void setIsexperience(int isexperience) {
		this.isexperience = isexperience;
	}
	
	public String getVideoid(){
		return videoid;
	}
	
	public void setVideoid(String videoid){
		this.videoid = videoid;
	}

	public String getVideoname(){
		return videoname;
	}
	
	public void setVideoname(String videoname){
		this.videoname = videoname;
	}

	public String getVideourl(){
		return videourl;
	}
	
	public void setVideourl(String videourl){
		this.videourl = videourl;
	}
	
	public String getVideotag(){
		return videotag;
	}
	
	public void setVideotag(String videotag){
		this.videotag = videotag;
	}
	
	/**
	 * These static getters return the public constants unchanged, so bean-style property readers
	 * can reach them.
	 */
	public static int getUserOrder() {
		return USER_ORDER;
	}

	public static int getVacOrder() {
		return VAC_ORDER;
	}

	public static int getUserCancelOrder() {
		return USER_CANCEL_ORDER;
	}

	public static int getVacCancelOrder() {
		return VAC_CANCEL_ORDER;
	}

	public static int getKfCancelOrder() {
		return KF_CANCEL_ORDER;
	}

	public static int getCardOrder() {
		return CARD_ORDER;
	}
	
	public String getVideosize() {
		return videosize;
	}

	public void setVideosize(String videosize) {
		this.videosize = videosize;
	}
	
	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getOrdervaccode(){
		return ordervaccode;
	}
	
	public void setOrdervaccode(String ordervaccode){
		this.ordervaccode = ordervaccode;
	}
		
	public String getImsi(){
		return imsi;
	}
	
	public void setImsi(String imsi){
		this.imsi = imsi;
	}

	public String getProductid(){
		return productid;
	}
	
	public void setProductid(String productid){
		this.productid = productid;
	}	

	public String getShowstatus(){
		return showstatus;
	}
	
	public void setShowstatus(String showstatus){
		this.showstatus = showstatus;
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
	
	public String getChannel2() {
		return channel2;
	}

	public void setChannel2(String channel2) {
		this.channel2 = channel2;
	}
	

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSyncstatus() {
		return syncstatus;
	}

	public void setSyncstatus(String syncstatus) {
		this.syncstatus = syncstatus;
	}

	public String getSequenceid() {
		return sequenceid;
	}

	public void setSequenceid(String sequenceid) {
		this.sequenceid = sequenceid;
	}
}
