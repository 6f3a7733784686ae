/*
 * Reads and updates the TD_KC_ORDER_WAIT order queue and related configuration tables through the
 * "net3g" data source. queryList pulls a batch of rows with resultcode '1', the updataQueryList
 * overloads set each row's resultcode by id, and updatalongdata sets rows left at resultcode '2'
 * back to '1'. The other methods look up product and CP/SP configuration, existing order
 * relations, coupon activity settings and month-end expiry times. Errors are handled differently
 * from method to method: some throw SQLException, isOrder wraps it in IllegalStateException, and
 * the rest print the trace and return null or false.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.EcbProductInfo;
import com.meltano.process.bean.OrderConfigBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class KcOrderDao {

    //查询
    public List<HashMap> queryList() throws SQLException {
        // Only rows with resultcode '1' are read, at most 500 per call. Time columns come back as
        // 14-digit yyyymmddhh24miss strings instead of dates.
        String sql = " select id,type,usermob,productid,to_char(ordertime,'yyyymmddhh24miss') ordertime, to_char(canceltime,'yyyymmddhh24miss') " +
                "canceltime, to_char(endtime,'yyyymmddhh24miss') endtime,channel " +
                "from TD_KC_ORDER_WAIT where resultcode = '1' and rownum <=500 order by inserttime";

        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql);
    }
    // 修改状态
    public void updataQueryList(String id,String resultcode) throws SQLException {

        // Also stamps updatetime with sysdate, which is the clock that updatalongdata measures its
        // timeout against.
        String sql = "update TD_KC_ORDER_WAIT set resultcode = ?,updatetime = sysdate where id = ?";

        SQLExecutor.updateWithDBName("net3g",sql, resultcode,id);
    }
    // 修改状态及错误信息
    public void updataQueryList(String id,String resultcode,String errorinfo) throws SQLException {

        String sql = "update TD_KC_ORDER_WAIT set resultcode = ?,errorinfo = ?,updatetime = sysdate where id = ?";
        SQLExecutor.updateWithDBName("net3g",sql, resultcode,errorinfo,id);
    }

    public int updatalongdata() throws SQLException {

        // 1/24/30 of a day is two minutes. Any row still at resultcode '2' whose updatetime is
        // more than two minutes old goes back to '1' with errorinfo 超时, so the next queryList
        // picks it up again. The row count from the update is returned.
        String sql = "update TD_KC_ORDER_WAIT set resultcode = '1',errorinfo = '超时',updatetime = sysdate where resultcode = '2' and updatetime < sysdate-1/24/30";
        Object res = SQLExecutor.updateWithDBName("net3g",sql);
       return (Integer) res;
    }

    public HashMap getCpSp(String productid) throws SQLException {

        // Matches on productid and returns only the cpid, spid and authstatus columns. It yields
        // one row as a map.
        String sql = " select cpid,spid,authstatus from tb_intensive_productid_conf where productid = ?";

        return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, productid);
    }

    public HashMap getCpSp2(String productid) throws SQLException {

        String sql = " select cpid,spid from tb_sp_info where spid = ?";

        return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, productid);
    }



    /**
     * @param cpid
     * @param spid
     * @param userid
     * @return 0不允许订购1允许订购
     */
    public int isOrder(String cpid, String spid, String userid){
        // Defaults to allowed (1). A failed query is passed on unchecked, so the caller fails the
        // record instead of allowing or refusing the order.
        int isOrder = 1;
        PreparedDBUtil pdb = new PreparedDBUtil();
        // Counts relations with status '0' for this cpid/spid/userid. Any count above zero turns
        // the result into 0, which refuses the order.
        String sql = "select count(*) from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=? and status='0'";
        try {
            pdb.preparedSelect("net3g",sql);
            pdb.setString(1, cpid);
            pdb.setString(2, spid);
            pdb.setString(3,userid);
            pdb.executePrepared();
            if (pdb.getInt(0, 0) > 0) {
                isOrder = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        return isOrder;
    }

    /**
     * 获取给定时间12个月后所在月份月末的23点59分59秒
     * @param time
     * @return
     */
    public Date getLastYearDay(Date time){
        PreparedDBUtil pdb = new PreparedDBUtil();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // add_months by 13 and truncation to the month land on the first day of the month 13
        // months later. Subtracting 1/24/60/60 of a day, one second, gives the last second of the
        // month 12 months later. For example, a time in March yields 23:59:59 on the last day of
        // the next year's March.
        String sql = "select TO_DATE(TO_CHAR(trunc(add_months(?,13),'MM') - 1/24/60/60,'yyyyMMddhh24miss'), 'yyyyMMddhh24miss') from dual";
        try{
            pdb.preparedSelect("net3g",sql);
            pdb.setDate(1, time);
            String endtime = pdb.executePreparedForList(String.class).get(0);
            // The database value is read as a string and parsed with the yyyy-MM-dd HH:mm:ss
            // pattern. Any query or parse failure ends in the catch below and returns null.
            return sdf.parse(endtime);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 获取给定时间11个月后所在月份月末的23点59分59秒
     * @param time
     * @return
     */
    public Date getLastYearDayFirst(Date time){
        PreparedDBUtil pdb = new PreparedDBUtil();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Same arithmetic as getLastYearDay, but with 12 months, so a time in March yields the
        // last second of the following February.
        String sql = "select TO_DATE(TO_CHAR(trunc(add_months(?,12),'MM') - 1/24/60/60,'yyyyMMddhh24miss'), 'yyyyMMddhh24miss') from dual";
        try{
            pdb.preparedSelect("net3g",sql);
            pdb.setDate(1, time);
            String endtime = pdb.executePreparedForList(String.class).get(0);
            return sdf.parse(endtime);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取赠送活动配置
     * @param spid
     * @return
     */
    public HashMap getCouponConfig(String spid){
        PreparedDBUtil pdb = new PreparedDBUtil();
        // Only configs with status '0', activitycode 'telecomActivity' and sysdate inside the
        // STARTTIME to ENDTIME window match.
        String sql = "SELECT ID, CPID,SPID,TO_CHAR(STARTTIME,'YYYYMMDDHH24MISS') STARTTIME, TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME,"
                    + "ACTIVITYCODE,COUPONTYPE,REMARK,CHANNEL,EXTEND1  from TB_ACPRODUCT_CONFIG where sysdate between STARTTIME and  ENDTIME and status = '0' "
                    + "and activitycode = 'telecomActivity' and spid = ? ";
        try {
            pdb.preparedSelect("net3g", sql);
            pdb.setString(1,spid);
            List<HashMap> list = pdb.executePreparedForList(HashMap.class);
            if(null != list && list.size() > 0){
                // When several configs match, the first row returned is used. No match and SQL
                // errors both give null.
                return list.get(0);
            }else{
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 查询订购关系的结束时间
     * @param userid
     * @param cpid
     * @param spid
     */
    public Date getFhcpEndtime(String userid, String cpid, String spid){
        PreparedDBUtil pdb = new PreparedDBUtil();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sql = "select endtime from TD_ORDER_RELATIONS where userid = ? and cpid = ? and spid = ?";
        try{
            // If no relation exists, endtime is null and parse throws. That exception is caught,
            // so the method returns null.
            String endtime = SQLExecutor.queryFieldWithDBName("net3g", sql, userid, cpid, spid);
            return sdf.parse(endtime);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询需发送短信的产品spid
     * @return
     */
    public List<String> querySendSmsProduct(){
        PreparedDBUtil pdb = new PreparedDBUtil();
        String sql = "select spid from tb_sendsms_product where status = '0' ";
        try {
            pdb.preparedSelect("net3g", sql);
            // Returns the spids of products with status '0'. On SQLException it returns null
            // rather than an empty list.
            return pdb.executePreparedForList(String.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //根据spid查询配置
    public OrderConfigBean findBySpid(String spid){
        PreparedDBUtil pdb = new PreparedDBUtil();
        // The aliases map the columns onto OrderConfigBean properties, with productid as
        // vacproductid and authstatus as type.
        String sql = "select cpid,spid,productid vacproductid,authstatus type from tb_intensive_productid_conf where spid = ?";

        try {
            pdb.preparedSelect("net3g", sql);
            pdb.setString(1, spid);
            return pdb.executePreparedForObject(OrderConfigBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断产品是是否能够退订
     * @param spid
     * @return
     */
    public boolean getBack(String spid){
        PreparedDBUtil pdb = new PreparedDBUtil();
        String sql = "select count(1) from tb_backbusi_conf where spid = ? and status = '0'";
        try {
            pdb.preparedSelect("net3g", sql);
            pdb.setString(1, spid);
            // True when at least one row with status '0' exists for the spid. A SQL error also
            // gives false, the same answer as "cannot unsubscribe".
            return pdb.executePreparedForObject(Integer.class) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 查询产融优惠生效状态
     * @param userid
     * @param productId
     * @return
     */
    public EcbProductInfo queryEcb(String userid, String productId) throws SQLException {
        // The userid argument is matched against serialnumber. Aliases rename the columns to
        // EcbProductInfo property names, and the discount dates come back as 14-digit strings.
        String sql = "select productId,productName,DISCNTPACKAGEID packageCode,DISCNTPACKAGENAME packageName,discntCode,discntName, to_char(discntStartDate,'yyyymmddhh24miss') discntStartDate, to_char(discntEndDate,'yyyymmddhh24miss') discntEndDate,discntOrderState,DICNTVALUE discntValue from wosdk.TD_PRODUCT_ORDERSYN  where serialnumber=? and productId = ?";

        return SQLExecutor.queryObjectWithDBName(EcbProductInfo.class,"net3g",sql,userid,productId);
    }
}
