/*
 * Handles the CAP order sync tables TD_CAP_REVSYNC_ORDER and TD_CAP_FTPSYNC_ORDER in the net3g152
 * pool: pollers read rows at status 1, claim them by moving them to 2, and later write a result
 * and move them to 0, while the updateCap methods put a row back to 1 so it is polled again. The
 * remaining methods are independent lookups: product and channel configuration, coupon settings,
 * order end times, per-user record counts and month-end date arithmetic done in Oracle. Each
 * method builds its own PreparedDBUtil, so no connection state is shared between calls. The only
 * shared state is the static logger and the single instance from getInstance.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.videoprocess.CapFtpSyncOrderBean;
import com.meltano.process.bean.videoprocess.CapRevSyncOrderBean;
import com.meltano.process.bean.videoprocess.OrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;
import com.frameworkset.orm.transaction.TransactionManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.transaction.RollbackException;

import org.apache.log4j.Logger;

public class CapSyncOrderDao {
	private static Logger logger = Logger.getLogger(CapSyncOrderDao.class);
	/**
	 * Eagerly created singleton; it holds no fields of its own, so sharing it across threads does
	 * not share query state.
	 */
	private static CapSyncOrderDao instance = new CapSyncOrderDao();
	public static CapSyncOrderDao getInstance() {
		return instance;
	}

	/**
	 * Claims pending rows by moving them from 1 to 2 in one transaction, so a later poll skips
	 * them. If the batch fails, the transaction is rolled back, the rows stay at 1 and null is
	 * returned.
	 */
	public List<CapRevSyncOrderBean> queryNotHandleRevOrders() {
		PreparedDBUtil pdb = new PreparedDBUtil();
		// Only rows whose SP_PRODUCT_ID has a matching tb_sp_info.vacproductid qualify, and in
		// Oracle day arithmetic sysdate - 1/2880 is 30 seconds ago, so rows inserted within the
		// last 30 seconds are left for a later poll.
		String sql = "select a.* from TD_CAP_REVSYNC_ORDER a, tb_sp_info b "
				+ "where a.SP_PRODUCT_ID = b.vacproductid and a.STATUS=1 "
				+ "and a.inserttime < sysdate - 1/2880 " +
				" order by id";
		String updateSql = "update TD_CAP_REVSYNC_ORDER set status='2' where id=?";
		List<CapRevSyncOrderBean> list = null;
		try {
			// Reads at most 500 rows starting at offset 0. On a SQLException the list stays null,
			// and the claim step below is skipped.
			list = pdb.executeSelectForList("net3g152", sql, 0,500,
					CapRevSyncOrderBean.class);
		} catch (SQLException e) {
			logger.error("查询未处理的cap订购记录失败", e);

		}
		TransactionManager t = null;
		try {
			if (list != null && list.size() > 0) {
				t = new TransactionManager();
				t.begin();
				// The same PreparedDBUtil that ran the select is reused for the batch update, and
				// it runs inside the transaction begun just above.
				pdb.preparedUpdate("net3g152", updateSql);
				for (CapRevSyncOrderBean capRevSyncOrderBean : list) {
					pdb.setString(1, capRevSyncOrderBean.getId());
					pdb.addPreparedBatch();
				}
				pdb.executePreparedBatch();
				t.commit();
				return list;
			}
		} catch (Exception e) {
			try {
				if (t != null)
					t.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			logger.error("更新cap订购记录失败--处理中", e);
			list = null;
		}
		// Reached when the select failed or found nothing (null or empty list), or when the claim
		// failed (null).
		return list;
	}

	/**
	 * Claims rows the same way as queryNotHandleRevOrders, but from TD_CAP_FTPSYNC_ORDER and only
	 * for FILETYPE 'DAY'. A failed batch is rolled back and null is returned, so those rows stay
	 * at status 1.
	 */
	public List<CapFtpSyncOrderBean> queryNotHandleFtpOrders() {
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select a.* from TD_CAP_FTPSYNC_ORDER a ,tb_sp_info b "
				+ "where a.SP_PRODUCT_ID = b.vacproductid and a.status = 1 "
				+ "and filetype = 'DAY' and a.inserttime < sysdate - 1/2880 " +
				" order by id";
		String updateSql = "update TD_CAP_FTPSYNC_ORDER set status='2' where id=?";
		List<CapFtpSyncOrderBean> list = null;
		try {
			list = pdb.executeSelectForList("net3g152", sql, 0,500,
					CapFtpSyncOrderBean.class);
		} catch (SQLException e) {
			logger.error("查询未处理的cap订购记录失败", e);

		}
		TransactionManager t = null;
		try {
			if (list != null && list.size() > 0) {
				t = new TransactionManager();
				t.begin();
				pdb.preparedUpdate("net3g152", updateSql);
				for (CapFtpSyncOrderBean capFtpSyncOrderBean : list) {
					pdb.setString(1, capFtpSyncOrderBean.getId());
					pdb.addPreparedBatch();
				}
				pdb.executePreparedBatch();
				t.commit();
				return list;
			}
		} catch (Exception e) {
			try {
				if (t != null)
					t.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			logger.error("更新cap订购记录失败--处理中", e);
			list = null;
		}
		return list;
	}

	/**
	 * Moves every listed row to status 2 and stamps SYNCTIME in a single transaction. A null or
	 * empty list does nothing, and on failure the batch is rolled back and only logged, so the
	 * caller cannot tell whether the update took effect.
	 */
	public void batchUpdFtpsync(List<CapFtpSyncOrderBean> list){
		TransactionManager t = null;
		try {
			String updateSql = 
				"UPDATE TD_CAP_FTPSYNC_ORDER " +
					"SET STATUS = '2', " +
					"SYNCTIME = SYSDATE " +
				"WHERE ID = ? ";
			if (list != null && list.size() > 0) {
				t = new TransactionManager();
				t.begin();
				PreparedDBUtil pdb = new PreparedDBUtil();
				pdb.preparedUpdate("net3g152", updateSql);
				for (CapFtpSyncOrderBean capFtpSyncOrderBean : list) {
					pdb.setString(1, capFtpSyncOrderBean.getId());
					pdb.addPreparedBatch();
				}
				pdb.executePreparedBatch();
				t.commit();
			}
		} catch (Exception e) {
			try {
				if (t != null)
					t.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			logger.error("更新cap订购记录失败--处理中", e);
		}
	}

	/**
	 * Sets a rev-sync row back to status 1 so that queryNotHandleRevOrders picks it up again. A
	 * failure is logged and not reported to the caller.
	 */
	public void updateCap(String id) {
		PreparedDBUtil pdb = new PreparedDBUtil();

		String updateSql = "update TD_CAP_REVSYNC_ORDER set status='1' where id=?";
		try {
			pdb.preparedUpdate("net3g152", updateSql);
			pdb.setString(1, id);
			pdb.executePrepared();
		} catch (SQLException e) {
			logger.error("更新cap订购记录失败--处理中", e);
		}
	}

	/**
	 * Same as updateCap but for TD_CAP_FTPSYNC_ORDER, making the row eligible again for the
	 * status-1 polls.
	 */
	public void updateFtpCap(String id) {
		PreparedDBUtil pdb = new PreparedDBUtil();
		String updateSql = "update TD_CAP_FTPSYNC_ORDER set status='1' where id=?";
		try {
			pdb.preparedUpdate("net3g152", updateSql);
			pdb.setString(1, id);
			pdb.executePrepared();
		} catch (SQLException e) {
			logger.error("更新cap订购记录失败--处理中", e);
		}
	}
	
	/**
	 * Finishes a rev-sync row by setting status 0 with the result, the error text and the current
	 * SYNCTIME. It returns 0 on success and 1 on a SQLException. The id binds to the third
	 * placeholder because it follows the two SET values.
	 */
	public int updateSyncOrder(String id, String rusult, String errorinfo){
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "update TD_CAP_REVSYNC_ORDER set " +
				"synctime=sysdate, " +
				"status=0," +				" result=?," +
				" errorinfo=? " +
				"where id=?";
		try {
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, rusult);
			pdb.setString(2, errorinfo);
			pdb.setString(3, id);
			pdb.executePrepared();
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("更新cap订购记录失败", e);
			return 1;
		}
	}

	/**
	 * Same completion step as updateSyncOrder, applied to a TD_CAP_FTPSYNC_ORDER row. It returns 0
	 * on success and 1 on a SQLException.
	 */
	public int updateFtpSyncOrder(String id, String rusult, String errorinfo){
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "update TD_CAP_FTPSYNC_ORDER set " +
				"synctime=sysdate, " +
				"status=0," +
				" result=?," +
				"errorinfo=? " +
				"where id=?";
		try {
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, rusult);
			pdb.setString(2, errorinfo);
			pdb.setString(3, id);
			pdb.executePrepared();
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("更新cap订购记录失败", e);
			return 1;
		}
	}

	/**
	 * Overload that also records ERRORCODE, CPID and SPID. The placeholders are bound in SET order
	 * and id goes last, at index 6.
	 */
	public int updateFtpSyncOrder(String id, String rusult, String errorinfo, String errorcode, String cpid, String spid){
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql =
			"UPDATE TD_CAP_FTPSYNC_ORDER " +
				"SET SYNCTIME = SYSDATE, " +
				"STATUS = 0, " +
				"RESULT = ?, " +
				"ERRORINFO = ?, " +
				"ERRORCODE = ?, " +
				"CPID = ?, " +
				"SPID = ? " +
			"WHERE ID = ?";
		try {
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, rusult);
			pdb.setString(2, errorinfo);
			pdb.setString(3, errorcode);
			pdb.setString(4, cpid);
			pdb.setString(5, spid);
			pdb.setString(6, id);
			pdb.executePrepared();
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("更新cap订购记录失败", e);
			return 1;
		}
	}

	/**
	 * Returns up to 500 PRODUCTID values from the status-0 TB_CAP_BUSI_CONF rows, or null if the
	 * query fails.
	 */
	public List<String> isHandelProductIds(){
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select PRODUCTID from TB_CAP_BUSI_CONF where status = 0";
		try {
			return pdb.executeSelectForList("net3g152", sql, 0,500,
					String.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Like isHandelProductIds, but limited to one productId, so the list holds that id once per
	 * matching active row.
	 */
	public List<String> test(String productId){
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select PRODUCTID from TB_CAP_BUSI_CONF where status = 0 and PRODUCTID = ?";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, productId);		
			return pdb.executePreparedForList(String.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True when at least one active TB_CAP_BUSI_CONF row has this PRODUCTID. It returns false when
	 * there is no match and also when the query fails.
	 */
	public boolean isExistConfProduct(String productId){
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select * from TB_CAP_BUSI_CONF where status = 0 and PRODUCTID = ?";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, productId);			
			return pdb.executePreparedForList(String.class).size() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public Date getLastYearDay(){
		PreparedDBUtil pdb = new PreparedDBUtil();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Computed entirely in Oracle: add twelve months to now, truncate to the first instant of
		// that month, then subtract one second (1/24/60/60 day). For example, a time in mid-March
		// gives the last second of February in the following year.
		String sql = "select TO_DATE(TO_CHAR(trunc(add_months(sysdate,12),'MM') - 1/24/60/60,'yyyyMMddhh24miss'), 'yyyyMMddhh24miss') from dual";
		try {
			String endtime =  (String) pdb.executeSelectForList("net3g152", sql, 0,500,
						String.class).get(0);
			// Only the first row is read. Any failure, from the query, from get(0) or from the
			// parse, ends up in the catch and returns null.
			return sdf.parse(endtime);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		
	}
	
	public Date getLastYearDayFirst(Date time){
		PreparedDBUtil pdb = new PreparedDBUtil();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Same arithmetic as getLastYearDay() but starting from the given time. A time in month M
		// yields the last second of month M-1 one year later.
		String sql = "select TO_DATE(TO_CHAR(trunc(add_months(?,12),'MM') - 1/24/60/60,'yyyyMMddhh24miss'), 'yyyyMMddhh24miss') from dual";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setDate(1, time);
			String endtime =  pdb.executePreparedForList(String.class).get(0);
			return sdf.parse(endtime);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		
	}

	public Date getLastYearDay(Date time){
		PreparedDBUtil pdb = new PreparedDBUtil();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Adds 13 months instead of 12 before truncating, so a time in month M yields the last
		// second of the same month M one year later.
		String sql = "select TO_DATE(TO_CHAR(trunc(add_months(?,13),'MM') - 1/24/60/60,'yyyyMMddhh24miss'), 'yyyyMMddhh24miss') from dual";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setDate(1, time);
			String endtime =  pdb.executePreparedForList(String.class).get(0);
			return sdf.parse(endtime);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		
	}

	public Date getFhcpEndtime(String userid, String cpid, String spid){
		PreparedDBUtil pdb = new PreparedDBUtil();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql = "select endtime from TD_ORDER_RELATIONS where userid = ? and cpid = ? and spid = ?";
		try {
			// queryFieldWithDBName returns the first column of the first row as a String. When no
			// order relation matches, the parse fails, the failure is caught, and the method
			// returns null.
			String endtime =  SQLExecutor.queryFieldWithDBName("net3g152", sql,
					new Object[] { userid, cpid, spid });
			return sdf.parse(endtime);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 		
	}

	public String getChannel2(String staffid, String departid){
		PreparedDBUtil pdb = new PreparedDBUtil();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Matches on both jobcode and channelcode. Of the three channel lookups this one is the
		// most specific; the other two each require the code they ignore to be NULL.
		String sql = "select channelid from TB_JOB_CHANNEL_CODE where status='0' and jobcode=? and channelcode=?";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, staffid);
			pdb.setString(2, departid);
			List<String> list = pdb.executePreparedForList(String.class);
			if(list != null && list.size() > 0){
				// If several active mappings match, only the first returned row is used. The SQL
				// has no ORDER BY, so which row comes first is not fixed.
				return list.get(0);
			}else{
				return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getChannel2ByStaffId(String staffid){
		PreparedDBUtil pdb = new PreparedDBUtil();

		// Finds a mapping keyed only by jobcode; rows that also carry a channelcode are excluded.
		String sql = "select channelid from TB_JOB_CHANNEL_CODE where status='0' and jobcode=? and channelcode is null";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, staffid);
			List<String> list = pdb.executePreparedForList(String.class);
			if(list != null && list.size() > 0){
				return list.get(0);
			}else{
				return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getChannel2ByDepartId(String staffid){
		PreparedDBUtil pdb = new PreparedDBUtil();
		// Finds a mapping keyed only by channelcode. The parameter named staffid is bound as that
		// channelcode.
		String sql = "select channelid from TB_JOB_CHANNEL_CODE where status='0' and channelcode=? and jobcode is null";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, staffid);
			List<String> list = pdb.executePreparedForList(String.class);
			if(list != null && list.size() > 0){
				return list.get(0);
			}else{
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public int addWyjOrderRec(OrderBean orderbean, Date inserttime, String status){
		PreparedDBUtil pdb = new PreparedDBUtil();

		// The ID is the current time rendered as YYYYMMDDHH24MISS followed by the next SEQ_COMMON6
		// value, so two inserts in the same second differ only in their sequence part.
		String sql = "INSERT INTO TD_WYJ_ORDER_REC (ID, USERID, CPID, SPID, PROVINCE, AREA, RESULTCODE, RESULTINFO, CHANNEL,ORDERTIME,STATUS)   "
                  + "VALUES ( TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS')||SEQ_COMMON6.nextval, ?, ?, ?, ?, ?, ?, ?, ?, to_date(?, 'yyyy-MM-dd hh24:mi:ss'), ?)";
		try {
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, orderbean.getUserid());
			pdb.setString(2, orderbean.getCpid());
			pdb.setString(3, orderbean.getSpid());
			pdb.setString(4, orderbean.getProvince());
			pdb.setString(5, orderbean.getArea());
			// RESULTCODE is always written as "0" and RESULTINFO as NULL. Only the caller-supplied
			// fields and the status vary.
			pdb.setString(6, "0");
			pdb.setString(7, null);
			pdb.setString(8, orderbean.getOrderchannel());

			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			// inserttime is formatted to text and converted back with to_date in the SQL. A null
			// inserttime throws a NullPointerException here, which is not caught because the catch
			// takes only SQLException.
			String date2=sdf.format(inserttime);
			pdb.setString(9, date2);
			pdb.setString(10, status);
			pdb.executePrepared();
			return 0;
		} catch (SQLException e) {
			logger.error("新增cap违约金记录失败", e);
			return 1;
		}
	}
	
	/**
	 * Manual check that runs a poll, a date computation and an end-time lookup against the live
	 * pool and prints the results. Note that the poll really claims rows.
	 */
	public static void main(String[] agrs) throws Exception {
		CapSyncOrderDao dao = new CapSyncOrderDao();
		System.out.println(111111111);
		System.out.println(dao.queryNotHandleRevOrders()+"fadffadfafadfasfasfasfasf");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = sdf.parse("2020-02-20 22:59:59");
		dao.getLastYearDayFirst(d);
		Date s = dao.getFhcpEndtime("13000000000", "tencent", "101");
		System.out.println("------"+s+"----------");
	}

	/**
	 * 判断是否已经发送过优惠券的短信
	 * @param userid
	 * @param spid
	 * @return
	 */
	public boolean hasSendCouponSms(String userid, String spid){
		PreparedDBUtil pdb = new PreparedDBUtil();
		// Counts successful log rows (status and errorcode '0') for the user and product that fall
		// within the coupon window taken from tb_acproduct_config. Each scalar subquery must
		// return exactly one row; more than one raises an Oracle error, and the method then
		// returns false.
		String sql = "select count(1) from tl_order_log a " +
				" where spid = ? and userid =? and status = '0' and errorcode = '0' " +
				" and inserttime >= (select starttime from tb_acproduct_config where spid = ?  and coupontype = '0' and isunique = '2' and status = '0')" +
				" and inserttime <= (select endtime from tb_acproduct_config  where spid = ?   and coupontype = '0' and  isunique = '2' and status = '0')";

		try {
			pdb.preparedSelect("net3g152", sql);
			// spid is bound three times, once for the outer filter and once for each window
			// subquery.
			pdb.setString(1, spid);
			pdb.setString(2, userid);
			pdb.setString(3, spid);
			pdb.setString(4, spid);
			pdb.executePrepared();
			// Row 0, column 0 holds the count. Only a count of exactly 1 gives true, so both 0 and
			// 2 or more return false.
			if(pdb.getInt(0, 0)!=1)	return false;
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断昨天是否有流量
	 */
	public int getFtpDisData(String userId, String orderId, String productid){
		int res = 0;
		PreparedDBUtil pdb = new PreparedDBUtil();
		// The range trunc(sysdate-1) to trunc(sysdate) covers all of yesterday, from midnight to
		// just before today's midnight.
		String sql = "select count(1) from  td_cap_revsync_order where mdn=? and  order_id=? "
				+ " and sp_product_id=? and status='0' and  inserttime >=trunc(sysdate-1)  "
				+ "and inserttime<trunc(sysdate)";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, userId);
			pdb.setString(2, orderId);
			pdb.setString(3, productid);
			pdb.executePrepared();
			// On a SQLException res keeps its initial 0, so a failed query looks the same as
			// having no rows.
			res = pdb.getInt(0, 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("getFtpDisData=>"+userId +", "+orderId+", "+productid+", "+res);		
		return res;
	}

	public int getMonthFtpDisData(String userId, String orderId, String productid){
		int res = 0;
		PreparedDBUtil pdb = new PreparedDBUtil();
		// The range covers the previous calendar month: from the first day of last month up to,
		// but not including, the first day of this month.
		String sql = " SELECT COUNT(1) CNT"
				+ " FROM TD_CAP_REVSYNC_ORDER "
				+ " WHERE MDN = ? AND  ORDER_ID = ?  AND SP_PRODUCT_ID = ? "
				+ " AND STATUS = '0'  AND INSERTTIME >= TRUNC(ADD_MONTHS(SYSDATE,-1),'mm') "
				+ " AND INSERTTIME < TRUNC(SYSDATE, 'mm') ";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, userId);
			pdb.setString(2, orderId);
			pdb.setString(3, productid);
			pdb.executePrepared();
			res = pdb.getInt(0, 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("getMonthFtpDisData=>"+userId +", "+orderId+", "+productid+", "+res);
		return res;
	}

	/**
	 * 当天的流量 是否存在
	 * @param userId
	 * @param orderId
	 * @param productid
	 * @return
	 */
	public int getCapDisData(String userId, String orderId, String productid){
		PreparedDBUtil pdb = new PreparedDBUtil();
		// Counts finished (status '0') rev-sync rows for this user, order and product inserted
		// since today's midnight. It returns 0 when there are none and also when the query fails.
		String sql = "select count(1) from  td_cap_revsync_order where mdn=? and  order_id=? "
				+ " and sp_product_id=? and status='0' and  inserttime >=trunc(sysdate)  ";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, userId);
			pdb.setString(2, orderId);
			pdb.setString(3, productid);
			pdb.executePrepared();
			return pdb.getInt(0, 0);
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Unlike the other lookups, this one lets a SQLException propagate to the caller instead of
	 * swallowing it.
	 */
	public List<String> querySendSmsProduct() throws SQLException{
		String sql = "select spid from tb_sendsms_product where status = '0'";
		return SQLExecutor.queryListWithDBName(String.class, "net3g152", sql);
	}

	public HashMap getCouponConfig(String spid){
		PreparedDBUtil pdb = new PreparedDBUtil();
		// STARTTIME and ENDTIME come back as 14-digit YYYYMMDDHH24MISS strings, not as dates. Only
		// active rows with activitycode 'telecomActivity' for this spid qualify.
		String sql = "SELECT ID, CPID,SPID,TO_CHAR(STARTTIME,'YYYYMMDDHH24MISS') STARTTIME, "
				+ "TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME,ACTIVITYCODE,COUPONTYPE,REMARK,CHANNEL,EXTEND1 "
				+ " from TB_ACPRODUCT_CONFIG where status = '0'"
				+ " and activitycode = 'telecomActivity' and spid = ? ";
		try{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, spid);
			List<HashMap> list =  pdb.executePreparedForList(HashMap.class);
			if(list != null && list.size() > 0){
				// When several rows match, the first returned row is used. The result is null when
				// nothing matches or the query fails.
				return list.get(0);
			}else{
				return null;
			}
		}catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads status-1 FILETYPE 'MON' rows whose matching tb_sp_info row exists and whose inserts
	 * are more than 10 seconds old (10/86400 day). It returns them without changing their status,
	 * and batchUpdFtpsync is what moves such rows to 2.
	 */
	public List<CapFtpSyncOrderBean> queryNotHandleFtpOrdersMonth() {
		PreparedDBUtil pdb = new PreparedDBUtil();
		// 最多查一千条
		String sql = " SELECT * FROM ( "
				+ " SELECT A.* FROM TD_CAP_FTPSYNC_ORDER A ,TB_SP_INFO B  "
				+ " WHERE A.SP_PRODUCT_ID = B.VACPRODUCTID "
				+ " AND A.STATUS = 1 "
				+ " AND FILETYPE = 'MON' "
				+ " AND A.INSERTTIME < SYSDATE - 10/86400  "
				+ " AND A.INSERTTIME >= TO_DATE('20220701000000','YYYYMMDDHH24MISS') "
				+ " ORDER BY ID "
				+ " ) WHERE ROWNUM <= 1000 ";
		String updateSql = " UPDATE TD_CAP_FTPSYNC_ORDER SET STATUS = '2' WHERE ID = ? ";
		List<CapFtpSyncOrderBean> list = null;
		try {
			// The inner query is sorted by ID before the outer ROWNUM filter applies, so the
			// lowest IDs come first. The call then keeps at most 500 of those rows, starting at
			// offset 0.
			list = pdb.executeSelectForList("net3g152", sql, 0,500,
					CapFtpSyncOrderBean.class);
		} catch (SQLException e) {
			logger.error("queryNotHandleFtpOrdersMonth查询未处理的cap订购记录失败", e);
		}
		return list;
	}
}
