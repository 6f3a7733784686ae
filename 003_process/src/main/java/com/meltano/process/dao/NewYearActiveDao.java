/*
 * Keeps per-user activity records in TD_BUSSINESS_HANDLE on the "net3g" datasource. Callers look
 * rows up with the existUser methods, then insert, reopen or cancel by the row id those lookups
 * return. Each operation comes in a plain form and a Bestv form that differ in how endtime,
 * activetype and vipstatus are written. Dates travel as yyyymmddhh24miss strings in the bean's
 * updateTime and endtime.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.OrderBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class NewYearActiveDao {

    /**
     * Only rows with both fhcpid and fhspid null are returned. Columns are aliased to OrderBean
     * properties (orderstatus as ordertype, ordertime as updatetime, orderchannel as channel), and
     * endtime is cut to yyyymm.
     */
    public List<OrderBean> existUser(String userid, String cpid, String spid) throws SQLException {
        String sql = "select userid,cpid,spid,orderstatus ordertype,id,to_char(ordertime,'yyyymmddhh24miss') updatetime" +
                ",usertype,to_char(oldcanceltime,'yyyymmddhh24miss') oldcanceltime,orderchannel  channel,ischarge, to_char(endtime,'yyyymm') endtime,activetype,vipstatus from TD_BUSSINESS_HANDLE where userid = ? and cpid = ? and spid = ? and fhcpid is null and fhspid is null";
        return SQLExecutor.queryListWithDBName(OrderBean.class, "net3g", sql, new Object[]{userid, cpid, spid});
    }

    /**
     * Same query as existUser, except endtime keeps the full yyyymmddhh24miss timestamp.
     */
    public List<OrderBean> existUserBestv(String userid, String cpid, String spid) throws SQLException {
        String sql = "select userid,cpid,spid,orderstatus ordertype,id,to_char(ordertime,'yyyymmddhh24miss') updatetime" +
                ",usertype,to_char(oldcanceltime,'yyyymmddhh24miss') oldcanceltime,orderchannel  channel,ischarge, to_char(endtime,'yyyymmddhh24miss') endtime,activetype,vipstatus from TD_BUSSINESS_HANDLE where userid = ? and cpid = ? and spid = ? and fhcpid is null and fhspid is null";
        return SQLExecutor.queryListWithDBName(OrderBean.class, "net3g", sql, new Object[]{userid, cpid, spid});
    }

    /**
     * Opens a new row with orderstatus 0 and ischarge '2'. ordertime and effectivetime are both
     * parsed from updateTime. endtime comes from the bean when non-empty, otherwise from a fixed
     * constant.
     */
    public void insertBeans(OrderBean bean) throws SQLException {
        String sql = "insert into TD_BUSSINESS_HANDLE(id,userid,cpid,spid,province,area,ordertime,activitystatus,orderchannel,orderstatus,inserttime,endtime,activitytime,ischarge,effectivetime,flowstatus,activetype,vipstatus) values(to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[userid],#[cpid],#[spid],#[province],#[area],to_date(#[updateTime],'yyyymmddhh24miss'),0,#[channel],0,sysdate,#if($endtime && !$endtime.equals(\"\")) to_date(#[endtime], 'yyyymmddhh24miss') #else to_date('20501231235959','yyyymmddhh24miss') #end,sysdate,'2',to_date(#[updateTime],'yyyymmddhh24miss'),#[flowstatus],#[activeType],#[vipstatus])";
        SQLExecutor.insertBean("net3g", sql, bean);
    }

    /**
     * Unlike insertBeans, endtime is left empty and activetype is always 4, whatever the bean
     * holds.
     */
    public void insertBeansBestv(OrderBean bean) throws SQLException {
        String sql = "insert into TD_BUSSINESS_HANDLE(id,userid,cpid,spid,province,area,ordertime,activitystatus,orderchannel,orderstatus,inserttime,endtime,activitytime,ischarge,effectivetime,flowstatus,activetype,vipstatus) values(to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[userid],#[cpid],#[spid],#[province],#[area],to_date(#[updateTime],'yyyymmddhh24miss'),0,#[channel],0,sysdate,'',sysdate,'2',to_date(#[updateTime],'yyyymmddhh24miss'),#[flowstatus],4,#[vipstatus])";
        SQLExecutor.insertBean("net3g", sql, bean);
    }

    /**
     * Reopens an existing row by id. It clears canceltime, sets orderstatus back to 0 and writes
     * the same fixed endtime constant used by insertBeans.
     */
    public void UpdateRelations(OrderBean bean) throws SQLException {
        String sql = "update TD_BUSSINESS_HANDLE set canceltime='', ordertime=to_date(#[updateTime],'yyyymmddhh24miss'),endtime=to_date('20501231235959','yyyymmddhh24miss'),orderstatus=0,effectivetime=to_date(#[updateTime],'yyyymmddhh24miss'),orderchannel=#[channel] where id=#[id]";
        SQLExecutor.updateBean("net3g", sql, bean);
    }

    /**
     * Bestv reopen: endtime is emptied rather than set to the constant, and vipstatus is also
     * overwritten.
     */
    public void UpdateRelationsBestv(OrderBean bean) throws SQLException {
        String sql = "update TD_BUSSINESS_HANDLE set canceltime='', ordertime=to_date(#[updateTime],'yyyymmddhh24miss'),endtime='',orderstatus=0,effectivetime=to_date(#[updateTime],'yyyymmddhh24miss'),orderchannel=#[channel],vipstatus=#[vipstatus] where id=#[id]";
        SQLExecutor.updateBean("net3g", sql, bean);
    }

    /**
     * Marks the row cancelled (orderstatus 1). endtime becomes the last second of updateTime's
     * month, since last_day(trunc(x)) + 1 - 1/(24*60*60) is midnight after that month ends minus
     * one second.
     */
    public void cancelOrder(OrderBean bean) throws SQLException {
        String sql = "update TD_BUSSINESS_HANDLE set canceltime = to_date(#[updateTime],'yyyymmddhh24miss'),endtime = last_day(trunc(to_date(#[updateTime],'yyyymmddhh24miss')))+1-1/(24*60*60),cancelchannel= #[channel],orderstatus = 1  where id = #[id]";
        SQLExecutor.updateBean("net3g", sql, bean);
    }

    /**
     * Same statement as cancelOrder apart from letter case and spacing.
     */
    public void cancelOrderBestv(OrderBean bean) throws SQLException {
        String sql = "update TD_BUSSINESS_HANDLE set canceltime = to_date(#[updateTime],'yyyymmddhh24miss'),endtime = LAST_DAY (TRUNC (to_date(#[updateTime],'yyyymmddhh24miss')))+1-1/(24 * 60 * 60),cancelchannel= #[channel],orderstatus = 1  where id = #[id]";
        SQLExecutor.updateBean("net3g", sql, bean);
    }

    public void updateChannel(String id, String channel) throws SQLException {
        String sql = "update TD_BUSSINESS_HANDLE set orderchannel = ? where id = ?";
        // The positional order must match the placeholders: channel first, then id.
        SQLExecutor.updateWithDBName("net3g", sql, new Object[]{channel, id});
    }

    public void updateCharge(String id) throws SQLException {
        // Sets ISCHARGE to 2 by id. Rows inserted by either insert method already start with
        // ischarge '2'.
        String sql = "update TD_BUSSINESS_HANDLE set ISCHARGE = 2 where id = ?";
        SQLExecutor.updateWithDBName("net3g", sql, new Object[]{id});
    }

    //测试用例
    public static void main(String[] args) throws SQLException {
        OrderBean bean = new OrderBean();
        bean.setId("20160817142642440990");
        bean.setUserid("13800000001");
        bean.setProvince("湖南");
        bean.setArea("长沙");
        bean.setUpdateTime("20160727235959");
        bean.setActivated("2");
        bean.setChannel("khd");
        bean.setSpid("6");
        bean.setCpid("tencent");
        bean.setActivated("2");
        bean.setUsertype("2");
        bean.setUpdateTime("20160828235959");
        bean.setOrdertime("20160828235959");
        NewYearActiveDao dao = new NewYearActiveDao();
        // Only existUser is exercised here, and only the number of matching rows is printed.
        System.out.println(dao.existUser("13800000002", "leshilt", "952").size());
    }
}
