/*
 * Checks whether a user id appears in td_activity_white on the "net3g" pool by counting matching
 * rows.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class BlackWhiteDao {

	/**
	 * 判断是否名单用户
	 * @param userid
	 * @return
	 * @throws SQLException 
	 */
	public boolean isWhite(String userid) throws SQLException{
		String sql = "select count(1) from td_activity_white where userid = ?";
		// NumberUtils.toInt turns a null or non-numeric result into 0, which reads as not listed.
		if(NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g",sql, new Object[]{userid}))>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Queries one fixed id directly and discards the result.
	 */
	public static void main(String[] args) throws SQLException {
		BlackWhiteDao dao = new BlackWhiteDao();
		dao.isWhite("13900000000");
	}
}
