/*
 * Reads and updates TD_CDN_SEND_EMAIL in the net3g152 database through one shared instance: rows
 * with status '0' are fetched, a set of ids can be moved to status '1', and one row at a time gets
 * its result code and text with status '2'. Failures are logged or printed rather than thrown, so
 * callers see null, 0 or nothing instead of an exception.
 */
package com.meltano.process.dao.cdnEmail;

import com.meltano.process.bean.cdnEmail.CdnSendEmailBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class CdnPartnerDao {

	private static Logger logger = Logger.getLogger(CdnPartnerDao.class);
	private static CdnPartnerDao instance = new CdnPartnerDao();

	private CdnPartnerDao() {

	}

	public static CdnPartnerDao getInstance() {
		return instance;
	}

	 /**
	 * 查询CDN未下发邮件TD_CDN_SEND_EMAIL表 
	 */
	public List<CdnSendEmailBean> queryCdnNotSendEmails() {

		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select * from TD_CDN_SEND_EMAIL where status= '0' ";
		List<CdnSendEmailBean> list = null;
		try {
			// Offset 0 and page size 20 mean at most 20 status '0' rows come back per call; if the
			// query fails the list stays null.
			list = pdb.executeSelectForList("net3g152", sql, 0L, 20,
					CdnSendEmailBean.class);
		} catch (SQLException e) {
			logger.error("查询TD_CDN_SEND_EMAIL失败", e);
		}
		return list;
	}

	 /**
	 * 更新TD_CDN_SEND_EMAIL表邮件发送结果
	 */
	public void updateEmailStatus(String resultcode,
			String resultinfo, String id) {

		String sql = "update TD_CDN_SEND_EMAIL set status = '2',resultcode = ?,resultinfo=?,updatetime = sysdate where id = ?";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, resultcode);
			pdb.setString(2, resultinfo);
			pdb.setString(3, id);
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int batchUpdStatus(String ids) {
		// ids goes into the IN list as raw SQL text, so it must already be a comma-separated list
		// of SQL values such as '1','2'; the updated row count is returned, or 0 on failure.
		String sql = " update TD_CDN_SEND_EMAIL set status = '1',"
				+ "updatetime=sysdate where id in ( " + ids + " ) ";
		Object res = null;
		int result = 0;
		try {
			res = SQLExecutor.updateWithDBName("net3g152", sql, new Object[] {});
			result = (Integer) res;
		} catch (SQLException e) {
			logger.error("更新TD_CDN_SEND_EMAIL状态失败", e);
		}
		return result;
	}
	
}
