/*
 * Reads and writes Tencent bill data through the "net3g" pool. pageQuery and counts share one
 * filter over TD_PRE_ORDERID_REC to page the order records of one cpid/spid and date range. The
 * other methods keep bill log rows in TD_TENCENT_PRE_ORDER_BILL and read channel rows from
 * TB_TENCENT_PRE_ORDER_BILL. saveBillLog writes log rows with history and retry both '1'; the
 * existBillLog and retry queries select only history '1' rows; the two update methods set retry
 * back to '0' and either retire a row (history '0') or keep it current with its FTP result. Reads
 * other than counts return null on failure.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.TencentBillChannel;
import com.meltano.process.bean.TencentBillLog;
import com.meltano.process.bean.TencentBillOrder;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class TencentBillDao {

	private static Logger logger = Logger.getLogger(TencentBillDao.class);

	public List<TencentBillOrder> pageQuery(String cpid, String spid, String starttime, String endtime, int pageno,
			int pagesize) {

		StringBuffer sb = new StringBuffer("");

		sb.append(" SELECT");
		sb.append("    orderid,");
		sb.append("    userid,");
		// Maps stored busitype to the reported one: '0', '1' and '2' stay as they are, '3' becomes
		// '1' and '4' becomes '3', so stored '1' and '3' both report as '1'.
		sb.append("    DECODE(busitype,'0','0','1','1','2','2','3','1','4','3') busitype,");
		// Pre-order rows (busitype '4') report their ORDERTIME and all others their INSERTTIME, as
		// a 14-digit yyyyMMddHH24miss string.
		sb.append("    TO_CHAR(DECODE(BUSITYPE, '4',ORDERTIME,INSERTTIME),'yyyyMMddHH24miss') optime,");
		sb.append("    resultcode,");
		// resultinfo is a label chosen by busitype followed by the success word when resultcode is
		// '0' and the failure word for any other code.
		sb.append(
				"    DECODE(busitype,'0','订购','1','退订','2','收到预订购消息','3','退订','4','预订购')||DECODE(resultcode,'0','成功','失败') resultinfo");
		sb.append(" FROM TD_PRE_ORDERID_REC ");
		sb.append(" WHERE cpid = ? AND spid = ? AND busitype IN('0','1','2','3','4') ");
		// A null or blank starttime leaves the range open below. endtime is always bound, so it
		// must be given as yyyyMMdd; it is an exclusive upper bound, while starttime is inclusive.
		boolean hasStart = starttime != null && !"".equals(starttime.trim());
		if (hasStart) {
			sb.append(" AND inserttime>=to_date(?,'yyyyMMdd')");
		}
		sb.append(" AND inserttime <to_date(?,'yyyyMMdd')");
		sb.append(" ORDER BY inserttime");

		PreparedDBUtil pdb = new PreparedDBUtil();

		try {
			logger.info(sb.toString());
			// pageno is 1-based and the offset is the number of rows skipped, so pageno 3 with
			// pagesize 20 starts after 40 rows.
			pdb.preparedSelect("net3g", sb.toString(), (pageno - 1) * pagesize, pagesize);
			// Values must follow placeholder order, so idx skips the starttime slot only when that
			// clause was not appended.
			int idx = 1;
			pdb.setString(idx++, cpid);
			pdb.setString(idx++, spid);
			if (hasStart) {
				pdb.setString(idx++, starttime);
			}
			pdb.setString(idx++, endtime);
			return pdb.executePreparedForList(TencentBillOrder.class);
		} catch (Exception e) {
			logger.error("查询数据失败", e);
			// null, not an empty list, signals a failed query.
			return null;
		}
	}

	/**
	 * Uses the same filter as pageQuery so the total matches the pages. A failure returns -1, so
	 * it is not taken for no rows.
	 */
	public int counts(String cpid, String spid, String starttime, String endtime) {

		StringBuffer sb = new StringBuffer("");

		sb.append(" SELECT count(1) counts FROM TD_PRE_ORDERID_REC ");
		sb.append(" WHERE cpid = ? AND spid = ? AND busitype IN('0','1','2','3','4') ");
		boolean hasStart = starttime != null && !"".equals(starttime.trim());
		if (hasStart) {
			sb.append(" AND inserttime>=to_date(?,'yyyyMMdd')");
		}
		sb.append(" AND inserttime <to_date(?,'yyyyMMdd')");

		PreparedDBUtil pdb = new PreparedDBUtil();

		try {
			logger.info(sb.toString());
			pdb.preparedSelect("net3g", sb.toString());
			int idx = 1;
			pdb.setString(idx++, cpid);
			pdb.setString(idx++, spid);
			if (hasStart) {
				pdb.setString(idx++, starttime);
			}
			pdb.setString(idx++, endtime);
			TencentBillOrder bean = pdb.executePreparedForObject(TencentBillOrder.class);

			return bean.getCounts();
		} catch (Exception e) {
			logger.error("查询数据失败", e);
			return -1;
		}
	}

	/**
	 * Inserts a log row stamped with the database clock, with history and retry both '1', so
	 * existBillLog finds it at once. Failures are logged and rethrown unchecked.
	 */
	public void saveBillLog(TencentBillLog bean) {

		try {
			String sql = "insert into TD_TENCENT_PRE_ORDER_BILL(id,billdate,billtype,cpid,spid,datacounts,filecounts,files,status,resultcode,errorinfo,inserttime,filepath,history,retry)"
					+ "values(#[id],#[billdate],#[billtype],#[cpid],#[spid],#[datacounts],#[filecounts],#[files],#[status],#[resultcode],#[errorinfo],sysdate,#[filepath],'1','1')";
			SQLExecutor.insertBean("net3g", sql, bean);
		} catch (Exception e) {
			logger.error("查询数据失败", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Finds the current (history '1') log row for one bill date, bill type and channel; null means
	 * no match or a failed query.
	 */
	public TencentBillLog existBillLog(String billdate, String billtype, String cpid, String spid) {

		try {
			String sql = "select * from TD_TENCENT_PRE_ORDER_BILL where cpid =? and spid = ? and billdate =? and billtype = ? and  history='1'";
			return SQLExecutor.queryObjectWithDBName(TencentBillLog.class, "net3g", sql, cpid,
					spid, billdate, billtype);
		} catch (Exception e) {
			logger.error("查询数据失败", e);
			return null;
		}
	}

	/**
	 * Lists status '0' rows from the TB_ channel table, not from the TD_ log table the other
	 * methods use.
	 */
	public List<TencentBillChannel> existChannels() {

		try {
			String sql = "select * from TB_TENCENT_PRE_ORDER_BILL  where status='0' ";
			return SQLExecutor.queryListBeanWithDBName(TencentBillChannel.class, "net3g", sql, null);
		} catch (Exception e) {
			logger.error("查询数据失败", e);
			return null;
		}
	}

	/**
	 * Uses the same status '0' filter as existChannels, narrowed to one cpid/spid; null means not
	 * found or a failed query.
	 */
	public TencentBillChannel existChannel(String cpid, String spid) {

		try {
			String sql = "select * from TB_TENCENT_PRE_ORDER_BILL  where status='0'  and cpid =? and spid = ?";
			return SQLExecutor.queryObjectWithDBName(TencentBillChannel.class, "net3g", sql,
					cpid, spid);
		} catch (Exception e) {
			logger.error("查询数据失败", e);
			return null;
		}
	}

	/**
	 * Current log rows whose retry flag is '3'; existBillLogAgain4 does the same for '4'.
	 */
	public List<TencentBillLog> existBillLogAgain3() {

		try {
			String sql = "select * from TD_TENCENT_PRE_ORDER_BILL where retry='3' and history='1'";
			return SQLExecutor.queryListBeanWithDBName(TencentBillLog.class, "net3g", sql, null);
		} catch (Exception e) {
			logger.error("查询数据失败", e);
			return null;
		}
	}

	public List<TencentBillLog> existBillLogAgain4() {

		try {
			String sql = "select * from TD_TENCENT_PRE_ORDER_BILL where retry='4' and history='1' ";
			return SQLExecutor.queryListBeanWithDBName(TencentBillLog.class, "net3g", sql, null);
		} catch (Exception e) {
			logger.error("查询数据失败", e);
			return null;
		}
	}

	/**
	 * Retires a log row: history '0' drops it from existBillLog and from both retry lists.
	 * Failures are rethrown unchecked.
	 */
	public void updatetBillLog(String id) {
		String sql = "update TD_TENCENT_PRE_ORDER_BILL set history='0',retry='0' where id=? ";
		try {
			SQLExecutor.updateWithDBName("net3g", sql, id);
		} catch (SQLException e) {
			logger.error("更改数据失败", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Records an FTP outcome and stamps ftptime from the database clock. The row stays current
	 * (history '1'), but retry '0' drops it from the retry lists. Failures here are only logged.
	 */
	public void updatetBillLogFtp(String id, String status, String code, String info) {
		String sql = "update TD_TENCENT_PRE_ORDER_BILL set history='1',retry='0',status=?,code=?,info=?,ftptime=sysdate where id=? ";
		try {
			SQLExecutor.updateWithDBName("net3g", sql, status, code, info, id);
		} catch (SQLException e) {
			logger.error("更改数据失败", e);
		}
	}
}
