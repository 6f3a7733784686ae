/*
 * Looks up the HSPID configured for a CPID and FSPID pair in TB_FORONTBACK_RELA_CONFIG.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class PushTwDao {

	// 根据CP和FSPID, 查询HSPID
	public String qryRelaFtoH(String cpid, String spid) throws SQLException {
		String sql = " SELECT hspid FROM TB_FORONTBACK_RELA_CONFIG "
				+ " WHERE   CPID = ? AND FSPID = ? AND status = 0";
		// Only config rows with status 0 are matched.
		return SQLExecutor.queryFieldWithDBName("net3g", sql, cpid, spid);
	}
	
	public static void main(String[] args) throws SQLException {
		PushTwDao p = new PushTwDao();
		// Prints the lookup result for one fixed pair.
		String str = p.qryRelaFtoH("youtu", "1167");
		System.out.println(str);
	}
}
