/*
 * Wraps a single RESP_INFO element under QRY_ORDER_PRODUCT_RSP; respInfo stays null until set or
 * unmarshalled.
 */
package com.meltano.unicom.ecb.response.queryProduct;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "QRY_ORDER_PRODUCT_RSP")
public class OrderProductRsp {

	/**
	 * 响应信息
	 * */
	private RespInfo respInfo;

	@XmlElement(name = "RESP_INFO")
	public RespInfo getRespInfo() {
		return respInfo;
	}

	public void setRespInfo(RespInfo respInfo) {
		this.respInfo = respInfo;
	}

}
