/*
 * Reads and updates today's rows in TL_CONTINUEORDER_LOG on "net3g". Two queries select rows
 * waiting for a later step, and four update methods write result codes back. The update pair for
 * the main result and the pair for the VIP result are each split by whether the row carries fhcpid
 * and fhspid. Every statement filters on trunc(inserttime)=trunc(sysdate), so only rows inserted
 * on the current database day are touched. Query failures are logged and return null, while update
 * failures throw SQLException.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.ContinueBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class ContinueOrderDao {
	private static Logger logger = Logger.getLogger(ContinueOrderDao.class);
	/**
	 * Selects rows whose ordering step succeeded (resultcode '0') but whose VIP step still reads
	 * '-1', oldest first. The 0L and 2000 arguments limit the read to the first 2000 such rows.
	 */
	public List<ContinueBean> queryNeedVipDo(){
		String sql = "select  acid,userid,cpid,spid,fhcpid,fhspid,vippool,orderchannel2,cancelchannel2 from TL_CONTINUEORDER_LOG "
				+ "where  trunc(inserttime)=trunc(sysdate)  and resultcode='0' and VIPREULTCODE='-1' "
				+ "order by inserttime";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			return pdb.executeSelectForList("net3g", sql, 0L,2000,ContinueBean.class);
		} catch (Exception e) {
			logger.error("查询TL_CONTINUEORDER_LOG失败",e);
			return null;
		}
	}
	
	/**
	 * Runs the activity-type lookup for a fixed fhcpid and fhspid and prints the rows.
	 */
	public static void main(String[] args){
		ContinueOrderDao dao = new ContinueOrderDao();
		try {
			List<HashMap> hm =  dao.getActivityTypeByFh("fhcptest", "99134241");
			System.out.println(hm);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects rows whose ordering result is still '-1', capped at the first 500, with no ordering
	 * clause.
	 */
	public List<ContinueBean> queryNeedOrderDo(){
		String sql = "select  userid,cpid,spid  from TL_CONTINUEORDER_LOG "
				+ "where  trunc(inserttime)=trunc(sysdate)  and resultcode='-1' ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			return pdb.executeSelectForList("net3g", sql, 0L,500,ContinueBean.class);
		} catch (Exception e) {
			logger.error("查询TL_CONTINUEORDER_LOG失败",e);
			return null;
		}
	}
	
	public void saveResult(String userid,String resultcode,String errorinfo,String cpid,String spid) throws SQLException{
		// Matches only rows whose fhcpid and fhspid are both null. Rows that carry those values
		// are updated by saveResultByFh instead.
		String sql ="update TL_CONTINUEORDER_LOG set resultcode=? , errorinfo=? where cpid=? and spid=? and userid=? and trunc(inserttime)=trunc(sysdate) and fhcpid is null and fhspid is null";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,errorinfo,cpid,spid,userid});
	}
	
	public void saveResultByFh(String userid,String resultcode,String errorinfo,String cpid,String spid,String fhcpid,String fhspid) throws SQLException{
		// fhcpid and fhspid are compared with "=", so passing null matches no row, because a SQL
		// comparison with null is never true.
		String sql ="update TL_CONTINUEORDER_LOG set resultcode=? , errorinfo=? where cpid=? and spid=? and fhcpid=? and fhspid=? and userid=? and trunc(inserttime)=trunc(sysdate) ";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,errorinfo,cpid,spid,fhcpid,fhspid,userid});
	}
	
	public void saveVipResult(String userid,String resultcode,String errorinfo,String cpid,String spid) throws SQLException{
		// Writes the VIP columns VIPREULTCODE and VIPERRORINFO, which queryNeedVipDo reads back,
		// for rows without fhcpid and fhspid.
		String sql ="update TL_CONTINUEORDER_LOG set VIPREULTCODE=? , VIPERRORINFO=? where cpid=? and spid=? and userid=? and trunc(inserttime)=trunc(sysdate) and fhcpid is null and fhspid is null";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,errorinfo,cpid,spid,userid});
	}
	
	public void saveVipResultByFh(String userid,String resultcode,String errorinfo,String cpid,String spid,String fhcpid,String fhspid) throws SQLException{
		String sql ="update TL_CONTINUEORDER_LOG set VIPREULTCODE=? , VIPERRORINFO=? where cpid=? and spid=? and fhcpid=? and fhspid=? and userid=? and trunc(inserttime)=trunc(sysdate) ";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,errorinfo,cpid,spid,fhcpid,fhspid,userid});
	}
	
	public List<HashMap> getActivityTypeByFh(String fhcpid, String fhspid) throws SQLException {
		// The fhcpid and fhspid arguments are bound to the cpid and spid columns of
		// TB_ACTIVITY_CONFIG, in that order.
		String sql = "SELECT ACTIVETYPE,PROVINCE FROM TB_ACTIVITY_CONFIG where cpid=? and spid=? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g",sql,new Object[]{fhcpid,fhspid});
	}
}
