/*
 * Client for four ECB business calls. Each public method passes its body, a business id and a
 * response class to request. request wraps the body with a freshly built head and the configured
 * attached media, marshals the whole envelope to XML, DES-encrypts it with the configured pwd, and
 * posts it as JSON together with the channel code. The reply's xmlmsg is decrypted with the same
 * key and unmarshalled into the class the caller chose. Every setting comes from
 * config.properties, read once in the constructor, so all calls on an instance share that
 * configuration.
 */
package com.meltano.unicom.ecb;

import com.alibaba.fastjson.JSONObject;
import com.meltano.unicom.ecb.encrypt.DES;
import com.meltano.unicom.ecb.http.HttpUtil;
import com.meltano.unicom.ecb.request.ECBRequestParams;
import com.meltano.unicom.ecb.request.HeadParams;
import com.meltano.unicom.ecb.request.order.UserOrderSubmitBody;
import com.meltano.unicom.ecb.request.pro.QueryUserProBody;
import com.meltano.unicom.ecb.request.queryProduct.QueryUserProductBody;
import com.meltano.unicom.ecb.request.user.QueryUserInfoBody;
import com.meltano.unicom.ecb.response.ECBResponseParams;
import com.meltano.unicom.ecb.response.order.UserOrderSubmitResponse;
import com.meltano.unicom.ecb.response.pro.QueryUserProResponse;
import com.meltano.unicom.ecb.response.queryProduct.QueryProductResponse;
import com.meltano.unicom.ecb.response.user.QueryUserInfoResponse;
import com.meltano.unicom.ecb.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ECB {

	private static final Logger LOGGER = LoggerFactory.getLogger(ECB.class);
	/** 查询用户信息 */
	public static final String BUSI_QUERY_USER_INFO = "CHECKUSERINFO";
	/** 查询用户省份 */
	public static final String QUERY_USER_PROVINCE = "CALLER";
	/** 点播订购业务 */
	public static final String USER_ORDERSUB = "ORDERVIDEOSUB";
	/** 查询用户订购产品 */
	public static final String QUERYU_USER_PRODUCT = "QRYORDERPRODCUT";
	/**
	 * SimpleDateFormat keeps mutable state and is not thread-safe, so this shared static instance
	 * is only used inside the synchronized block in createSerialNumber.
	 */
	private static final SimpleDateFormat DATE_FORMATE = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Filled once by the constructor; getConfig returns this same object, so changes made through
	 * it affect every later request.
	 */
	private final Properties config = new Properties();

	public ECB() {
		// An IOException while loading is rethrown unchecked, so an instance can never exist with
		// a half-read configuration.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.properties")) {
			config.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public Properties getConfig() {
		return config;
	}

	public ECBResponseParams queryUserInfo(QueryUserInfoBody queryParams) throws IOException {
		return request(queryParams, BUSI_QUERY_USER_INFO, QueryUserInfoResponse.class);
	}

	public ECBResponseParams queryUserArea(QueryUserProBody queryParams) throws IOException {
		return request(queryParams, QUERY_USER_PROVINCE, QueryUserProResponse.class);
	}
	
	public ECBResponseParams orderSubmit(UserOrderSubmitBody queryParams) throws IOException{
		return request(queryParams, USER_ORDERSUB, UserOrderSubmitResponse.class);
	}
	
	public ECBResponseParams queryUserProduct(QueryUserProductBody queryParams) throws IOException {
		return request(queryParams, QUERYU_USER_PRODUCT, QueryProductResponse.class);
	}

	/**
	 * The busiId tells the server which operation to run, and clazz must match that operation's
	 * response, because the decrypted XML is unmarshalled straight into it.
	 */
	private ECBResponseParams request(BodyParams queryParams, String busiId, Class<?> clazz) throws IOException {

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("channelcode", config.getProperty("channel_code"));
		// xmlmsg carries the DES-encrypted XML envelope, while channelcode is sent in plain JSON
		// beside it.
		jsonObj.put("xmlmsg", createRequestParams(queryParams, busiId));
		LOGGER.debug("请求参数: " + jsonObj.toJSONString());
		String result = HttpUtil.post(config.getProperty("url"), jsonObj.toString());
		LOGGER.debug("请求结果: " + result);
		// The reply is expected to be JSON whose xmlmsg field holds the encrypted answer, using
		// the same cipher mode and key as the request.
		jsonObj = JSONObject.parseObject(result);
		// Any failure in decrypting or unmarshalling is logged and rethrown as IOException, so
		// callers deal with a single checked exception type.
		try {
			String xmlresult = DES.decode("DES/ECB/PKCS5Padding", config.getProperty("pwd"), jsonObj.getString("xmlmsg"));
			LOGGER.debug("解密结果:" + xmlresult);
			return XMLUtils.fromXML(xmlresult, clazz);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			throw new IOException(e);
		}

	}
	
	/**
	 * Builds the envelope in the order head, body, attached, then marshals and encrypts it. Any
	 * failure here becomes IllegalStateException, unlike reply errors, which become IOException.
	 */
	private String createRequestParams(BodyParams bodyParams, String busiId) {

		ECBRequestParams params = new ECBRequestParams();
		params.setHeadParams(createHeadParams(busiId));
		params.setBodyParams(bodyParams);
		AttachedParams attachedParams = new AttachedParams();
		attachedParams.setMedia(config.getProperty("attached-media"));
		params.setAttachedParams(attachedParams);
		try {
			String xmlStr = XMLUtils.toXML(params);
			LOGGER.debug("xml参数: " + xmlStr);
			return DES.encode("DES/ECB/PKCS5Padding", config.getProperty("pwd"), xmlStr);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private HeadParams createHeadParams(String busiId) {
		HeadParams headParams = new HeadParams();
		// The same pwd property is sent inside the head and also used as the DES key in request
		// and createRequestParams.
		headParams.setPwd(config.getProperty("pwd"));
		headParams.setChannelCode(config.getProperty("channel_code"));
		headParams.setMemberId(config.getProperty("member_id"));
		headParams.setBusiId(busiId);
		// Each call gets a new serial number, so two requests never reuse a head.
		headParams.setSerialNumber(createSerialNumber());
		return headParams;
	}

	/** 流水号: 时间戳加两位随机数 */
	private String createSerialNumber() {
		Date now = new Date();
		Random random = ThreadLocalRandom.current();
		int v = random.nextInt(100);
		synchronized (DATE_FORMATE) {
			return DATE_FORMATE.format(now) + (v < 10 ? "0" + v : v);
		}
	}
}
