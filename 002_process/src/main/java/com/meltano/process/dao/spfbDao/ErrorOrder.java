/*
 * Builds the error lists of yesterday's SP orders on demand, using SQLExecutor against net3g
 * tables joined with TB_SP_INFO for the SP name. Both queries cover only SPs listed in
 * TB_CAP_FORWARD_CONF and only the span from yesterday's midnight up to today's midnight. The
 * column aliases match ErrorOrderData properties so queryList can fill the beans. An empty result
 * comes back as null, not an empty list.
 */
package com.meltano.process.dao.spfbDao;

import com.meltano.process.bean.spfbEmail.ErrorOrderData;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

public class ErrorOrder {
	private static ErrorOrder instance = new ErrorOrder();

	private ErrorOrder() {

	}

	public static ErrorOrder getInstance() {
		return instance;
	}

	public List<ErrorOrderData> queryErrorData() throws SQLException {
		// A row counts as an error when status is '1' or EXTEND1 holds a value, and only rows with
		// a CP_ID are kept. The TO_DATE(TO_CHAR(...,'YYYYMMDD')) pairs cut SYSDATE down to
		// midnight, so a run at any hour today covers all of yesterday.
		String sql = "select a.cp_id as cpid,a.sp_id as spid,b.spname,a.user_id as userid,a.param,a.result,TO_CHAR(a.INSERTTIME,'YYYY-MM-DD HH24:mi:ss')as inserttime,a.error_info as errorinfo,a.orders_id as orderid,a.ordertype as operatetype,a.extend1 as extend1,a.extend2 as extend2,a.status as status"
				+ " from net3g.TL_AOP_ORDER_LOG a join net3g.TB_SP_INFO b  on a.SP_ID=b.spid "
				+ "where spid  in(SELECT spid from net3g.TB_CAP_FORWARD_CONF) and \n"
				+ "a.INSERTTIME>=TO_DATE(TO_CHAR(SYSDATE-1,'YYYYMMDD'),'YYYYMMDD')\n"
				+ "AND a.INSERTTIME<TO_DATE(TO_CHAR(SYSDATE,'YYYYMMDD'),'YYYYMMDD')\n"
				+ "AND (a.status = '1' or a.EXTEND1 IS NOT NULL)\n"
				+ "AND a.CP_ID IS NOT NULL\n"
				+ "ORDER BY spid,inserttime desc";
		List<ErrorOrderData> list = SQLExecutor.queryList(ErrorOrderData.class,
				sql, null);
		// Callers get null when nothing matched and must check for it before iterating.
		return list.size() > 0 ? list : null;
	}

	public List<ErrorOrderData> queryErrorCapData() throws SQLException {
		// This query reads the CAP in/out parameter log for ORDER and CANCEL calls whose RSPCODE
		// is not '0000' or is missing. errorinfo takes RSPDESC, falling back to respdesc when
		// RSPDESC is null. It leaves extend1, extend2 and status unset.
		String sql = "select a.cpid,a.spid,b.spname,userid,a.INPARAMS as param,a.OUTPARAMS as result,TO_CHAR(a.INSERTTIME,'YYYY-MM-DD HH24:mi:ss')as inserttime,NVL(a.RSPDESC,a.respdesc) as errorinfo,a.order_id as orderid,a.type as operatetype"
				+ " from net3g.tl_cap_inout_params a join net3g.TB_SP_INFO b on a.spid=b.spid "
				+ "where a.spid  in(SELECT spid from net3g.TB_CAP_FORWARD_CONF) and a.INSERTTIME>=TO_DATE(TO_CHAR(SYSDATE-1,'YYYYMMDD'),'YYYYMMDD') \n"
				+ " AND a.INSERTTIME< TO_DATE(TO_CHAR(SYSDATE,'YYYYMMDD'),'YYYYMMDD') "
				+ "and a.type in('ORDER','CANCEL') and (RSPCODE != '0000' or RSPCODE IS NULL) order by spid,inserttime desc";
		List<ErrorOrderData> list = SQLExecutor.queryList(ErrorOrderData.class,
				sql, null);
		return list.size() > 0 ? list : null;
	}

}
