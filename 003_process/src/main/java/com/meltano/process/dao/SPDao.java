/*
 * Looks up product rows in TB_SP_INFO, and rows linked through TB_SP_CP, on the net3g database.
 * getValue reads ERRORHANDLE for an spid and is cached per spid in the Spring cache "SPDao".
 * querySpByProductId maps the row for a vacproductid into an SpBean. getSubSpInfo and getFhGoods
 * return rows as column maps.
 */
package com.meltano.process.dao;

import com.meltano.common.support.cache.annotation.CacheName;
import com.meltano.process.bean.SpBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * 订购关系生效

 */
@Component
@CacheName("SPDao")
public class SPDao {
    @Cacheable(value = "SPDao", key = "#spid")
    public int getValue(String spid) throws SQLException {
        String sql = "select ERRORHANDLE from TB_SP_INFO where spid = ?";
        // NumberUtils.toInt gives 0 when the field is null or not numeric.
        return NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, spid));
    }

    public SpBean querySpByProductId(String productId) {
        PreparedDBUtil pdb = new PreparedDBUtil();
        SpBean bean = null;
        String sql = "select * from TB_SP_INFO where vacproductid = ?";
        try {
            pdb.preparedSelect("net3g", sql);
            pdb.setString(1, productId);
            bean = pdb.executePreparedForObject(SpBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 根据SPID获取SP配置列表（多CP）启动时加载
     *
     * @param spid
     * @return
     * @throws SQLException
     */
    public List<HashMap> getSubSpInfo(String spid) throws SQLException {
        // The given spid is matched against TB_SP_CP.SPID, and the rows returned are the
        // TB_SP_INFO products whose SPID equals that row's PRODUCTID with HASVIP '0'.
        String sql = "SELECT A.CPID,A.SPID FROM TB_SP_INFO A ,TB_SP_CP B WHERE A.SPID = B.PRODUCTID AND B.SPID = ? AND B.HASVIP = '0'";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, spid);
    }

    /**
     * 获得风控查询参数
     *
     * @param spid
     * @return
     * @throws SQLException
     */
    public List<HashMap> getFhGoods(String spid) throws SQLException {
        String sql = "SELECT CPID,SPID,TYPE FROM net3g.TB_SP_INFO WHERE SPID = ? AND TYPE = '4' ";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, spid);
    }


    public static void main(String[] args) {
        try {
            System.out.println(new SPDao().getFhGoods("20190313").size());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
