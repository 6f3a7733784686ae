package com.meltano.process.dao.ftpDao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

/**
 * The product id configured for a product (element) code of the electronic channel's order files
 * (TB_SJYYT_PRODUCTID_CONF).
 */
public class SjyytPrductidConfDao {
	private static SjyytPrductidConfDao instance = new SjyytPrductidConfDao();

	private SjyytPrductidConfDao() {
	}

	public static SjyytPrductidConfDao getInstance() {
		return instance;
	}

	/** Null when the code is not configured. */
	public String getProductid(String productCode) throws SQLException {
		String sql = "select productid from TB_SJYYT_PRODUCTID_CONF where elementid = ?";
		return SQLExecutor.queryFieldWithDBName("wo-video", sql, productCode);
	}
}
