/*
 * Drives three SMS batches over TD_BUSSINESS_HANDLE in net3g, each a select/update pair tied to
 * its own flag column: fvsms, asms or vsms. A select returns up to 500 rows whose flag is 0 and
 * whose province is enabled with status 0 in TB_ACTIVITYPROVINCE_CONTROL. The matching update
 * writes the send result into that flag, so any non-zero result keeps the row out of later
 * batches. Select failures are printed and yield null, while update failures propagate as
 * SQLException.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.SmsSendBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SmsSendDao {

	/**
	 * The id is a row id returned by selectFlowVipSms. Writing 0 as the result leaves the row
	 * eligible for the next batch.
	 */
	public void updateFlowVipSms(String id, String result) throws SQLException {
		String sql = "update TD_BUSSINESS_HANDLE set fvsms = ? where id =?";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[] { result, id });
	}

	public List<SmsSendBean> selectFlowVipSms() throws SQLException {
		// 1/(24*60)*30 is 30 minutes as a fraction of a day. A row is picked only when its
		// effectivetime is at least 30 minutes old, falls in the current calendar month and is
		// after a fixed start time, and neither flowtime nor viptime is set yet.
		String sql = "select id,userid from TD_BUSSINESS_HANDLE where to_char(effectivetime,'yyyymm') = to_char(sysdate,'yyyymm') "
				+ "  and effectivetime>=to_date('20161108010000','yyyymmddhh24miss') and sysdate-(1/(24*60)*30) >= effectivetime and flowtime is null and viptime is null and fvsms =0 and province in(select province from TB_ACTIVITYPROVINCE_CONTROL where status =0)";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			// Offset 0 with size 500 caps each batch at 500 rows, so later rows are reached only
			// after earlier ones have their flag updated.
			return pdb.executeSelectForList("net3g", sql, 0L, 500, SmsSendBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void updateActivateSms(String id, String result) throws SQLException {
		String sql = "update TD_BUSSINESS_HANDLE set asms = ? where id =?";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[] { result, id });
	}

	public List<SmsSendBean> selectActivateSms() throws SQLException {
		// Unlike the other two selects, this one has no month or 30-minute window: it picks
		// usertype 1 rows activated after the fixed start time whose asms is still 0.
		String sql = "select * from TD_BUSSINESS_HANDLE where usertype =1 and activitytime>=to_date('20161108010000','yyyymmddhh24miss') and asms=0 and province in(select province from TB_ACTIVITYPROVINCE_CONTROL where status =0)";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			return pdb.executeSelectForList("net3g", sql, 0L, 500, SmsSendBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void updateVipSms(String id, String result) throws SQLException {
		String sql = "update TD_BUSSINESS_HANDLE set vsms = ? where id =?";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[] { result, id });
	}

	public List<SmsSendBean> selectVipSms() throws SQLException {
		// Uses the same window as selectFlowVipSms but requires flowtime to be set, so only rows
		// that already have flowtime and still no viptime are picked.
		String sql = "select * from TD_BUSSINESS_HANDLE where to_char(effectivetime,'yyyymm') = to_char(sysdate,'yyyymm') "
				+ "and effectivetime>=to_date('20161108010000','yyyymmddhh24miss') and sysdate-(1/(24*60)*30) >= effectivetime and flowtime is not null and viptime is null and vsms =0 and province in(select province from TB_ACTIVITYPROVINCE_CONTROL where status =0)";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			return pdb.executeSelectForList("net3g", sql, 0L, 500, SmsSendBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
