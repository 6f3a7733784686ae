/*
 * Reads and updates push rows in TD_ORDER_RELATIONS_CHILDREN on "net3g". getOrderData picks rows
 * with RESULTCODE '1' whose CALCULATEDATE is empty or already reached. updatePushAll moves
 * CALCULATEDATE into next month, so a row it leaves with RESULTCODE '1' is picked up again only
 * then. The other methods look up a product id and relations by user and spid.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class OrderPushDao {
	
	/**
	 * The partition name goes straight into PARTITION(...) and must name a real partition of the
	 * table. The arguments 0 and rows request at most rows records from the start of the result.
	 */
	public List<HashMap> getOrderData(String partition, int rows) throws SQLException {
		String sql = " SELECT ID, USERID, SPID,RESULTCODE,TO_CHAR(CALCULATEDATE,'YYYYMMDDHH24MISS') CALCULATEDATE FROM TD_ORDER_RELATIONS_CHILDREN PARTITION("
						+partition+") WHERE RESULTCODE = '1' AND (CALCULATEDATE IS NULL OR SYSDATE >= CALCULATEDATE ) ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		return pdb.executeSelectForList("net3g", sql, 0l, rows, HashMap.class);
	}
	
	/**
	 * Returns true when at least one row with this ID was updated, false when none matched.
	 */
	public boolean updatePush(String id,String resultcode,String resultinfo) throws SQLException {
		String sql = "UPDATE TD_ORDER_RELATIONS_CHILDREN SET RESULTCODE = ? , REUSLTINFO = ? , UPDTIME = SYSDATE WHERE ID = ? ";
		
		Object rows = SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,resultinfo,id});
		
		if(Integer.parseInt(rows.toString()) > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * CALCULATEDATE becomes 00:30:01 on the 1st of next month: TRUNC(SYSDATE,'MM') is this month's
	 * start, ADD_MONTHS(+1) gives next month's start, and '003001' is appended to its yyyymmdd
	 * form.
	 */
	public boolean updatePushAll(String id,String resultcode,String resultinfo,String realflag,String status) throws SQLException {
		String sql = "UPDATE TD_ORDER_RELATIONS_CHILDREN SET RESULTCODE = ? , REUSLTINFO = ? , REALFLAG = ? , UPDTIME = SYSDATE "
				+ ",CALCULATEDATE = TO_DATE(TO_CHAR(ADD_MONTHS(TRUNC(SYSDATE,'MM'),+1),'YYYYMMDD')|| '003001', 'YYYYMMDDHH24MISS')"
				+ ",STATUS = ? WHERE ID = ? ";
		
		Object rows = SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,resultinfo,realflag,status,id});
		
		if(Integer.parseInt(rows.toString()) > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	public String getVaccproductId(String spid) throws SQLException {
		String sql = "SELECT VACPRODUCTID FROM TB_SP_INFO WHERE SPID = ? ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g", sql);
		pdb.setString(1, spid);

		return pdb.executePreparedForObject(String.class);
	}
	
	
	
	/**
	 * Matches on user and spid only, so rows for any CPID can come back. STATUS is '0' with no
	 * ENDTIME, '1' while ENDTIME is now or later, and '2' after it.
	 */
	public List<HashMap> findOrderRelaBySpid(String userid,String spid) throws SQLException{
		String sql = " SELECT CPID,SPID,USERID, TO_CHAR(ORDERTIME, 'yyyymmddhh24miss') ORDERTIME,  "
				+ "TO_CHAR(endtime, 'yyyymmddhh24miss') endtime, TO_CHAR(CANCELTIME, 'yyyymmddhh24miss') CANCELTIME, "
				+ " (case when endtime is null then '0' when endtime >= sysdate then '1' else '2' end) STATUS "
				+ " FROM TD_ORDER_RELATIONS WHERE  USERID = ? AND SPID = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class,"net3g", sql, new Object[]{userid,spid});
	}
	
}
