/*
 * Maps the CALLER_INFO element of a caller-area answer to two strings, the province and the city
 * of a phone number. Either one stays null when its element is absent.
 */
package com.meltano.unicom.ecb.response.pro;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "CALLER_INFO")
@XmlType(propOrder = { "province", "city" })
public class CallerInfo {

	/** 省份 */
	private String province;

	/** 地市 */
	private String city;

	@XmlElement(name = "PROVINCE")
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	@XmlElement(name = "CITY")
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
