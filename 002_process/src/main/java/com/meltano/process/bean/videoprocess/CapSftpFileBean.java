/*
 * Holds one row about a file fetched over SFTP and the order notification inside it: file name and
 * type, trade id, update type, subscriber and product ids, accept and service dates, SP and entry
 * codes, plus a status, sync time and result. Every field is a String, including times and dates,
 * which stay in the text formats noted beside them and are never parsed here. Each getter and
 * setter pair stores or returns the value unchanged, with no checks.
 */
package com.meltano.process.bean.videoprocess;

/**
 * No constructor or toString is declared, so new instances have all fields null and print in the
 * default Object form.
 */
public class CapSftpFileBean {
    private String id;        // '主键id',
    private String inserttime; // '入库时间',
    private String filename; //'下载的文件名',
    private String tradeid; //'订单id',
    private String updatetype; //'订单类型:0:产品订购关系下发1:产品订购暂停下发2:产品订购恢复下发3:产品订购取消下发4:同步产品订购信息,受理结果通知8:同步产品订购信息',
    private String serialnumber; //'受理结果通知消息主体部分：用户号码',
    private String productid; //'受理结果通知消息主体部分：归属产品ID',
    private String spproductid; //'受理结果通知消息主体部分：SP产品ID',
    private String acceptdate; //'受理结果通知消息主体部分：受理时间格式为：YYYYMMDDhmmss',
    private String startdate; //'受理结果通知消息主体部分：订购生效时间，开户默认生效为当前时间，格式为：yyyymmddhhmiss',
    private String enddate; //'受理结果通知消息主体部分：订购失效时间，取消订购为当前月最后一天格式为：yyyymmddhhmiss',
    private String modifytag; //'受理结果通知消息主体部分：受理标识\n\n50300信令号码携带成功\n\n\n\n50201号码已注册至当前网络',
    private String spid; //'受理结果通知消息主体部分:SPID',
    private String inmodecode; //'受理结果通知消息主体部分:入口方式编码',
    private String status; //'状态：0:初始订单，1：已下发文件，2：收到接收文件，3：已回复同步文件;  5已确认同步文件',
    private String synctime; //'同步时间',
    private String result; //'同步对方处理结果',
    private String filetype; //'0.受理结果文件（消息类）  1.批量失败供poms使用的文件（文件类）'
    private String tradestaffid ;//'受理员工id'
    private String tradedepartid;//'受理部门id'

    /**
     * The staff and department accessors come first although their fields are declared last; this
     * order has no effect on behaviour.
     */
    public String getTradestaffid() {
        return tradestaffid;
    }

    public void setTradestaffid(String tradestaffid) {
        this.tradestaffid = tradestaffid;
    }

    public String getTradedepartid() {
        return tradedepartid;
    }

    public void setTradedepartid(String tradedepartid) {
        this.tradedepartid = tradedepartid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInserttime() {
        return inserttime;
    }

    public void setInserttime(String inserttime) {
        this.inserttime = inserttime;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTradeid() {
        return tradeid;
    }

    public void setTradeid(String tradeid) {
        this.tradeid = tradeid;
    }

    public String getUpdatetype() {
        return updatetype;
    }

    /**
     * The update type codes documented on this field start at 0 for a new subscription, unlike the
     * order-sync bean where 1 means subscribe. A value copied as is between the two classes would
     * therefore change its meaning.
     */
    public void setUpdatetype(String updatetype) {
        this.updatetype = updatetype;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getSpproductid() {
        return spproductid;
    }

    public void setSpproductid(String spproductid) {
        this.spproductid = spproductid;
    }

    public String getAcceptdate() {
        return acceptdate;
    }

    /**
     * Stores the accept time as raw text; a caller needing a Date must parse it with the format
     * noted on the field.
     */
    public void setAcceptdate(String acceptdate) {
        this.acceptdate = acceptdate;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getModifytag() {
        return modifytag;
    }

    public void setModifytag(String modifytag) {
        this.modifytag = modifytag;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getInmodecode() {
        return inmodecode;
    }

    public void setInmodecode(String inmodecode) {
        this.inmodecode = inmodecode;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The status codes documented here also differ from the order-sync bean: 1 and 2 mean file
     * sent and receipt file received here, but file generated and file passed by FTP there. Any
     * string is accepted.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSynctime() {
        return synctime;
    }

    public void setSynctime(String synctime) {
        this.synctime = synctime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getFiletype() {
        return filetype;
    }

    /**
     * Any string is accepted, though only 0 and 1 are documented for this field.
     */
    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

}
