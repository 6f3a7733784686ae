/*
 * Finds pre-order relations for cpid 'tencent' and spid '101' that were ordered in an earlier
 * calendar month and still have SYNCSTATUS 1, and lets the caller mark each one through update.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.NetOrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class PreToOrderDao {
	private static Logger logger = Logger.getLogger(PreToOrderDao.class);

	public List<NetOrderBean> queryNeedDo() {
		String sql = "select * from td_pre_order_relations "
				+ "where cpid ='tencent' and spid='101'  "
				+ "and to_char(ordertime,'yyyymm')<to_char(sysdate,'yyyymm') "
				+ "and SYNCSTATUS=1";

		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			// Always reads from offset 0 with 500 rows, so progress depends on update changing
			// SYNCSTATUS on the handled rows. Errors are logged and give null.
			return pdb.executeSelectForList("net3g", sql, 0L, 500,
					NetOrderBean.class);
		} catch (Exception e) {
			logger.error("查询失败", e);
			return null;
		}
	}

	public long getSize() throws SQLException {
		String sql = "select count(1) from td_pre_order_relations "
				+ "where  cpid ='tencent' and spid='101'  "
				+ "and to_char(ordertime,'yyyymm')<to_char(sysdate,'yyyymm') "
				+ "and SYNCSTATUS=1 ";
		// Uses the same filter as queryNeedDo, and a null or non-numeric count becomes 0.
		return NumberUtils.toLong(
				SQLExecutor.queryFieldWithDBName("net3g", sql), 0);
	}

	public void update(String id, String status) throws SQLException {
		String sql = "update td_pre_order_relations set SYNCSTATUS=? , SYNCTIME=sysdate where id =?";
		SQLExecutor.updateWithDBName("net3g", sql, status, id);
	}

	public static void main(String[] args) throws SQLException {
		PreToOrderDao dao = new PreToOrderDao();
		// Prints the number of full 500-row batches.
		System.out.println(dao.getSize() / 500);
	}
}
