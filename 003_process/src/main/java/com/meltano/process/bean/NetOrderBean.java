/*
 * Holds one user's subscription record for a service as a mutable bean: ids, the order, cancel,
 * end and effective times, status codes, channels, location, client, and video details. Most
 * members are plain getter and setter pairs. Two kinds of read-only value are derived from the
 * fields. getChannelcode picks the order or cancel channel based on status. The four time-string
 * getters turn their matching Date fields into compact text. The int constants are values for
 * orderstatus, which starts at USER_ORDER, and the static getters return those same constants.
 */
package com.meltano.process.bean;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * No setter checks its input, so any string or int is stored as given, and fields without an
 * initializer read null or 0 until set.
 */
public class NetOrderBean {
	
	/**
	 * 用户受理 <br>
	 */
	public static final int USER_ORDER = 2;
	/**
	 * 增值受理 <br>
	 */
	public static final int VAC_ORDER = 3;
	/**
	 * 用户退订 <br>
	 */
	public static final int USER_CANCEL_ORDER = 4;
	/**
	 * 院校订购撤销订购关系 <br>
	 */
	public static final int VAC_CANCEL_ORDER = 5;
	/**
	 * 客服的取消订购<br>
	 */
	public static final int KF_CANCEL_ORDER = 6;
	
	/**
	 * 混合订购 (订购月MM类咪咕界面确认订购)<br>
	 */
	public static final int MIXED_ORDER = 7;
	/**
	 * 业务办理 <br>
	 */
	public static final int CARD_ORDER = 8;
	
	/**
	 * 体验业务办理<br>
	 */
	public static final int EXPERIENCE_CARD_ORDER = 9;
	
	private String id; //主键

	private String cpid; //CPID

	private String spid; //业务ID
	
	private String userid; //用户账号
	
	private Date ordertime; //订购时间
	
	private Date canceltime; //退订时间
	
	private Date endtime; //有效截止时间
	
	/**
	 * Starts as the string "0", so a new bean counts as an order in getChannelcode until setStatus
	 * changes it. That test uses exact string equality, so " 0" or "00" does not match.
	 */
	private String status="0"; //订购状态：0为订购成功，1为退订成功，2订购失败，3为退订失败

	/**
	 *  省份
	 */
	private String province; 
	
	/**
	 *  地市
	 */
	private String area; 
	
	/**
	 * 同步计费失败次数
	 */
	private String synccount; 
			
	/**
	 * 同步计费是否成功
	 */
	private String syncsucceed; 
	
	/**
	 * 订购渠道
	 * 
	 */
	private String orderchannel;
	
	/**
	 * 退订渠道
	 * 
	 */
	private String cancelchannel;

	/**
	 * Defaults to USER_ORDER (2). setOrderstatus stores any int, so values other than the
	 * constants above are kept as given.
	 */
	private int orderstatus = USER_ORDER;
	
	/**
	 * 类型：包月业务or内容业务
	 */
	private int type = 1;
	
	/**
	 * 来源
	 */
	private String fromurl;
	
	private int isslience = 0;
	
	private String  spname;
	
	/**
	 * 订购时间_数据库时间
	 */
	private Date sysdate;
	
	/**
	 * getEffecttimestr reads only this field, so that getter returns null until this field is set.
	 */
	private Date effecttime;
	/**
	 *     apptype
	 *     ['1001'	IOS、'1002'	Android、'1000'	web端 ,'1003'	机顶盒]
	 */
	private String apptype;
	
	
	/**'1002' 为按次计费订购   '1' 为包月计费订购*/
	private String ordertype = "1";

	private int isexperience = 0;// 是否体验订购  0：正式， 1：体验

	private String videoid;// 订购视频id（体验订购才有此值）
	private String videoname;// 订购视频名称
	private String videourl;
	private String videotag;
	private String videosize;
	
	//局向id
	private String ordervaccode = "0";
	
	//imsi用于点点
	private String imsi;
	
	// 新订购表productid
	private String productid;
	
	// 新订购退订表showstatus  
	private String showstatus = "";
	
	/**
	 * issms is a primitive int, so it reads 0 until set and can never be null.
	 */
	private int issms;
	
	private String batchid ;

	private String vipconflag;
	/**
	 * syncstatus is declared at the end of the class. Java lets methods use a field declared
	 * later, so this accessor pair works wherever the field sits.
	 */
	public String getSyncstatus() {
		return syncstatus;
	}
	public void setSyncstatus(String syncstatus) {
		this.syncstatus = syncstatus;
	}
	public String getVipconflag() {
		return vipconflag;
	}
	public String getBatchid() {
		return batchid;
	}

	public void setBatchid(String batchid) {
		this.batchid = batchid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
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
	 * Returns orderchannel only when status is exactly "0". Every other value selects
	 * cancelchannel, including null and the other codes listed on the status field. For example,
	 * status "1" gives cancelchannel, and status null also gives cancelchannel. Calling equals on
	 * the literal means a null status throws no exception.
	 */
	public String getChannelcode() {
		if ("0".equals(status))
			return orderchannel;
		else
			return cancelchannel;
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
	 * Returns null when effecttime is unset. Otherwise it uses commons-lang DateFormatUtils with
	 * the JVM's default time zone to produce 14 digits: four of year, then month, day, hour on a
	 * 24-hour clock, minutes and seconds, with no separators.
	 */
	public String getEffecttimestr() {
		if(effecttime==null)
			return null;
		return DateFormatUtils.format(this.effecttime,"yyyyMMddHHmmss");
	}
	/**
	 * Same null check and 14-digit format as getEffecttimestr, applied to canceltime.
	 */
	public String getCanceltimestr() {
		if(canceltime==null)
			return null;
		return DateFormatUtils.format(this.canceltime,"yyyyMMddHHmmss");
	}
	/**
	 * Same null check and 14-digit format, applied to ordertime. The result therefore sorts in
	 * time order when compared as text.
	 */
	public String getOrdertimestr() {
		if(ordertime==null)
			return null;
		return DateFormatUtils.format(this.ordertime,"yyyyMMddHHmmss");
	}
	/**
	 * Same null check and 14-digit format, applied to endtime.
	 */
	public String getEndtimestr() {
		if(endtime==null)
			return null;
		return DateFormatUtils.format(this.endtime,"yyyyMMddHHmmss");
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
	public String getVideoid() {
		return videoid;
	}
	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}
	public String getVideoname() {
		return videoname;
	}
	public void setVideoname(String videoname) {
		this.videoname = videoname;
	}
	public String getVideourl() {
		return videourl;
	}
	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}
	public String getVideotag() {
		return videotag;
	}
	public void setVideotag(String videotag) {
		this.videotag = videotag;
	}
	/**
	 * These static getters return the constants unchanged; for example, getUserOrder() returns 2
	 * and getCardOrder() returns 8. They need no instance.
	 */
	public static int getUserOrder(){
		return USER_ORDER;
	}
	public static int getVacOrder(){
		return VAC_ORDER;
	}
	public static int getUserCancelOrder(){
		return USER_CANCEL_ORDER;
	}
	public static int getVacCancelOrder(){
		return VAC_CANCEL_ORDER;
	}
	public static int getKfCancelOrder(){
		return KF_CANCEL_ORDER;
	}
	public static int getCardOrder(){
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
	public String getOrdervaccode() {
		return ordervaccode;
	}
	public void setOrdervaccode(String ordervaccode) {
		this.ordervaccode = ordervaccode;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getShowstatus() {
		return showstatus;
	}
	public void setShowstatus(String showstatus) {
		this.showstatus = showstatus;
	}
	//组员工号
	private String staffid;
	
	public String getStaffid() {
		return staffid;
	}
	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}
	
	//部门编码
	private String departid;
		
	public String getDepartid() {
		return departid;
	}
	public void setDepartid(String departid) {
		this.departid = departid;
	}
	//渠道2
	private String channel2;
	public String getChannel2() {
		return channel2;
	}
	public void setChannel2(String channel2) {
		this.channel2 = channel2;
	} 
	private String syncstatus; //同步计费成功与否 1成功 2不成功 

	

}
