/*
 * Loads the tb_ecb_config row for an spid and cpid whose status is not 2 and whose province is the
 * given one or the catch-all '0'.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.ECBBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class EcbConfigDao {
	
	public ECBBean queryConfig(String spid,String cpid,String province) throws SQLException {
		String sql = "select * from tb_ecb_config where status != 2  and spid = ? and cpid = ? and (province = ? or province='0') order by province desc";
		// Province is sorted descending, so a province code that sorts above '0' comes ahead of
		// the catch-all row.
		return SQLExecutor.queryObjectWithDBName(ECBBean.class, "net3g", sql,spid,cpid,province);
	}

}
