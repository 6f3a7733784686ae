/*
 * Holds one request/response log entry. It records caller and channel identifiers, the full
 * request XML, request and response times, elapsed time, result code and text, and a success flag.
 * All of these are Strings, with no logic linking them.
 */
package com.meltano.process.bean.flowPort;

public class OrderFlowLog {

    private String id;
    private String busiid;
    private String usermob;
    private String requestno;
    private String responseno;
    private String channelcode;
    private String requestXml;
    private String responsetime;
    private String requesttime;
    /**
     * costtime is stored, not computed; nothing here derives it from requesttime and responsetime,
     * so the caller must keep the three consistent.
     */
    private String costtime;
    private String resultcode;
    private String resultinfo;
    /**
     * issuccess is a String rather than a boolean, so any check on it compares text, and null
     * means the flag was never set.
     */
    private String issuccess;
    private String ip;
    private String pwd;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBusiid() {
		return busiid;
	}
	public void setBusiid(String busiid) {
		this.busiid = busiid;
	}
	public String getUsermob() {
		return usermob;
	}
	public void setUsermob(String usermob) {
		this.usermob = usermob;
	}
	public String getRequestno() {
		return requestno;
	}
	public void setRequestno(String requestno) {
		this.requestno = requestno;
	}
	public String getResponseno() {
		return responseno;
	}
	public void setResponseno(String responseno) {
		this.responseno = responseno;
	}
	public String getChannelcode() {
		return channelcode;
	}
	public void setChannelcode(String channelcode) {
		this.channelcode = channelcode;
	}
	/**
	 * requestXml keeps the payload exactly as given; this class applies no length limit or
	 * escaping.
	 */
	public String getRequestXml() {
		return requestXml;
	}
	public void setRequestXml(String requestXml) {
		this.requestXml = requestXml;
	}
	public String getResponsetime() {
		return responsetime;
	}
	public void setResponsetime(String responsetime) {
		this.responsetime = responsetime;
	}
	public String getRequesttime() {
		return requesttime;
	}
	public void setRequesttime(String requesttime) {
		this.requesttime = requesttime;
	}
	public String getCosttime() {
		return costtime;
	}
	public void setCosttime(String costtime) {
		this.costtime = costtime;
	}
	public String getResultcode() {
		return resultcode;
	}
	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}
	public String getResultinfo() {
		return resultinfo;
	}
	public void setResultinfo(String resultinfo) {
		this.resultinfo = resultinfo;
	}
	public String getIssuccess() {
		return issuccess;
	}
	public void setIssuccess(String issuccess) {
		this.issuccess = issuccess;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	/**
	 * pwd and ip are stored and returned unchanged, like every other field.
	 */
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
    
}
