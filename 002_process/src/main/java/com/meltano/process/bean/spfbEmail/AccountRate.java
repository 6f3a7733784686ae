/*
 * Holds one row of the account rate statistics, keyed by province, with order, addition and user
 * figures and the resulting rate. All seven fields are Strings, so the counts and the rate reach
 * this bean already formatted as text and are returned exactly as set. Nothing here computes
 * creditRate from the other columns.
 */
package com.meltano.process.bean.spfbEmail;

/**
 * 分账率统计
 * */
public class AccountRate {
    private String province;
    private String lineOrder;
    private String bssAdd;
    private String cbssAdd;
    private String bcbssAdd;
    private String accountUser;
    /**
     * creditRate is text, so any percent sign or rounding is whatever the producer wrote.
     */
    private String creditRate;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(String lineOrder) {
        this.lineOrder = lineOrder;
    }

    public String getBssAdd() {
        return bssAdd;
    }

    public void setBssAdd(String bssAdd) {
        this.bssAdd = bssAdd;
    }

    public String getCbssAdd() {
        return cbssAdd;
    }

    public void setCbssAdd(String cbssAdd) {
        this.cbssAdd = cbssAdd;
    }

    public String getBcbssAdd() {
        return bcbssAdd;
    }

    public void setBcbssAdd(String bcbssAdd) {
        this.bcbssAdd = bcbssAdd;
    }

    public String getAccountUser() {
        return accountUser;
    }

    public void setAccountUser(String accountUser) {
        this.accountUser = accountUser;
    }

    public String getCreditRate() {
        return creditRate;
    }

    public void setCreditRate(String creditRate) {
        this.creditRate = creditRate;
    }
}
