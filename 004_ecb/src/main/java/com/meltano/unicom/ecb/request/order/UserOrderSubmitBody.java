/*
 * Order-submit body for UNI_ECB_BODY: a phone number followed by any number of extension fields,
 * written in that order.
 */
package com.meltano.unicom.ecb.request.order;

import com.meltano.unicom.ecb.BodyParams;
import com.meltano.unicom.ecb.ExtendedField;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UNI_ECB_BODY")
@XmlType(propOrder = {"phone", "extFields"})
public class UserOrderSubmitBody extends BodyParams {

	/** 号码 */
	private String phone;
	// Starts empty so callers can add to it through getExtFields. Each entry becomes its own PARA
	// element, and an empty list writes none.
	private ArrayList<ExtendedField> extFields = new ArrayList<ExtendedField>();

	// The phone goes out as SERIAL_NUMBER inside the body, separate from the head's SERIAL_NUMBER.
	@XmlElement(name = "SERIAL_NUMBER")
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@XmlElement(name="PARA")
	public ArrayList<ExtendedField> getExtFields() {
		return extFields;
	}

	public void setExtFields(ArrayList<ExtendedField> extFields) {
		this.extFields = extFields;
	}
}
