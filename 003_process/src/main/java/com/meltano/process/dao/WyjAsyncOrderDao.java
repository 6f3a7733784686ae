/*
 * Data access for an asynchronous order job. queryList picks waiting jobs (resultcode '1') older
 * than ten minutes, oldest first. The caller then updates each job's result code or insert time
 * and records outcomes with addWYJLog. updataTooLong returns jobs stuck in '2' for over twenty
 * minutes to '1' so queryList picks them again. queryOrderLog and queryRecList check recent order
 * logs and records.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.WyjLogBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class WyjAsyncOrderDao {
    private static Logger logger = Logger.getLogger("wyjAsyncOrder");

    public List<HashMap> queryList() throws SQLException {
        // 1/24/6 of a day is ten minutes, so a job waits at least that long after insertion before
        // it is picked.
        String sql = " select id,userid,province,area,cpid,spid,to_char(inserttime,'YYYY/MM/DD HH24:MI:SS') inserttime,resultcode,resultinfo,channel,extend1 from td_wyj_order_job where inserttime <SYSDATE -1/24/6 AND resultcode = '1' order by inserttime";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql);
    }

    public String getValue(String name) throws SQLException {
        String sql = "select value from TB_DICTIONRY_INFO where name = ?";
        return SQLExecutor.queryFieldWithDBName("net3g", sql, name);
    }

    public void addWYJLog(WyjLogBean wyjLogBean) throws SQLException {
        // cpid is always written as 'wyj', whatever the bean holds; the ID is a timestamp followed
        // by SEQ_COMMON6.
        String sql = "insert into TD_WYJ_ORDER_REC (id,userid,province,area,cpid,spid,resultcode,resultinfo,channel,extend1) values (TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS')||SEQ_COMMON6.NEXTVAL,#[userid],#[province],#[area],'wyj',#[spid],#[resultcode],#[resultinfo],#[channel],#[extend1])";
        SQLExecutor.insertBean("net3g", sql, wyjLogBean);
    }

    public void updataResultCode(String id, String resultcode) throws SQLException {
        String sql = "update td_wyj_order_job set resultcode = ? where id = ?";
        SQLExecutor.updateWithDBName("net3g", sql, resultcode, id);
    }

    public List<HashMap> queryRecList() throws SQLException {
        // Covers records ordered in the last ten minutes up to now.
        String sql = "select id,userid,province,area,cpid,spid,to_char(ordertime,'YYYY/MM/DD HH24:MI:SS') ordertime,resultcode,resultinfo,channel,extend1 from td_wyj_order_rec where ordertime >SYSDATE -1/24/6 and ordertime < sysdate";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql);
    }

    public void updataInserttime(String id, String inserttime) throws SQLException {
        // The format matches the one queryList outputs, so an inserttime read there can be written
        // back unchanged.
        String sql = "update td_wyj_order_job set inserttime = to_date(?,'YYYY/MM/DD HH24:MI:SS') where id = ?";
        SQLExecutor.updateWithDBName("net3g", sql, inserttime, id);
    }

    public int updataTooLong() {
        int res = 0;
        // 1/24/3 of a day is twenty minutes. On a SQL error the trace is printed and 0 is
        // returned.
        String sql = "update td_wyj_order_job set resultcode = '1' where resultcode = '2' and inserttime <sysdate-1/24/3";
        try {
            Object obj = SQLExecutor.updateWithDBName("net3g", sql, (Object[]) null);
            res = (Integer) obj;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean queryOrderLog(String userid, String spid, String inserttime) throws SQLException {
        // Matches a failed (status '1') order log on channel 'kf' within one minute either side of
        // inserttime, with errorinfo containing the given text. Inserttime is bound twice for the
        // two ends of the window.
        String sql = "select count(1) from net3g.tl_order_log where userid = ? and spid  = ? and status = '1' and channel = 'kf' \n" +
                "and inserttime between to_date(?,'YYYY/MM/DD HH24:MI:SS')-1/24/60 \n" +
                "and  to_date(?,'YYYY/MM/DD HH24:MI:SS')+1/24/60 and errorinfo like '%不订购违约金产品%'";

        // An unreadable count defaults to 0, which gives false.
        return NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, userid, spid, inserttime, inserttime),0) > 0 ;
    }


}
