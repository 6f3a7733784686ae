/*
 * Looks up one value by name in the TB_DICTIONRY_INFO dictionary table on net3g and returns it as
 * a string.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class KafkaMusicDao {
	
    /**
     * 查询字典值
     */
	public String queryValue(String kafkaMusic) throws SQLException {
		String sql = "select value from TB_DICTIONRY_INFO where name= ? ";
        return SQLExecutor.queryFieldWithDBName("net3g",sql,kafkaMusic);
    }
}
