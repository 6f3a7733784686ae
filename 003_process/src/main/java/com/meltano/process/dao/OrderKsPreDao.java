/*
 * Tracks pending rows in td_order_ks_pre on "net3g" through a status column, matching each row by
 * userid, spid and cpid. queryKsPreList finds rows still in status '0' whose cancel_time has
 * passed. updateStatus is the only method that changes a status-'0' row. The result update, the
 * retry update and findRetryNub act only on rows in status '1'.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class OrderKsPreDao {
	private Logger log = Logger.getLogger("ksPre");
	public void updateKsPre(String status, String resultCode, String resultMsg, String userid,String spid,String cpid) throws SQLException {
		String sql = "update td_order_ks_pre set status= ? , result_code= ? , result_info= ? ,CANCEL_SUBMIT=sysdate where status='1' and userid=? and spid=? and cpid=? ";
		
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{status, resultCode, resultMsg,userid,spid,cpid});
	}

	/**
	 * Records a failed attempt: retry_nub grows by retryNub and RETRY_TIME becomes now. For
	 * example, 2 plus 1 gives 3, after which findRetryNub returns false.
	 */
	public void updateErrorKsPre(String status, String resultCode, String resultMsg, String userid,String spid,String cpid,Integer retryNub) throws SQLException {
		String sql = "update td_order_ks_pre set status= ? , result_code= ? , result_info= ? , retry_nub=retry_nub+? , RETRY_TIME=sysdate  where status='1' and userid=? and spid=? and cpid=? ";
		
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{status, resultCode, resultMsg,retryNub,userid,spid,cpid});
	}
	
	/**
	 * True while the stored count is below 3, so counts 0, 1 and 2 allow another attempt.
	 */
	public boolean findRetryNub(String userid,String spid,String cpid) throws SQLException {
		String sql = "select retry_nub from  td_order_ks_pre  where userid= ? and spid= ? and cpid=? and status='1'";
		String nub = SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{userid,spid,cpid});
		
		return Integer.parseInt(nub) < 3;
	}
	
	public void updateStatus(String status,String userid,String spid,String cpid) throws SQLException {
		String sql = "update td_order_ks_pre set status= ? where status='0' and userid=? and spid=? and cpid=? ";
		
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{status, userid, spid, cpid});
	}
	
	public List<HashMap> queryKsPreList() throws SQLException {
		String sql = "select * from td_order_ks_pre where status='0'  and sysdate>cancel_time";
		
		return SQLExecutor.queryListWithDBName(HashMap.class,"net3g", sql, new Object[]{});
	}


	/**
	 * SQL failures are printed, logged at info level with the user id, and swallowed, so the
	 * caller carries on.
	 */
	public void addOrderLog(String userid, String cpid, String spid, String resultCode, String resultInfo,
			String channel, String status) {
		
		String sql = "insert into  NET3G.TL_ORDER_LOG(ID,USERID,CPID,SPID,ERRORCODE,ERRORINFO,INSERTTIME,CHANNEL,STATUS) \n" + 
				"VALUES(to_char(sysdate, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval,?,?,?,?,?,sysdate,?,?)";
				
		try {
			SQLExecutor.insertWithDBName("net3g", sql, new Object[] {userid,cpid,spid,resultCode,resultInfo,channel,status});
		} catch (SQLException e) {
			e.printStackTrace();
			log.info(userid + "===添加日志失败===" + e.getMessage());
		}
	}
}
