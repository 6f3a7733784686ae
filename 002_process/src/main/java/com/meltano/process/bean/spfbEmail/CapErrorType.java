/*
 * Pairs an error description with its count for the daily VIP report. Both are Strings, and the
 * class has only the implicit no-argument constructor, so values arrive through setters.
 */
package com.meltano.process.bean.spfbEmail;

/**
*   生成vip-日报表中的加快相关错误类型统计
 * */
public class CapErrorType {
    private String resultInfo;
    private String census;

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getCensus() {
        return census;
    }

    public void setCensus(String census) {
        this.census = census;
    }
}
