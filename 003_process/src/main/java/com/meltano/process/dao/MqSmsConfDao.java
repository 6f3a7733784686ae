/*
 * Reads active SMS settings from TB_MQ_SMS_CONF and checks subscriptions in td_order_relations,
 * all through SQLExecutor on the "net3g" database. The two configuration lookups are Spring-cached
 * under "MqSmsConf", so the database is read only on a cache miss, while the two order checks
 * query every time.
 */
package com.meltano.process.dao;

import com.meltano.common.dao.CacheableDao;
import com.meltano.common.support.cache.annotation.CacheName;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheName("MqSmsConf")
public class MqSmsConfDao extends CacheableDao {

    @Cacheable("MqSmsConf")
    public List<HashMap> getConfList() throws SQLException {
        System.out.println("查询数据库短信配置信息");

        // DECODE sets flag to 1 when SENDTIME is present and to 0 when it is null, so sorting by
        // flag descending lists rows that have a send time before rows that do not.
        String sql = "" +
                "SELECT T.BUSITYPE,T.CHANNEL,T.CPID,T.EXTEND1,T.EXTEND2,T.PARAMS,T.SMSTXT,T.SPID,T.STYLE,T.SUBCHANNEL,T.PROVINCE,T.STAFFID " +
                ",T.SENDTIME,DECODE(T.SENDTIME, null,0, 1) flag " +
                "FROM TB_MQ_SMS_CONF T WHERE T.STATUS = '0'   order By flag  desc";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, null);
    }

    /**
     * The cache key is contentid, so each id keeps its own cached row next to the no-argument list
     * in the same "MqSmsConf" cache.
     */
    @Cacheable(value = "MqSmsConf", key = "#contentid")
    public HashMap getConfList(String contentid) throws SQLException {
        System.out.println("查询数据库短信配置信息");

        String sql = "" +
                "SELECT T.BUSITYPE,T.CHANNEL,T.CPID,T.EXTEND1,T.EXTEND2,T.PARAMS,T.SMSTXT,T.SPID,T.STYLE FROM TB_MQ_SMS_CONF T WHERE T.STATUS = '0' AND T.ID=? ";
        return SQLExecutor.queryObjectBeanWithDBName(HashMap.class, "net3g", sql, contentid);
    }

    /**
     * 根据userid判断订购渠道
     *
     * @param userid 用户号
     * @param spid   产品编码
     * @return 订购渠道不为tbcjhd时返回true
     */
    public boolean getChannel(String userid, String spid) throws SQLException {
        String sql = "select orderchannel from td_order_relations where userid=?  and spid=? and status='0' ";

        // Any orderchannel value other than exactly "tbcjhd" gives true.
        return !"tbcjhd".equals(
                SQLExecutor.queryFieldWithDBName("net3g", sql, userid, spid));
    }


    /**
     * 判断是否存在id时间与订购时间相差不足5分钟的有效订购关系
     */
    public boolean isSendSms(String userid, String spid) throws SQLException {
        // The first 14 characters of id are read as a yyyyMMddHH24MISS timestamp, and the day
        // difference from ordertime times 86400 gives seconds. For example, an id time 4 minutes
        // after ordertime gives 240, which is under 300 and so is counted.
        String sql = "select count(*)  from td_order_relations where userid=? and status='0' and  spid=? and ceil((to_date(substr(id,1,14),'yyyyMMddHH24MISS')-ordertime)* 24 * 60 * 60)<300 ";

        return Integer.parseInt(SQLExecutor.queryFieldWithDBName("net3g", sql, userid, spid)) > 0;
    }
}
