/*
 * Holds one payment order record as nineteen string fields, with plain accessors and a toString
 * that prints every field. Amounts, counts and unit prices are kept as text, so none is parsed or
 * rounded and a value such as "0.10" keeps its trailing zero. The class checks no relation between
 * fields, for example that the sale total equals count times unit price. It defines no equals or
 * hashCode and does not implement Serializable.
 */
package com.meltano.process.bean.ftpBean;

public class MusicOrder {

    /*唯一标识*/
    private String userPayId;
    /*用户账户*/
    private String userAccount;
    /*用户标识*/
    private String userUsercode;
    /*产品Id*/
    private String productInfoId;
    /*商品Id*/
    private String commodityInfoId;
    /*产品渠道*/
    private String userVisitProductChannel;
    /*合作单位ID*/
    private String userVisitProductDeveloper;
    /*订单编号*/
    private String userPayRecode;
    /*订单生成时间*/
    private String userPayTime;
    /*计费金额*/
    private String userPayFee;
    /*扣费结果*/
    private String userPayCode;
    /*扣费结果描述 */
    private String userPayCodeDescription;
    /*支付方式*/
    private String userPayType;
    /*客户端版本号 */
    private String userClientEdition;
    /*用户购买数量*/
    private String commodityCount;
    /*结算单价 */
    private String settlementFixedRateCost;
    /*商品销售结算总金额 */
    private String commoditySellFee;
    /*省份*/
    private String provName;
    /*地市*/
    private String cityName;

    /**
     * Fields are printed in declaration order. A null field prints as 'null' in quotes, as in
     * userPayFee='null', so an unset fee looks the same as the literal text null.
     */
    @Override
    public String toString() {
        return "MusicOrder{" +
                "userPayId='" + userPayId + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", userUsercode='" + userUsercode + '\'' +
                ", productInfoId='" + productInfoId + '\'' +
                ", commodityInfoId='" + commodityInfoId + '\'' +
                ", userVisitProductChannel='" + userVisitProductChannel + '\'' +
                ", userVisitProductDeveloper='" + userVisitProductDeveloper + '\'' +
                ", userPayRecode='" + userPayRecode + '\'' +
                ", userPayTime='" + userPayTime + '\'' +
                ", userPayFee='" + userPayFee + '\'' +
                ", userPayCode='" + userPayCode + '\'' +
                ", userPayCodeDescription='" + userPayCodeDescription + '\'' +
                ", userPayType='" + userPayType + '\'' +
                ", userClientEdition='" + userClientEdition + '\'' +
                ", commodityCount='" + commodityCount + '\'' +
                ", settlementFixedRateCost='" + settlementFixedRateCost + '\'' +
                ", commoditySellFee='" + commoditySellFee + '\'' +
                ", provName='" + provName + '\'' +
                ", cityName='" + cityName + '\'' +
                '}';
    }

    public String getUserPayId() {
        return userPayId;
    }

    public void setUserPayId(String userPayId) {
        this.userPayId = userPayId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserUsercode() {
        return userUsercode;
    }

    public void setUserUsercode(String userUsercode) {
        this.userUsercode = userUsercode;
    }

    public String getProductInfoId() {
        return productInfoId;
    }

    public void setProductInfoId(String productInfoId) {
        this.productInfoId = productInfoId;
    }

    public String getCommodityInfoId() {
        return commodityInfoId;
    }

    public void setCommodityInfoId(String commodityInfoId) {
        this.commodityInfoId = commodityInfoId;
    }

    public String getUserVisitProductChannel() {
        return userVisitProductChannel;
    }

    /**
     * The channel and developer values are stored as given and are not checked against the product
     * or commodity ids.
     */
    public void setUserVisitProductChannel(String userVisitProductChannel) {
        this.userVisitProductChannel = userVisitProductChannel;
    }

    public String getUserVisitProductDeveloper() {
        return userVisitProductDeveloper;
    }

    public void setUserVisitProductDeveloper(String userVisitProductDeveloper) {
        this.userVisitProductDeveloper = userVisitProductDeveloper;
    }

    public String getUserPayRecode() {
        return userPayRecode;
    }

    /**
     * The order number is a separate field from userPayId, and setting one leaves the other
     * unchanged.
     */
    public void setUserPayRecode(String userPayRecode) {
        this.userPayRecode = userPayRecode;
    }

    public String getUserPayTime() {
        return userPayTime;
    }

    public void setUserPayTime(String userPayTime) {
        this.userPayTime = userPayTime;
    }

    public String getUserPayFee() {
        return userPayFee;
    }

    /**
     * The fee is stored with no numeric check, so "abc" is accepted just as "100" is.
     */
    public void setUserPayFee(String userPayFee) {
        this.userPayFee = userPayFee;
    }

    public String getUserPayCode() {
        return userPayCode;
    }

    /**
     * The deduction result code and its description are set separately, so nothing keeps the two
     * consistent.
     */
    public void setUserPayCode(String userPayCode) {
        this.userPayCode = userPayCode;
    }

    public String getUserPayCodeDescription() {
        return userPayCodeDescription;
    }

    public void setUserPayCodeDescription(String userPayCodeDescription) {
        this.userPayCodeDescription = userPayCodeDescription;
    }

    public String getUserPayType() {
        return userPayType;
    }

    public void setUserPayType(String userPayType) {
        this.userPayType = userPayType;
    }

    public String getUserClientEdition() {
        return userClientEdition;
    }

    public void setUserClientEdition(String userClientEdition) {
        this.userClientEdition = userClientEdition;
    }

    public String getCommodityCount() {
        return commodityCount;
    }

    /**
     * Count, unit price and total are three independent strings. With count "2" and unit price
     * "5", the total stays whatever setCommoditySellFee was given and is not computed as "10".
     */
    public void setCommodityCount(String commodityCount) {
        this.commodityCount = commodityCount;
    }

    public String getSettlementFixedRateCost() {
        return settlementFixedRateCost;
    }

    public void setSettlementFixedRateCost(String settlementFixedRateCost) {
        this.settlementFixedRateCost = settlementFixedRateCost;
    }

    public String getCommoditySellFee() {
        return commoditySellFee;
    }

    public void setCommoditySellFee(String commoditySellFee) {
        this.commoditySellFee = commoditySellFee;
    }

    public String getProvName() {
        return provName;
    }

    /**
     * Province and city are stored independently, and either may be null.
     */
    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
