/*
 * Pairs an error description with its count for the daily VIP report's difference section. It has
 * the same two String fields as CapErrorType. It also adds a constructor taking resultInfo then
 * census, beside a no-argument one that leaves both fields null.
 */
package com.meltano.process.bean.spfbEmail;

/**
 *  生成vip-日报表中的差异相关错误类型统计
 * */
public class ErrorLogType {
    private String resultInfo;
    private String census;

    public ErrorLogType(String resultInfo, String census) {
        this.resultInfo = resultInfo;
        this.census = census;
    }

    public ErrorLogType() {
    }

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
