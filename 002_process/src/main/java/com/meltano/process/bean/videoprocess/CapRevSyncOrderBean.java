/*
 * Holds one order-sync record as a mutable bean: the order and its update type, the subscriber
 * number, the service dates, a status code for the file exchange, and the outcome of syncing with
 * the other side. Every field is private and reached only through a getter and setter pair that
 * stores or returns the value as given, with no checks, defaults or conversion. Codes such as the
 * update type and status are kept as text, and the Date fields are shared references, so changing
 * a Date returned by a getter changes the bean too.
 */
package com.meltano.process.bean.videoprocess;

import java.util.Date;

/**
 * No constructor is declared, so Java supplies the no-argument one and every field starts as null
 * until a setter runs.
 */
public class CapRevSyncOrderBean {
    /**
     * 主键id
     */
    private String id;
    /**
     * 入库时间
     */
    private Date inserttime;

    /**
     * 请求流水号
     */
    private String sequence_id;
    /**
     * 订购关系id
     */
    private String order_id;
    /**
     * 更新类型: 1：订购；2：取消订购；3：暂停订购；4：恢复订购
     */
    private String update_type;
    /**
     * 订购的手机号码
     */
    private String mdn;
    /**
     * 订购请求接收时间
     */
    private Date accept_time;
    /**
     *  入口方式
     */
    private String in_mode_code;
    /**
     * 版权提供商编码
     */
    private String sourcedevice_id;
    /**
     * sp订购的产品id
     */
    private String sp_product_id;
    /**
     * sp编码
     */
    private String sp_id;

    /**
     * 订购产品生效日期
     */
    private Date start_date;
    /**
     * 订购产品失效日期
     */
    private Date end_date;
    /**
     * '状态：
     * 0:初始订单模板
     * 1：已方生成xml文件，
     * 2：已通过ftp传递到对方，
     * 3：对方已确认接收
     * 4：对方已回复同步文件
     * 5：已方已确认同步;
     */
    private String status;
    /**
     * 已方同步对方时间
     */
    private Date syncTime;

    /**
     * '同步对方处理结果
     * 对方：【发生﹕fail，逗号后紧跟对方错误原因】对方成功：ok'
     */
    private String result;

    /**
     * 受理员工id
     */
    private String staff_id;
    /**
     * 受理部门id
     */
    private String depart_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored Date object itself rather than a copy, as do the other Date getters, so a
     * caller that modifies it alters this record.
     */
    public Date getInserttime() {
        return inserttime;
    }

    public void setInserttime(Date inserttime) {
        this.inserttime = inserttime;
    }

    public String getSequence_id() {
        return sequence_id;
    }

    public void setSequence_id(String sequence_id) {
        this.sequence_id = sequence_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getUpdate_type() {
        return update_type;
    }

    /**
     * Stores the update type as text; a caller comparing it to a number must convert it, and
     * nothing here rejects codes outside one to four.
     */
    public void setUpdate_type(String update_type) {
        this.update_type = update_type;
    }

    public String getMdn() {
        return mdn;
    }

    public void setMdn(String mdn) {
        this.mdn = mdn;
    }

    public Date getAccept_time() {
        return accept_time;
    }

    public void setAccept_time(Date accept_time) {
        this.accept_time = accept_time;
    }

    public String getIn_mode_code() {
        return in_mode_code;
    }

    public void setIn_mode_code(String in_mode_code) {
        this.in_mode_code = in_mode_code;
    }

    public String getSourcedevice_id() {
        return sourcedevice_id;
    }

    public void setSourcedevice_id(String sourcedevice_id) {
        this.sourcedevice_id = sourcedevice_id;
    }

    public String getSp_product_id() {
        return sp_product_id;
    }

    public void setSp_product_id(String sp_product_id) {
        this.sp_product_id = sp_product_id;
    }

    public String getSp_id() {
        return sp_id;
    }

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
    }

    public Date getStart_date() {
        return start_date;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public Date getEnd_date() {
        return end_date;
    }

    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Accepts any string, including null or a value outside the documented codes; nothing here
     * makes the status move forward through its steps in order.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public Date getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
    }

    public String getResult() {
        return result;
    }

    /**
     * The result is kept as one string, so any split of a fail entry into its marker and reason
     * happens outside this class.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public String getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(String staff_id) {
        this.staff_id = staff_id;
    }

    public String getDepart_id() {
        return depart_id;
    }

    public void setDepart_id(String depart_id) {
        this.depart_id = depart_id;
    }

    @Override
    public String toString() {
        // Builds a debug string of all eighteen fields in declaration order. Text fields are
        // wrapped in single quotes except update_type, Date fields print through Date.toString,
        // and null fields print as null. For example, id "7" with update_type "1" yields
        // CapRevSyncOrderBean{id='7', ... update_type=1, ...
        return "CapRevSyncOrderBean{" +
                "id='" + id + '\'' +
                ", inserttime=" + inserttime +
                ", sequence_id='" + sequence_id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", update_type=" + update_type +
                ", mdn='" + mdn + '\'' +
                ", accept_time=" + accept_time +
                ", in_mode_code='" + in_mode_code + '\'' +
                ", sourcedevice_id='" + sourcedevice_id + '\'' +
                ", sp_product_id='" + sp_product_id + '\'' +
                ", sp_id='" + sp_id + '\'' +
                ", start_date=" + start_date +
                ", end_date=" + end_date +
                ", status='" + status + '\'' +
                ", syncTime=" + syncTime +
                ", result='" + result + '\'' +
                ", staff_id='" + staff_id + '\'' +
                ", depart_id='" + depart_id + '\'' +
                '}';
    }
}
