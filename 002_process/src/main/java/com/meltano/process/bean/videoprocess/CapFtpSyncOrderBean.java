/*
 * Holds one order row as eleven properties with plain getters and setters. inserttime and the
 * accept, start and end dates are java.util.Date; the other seven are String.
 */
package com.meltano.process.bean.videoprocess;

import java.util.Date;

/**
 * One row of TD_CAP_FTPSYNC_ORDER: an order line of the CAP day or month file (CapSftpFileService),
 * sent on by CapOrderFTPJob and CapOrderMonthFTPJob.
 */
public class CapFtpSyncOrderBean {

    private String id;
    /**
     * Dates are mutable objects stored and returned by reference, with no copy made, so changing a
     * Date obtained from a getter also changes this bean.
     */
    private Date inserttime;
    /**
     * The property names keep the underscores of their accessors, such as trade_id, update_type
     * and sp_product_id, so mapping by name uses those forms.
     */
    private String trade_id;
    private String update_type;
    private String serial_number;
    private String sp_product_id;
    /**
     * A null date stays null; no default such as the current time is applied.
     */
    private Date accept_date;
    private Date start_date;
    private Date end_date;
    /**
     * The staff and department ids are free text with no check here.
     */
    private String trade_staff_id;
    private String trade_depart_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getInserttime() {
        return inserttime;
    }

    public void setInserttime(Date inserttime) {
        this.inserttime = inserttime;
    }

    public String getTrade_id() {
        return trade_id;
    }

    public void setTrade_id(String trade_id) {
        this.trade_id = trade_id;
    }

    public String getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(String update_type) {
        this.update_type = update_type;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getSp_product_id() {
        return sp_product_id;
    }

    public void setSp_product_id(String sp_product_id) {
        this.sp_product_id = sp_product_id;
    }

    public Date getAccept_date() {
        return accept_date;
    }

    public void setAccept_date(Date accept_date) {
        this.accept_date = accept_date;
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

    public String getTrade_staff_id() {
        return trade_staff_id;
    }

    public void setTrade_staff_id(String trade_staff_id) {
        this.trade_staff_id = trade_staff_id;
    }

    public String getTrade_depart_id() {
        return trade_depart_id;
    }

    public void setTrade_depart_id(String trade_depart_id) {
        this.trade_depart_id = trade_depart_id;
    }
}
