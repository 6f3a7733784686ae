/*
 * Reads active product configuration for an SP, generates a sequence number and inserts an order
 * record into TD_CSMAKEUP_ORDER_REC on the "net3g152" pool. As main shows, the value from getNo is
 * put into the map under SENO and becomes the row ID in addOrderRec.
 */
package com.meltano.process.dao.videoprocess;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class CsmakeupDao {
	private static CsmakeupDao instance = new CsmakeupDao();
	
	private static Logger logger = Logger.getLogger(CsmakeupDao.class);
	
	public static CsmakeupDao getInstance() {
		return instance;
	}
	
	public List<HashMap> getBusiConf(String spid) throws SQLException {
		
		// Only rows with STATUS '0' are returned, each as a column-name-to-value map.
		String sql = " SELECT * FROM TB_CSMAKEUP_PROD_CONF A WHERE A.STATUS = '0' AND SPID = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g152", sql, spid);
		
	}
	
	
	public Object addOrderRec(HashMap params) throws SQLException {
		
		// The values bind in column order, with SENO becoming ID. A key missing from the map binds
		// null, and INSERTTIME comes from SYSDATE.
		String sql = " INSERT INTO TD_CSMAKEUP_ORDER_REC(  ID,USERID,CHANNEL,CPID,MUSPID,PROVINCE,AREA,VIPRECODE,VIPREINFO,RESULTCODE,RESULTINFO,TIMES,STATUS,INSERTTIME ) " + 
				     " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE)";
		return SQLExecutor.insertWithDBName("net3g152", sql, 
				         params.get("SENO"),params.get("USERID"),params.get("CHANNEL"),params.get("CPID"),params.get("MUSPID"),params.get("PROVINCE")
				        ,params.get("AREA"),params.get("VIPRECODE"),params.get("VIPREINFO"),params.get("RESULTCODE"),params.get("RESULTINFO"),params.get("TIMES")
				        ,params.get("STATUS"));
	}
	

	public String getNo() throws SQLException {
		// This builds the same timestamp-plus-SEQ_COMMON6 ID format that the other record tables
		// use.
		String sql = " SELECT TO_CHAR(SYSDATE,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval SENO FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g152", sql);
		

	}
	
	public static void main(String[] args) throws Exception
	{
		CsmakeupDao dao = new CsmakeupDao();
		HashMap params = new HashMap();
		params.put("SENO", dao.getNo());
		params.put("USERID", "13800000000");
		params.put("CPID", "fhcp");
		params.put("MUSPID", "ST000001");
		params.put("PROVINCE", "湖南");
		params.put("AREA", "长沙");
		params.put("VIPRECODE", "0");
		params.put("VIPREINFO", "成功");
		params.put("RESULTCODE", "0");
		params.put("RESULTINFO", "ok");
		params.put("TIMES", "2145");
		params.put("STATUS", "0");
		
		System.out.println(dao.addOrderRec(params));
	}
	
}
