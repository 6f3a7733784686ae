/*
 * Response body for a product query, nesting one QRY_ORDER_PRODUCT_RSP element whose RESP_INFO
 * carries the answer, added to what BodyParams provides.
 */
package com.meltano.unicom.ecb.response.queryProduct;

import com.meltano.unicom.ecb.BodyParams;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UNI_ECB_BODY")
@XmlType(propOrder = { "orderProductRsp" })
public class QueryProductResponse extends BodyParams {

	private OrderProductRsp orderProductRsp;

	@XmlElement(name = "QRY_ORDER_PRODUCT_RSP")
	public OrderProductRsp getOrderProductRsp() {
		return orderProductRsp;
	}

	public void setOrderProductRsp(OrderProductRsp orderProductRsp) {
		this.orderProductRsp = orderProductRsp;
	}

}
