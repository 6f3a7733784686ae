package com.meltano.unicom.ecb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltano.stubs.http.HttpStandIn;
import com.meltano.unicom.ecb.request.order.UserOrderSubmitBody;
import com.meltano.unicom.ecb.request.pro.QueryUserProBody;
import com.meltano.unicom.ecb.request.user.QueryUserInfoBody;
import com.meltano.unicom.ecb.response.ECBResponseParams;
import com.meltano.unicom.ecb.response.order.UserOrderSubmitResponse;
import com.meltano.unicom.ecb.response.pro.CallerInfo;
import com.meltano.unicom.ecb.response.pro.QueryUserProResponse;
import com.meltano.unicom.ecb.response.user.QueryUserInfoResponse;
import com.meltano.unicom.ecb.response.user.UserInfo;

import java.net.URI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Round trips through DES, JAXB and HTTP to the ECB stand-in, which derives its answers from the
 * phone: prefix 185 is net type 3 / 沃4G, fourth digit 2 is 广东/广州, an odd last digit user type 1.
 */
public class ECBTest {

	private static HttpServer server;
	private final ECB ecb = new ECB();

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = HttpStandIn.start(URI.create(new ECB().getConfig().getProperty("url")).getPort());
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	@Test
	public void queryUserInfoAnswersForThePhone() throws Exception {
		// For "18521234567", prefix 185 gives net type 3 and brand 沃4G, and the odd last digit 7
		// gives user type 1. The expected deposit 567 equals the phone's last three digits.
		ECBResponseParams result = ecb.queryUserInfo(userQuery("18521234567"));

		assertEquals("0000", result.getHeadParams().getResponse().getCode());
		assertEquals(ECB.BUSI_QUERY_USER_INFO, result.getHeadParams().getBusiId());
		UserInfo user = ((QueryUserInfoResponse) result.getBodyParams()).getUser();
		assertEquals("3", user.getNetType());
		assertEquals("1", user.getUserType());
		assertEquals("沃4G", user.getBrand());
		assertEquals(567, user.getArrearageInfo().getDeposit());
	}

	@Test
	public void queryUserAreaAnswersProvinceAndCity() throws Exception {
		QueryUserProBody query = new QueryUserProBody();
		query.setPhone("13025550000");
		query.setMode(new QueryUserProBody.QueryMode());

		ECBResponseParams result = ecb.queryUserArea(query);

		assertEquals("0000", result.getHeadParams().getResponse().getCode());
		CallerInfo caller = ((QueryUserProResponse) result.getBodyParams()).getCallerInfo();
		assertEquals("广东", caller.getProvince());
		assertEquals("广州", caller.getCity());
	}

	@Test
	public void orderSubmitAnswersWithItsParaFields() throws Exception {
		UserOrderSubmitBody order = new UserOrderSubmitBody();
		order.setPhone("18521234567");
		ExtendedField field = new ExtendedField();
		field.setId("PRODUCT_ID");
		field.setValue("8000");
		// The order carries one PARA field, PRODUCT_ID = 8000, and the test expects the same field
		// back first in the answer.
		order.getExtFields().add(field);

		ECBResponseParams result = ecb.orderSubmit(order);

		assertEquals("0000", result.getHeadParams().getResponse().getCode());
		ExtendedField back = ((UserOrderSubmitResponse) result.getBodyParams()).getExtFields().get(0);
		assertEquals("PRODUCT_ID", back.getId());
		assertEquals("8000", back.getValue());
	}

	@Test
	public void badPhoneGetsAnErrorCodeAndNoUser() throws Exception {
		ECBResponseParams result = ecb.queryUserInfo(userQuery("1852123"));

		assertEquals("2001", result.getHeadParams().getResponse().getCode());
		assertNull(((QueryUserInfoResponse) result.getBodyParams()).getUser());
	}

	private static QueryUserInfoBody userQuery(String phone) {
		QueryUserInfoBody query = new QueryUserInfoBody();
		query.setPhone(phone);
		query.setMode(new QueryUserInfoBody.QueryMode());
		return query;
	}
}
