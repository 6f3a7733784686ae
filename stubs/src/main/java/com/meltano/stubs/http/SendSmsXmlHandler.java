/*
 * Stand-in for the SMS interface that 002's SmsSendUtil posts to (/video-sms/sendSms.do, called by
 * FlowOrderFailSmsJob). The request body is the XML <R><H> fields CHANNELCODE, MEMBERID, PWD,
 * BUSIID, REQUESTNO </H><B><S> fields USERMOB, CONTENT </S></B></R>; the answer is
 * <R><H> RESULTCODE, RESULTINFO, RESPONSENO (the REQUESTNO) </H><B/></R>. RESULTCODE is 0 for
 * BUSIID SENDSMS, an 11-digit USERMOB and a CONTENT; 1001 for another BUSIID, 2001 for another
 * USERMOB, 2002 for no CONTENT. An unreadable request gets HTTP 400.
 */
package com.meltano.stubs.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SendSmsXmlHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			NodeList nodes = doc.getElementsByTagName("F");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element f = (Element) nodes.item(i);
				fields.put(f.getAttribute("n"), f.getTextContent());
			}
		} catch (Exception e) {
			Exchanges.reply(exchange, 400, "unreadable request");
			return;
		}
		String mob = fields.get("USERMOB");
		String content = fields.get("CONTENT");
		String code = !"SENDSMS".equals(fields.get("BUSIID")) ? "1001"
				: mob == null || !mob.matches("\\d{11}") ? "2001"
				: content == null || content.isEmpty() ? "2002" : "0";
		String info = "0".equals(code) ? "成功" : "1001".equals(code) ? "未知业务" : "2001".equals(code) ? "号码错误" : "内容为空";
		Exchanges.reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><R><H>"
				+ "<F n=\"RESULTCODE\">" + code + "</F><F n=\"RESULTINFO\">" + info + "</F>"
				+ "<F n=\"RESPONSENO\">" + fields.getOrDefault("REQUESTNO", "") + "</F></H><B/></R>");
	}
}
