/*
 * Decides whether a province may order a product by counting TD_VACSYNC_PROVINCE rows with status
 * 0 and canorder 1 for that province and VACPRODUCTID; any positive count means yes.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class VacSyncOrderDao {

	public boolean canOrder(String province, String vacProductid) throws SQLException {
		String sql = "select count(1) from TD_VACSYNC_PROVINCE where status=0 and  province=? and canorder=1 and VACPRODUCTID=?";

		// NumberUtils.toLong yields 0 for a null or non-numeric result, so such a result means no.
		if (NumberUtils.toLong(SQLExecutor.queryFieldWithDBName("net3g", sql,
				new Object[] { province, vacProductid })) > 0) {
			return true;
		}
		return false;
	}

	public static void main(String[] args) throws SQLException {
		VacSyncOrderDao dao = new VacSyncOrderDao();
		System.out.println(dao.canOrder("", "8000650900"));
	}
}
