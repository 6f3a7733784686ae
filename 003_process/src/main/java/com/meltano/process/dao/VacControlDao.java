/*
 * Records orders per user and cpid/spid in td_vacorder_control and checks them by calendar month.
 * isOrder is true only when a row with ordertime in the current month exists. saveOrde adds a row
 * stamped with sysdate.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class VacControlDao {
	public boolean isOrder(String userid, String cpid, String spid) throws SQLException {
		String sql = "SELECT count(1) from  td_vacorder_control where userid=? and cpid=? and spid=? and to_char(ordertime,'yyyymm')=to_char(sysdate,'yyyymm')";

		// NumberUtils.toInt falls back to 0 on a null or non-numeric count, which reads as no
		// order.
		if (NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql,
				new Object[] { userid, cpid, spid }), 0) > 0) {
			return true;
		}
		return false;
	}

	public void saveOrde(String userid, String cpid, String spid) throws SQLException {
		String sql = "insert into td_vacorder_control(userid,cpid,spid,ordertime) values(?,?,?,sysdate)";
		SQLExecutor.insertWithDBName("net3g", sql, new Object[] { userid, cpid, spid });
	}

	public static void main(String[] args) throws SQLException {
		// Writes one sample row through the net3g pool when run directly.
		VacControlDao dao = new VacControlDao();
		dao.saveOrde("13000000000", "tencent", "84");
	}
}
