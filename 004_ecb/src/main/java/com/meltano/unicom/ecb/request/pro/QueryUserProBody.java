/*
 * Caller-area query body: a phone number plus a query mode that the getter flattens into a
 * two-character GET_MODE string.
 */
package com.meltano.unicom.ecb.request.pro;

import com.meltano.unicom.ecb.BodyParams;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UNI_ECB_BODY")
@XmlType(propOrder = { "phone", "mode" })
public class QueryUserProBody extends BodyParams {

	/** 号码 */
	private String phone;

	/** 查询方式 */
	private QueryMode mode;

	@XmlElement(name = "SERIAL_NUMBER")
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@XmlElement(name = "GET_MODE")
	public String getMode() {
		// A null mode yields null, so no GET_MODE element is written.
		return mode == null ? null : mode.toString();
	}

	public void setMode(QueryMode mode) {
		this.mode = mode;
	}

	/**
	 * 查询方式: 省份, 地市, 拼成 GET_MODE 字符串
	 */
	public static class QueryMode {

		private boolean needProvince = true;
		private boolean needCity = true;

		@Override
		public String toString() {
			// The province flag comes first and the city flag second: both true gives "11", and
			// province alone would give "10". The flags have no setters, so every QueryMode here
			// writes "11".
			return (needProvince ? "1" : "0") + (needCity ? "1" : "0");
		}
	}
}
