/*
 * Turns ECB request objects into XML strings, and response XML back into ECBResponseParams, with
 * JAXB. A new JAXBContext is built on every call.
 */
package com.meltano.unicom.ecb.xml;

import com.meltano.unicom.ecb.request.ECBRequestParams;
import com.meltano.unicom.ecb.response.ECBResponseParams;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * bodyParams is an @XmlElementRef to UNI_ECB_BODY, so each context is built with the one
 * concrete body class of the message.
 */
public final class XMLUtils {

	private XMLUtils() {
	}

	public static String toXML(Object obj) throws JAXBException {
		// The request body is reached only through an element reference, so its concrete class
		// must be added to the context. Without a body, the object's own class is enough.
		JAXBContext context = obj instanceof ECBRequestParams && ((ECBRequestParams) obj).getBodyParams() != null
				? JAXBContext.newInstance(obj.getClass(), ((ECBRequestParams) obj).getBodyParams().getClass())
				: JAXBContext.newInstance(obj.getClass());
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		marshaller.marshal(obj, writer);
		return writer.toString();
	}

	public static ECBResponseParams fromXML(String xml, Class<?> bodyClass) throws JAXBException {
		// bodyClass decides which UNI_ECB_BODY class the reply's body is read into. The cast
		// throws ClassCastException if the root element is not a response.
		JAXBContext context = JAXBContext.newInstance(ECBResponseParams.class, bodyClass);
		return (ECBResponseParams) context.createUnmarshaller().unmarshal(new StringReader(xml));
	}
}
