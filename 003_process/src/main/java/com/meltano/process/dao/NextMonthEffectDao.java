/*
 * Stores and reads next-month-effective order relations in TD_NMA_ORDER_RELATIONS on the "net3g"
 * pool, plus the month-boundary dates their callers need. The order and cancel writes are MERGE
 * statements keyed on USERID, CPID and SPID, with #[name] placeholders filled from NetOrderBean
 * properties. Every time string passed in uses the yyyymmddhh24miss form. The date helpers use the
 * database clock, not the JVM clock: they give the first instant of next month as an effect time
 * and the last second of a month as an end time.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderLog;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class NextMonthEffectDao  {
	private static Logger logger = Logger.getLogger(NextMonthEffectDao.class);
	/**
	 * Creates or re-opens a relation. A matching row gets new order and effect times, and its
	 * cancel, sync and end fields are set back to NULL, so ordering again after a cancel looks
	 * like a fresh subscription. With no match, a row is inserted whose ID is the current
	 * timestamp string followed by the next SEQ_COMMON6 value.
	 */
	public void nmaOrder(NetOrderBean orderBean) throws SQLException{		
		String sql = "\tMERGE INTO TD_NMA_ORDER_RELATIONS A USING (SELECT #[cpid] CPID, #[spid] SPID, #[userid] USERID FROM DUAL) B "
				+"\tON (A.USERID = B.USERID AND A.CPID = B.CPID AND A.SPID = B.SPID ) "
				+"\tWHEN MATCHED THEN UPDATE SET "
				+"\tORDERTIME = TO_DATE(#[ordertimestr], 'yyyymmddhh24miss'), CANCELTIME = NULL, CANCELCHANNEL = NULL, CANCELCHANNEL2 = NULL,"
				+" SYNCTIME = NULL, ENDTIME = NULL, SYNCSTATUS = #[syncstatus], "
				+"\tSTATUS = #[status], ORDERCHANNEL = #[orderchannel], ORDERCHANNEL2 = #[channel2], EFFECTTIME = TO_DATE(#[effecttimestr], 'yyyymmddhh24miss'),"
				+" ORDERSTAFFID = #[staffid], ORDERDEPARTID = #[departid] "
				+"\tWHEN NOT MATCHED THEN INSERT ( "
				+"\tID, CPID, SPID, USERID, ORDERTIME, STATUS, PROVINCE, AREA, ORDERCHANNEL,"
				+"ORDERCHANNEL2, EFFECTTIME, SYNCSTATUS, ORDERSTAFFID, ORDERDEPARTID, ORDERSTATUS "
				+"\t)VALUES( "
				+"\tTO_CHAR(SYSDATE, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval, #[cpid], #[spid], #[userid], TO_DATE(#[ordertimestr], 'yyyymmddhh24miss'), #[status], #[province], "
				+"\t#[area], #[orderchannel], #[channel2], TO_DATE(#[effecttimestr], 'yyyymmddhh24miss'), #[syncstatus], #[staffid], #[departid], #[orderstatus] "
				+"\t)";
		
		SQLExecutor.insertBean("net3g", sql, orderBean);
	}
	
	/**
	 * Marks an existing relation cancelled: STATUS becomes '1', EFFECTTIME is cleared and ENDTIME
	 * comes from endtimestr. The MERGE has no WHEN NOT MATCHED branch, so a key with no row is
	 * left unchanged.
	 */
	public void nmaCancel(NetOrderBean orderBean) throws SQLException{

		String sql = " MERGE INTO TD_NMA_ORDER_RELATIONS A USING (SELECT #[cpid] CPID, #[spid] SPID, #[userid] USERID FROM DUAL) B "
				+" ON (A.USERID = B.USERID AND A.CPID = B.CPID AND A.SPID = B.SPID ) "
				+" WHEN MATCHED THEN UPDATE SET "
				+" CANCELTIME = TO_DATE(#[canceltimestr], 'yyyymmddhh24miss'), SYNCSTATUS = #[syncstatus], STATUS = '1', SYNCTIME = NULL, "
				+" CANCELCHANNEL = #[cancelchannel], CANCELCHANNEL2 = #[channel2], ORDERSTATUS = #[orderstatus], "
				+" EFFECTTIME = NULL, ENDTIME = TO_DATE(#[endtimestr], 'yyyymmddhh24miss'), CANCELSTAFFID = #[staffid], CANCELDEPARTID = #[departid] ";
		
		SQLExecutor.insertBean("net3g", sql, orderBean);
	}
	
	/**
	 * Returns config rows with ENABLE_TAG '2' for the SP_ID, or null if the query throws, so
	 * callers must handle null as well as an empty list.
	 */
	public List<HashMap> qryAopConf(String spid) throws SQLException{
		String sql = "SELECT * FROM TB_SP_AOP_CONFIG WHERE ENABLE_TAG = '2' AND SP_ID = ? ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
				
		try {
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, spid);
			return pdb.executePreparedForList(HashMap.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Returns the relation with its dates as yyyymmddhh24miss strings, plus ORDERMONTH,
	 * CANCELMONTH and CURRMONTH as yyyymm strings. Comparing these shows whether the order or
	 * cancel fell in the current month; the result is null on SQL failure.
	 */
	public List<HashMap> qryNmaOrder(NetOrderBean orderBean) throws SQLException{
		String sql = " SELECT  STATUS, SYNCSTATUS,  TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME, "
				+" TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME,  TO_CHAR(CANCELTIME,'YYYYMMDDHH24MISS') CANCELTIME, "
				+" TO_CHAR(EFFECTTIME,'YYYYMMDDHH24MISS') EFFECTTIME,  TO_CHAR(ORDERTIME,'YYYYMM') ORDERMONTH, "
				+"  TO_CHAR(CANCELTIME,'YYYYMM') CANCELMONTH,   TO_CHAR(SYSDATE,'YYYYMM') CURRMONTH "
				+"  FROM TD_NMA_ORDER_RELATIONS A  "
				+" WHERE A.USERID = ? AND CPID = ? AND SPID = ? ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		try {
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, orderBean.getUserid());
			pdb.setString(2, orderBean.getCpid());
			pdb.setString(3, orderBean.getSpid());
			return pdb.executePreparedForList(HashMap.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	/**
	 * LAST_DAY(SYSDATE)+1 is the first day of next month. Formatting it as yyyymmdd and appending
	 * 000000 drops the time of day. SQL errors propagate here, unlike in the overload below.
	 */
	public Date getEffecttime() throws SQLException{
		String sql = "SELECT TO_DATE(TO_CHAR(LAST_DAY(SYSDATE)+1,'YYYYMMDD')||'000000','YYYYMMDDHH24MISS') EFFECTTIME FROM DUAL ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g", sql);
		pdb.executePrepared();
		return pdb.getDate(0, 0);
	}
	
	/**
	 * Same calculation from a given order time: the 12th of a month at 15:41:47 yields the 1st of
	 * the next month at 00:00:00. Returns null if the database rejects the string.
	 */
	public Date getEffecttime(String ordertime) throws SQLException{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "SELECT TO_DATE(TO_CHAR(LAST_DAY(TO_DATE(?,'YYYYMMDDHH24MISS'))+1,'YYYYMMDD')||'000000','YYYYMMDDHH24MISS') EFFECTTIME FROM DUAL ";
		
		try {
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, ordertime);
			pdb.executePrepared();
			return pdb.getDate(0, 0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * TRUNC(LAST_DAY(t)) is midnight on the month's last day, +1 is midnight of next month, and
	 * subtracting 1/86400 of a day steps back one second to 23:59:59. Returns null on SQL failure.
	 */
	public Date getEndtime(String canceltime) throws SQLException{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "SELECT trunc(last_day(to_date(?, 'yyyymmddhh24miss')))+1-1/86400 FROM DUAL";
		
		try {
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, canceltime);
			pdb.executePrepared();
			return pdb.getDate(0, 0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Writes one log row with INSERTTIME set by the database. An SQLException is printed and
	 * logged with the user id but not rethrown, so a failed log write does not abort the caller.
	 */
	public void addNmaOrderLog(OrderLog orderLog) throws SQLException{
		try {
			String sql = " insert into TL_NMA_ORDER_LOG (id, userid, province, area, apptype,"
					+ "    channel, cpid, spid, errorcode, errorinfo, status, orderstatus, ordertype, inserttime) values ("
					+ "    TO_CHAR(SYSDATE, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval, #[userid], #[province], #[area], #[apptype], #[channel], #[cpid],"
					+ "    #[spid], #[errorcode], #[errorinfo], #[status], #[orderstatus], #[ordertype], sysdate) ";
			SQLExecutor.insertBean("net3g", sql, orderLog);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error(orderLog.getUserid()+"=>保存订购日志失败",e);
		}

	}

	/**
	 * Reads the regular relation table and derives STATUS in SQL: '0' when ENDTIME is null, '1'
	 * while ENDTIME is now or later, and '2' once it has passed.
	 */
	public List<HashMap> findOrderRela(NetOrderBean orderBean) throws SQLException{
		String sql = "\tSELECT CPID,SPID,USERID, ORDERCHANNEL, CANCELCHANNEL, TO_CHAR(ORDERTIME, 'yyyymmddhh24miss') ORDERTIME, "
				+"  TO_CHAR(endtime, 'yyyymmddhh24miss') endtime, TO_CHAR(CANCELTIME, 'yyyymmddhh24miss') CANCELTIME, "
				+"  (case when endtime is null then '0' when endtime >= sysdate then '1' else '2' end) STATUS "
				+"  FROM TD_ORDER_RELATIONS WHERE USERID = ? AND CPID = ? AND SPID = ? ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		try {
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, orderBean.getUserid());
			pdb.setString(2, orderBean.getCpid());
			pdb.setString(3, orderBean.getSpid());
			return pdb.executePreparedForList(HashMap.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Gives the current month's last second using the same arithmetic as getEndtime; exceptions
	 * propagate.
	 */
	public Date getEndDayOfCurrentMonth() throws SQLException{
		String sql = "select trunc(last_day(sysdate))+1-1/86400 from dual";
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g", sql);
		pdb.executePrepared();
		return pdb.getDate(0, 0);
	}
	
	/**
	 * Built outside Spring, so the "net3g" pool must already be configured for PreparedDBUtil.
	 */
	public static void main(String[] args) throws SQLException {
		NextMonthEffectDao dao = new NextMonthEffectDao();
		System.out.println(dao.getEffecttime("20220512154147"));
	}
}
