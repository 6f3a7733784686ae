/*
 * Holds the media string that JAXB writes as MEDIAINFO inside the attached part of every request
 * ECB builds.
 */
package com.meltano.unicom.ecb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UNI_ECB_ATTACHED")
public class AttachedParams {

	/**
	 * 媒体信息
	 */
	private String media;

	@XmlElement(name = "MEDIAINFO")
	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}
}
