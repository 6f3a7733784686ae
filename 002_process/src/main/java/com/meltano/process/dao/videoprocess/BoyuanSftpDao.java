/*
 * Reads and writes order-sync tables on the "net3g152" data source through one shared instance.
 * queryKcFtpOrders returns yesterday's rows from the wait table with times as 'yyyy-mm-dd
 * hh24:mi:ss', which is the format bathaddKcStfpInfo parses with TO_DATE when inserting into
 * TD_KC_FTPSYNC_ORDER. queryFtpOrders reads up to 500 rows of that table whose result is '1', with
 * compact 'yyyymmddhh24miss' times, and updateFtpSyncOrder writes each row's outcome back by ID.
 * The list and SP lookups log failures and return null, while getFtpDisData turns a failure into a
 * RuntimeException.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.videoprocess.JiYueSftpFileBean;
import com.meltano.process.bean.videoprocess.SpBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class BoyuanSftpDao {
	private static Logger logger = Logger.getLogger(BoyuanSftpDao.class);
	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static BoyuanSftpDao instance = new BoyuanSftpDao();

	private BoyuanSftpDao() {
	}

	public static BoyuanSftpDao getInstance() {
		return instance;
	}

	/**
	 * 查询前一天待处理的订购数据
	 * 
	 * @return
	 */
	public List<JiYueSftpFileBean> queryKcFtpOrders() {
		PreparedDBUtil pdb = new PreparedDBUtil();
		// The window runs from the start of yesterday, inclusive, to the start of today,
		// exclusive, whatever time today this runs. Columns are aliased to the bean's property
		// names, starttime is filled from ordertime, and spids listed in tb_backbusi_conf are left
		// out.
		String sql = "select id serialid,status type,userid usermob,spid productid,to_char(ordertime,'yyyy-mm-dd hh24:mi:ss') ordertime,to_char(canceltime,'yyyy-mm-dd hh24:mi:ss') canceltime,to_char(ordertime,'yyyy-mm-dd hh24:mi:ss') starttime,to_char(endtime,'yyyy-mm-dd hh24:mi:ss') endtime,channel from TD_BOYUAN_SYNCORDER_WAIT where inserttime >=trunc(sysdate-1)  and inserttime<trunc(sysdate) and spid not in (select spid from tb_backbusi_conf) order by inserttime ";
		List<JiYueSftpFileBean> list = null;
		try {
			// On SQLException the method returns null rather than an empty list, so callers must
			// check for null.
			list = (List<JiYueSftpFileBean>) pdb.executeSelectForList(
					"net3g152", sql, JiYueSftpFileBean.class);
		} catch (SQLException e) {
			logger.error("查询未处理的科创订购记录失败", e);
		}
		return list;
	}
	/**
	 * 查询待处理科创订购数据，最多500条
	 * 
	 * @return
	 */
	public List<JiYueSftpFileBean> queryFtpOrders() {
		PreparedDBUtil pdb = new PreparedDBUtil();
		// Only rows with result '1' are pending; once updateFtpSyncOrder writes any other code
		// into result, the row no longer appears here.
		String sql = "select ID,SERIALID,TYPE,USERMOB,PRODUCTID,to_char(ORDERTIME,'yyyymmddhh24miss') ORDERTIME,to_char(CANCELTIME,'yyyymmddhh24miss') CANCELTIME,to_char(STARTTIME,'yyyymmddhh24miss') STARTTIME,to_char(ENDTIME,'yyyymmddhh24miss') ENDTIME from TD_KC_FTPSYNC_ORDER where result = '1' order by inserttime";
		List<JiYueSftpFileBean> list = null;
		try {
			// Offset 0 with page size 500 returns the 500 oldest pending rows by inserttime, and
			// the rest are picked up on later calls.
			list = (List<JiYueSftpFileBean>) pdb.executeSelectForList(
					"net3g152", sql,0L,500, JiYueSftpFileBean.class);
		} catch (SQLException e) {
			logger.error("查询未处理的科创订购记录失败", e);
		}
		return list;
	}

	/**
	 * 统计前一天已成功处理的匹配订购记录数
	 * @param userId
	 * @param orderId
	 * @param productid
	 * @return
	 */
	public int getFtpDisData(String userId,String orderId,String productid) {
		int res = 0;
		PreparedDBUtil pdb = new PreparedDBUtil();
		// Uses the same yesterday-only window as queryKcFtpOrders and counts only rows whose
		// resultcode is '0', matched on number, serial id and product.
		String sql = "select count(1) from  td_KC_order_wait where usermob=? and  serialid=?  and productid=? and resultcode='0' and  inserttime >=trunc(sysdate-1)  and inserttime<trunc(sysdate)";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, userId);
			pdb.setString(2, orderId);
			pdb.setString(3, productid);
			pdb.executePrepared();
			// The count is read from row 0, column 0. A failed query is raised to the caller
			// rather than reported as no match.
			res =  pdb.getInt(0, 0);
		} catch (SQLException e) {
			logger.error("统计已处理的科创订购记录失败", e);
			throw new RuntimeException(e);
		}
		return res;
	}
	/**
	 * 批量新增科创同步数据
	 * 
	 * @param beans
	 * @throws SQLException
	 */
	public void bathaddKcStfpInfo(List<JiYueSftpFileBean> beans)
			throws SQLException {
			// The ID is the 14-digit current time followed by the next SEQ_COMMON6 value. Each
			// #[name] is bound from the bean property of that name, and the time strings must be
			// in 'yyyy-mm-dd hh24:mi:ss'.
			String sql = "INSERT INTO TD_KC_FTPSYNC_ORDER (ID,FILENAME,SERIALID,TYPE,USERMOB,PRODUCTID,ORDERTIME,CANCELTIME,STARTTIME,ENDTIME,CHANNEL,STAFFID) "
					+ "VALUES ( TO_CHAR(SYSDATE, 'yyyymmddhh24miss') || SEQ_COMMON6.NEXTVAL,#[filename], "
					+ "#[serialid], #[type], #[usermob], #[productid],"
					+ "TO_DATE(#[ordertime],'yyyy-mm-dd hh24:mi:ss'), TO_DATE(#[canceltime],'yyyy-mm-dd hh24:mi:ss'), TO_DATE(#[starttime],'yyyy-mm-dd hh24:mi:ss')"
					+ ",TO_DATE(#[endtime],'yyyy-mm-dd hh24:mi:ss'),#[channel], #[staffid])";

			// Unlike the queries, this lets SQLException reach the caller.
			SQLExecutor.insertBeans("net3g152",sql, beans);
	}
	

	/**
	 * 查询sp信息
	 * 
	 * @param productId
	 * @return
	 */
	public SpBean querySpByProductId(String productId) {
		PreparedDBUtil pdb = new PreparedDBUtil();
		SpBean bean = null;
		// Returns null when no row matches or when any exception is logged.
		String sql = "select spid,cpid from tb_intensive_productid_conf where productid = ?";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, productId);
			bean = pdb.executePreparedForObject(SpBean.class);
		} catch (Exception e) {
			logger.error("查询tb_intensive_productid_conf表出错, sql: " + sql, e);
		}
		return bean;
	}
	/**
	 * Same lookup as querySpByProductId, but keyed by spid in tb_sp_info; it also gives null when
	 * there is no row or an error occurs.
	 */
	public SpBean querySpBySpid(String spid) {
		PreparedDBUtil pdb = new PreparedDBUtil();
		SpBean bean = null;
		String sql = "select spid,cpid from tb_sp_info where spid = ?";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, spid);
			bean = pdb.executePreparedForObject(SpBean.class);
		} catch (Exception e) {
			logger.error("tb_sp_info, sql: " + sql, e);
		}
		return bean;
	}

	public int updateFtpSyncOrder(String id, String errorinfo, String errorcode) {
		PreparedDBUtil pdb = new PreparedDBUtil();
		// The placeholders are result, errorinfo and ID in that order. setString binds by index,
		// not by call order, so errorcode is stored in result.
		String sql = "UPDATE TD_KC_FTPSYNC_ORDER SET SYNCTIME = SYSDATE,result=?,errorinfo = ?  WHERE ID = ?";
		try {
			pdb.preparedUpdate("net3g152",sql);
			pdb.setString(2, errorinfo);
			pdb.setString(1, errorcode);
			pdb.setString(3, id);
			pdb.executePrepared();
			// 0 means the statement ran without SQLException, whether or not a row had this ID; 1
			// means it failed.
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("更新cap订购记录失败", e);
			return 1;
		}

	}


}
