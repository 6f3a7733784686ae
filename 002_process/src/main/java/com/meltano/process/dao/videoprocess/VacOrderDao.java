/*
 * Answers yes/no ordering questions with count queries on the net3g152 pool. The questions are
 * whether a province may order a product, whether a product has any province rows, whether a user
 * is blacklisted for a cpid, and whether an order window is open now. Each method runs one
 * prepared count and reads the single cell at row 0, column 0. The first three catch SQLException
 * and answer false, while vacCanOrder lets it reach the caller.
 */
package com.meltano.process.dao.videoprocess;

import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class VacOrderDao {

	private static Logger logger = Logger.getLogger(VacOrderDao.class);

	private static VacOrderDao instance = new VacOrderDao();

	private VacOrderDao() {
	}

	public static VacOrderDao getInstance() {
		return instance;
	}

	/**
	 * True only when at least one row has status 0 and canorder 0 for this province and product; a
	 * failed query is logged and reported as false.
	 */
	public boolean canorder(String province, String vacproductid) {
		boolean result = false;
		String sql = "select count(*) from TD_VACSYNC_PROVINCE where status=0 and province=? and canorder=0 and VACPRODUCTID=?";

		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, province);
			pdb.setString(2, vacproductid);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) > 0) {
				result = true;
			}
		} catch (SQLException e) {
			logger.error("查询沃卡首月免费省份限制失败");
		}

		return result;
	}

	/**
	 * True when the product appears in TD_VACSYNC_PROVINCE under any status or province; a query
	 * error gives false with nothing logged.
	 */
	public boolean VacproductidhasLimit(String vacproductid) {
		boolean result = false;
		String sql = "select count(*) from TD_VACSYNC_PROVINCE where vacproductid=? ";

		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, vacproductid);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) > 0) {
				result = true;
			}
		} catch (SQLException e) {
		}

		return result;
	}

	/**
	 * 判断用户和cp号码是否设置黑名单
	 * 
	 * @param userid
	 * @param cpid
	 * @return
	 */
	public boolean VacBlackLimit(String userid, String cpid) {
		boolean result = false;
		// A row with a null cpid blacklists the user for every cpid, while a row with a cpid
		// matches only that one; only type 1 rows count.
		String sql = "select count(1) from TB_BLACKWHITE_LIST where userid=? and (cpid is null or cpid=?) and type=1 ";

		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, userid);
			pdb.setString(2, cpid);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) > 0) {
				result = true;
			}
		} catch (SQLException e) {
		}

		return result;
	}

	/**
	 * 判断沃卡是否能够下发
	 * 
	 * @param vacproductid
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public boolean vacCanOrder(String vacproductid,String type) throws SQLException {

		// The window is open when a status 1 row has BEGINTIME <= sysdate <= ENDTIME, with both
		// ends inclusive, so an order placed at the exact end time still passes.
		String sql = "select count(*) from TD_VACCANORDER_INFO where status=1 and sysdate >=BEGINTIME and sysdate <=ENDTIME and VACPRODUCTID=? and type = ?";

		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);
		pdb.setString(1, vacproductid);
		pdb.setString(2, type);

		pdb.executePrepared();
		if (pdb.getInt(0, 0) > 0) {
			return true;
		}

		return false;
	}

	public static void main(String[] args) throws SQLException {
		System.out.println("123");
		String s = String.format("forward.%s.%s.redirect", "123","URL");
		System.out.println(s);
	}

}
