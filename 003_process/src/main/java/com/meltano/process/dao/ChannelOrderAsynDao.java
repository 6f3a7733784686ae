/*
 * Manages the channel sync queue in TD_CHANNEL_SYNC_REC on net3g. getAsynData picks pending rows;
 * updSyncStatus or batchUpdSyncStatus moves them to RESULTCODE 2, and their NOT IN ('0','2') guard
 * stops a row already done or in progress from being claimed again. updSyncRes then stores the
 * outcome and raises RETRYCOUNT, but only for rows still at 2. getAsynConf lists the enabled
 * configs whose SPIDs also limit which rows getAsynData returns.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class ChannelOrderAsynDao {
	
	private Logger log = Logger.getLogger("channelordersyn");

	/**
	 * 将未成功且未在处理中的同步记录状态修改为2(处理中)
	 * @throws SQLException 
	 */
	public void updSyncStatus(String id) throws SQLException{
		String sql = " UPDATE TD_CHANNEL_SYNC_REC SET RESULTCODE = 2 , RESULTINFO = '处理中', UPDTIME = SYSDATE WHERE RESULTCODE NOT IN ('0','2') AND ID = ? ";
		SQLExecutor.updateWithDBName("net3g", sql, id);
	}
	
    /**
     * 批量修改同步记录状态
     * @param ids
     * @throws SQLException
     */
	public int batchUpdSyncStatus(String ids) throws SQLException{
		// ids is placed into the IN list as written, so it must already be a comma-separated list
		// of quoted ids such as 'a','b'.
		String sql = new StringBuilder(" UPDATE TD_CHANNEL_SYNC_REC SET RESULTCODE = 2 , RESULTINFO = '处理中', UPDTIME = SYSDATE WHERE RESULTCODE NOT IN ('0','2') AND ID IN ( ")
			.append(ids).append(" ) ").toString();
		Object res = SQLExecutor.updateWithDBName("net3g", sql, new Object[]{});
		return (int) res;
	}
	
	/**
	 * 取需同步的数据
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap> getAsynData() throws SQLException{
		// A row qualifies when it was inserted in the last 10 days, is neither done (0) nor in
		// progress (2), has fewer than 3 attempts, and was last updated at least 2 minutes ago.
		// The day difference times 24 times 60 gives minutes, so 0.0015 days gives 2.16. ROWNUM
		// sits in the outer query, so the 999 rows kept are the oldest after ordering.
		String sql = " SELECT * FROM (SELECT ID, USERID, ORDERID,CHANNEL, CPID, SPID, TYPE, "
				  + "RETRYCOUNT, TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME, TO_CHAR(CANCELTIME,'YYYYMMDDHH24MISS') CANCELTIME, TO_CHAR(ENDTIME, 'YYYYMMDDHH24MISS') ENDTIME FROM TD_CHANNEL_SYNC_REC "
				  + " WHERE INSERTTIME > SYSDATE - 10 "
				  + " AND RESULTCODE NOT IN ('0','2') "
				  + " AND RETRYCOUNT < 3 "
				  + " AND (UPDTIME IS NULL OR TO_NUMBER((SYSDATE - UPDTIME)*24*60) >= 2) "
				  + " AND SPID IN (SELECT SPID FROM TB_CHANNEL_SYNC_CONF WHERE STATUS = '0') "
				  + " ORDER BY INSERTTIME) "
				  + " WHERE ROWNUM < 1000 ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g", sql);
		return pdb.executePreparedForList(HashMap.class);
	}
	
	/**
	 * 获取待同步的配置信息
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap> getAsynConf() throws SQLException{
		String sql = "SELECT * FROM TB_CHANNEL_SYNC_CONF WHERE STATUS = '0' ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, new Object[]{});
	}
		
	 
	/**
	 * 修改同步结果
	 * @param id
	 * @param resultcode
	 * @param resultinfo
	 * @throws SQLException
	 */
	public void updSyncRes(String id, String resultcode, String resultinfo,String time) throws SQLException{
		// After three recorded results RETRYCOUNT reaches 3 and the row drops out of getAsynData.
		// Bind order is resultcode, resultinfo, time, then id.
		String sql = " UPDATE TD_CHANNEL_SYNC_REC SET RESULTCODE = ?, RESULTINFO = ?, RETRYCOUNT = RETRYCOUNT+1, UPDTIME = SYSDATE, TIMES = ? WHERE ID = ? AND RESULTCODE = '2' ";
		SQLExecutor.updateWithDBName("net3g", sql, resultcode,resultinfo,time,id);
			
	}
	/**
	 * Prints ,'a','b' without its leading comma, giving 'a','b', the form batchUpdSyncStatus
	 * expects.
	 */
	public static void main(String[] args) throws SQLException {
		 new ChannelOrderAsynDao();
		 
		 System.out.println(",'a','b'".substring(1));
		
		
         
	}
	
	
}
