/*
 * Reads and updates redeem-user retry rows in the net3g database. getRedeemUserList picks rows
 * with status 2 or 3, fewer than three retries, no smstype, and an updatetime more than ten
 * minutes ago (1/144 of a day), joined to an active TB_REDEEM_CONF row for the same spid.
 * updateType sets smstype to '0', which drops the row from that list.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 兑换券重试
 *
 */
@Component
public class RedeemUserDao {
    public List<HashMap> getRedeemUserList() throws SQLException {
        String sql = "select t.id,t.userid,t.retrycnt,t.spid,t.cpid,b.smscof from  TD_REDEEM_USER  t  join  TB_REDEEM_CONF  b on  t.smstype is null and t.spid=b.spid and b.STATUS='0'  where t.status in ('2','3')  and  t.retrycnt<3  and t.updatetime < sysdate-1/144";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, null);
    }

    /**
     * update TD_REDEEM_USER set smstype='0' where id=@id 按照3G域名修改表
     *
     * @throws SQLException
     */
    public void updateType(String id) throws SQLException {
        String sql = "update TD_REDEEM_USER  t set t.smstype='0' where id= ?";
        SQLExecutor.updateWithDBName("net3g", sql, id);
    }

    /**
     * update TD_REDEEM_USER set retrycnt=@retrycnt  where id=@id
     *
     * @throws SQLException
     */
    public void updateRetry(String id, String retry) throws SQLException {
        String sql = "update TD_REDEEM_USER  t set t.RETRYCNT= ? where id= ?";
        // Arguments follow placeholder order: retry fills RETRYCNT, then id fills the where
        // clause.
        SQLExecutor.updateWithDBName("net3g", sql, retry, id);
    }

}
