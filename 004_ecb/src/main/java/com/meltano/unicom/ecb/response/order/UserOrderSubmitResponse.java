/*
 * Response body for an order submission whose only added content is a list of extended fields,
 * written as repeated PARA elements.
 */
package com.meltano.unicom.ecb.response.order;

import com.meltano.unicom.ecb.BodyParams;
import com.meltano.unicom.ecb.ExtendedField;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UNI_ECB_BODY")
@XmlType(propOrder = { "extFields" })
public class UserOrderSubmitResponse extends BodyParams {

	// Starts empty, so it is never null on a new object.
	private ArrayList<ExtendedField> extFields = new ArrayList<ExtendedField>();

	@XmlElement(name = "PARA")
	public ArrayList<ExtendedField> getExtFields() {
		return extFields;
	}

	public void addExtField(ExtendedField field) {
		extFields.add(field);
	}

}
