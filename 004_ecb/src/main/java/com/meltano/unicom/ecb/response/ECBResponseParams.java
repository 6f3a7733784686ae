/*
 * JAXB maps an UNI_ECB_INFO_OUTPUT element to a head, a body and an attached part, each kept in a
 * plain field behind a getter/setter pair; the annotations sit on the getters, so JAXB binds
 * through those properties.
 */
package com.meltano.unicom.ecb.response;

import com.meltano.unicom.ecb.AttachedParams;
import com.meltano.unicom.ecb.BodyParams;
import com.meltano.unicom.ecb.request.HeadParams;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UNI_ECB_INFO_OUTPUT")
public class ECBResponseParams {

	/**
	 * 响应的头部信息
	 * */
	private HeadParams headParams;

	/**
	 * 响应的消息主体
	 * */
	private BodyParams bodyParams;

	/**
	 * 附加数据，可为空
	 * */
	private AttachedParams attachedParams;

	@XmlElement(name = "UNI_ECB_HEAD")
	public HeadParams getHeadParams() {
		return headParams;
	}

	public void setHeadParams(HeadParams headParams) {
		this.headParams = headParams;
	}

	/**
	 * Bound by element reference, so the runtime BodyParams subclass, each rooted at UNI_ECB_BODY,
	 * decides the body's child elements.
	 */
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
