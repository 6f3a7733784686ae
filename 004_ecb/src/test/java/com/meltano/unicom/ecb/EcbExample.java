package com.meltano.unicom.ecb;

import com.meltano.stubs.http.HttpStandIn;
import com.meltano.unicom.ecb.request.order.UserOrderSubmitBody;
import com.meltano.unicom.ecb.request.pro.QueryUserProBody;
import com.meltano.unicom.ecb.request.queryProduct.QueryUserProductBody;
import com.meltano.unicom.ecb.request.user.QueryUserInfoBody;
import com.meltano.unicom.ecb.response.ECBResponseParams;
import com.meltano.unicom.ecb.response.pro.CallerInfo;
import com.meltano.unicom.ecb.response.pro.QueryUserProResponse;
import com.meltano.unicom.ecb.response.user.QueryUserInfoResponse;
import com.meltano.unicom.ecb.response.user.UserInfo;

import java.net.URI;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the HTTP stand-in on the port of config.properties' url, asks ECB about a phone
 * (the first argument, default 18612345678) and submits an order for it.
 */
public class EcbExample {

	public static void main(String[] args) throws Exception {
		ECB ecb = new ECB();
		String phone = args.length > 0 ? args[0] : "18612345678";
		HttpServer server = HttpStandIn.start(URI.create(ecb.getConfig().getProperty("url")).getPort());
		try {
			QueryUserInfoBody userQuery = new QueryUserInfoBody();
			userQuery.setPhone(phone);
			userQuery.setMode(new QueryUserInfoBody.QueryMode());
			ECBResponseParams userResult = ecb.queryUserInfo(userQuery);
			System.out.println("CHECKUSERINFO " + phone + ": " + userResult.getHeadParams().getResponse().getCode() + " "
					+ userResult.getHeadParams().getResponse().getDescription());
			UserInfo user = ((QueryUserInfoResponse) userResult.getBodyParams()).getUser();
			// An answer with a failure code can carry no USER_INFO, so user details are printed
			// only when present.
			if (user != null) {
				System.out.println("  net type " + user.getNetType() + ", user type " + user.getUserType() + ", brand "
						+ user.getBrand() + ", package " + user.getPacakge());
			}

			QueryUserProBody areaQuery = new QueryUserProBody();
			areaQuery.setPhone(phone);
			areaQuery.setMode(new QueryUserProBody.QueryMode());
			ECBResponseParams areaResult = ecb.queryUserArea(areaQuery);
			System.out.println("CALLER " + phone + ": " + areaResult.getHeadParams().getResponse().getCode() + " "
					+ areaResult.getHeadParams().getResponse().getDescription());
			CallerInfo caller = ((QueryUserProResponse) areaResult.getBodyParams()).getCallerInfo();
			// Province and city are printed only when the answer carries a CALLER_INFO element.
			if (caller != null) {
				System.out.println("  province " + caller.getProvince() + ", city " + caller.getCity());
			}

			QueryUserProductBody productQuery = new QueryUserProductBody();
			productQuery.setPhone(phone);
			// Only the head code and description are printed for this query; its body is not read.
			ECBResponseParams productResult = ecb.queryUserProduct(productQuery);
			System.out.println("QRYORDERPRODCUT " + phone + ": " + productResult.getHeadParams().getResponse().getCode() + " "
					+ productResult.getHeadParams().getResponse().getDescription());

			UserOrderSubmitBody order = new UserOrderSubmitBody();
			order.setPhone(phone);
			// The order is sent with no PARA fields, so its body holds just the phone number.
			ECBResponseParams orderResult = ecb.orderSubmit(order);
			System.out.println("ORDERVIDEOSUB " + phone + ": " + orderResult.getHeadParams().getResponse().getCode() + " "
					+ orderResult.getHeadParams().getResponse().getDescription());
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges to finish.
			server.stop(0);
		}
	}
}
