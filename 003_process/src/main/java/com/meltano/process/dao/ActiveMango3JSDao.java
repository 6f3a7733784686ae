/*
 * Same SMS follow-up as the MANGO3 DAO, run against TD_BUSSINESS_HANDLE_MANGO3JS. Rows with
 * smsstatus '1' are fetched in pages of up to 500 and then marked '0' (sent), '2' (failed), '3'
 * (not in the bundle) or '4' (send error). queryOrderRelation16 lets a caller check an order
 * relation before choosing which mark to set.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class ActiveMango3JSDao {
	private static Logger logger = Logger.getLogger(ActiveMango3JSDao.class);
	
	/**
	 * 查询入库3到10天内、需要发短信的芒果3数据，最多500条
	 * @return 用户号码列表，查询失败返回null
	 */
	public List<String> queryNeedSmsDeal(){
		// The window is inserttime in [sysdate-10, sysdate-3); returns null rather than an empty
		// list when the query throws.
		String sql=" select userid from TD_BUSSINESS_HANDLE_MANGO3JS where inserttime>=sysdate-10 and inserttime<sysdate-3 and smsstatus='1' ";	     
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			return pdb.executeSelectForList("net3g", sql, 0L, 500, String.class);
		} catch (Exception e) {
			logger.error("查询需要发短信处理的数据失败",e);
			return null;
		}
	}
	
	/**
	 * 发送短信成功后更新数据库
	 * @param userid
	 */
	public void sendSmsSuccess(String userid){
		String sql="update net3g.TD_BUSSINESS_HANDLE_MANGO3JS set smsstatus='0',smstime=sysdate where userid=?";
		try {
			SQLExecutor.updateWithDBName("net3g", sql, userid );
		} catch (SQLException e) {
			logger.error("更改TB_USERID_FAKEID失败",e );
		}
	}
	/**
	 * 发送短信失败后更新数据库
	 * @param userid
	 */
	public void sendSmsfail(String userid ){
		String sql="update net3g.TD_BUSSINESS_HANDLE_MANGO3JS set smsstatus='2',smstime=sysdate where userid=?";
		try {
			SQLExecutor.updateWithDBName("net3g", sql, userid );
		} catch (SQLException e) {
			logger.error("更改TB_USERID_FAKEID失败",e );
		}
	}
	
	/**
	 * 此用户不属于打包模式
	 * @param userid
	 */
	public void sendSmsNot(String userid ){
		// Marking '3' takes the row out of the status-'1' query, so the user is not picked again.
		String sql="update net3g.TD_BUSSINESS_HANDLE_MANGO3JS set smsstatus='3',smstime=sysdate where userid=?";
		try {
			SQLExecutor.updateWithDBName("net3g", sql, userid );
		} catch (SQLException e) {
			logger.error("更改TB_USERID_FAKEID失败",e );
		}
	}
	
	/**
	 * 发短信报错
	 * @param userid
	 */
	public void sendSmsExeception(String userid ){
		// Status '4' likewise leaves the pending set, so a user whose send threw is not retried
		// automatically.
		String sql="update net3g.TD_BUSSINESS_HANDLE_MANGO3JS set smsstatus='4',smstime=sysdate where userid=?";
		try {
			SQLExecutor.updateWithDBName("net3g", sql, userid );
		} catch (SQLException e) {
			logger.error("更改TB_USERID_FAKEID失败",e );
		}
	}
	
	public boolean queryOrderRelation16(String userid) throws SQLException{
		// Counts only rows with status '0' for the fixed cpid and spid pair.
		String sql = "select count(1) totals from TD_ORDER_RELATIONS where userid =? and cpid ='mangtv16' and spid='1006' and status='0'";

		// NumberUtils.toInt returns 0 for a null or non-numeric result, so a missing count reads
		// as false, not an exception.
		if(NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, userid))>0){
			return true;
		}
		return false;
	}
	
}
