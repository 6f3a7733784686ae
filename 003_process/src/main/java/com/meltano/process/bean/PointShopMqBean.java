package com.meltano.process.bean;

/**
 * A message of the pointShop queue: the order's id (TD_POINTS_ORDER_REC), the shop's order number
 * and the request id.
 */
public class PointShopMqBean {

	private String orderId;
	private String orderNo;
	private String requestId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
