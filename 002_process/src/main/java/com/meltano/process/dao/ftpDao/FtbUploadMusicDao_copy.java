/*
 * Reads music-service data from the NET3G Oracle schema through the "net3g152" data source and
 * maps the rows onto MusicReg, MusicOrder and MusicActiveBean beans. The registration, order and
 * activity queries bind the service id through FtbUploadMusicDao.prepare. The activity queries
 * also splice partition names into the SQL through FtbUploadMusicDao.partition. Every query method
 * prints the stack trace of any SQLException and returns null, so callers must tell null apart
 * from an empty result. getAno and findOrderPar look up partition names in the data dictionary,
 * and those names can be fed to the activity queries.
 */
package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.MusicActiveBean;
import com.meltano.process.bean.ftpBean.MusicOrder;
import com.meltano.process.bean.ftpBean.MusicReg;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

public class FtbUploadMusicDao_copy {
	/**
	 * Eagerly built single instance; the private constructor means getInstance is the only way to
	 * obtain one.
	 */
	private static FtbUploadMusicDao_copy instance = new FtbUploadMusicDao_copy();

	private  FtbUploadMusicDao_copy() {
	}

	public static FtbUploadMusicDao_copy getInstance() {
		return instance;
	}

	public List<String> findOrderPar() {
		// Partitions of TD_ORDER_RELATIONS sorted by descending partition_position, so element 0
		// is the highest-positioned partition.
		String sql = "select partition_name from dba_tab_partitions where table_owner='NET3G' and table_name='TD_ORDER_RELATIONS' ORDER BY partition_position DESC";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			/** 设置当前操作的sql与数据源标识 */
			pdb.preparedSelect("net3g152", sql);
			return pdb.executePreparedForList(String.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * CQ-tagged registrations for one SPID over a one-day window taken from the fixed timestamp in
	 * the SQL. The LEFT JOIN keeps an order that has no TB_SP_INFO match, but leaves its
	 * commodityInfoId null.
	 */
	public  List<MusicReg> findRegCqList(String spid) {
		// The window is TRUNC(ts) - 1 to TRUNC(ts) - 1/86400: for a timestamp at 15:00 on day D,
		// that runs from D-1 00:00:00 to D-1 23:59:59. 1/86400 of a day is one second.
		String sql = "SELECT\n" + "	ord.ID userRegistId,\n" + "	ord.USERID userAccount,\n" + "	'CQ' productInfoId,\n"
				+ "	info.VACPRODUCTID  commodityInfoId,\n"
				+ "	TO_CHAR(ord.ORDERTIME , 'yyyy-MM-dd hh24:mi:ss' ) userRegistTime \n"
				+ "FROM\n" + "	NET3G.TD_ORDER_RELATIONS ord\n"
				+ "	LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" + "	AND ord.CPID = info.CPID \n"
				+ "WHERE\n" + "	ord.ORDERTIME BETWEEN TO_DATE( to_char( TRUNC( to_date('"
				+ "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "	AND TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "	AND ord.SPID IN (?)\n" + "ORDER BY\n" + "	userRegistTime DESC ";
		try {
			// The SQL has a single ? placeholder, in the SPID IN clause, and spid is passed with
			// it to prepare.
			PreparedDBUtil pdb = FtbUploadMusicDao.prepare(sql, spid);
			return pdb.executePreparedForList(MusicReg.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Same query as findRegCqList, except that productInfoId is the literal 'CW'.
	 */
	public  List<MusicReg> findRegCwList(String spid) {
		String sql = "SELECT\n" + "	ord.ID userRegistId,\n" + "	ord.USERID userAccount,\n" + "	'CW' productInfoId,\n"
				+ "	info.VACPRODUCTID  commodityInfoId,\n"
				+ "	TO_CHAR(ord.ORDERTIME , 'yyyy-MM-dd hh24:mi:ss' ) userRegistTime \n"
				+ "FROM\n" + "	NET3G.TD_ORDER_RELATIONS ord\n"
				+ "	LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" + "	AND ord.CPID = info.CPID \n"
				+ "WHERE\n" + "	ord.ORDERTIME BETWEEN TO_DATE( to_char( TRUNC( to_date('"
				+ "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "	AND TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "	AND ord.SPID IN (?)\n" + "ORDER BY\n" + "	userRegistTime DESC ";
		try {
			PreparedDBUtil pdb = FtbUploadMusicDao.prepare(sql, spid);
			return pdb.executePreparedForList(MusicReg.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * CW-tagged payment rows for the same previous-day window. userPayCode is always 0.
	 */
	public  List<MusicOrder> findOrderCwList(String spid) {
		String sql = "SELECT\n" + "	ord.ID userPayId,\n" + "	ord.USERID userAccount,\n"
				+ "	'CW' productInfoId,\n" + "	info.VACPRODUCTID commodityInfoId,\n"
				+ "	TO_CHAR(ord.ORDERTIME, 'yyyy-MM-dd hh24:mi:ss' ) userPayTime,\n"
				+ "	TO_CHAR(info.PRICE*100 ) userPayFee,\n" + "	0 userPayCode \n" + "FROM\n"
				+ "	NET3G.TD_ORDER_RELATIONS ord\n"
				+ "	LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" + "	AND ord.CPID = info.CPID \n"
				+ "WHERE\n" + "	ord.ORDERTIME BETWEEN TO_DATE( to_char( TRUNC( to_date('"
				+ "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "	AND TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "	AND ord.SPID IN (?) \n" + "ORDER BY\n" + "	userPayTime DESC\n";
		try {
			PreparedDBUtil pdb = FtbUploadMusicDao.prepare(sql, spid);
			return pdb.executePreparedForList(MusicOrder.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Same query as findOrderCwList, except that productInfoId is the literal 'CQ'.
	 */
	public  List<MusicOrder> findOrderCqList(String spid) {
		String sql = "SELECT\n" + "	ord.ID userPayId,\n" + "	ord.USERID userAccount,\n"
				+ "	'CQ' productInfoId,\n" + "	info.VACPRODUCTID commodityInfoId,\n"
				+ "	TO_CHAR(ord.ORDERTIME, 'yyyy-MM-dd hh24:mi:ss' ) userPayTime,\n"
				+ "	TO_CHAR(info.PRICE*100 ) userPayFee,\n" + "	0 userPayCode \n" + "FROM\n"
				+ "	NET3G.TD_ORDER_RELATIONS ord\n"
				+ "	LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" + "	AND ord.CPID = info.CPID \n"
				+ "WHERE\n" + "	ord.ORDERTIME BETWEEN TO_DATE( to_char( TRUNC( to_date('"
				+ "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "	AND TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "	AND ord.SPID IN (?) \n" + "ORDER BY\n" + "	userPayTime DESC\n";
		try {
			PreparedDBUtil pdb = FtbUploadMusicDao.prepare(sql, spid);
			return pdb.executePreparedForList(MusicOrder.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Gives one row per user and product: the smallest flow ID and the earliest STARTTIME among
	 * that user's TD_FLOW_CONSUME records in the window. The flow table is restricted to the
	 * partition derived from name, and the order table to the one derived from parName.
	 */
	public  List<MusicActiveBean> findActiveList(String name,String spid,String parName) {
		String sql = "SELECT\n" + " MIN( flow.ID ) userVisitId,\n" + " flow.USERID userVisitAccount,\n"
				+ " 'CW' productInfoId,\n" + " info.VACPRODUCTID commodityInfoId ,\n" + " \n"
				+ " TO_CHAR(MIN(flow.STARTTIME),'yyyy-MM-dd hh24:mi:ss')  userVisitStartTime\n" + "FROM \n"
				+ " NET3G.TD_FLOW_CONSUME partition(?) flow\n"
				+ " JOIN NET3G.TD_ORDER_RELATIONS partition(#) ord ON flow.CPID  in (select flowcp from vb_flowcp_config where cpid=ord.CPID)\n"
				+ " AND flow.USERID = ord.USERID \n" + " AND ord.SPID IN (@)  \n"
				+ " AND ( NVL( ord.ENDTIME, TO_DATE( '1987-01', 'YYYY-mm' )) = TO_DATE( '1987-01', 'YYYY-mm' ) OR "
				+ "ord.ENDTIME >= TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) )\n"
				+ " LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" + " AND ord.CPID = info.CPID \n"
				+ "WHERE\n"
				+ " flow.STARTTIME BETWEEN TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ " AND TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "GROUP BY\n" + " flow.USERID,info.VACPRODUCTID";

		// Partition names are written into the SQL text because Oracle bind variables cannot name
		// a partition.
		sql = sql.replace("partition(?)", "partition(" + FtbUploadMusicDao.partition(name) + ")");
		// Replaces every "#" in the SQL; the text contains only the one inside partition(#).
		sql = sql.replace("#", FtbUploadMusicDao.partition(parName));
		// After the partition placeholders are replaced, (@) becomes the single ? bind that
		// prepare fills with spid.
		sql = sql.replace("(@)", "(?)");
		try {
			PreparedDBUtil pdb = FtbUploadMusicDao.prepare(sql, spid);
			return pdb.executePreparedForList(MusicActiveBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Same as findActiveList, but productInfoId is tagged 'CQ'.
	 */
	public  List<MusicActiveBean> findActiveCqList(String name,String spid,String parName) {
		String sql = "SELECT\n" + " MIN( flow.ID ) userVisitId,\n" + " flow.USERID userVisitAccount,\n"
				+ " 'CQ' productInfoId,\n" + " info.VACPRODUCTID commodityInfoId ,\n" + " \n"
				+ " TO_CHAR(MIN(flow.STARTTIME),'yyyy-MM-dd hh24:mi:ss')  userVisitStartTime\n" + "FROM \n"				
				+ " NET3G.TD_FLOW_CONSUME partition(?) flow\n"
				+ " JOIN NET3G.TD_ORDER_RELATIONS partition(#) ord ON flow.CPID  in (select flowcp from vb_flowcp_config where cpid=ord.CPID)\n"
				+ " AND flow.USERID = ord.USERID \n" + " AND ord.SPID IN (@)  \n"
				+ " AND ( NVL( ord.ENDTIME, TO_DATE( '1987-01', 'YYYY-mm' )) = TO_DATE( '1987-01', 'YYYY-mm' ) OR "
				+ "ord.ENDTIME >= TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) )\n"
				+ " LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" + " AND ord.CPID = info.CPID \n"
				+ "WHERE\n"
				+ " flow.STARTTIME BETWEEN TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ " AND TO_DATE( to_char( TRUNC( to_date('" + "2020-11-07 15:00:00"
				+ "','yyyy-MM-dd hh24:mi:ss' ) ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n"
				+ "GROUP BY\n" + " flow.USERID,info.VACPRODUCTID";
		// The substitution steps match those in findActiveList, so the SQL reaches prepare with
		// exactly one ? placeholder.
		sql = sql.replace("partition(?)", "partition(" + FtbUploadMusicDao.partition(name) + ")");
		sql = sql.replace("#", FtbUploadMusicDao.partition(parName));
		sql = sql.replace("(@)", "(?)");
		try {
			PreparedDBUtil pdb = FtbUploadMusicDao.prepare(sql, spid);
			return pdb.executePreparedForList(MusicActiveBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Finds the TD_FLOW_CONSUME partition whose HIGH_VALUE bound text contains time as a
	 * substring.
	 */
	public  String getAno(String time) {
		// HIGH_VALUE is fetched through LONG_HELP.SUBSTR_OF with the range 1 to 4000 so that it
		// can be filtered with LIKE. The pattern is '%' || time || '%', so time matches anywhere
		// in the bound expression.
		String sql = "SELECT PARTITION_NAME FROM(SELECT TABLE_OWNER,TABLE_NAME,PARTITION_NAME,LONG_HELP.SUBSTR_OF('SELECT HIGH_VALUE FROM DBA_TAB_PARTITIONS WHERE TABLE_OWNER=:TABLE_OWNER AND TABLE_NAME=:TABLE_NAME AND PARTITION_NAME=:PARTITION_NAME',1,4000,'TABLE_OWNER',TABLE_OWNER,'TABLE_NAME',\nTABLE_NAME,'PARTITION_NAME',PARTITION_NAME) HIGH_VALUE FROM DBA_TAB_PARTITIONS where table_owner='NET3G' and table_name='TD_FLOW_CONSUME'  ) where  high_value like  '%' || ? || '%'";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			/** 设置当前操作的sql与数据源标识 */
			pdb.preparedSelect("net3g152", sql);
			// Binds the only placeholder, inside the LIKE pattern.
			pdb.setString(1, time);
			// Reads a single String value; the result is null when a SQLException occurs.
			return pdb.executePreparedForObject(String.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}
}
