/*
 * Data access for the VIP-gift process, with every statement run through SQLExecutor against the
 * "net3g" database. Gift configurations are read from TB_ORDER_SENDVIP_CONF by CPID/SPID, with
 * only STATUS '0' rows included and, in two queries, split by SENDTYPE. Pending work comes from
 * TD_BUSSHANDLE_WAIT and order history from TD_ORDER_RELATIONS. Results are written back to
 * TD_ORDER_SENDVIP_REC and TD_BUSSHANDLE_WAIT. Methods share no state; only the full-config query
 * is cached per cpid/spid pair.
 */
package com.meltano.process.dao;

import com.meltano.common.support.cache.annotation.CacheName;
import com.meltano.process.bean.OrderBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheName("OrderSendVip")
public class OrderSendVipDao {
	
	/**
	 * 更新赠送会员记录表的赠送结果
	 * @param id
	 * @param resultcode
	 * @param resultinfo
	 * @return
	 * @throws SQLException
	 */
	public boolean updatePush(String id, String resultcode, String resultinfo) throws SQLException {
		
		// Placeholder order is resultcode, resultinfo, then id, matching the argument order passed
		// below.
		String sql = "UPDATE TD_ORDER_SENDVIP_REC SET RESULTCODE = ? , RESULTINFO = ?  WHERE ID = ? ";

		Object rows = SQLExecutor.updateWithDBName("net3g", sql, resultcode, resultinfo, id);
		// The affected-row count comes back as an Object and is parsed from its text; an ID
		// matching no row gives 0 and so false.
		if (Integer.parseInt(rows.toString()) > 0)
			return true;
		else
			return false;
	}

	/**
	 * 查询赠送会员的配置是否有合作方的配置
	 * @param cpid
	 * @param spid
	 * @param orderchannel
	 * @return
	 * @throws SQLException
	 */
	public boolean qryOrderSendvipConf(String cpid, String spid, String orderchannel) throws SQLException {
		
		// Only rows with STATUS '0' are counted, and the channel must match exactly.
		String sql = " SELECT COUNT(1) CNT FROM TB_ORDER_SENDVIP_CONF WHERE CPID = ? AND SPID = ? "
					+ "AND CHANNEL = ? AND STATUS = '0' ";

		// COUNT always yields one row, so a count of 0 means no matching configuration and gives
		// false.
		int cnt = (int) SQLExecutor.queryObjectWithDBName(Integer.class, "net3g", sql, cpid, spid, orderchannel);
		
		if (cnt > 0)
			return true;
		else
			return false;
	}
	
	
	/**
	 * 查询合作方的全部有效赠送会员配置
	 * @param cpid
	 * @param spid
	 * @return
	 * @throws SQLException
	 */
	@Cacheable(value = "qryOrderSendvipAllConf", key = "#cpid + '_' + #spid")
	public List<HashMap> qryOrderSendvipAllConf(String cpid, String spid) throws SQLException {
		
		// Date columns are returned as 14-digit strings such as 20200521164921. Unlike the two
		// queries below, ID and SENDTYPE are included and SENDTYPE is not filtered.
		String sql = " SELECT ID,CPID,SPID,CHANNEL,VIPID,VIPTYPE,VIPPWD,TO_CHAR(STARTTIME,'YYYYMMDDHH24MISS') STARTTIME, "
					+ "TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME, "
					+ "ORDERTYPE, PRODUCTNAME, PRODUCTID, SENDTYPE, SUBCHANNEL FROM TB_ORDER_SENDVIP_CONF WHERE CPID = ? "
					+ "AND SPID = ? AND STATUS = '0' ";

		// Because of @Cacheable, cpid "a" and spid "b" are stored under key "a_b". Later calls
		// with that pair return the cached list without querying, so table changes are not seen
		// while the entry exists.
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, cpid, spid);
	}
	
	
	/**
	 * 查询发送包月的配置是否有合作方
	 * @param cpid
	 * @param spid
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap> qryOrderSendvipConf(String cpid, String spid) throws SQLException {
		
		// Restricted to SENDTYPE '1' and omits the VIPID, VIPTYPE and VIPPWD columns.
		String sql = " SELECT CPID,SPID,CHANNEL,TO_CHAR(STARTTIME,'YYYYMMDDHH24MISS') STARTTIME, "
					+ "TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME, "
					+ "ORDERTYPE, PRODUCTNAME, PRODUCTID, SUBCHANNEL FROM TB_ORDER_SENDVIP_CONF WHERE CPID = ? "
					+ "AND SPID = ? AND STATUS = '0' AND SENDTYPE = '1' ";

		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, cpid, spid);
	}
	

	/**
	 * 查询非包月的配置是否有合作方
	 * @param cpid
	 * @param spid
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap> qryOrderSendvipConfByZc(String cpid, String spid) throws SQLException {
		
		// Restricted to SENDTYPE '0', and unlike the query above it includes the VIP columns.
		String sql = " SELECT CPID,SPID,CHANNEL,VIPID,VIPTYPE,VIPPWD,TO_CHAR(STARTTIME,'YYYYMMDDHH24MISS') STARTTIME, "
				+ "TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME, "
				+ "ORDERTYPE, PRODUCTNAME, PRODUCTID, SUBCHANNEL FROM TB_ORDER_SENDVIP_CONF WHERE CPID = ? "
				+ "AND SPID = ? AND STATUS = '0' AND SENDTYPE = '0' ";

		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, cpid, spid);
	}
	

	/**
	 * 获取序列
	 * @return
	 * @throws SQLException
	 */
	public String getNo() throws SQLException {
		// The 14-digit current time has the next SEQ_COMMON6 value appended as Oracle renders it.
		// For example, time 20210615110232 with value 7 gives "202106151102327".
		String sql = "SELECT TO_CHAR(SYSDATE,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval ID FROM DUAL ";
		return SQLExecutor.queryFieldWithDBName("net3g", sql, null);
	}
	
	/**
	 * 增加赠送会员记录表
	 * @param params
	 * @throws SQLException
	 */
	public void addSendvipRec(HashMap<String, String> params) throws SQLException{
		// Each #[KEY] is filled from the map entry of that name, so ID, USERID, CPID, SPID,
		// RESULTCODE, RESULTINFO, ORDERTIME, ORDERCHANNEL, CONFID and SUBCHANNEL are read.
		// SENDMONTH and INSERTTIME come from SYSDATE. ORDERTIME must be a yyyyMMddHHmmss string
		// for TO_DATE to parse.
		String sql = "INSERT INTO TD_ORDER_SENDVIP_REC(ID, USERID, CPID, SPID, SENDMONTH ,RESULTCODE, RESULTINFO ,ORDERTIME ,ORDERCHANNEL, INSERTTIME, CONFID, SUBCHANNEL)   VALUES(#[ID], #[USERID],#[CPID],#[SPID],TO_CHAR(SYSDATE, 'YYYYMM'),#[RESULTCODE],#[RESULTINFO], TO_DATE(#[ORDERTIME],'YYYYMMDDHH24MISS'),#[ORDERCHANNEL], SYSDATE, #[CONFID],#[SUBCHANNEL] )";
		SQLExecutor.insertBean("net3g", sql, params);
	}
	
	/**
	 * 查询合作方关系表的历史订购关系
	 * @param userid
	 * @param spid
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap> findOrderRel(String userid, String spid) throws SQLException {

		// STATUS is derived from endtime: '0' when it is null, '1' when it is now or later, '2'
		// when it is already past.
		String sql = " SELECT ID, CPID, SPID, USERID, TO_CHAR(ORDERTIME, 'yyyymmddhh24miss') ORDERTIME,  "
				+ "TO_CHAR(endtime, 'yyyymmddhh24miss') endtime, TO_CHAR(CANCELTIME, 'yyyymmddhh24miss') CANCELTIME, "
				+ "ORDERCHANNEL, ORDERCHANNEL2, CANCELCHANNEL2, "
				+ " (case when endtime is null then '0' when endtime >= sysdate then '1' else '2' end) STATUS  "
				+ "FROM TD_ORDER_RELATIONS WHERE USERID = ? AND SPID = ? ";

		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, userid, spid);
	}
	
	/**
	 * 查询TD_BUSSHANDLE_WAIT表
	 * @param srcflag
	 * @return
	 * @throws SQLException
	 */
	public List<OrderBean> getBusshandleWaitData(String srcflag) throws SQLException {
		
		// Sorting happens inside the subquery and ROWNUM is applied outside it, so at most the 199
		// oldest RESULTCODE '1' rows are returned. STATUS '0' selects the order time and channel;
		// any other value selects the cancel ones. A null channel becomes 'spfbtx1' with ACTIVATED
		// '0', 'kf' becomes 'spfbtx11', and any non-null channel gives ACTIVATED '2'.
		String sql =  "SELECT * FROM ( "
				 + " SELECT ID WAITID,USERID,CPID,SPID,PROVINCE,AREA,STATUS ORDERTYPE,"
				 + " DECODE(STATUS,'0',ORDERTIME,CANCELTIME) UPDATETIME, "
				 + " DECODE(STATUS,'0', "
				 + " DECODE(ORDERCHANNEL,'kf','spfbtx11',NVL(ORDERCHANNEL,'spfbtx1')), "
				 + " DECODE(CANCELCHANNEL,'kf','spfbtx11',NVL(CANCELCHANNEL,'spfbtx1')) "
				 + " ) CHANNEL, "
				 + " DECODE(STATUS,'0', "
				 + " DECODE(ORDERCHANNEL,NULL,'0','2'), "
				 + " DECODE(CANCELCHANNEL,NULL,'0','2') "
				 + " ) ACTIVATED "
				 + " FROM TD_BUSSHANDLE_WAIT WHERE RESULTCODE = '1' AND SRCFLAG = ? ORDER BY INSERTTIME "
				 + " ) WHERE ROWNUM < 200 ";

		// Column aliases such as WAITID and ORDERTYPE are what get mapped onto OrderBean.
		return SQLExecutor.queryListWithDBName(OrderBean.class, "net3g", sql, srcflag);
	}
	
	/**
	 * 更新TD_BUSSHANDLE_WAIT赠送会员结果状态
	 * @param id
	 * @param resultcode
	 * @param resultinfo
	 * @return
	 * @throws SQLException
	 */
	public boolean updBusshandleWaitData(String id, String resultcode, String resultinfo) throws SQLException {
		
		// UPDTIME is stamped with SYSDATE on every update.
		String sql = " UPDATE TD_BUSSHANDLE_WAIT SET RESULTCODE = ?, RESULTINFO = ?, UPDTIME = SYSDATE WHERE ID = ? ";
		Object rows = SQLExecutor.updateWithDBName("net3g", sql, resultcode, resultinfo , id);
		if (Integer.parseInt(rows.toString()) > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Manual run against the live database: it prints pending rows with SRCFLAG '0' and really
	 * updates one wait row by ID.
	 */
	public static void main(String[] args) throws SQLException {
		OrderSendVipDao dao = new OrderSendVipDao();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("USERID", "13800000000");
		params.put("CPID", "youtu");
		params.put("SPID", "1168");
		params.put("SENDMONTH", "202005");
		params.put("RESULTCODE", "2");
		params.put("RESULTINFO", "处理中");
		params.put("ORDERTIME", "20200521164921");
		params.put("ORDERCHANNEL", "yyyjjj");
		
		System.out.println(dao.getBusshandleWaitData("0"));
		
		System.out.println(dao.updBusshandleWaitData("20210615110232000001", "0", "ok"));
		
	}
	
}
