/*
 * Holds the UNI_ECB_HEAD fields as a JAXB bean, with each getter mapped to one upper-case element
 * name. The setters only store values and check nothing. A field left null writes no element,
 * which is how a request leaves out RESPONSE.
 */
package com.meltano.unicom.ecb.request;

import com.meltano.unicom.ecb.response.ECBResponse;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UNI_ECB_HEAD of both directions: a request fills the channel fields, a response echoes busi id
 * and serial number and adds RESPONSE.
 */
@XmlType(propOrder = { "busiId", "channelCode", "memberId", "pwd", "serialNumber", "response" })
public class HeadParams {

	/** 业务编码 */
	private String busiId;

	/** 渠道编码 */
	private String channelCode;

	/** 会员编号 */
	private String memberId;

	/** 密码 */
	private String pwd;

	/** 流水号 */
	private String serialNumber;

	/** 响应结果, 仅响应有 */
	private ECBResponse response;

	@XmlElement(name = "BUSI_ID")
	public String getBusiId() {
		return busiId;
	}

	public void setBusiId(String busiId) {
		this.busiId = busiId;
	}

	@XmlElement(name = "CHANNEL_CODE")
	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	@XmlElement(name = "MEMBER_ID")
	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	@XmlElement(name = "PWD")
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	@XmlElement(name = "SERIAL_NUMBER")
	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	// Null in every request. When a response is read, this holds the ECBResponse whose RSP_CODE
	// tells whether the call succeeded.
	@XmlElement(name = "RESPONSE")
	public ECBResponse getResponse() {
		return response;
	}

	public void setResponse(ECBResponse response) {
		this.response = response;
	}
}
