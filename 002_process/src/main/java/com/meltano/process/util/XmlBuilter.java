/*
 * Turns an NP_INFO_REQ XML message into NP_INFO_REQ and NP_INFO objects with XStream. Default
 * security is applied, and only the two classes plus the ftpBean package are allowed. Aliases map
 * the element names to those classes.
 */
package com.meltano.process.util;

import com.meltano.process.bean.ftpBean.NP_INFO;
import com.meltano.process.bean.ftpBean.NP_INFO_REQ;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * 解析xml to Object工具类
 *
 */

public class XmlBuilter {
	
	public static NP_INFO_REQ jaxbxml2bean(String responseXml){
		XStream xs = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xs);
		xs.allowTypes(new Class[]{NP_INFO_REQ.class, NP_INFO.class});
		xs.allowTypesByWildcard(new String[]{"com.meltano.process.bean.ftpBean.*"});
		xs.alias("NP_INFO_REQ",NP_INFO_REQ.class);
		xs.alias("NP_INFO",NP_INFO.class);
		// Throws ClassCastException if the root element maps to another allowed type.
		return (NP_INFO_REQ) xs.fromXML(responseXml);
	}
}
