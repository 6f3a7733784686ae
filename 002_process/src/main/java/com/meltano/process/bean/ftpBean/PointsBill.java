/*
 * Holds one bill record for the scheduled points bill file exchange. It covers the channel, bill
 * date, file names and paths, status, receipt result and counts. Every field is a private value
 * reached only through its getter and setter pair, with no checks, defaults or derived values, so
 * whatever a caller sets is returned unchanged.
 */
package com.meltano.process.bean.ftpBean;

/*
 *   定时接收下载（上传）积分获取账单文件相关字段bean
 * */
public class PointsBill {

    private String channel;//渠道号
    private String billdate;//账单日期
    /**
     * The counts are boxed Integer, so an unset count reads back as null. Unboxing it into an int,
     * for example in arithmetic, throws NullPointerException.
     */
    private Integer counts;//账单量
    /**
     * uploadpath and loadpath are independent fields, so setting one never fills the other.
     */
    private String uploadpath;   //上传路径
    private String billstatus;//账单状态
    /**
     * Dates are kept as strings and no format is enforced here. Comparing two of them as text only
     * orders them correctly if every writer uses the same fixed-width layout.
     */
    private String loaddate;//账单上传/下载时间
    private String resultdate;//回执日期
    private String loadpath;//下载路径
    private String loadresfile;//回执文件
    private String loadbillfile;//账单文件
    private String errorcode;//错误代码
    private String errorinfo;//错误原因描述信息
    private String resultcode;//回执处理状况
    /**
     * The class does not tie successcounts, errorcounts and diffcounts to counts. Any relation
     * among them, such as success plus error equalling the bill count, must be kept by whoever
     * fills the bean.
     */
    private Integer successcounts;//回执成功量
    private Integer errorcounts;//回执失败量
    private Integer diffcounts;//差异数量

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getBilldate() {
        return billdate;
    }

    public void setBilldate(String billdate) {
        this.billdate = billdate;
    }

    public Integer getCounts() {
        return counts;
    }

    public void setCounts(Integer counts) {
        this.counts = counts;
    }

    public String getUploadpath() {
        return uploadpath;
    }

    public void setUploadpath(String uploadpath) {
        this.uploadpath = uploadpath;
    }

    public String getLoadpath() {
        return loadpath;
    }

    public void setLoadpath(String loadpath) {
        this.loadpath = loadpath;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
    }

    public String getLoaddate() {
        return loaddate;
    }

    public void setLoaddate(String loaddate) {
        this.loaddate = loaddate;
    }

    public String getResultdate() {
        return resultdate;
    }

    public void setResultdate(String resultdate) {
        this.resultdate = resultdate;
    }

    public String getLoadresfile() {
        return loadresfile;
    }

    public void setLoadresfile(String loadresfile) {
        this.loadresfile = loadresfile;
    }

    public String getLoadbillfile() {
        return loadbillfile;
    }

    public void setLoadbillfile(String loadbillfile) {
        this.loadbillfile = loadbillfile;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getErrorinfo() {
        return errorinfo;
    }

    public void setErrorinfo(String errorinfo) {
        this.errorinfo = errorinfo;
    }

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public Integer getSuccesscounts() {
        return successcounts;
    }

    public void setSuccesscounts(Integer successcounts) {
        this.successcounts = successcounts;
    }

    public Integer getErrorcounts() {
        return errorcounts;
    }

    public void setErrorcounts(Integer errorcounts) {
        this.errorcounts = errorcounts;
    }

    public Integer getDiffcounts() {
        return diffcounts;
    }

    public void setDiffcounts(Integer diffcounts) {
        this.diffcounts = diffcounts;
    }
}
