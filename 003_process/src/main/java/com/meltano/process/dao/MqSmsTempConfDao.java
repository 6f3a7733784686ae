/*
 * Loads SMS template configuration, joined with product, provider and template tables, from the
 * "net3g" database, and records and checks follow-up sends and order relations. The read-only
 * lookups are Spring-cached, each query under its own cache name, so repeated calls with the same
 * arguments skip the database. The update, insert and retry checks always run their SQL.
 */
package com.meltano.process.dao;

import com.meltano.common.dao.CacheableDao;
import com.meltano.common.support.cache.annotation.CacheName;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheName("MqSmsConf")
public class MqSmsTempConfDao extends CacheableDao {

    /**
     * Cached per busitype, and the row comes back as a single map.
     */
    @Cacheable(value = "getChannelConfByBusitype", key = "#busitype")
    public HashMap getChannelConfByBusitype(String busitype) throws SQLException {
        String sql = "" +
                " SELECT * FROM TB_SMSTEMP_TRANCHANNEL_CONF T1 WHERE T1.STATUS = '0' AND T1.BUSITYPE = ? ";
        return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, busitype);
    }

    /**
     * 获取短信模板配置信息
     */
    @Cacheable(value = "mqsmstempconf", key = "#spid+'-'+#busitype")
    public List<HashMap> getConfListBySpid(String spid, String busitype) throws SQLException {
        String sql = "" +
                " SELECT  T1.CPID, T1.SPID, T1.CHANNEL, T1.SUBCHANNEL, T1.PROVINCE, T1.BUSITYPE, T1.TEMPTYPE, T1.MQPARAMSMAPP ,  " +
                " TO_CHAR(T1.STARTTIME, 'YYYYMMDDHH24MISS') STARTTIME, TO_CHAR(T1.ENDTIME,'YYYYMMDDHH24MISS') ENDTIME,  " +
                " T2.SPNAME, TO_CHAR(T2.PRICE) PRICE, TO_CHAR(T2.MAXFLOW) MAXFLOW,  " +
                " T3.SMSCPNAME,  " +
                " T4.SMSTEMPID, T4.PARAMS, T4.PARAMSMAPP  " +
                " FROM TB_MQ_SMSTEMP_CONF T1  " +
                " LEFT JOIN TB_SP_INFO T2 ON T1.SPID = T2.SPID  " +
                " LEFT JOIN TB_CP_INFO T3 ON T1.CPID = T3.CPID  " +
                " LEFT JOIN TB_SMSTEMP_CONF T4 ON T1.TEMPTYPE = T4.TEMPTYPE AND T4.STATUS = '0'  " +
                " WHERE  T1.STATUS = '0' AND T1.SPID = ? AND T1.BUSITYPE = ?  " +
                " ORDER BY T1.INSERTTIME DESC ";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, spid, busitype);
    }

    /**
     * 获取短信模板(TB_MQ_SECSMSTEMP_CONF)配置信息
     */
    @Cacheable(value = "mqsmssectempconf", key = "#spid+'-'+#busitype")
    public List<HashMap> getSecConfListBySpid(String spid, String busitype) throws SQLException {
        String sql = "" +
                " SELECT  T1.CPID, T1.SPID, T1.CHANNEL, T1.SUBCHANNEL, T1.PROVINCE, T1.BUSITYPE, T1.TEMPTYPE, T1.MQPARAMSMAPP , T1.SMSWGNAME, " +
                " TO_CHAR(T1.STARTTIME, 'YYYYMMDDHH24MISS') STARTTIME, TO_CHAR(T1.ENDTIME,'YYYYMMDDHH24MISS') ENDTIME,  " +
                " T2.SPNAME, TO_CHAR(T2.PRICE) PRICE, TO_CHAR(T2.MAXFLOW) MAXFLOW,  " +
                " T3.SMSCPNAME,  " +
                " T4.SMSTEMPID, T4.PARAMS, T4.PARAMSMAPP  " +
                " FROM TB_MQ_SECSMSTEMP_CONF T1  " +
                " LEFT JOIN TB_SP_INFO T2 ON T1.SPID = T2.SPID  " +
                " LEFT JOIN TB_CP_INFO T3 ON T1.CPID = T3.CPID  " +
                " LEFT JOIN TB_SMSTEMP_CONF T4 ON T1.TEMPTYPE = T4.TEMPTYPE AND T4.STATUS = '0'  " +
                " WHERE  T1.STATUS = '0' AND T1.SPID = ? AND T1.BUSITYPE = ?  " +
                " ORDER BY T1.INSERTTIME DESC ";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, spid, busitype);
    }


    /**
     * 更新同步等待表TD_HUASHENGSYNC_WAIT：
     * 将pushhour小时内插入、RESULTCODE为3的记录置为1，pushhour为空或非数字时按1小时处理
     */
    public boolean updHuaShengWaitInfo(String userid, String spid, String busitype, String pushhour) {

        try {
            String ordertype = "";
            // Prefix checks such as indexOf("tran_succ") == 0 also match longer types, so
            // "cap_tran_succ_x" maps to "0". "vs_" types match only exactly. A null busitype
            // throws at the first indexOf, and the outer catch turns that into false.
            if ("tran_succ".equals(busitype) || "ftp_tran_succ".equals(busitype) || "cap_tran_succ".equals(busitype) || "vac_tran_succ".equals(busitype) ||
                    "kafka_tran_succ".equals(busitype) || "vs_tran_succ".equals(busitype) || busitype.indexOf("tran_succ") == 0 || busitype.indexOf("ftp_tran_succ") == 0 ||
                    busitype.indexOf("cap_tran_succ") == 0 || busitype.indexOf("vac_tran_succ") == 0 || busitype.indexOf("kafka_tran_succ") == 0) {
                //订购成功
                ordertype = "0";
            } else if ("cancel_succ".equals(busitype) || "ftp_cancel_succ".equals(busitype) || "cap_cancel_succ".equals(busitype) || "vac_cancel_succ".equals(busitype)  ||
                    "kafka_cancel_succ".equals(busitype)||"vs_cancel_succ".equals(busitype)|| busitype.indexOf("cancel_succ") == 0|| busitype.indexOf("ftp_cancel_succ") == 0 ||
                    busitype.indexOf("cap_cancel_succ") == 0 || busitype.indexOf("vac_cancel_succ") == 0 || busitype.indexOf("kafka_cancel_succ") == 0) {
                //退订
                ordertype = "1";
            }

            if (StringUtils.isEmpty(pushhour)) {
                pushhour = "1";
            } else {
                try {
                    // The parse only validates the value, and the original string is still bound.
                    // For example, "6" stays "6", while "abc" becomes "1".
                    Integer.parseInt(pushhour);
                } catch (Exception e) {
                    pushhour = "1";
                }
            }
            // A busitype that is neither a subscribe type nor a cancel type makes no update.
            if ("".equals(ordertype)) {
                return false;
            } else {
                // SYSDATE - ?/24 subtracts pushhour hours, so pushhour "6" matches rows inserted
                // within the last six hours.
                String sql = "" +
                        " UPDATE TD_HUASHENGSYNC_WAIT SET RESULTCODE = '1' , UPDTIME = SYSDATE WHERE RESULTCODE = '3' " +
                        " AND INSERTTIME > SYSDATE - ?/24  AND USERID = ? AND SPID = ? AND ORDERTYPE = ? ";
                Object obj = SQLExecutor.updateWithDBName("net3g", sql, pushhour, userid, spid, ordertype);

                // True when at least one waiting row moved from 3 to 1. Any exception is printed
                // and reported as false.
                return (int) obj > 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cached per busitype. Product and provider are joined through HYSPID and PHCPID rather than
     * through SPID and CPID.
     */
    @Cacheable(value = "qryCancelYxConf", key = "#busitype")
    public List<HashMap> qryCancelYxConf(String busitype) throws SQLException {
        String sql = "" +
                " SELECT  T1.PHCPID, T1.HYSPID, T1.BUSITYPE, T1.TEMPTYPE, T1.MQPARAMSMAPP ,  " +
                " T2.SPNAME, TO_CHAR(T2.PRICE) PRICE, TO_CHAR(T2.MAXFLOW) MAXFLOW,  " +
                " T3.SMSCPNAME,  " +
                " T4.SMSTEMPID, T4.PARAMS, T4.PARAMSMAPP  " +
                " FROM TB_SMSTEMP_CANCELYX_CONF T1  " +
                " LEFT JOIN TB_SP_INFO T2 ON T1.HYSPID = T2.SPID  " +
                " LEFT JOIN TB_CP_INFO T3 ON T1.PHCPID = T3.CPID  " +
                " LEFT JOIN TB_SMSTEMP_CONF T4 ON T1.TEMPTYPE = T4.TEMPTYPE AND T4.STATUS = '0'  " +
                " WHERE  " +
                " T1.STATUS = '0' AND T1.BUSITYPE = ?  " +
                " ORDER BY T1.INSERTTIME DESC ";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, busitype);
    }

    public boolean addCancelyxRec(HashMap<String, String> params) throws SQLException {
        // The ID is the current 14-digit timestamp followed by the next SEQ_COMMON6 value, so rows
        // inserted in the same second still get different IDs.
        String sql = "" +
                "INSERT INTO TD_SMSTEMP_CANCELYX_REC " +
                "(ID, USERID, SPID, SPNAME, PHCPID, VARGS, BUSITYPE, RESULTCODE, ERRORINFO, OUTPARAMS, HYSPID)  " +
                "VALUES(TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') || SEQ_COMMON6.NEXTVAL,?,?,?,?,?,?,?,?,?,?)";
        // The map keys must be the upper-case column names, and a key that is absent gives get a
        // null argument.
        Object obj = SQLExecutor.insertWithDBName("net3g", sql,
                params.get("USERID"), params.get("SPID"), params.get("SPNAME"), params.get("PHCPID"),
                params.get("VARGS"), params.get("BUSITYPE"), params.get("RESULTCODE"), params.get("ERRORINFO")
                , params.get("OUTPARAMS"), params.get("HYSPID")
        );
        return (int) obj > 0;
    }

    /**
     * The method returns true when the user has no successful record for hyspid, or when the
     * current time is past the latest success plus num months.
     */
    public boolean hasRetrySendSms(String userid, String hyspid, Integer num) throws SQLException {
        boolean res = true;
        // MAX over no matching rows yields NULL, so sendtime is empty and res stays true.
        String sql = "" +
                " SELECT TO_CHAR(ADD_MONTHS(MAX(INSERTTIME), ? ),'YYYYMMDDHH24MISS') SENDTIME FROM TD_SMSTEMP_CANCELYX_REC  " +
                " WHERE USERID = ? AND HYSPID = ? AND RESULTCODE = '0' ";
        String sendtime = SQLExecutor.queryFieldWithDBName("net3g", sql, num, userid, hyspid);

        if (!StringUtils.isEmpty(sendtime)) {
            res = false;
            String currtime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Both values are fixed-width yyyyMMddHHmmss numbers, so comparing them as numbers
            // follows time order. For example, with num 1, a current time before the month after
            // the last success gives false.
            if (Long.parseLong(currtime) > Long.parseLong(sendtime)) {
                res = true;
            }
        }
        return res;
    }


    public boolean hasRetryOrder(String userid, String spid, Integer num) throws SQLException {
        String sql = "" +
                " SELECT COUNT(1) CNT FROM TD_ORDER_RELATIONS  " +
                " WHERE USERID = ? AND SPID = ? AND SYSDATE > TO_DATE(TO_CHAR(ADD_MONTHS(ORDERTIME, ? ),'YYYYMM'),'YYYYMM') ";
        if (Integer.parseInt(SQLExecutor.queryFieldWithDBName("net3g", sql, userid, spid, num)) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls hasRetrySendSms on an instance built directly, outside Spring, and prints the result
     * for a sample user and product with a one-month window.
     */
    public static void main(String[] args) {
        MqSmsTempConfDao dao = new MqSmsTempConfDao();
        try {
            System.out.println(dao.hasRetrySendSms("13000000000", "1011", 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
