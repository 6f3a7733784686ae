/*
 * Stand-in for the points shop's order callback (dictionary value "pointShopCallBackUrl", called by
 * PointShopMQJob and VipRetryMQJob): POST JSON account, orderId, goodsCode, orderNo, orderTime,
 * orderStatus. The answer is the text "0000", or "参数不完整：<first missing name>".
 */
package com.meltano.stubs.http;

import java.util.Map;

public class PointShopCallbackHandler extends ParamCheckHandler {

	public PointShopCallbackHandler() {
		super(null, null, "account", "orderId", "goodsCode", "orderNo", "orderTime", "orderStatus");
	}

	@Override
	protected Object answer(Map<String, String> params, String missing) {
		return missing == null ? "0000" : "参数不完整：" + missing;
	}
}
