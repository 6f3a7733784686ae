/*
 * Data access for Kuaishou orders, push records, first-month calculation rows and activation
 * status, all run against the "net3g" datasource through SQLExecutor's static calls or a
 * PreparedDBUtil that returns at most `rows` results from offset 0. The class holds no fields, so
 * each method is one independent SQL statement and callers must sequence them. First-month rows
 * follow a claim protocol: updFirstMonthExecing sets RESULTCODE '2', and updFirstMonthRc only
 * changes rows still at '2'. Client-record rows go the same way, from '1' or '3' to '2' through
 * updOrdertMonth and then to a final code through updOrderValidData. Update methods that return
 * boolean report whether at least one row matched.
 */
package com.meltano.process.dao;

import com.alibaba.fastjson.JSONObject;
import com.meltano.process.bean.KuaiShouActivationBean;
import com.meltano.process.bean.KuaishouPushBean;
import com.meltano.process.bean.OrderRealationBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class KuaishouDao {

    /**
     * Stamps the push row's outcome with the database clock; SQLExecutor returns the affected-row
     * count as an Object, so it is parsed from its string form, and false means no row had that
     * ID.
     */
    public boolean updatePush(String pushid, String resultcode, String resultinfo) throws SQLException {


        String sql = "UPDATE TD_KAFKA_KUAISHOU_PUSH SET RESULTCODE = ? , RESULTINFO = ? , PUSHTIME = SYSDATE WHERE ID = ? ";

        Object o = SQLExecutor.updateWithDBName("net3g", sql,
                resultcode,
                resultinfo,
                pushid
        );

        if (Integer.parseInt(o.toString()) > 0) return true;

        return false;

    }

    public boolean queryPush(String pushid) throws SQLException {

        String sql = " SELECT COUNT(1) CNT FROM TD_KAFKA_KUAISHOU_PUSH WHERE " +
                " RESULTCODE = '1' AND ID = ? ";

        // COUNT(1) always yields exactly one row, so cnt is never null; true only when this ID
        // exists with RESULTCODE '1'.
        Integer cnt = SQLExecutor.queryObjectWithDBName(Integer.class, "net3g", sql, pushid);
        if (cnt > 0) return true;

        return false;

    }

    public List<HashMap> queryPush(String userid, String month, String pushtype) throws SQLException {

        String sql = "SELECT SERIAL_NUMBER, SPIDS, RESULTCODE,PUSHTYPE,RESULTINFO,PUSHMONTH FROM TD_KAFKA_KUAISHOU_PUSH" +
                " WHERE SERIAL_NUMBER = ? AND PUSHMONTH = ? AND PUSHTYPE = ? ";

        // Every column is returned under its upper-case SQL name as a HashMap key; unlike the
        // two-argument overload, RESULTINFO is included and any single push type can be filtered.
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql,
                userid, month, pushtype);

    }

    public List<HashMap> queryPush(String userid, String month) throws SQLException {

        String sql = "SELECT SERIAL_NUMBER, SPIDS, RESULTCODE,PUSHTYPE,PUSHMONTH FROM TD_KAFKA_KUAISHOU_PUSH" +
                " WHERE SERIAL_NUMBER = ? AND PUSHMONTH = ? AND PUSHTYPE IN ('1','2') ";

        // Restricts to push types '1' and '2' and omits RESULTINFO, so callers must not read that
        // key from these maps.
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql,
                userid, month);

    }

    //获取ID：时间戳 + 序列
    public String getNo() throws SQLException {
        // The 14-digit 24-hour timestamp is concatenated with the sequence value as a string, so
        // the ID's length grows with the sequence; uniqueness within one second depends on
        // SEQ_COMMON6 alone.
        String sql = "SELECT TO_CHAR(SYSDATE,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval ID FROM DUAL ";
        return SQLExecutor.queryFieldWithDBName("net3g", sql, null);
    }

    // 根据userid和spid查询订购关系

    public List<HashMap> findOrderRelaBySpid(String userid, String spid) throws SQLException {

        // STATUS is derived in SQL: '0' when ENDTIME is null, '1' while ENDTIME is now or later,
        // '2' once it has passed; times come back as 14-digit strings, and a null time stays null.
        String sql = " SELECT CPID,SPID,USERID, TO_CHAR(ORDERTIME, 'yyyymmddhh24miss') ORDERTIME, " +
                " TO_CHAR(endtime, 'yyyymmddhh24miss') endtime, TO_CHAR(CANCELTIME, 'yyyymmddhh24miss') CANCELTIME,  " +
                " (case when endtime is null then '0' when endtime >= sysdate then '1' else '2' end) STATUS" +
                " FROM TD_ORDER_RELATIONS WHERE CPID = 'kuaishou' AND USERID = ? AND SPID = ? ";

        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, userid, spid);
    }

    // 插入推送表

    public void insertPush(KuaishouPushBean bean) throws SQLException {

        // The #[name] placeholders are bound by name from the bean's properties, so
        // KuaishouPushBean needs matching lower-case property names; INSERTTIME always comes from
        // the database clock.
        String sql = "INSERT INTO TD_KAFKA_KUAISHOU_PUSH(ID,SERIAL_NUMBER,PUSHTYPE,SPIDS ,PUSHMONTH ,RESULTCODE ,RESULTINFO, INSERTTIME) " +
                "  VALUES(#[id],#[serial_number],#[pushtype],#[spids],#[pushmonth],#[resultcode],#[resultinfo], SYSDATE )";

        SQLExecutor.insertBean("net3g", sql, bean);
    }


    public void insertPushZx(KuaishouPushBean bean) throws SQLException {

        // Same column layout and binding as insertPush, but the row lands in the KCZX schema table
        // while still using the "net3g" connection, so that connection needs insert rights there.
        String sql = "INSERT INTO KCZX.TD_KAFKA_KUAISHOU_PUSH_ZX(ID,SERIAL_NUMBER,PUSHTYPE,SPIDS ,PUSHMONTH ,RESULTCODE ,RESULTINFO, INSERTTIME) " +
                "  VALUES(#[id],#[serial_number],#[pushtype],#[spids],#[pushmonth],#[resultcode],#[resultinfo], SYSDATE )";

        SQLExecutor.insertBean("net3g", sql, bean);
    }


    public List<HashMap> getFirstMonthReal() throws SQLException {

        // Active means no end time, or an end time not yet reached; there is no row cap, so the
        // whole matching set is loaded into memory.
        String sql = "SELECT USERID,SPID FROM TD_ORDER_RELATIONS WHERE CPID = 'kuaishou' AND (ENDTIME IS NULL OR ENDTIME >= SYSDATE) ";

        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, null);

    }

    public List<HashMap> getFirstMonthRealByPart(String partition) throws SQLException {

        // The partition name is spliced into the SQL text rather than bound, so it must be an
        // existing partition name of TD_ORDER_RELATIONS; DISTINCT collapses repeated USERID and
        // SPID pairs within that partition.
        String sql = " SELECT DISTINCT USERID,SPID FROM TD_ORDER_RELATIONS PARTITION(" + partition + ")" +
                " WHERE CPID = 'kuaishou' AND (ENDTIME IS NULL OR ENDTIME >= SYSDATE) ";

        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, null);

    }

    // 按分区获取已到计算时间的首月数据
    public List<HashMap> getFirstMonthByPart(String partition, int rows) throws SQLException {

        // Picks rows that updFirstMonthRc has returned to RESULTCODE '1' with a CALCULATEDATE,
        // once that date is at or before now; rows without a date are left to getOrderPushNew.
        String sql = new StringBuilder()
                .append(" SELECT ID, USERID, SPID, TO_CHAR(CALCULATEDATE,'YYYYMMDDHH24MISS') CALCULATEDATE FROM TD_KUAISHOU_FIRSTMONTH PARTITION(").append(partition).append(") ")
                .append(" WHERE RESULTCODE = '1' AND CALCULATEDATE IS NOT NULL AND SYSDATE >= CALCULATEDATE  ")
                .toString();

        PreparedDBUtil pdb = new PreparedDBUtil();

        return pdb.executeSelectForList("net3g", sql, 0, rows, HashMap.class);

    }

    // 先取未更新过的记录，再取已更新过的记录

    public List<HashMap> getOrderPushNew(int rows) throws SQLException {

        // Both branches exclude rows that already have a CALCULATEDATE; the `rows` cap applies to
        // the combined UNION ALL result, so updated rows are reached only when the never-updated
        // group is smaller than the cap.
        String sql = " SELECT * FROM (SELECT ID, USERID, SPID, TO_CHAR(CALCULATEDATE,'YYYYMMDDHH24MISS') CALCULATEDATE, UPDTIME FROM TD_KUAISHOU_FIRSTMONTH " +
                " WHERE RESULTCODE = '1' AND CALCULATEDATE IS NULL AND UPDTIME IS NULL ORDER BY INSERTTIME ) " +

                " UNION ALL  " +

                " SELECT * FROM (SELECT ID, USERID, SPID, TO_CHAR(CALCULATEDATE,'YYYYMMDDHH24MISS') CALCULATEDATE, UPDTIME FROM TD_KUAISHOU_FIRSTMONTH " +
                " WHERE RESULTCODE = '1' AND CALCULATEDATE IS NULL AND UPDTIME IS NOT NULL ORDER BY UPDTIME )";

        PreparedDBUtil pdb = new PreparedDBUtil();

        return pdb.executeSelectForList("net3g", sql, 0, rows, HashMap.class);

    }


    /**
     * Both statements require RESULTCODE '2', so a row not first claimed by updFirstMonthExecing
     * is never changed and the method returns false.
     */
    public boolean updFirstMonthRc(String id, String resultcode, String errorinfo, String realflag, String calculatedate) throws SQLException {


        Object o = null;

        String sql = "UPDATE TD_KUAISHOU_FIRSTMONTH SET RESULTCODE = ? , RESULTINFO = ? , UPDTIME = SYSDATE WHERE ID = ? AND RESULTCODE = '2' ";

        // Result "0" is stored as '1' together with REALFLAG and a CALCULATEDATE parsed from a
        // 14-digit string; for example ("x","0","ok","1",date) makes row x eligible for
        // getFirstMonthByPart once that date passes. Any other code is stored as given and leaves
        // CALCULATEDATE unset.
        if ("0".equals(resultcode)) {

            sql = "UPDATE TD_KUAISHOU_FIRSTMONTH SET RESULTCODE = ? , RESULTINFO = ? , REALFLAG = ? , UPDTIME = SYSDATE, CALCULATEDATE = TO_DATE(?, 'YYYYMMDDHH24MISS') WHERE ID = ?  AND RESULTCODE = '2' ";

            resultcode = "1";

            o = SQLExecutor.updateWithDBName("net3g", sql,
                    resultcode,
                    errorinfo,
                    realflag,
                    calculatedate,

                    id
            );

        } else {
            o = SQLExecutor.updateWithDBName("net3g", sql,
                    resultcode,
                    errorinfo,
                    id
            );
        }

        if (Integer.parseInt(o.toString()) > 0) return true;

        return false;

    }

    public boolean updFirstMonthExecing(String id) throws SQLException {

        // No guard on the current RESULTCODE, so this claims a row whatever its state and also
        // refreshes UPDTIME; true only means the ID exists.
        String sql = "UPDATE TD_KUAISHOU_FIRSTMONTH SET RESULTCODE = '2' , UPDTIME = SYSDATE WHERE ID = ?  ";

        Object o = SQLExecutor.updateWithDBName("net3g", sql, id);

        if (Integer.parseInt(o.toString()) > 0) return true;

        return false;

    }

    // 查询用户有效且已配置AOP的快手订购关系

    public List<HashMap> getRealByUserid(String userid) throws SQLException {

        // Only orders whose SPID has a TB_SP_AOP_CONFIG row are returned, newest first; ORDERMONTH
        // is the 6-digit year and month of the same ORDERTIME.
        String sql = " SELECT USERID, SPID, TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME,TO_CHAR(ORDERTIME,'YYYYMM') ORDERMONTH" +
                " FROM TD_ORDER_RELATIONS " +
                " WHERE USERID = ? " +
                " AND CPID = 'kuaishou' " +
                " AND (ENDTIME IS NULL OR ENDTIME >= SYSDATE) " +
                " AND SPID IN (SELECT SP_ID FROM TB_SP_AOP_CONFIG) " +
                " ORDER BY ORDERTIME DESC ";

        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, userid);
    }


    //推送快手

    // 拿到数据
    public List<HashMap> getOrderPush() throws SQLException {

        // Returns at most 1000 STATUS '1' rows, oldest order first, so a larger backlog is drained
        // over several calls once updOrderPush moves processed rows off '1'.
        String sql = "SELECT ID,USERID,SPID,TO_CHAR(ORDERTIME, 'YYYYMMDDHH24MISS') ORDERTIME FROM TD_KUAISHOU_ORDER WHERE STATUS = '1' ORDER BY ORDERTIME";

        PreparedDBUtil pdb = new PreparedDBUtil();

        return pdb.executeSelectForList("net3g", sql, 0, 1000, HashMap.class);

    }

    public boolean updOrderPush(String id, String status, String procinfo) throws SQLException {


        // Sets status and processing info and stamps PROCTIME; true only when the ID exists.
        String sql = "UPDATE TD_KUAISHOU_ORDER SET STATUS = ?  , PROCINFO = ? , PROCTIME = SYSDATE WHERE ID = ? ";

        Object o = SQLExecutor.updateWithDBName("net3g", sql,
                status,
                procinfo,
                id
        );

        if (Integer.parseInt(o.toString()) > 0) return true;

        return false;

    }

    public boolean updOrderPush(String id, String status, String procinfo, String totaltime, String pushid) throws SQLException {


        // Also records TOTALTIME and the PUSHID of the push record produced for this order.
        String sql = "UPDATE TD_KUAISHOU_ORDER SET STATUS = ?  , PROCINFO = ? , TOTALTIME = ? , PUSHID = ? , PROCTIME = SYSDATE WHERE ID = ? ";

        Object o = SQLExecutor.updateWithDBName("net3g", sql,
                status,
                procinfo,
                totaltime,
                pushid,
                id
        );

        if (Integer.parseInt(o.toString()) > 0) return true;

        return false;

    }

    // 查询RESULTCODE为1的推送记录
    public List<HashMap> qryProcPushList() throws SQLException {

        // Only push type '0' rows still at RESULTCODE '1', oldest inserted first, capped at 800
        // per call.
        String sql = " SELECT ID,SERIAL_NUMBER,PUSHTYPE,PUSHMONTH,SPIDS FROM NET3G.TD_KAFKA_KUAISHOU_PUSH " +
                "WHERE PUSHTYPE = '0' AND RESULTCODE = '1' ORDER BY INSERTTIME ";

        PreparedDBUtil pdb = new PreparedDBUtil();

        return pdb.executeSelectForList("net3g", sql, 0, 800, HashMap.class);

    }

    public List<HashMap> qryProcPushListAll() throws SQLException {

        // No ORDER BY, so when more than 800 rows are at RESULTCODE '1' the subset returned is
        // whatever order the database produces.
        String sql = " SELECT ID,SERIAL_NUMBER,PUSHTYPE,PUSHMONTH,SPIDS FROM NET3G.TD_KAFKA_KUAISHOU_PUSH " +
                "WHERE RESULTCODE = '1' ";

        PreparedDBUtil pdb = new PreparedDBUtil();

        return pdb.executeSelectForList("net3g", sql, 0, 800, HashMap.class);

    }

    // 获取fakeid
    public String getFakeid(String userid, String cpid) throws SQLException {

        String fakeid = null;
        // FAKEIDS holds a JSON object keyed by CP ID; the stored text is trimmed, parsed, and the
        // value under `cpid` is returned.
        String sql = "SELECT FAKEIDS FROM TD_ORDER_RELATIONS WHERE USERID = ? AND CPID = ? AND FAKEIDS IS NOT NULL";

        fakeid = SQLExecutor.queryFieldWithDBName("net3g", sql, userid, cpid);

        // A null or empty column value is returned unchanged; a non-empty value that is not a JSON
        // object makes parseObject throw, and a missing key yields null.
        if (fakeid != null && !"".equals(fakeid)) {
            JSONObject fakeJson = JSONObject.parseObject(fakeid.trim());
            fakeid = fakeJson.getString(cpid);
        }

        return fakeid;

    }

    public boolean hasSync(String userid, String spid) throws SQLException {

        String res = null;

        // True only when a row for this user and SPID has SYNCSUCCEED '0' and the returned USERID
        // equals the argument.
        String sql = "SELECT USERID FROM TD_ORDER_RELATIONS WHERE USERID = ? AND SPID = ? AND SYNCSUCCEED = '0' ";

        res = SQLExecutor.queryFieldWithDBName("net3g", sql, userid, spid);

        if (res != null && userid.equals(res)) return true;

        return false;

    }

    public boolean hasSync(String id) throws SQLException {

        String res = null;

        // Same check keyed by relation ID: true when that ID exists with SYNCSUCCEED '0'.
        String sql = "SELECT ID FROM TD_ORDER_RELATIONS WHERE ID = ? AND SYNCSUCCEED = '0' ";

        res = SQLExecutor.queryFieldWithDBName("net3g", sql, id);

        if (res != null && id.equals(res)) return true;

        return false;

    }

    public String getSpidById(String id) throws SQLException {

        String res = null;

        String sql = "SELECT SPID FROM TD_ORDER_RELATIONS WHERE ID = ? ";

        res = SQLExecutor.queryFieldWithDBName("net3g", sql, id);

        return res;

    }

    public HashMap getOrderRealById(String id) throws SQLException {

        // Null ENDTIME or CANCELTIME come back as the literal text 'NULL', not a null value, so
        // callers compare against that string; STATUS uses the same 0/1/2 rule as
        // findOrderRelaBySpid.
        String sql = "SELECT SPID,USERID, TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME, " +
                " (CASE WHEN ENDTIME IS NULL THEN 'NULL' " +
                " ELSE TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') END) ENDTIME, " +
                " (CASE WHEN CANCELTIME IS NULL THEN 'NULL' " +
                " ELSE TO_CHAR(CANCELTIME,'YYYYMMDDHH24MISS') END) CANCELTIME, " +
                " (CASE WHEN ENDTIME IS NULL THEN '0' WHEN ENDTIME >= SYSDATE THEN '1' ELSE '2' END) STATUS " +
                " FROM TD_ORDER_RELATIONS WHERE ID = ? ";

        return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, id);

    }

    /**
     * True when at least one TB_SP_AOP_CONFIG row has this SP_ID; the same table filters
     * getRealByUserid.
     */
    public boolean hasAopConf(String spid) throws SQLException {

        // 检测 aop是否配置

        String sql = " SELECT COUNT(1) CNT FROM TB_SP_AOP_CONFIG WHERE SP_ID = ? ";

        Integer cnt = SQLExecutor.queryObjectWithDBName(Integer.class, "net3g", sql, spid);

        if (cnt > 0) return true;

        return false;

    }

    public boolean hasBackBusi(String spid) throws SQLException {

        // Only configuration rows with STATUS '0' count.
        String sql = "SELECT COUNT(1) CNT FROM TB_BACKBUSI_CONF WHERE STATUS = '0' AND SPID = ? ";

        Integer cnt = SQLExecutor.queryObjectWithDBName(Integer.class, "net3g", sql, spid);

        if (cnt > 0) return true;

        return false;

    }

    /**
     * Runs updFirstMonthExecing outside Spring by constructing the DAO directly, which works
     * because the class has no injected dependencies.
     */
    public static void main(String[] args) throws SQLException {
        KuaishouDao dao = new KuaishouDao();
        System.out.println(dao.updFirstMonthExecing("20201022095726288224A"));
    }

    public KuaiShouActivationBean getKSActivate(String orderid) throws SQLException {


        // Looks up by ORDERID but fills only the listed columns, so bean properties such as
        // RESULTCODE, STATUS or the order ID itself stay unset.
        String sql = "SELECT ID, USERID, SPNAME, SPID, ORDERTIME, ORDERCHANNEL, CANCELTIME from TD_KUAISHOU_VALID_STATUS where orderid = ? ";

        return SQLExecutor.queryObjectWithDBName(KuaiShouActivationBean.class, "net3g", sql, orderid);
    }


    public void updKSActivate(KuaiShouActivationBean activationBean) throws SQLException {

        // Time properties must be 14-digit yyyymmddhh24miss strings for to_date; UPDATETIME comes
        // from the bean while UPDTIME uses the database clock, and all rows with this ORDERID are
        // updated.
        String sql = "update TD_KUAISHOU_VALID_STATUS set " +
                "ORDERTIME = to_date(#[ordertime], 'yyyymmddhh24miss')," +
                "ORDERCHANNEL = #[orderchannel]," +
                "ORDERCHANNEL2 = #[orderchannel2]," +
                "CANCELTIME =to_date(#[canceltime], 'yyyymmddhh24miss') ," +
                "RESULTCODE = #[resultcode]," +
                "ERRORINFO = #[errorinfo], " +
                "DATA =#[data], " +
                "STATUS =#[status]," +
                "ACTYPE =#[actype] ," +
                "UPDATETIME =to_date(#[updatetime],'yyyymmddhh24miss')," +
                "UPDTIME = SYSDATE where orderid = #[orderid]";

        SQLExecutor.updateBean("net3g", sql, activationBean);
    }

    public void inserttimeKSActivate(KuaiShouActivationBean activationBean) throws SQLException {

        // Inserts a full activation row, including ORDERID, using the same date-string format as
        // updKSActivate; UPDTIME is not written here.
        String sql = "insert into TD_KUAISHOU_VALID_STATUS (ID, USERID,ORDERID, SPNAME, SPID, ORDERTIME, ORDERCHANNEL,ORDERCHANNEL2, CANCELTIME, RESULTCODE, ERRORINFO, DATA, STATUS, ACTYPE, UPDATETIME)\n" +
                "values (#[id], #[userid], #[orderid], #[spname], #[spid],  to_date(#[ordertime], 'yyyymmddhh24miss'), #[orderchannel],#[orderchannel2], to_date(#[canceltime], 'yyyymmddhh24miss'), #[resultcode], #[errorinfo], #[data], #[status], #[actype], to_date(#[updatetime], 'yyyymmddhh24miss'))";

        SQLExecutor.insertBean("net3g", sql, activationBean);
    }


    /**
     * 按分区获取RESULTCODE为1或3的订购记录
     */
    public List<KuaiShouActivationBean> getOrderByPart(String partition, int rows) throws SQLException {

        // The partition name is spliced into the SQL text, so it must name an existing partition
        // of TD_KUAISHOU_VALID_CLIENT_REC; rows come back newest order first, capped at `rows`.
        String sql = new StringBuilder()
                .append("select ORDERID,USERID,SPID,SPNAME,to_char(ORDERTIME ,'yyyymmddhh24miss') ORDERTIME,ORDERCHANNEL,ORDERCHANNEL2,to_char(CANCELTIME ,'yyyymmddhh24miss') CANCELTIME,RESULTCODE,ACTIVEMONTH from\n" +
                        "                net3g.TD_KUAISHOU_VALID_CLIENT_REC PARTITION(").append(partition).append(") \n")
                .append("                       where resultcode in ('1','3')\n")
                .append("                        order by ordertime desc")
                .toString();

        PreparedDBUtil pdb = new PreparedDBUtil();
        return pdb.executeSelectForList("net3g", sql, 0, rows, KuaiShouActivationBean.class);

    }

    /**
     * 锁定订购记录，将状态由1或3改为2
     */
    public void updOrdertMonth(String orderid) throws SQLException {

        // The RESULTCODE guard makes the claim match only rows still at '1' or '3'; the
        // affected-row count is discarded, so callers cannot tell from this call whether the row
        // was claimed.
        String sql = "UPDATE TD_KUAISHOU_VALID_CLIENT_REC SET RESULTCODE = '2' , UPDTIME = SYSDATE WHERE ORDERID = ? and RESULTCODE IN ('1','3') ";

        SQLExecutor.updateWithDBName("net3g", sql,
                orderid
        );

    }

    /**
     * 将已锁定（状态为2）的记录修改为指定状态
     */
    public Boolean updOrderValidData(String id, String resultcode) throws SQLException {

        // Despite the parameter name, `id` is matched against ORDERID; returns false when the row
        // is not currently at '2'.
        String sql = "UPDATE TD_KUAISHOU_VALID_CLIENT_REC SET RESULTCODE = ? , UPDTIME = SYSDATE WHERE ORDERID = ? and RESULTCODE = '2' ";

        Object o = SQLExecutor.updateWithDBName("net3g", sql,
                resultcode, id
        );

        return Integer.parseInt(o.toString()) > 0;
    }


    /**
     * 获取激活状态为1或3的快手订单
     */
    public List<KuaiShouActivationBean> getOrderKuaiShou(int rows) throws SQLException {


        // Candidates are SPs whose TB_SP_INFO row has CPTYPE '0', '1' or '3' and a name matching
        // the pattern; the decode picks UPDTIME, or INSERTTIME when it is null, as the
        // last-touched time, newest first.
        String sql = "SELECT ID, USERID,ACTICATIONSTATUS FROM TD_KUAISHOU_FIRSTMONTH A " +

                " LEFT JOIN net3g.TB_SP_INFO b on a.spid = b.spid " +

                " where a.SPID IN (SELECT SPID FROM net3g.TB_SP_INFO WHERE CPTYPE IN ('0', '1', '3') and SPNAME like '%\u5feb\u624b%') and decode(updtime,null,inserttime,updtime) <= SYSDATE " +
                " and ACTICATIONSTATUS in (1,3) " +
                " order by decode(updtime,null,inserttime,updtime) desc ";

        PreparedDBUtil pdb = new PreparedDBUtil();

        return pdb.executeSelectForList("net3g", sql, 0, rows, KuaiShouActivationBean.class);
    }

    /**
     * 获取状态为1且超过7天未更新的订单
     */
    public List<KuaiShouActivationBean> getUnActivationStatus(int rows) throws SQLException {

        // ORDERID is aliased to ID, so the bean's id property carries the order ID; a row
        // qualifies when its last-touched time is more than 7 days ago, oldest first.
        String sql = "select ORDERID ID,USERID from TD_KUAISHOU_VALID_STATUS where status = 1  and decode(updtime,null,inserttime,updtime) < (sysdate - 7) order by decode(updtime,null,inserttime,updtime)";

        PreparedDBUtil pdb = new PreparedDBUtil();

        return pdb.executeSelectForList("net3g", sql, 0, rows, KuaiShouActivationBean.class);
    }

    /**
     * 将激活状态为1或3的订单修改为指定状态
     */
    public void updOrderKuaiShouDataToTwo(String id, String acticationstatus) throws SQLException {

        // Stores whatever status is passed, not only '2'; only rows at '1' or '3' change, and the
        // affected-row count is discarded.
        String sql = "UPDATE TD_KUAISHOU_FIRSTMONTH SET acticationstatus = ?  WHERE ID = ?  AND acticationstatus in ('1','3')";

        SQLExecutor.updateWithDBName("net3g", sql,
                acticationstatus,
                id
        );

    }

    /**
     * 将激活状态为2的订单修改为指定状态
     */
    public boolean updOrderKuaiShouData(String id, String acticationstatus) throws SQLException {

        // The second step after a claim: only rows at '2' are changed, and false means the row was
        // not in that state.
        String sql = "UPDATE TD_KUAISHOU_FIRSTMONTH SET acticationstatus = ?  WHERE ID = ?  AND acticationstatus = '2' ";

        Object o = SQLExecutor.updateWithDBName("net3g", sql,
                acticationstatus,
                id
        );

        return Integer.parseInt(o.toString()) > 0;

    }

    /**
     * 根据ID获取订购关系
     */
    public OrderRealationBean getOrderRealationById(String id) throws SQLException {

        // The LEFT JOIN keeps the relation even without a TB_SP_INFO match, in which case spname
        // is null; dates come back as 14-digit strings.
        String sql = "SELECT a.id,a.userid,a.spid,b.spname,to_char(a.ORDERTIME ,'yyyymmddhh24miss') ORDERTIME,\n" +
                "                a.ORDERCHANNEL,a.ORDERCHANNEL2,to_char(a.canceltime ,'yyyymmddhh24miss') canceltime\n" +
                "        FROM td_order_relations a LEFT JOIN TB_SP_INFO b\n" +
                "        ON a.spid = b.spid\n" +
                "        WHERE  a.id = ?";
        return SQLExecutor.queryObjectWithDBName(OrderRealationBean.class, "net3g", sql, id);

    }


}
