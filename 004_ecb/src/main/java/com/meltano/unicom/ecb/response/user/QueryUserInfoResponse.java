/*
 * Response body for a user information query, carrying a USER_INFO block, the caller details also
 * used by QueryUserProResponse, and repeated PARA extended fields. Single values are set through
 * setters, while extended fields are appended one at a time.
 */
package com.meltano.unicom.ecb.response.user;

import com.meltano.unicom.ecb.BodyParams;
import com.meltano.unicom.ecb.ExtendedField;
import com.meltano.unicom.ecb.response.pro.CallerInfo;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UNI_ECB_BODY")
@XmlType(propOrder = { "user", "callerInfo", "extFields" })
public class QueryUserInfoResponse extends BodyParams {

	private UserInfo user;
	
	private ArrayList<ExtendedField> extFields = new ArrayList<ExtendedField>();
	private CallerInfo callerInfo;

	@XmlElement(name = "PARA")
	public ArrayList<ExtendedField> getExtFields() {
		return extFields;
	}

	public void addExtField(ExtendedField field) {
		extFields.add(field);
	}

	@XmlElement(name = "USER_INFO")
	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	@XmlElement(name = "CALLER_INFO")
	public CallerInfo getCallerInfo() {
		return callerInfo;
	}

	public void setCallerInfo(CallerInfo callerInfo) {
		this.callerInfo = callerInfo;
	}

}
