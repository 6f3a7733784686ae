/*
 * Holds one billing entry for a service provider as a plain mutable bean: identifiers, names,
 * price, several dates, per-channel gateway rule strings and integer or string codes for ordering
 * and fee behaviour. Its only behaviour is get and set, with no checks, defaults or conversions,
 * so any value is stored exactly as passed, null included. The three static constants give the
 * numbers 0, 1 and 2 names, but nothing in this class reads them.
 */
package com.meltano.process.bean.videoprocess;

import java.util.Date;

public class SpBean {

    /**
     * Codes 0, 1 and 2 name the per-use, monthly and mixed billing kinds; they are plain ints, so
     * code that compares a field against them must use the same numbering.
     */
    public static int CONTENT_TYPE = 0; //按次计费类型sp
    public static int MONTH_TYPE = 1;   //包月计费类型sp
    public static int MIXED_TYPE = 2;   //混合模式计费类型sp

    private String spid;		//计费ID
    private String cpid;		//CP标识
    private String spname;		//SP名称
    private String shortname;	//短名称
    private String sptype;		//类型
    private String spexplain;	//描述
    /**
     * Declared as Double, not double, so an unset price reads back as null and unboxing it into a
     * primitive throws NullPointerException.
     */
    private Double price;		//价格
    private Date   regtime;		//计费标创建时间
    private Date   startdate;	//上线时间
    private Date   enddate;		//有效时间
    /**
     * Integer rather than int, so a missing flow value stays null instead of becoming 0.
     */
    private Integer   flow;		//流量
    private String webbusirule; //web渠道业务网关规则
    private String appbusirule;	//app渠道业务网关规则
    private String vacproductid;//VCA认证唯一产品ID
    private String cardbusirule;//营业厅渠道业务网关规则
    private String channelbusirule;//和包渠道业务网关规则
    private String spcode;		//sp code
    /**
     * Carries the per-use or monthly flag as the String "0" or "1"; feetype holds a similar flag
     * as an int, and the bean does not keep the two in step.
     */
    private String type;		//0 按次计费 1按月计费
    /**
     * An int field starts at 0, which by the code listed beside it means cancelling is allowed, so
     * a bean that never has this set reads as cancellable.
     */
    private int cancancelorder; //0 可以取消订购 1不可以取消订购
    /**
     * Same default as above: left unset it is 0, meaning manual ordering is allowed.
     */
    private int canorder;		//0 可以手动订购 1不可以手动订购
    private int feetype;		//0 按次计费 1包年包月计费
    /**
     * Takes 0, 1 or 2 for normal, flow-package and mixed billing; out-of-range numbers are stored
     * without complaint.
     */
    private int busitype;	    //0 正常计费模式 1 流量包计费 2  混合包模式（部分使用流量包）
    private String orderbtntext;//按钮文字
    private String duration;    //流量包套餐有效范围
    /**
     * Kept apart from enddate; the bean sets neither from the other.
     */
    private Date expiredate;    //失效时间
    /**
     * Only stored and returned as a String; the class attaches no behaviour to it.
     */
    private String mutex;
    

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public String getSpname() {
        return spname;
    }

    public void setSpname(String spname) {
        this.spname = spname;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getSptype() {
        return sptype;
    }

    public void setSptype(String sptype) {
        this.sptype = sptype;
    }

    public String getSpexplain() {
        return spexplain;
    }

    public void setSpexplain(String spexplain) {
        this.spexplain = spexplain;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this bean;
     * the other Date getters and setters share the same reference in the same way.
     */
    public Date getRegtime() {
        return regtime;
    }

    public void setRegtime(Date regtime) {
        this.regtime = regtime;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Integer getFlow() {
        return flow;
    }

    public void setFlow(Integer flow) {
        this.flow = flow;
    }

    public String getWebbusirule() {
        return webbusirule;
    }

    public void setWebbusirule(String webbusirule) {
        this.webbusirule = webbusirule;
    }

    public String getAppbusirule() {
        return appbusirule;
    }

    public void setAppbusirule(String appbusirule) {
        this.appbusirule = appbusirule;
    }

    public String getVacproductid() {
        return vacproductid;
    }

    public void setVacproductid(String vacproductid) {
        this.vacproductid = vacproductid;
    }

    public String getChannelbusirule() {
        return channelbusirule;
    }

    public void setChannelbusirule(String channelbusirule) {
        this.channelbusirule = channelbusirule;
    }

    public String getSpcode() {
        return spcode;
    }

    public void setSpcode(String spcode) {
        this.spcode = spcode;
    }

    public String getCardbusirule() {
        return cardbusirule;
    }

    public void setCardbusirule(String cardbusirule) {
        this.cardbusirule = cardbusirule;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCancancelorder() {
        return cancancelorder;
    }

    public void setCancancelorder(int cancancelorder) {
        this.cancancelorder = cancancelorder;
    }

    public int getCanorder() {
        return canorder;
    }

    public void setCanorder(int canorder) {
        this.canorder = canorder;
    }

    public int getFeetype() {
        return feetype;
    }

    public void setFeetype(int feetype) {
        this.feetype = feetype;
    }

    public int getBusitype() {
        return busitype;
    }

    public void setBusitype(int busitype) {
        this.busitype = busitype;
    }

    public String getOrderbtntext() {
        return orderbtntext;
    }

    public void setOrderbtntext(String orderbtntext) {
        this.orderbtntext = orderbtntext;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMutex() {
        return mutex;
    }

    public void setMutex(String mutex) {
        this.mutex = mutex;
    }



    public Date getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(Date expiredate) {
        this.expiredate = expiredate;
    }
}
