/*
 * Reads and updates point-shop order records, back-business order records, subscription relations
 * and product info on the "net3g" datasource through SQLExecutor and PreparedDBUtil. A typical
 * path reads a record with getOrderRec or findSpInfo, computes an end time with one of the date
 * helpers, writes the relation with order, and records the outcome with updOrderRec,
 * updBackOrderRec or an updBusiStatus variant. The date helpers compute in the database and return
 * 'yyyymmddhh24miss' strings, so they follow the database clock rather than the JVM's. The only
 * shared state is the logger, and no method here needs another to be called first.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.PointShopOrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class PointShopDao {

	/**
	 * A named logger, so output goes wherever the "pointshop" category is configured rather than
	 * to a class-named category.
	 */
	private Logger log = Logger.getLogger("pointshop");

	// 查询业务产品信息表
	public List<HashMap> findSpInfo(String spid) throws SQLException {
		String sql = " select cpid, spid, spname, price, vacproductid, spcode, type, feetype, cancancelorder, "
				+ "canorder,  errorhandle,duration,canaccumulation,mutex,relationSp,paytype,needUnifiedAuthSync,spcodename,haslocal  from tb_sp_info where spid = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, spid);
	}

	// 查询订购关系 全部
	public List<HashMap> findOrderRelaAll(String userid) throws SQLException {
		// STATUS is derived per row: '0' when ENDTIME is null, '1' when ENDTIME is now or later,
		// and '2' when it has passed. The three time columns come back as 14-digit strings.
		String sql = " SELECT CPID,SPID,USERID, TO_CHAR(ORDERTIME, 'yyyymmddhh24miss') ORDERTIME, "
				+ " TO_CHAR(endtime, 'yyyymmddhh24miss') endtime, TO_CHAR(CANCELTIME, 'yyyymmddhh24miss') CANCELTIME, "
				+ " (case when endtime is null then '0' when endtime >= sysdate then '1' else '2' end) STATUS "
				+ " FROM TD_ORDER_RELATIONS WHERE USERID = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, userid);
	}

	// 更新回调状态和信息
	public void updCallBack(String bcstatus, String bcinfo, String id) {
		try {
			String sql = "UPDATE TD_POINTS_ORDER_REC SET BCSTATUS = ?, BCINFO = ? WHERE ID = ?";
			// Failures are logged and swallowed, so the caller gets no signal that the callback
			// status was not stored.
			SQLExecutor.updateWithDBName("net3g", sql, bcstatus, bcinfo, id);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("orderId: " + id + ", 更新callBack状态出现异常，" + e.getMessage());
		}
	}

	// 更新入参出参信息
	public void updParamsByCb(String cbReqParams, String cbRspParams, String requestId) throws SQLException {
		// CBTIME is stamped with the database time at update, and rows are matched by REQUESTID
		// rather than by ID.
		String sql = "UPDATE TL_POINTS_INOUT_PARAMS SET CBREQPARAMS = ?, CBRESPARAMS = ?" 
				+ ", CBTIME = SYSDATE" + " WHERE REQUESTID = ?";
		SQLExecutor.updateWithDBName("net3g", sql, cbReqParams, cbRspParams, requestId);
	}

	// 查询积分商城信息表
	public PointShopOrderBean getOrderRec(String id) throws SQLException {
		String sql = "  SELECT  ID, USERID,PROVINCE,AREA,CPID,SPID,ORDERNO,GOODSCODE,RESULTCODE,RESULTINFO,BUSITYPE,SERVICECODE, "
				+ " TO_CHAR(INSERTTIME,'YYYYMMDDHH24MISS') INSERTTIME,TO_CHAR(FINISHTIME,'YYYYMMDDHH24MISS') FINISHTIME, "
				+ " TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME,REQUESTID,VIPSTATUS,APPID  FROM TD_POINTS_ORDER_REC WHERE ID = ? ";
		// Maps the single row onto PointShopOrderBean. The time columns are pre-formatted, so the
		// bean receives text rather than dates.
		return SQLExecutor.queryObjectWithDBName(PointShopOrderBean.class, "net3g", sql, id);
	}

	// 查询后向业务表Vip状态
	public String getBackVipstatus(String id) throws SQLException {
		String sql = "SELECT VIPSTATUS FROM TD_BACKBUSI_ORDER_REC WHERE ID = ? ";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, id);
	}

	// 查询业务受理状态码
	public String getResultCode(String orderId) throws SQLException {
		String sql = "SELECT RESULTCODE FROM TD_POINTS_ORDER_REC WHERE ID = ? ";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, orderId);
	}

	// 更新状态码
	public boolean updBusiStatus(String resultCode, String resultInfo, String id, String tabname) throws SQLException {
		// tabname is spliced into the statement text, so it must name a table that has RESULTCODE,
		// RESULTINFO and ID columns. The three values are bound.
		String sql = new StringBuilder(" UPDATE ").append(tabname).append(" SET ").append("RESULTCODE = ?, RESULTINFO = ?").append(" WHERE ID = ? ").toString();
		Object obj = SQLExecutor.updateWithDBName("net3g", sql, resultCode, resultInfo, id);
		// The update result is treated as a row count: true when at least one row with that ID
		// changed, and false when none matched.
		return ((Integer) obj).intValue() > 0;
	}

	// 更新VipStatus、状态码
	public boolean updBusiStatus(PointShopOrderBean bean, String tabname) {
		try {
			// Same shape as the string overload, but it also writes VIPSTATUS, and every value is
			// taken from the bean.
			String sql = new StringBuilder(" UPDATE ").append(tabname).append(" SET ").append("VIPSTATUS = ? , RESULTCODE = ?, RESULTINFO = ?").append(" WHERE ID = ? ").toString();
			Object obj = SQLExecutor.updateWithDBName("net3g", sql, bean.getVipstatus(), bean.getResultCode(), bean.getResultInfo(), bean.getId());
			return ((Integer) obj).intValue() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("orderId: " + bean.getId() + ", 更新订购信息表出现异常，" + e.getMessage());
			// A database error is logged and reported as false, which the caller cannot tell apart
			// from no row matching the ID.
			return false;
		}
	}

	// 根据用户ID和CPID、SPID查询
	public HashMap findByUserAndSpid(String userid, String cpid, String spid) throws SQLException {
		String sql = "SELECT CPID, SPID, USERID, TO_CHAR(ORDERTIME, 'yyyymmddhh24miss') ORDERTIME, "
				+ " TO_CHAR(ENDTIME, 'yyyymmddhh24miss') ENDTIME, TO_CHAR(CANCELTIME, 'yyyymmddhh24miss') CANCELTIME "
				+ " FROM TD_ORDER_RELATIONS WHERE USERID= ? and CPID= ? AND SPID= ? ";
		// Unlike findOrderRelaAll, this returns one row without the derived STATUS, so callers
		// judge expiry from ENDTIME themselves.
		return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, userid, cpid, spid);
	}

	// 查询后向配置表
	public List<HashMap> getBackBusiConf(String cpid, String spid) throws SQLException {
		// Only configuration rows whose STATUS is '0' are returned.
		String sql = "SELECT * FROM TB_BACKBUSI_CONF WHERE STATUS = '0' AND CPID = ? AND SPID = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, cpid, spid);
	}

	// 获取当前时间, 'yyyymmddhh24miss'格式
	public String currTime() throws SQLException {
		// Uses the database clock, so this value lines up with the SYSDATE stamps written by the
		// update methods.
		String sql = "SELECT TO_CHAR(SYSDATE,'yyyymmddhh24miss') CURRTIME FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, null);
	}

	public static void main(String[] args) throws SQLException {
		PointShopDao dao = new PointShopDao();
		// Prints the end of a four-day window: 23:59:59 of the day three days after today.
		System.out.println(dao.currParamDay("4"));
	}

	// 当天加30天后的23:59:59, 格式'yyyymmddhh24miss'
	public String curr31Day() throws SQLException {
		// TRUNC drops the time, +30+1 moves to the midnight after day D+30, and -1/86400 steps
		// back one second. Run at any time on day D, the result is day D+30 at 23:59:59.
		String sql = "SELECT TO_CHAR(30+TRUNC(SYSDATE)+1-1/86400,'yyyymmddhh24miss') curr31Day FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, null);
	}

	// endtime+31天 格式'yyyymmddhh24miss'
	public String endtime31Day(String endtime) throws SQLException {
		// Adds 31 whole days and keeps the input's time of day, so an endtime at 23:59:59 stays at
		// 23:59:59. The input must be a 14-digit 'yyyymmddhh24miss' string.
		String sql = "SELECT TO_CHAR(31+TO_DATE(?,'yyyymmddhh24miss'),'yyyymmddhh24miss') endtime31Day FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, endtime);
	}

	// 更新积分商城信息表
	public void updOrderRec(PointShopOrderBean bean) {
		try {
			// FINISHTIME is set to now on every call, so repeated updates move it forward.
			String sql = " UPDATE TD_POINTS_ORDER_REC SET FINISHTIME = SYSDATE, "
					+ "VIPSTATUS = ?, RESULTCODE = ?, RESULTINFO = ? "
					+ "WHERE ID = ? ";
			SQLExecutor.updateWithDBName("net3g", sql,bean.getVipstatus(), bean.getResultCode(), bean.getResultInfo(), bean.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("Id: " + bean.getId() + ", 更新积分商城订购信息表出现异常，" + e.getMessage());
			// The error is rethrown unchecked, so unlike updCallBack and the bean overload of
			// updBusiStatus, the failure reaches the caller.
			throw new RuntimeException(e);
		}
	}

	// 更新后向业务 订购信息表
	public void updBackOrderRec(PointShopOrderBean bean) {
		try {
			// Writes the same fields as updOrderRec but leaves FINISHTIME untouched.
			String sql = " UPDATE TD_BACKBUSI_ORDER_REC SET "
					+ "VIPSTATUS = ?, RESULTCODE = ?, RESULTINFO = ? "
					+ "WHERE ID = ? ";
			SQLExecutor.updateWithDBName("net3g", sql, bean.getVipstatus(), bean.getResultCode(), bean.getResultInfo(), bean.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("id: " + bean.getId() + ", 更新后向订购信息表出现异常，" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	// 向订购关系表中插入一条数据
	public void order(PointShopOrderBean bean) throws SQLException {
		StringBuffer sql = new StringBuffer();
		// A MERGE keyed on cpid, spid and userid makes this an upsert: there is one relation row
		// per triple, and an order for an existing triple renews that row instead of adding a
		// duplicate. The #[name] placeholders are filled by insertBean from the bean's properties
		// of the same name.
		sql.append("	MERGE INTO TD_ORDER_RELATIONS a USING (SELECT #[cpid] cpid, #[spid] spid, #[userid] userid FROM DUAL) b ");
		sql.append("	ON(a.cpid = b.cpid and a.spid = b.spid and a.userid = b.userid) ");
		sql.append("	WHEN MATCHED THEN UPDATE ");
		// On a match, status is reset to '0', the order and effect times are set to now, and
		// ENDTIME is replaced by the bean's endtime string, which must be in 'yyyymmddhh24miss'
		// form.
		sql.append(" 	SET status = '0',ENDTIME=TO_DATE(#[endtime],'yyyymmddhh24miss'),ORDERTIME=SYSDATE, effecttime=SYSDATE, ");
		sql.append("	CDNSUCCEED = '1', SYNCSUCCEED = '1',CDNCOUNT = '0', SYNCCOUNT = '0', CACHESUCCEED = '1', ORDERCHANNEL = #[orderchannel] ");
		sql.append("	WHEN NOT MATCHED THEN INSERT(ID,CPID,SPID,USERID,ORDERTIME,EFFECTTIME,ENDTIME,STATUS,PROVINCE,AREA,ORDERCHANNEL,SYNCCOUNT,SYNCSUCCEED,TYPE,ORDERSTATUS,ORDERTYPE, ");
		sql.append("	ISEXPERIENCE,CACHESUCCEED,CDNSUCCEED,CDNCOUNT) VALUES ( ");
		// New IDs are the current timestamp followed by the next SEQ_COMMON6 value, so two inserts
		// in the same second still get different IDs.
		sql.append("	TO_CHAR(SYSDATE,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval, ");
		sql.append("	#[cpid],#[spid],#[userid],SYSDATE,SYSDATE, ");
		sql.append("	TO_DATE(#[endtime], 'yyyymmddhh24miss'),'0',#[province],#[area],#[orderchannel],0,1,1,'3','1',0,1,'1','0') ");
		
		SQLExecutor.insertBean("net3g", sql.toString(), bean);
	}
	//订购日志
	public void addOrderLog(OrderLog orderLog) throws SQLException {
		String sql = "insert into tl_order_log "
				+ "(id, userid, province, area, apptype, useragent, origin, channel, cpid, spid, errorcode, "
				+ "errorinfo, status, orderstatus, ordertype, inserttime, isexperience) "
				+ "values "
				+ "( to_char(sysdate, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval,#[userid], #[province], #[area], #[apptype], #[useragent], "
				+ "#[origin], #[channel], #[cpid],#[spid], #[errorcode], #[errorinfo], #[status], #[orderstatus], "
				+ "#[ordertype],sysdate, #[isexperience])";
		// Uses the same ID scheme as order, and inserttime is the database time.
		SQLExecutor.insertBean("net3g", sql, orderLog);
	}
	// 当天零点加指定天数后减一秒, 格式'yyyymmddhh24miss'
	public String currParamDay(String days) throws SQLException {
		// The days string is added as a number of days to today's midnight, and then one second is
		// subtracted. For example, days "4" run on day D gives day D+3 at 23:59:59. A non-numeric
		// string makes the query fail.
		String sql = "SELECT TO_CHAR(?+TRUNC(SYSDATE)-1/86400,'yyyymmddhh24miss') FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, days);
	}

	// endtime加指定天数, 格式'yyyymmddhh24miss'
	public String endtimeParamDay(String days, String endtime) throws SQLException {
		// Adds the given day count to endtime and keeps its time of day, so days "31" gives the
		// same result as endtime31Day.
		String sql = "SELECT TO_CHAR(?+TO_DATE(?,'yyyymmddhh24miss'),'yyyymmddhh24miss')  FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, days, endtime);
	}

	// 查询ENDTIME
	public String getBackEndtime(String id) throws SQLException {
		String sql = " SELECT TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') FROM TD_BACKBUSI_ORDER_REC WHERE ID = ? ";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, id);
	}

	// 本月月末23:59:59 endtime时间
	public String endtimeTheMonthLastDay() throws SQLException {
		// LAST_DAY finds this month's last day, TRUNC clears its time, and +1-1/86400 lands on
		// 23:59:59 of that last day.
		String sql = "SELECT TO_CHAR(TRUNC(LAST_DAY(sysdate),'dd')+1-1/24/60/60,'yyyymmddhh24miss')  FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, new Object[0]);
	}

	// 当前endtime的下个月月末23:59:59 endtime时间
	public String endtimeNextMonthLastDay(String currEndtime) throws SQLException {
		// The input is truncated to midnight, moved one month ahead and pushed to 23:59:59 of that
		// day. LAST_DAY then moves it to that month's final day and keeps the time. For an endtime
		// on day 15 of month M, the result is the last day of M+1 at 23:59:59.
		String sql = "select to_char(last_day(add_months(trunc(TO_DATE(?, 'yyyymmddhh24miss')),1)+1-1/24/60/60),'yyyymmddhh24miss') from dual";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, currEndtime);
	}

	// 查询后向业务, 发送Vip状态的数据
	public List<HashMap> getVipAsynData(String trycount) {
		// Selects back-business records inserted in the last 10 days on one channel that are still
		// unresolved (RESULTCODE not '0' or '2', VIPSTATUS not '0'). They must also be below the
		// retry limit and not retried in the last two minutes. Sorting happens in the inner query,
		// so ROWNUM < 1000 keeps the oldest 999 rows.
		String sql = " SELECT * FROM (SELECT ID, USERID, ORDERID,CHANNEL, CPID, SPID, VIPSTATUS, BUSITYPE, RETRYCOUNT, TO_CHAR(ENDTIME, 'YYYYMMDDHH24MISS') ENDTIME FROM TD_BACKBUSI_ORDER_REC WHERE INSERTTIME > SYSDATE - 10 "
				+ " AND CHANNEL = 'CHSvideoD00' " 
				+ " AND RESULTCODE NOT IN ('0','2') " 
				+ " AND VIPSTATUS NOT IN ('0') " 
				+ " AND RETRYCOUNT < ? " 
				+ " AND (RETRYTIME IS NULL OR TO_NUMBER((SYSDATE - RETRYTIME)*24*60) >=2) " 
				+ " ORDER BY INSERTTIME) " 
				+ " WHERE ROWNUM < 1000 ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g", sql);
			// trycount must parse as an int. A non-numeric value throws here and, like any
			// database error, ends in a null return, so callers must check for null.
			pdb.setInt(1, Integer.parseInt(trycount));
			return pdb.executePreparedForList(HashMap.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	// 更新后向业务, Vip状态回复、状态码、重试次数+1
	public void updSendVipRes(String vipstatus, String reesultCode, String resultInfo, String id, String tabname, String time) throws SQLException {
		// Only the exact name TD_POINTS_ORDER_REC takes this branch; it stamps FINISHTIME and
		// ignores the time argument.
		if ("TD_POINTS_ORDER_REC".equals(tabname)) {
			String sql = " UPDATE TD_POINTS_ORDER_REC SET FINISHTIME = SYSDATE, "
					+ "VIPSTATUS = ?, RESULTCODE = ?, RESULTINFO = ? "
					+ "WHERE ID = ? ";
			SQLExecutor.updateWithDBName("net3g", sql, vipstatus, reesultCode, resultInfo, id);
		}else {
			// Any other tabname updates TD_BACKBUSI_ORDER_REC. The RETRYCOUNT increment and the
			// RETRYTIME stamp feed the retry limit and the two-minute gap in getVipAsynData.
			String sql = " UPDATE TD_BACKBUSI_ORDER_REC SET VIPSTATUS = ?, "
					+ "RESULTCODE = ?, RESULTINFO = ?, RETRYCOUNT = RETRYCOUNT+1, "
					+ "RETRYTIME = SYSDATE, TIMES = ? "
					+ "WHERE ID = ? ";
			SQLExecutor.updateWithDBName("net3g", sql, vipstatus, reesultCode, resultInfo, time, id);
		}
	}
	// 发送VIP状态, 更新VipStatus、状态码
	public boolean updSendVipStatus(PointShopOrderBean bean, String tabname) throws SQLException {
		// Runs the same statement as the bean overload of updBusiStatus, but SQL errors propagate
		// instead of turning into false.
		String sql = new StringBuilder(" UPDATE ").append(tabname).append(" SET ").append("VIPSTATUS = ? , RESULTCODE = ?, RESULTINFO = ?").append(" WHERE ID = ? ").toString();
		Object obj = SQLExecutor.updateWithDBName("net3g", sql, bean.getVipstatus(), bean.getResultCode(), bean.getResultInfo(), bean.getId());
		return ((Integer) obj).intValue() > 0;
	}

}
