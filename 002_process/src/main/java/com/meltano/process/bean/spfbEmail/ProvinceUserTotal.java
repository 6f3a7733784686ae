/*
 * Holds one province row of the subscription statistics table: daily, earlier and total additions,
 * rank, retention, task share and penetration rate. All eight values are Strings that this class
 * stores and returns without computing or checking them. totalAdd, ranking and the two rates must
 * therefore be worked out by the producer.
 */
package com.meltano.process.bean.spfbEmail;

/**
 * 生成各省统计订购量表
 * */
public class ProvinceUserTotal {
    private String province;//省份
    private String dayAdd;//日新增
    private String beforeDayAdd;//前几日总新增
    private String totalAdd;//总新增
    /**
     * As text, a rank sorted as a string orders 10 before 9, so compare it as a number if rows are
     * re-sorted.
     */
    private String ranking;//排名
    private String keep;//留存
    /**
     * taskRate and permeability are independent of the count fields here. Updating dayAdd or
     * totalAdd does not refresh them.
     */
    private String taskRate;//任务占比
    private String permeability;//渗透率

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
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

    public String getKeep() {
        return keep;
    }

    public void setKeep(String keep) {
        this.keep = keep;
    }

    public String getTaskRate() {
        return taskRate;
    }

    public void setTaskRate(String taskRate) {
        this.taskRate = taskRate;
    }

    public String getPermeability() {
        return permeability;
    }

    public void setPermeability(String permeability) {
        this.permeability = permeability;
    }
}
