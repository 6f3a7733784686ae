/*
 * Answers three yes/no control checks by counting matching rows in "net3g" control tables; each
 * check returns true only when the count is above zero. NumberUtils.toInt turns a null or
 * non-numeric result into 0, so a missing count reads as false.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class CsOrderControlDao {

	public boolean provinceControl(String province, String cpid,String spid) throws SQLException {
		// Only rows with status 2 count for the cpid, spid and province combination.
		String sql = "select count(1) from TB_CHANGSHI_PROVINCE_CONTROL where cpid = ? and spid=? and province=? and status=2";
		if(NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{cpid,spid,province}))>0){
			return true;
		}
		return false;
	}

	public boolean discntCodeControl(String discntcode, String cpid, String spid) throws SQLException {
		// Checks the discount-code white list entries of type 0, while discntFeeControl checks
		// type 2 in the same table.
		String sql = "select count(1) from tb_discntcode_white where cpid = ? and spid=? and discntcode=? and type =0";
		if(NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{cpid,spid,discntcode}))>0){
			return true;
		}
		return false;	
	}
	
	public boolean discntFeeControl(String discntcode, String cpid, String spid) throws SQLException {
		String sql = "select count(1) from tb_discntcode_white where cpid = ? and spid=? and discntcode=? and type =2";
		if(NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{cpid,spid,discntcode}))>0){
			return true;
		}
		return false;	
	}
}
