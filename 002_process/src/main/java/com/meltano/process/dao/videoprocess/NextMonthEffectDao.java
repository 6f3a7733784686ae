/*
 * Reads and writes next-month-effective order relations on the "net3g152" datasource, plus two
 * date helpers that query "net3g". nmaOrder and nmaCancel run MERGE statements keyed on USERID,
 * CPID and SPID, using #[name] placeholders that SQLExecutor.insertBean fills from bean
 * properties. The lookups bind positional parameters through PreparedDBUtil and return rows as
 * HashMaps, or null after printing a SQLException. The date helpers compute month boundaries from
 * the database clock, so results follow the database's time and not the JVM's.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.videoprocess.OrderBean;
import com.meltano.process.bean.videoprocess.OrderLog;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class NextMonthEffectDao {
	/**
	 * Used only by addNmaOrderLog to record failed log inserts.
	 */
	private static Logger logger = Logger.getLogger(NextMonthEffectDao.class); 
	
	private static NextMonthEffectDao instance = new NextMonthEffectDao();
	
	public static NextMonthEffectDao getInstance() {
		return instance;
	}
	
	public static void main(String[] agrs) throws Exception {
		new NextMonthEffectDao();
	}
	
	public void nmaOrder(OrderBean bean) throws SQLException {
		// When a row exists, the order fields are refreshed and every cancel field, SYNCTIME and
		// ENDTIME are cleared, so a re-order wipes an earlier cancel. ORDERSTATUS is written only
		// on insert. New IDs are the current timestamp followed by SEQ_COMMON6.nextval.
		String sql = "\tMERGE INTO TD_NMA_ORDER_RELATIONS A USING (SELECT #[cpid] CPID, #[spid] SPID, #[userid] USERID FROM DUAL) B "
				+ "\tON (A.USERID = B.USERID AND A.CPID = B.CPID AND A.SPID = B.SPID ) "
				+ "\tWHEN MATCHED THEN UPDATE SET "
				+ "\tORDERTIME = TO_DATE(#[ordertimestr], 'yyyymmddhh24miss'), CANCELTIME = NULL, CANCELCHANNEL = NULL, CANCELCHANNEL2 = NULL, SYNCTIME = NULL, ENDTIME = NULL, SYNCSTATUS = #[syncstatus], "
				+ "\tSTATUS = #[status], ORDERCHANNEL = #[orderchannel], ORDERCHANNEL2 = #[orderchannel2], EFFECTTIME = TO_DATE(#[effecttimestr], 'yyyymmddhh24miss'), ORDERSTAFFID = #[staffid], ORDERDEPARTID = #[departid] "
				+ "\tWHEN NOT MATCHED THEN INSERT ( "
				+ "\tID, CPID, SPID, USERID, ORDERTIME, STATUS, PROVINCE, AREA, ORDERCHANNEL,ORDERCHANNEL2, EFFECTTIME, SYNCSTATUS, ORDERSTAFFID, ORDERDEPARTID, ORDERSTATUS "
				+ "\t)VALUES( "
				+ "\tTO_CHAR(SYSDATE, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval, #[cpid], #[spid], #[userid], TO_DATE(#[ordertimestr], 'yyyymmddhh24miss'), #[status], #[province], "
				+ "\t#[area], #[orderchannel], #[orderchannel2], TO_DATE(#[effecttimestr], 'yyyymmddhh24miss'), #[syncstatus], #[staffid], #[departid], #[orderstatus] "
				+ "\t)";
		
		SQLExecutor.insertBean("net3g152", sql, bean);
	}
	
	public void nmaCancel(OrderBean bean) throws SQLException {
		// Has no WHEN NOT MATCHED branch, so cancelling a pair with no row changes nothing. STATUS
		// is forced to '1', EFFECTTIME is cleared and ENDTIME is taken from endtimestr.
		String sql = " MERGE INTO TD_NMA_ORDER_RELATIONS A USING (SELECT #[cpid] CPID, #[spid] SPID, #[userid] USERID FROM DUAL) B "
				+ " ON (A.USERID = B.USERID AND A.CPID = B.CPID AND A.SPID = B.SPID ) "
				+ " WHEN MATCHED THEN UPDATE SET "
				+ " CANCELTIME = TO_DATE(#[canceltimestr], 'yyyymmddhh24miss'), SYNCSTATUS = #[syncstatus], STATUS = '1', SYNCTIME = NULL, "
				+ " CANCELCHANNEL = #[cancelchannel], CANCELCHANNEL2 = #[cancelchannel2], ORDERSTATUS = #[orderstatus], " 
				+ " EFFECTTIME = NULL, ENDTIME = TO_DATE(#[endtimestr], 'yyyymmddhh24miss'), CANCELSTAFFID = #[staffid], CANCELDEPARTID = #[departid] ";
		
		SQLExecutor.insertBean("net3g152", sql, bean);
	}
	
	/**
	 * Returns only enabled rows (ENABLE_TAG '2') for the bean's spid. Errors are printed and null
	 * is returned, despite the throws clause.
	 */
	public List<HashMap> qryAopConf(OrderBean bean) throws SQLException {
		String sql = "SELECT * FROM TB_SP_AOP_CONFIG WHERE ENABLE_TAG = '2' AND SP_ID = ? ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, bean.getSpid());
			return pdb.executePreparedForList(HashMap.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<HashMap> qryNmaOrder(OrderBean bean) throws SQLException {
		// The three YYYYMM columns let callers compare the order, cancel and current months as
		// plain strings.
		String sql = " SELECT  STATUS, SYNCSTATUS,  TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME,  TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME,  "
				+ "TO_CHAR(CANCELTIME,'YYYYMMDDHH24MISS') CANCELTIME,  TO_CHAR(EFFECTTIME,'YYYYMMDDHH24MISS') EFFECTTIME,  "
				+ "TO_CHAR(ORDERTIME,'YYYYMM') ORDERMONTH,   "
				+ "TO_CHAR(CANCELTIME,'YYYYMM') CANCELMONTH,   "
				+ "TO_CHAR(SYSDATE,'YYYYMM') CURRMONTH   "
				+ "FROM TD_NMA_ORDER_RELATIONS A   "
				+ "WHERE A.USERID = ? AND CPID = ? AND SPID = ? ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, bean.getUserid());
			pdb.setString(2, bean.getCpid());
			pdb.setString(3, bean.getSpid());
			return pdb.executePreparedForList(HashMap.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Date getEffecttime() throws SQLException {
		// LAST_DAY(SYSDATE)+1 is the first day of next month. Appending '000001' yields 00:00:01
		// on that day. Errors propagate, and getDate(0, 0) reads the first column of the first
		// row.
		String sql = "SELECT TO_DATE(TO_CHAR(LAST_DAY(SYSDATE)+1,'YYYYMMDD')||'000001','YYYYMMDDHH24MISS') EFFECTTIME FROM DUAL ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g", sql);
		pdb.executePrepared();
		return pdb.getDate(0, 0);
	}
	
	public Date getEndtime(String canceltime) throws SQLException {
		PreparedDBUtil pdb = new PreparedDBUtil();
		// trunc gives midnight of the month's last day, +1 moves to the next midnight, and
		// -1/86400 steps back one second. A mid-month cancel time therefore yields 23:59:59 on the
		// last day of that month.
		String sql = "SELECT trunc(last_day(to_date(?, 'yyyymmddhh24miss')))+1-1/86400 FROM DUAL";
		
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, canceltime);
			pdb.executePrepared();
			
			return pdb.getDate(0, 0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void addNmaOrderLog(OrderLog log) throws SQLException {
		
		// Failures are logged and swallowed, so a logging error never interrupts the caller.
		try {
			String sql = " insert into TL_NMA_ORDER_LOG (" +
					"id, userid, province, area, apptype,  "+
					"  channel, cpid, spid, errorcode, errorinfo, status, orderstatus, ordertype, inserttime" +
					") values (  " +
					"  TO_CHAR(SYSDATE, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval, #[userid], #[province], #[area], #[apptype], #[channel], #[cpid],  "+
					"  #[spid], #[errorcode], #[errorinfo], #[status], #[orderstatus], #[ordertype], sysdate" +
					") ";
			SQLExecutor.insertBean("net3g152", sql, log);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error(log.getUserid() + "=>保存订购日志失败", e);
		}
		
	}
	
	public List<HashMap> findOrderRela(OrderBean bean) throws SQLException {
		// Reads TD_ORDER_RELATIONS, not the NMA table. STATUS is '0' when endtime is null, '1'
		// while endtime is at or after now, and '2' once it has passed.
		String sql = "\tSELECT CPID,SPID,USERID, TO_CHAR(ORDERTIME, 'yyyymmddhh24miss') ORDERTIME, "
				+ "  TO_CHAR(endtime, 'yyyymmddhh24miss') endtime, TO_CHAR(CANCELTIME, 'yyyymmddhh24miss') CANCELTIME, "
				+ "  (case when endtime is null then '0' when endtime >= sysdate then '1' else '2' end) STATUS "
				+ "  FROM TD_ORDER_RELATIONS WHERE USERID = ? AND CPID = ? AND SPID = ? ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, bean.getUserid());
			pdb.setString(2, bean.getCpid());
			pdb.setString(3, bean.getSpid());
			
			return pdb.executePreparedForList(HashMap.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public Date getEndDayOfCurrentMonth() throws SQLException {
		// Same end-of-month arithmetic as getEndtime, applied to SYSDATE on the "net3g"
		// datasource.
		String sql = "select trunc(last_day(sysdate))+1-1/86400 from dual";
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g", sql);
		pdb.executePrepared();
		return pdb.getDate(0, 0);
	}
	
}
