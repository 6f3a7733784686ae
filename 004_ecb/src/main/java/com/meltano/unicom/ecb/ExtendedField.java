/*
 * Id/value pair that JAXB writes as a PARA element, with PARA_ID before PARA_VALUE as fixed by
 * propOrder; request bodies hold lists of these.
 */
package com.meltano.unicom.ecb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "PARA")
@XmlType(propOrder = { "id", "value" })
public class ExtendedField {
	
	private String id;
	private String value;
	
	@XmlElement(name = "PARA_ID")
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@XmlElement(name = "PARA_VALUE")
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
