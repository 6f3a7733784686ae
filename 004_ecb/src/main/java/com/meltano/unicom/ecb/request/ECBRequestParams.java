/*
 * Root element UNI_ECB_INFO_INPUT, which ECB fills with head, body and attached parts before
 * marshalling and encrypting it. propOrder keeps the three parts in that order in the XML.
 */
package com.meltano.unicom.ecb.request;

import com.meltano.unicom.ecb.AttachedParams;
import com.meltano.unicom.ecb.BodyParams;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UNI_ECB_INFO_INPUT")
@XmlType(propOrder = { "headParams", "bodyParams", "attachedParams" })
public class ECBRequestParams {

	/**
	 * ECB协议的头信息
	 */
	private HeadParams headParams;

	private BodyParams bodyParams;
	
	private AttachedParams attachedParams;
	
	
	@XmlElement(name = "UNI_ECB_HEAD")
	public HeadParams getHeadParams() {
		return headParams;
	}

	public void setHeadParams(HeadParams headParams) {
		this.headParams = headParams;
	}

	// XmlElementRef makes JAXB take the tag from the runtime body subclass's own XmlRootElement
	// instead of the abstract BodyParams. The shown bodies all declare UNI_ECB_BODY.
	@XmlElementRef(name = "UNI_ECB_BODY")
	public BodyParams getBodyParams() {
		return bodyParams;
	}

	public void setBodyParams(BodyParams bodyParams) {
		this.bodyParams = bodyParams;
	}

	@XmlElement(name = "UNI_ECB_ATTACHED")
	public AttachedParams getAttachedParams() {
		return attachedParams;
	}

	public void setAttachedParams(AttachedParams attachedParams) {
		this.attachedParams = attachedParams;
	}
}
