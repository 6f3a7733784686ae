/*
 * Holds the three failure counts for the order table: the fail16 bucket, insufficient balance, and
 * all other errors. Each is a String set and read through its accessors, and no total is kept
 * here.
 */
package com.meltano.process.bean.spfbEmail;

/**
*   生成订单数量表中的   订单失败统计类型
 * */
public class OrderFailData {
    private String fail16;//失败16
    private String balanceLack;//余额不足失败
    private String other;//其他错误

    public String getFail16() {
        return fail16;
    }

    public void setFail16(String fail16) {
        this.fail16 = fail16;
    }

    public String getBalanceLack() {
        return balanceLack;
    }

    public void setBalanceLack(String balanceLack) {
        this.balanceLack = balanceLack;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
