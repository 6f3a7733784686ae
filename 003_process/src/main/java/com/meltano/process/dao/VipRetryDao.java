/*
 * Data access for VIP retry processing on the "net3g" database through SQLExecutor. It reads
 * product info, a user's order relations, channel passwords, backend business order records and
 * points-shop records. It writes status updates, order relations (via MERGE) and log rows.
 * Timestamps are computed in Oracle SQL with SYSDATE and the 14-digit yyyymmddhh24miss format, so
 * all time checks use the database clock. Apart from the logger the methods share no state, and
 * callers combine them in whatever order the retry flow needs.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.BackBusiOrderRec;
import com.meltano.process.bean.BackShareOrderBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.PointShopOrderBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class VipRetryDao {

	/**
	 * Logger named "pointshop"; only updOrderRecByVipRetry writes to it.
	 */
	private Logger log = Logger.getLogger("pointshop");
	
	public List<HashMap> findSpInfo(String spid) throws SQLException {
		
		String sql = " select cpid, spid, spname, price, vacproductid, spcode, type, feetype, cancancelorder, canorder, "
				+ " errorhandle,duration,canaccumulation,mutex,relationSp,paytype,needUnifiedAuthSync,spcodename,haslocal "
				+ " from tb_sp_info where spid = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, spid);
	}
	
	public List<HashMap> findOrderRelaAll(String userid) throws SQLException {
		
		// STATUS is derived from ENDTIME: '0' when it is null, '1' when it is now or later, '2'
		// when it has passed. For example, an endtime of yesterday gives '2'.
		String sql = " SELECT CPID,SPID,USERID, TO_CHAR(ORDERTIME, 'yyyymmddhh24miss') ORDERTIME, "
				+ " TO_CHAR(endtime, 'yyyymmddhh24miss') endtime, TO_CHAR(CANCELTIME, 'yyyymmddhh24miss') CANCELTIME, "
				+ " (case when endtime is null then '0' when endtime >= sysdate then '1' else '2' end) STATUS "
				+ " FROM TD_ORDER_RELATIONS WHERE USERID = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, userid);
	}
	
	public HashMap getChannelPwdByChannel(String channel) throws SQLException {
		
		// Only channels with status 0 are matched, so a disabled channel yields no password row.
		String sql = " SELECT ID, PASSWORD FROM TB_CHANNEL_ORG where status = 0 and id= ? ";
		
		return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g",sql, channel);
	}
	
	public BackBusiOrderRec getOrderRec(String id) throws SQLException {
		
		String sql = "  SELECT  ID,USERID,ORDERID,CHANNEL,CPID,SPID,PROVINCE,AREA,VIPSTATUS,BUSITYPE,RESULTCODE,RESULTINFO,TIMES, "
				+ " TO_CHAR(INSERTTIME,'YYYYMMDDHH24MISS')INSERTTIME,RETRYCOUNT,TO_CHAR(RETRYTIME,'YYYYMMDDHH24MISS') RETRYTIME,RETRYCHANNEL "
				+ " FROM TD_BACKBUSI_ORDER_REC WHERE ID = ? ";
		return SQLExecutor.queryObjectWithDBName(BackBusiOrderRec.class, "net3g", sql, id);
	}
	
	public PointShopOrderBean getPSOrderRec(String id) throws SQLException {
		
		String sql = "  SELECT  ID, USERID,PROVINCE,AREA,CPID,SPID,ORDERNO,GOODSCODE,RESULTCODE,RESULTINFO,BUSITYPE,SERVICECODE, "
				+ " TO_CHAR(INSERTTIME,'YYYYMMDDHH24MISS') INSERTTIME,TO_CHAR(FINISHTIME,'YYYYMMDDHH24MISS') FINISHTIME, "
				+ " TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME,REQUESTID,VIPSTATUS,APPID "
				+ " FROM TD_POINTS_ORDER_REC WHERE ID = ? ";
		
		return SQLExecutor.queryObjectWithDBName(PointShopOrderBean.class, "net3g", sql, id);
	}
	
	public String getVipstatus(String orderId) throws SQLException {
		
		String sql = "SELECT VIPSTATUS FROM TD_BACKBUSI_ORDER_REC WHERE ID = ? ";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, orderId);
	}
	
	public boolean updBusiStatus(BackBusiOrderRec orderBean,String tabname) throws SQLException {
		
		// The caller chooses the table, which must have VIPSTATUS, RESULTCODE, RESULTINFO and ID
		// columns; the values are bound in that order.
		String sql = new StringBuilder(" UPDATE ").append(tabname).append(" SET VIPSTATUS = ? , RESULTCODE = ?, RESULTINFO = ? WHERE ID = ? ").toString(); 
		Object obj = SQLExecutor.updateWithDBName("net3g", sql, orderBean.getVipstatus(),
				orderBean.getResultcode(),orderBean.getResultinfo(),orderBean.getId());

		boolean res = false;
		// The cast assumes updateWithDBName returns the affected row count as an Integer; true
		// means at least one row matched the ID.
		if ((Integer)obj > 0) {
			res = true;
		}
		return res;
	}
	
	public HashMap findByUserAndSpid(String userid, String cpid, String spid) throws SQLException {
		
		String sql = "SELECT CPID, SPID, USERID, TO_CHAR(ORDERTIME, 'yyyymmddhh24miss') ORDERTIME, "
				+ " TO_CHAR(ENDTIME, 'yyyymmddhh24miss') ENDTIME, TO_CHAR(CANCELTIME, 'yyyymmddhh24miss') CANCELTIME "
				+ " FROM TD_ORDER_RELATIONS WHERE USERID= ? and CPID= ? AND SPID= ? ";
		
		return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, userid, cpid, spid);
	}
	
	public String currTime() throws SQLException {
		
		// Uses the database clock rather than the JVM clock, so results compare directly with
		// SYSDATE-based columns.
		String sql = "SELECT TO_CHAR(SYSDATE,'yyyymmddhh24miss') CURRTIME FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, (Object[]) null);
	}
	
	/**
	 * Manual run that prints getMinNum for a fixed timestamp and inserts a sample share log row,
	 * ignoring any exception from the insert.
	 */
	public static void main(String[] args) throws SQLException {

		VipRetryDao dao = new VipRetryDao();
		System.out.println(dao.getMinNum("20190717002822", 2));
		BackShareOrderBean bean = new BackShareOrderBean();
		bean.setUserid("13000000000");
		bean.setErrorcode("0000");
		bean.setErrorinfo("OK");
		bean.setRemark("dfsdfsa");
		bean.setSpid("1168");		
		bean.setCpid("youtu");
		try {
			dao.addShareOrderLog(bean);
		}catch (Exception e) {
			
		}

	}
	
	public String curr31Day() throws SQLException {
		
		// Midnight today plus 31 days minus one second gives 23:59:59 on the 30th day after today.
		String sql = "SELECT TO_CHAR(30+TRUNC(SYSDATE)+1-1/86400,'yyyymmddhh24miss') curr31Day FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql, (Object[]) null);
	}
	
	public String endtime31Day(String endtime) throws SQLException {
		
		// Adds 31 whole days to the given yyyymmddhh24miss timestamp and keeps its time of day.
		String sql = "SELECT TO_CHAR(31+TO_DATE(?,'yyyymmddhh24miss'),'yyyymmddhh24miss') endtime31Day FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g", sql,endtime);
	}
	
	/**
	 * RETRYTIME is set to the database time. SQL errors are printed and logged but not rethrown,
	 * so the caller cannot tell whether the update happened.
	 */
	public void updOrderRecByVipRetry(BackBusiOrderRec orderBean) {
		
		try {
			String sql = " UPDATE TD_BACKBUSI_ORDER_REC SET VIPSTATUS = ?, RETRYTIME = SYSDATE, RETRYCHANNEL = ?, RETRYCOUNT = ?, RESULTCODE = ?, RESULTINFO = ? WHERE ID = ? ";  
			SQLExecutor.updateWithDBName("net3g", sql, orderBean.getVipstatus(),orderBean.getRetrychannel(),
					orderBean.getRetrycount(),orderBean.getResultcode(),orderBean.getResultinfo(),orderBean.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("orderId: "+orderBean.getId()+", 更新订购信息表出现异常，"+e.getMessage());
		}
	}
	
	public void order(BackBusiOrderRec orderBean) throws SQLException {
		
		// The MERGE is keyed on cpid, spid and userid. An existing relation is reactivated with
		// status '0', a new ENDTIME, ORDERTIME and EFFECTTIME set to now, and its sync and CDN
		// counters reset. Otherwise a row is inserted whose ID is a timestamp followed by
		// SEQ_COMMON6. The #[...] names are read from bean properties, so the bean must expose
		// orderchannle under that exact name.
		String sql = "\tMERGE INTO TD_ORDER_RELATIONS a USING (SELECT #[cpid] cpid, #[spid] spid, #[userid] userid FROM DUAL) b "
				+ "\tON(a.cpid = b.cpid and a.spid = b.spid and a.userid = b.userid) "
				+ "\tWHEN MATCHED THEN UPDATE  "
				+ "\tSET status = '0',ENDTIME = TO_DATE(#[endtime],'yyyymmddhh24miss'),ORDERTIME = SYSDATE, effecttime = SYSDATE, ORDERCHANNEL = #[orderchannle],"
				+ "CHANNEL = #[channel],\tCDNSUCCEED = '1', SYNCSUCCEED = '1',CDNCOUNT = '0', SYNCCOUNT = '0', CACHESUCCEED = '1' "
				+ "\tWHEN NOT MATCHED THEN INSERT(ID,CPID,SPID,USERID,ORDERTIME,EFFECTTIME,ENDTIME,STATUS,PROVINCE,AREA,CHANNEL,"
				+ "ORDERCHANNEL,SYNCCOUNT,SYNCSUCCEED,TYPE,ORDERSTATUS,ORDERTYPE, \tISEXPERIENCE,CACHESUCCEED,CDNSUCCEED,CDNCOUNT) VALUES ( "
				+ "\tTO_CHAR(SYSDATE,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval, "
				+ "\t#[cpid],#[spid],#[userid],SYSDATE,SYSDATE, "
				+ "\tTO_DATE(#[endtime], 'yyyymmddhh24miss'),'0',#[province],#[area],#[channel],#[orderchannle],0,1,1,'3','1',0,1,'1','0') ";
		
		SQLExecutor.insertBean("net3g", sql, orderBean);
	} 
	
	public void addOrderLog(OrderLog orderLog) throws SQLException {
		
		// The ID is a timestamp followed by the SEQ_COMMON6 value, and inserttime comes from
		// SYSDATE. The remaining #[...] values come from the OrderLog properties of the same
		// names.
		String sql = "insert into tl_order_log (id, userid, province, area, apptype, "
				+ "useragent, origin, channel, cpid, spid, errorcode, errorinfo, status, orderstatus, ordertype, inserttime, isexperience) "
				+ "values ( " 
				+ "to_char(sysdate, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval,"
				+ "#[userid], #[province], #[area], #[apptype], #[useragent], #[origin], #[channel], #[cpid],#[spid], "
				+ "#[errorcode], #[errorinfo], #[status], #[orderstatus], #[ordertype],sysdate, #[isexperience])";
		
		SQLExecutor.insertBean("net3g",sql, orderLog);
	}
	
	public List<HashMap> getBackBusiConf(String cpid, String spid) throws SQLException {
		
		// Returns only active (STATUS '0') configurations for the cpid and spid pair.
		String sql = "SELECT * FROM TB_BACKBUSI_CONF WHERE STATUS = '0' AND CPID = ? AND SPID = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, cpid,spid);
	}
	
	public boolean getMinNum(String rectime, int minute) throws SQLException {
		
		// FLOOR of elapsed days times 1440 gives whole minutes since rectime. For a rectime 2.5
		// minutes ago with minute 2, FZNUM is 2 and the method returns true. At 1.9 minutes ago
		// FZNUM is 1 and it returns false.
		String sql = "select FLOOR((SYSDATE - TO_DATE(?,'yyyymmddhh24miss'))*24*60) AS FZNUM FROM DUAL";
		// Assigning to int unboxes the result, so a null FZNUM (for example from a null rectime)
		// throws NullPointerException.
		int num = SQLExecutor.queryObjectWithDBName(Integer.class, "net3g", sql, rectime);
		if (num < minute) {
			return false;
		} else {
			return true;
		}
	}
	
	public void addShareOrderLog(BackShareOrderBean bean) throws SQLException {
		
		// Inserts one row per call with a timestamp-plus-sequence ID and the bean's userid, error
		// code, info, cpid, spid and remark.
		String sql = "insert into TL_BACKORDER_SHARE_PARMS (id, userid, inserttime,"
				+ "errorcode, errorinfo, cpid, spid, remark) values ( " 
				+ "to_char(sysdate, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval, "
				+ "#[userid], sysdate, #[errorcode], #[errorinfo], #[cpid],"
				+ " #[spid], #[remark]) ";
		
		SQLExecutor.insertBean("net3g",sql, bean);
	}
		
}
