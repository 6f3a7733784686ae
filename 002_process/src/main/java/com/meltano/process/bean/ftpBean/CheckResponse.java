/*
 * Holds one order-check result as strings and renders it as a pipe-separated line of ten fields.
 * The order-number setter also marks the result as failed when the number is empty. toString fills
 * empty fields with defaults before joining them, so printing changes the object it prints. equals
 * and hashCode compare the same ten fields that toString writes, leaving out errorinfo and
 * channel. A later call to setCode or setResult overwrites the failure mark from setOrderNo, and a
 * later non-empty order number does not clear it.
 */
package com.meltano.process.bean.ftpBean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CheckResponse {
	/**
	 * 结果代码
	 */
	private String code;
	/**
	 * 状态
	 */
	private String result;
	/**
	 * 订单号
	 */
	private String orderNo;
	/**
	 * 业务订购编码
	 */
	private String orderId;
	/**
	 * 订单时间
	 */
	private String orderTime;
	/**
	 * 商品代码
	 */
	private String goodsCode;
	/**
	 * 订单状态
	 */
	private String orderStatus;
	/**
	 * 失败描述
	 */
	private String failDesc;
	/**
	 * 用户账户
	 */
	private String account;
	/**
	 * 完成时间
	 */
	private String finishTime;
	/**
	 * 失败返回信息
	 */
	private String errorinfo;
	/**
	 * 业务类型
	 */
	private String channel;

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		// isEmpty is true for both null and "", so either input sets code to F100 and result to
		// "0". The value is still stored afterwards, so getOrderNo returns the empty or null
		// input.
		if(StringUtils.isEmpty(orderNo)) {
			this.code = "F100";				//订单号缺失
			this.result = "0";
		}
		this.orderNo = orderNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getFailDesc() {
		return failDesc;
	}

	public void setFailDesc(String failDesc) {
		this.failDesc = failDesc;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		// The regex escape matches the non-breaking space U+00A0, so "ab" followed by that space
		// and "c" is stored as "abc". A null account throws NullPointerException here, because
		// replaceAll is called on it.
		this.account = account.replaceAll("\\u00A0","");
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * errorinfo and channel take no part, so two responses that differ only in those fields are
	 * equal.
	 */
	@Override
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		if (!(other instanceof CheckResponse))
			return false;
		CheckResponse castOther = (CheckResponse) other;
		return new EqualsBuilder().append(this.getCode(), castOther.getCode()).append(this.getResult(), castOther.getResult())
				.append(this.getOrderNo(), castOther.getOrderNo())
				.append(this.getOrderId(), castOther.getOrderId())
				.append(this.getOrderTime(), castOther.getOrderTime())
				.append(this.getGoodsCode(), castOther.getGoodsCode())
				.append(this.getOrderStatus(), castOther.getOrderStatus())
				.append(this.getFailDesc(), castOther.getFailDesc())
				.append(this.getAccount(), castOther.getAccount())
				.append(this.getFinishTime(), castOther.getFinishTime()).isEquals();
	}

	@Override
	public int hashCode() {
		// The fields are appended in the same order as in equals, so equal objects get equal hash
		// codes. The values 17 and 37 are the builder's initial value and multiplier.
		return new HashCodeBuilder(17, 37).append(this.getCode()).append(this.getResult())
				.append(this.getOrderNo()).append(this.getOrderId()).append(this.getOrderTime())
				.append(this.getGoodsCode()).append(this.getOrderStatus())
				.append(this.getFailDesc()).append(this.getAccount())
				.append(this.getFinishTime()).toHashCode();
	}

	@Override
	public String toString() {
		// Each check writes back into its field. After toString a null result reads as "0" and
		// other null fields read as "". A printed object can therefore compare unequal to an
		// identical one that was never printed.
		if(StringUtils.isEmpty(this.result)) {
			this.result = "0";
		}
		if(StringUtils.isEmpty(this.code)) {
			this.code = "";
		}
		if(StringUtils.isEmpty(this.orderNo)) {
			this.orderNo = "";
		}
		if(StringUtils.isEmpty(this.orderId)) {
			this.orderId = "";
		}
		if(StringUtils.isEmpty(this.orderTime)) {
			this.orderTime = "";
		}
		if(StringUtils.isEmpty(this.goodsCode)) {
			this.goodsCode = "";
		}
		if(StringUtils.isEmpty(this.orderStatus)) {
			this.orderStatus = "";
		}
		if(StringUtils.isEmpty(this.failDesc)) {
			this.failDesc = "";
		}
		if(StringUtils.isEmpty(this.account)) {
			this.account = "";
		}
		if(StringUtils.isEmpty(this.finishTime)) {
			this.finishTime = "";
		}
		// Ten values are joined by nine pipes. With only code F100 and result "0" set, the line is
		// "F100|0||||||||".
		return new StringBuilder().append(this.code).append("|").append(this.result)
				.append("|").append(this.orderNo).append("|").append(this.orderId)
				.append("|").append(this.orderTime).append("|").append(this.goodsCode)
				.append("|").append(this.orderStatus).append("|").append(this.failDesc)
				.append("|").append(this.account).append("|").append(this.finishTime)
				.toString();
	}
}
