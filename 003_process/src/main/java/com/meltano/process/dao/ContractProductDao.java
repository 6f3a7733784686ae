/*
 * Works on TD_CONTRACT_PRODUCT rows and TD_CONTRACT_PRODUCT_PUSH records in the "net3g" database.
 * getContractProductByPart reads RESULTCODE '1' rows from one partition for one month. Rows can
 * then be set to '2', singly with updContractProductExecing or as a list with batchUpdSyncStatus,
 * and updContractProduct writes a final code and message. Push records take an ID from getNo, are
 * stored by insertPush, and updatePush later records their result and push time. The update
 * methods report success by the number of rows the statement changed.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.ContractProductPushBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class ContractProductDao {
	
	/**
	 * 更新推送结果
	 * @param pushid 推送ID
	 * @param resultcode
	 * @param resultinfo
	 * @return
	 * @throws SQLException
	 */
	public boolean updatePush(String pushid,String resultcode,String resultinfo) throws SQLException{
		String sql = "UPDATE TD_CONTRACT_PRODUCT_PUSH SET RESULTCODE = ? , RESULTINFO = ? , PUSHTIME = SYSDATE WHERE ID = ? ";
		// The update count comes back as an Object. Its string form is parsed to an int: zero rows
		// matching pushid gives false, one or more gives true.
		Object rows = SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,resultinfo,pushid});
		if(Integer.parseInt(rows.toString()) > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public String getNo() throws SQLException{
		// Builds the ID from the 14-character timestamp followed by the next SEQ_COMMON6 value, so
		// the ID grows longer as the sequence gains digits. CsmakeupDao.getNo uses the same
		// sequence.
		String sql = "SELECT TO_CHAR(SYSDATE,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval ID FROM DUAL ";
		return SQLExecutor.queryFieldWithDBName("net3g",sql,null);
	}
	
	public void insertPush(ContractProductPushBean bean) throws SQLException{
		String sql = "INSERT INTO TD_CONTRACT_PRODUCT_PUSH(ID,USERID,CPID "
				+ ",SPID,PUSHMONTH,INSERTTIME,PUSHID) "
				+ "  VALUES(#[id],#[userid],#[cpid],#[spid],#[pushmonth],SYSDATE,#[pushid] )";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	/**
	 * 根据分区获取表记录
	 * @param partition 分区名
	 * @param rows 多少条
	 * @param month 哪个月份的数据
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap> getContractProductByPart(String partition,int rows,String month) throws SQLException{
		// partition and month are written into the SQL text rather than bound, so the caller must
		// pass a real partition name and a yyyyMM month string. Only rows with RESULTCODE '1' are
		// read.
		String sql = new StringBuilder()
		.append(" SELECT ID, USERID, CPID, SPID, TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME FROM TD_CONTRACT_PRODUCT PARTITION(")
		.append(partition)
		.append(") ")
		.append(" WHERE RESULTCODE = '1' AND  TO_CHAR(ORDERTIME,'YYYYMM')=")
		.append(month)
		.append("  ").toString();
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		// rows caps how many records are read, starting at offset 0.
		return pdb.executeSelectForList("net3g", sql, 0L,rows,HashMap.class);
	}
	
	/**
	 * 更新操作结果
	 * @param id
	 * @param resultcode
	 * @param resultinfo
	 * @return
	 * @throws SQLException
	 */
	public boolean updContractProduct(String id,String resultcode,String resultinfo) throws SQLException{
		String sql = "UPDATE TD_CONTRACT_PRODUCT SET RESULTCODE = ? , RESULTINFO = ? , UPDTIME = SYSDATE WHERE ID = ? ";
		Object rows = SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,resultinfo,id});
		if(Integer.parseInt(rows.toString()) > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean updContractProductExecing(String id) throws SQLException{
		// Sets RESULTCODE to '2' and updates UPDTIME, leaving RESULTINFO unchanged. It returns
		// false when no row has this ID.
		String sql = "UPDATE TD_CONTRACT_PRODUCT SET RESULTCODE = '2' , UPDTIME = SYSDATE WHERE ID = ?  ";
		Object rows = SQLExecutor.updateWithDBName("net3g", sql, new Object[]{id});
		if(Integer.parseInt(rows.toString()) > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public int batchUpdSyncStatus(String ids) throws SQLException{
		// ids is placed verbatim inside IN ( ), so it must already be a comma-separated list, with
		// string IDs quoted. An empty ids leaves the IN list empty, which the database rejects.
		String sql = " UPDATE TD_CONTRACT_PRODUCT SET RESULTCODE = '2' , RESULTINFO = '处理中', UPDTIME = SYSDATE WHERE ID IN ( "+ids+" ) ";
		Object res = SQLExecutor.updateWithDBName("net3g", sql,new Object[]{});
		// Returns the number of rows changed, cast from the Object that SQLExecutor returns.
		return (Integer)res;
	}
	
	public HashMap getOrderRealById(String id) throws SQLException{
		// A null ENDTIME or CANCELTIME is returned as the literal string 'NULL' rather than a null
		// value, so callers always receive text in these columns.
		String sql = "SELECT SPID,USERID, TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME, "
				+ " (CASE WHEN ENDTIME IS NULL THEN 'NULL' "
				+ " ELSE TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') END) ENDTIME, "
				+ " (CASE WHEN CANCELTIME IS NULL THEN 'NULL' "
				+ " ELSE TO_CHAR(CANCELTIME,'YYYYMMDDHH24MISS') END) CANCELTIME "
				+ " FROM TD_ORDER_RELATIONS WHERE ID = ? ";
		return SQLExecutor.queryObjectWithDBName(HashMap.class,"net3g",sql,new Object[]{id});
	}
	
	public List<HashMap> findSpInfo(String spid) throws SQLException{
		String sql = " select cpid, spid, spname  from tb_sp_info where spid = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class,"net3g",sql, new Object[]{spid});
	}
	
	
	public void insertPushTest(String id) throws SQLException{
		// Inserts a fixed test row with resultcode '1', the status that getContractProductByPart
		// selects. The caller supplies only the ID.
		String sql = "INSERT INTO TD_CONTRACT_PRODUCT(ID,USERID,SPID,CPID,ORDERTIME,CANCELTIME "
				+ ",ENDTIME,STATUS,resultcode) "
				+ "  VALUES(?,'13800000000','1011','aiqy',SYSDATE,SYSDATE,SYSDATE,'0','1' )";
		SQLExecutor.insertWithDBName("net3g", sql, new Object[]{id});
	}
	
	public static void main(String [] args) throws SQLException{
		ContractProductDao dao = new ContractProductDao();
		System.out.println("开始时间1------"+new Date());
		
		// The loop runs from 0 through 20000 inclusive, so it inserts 20001 rows, each with a
		// random UUID as its ID, between the two printed times.
		for(int i=0;i<=20000;i++){
			String uuid = UUID.randomUUID().toString();
			dao.insertPushTest(uuid);
		}
		
		System.out.println("结束时间1------"+new Date());
	}
}
