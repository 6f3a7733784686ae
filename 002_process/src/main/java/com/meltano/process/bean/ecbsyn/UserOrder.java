/*
 * Carries one parsed order line as thirty string properties with no logic, each starting null and
 * keeping exactly the text set. Without equals or hashCode, two orders with equal fields are still
 * distinct, so duplicate lines are not merged in a set.
 */
package com.meltano.process.bean.ecbsyn;

/**
 * One line of a product order relation file: the fields named by the parse rule (FtpFileParser), the
 * values set for TD_PRODUCT_ORDERSYN and TD_CHANNEL_FTP_ORDER, and the line itself for the reply.
 */
public class UserOrder {

	/**
	 * id is a plain string like every other field, and nothing here generates or checks it.
	 */
	private String id;
	private String provinceCode;
	/**
	 * userid is stored as given, and this bean does not check its format.
	 */
	private String userid;
	private String netCode;
	/**
	 * orderState is text, so state checks must compare strings, and null and empty are different
	 * values here.
	 */
	private String orderState;
	private String productId;
	/**
	 * productId and productName are set independently, so nothing keeps a name in step with its
	 * id.
	 */
	private String productName;
	/**
	 * effectTime, endTime and orderTime stay text, so a malformed date passes the setter and fails
	 * only where it is converted.
	 */
	private String effectTime;
	private String endTime;
	private String tradeId;
	private String orderTime;
	/**
	 * The ten discnt fields form a second group beside the product fields, and a line that fills
	 * none of them leaves them all null.
	 */
	private String discntProductid;
	private String discntProductName;
	private String discntPackageid;
	private String discntPackageName;
	private String discntOrderState;
	private String discntCode;
	private String discntName;
	private String discntStarttime;
	private String discntEndtime;
	/**
	 * discntValue is kept as text, so any sum or comparison over it needs parsing first.
	 */
	private String discntValue;
	/**
	 * channelId and channel are two separate properties, and setting one does not touch the other.
	 */
	private String channelId;
	private String origin;
	/**
	 * status and type hold whatever codes the caller sets, and no values are defined or checked
	 * here.
	 */
	private String status;
	private String type;
	/**
	 * filename travels with each line, so orders from several files can share one list and still
	 * be told apart.
	 */
	private String filename;
	private String channel;
	/**
	 * productidFlag is a string, not a boolean, so flag checks compare text.
	 */
	private String productidFlag;
	/**
	 * updateType likewise holds free text, and this class has no fixed set of values for it.
	 */
	private String updateType;
	/**
	 * errorRecord is kept per line next to its fields, and a null here means only that it was
	 * never set.
	 */
	private String errorRecord;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getEffectTime() {
		return effectTime;
	}

	public void setEffectTime(String effectTime) {
		this.effectTime = effectTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getDiscntProductid() {
		return discntProductid;
	}

	public void setDiscntProductid(String discntProductid) {
		this.discntProductid = discntProductid;
	}

	public String getDiscntProductName() {
		return discntProductName;
	}

	public void setDiscntProductName(String discntProductName) {
		this.discntProductName = discntProductName;
	}

	public String getDiscntPackageid() {
		return discntPackageid;
	}

	public void setDiscntPackageid(String discntPackageid) {
		this.discntPackageid = discntPackageid;
	}

	public String getDiscntPackageName() {
		return discntPackageName;
	}

	public void setDiscntPackageName(String discntPackageName) {
		this.discntPackageName = discntPackageName;
	}

	public String getDiscntOrderState() {
		return discntOrderState;
	}

	public void setDiscntOrderState(String discntOrderState) {
		this.discntOrderState = discntOrderState;
	}

	public String getDiscntCode() {
		return discntCode;
	}

	public void setDiscntCode(String discntCode) {
		this.discntCode = discntCode;
	}

	public String getDiscntName() {
		return discntName;
	}

	public void setDiscntName(String discntName) {
		this.discntName = discntName;
	}

	public String getDiscntStarttime() {
		return discntStarttime;
	}

	public void setDiscntStarttime(String discntStarttime) {
		this.discntStarttime = discntStarttime;
	}

	public String getDiscntEndtime() {
		return discntEndtime;
	}

	public void setDiscntEndtime(String discntEndtime) {
		this.discntEndtime = discntEndtime;
	}

	public String getDiscntValue() {
		return discntValue;
	}

	public void setDiscntValue(String discntValue) {
		this.discntValue = discntValue;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getProductidFlag() {
		return productidFlag;
	}

	public void setProductidFlag(String productidFlag) {
		this.productidFlag = productidFlag;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public String getErrorRecord() {
		return errorRecord;
	}

	public void setErrorRecord(String errorRecord) {
		this.errorRecord = errorRecord;
	}
}
