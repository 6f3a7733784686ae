/*
 * Response body for a user query, holding an optional CALLER_INFO block and a list of extended
 * fields; propOrder writes CALLER_INFO first, then the PARA entries.
 */
package com.meltano.unicom.ecb.response.pro;

import com.meltano.unicom.ecb.BodyParams;
import com.meltano.unicom.ecb.ExtendedField;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UNI_ECB_BODY")
@XmlType(propOrder = { "callerInfo", "extFields" })
public class QueryUserProResponse extends BodyParams {

	// Created empty so addExtField can append at once; the getter hands out this same list, so
	// changes made through it show up in the marshalled PARA elements.
	private ArrayList<ExtendedField> extFields = new ArrayList<ExtendedField>();
	private CallerInfo callerInfo;

	@XmlElement(name = "PARA")
	public ArrayList<ExtendedField> getExtFields() {
		return extFields;
	}

	public void addExtField(ExtendedField field) {
		extFields.add(field);
	}

	@XmlElement(name = "CALLER_INFO")
	public CallerInfo getCallerInfo() {
		return callerInfo;
	}

	public void setCallerInfo(CallerInfo callerInfo) {
		this.callerInfo = callerInfo;
	}

}
