/*
 * Holds the account settings of one content provider: its login password and signing key, channel
 * code and name, SDP access ids and key, SFTP sync addresses, the supported service types and the
 * app download links. Each field is read and written through a plain getter and setter that store
 * the value unchanged, with no validation.
 */
package com.meltano.process.bean.videoprocess;

import java.util.Date;

/**
 * No toString, equals or hashCode is declared, so instances compare by identity and print in the
 * default Object form.
 */
public class CpAccountBean {
	private String id;
	private String cpid;//'CP-ID',
	private String netPwd;//'网平登录密码',
	private String signKey;//'平台签名用key',
	private String channelCode;//'渠道编码'   
	private String channelName;//'渠道名称'
	private String sdSpid;//'SDP接入Id',
	private String sdPid;//'SDP企业代码',
	private String sdPortalid;//'SDP接入门户Id',
	private String sdKey;//'SDP密钥',
	private Date insertTime;
	private String syncaddr;//同步文件地址
	private String syncipaddr;//用于同步文件 sftp 上传的地址  是CP服务器上sftp服务对应的地址
	private String mobtype;//移动类型 1彩铃 2视频 多个用逗号分开
	private String androidurl;//android端 CP下载地址
	private String iosurl   ;// ios端 CP下载地址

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
	public String getNetPwd() {
		return netPwd;
	}
	public void setNetPwd(String netPwd) {
		this.netPwd = netPwd;
	}
	public String getSignKey() {
		return signKey;
	}
	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}
	public String getChannelCode() {
		return channelCode;
	}
	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getSdSpid() {
		return sdSpid;
	}
	public void setSdSpid(String sdSpid) {
		this.sdSpid = sdSpid;
	}
	public String getSdPid() {
		return sdPid;
	}
	public void setSdPid(String sdPid) {
		this.sdPid = sdPid;
	}
	public String getSdPortalid() {
		return sdPortalid;
	}
	public void setSdPortalid(String sdPortalid) {
		this.sdPortalid = sdPortalid;
	}
	public String getSdKey() {
		return sdKey;
	}
	public void setSdKey(String sdKey) {
		this.sdKey = sdKey;
	}
	/**
	 * Returns the stored Date itself, so changes made through the returned object reach this bean.
	 */
	public Date getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}
	public String getSyncaddr() {
		return syncaddr;
	}
	public void setSyncaddr(String syncaddr) {
		this.syncaddr = syncaddr;
	}
	public String getSyncipaddr() {
		return syncipaddr;
	}
	public void setSyncipaddr(String syncipaddr) {
		this.syncipaddr = syncipaddr;
	}
	public String getMobtype() {
		return mobtype;
	}
	/**
	 * Mobtype holds a comma-joined list such as "1,2"; the class keeps it whole and neither splits
	 * nor checks it.
	 */
	public void setMobtype(String mobtype) {
		this.mobtype = mobtype;
	}
	public String getAndroidurl() {
		return androidurl;
	}

	public String getIosurl() {
		return iosurl;
	}

	public void setAndroidurl(String androidurl) {
		this.androidurl = androidurl;
	}

	public void setIosurl(String iosurl) {
		this.iosurl = iosurl;
	}
}
