package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.NP_INFO;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects each element named nodeName of a transfer XML file as an NP_INFO; its child elements
 * fill the field of the same name.
 */
public class ListHandler extends DefaultHandler {

	private String nodeName;
	private List<NP_INFO> assets = new ArrayList<NP_INFO>();
	private NP_INFO current;
	private StringBuilder text = new StringBuilder();

	public ListHandler(String nodeName) {
		this.nodeName = nodeName;
	}

	public List<NP_INFO> getassets() {
		return assets;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (nodeName.equals(qName)) {
			current = new NP_INFO();
		}
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (nodeName.equals(qName)) {
			assets.add(current);
			current = null;
		} else if (current != null) {
			try {
				NP_INFO.class.getMethod("set" + qName, String.class).invoke(current, text.toString().trim());
			} catch (ReflectiveOperationException e) {
				// an element NP_INFO has no field for
			}
		}
	}
}
