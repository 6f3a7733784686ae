/*
 * Answers whether TL_CAP_CYCLETRANS_PARAMS has any row for the given user, cpid and spid whose
 * RSPCODE is '0000'.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class CycleDao {

	public boolean qryIsExist(String userid ,String cpid,String spid) throws SQLException {
		String sql = "select count(*) from TL_CAP_CYCLETRANS_PARAMS where userid = ? and RSPCODE = '0000' and cpid = ? and spid = ?";
		// NumberUtils.toInt turns a null or non-numeric count into the default 0, so that case
		// reads as not existing.
		return NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql,userid,cpid,spid),0)>0;
	}
	
	
}
