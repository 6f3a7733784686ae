/*
 * Writes and reads subscription records in td_order_relations and appends attempt records to
 * tl_order_log, all through the "net3g" datasource. The SQL strings are templates: #[name] binds
 * the matching property of the bean passed in, and #if/#elseif/#else picks a fragment from whether
 * a property is set and non-empty. order and cancelOrder are upserts keyed on cpid, spid and
 * userid, so they can be called without first checking for a row with findOrder. New ids are the
 * current timestamp followed by the next SEQ_COMMON6 value.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderLog;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class NetOrderDao {


    /**
     * Upsert keyed on (cpid, spid, userid). When a row exists it is reopened: canceltime is
     * cleared, endtime is cleared unless an end time is given, and the sync and sms flags are
     * reset. Each time field is chosen by testing the raw property (ordertime, effecttime,
     * endtime) but bound from its *str twin, so both must be set together. effecttime falls back
     * to ordertimestr, then to sysdate.
     */
    public void order(NetOrderBean order) throws Exception {
        String sql = "merge into td_order_relations a " +
                "using (select #[cpid] cpid, #[spid] spid, #[userid] userid from dual) b " +
                "on(a.cpid = b.cpid and a.spid = b.spid and a.userid = b.userid) " +
                "when matched then" +
                " update set ordertime=#if($ordertime && !$ordertime.equals(\"\")) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end," +
                "effecttime=#if($effecttime && !$effecttime.equals(\"\")) to_date(#[effecttimestr], 'yyyymmddhh24miss') #elseif($ordertime && !$ordertime.equals(\"\")) to_date(#[ordertimestr], 'yyyymmddhh24miss')  #else sysdate #end, " +
                "canceltime='',#if($endtime && !$endtime.equals(\"\"))" +
                "endtime=to_date(#[endtimestr], 'yyyymmddhh24miss') #else endtime='' #end," +
                "status=#[status],synccount=0,syncsucceed='1',lastsynctime='',issms='1',smstime='',orderchannel=#[orderchannel],fromurl=#[fromurl],type=#[type],orderstatus=#[orderstatus],ordertype=#[ordertype],apptype=#[apptype],isexperience=#[isexperience],ordervaccode=#[ordervaccode],videoid=#[videoid],videourl=#[videourl],videoname=#[videoname],videotag=#[videotag],videosize=#[videosize],cachesucceed=1,showstatus=#[showstatus],batchid=#[batchid],orderchannel2=#[channel2],orderstaffid=#[staffid],orderdepartid=#[departid]" +
                " when not matched then" +
                " insert (id,cpid,spid,userid,ordertime,effecttime,endtime,status,province,area,orderchannel,synccount,syncsucceed,fromurl,type,orderstatus,ordertype,apptype,isexperience,videoid,videoname,videourl, videotag, videosize,ordervaccode,cachesucceed, showstatus,batchid,orderchannel2,orderstaffid,orderdepartid)" +
                "values( to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[cpid],#[spid],#[userid],#if($ordertime && !$ordertime.equals(\"\")) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end," +
                "#if($effecttime && !$effecttime.equals(\"\")) to_date(#[effecttimestr], 'yyyymmddhh24miss') #elseif($ordertime && !$ordertime.equals(\"\")) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end, " +
                "#if($endtime && !$endtime.equals(\"\"))" +
                "to_date(#[endtimestr], 'yyyymmddhh24miss') #else '' #end," +
                "#[status],#[province],#[area],#[orderchannel],0,1,#[fromurl],#[type],#[orderstatus],#[ordertype],#[apptype],#[isexperience],#[videoid],#[videoname],#[videourl],#[videotag],#[videosize],#[ordervaccode],1, #[showstatus],#[batchid],#[channel2],#[staffid],#[departid])";
        // insertBean runs the whole MERGE, so the update branch also goes through this call.
        SQLExecutor.insertBean("net3g",sql,order);
    }
    
    /**
     * Changes only orderchannel. The row key comes from the bean's userid, cpid and spid, and no
     * row is created if none matches.
     */
    public void orderUpdate(NetOrderBean order) throws SQLException{
                    String sql = "update td_order_relations set orderchannel=#[orderchannel] where userid=#[userid] and cpid=#[cpid] and spid=#[spid] ";
                SQLExecutor.updateBean("net3g",sql,order);
        }
    
    /**
     * Counterpart of orderUpdate for cancelchannel; it likewise touches only existing rows.
     */
    public void cancelUpdate(NetOrderBean order) throws SQLException{
                    String sql = "update td_order_relations set cancelchannel=#[cancelchannel] where userid=#[userid] and cpid=#[cpid] and spid=#[spid] ";
                SQLExecutor.updateBean("net3g",sql,order);
        }
    
     public NetOrderBean findOrder(String cpid, String spid, String userid) throws SQLException{
            PreparedDBUtil pdb = new PreparedDBUtil();
            // The returned status is computed here, not read from the stored column: '0' when
            // endtime is null, '1' while endtime is now or later, '2' once it has passed. Rows are
            // sorted newest ordertime first before being mapped to a single bean.
            String sql = "select userid, cpid, spid, province, area, orderchannel, cancelchannel, ordertime, endtime, canceltime,(case when endtime is null then '0' when endtime >= sysdate then '1' else '2' end) status, ordertype,isexperience from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=? order by ordertime desc";
            pdb.preparedSelect("net3g",sql);
            pdb.setString(1, cpid);
            pdb.setString(2, spid);
            pdb.setString(3, userid);
            return pdb.executePreparedForObject(NetOrderBean.class);
         }
    
    /**
     * Cancels by merging against rows for the key whose stored status is '0' or '1'. The left join
     * always yields a source row; with no such row, rid is null and a.id = null never matches, so
     * a new cancelled row is inserted instead. If no end time is given, endtime becomes the last
     * second of the cancel month: trunc(last_day(x)) + 1 - 1/86400 is midnight after the month's
     * last day minus one second, i.e. 23:59:59 on that day. Without canceltime, sysdate's month is
     * used.
     */
    public void cancelOrder(NetOrderBean order) throws Exception {
        String sql = "merge into td_order_relations a " +
                "using (select d.cpid, d.spid, d.userid, t.id rid from (select #[cpid] cpid, #[spid] spid, #[userid] userid from dual) d " +
                "left join td_order_relations t on (t.userid = d.userid and t.cpid = d.cpid and t.spid = d.spid and t.status in ('0', '1'))) b " +
                "on (a.id = b.rid) " +
                "when matched then " +
                "update set canceltime=#if($canceltime && !$canceltime.equals(\"\")) to_date(#[canceltimestr], 'yyyymmddhh24miss') #else sysdate #end, " +
                "endtime=#if($endtime && !$endtime.equals(\"\")) to_date(#[endtimestr], 'yyyymmddhh24miss') #elseif($canceltime && !$canceltime.equals(\"\")) trunc(last_day(to_date(#[canceltimestr], 'yyyymmddhh24miss')))+1-1/86400 #else trunc(last_day(sysdate))+1-1/86400 #end, " +
                "status='1', synccount=0,syncsucceed='1',lastsynctime='',issms='1',smstime='', cancelchannel=#[cancelchannel], orderstatus=#[orderstatus], type=#[type],cachesucceed=1,batchid=#[batchid],cancelchannel2=#[channel2],cancelstaffid=#[staffid],canceldepartid=#[departid] " +
                "when not matched then " +
                "insert (id, cpid,spid,userid,ordertime,effecttime,canceltime,endtime,status,province,area,cancelchannel,synccount,syncsucceed,type,orderstatus,ordertype,cachesucceed,batchid,cancelchannel2,cancelstaffid,canceldepartid) " +
                "values ( to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval, #[cpid], #[spid], #[userid], #if($ordertime) to_date(#[ordertimestr], 'yyyymmddhh24miss') #elseif($canceltime) to_date(#[canceltimestr], 'yyyymmddhh24miss') #else sysdate  #end," +
                "#if($effecttime) to_date(#[effecttimestr], 'yyyymmddhh24miss') #elseif($canceltime) to_date(#[canceltimestr], 'yyyymmddhh24miss') #else sysdate  #end, " +
                "#if($canceltime && !$canceltime.equals(\"\")) to_date(#[canceltimestr], 'yyyymmddhh24miss') #else sysdate #end, " +
                "#if($endtime) to_date(#[endtimestr], 'yyyymmddhh24miss') #elseif($canceltime) trunc(last_day(to_date(#[canceltimestr], 'yyyymmddhh24miss')))+1-1/86400 #else trunc(last_day(sysdate))+1-1/86400 #end, " +
                "'1', #[province], #[area], #[cancelchannel], 0, 1, #[type], #[orderstatus], #[ordertype],1,#[batchid],#[channel2],#[staffid],#[departid])";
        // The matched and inserted branches both set status '1'.
        SQLExecutor.insertBean("net3g",sql,order);
    }

    /**
     * Appends one log row per call with inserttime set to sysdate. It never updates, so repeated
     * calls give repeated rows.
     */
    public void addOrderLog(OrderLog orderLog) throws SQLException {
        String sql = "insert into tl_order_log (id, userid, province, area, apptype, useragent, origin, channel, cpid, spid, errorcode, errorinfo, status, orderstatus, ordertype, inserttime, isexperience) " +
                "values ( to_char(sysdate, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval," +
                "#[userid], #[province], #[area], #[apptype], #[useragent], #[origin], #[channel], #[cpid]," +
                "#[spid], #[errorcode], #[errorinfo], #[status], #[orderstatus], #[ordertype]," +
                "sysdate, #[isexperience])";
        SQLExecutor.insertBean("net3g",sql,orderLog);
    }
}
