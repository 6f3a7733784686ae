package com.meltano.unicom.ecb.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * RESPONSE of a response head: "0000" is success, any other code a failure told by the description.
 */
@XmlType(propOrder = { "code", "description" })
public class ECBResponse {

	/** 响应编码 */
	private String code;

	/** 响应描述 */
	private String description;

	@XmlElement(name = "RSP_CODE")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@XmlElement(name = "RSP_DESC")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
