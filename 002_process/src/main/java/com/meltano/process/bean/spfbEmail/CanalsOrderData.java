/*
 * Holds one row of the outbound call order table per channel: daily, earlier and total additions,
 * rank and retained users. Every value is a String, and totalAdd is not derived from dayAdd plus
 * beforeDayAdd here, so the producer has to keep the three consistent.
 */
package com.meltano.process.bean.spfbEmail;

/**
 * 生成外呼系统 订购量统计表
 * */
public class CanalsOrderData {
    private String canals;//渠道
    private String dayAdd;//日新增
    private String beforeDayAdd;//前几日总新增
    private String totalAdd;//总新增
    /**
     * ranking is text, so sorting rows by it as a string puts 10 before 2.
     */
    private String ranking;//排名
    private String keeps;//留存


    public String getKeeps() {
        return keeps;
    }

    public void setKeeps(String keeps) {
        this.keeps = keeps;
    }

    public String getCanals() {
        return canals;
    }

    public void setCanals(String canals) {
        this.canals = canals;
    }

    public String getDayAdd() {
        return dayAdd;
    }

    public void setDayAdd(String dayAdd) {
        this.dayAdd = dayAdd;
    }

    public String getBeforeDayAdd() {
        return beforeDayAdd;
    }

    public void setBeforeDayAdd(String beforeDayAdd) {
        this.beforeDayAdd = beforeDayAdd;
    }

    public String getTotalAdd() {
        return totalAdd;
    }

    public void setTotalAdd(String totalAdd) {
        this.totalAdd = totalAdd;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }
}
