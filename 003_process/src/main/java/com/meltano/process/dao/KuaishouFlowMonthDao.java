/*
 * Runs a monthly per-row job: due rows are selected, marked in progress, then rescheduled or left
 * for retry. Rows are also written to an activity table. FLOWRESULTCODE holds the state: '2' while
 * in progress, '1' after success or timeout, and the failure code otherwise. updFlowMonthInit
 * seeds missing due dates and updExecTimeout frees stuck rows.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.TdActiveclientRecBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class KuaishouFlowMonthDao {
	
	private String tabname1 = "NET3G.TD_KUAISHOU_FIRSTMONTH";
	private String tabname2 = "NET3G.TD_ACTIVECLIENT_REC";
	
	/**
	 * Returns up to rows maps, from offset 0, that are due and whose code is neither '2' nor '0'.
	 * updFlowMonthFailEnd later reads ID and FLOWCOUNT from these maps.
	 */
	public List<HashMap> getFlowMonthByPart(String partition, int rows) throws SQLException{
		String sql = new StringBuilder()
				.append(" SELECT ID, USERID, SPID, FLOWCOUNT, TO_CHAR(FLOWCALCULATEDATE,'YYYYMMDDHH24MISS') FLOWCALCULATEDATE")
				.append(" FROM ").append(tabname1).append(" PARTITION(").append(partition).append(") ")
				.append(" WHERE FLOWRESULTCODE NOT IN ('2', '0') AND SYSDATE >= FLOWCALCULATEDATE ")
				.toString();
		PreparedDBUtil pdb = new PreparedDBUtil();
		return pdb.executeSelectForList("net3g", sql, 0L, rows, HashMap.class);
	}
	
	/**
	 * Setting '2' removes the row from getFlowMonthByPart's results. FLOWTIME marks the start for
	 * updExecTimeout. Returns true only if the id matched a row.
	 */
	public boolean updFlowMonthExecing(String id) throws SQLException{
		String sql = new StringBuilder()
				.append("UPDATE ").append(tabname1)
				.append(" SET FLOWRESULTCODE = '2' , FLOWCOUNT = FLOWCOUNT + 1, FLOWTIME = SYSDATE")
				.append(" WHERE ID = ?  ").toString();
		Object rows = SQLExecutor.updateWithDBName("net3g", sql, id);
		if(Integer.parseInt(rows.toString())>0){
			return true;
		}
		return false;
	}
	
	/**
	 * The next due date is four days before next month's end at 01:00:
	 * LAST_DAY(ADD_MONTHS(TRUNC(SYSDATE),1)) is next month's last day, -4 days, then the time
	 * becomes 010000. For a month ending on the 30th, that is the 26th.
	 */
	public boolean updFlowMonthSucc(String id) throws SQLException{
		String sql = new StringBuilder()
				.append(" UPDATE ").append(tabname1).append(" SET FLOWRESULTCODE = '1', FLOWRESULTINFO = 'ok', FLOWTIME = SYSDATE, FLOWCOUNT = 0, ")
				.append(" FLOWCALCULATEDATE = TO_DATE(TO_CHAR(LAST_DAY(ADD_MONTHS(TRUNC(SYSDATE),1)) -4,'YYYYMMDD')||'010000','YYYYMMDDHH24MISS') ")
				.append("WHERE ID = ? ").toString();
		Object rows = SQLExecutor.updateWithDBName("net3g", sql, id);
		if(Integer.parseInt(rows.toString())>0){
			return true;
		}
		return false;
	}
	
	public boolean updFlowMonthFailEnd(HashMap data, String resultcode, String resultinfo) throws SQLException{
		String sql = "";
		String id = data.get("ID").toString();
		// This is the count from the passed map, read before updFlowMonthExecing added one.
		int flowcount = Integer.parseInt(data.get("FLOWCOUNT").toString());
		// A first failure with an unlisted code only stores the code and keeps the due date, so
		// the row is picked again unless the code is '2' or '0'. Otherwise the count resets and
		// the row moves to next month's slot.
		if(flowcount < 1 &&
				!"9055".equals(resultcode) && !"9056".equals(resultcode) && !"9052".equals(resultcode)
				&& !"9053".equals(resultcode) && !"9054".equals(resultcode)
				&& !"9058".equals(resultcode)){
			sql = new StringBuilder()
				.append("UPDATE ").append(tabname1).append(" SET FLOWRESULTCODE = ? , FLOWRESULTINFO = ?, FLOWTIME = SYSDATE ")
				.append("WHERE ID = ? ").toString();
		}else{
			sql = new StringBuilder()
				.append(" UPDATE ").append(tabname1)
				.append(" SET FLOWRESULTCODE = ? , FLOWRESULTINFO = ? , FLOWTIME = SYSDATE, FLOWCOUNT = 0, ")
				.append(" FLOWCALCULATEDATE = TO_DATE(TO_CHAR(LAST_DAY(ADD_MONTHS(TRUNC(SYSDATE),1)) -4,'YYYYMMDD')||'010000','YYYYMMDDHH24MISS') ")
				.append("WHERE ID = ? ").toString();	
		}
		Object rows = SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,resultinfo,id});
		if(Integer.parseInt(rows.toString())>0){
			return true;
		}
		return false;
	}
	
	public void insertActive(TdActiveclientRecBean bean) throws SQLException{
		// ACTIVETYPE '1' and ACTIVESRC are fixed; the month and day columns are yyyymm and
		// yyyymmdd strings of the database date.
		String sql = new StringBuilder()
				.append("INSERT INTO ").append(tabname2)
				.append(" (USERID, ACTIVETYPE, ACTIVEMONTH , ACTIVEDAY ,ACTIVELASTTIME ,FLOWTOTAL, PROVINCE, AREA, SPID, ACTIVESRC, SPNAME )  ")
				.append(" VALUES(#[userid], '1', TO_CHAR(SYSDATE, 'YYYYMM'),  TO_CHAR(SYSDATE, 'YYYYMMDD'),")
				.append("SYSDATE, #[flowtotal], #[province], #[area], #[spid], 'KSFLOW',  #[spname] )").toString();
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	public String qrySpname(String spid) throws SQLException{
		String sql = "SELECT SPNAME FROM NET3G.TB_SP_INFO WHERE SPID = ? ";
		return SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{spid});
	}
	
	public String qryAopProductid(String spid) throws SQLException{
		String sql = " SELECT PRODUCT_ID FROM NET3G.TB_SP_AOP_CONFIG WHERE SP_ID = ? ";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, new Object[]{spid});
	}
	
	public String qryKafkaProductid(String spid) throws SQLException{
		String sql = " SELECT PRODUCTID FROM NET3G.TB_KAFKA_PRODUCT_CONF WHERE SPID = ? ";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, new Object[]{spid});
	}
	
	public HashMap getOrderRealById(String id) throws SQLException{
		// Null ENDTIME or CANCELTIME comes back as the text 'NULL'. STATUS is '0' with no endtime,
		// '1' until endtime passes, and '2' after.
		String sql = "SELECT SPID,USERID, TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME, PROVINCE, AREA, " 
                + " (CASE WHEN ENDTIME IS NULL THEN 'NULL' " 
                + " ELSE TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') END) ENDTIME, " 
                + " (CASE WHEN CANCELTIME IS NULL THEN 'NULL' " 
                + " ELSE TO_CHAR(CANCELTIME,'YYYYMMDDHH24MISS') END) CANCELTIME, " 
                + " (CASE WHEN ENDTIME IS NULL THEN '0' WHEN ENDTIME >= SYSDATE THEN '1' ELSE '2' END) STATUS " 
                + " FROM NET3G.TD_ORDER_RELATIONS WHERE ID = ? ";
		return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, id);
	}
	
	public HashMap getInvokeUrlInfo(String projname, String invokename, String invoketype) throws Exception{
		String sql = "SELECT * FROM NET3G.TB_PROJINVOKEURL_CONF WHERE STATUS = '0' AND PROJNAME = ? AND INVOKENAME = ? AND INVOKETYPE = ? ";
		return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, new Object[]{projname, invokename, invoketype});
	}
	
	//执行中超过50分钟的记录重置为状态1
	public int updExecTimeout(String partition){
		int res = 0;
		// 50/(24*60) of a day is 50 minutes, so rows stuck at '2' longer than that return to '1'
		// and become selectable again. A printed SQLException yields 0.
		String sql = new StringBuilder()
			.append("UPDATE ").append(tabname1)
            .append(" PARTITION(").append(partition).append(") A ")
            .append("SET A.FLOWRESULTCODE = '1' WHERE A.FLOWRESULTCODE = '2' AND A.FLOWTIME IS NOT NULL AND A.FLOWTIME < SYSDATE - 50/(24*60) ")
            .toString();
		try {
			Object obj = SQLExecutor.updateWithDBName("net3g", sql, null);
			res = (Integer)obj;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}	
	
	//初始化下次计算流量的时间为本月最后一天前4天的1点
	public int updFlowMonthInit(String partition){
		int res = 0;
		// Only rows with no due date are set, to four days before this month's last day at 01:00,
		// e.g. the 27th of a 31-day month. A printed SQLException yields 0.
		String sql = new StringBuilder()
				.append("UPDATE ").append(tabname1)
				.append(" PARTITION(").append(partition).append(") SET FLOWCALCULATEDATE = TO_DATE(TO_CHAR(LAST_DAY(TRUNC(SYSDATE)) -4,'YYYYMMDD')||'010000','YYYYMMDDHH24MISS') ")
				.append(" WHERE FLOWCALCULATEDATE IS NULL ")
				.toString();
		try {
			Object obj = SQLExecutor.updateWithDBName("net3g", sql, new Object[]{});
			res = (Integer)obj;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static void main(String[] args) throws SQLException {
		KuaishouFlowMonthDao dao = new KuaishouFlowMonthDao();
		System.out.println(dao.updFlowMonthInit("T_HASH_P01"));
	}
}
