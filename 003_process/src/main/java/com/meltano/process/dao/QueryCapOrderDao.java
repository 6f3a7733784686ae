package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 查询赠送记录法律时间到，未赠送成功处理
 *
 */
@Component
public class QueryCapOrderDao {


    /**
     * 获取查询认证时间表符合条件记录（查询几次或被动触发 status!=0 ） update TL_QUERYCAP_ORDER
     * set status= autointapi.cap_%@status , cnt=cnt+1 , QRYTIME=SYSDATE where
     * USERID= autointapi.cap_%@userid  按照3G域名获取列表
     *
     * @return
     * @throws SQLException
     */
    public List<HashMap> findCapList() throws SQLException {
        // Only rows inserted in the last minute (1/24/60 of a day) and still unanswered are
        // polled: first after more than 5 seconds with cnt=0, then after more than 19 seconds with
        // cnt=1. Rows with higher cnt never return.
        String sql = " select * from TL_QUERYCAP_ORDER where  INSERTTIME>sysdate-1/24/60  and CEIL((sysdate-INSERTTIME)*24*60*60)>5 and status!='0' and  RESPPARAMS is null  and  cnt=0\n" +
                "union \n" +
                "select * from TL_QUERYCAP_ORDER where  INSERTTIME>sysdate-1/24/60  and CEIL((sysdate-INSERTTIME)*24*60*60)>19 and status!='0' and  RESPPARAMS is null  and  cnt=1 ";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql);
    }

    /**
     * 状态 update TL_QUERYCAP_ORDER set status= autointapi.cap_%@status , cnt=cnt+1 ,
     * QRYTIME=SYSDATE where USERID= autointapi.cap_%@userid 按照3G域名修改表
     *
     * @throws SQLException
     */
    public void updateStatus(String status, String id) throws SQLException {
        // Raising cnt moves a row from the 5-second branch of findCapList to its 19-second branch.
        String sql = "update TL_QUERYCAP_ORDER  set status= ? , cnt=cnt+1 , QRYTIME=SYSDATE where id= ?  ";
        SQLExecutor.updateWithDBName("net3g", sql, status, id);
    }
}
