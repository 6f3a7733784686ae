/*
 * Data access against net3g for a callback queue in TD_TAOBAO_ACTIVITY_DATA and its related order,
 * status, configuration and account tables. getAsynData pulls rows whose resultcode is '1'.
 * updSendStatus or upStatus then writes a new resultcode and info, and any value other than '1'
 * drops the row from the next batch; updParamsByCb stores the callback response with its time.
 * Most methods let SQLException reach the caller, but getAsynData prints it and returns null.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.PointShopOrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 数据库访问类
 */
@Component
public class TaobDao {
	private Logger log = Logger.getLogger("taob");

	public void updParamsByCb(String rspParams, String id) throws SQLException {
		String sql = "UPDATE TD_TAOBAO_ACTIVITY_DATA SET CALLBACKRES = ?, CALLBACKTIMES = SYSDATE WHERE id = ?";
		// CALLBACKTIMES is taken from the database clock at the moment of the update.
		SQLExecutor.updateWithDBName("net3g", sql, new Object[] { rspParams, id });
	}

	// 根据用户、cpid、spid获取订购关系记录
	public PointShopOrderBean getOrderRec(String userid, String cpid, String spid) throws SQLException {
		String sql = "SELECT * FROM TD_ORDER_RELATIONS WHERE USERID = ? AND CPID=? AND SPID=?";
		return SQLExecutor.queryObjectWithDBName(PointShopOrderBean.class, "net3g", sql,
				new Object[] { userid, cpid, spid });
	}

	// 根据主键id获取 vip 的状态
	public String getBackVipstatus(String id) throws SQLException {
		String sql = "SELECT VIPSTATUS FROM TD_BACKBUSI_ORDER_REC WHERE ID = ? ";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, new Object[] { id });
	}

	// 根据主键id获取 resultcode状态
	public String getResultCode(String orderId) throws SQLException {
		String sql = "SELECT RESULTCODE FROM TD_POINTS_ORDER_REC WHERE ID = ? ";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, new Object[] { orderId });
	}

	// 更新指定表中记录的 resultcode 和 resultinfo
	public boolean updBusiStatus(String resultCode, String resultInfo, String id, String tabname) throws SQLException {
		// tabname is concatenated into the SQL text, so it must name a table with ID, RESULTCODE
		// and RESULTINFO columns.
		String sql = " UPDATE " + tabname + " SET RESULTCODE = ?, RESULTINFO = ? WHERE ID = ? ";
		Object obj = SQLExecutor.updateWithDBName("net3g", sql, new Object[] { resultCode, resultInfo, id });
		// updateWithDBName's result is cast to Integer and read as the affected-row count. For
		// example, an id with no row gives 0 and so false.
		return ((Integer) obj).intValue() > 0;
	}

	public List<HashMap> getBackBusiConf(String cpid, String spid) throws SQLException {
		String sql = "SELECT * FROM TB_BACKBUSI_CONF WHERE STATUS = '0' AND CPID = ? AND SPID = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, new Object[] { cpid, spid });
	}

	public static void main(String[] args) throws SQLException {
		new TaobDao();
	}

	/**
	 * 取下一批需要回调的数据
	 * 
	 * @return
	 */
	public List<HashMap> getAsynData() {
		// ROWNUM is applied outside the ordered subquery because Oracle numbers rows before ORDER
		// BY. The batch is therefore the oldest rows by INSERTTIME, at most 999 of them, since the
		// test is ROWNUM < 1000.
		String sql = " SELECT * FROM (SELECT ID, USERID, ORDERID,CHANNEL, CPID, SPID, TYPE,resultcode FROM TD_TAOBAO_ACTIVITY_DATA WHERE resultcode = '1'  ORDER BY INSERTTIME) WHERE ROWNUM < 1000 ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g", sql);
			return pdb.executePreparedForList(HashMap.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void updSendStatus(String reesultCode, String resultInfo, String id) throws SQLException {
		String sql = " UPDATE TD_TAOBAO_ACTIVITY_DATA SET  RESULTCODE = ?, RESULTINFO = ? WHERE ID = ? ";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[] { reesultCode, resultInfo, id });
	}

	// 更新 resultcode、resultinfo 和重试时间
	public boolean upStatus(PointShopOrderBean bean) throws SQLException {
		// RETRYTIME is set from the database clock on every status change. Writing resultcode '1'
		// here puts the row back into getAsynData's next batch.
		String sql = " UPDATE  TD_TAOBAO_ACTIVITY_DATA   SET resultcode = ? ,  RESULTINFO = ?, RETRYTIME = sysdate WHERE ID = ? ";
		Object obj = SQLExecutor.updateWithDBName("net3g", sql,
				new Object[] { bean.getResultCode(), bean.getResultInfo(), bean.getId() });
		return ((Integer) obj).intValue() > 0;
	}

	public String getPwd(String cpid, String spid) throws SQLException {
		// The password comes from TB_CP_ACCOUNT_CONFIG joined to tb_sp_info on cpid, so a row is
		// found only when the spid belongs to the given cpid.
		String sql = "SELECT NETPWD FROM  TB_CP_ACCOUNT_CONFIG a, tb_sp_info b where a.cpid=b.cpid and b.cpid=? and b.spid=?";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, new Object[] { cpid, spid });
	}
}
