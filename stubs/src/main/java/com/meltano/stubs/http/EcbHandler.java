/*
 * Stand-in for the carrier's ECB interface (called by 004_ecb's ECB). The request is JSON
 * {"channelcode": ..., "xmlmsg": Base64 of the DES/ECB/PKCS5Padding-encrypted UNI_ECB_INFO_INPUT};
 * the answer is {"xmlmsg": the same for a UNI_ECB_INFO_OUTPUT}. The key is the system property
 * ecb.pwd (default: the pwd of 004_ecb's config.properties). The head echoes BUSI_ID and
 * SERIAL_NUMBER; the body is computed from the phone (the body's SERIAL_NUMBER): its first three
 * digits pick net type and brand, its fourth digit province and city, its last digit the user type
 * (even: "0"), its last three digits the deposit; ORDERVIDEOSUB's body holds the request's PARA
 * fields. A phone that is not 11 digits gets RSP_CODE 2001,
 * an unknown BUSI_ID 1001, an unreadable request HTTP 400.
 */
package com.meltano.stubs.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class EcbHandler implements HttpHandler {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static final Pattern XMLMSG = Pattern.compile("\"xmlmsg\"\\s*:\\s*\"([^\"]*)\"");

	/** first three digits of the phone -> net type ("3" is CBSS), brand */
	static final Map<String, String[]> NETWORKS = Map.of(
			"130", new String[] { "1", "如意通" }, "131", new String[] { "1", "如意通" },
			"132", new String[] { "1", "如意通" }, "155", new String[] { "2", "沃3G" },
			"156", new String[] { "2", "沃3G" }, "186", new String[] { "2", "沃3G" },
			"166", new String[] { "3", "沃4G" }, "175", new String[] { "3", "沃4G" },
			"176", new String[] { "3", "沃4G" }, "185", new String[] { "3", "沃4G" });

	static final String[] OTHER_NETWORK = { "2", "沃3G" };

	/** fourth digit of the phone -> province, city */
	private static final String[][] AREAS = { { "北京", "北京" }, { "上海", "上海" }, { "广东", "广州" },
			{ "广东", "深圳" }, { "江苏", "南京" }, { "浙江", "杭州" }, { "山东", "济南" }, { "四川", "成都" },
			{ "湖北", "武汉" }, { "河南", "郑州" } };

	private final String key = System.getProperty("ecb.pwd", "ecbkey2024");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		String answer;
		try {
			Matcher xmlmsg = XMLMSG.matcher(request);
			if (!xmlmsg.find()) {
				throw new IllegalArgumentException("no xmlmsg");
			}
			byte[] xml = des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(xmlmsg.group(1).replace("\\/", "/")));
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
			String output = answer((Element) doc.getElementsByTagName("UNI_ECB_HEAD").item(0),
					(Element) doc.getElementsByTagName("UNI_ECB_BODY").item(0));
			answer = "{\"xmlmsg\":\""
					+ Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, output.getBytes(StandardCharsets.UTF_8)))
					+ "\"}";
		} catch (Exception e) {
			status = 400;
			answer = "bad ECB request: " + e;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(status == 200 ? "application/json" : "text/plain") + ";charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(Element head, Element body) {
		String busiId = text(head, "BUSI_ID");
		String phone = text(body, "SERIAL_NUMBER");
		String code = "0000";
		String description = "成功";
		String content = "";
		if (!busiId.matches("CHECKUSERINFO|CALLER|ORDERVIDEOSUB|QRYORDERPRODCUT")) {
			code = "1001";
			description = "不支持的业务: " + busiId;
		} else if (!phone.matches("\\d{11}")) {
			code = "2001";
			description = "号码不正确: " + phone;
		} else if (busiId.equals("CHECKUSERINFO")) {
			content = userInfo(phone) + callerInfo(phone);
		} else if (busiId.equals("CALLER")) {
			content = callerInfo(phone);
		} else if (busiId.equals("QRYORDERPRODCUT")) {
			content = "<QRY_ORDER_PRODUCT_RSP><RESP_INFO/></QRY_ORDER_PRODUCT_RSP>";
		} else if (busiId.equals("ORDERVIDEOSUB")) {
			NodeList paras = body.getElementsByTagName("PARA");
			for (int i = 0; i < paras.getLength(); i++) {
				Element para = (Element) paras.item(i);
				content += "<PARA>" + element("PARA_ID", text(para, "PARA_ID"))
						+ element("PARA_VALUE", text(para, "PARA_VALUE")) + "</PARA>";
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UNI_ECB_INFO_OUTPUT><UNI_ECB_HEAD>"
				+ element("BUSI_ID", busiId) + element("SERIAL_NUMBER", text(head, "SERIAL_NUMBER"))
				+ "<RESPONSE>" + element("RSP_CODE", code) + element("RSP_DESC", description)
				+ "</RESPONSE></UNI_ECB_HEAD><UNI_ECB_BODY>" + content + "</UNI_ECB_BODY></UNI_ECB_INFO_OUTPUT>";
	}

	private static String userInfo(String phone) {
		String[] network = NETWORKS.getOrDefault(phone.substring(0, 3), OTHER_NETWORK);
		String userType = (phone.charAt(10) - '0') % 2 == 0 ? "0" : "1";
		return "<USER_INFO>" + element("NET_TYPE", network[0]) + element("USER_TYPE", userType)
				+ element("BRAND", network[1])
				+ element("PACKAGE", network[1] + ("0".equals(userType) ? "预付费套餐" : "后付费套餐"))
				+ "<ARREARAGE_FEE_INFO>" + element("DEPOSIT_MONEY", String.valueOf(Integer.parseInt(phone.substring(8))))
				+ "</ARREARAGE_FEE_INFO></USER_INFO>";
	}

	private static String callerInfo(String phone) {
		String[] area = AREAS[phone.charAt(3) - '0'];
		return "<CALLER_INFO>" + element("PROVINCE", area[0]) + element("CITY", area[1]) + "</CALLER_INFO>";
	}

	private byte[] des(int mode, byte[] input) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return cipher.doFinal(input);
	}

	/** text of the first tag under parent, "" when either is missing */
	private static String text(Element parent, String tag) {
		NodeList nodes = parent == null ? null : parent.getElementsByTagName(tag);
		return nodes == null || nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static String element(String name, String value) {
		String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}
}
