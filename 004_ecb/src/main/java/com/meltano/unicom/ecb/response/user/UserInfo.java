/*
 * Maps USER_INFO of a user-info answer: net type, user type, brand and package as plain strings,
 * plus nested arrears data from ARREARAGE_FEE_INFO. Values are kept exactly as the service sends
 * them, with no parsing.
 */
package com.meltano.unicom.ecb.response.user;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "USER_INFO")
@XmlType(propOrder = { "netType", "userType", "brand", "pacakge", "arrearageInfo" })
public class UserInfo {

	/** 网别, "3" 为 CBSS 用户 */
	private String netType;

	/** 用户类型, "0" 为预付费 */
	private String userType;

	/** 品牌 */
	private String brand;

	/** 套餐 */
	private String pacakge;

	/** 欠费信息 */
	private ArrearageInfo arrearageInfo;

	@XmlElement(name = "NET_TYPE")
	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	@XmlElement(name = "USER_TYPE")
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	@XmlElement(name = "BRAND")
	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	// The property keeps the spelling pacakge while the XML element is written as PACKAGE.
	@XmlElement(name = "PACKAGE")
	public String getPacakge() {
		return pacakge;
	}

	public void setPacakge(String pacakge) {
		this.pacakge = pacakge;
	}

	@XmlElement(name = "ARREARAGE_FEE_INFO")
	public ArrearageInfo getArrearageInfo() {
		return arrearageInfo;
	}

	public void setArrearageInfo(ArrearageInfo arrearageInfo) {
		this.arrearageInfo = arrearageInfo;
	}
}
