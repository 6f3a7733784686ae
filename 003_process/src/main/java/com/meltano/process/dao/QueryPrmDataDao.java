package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 每日推数据
 *
 */
@Component
public class QueryPrmDataDao {
	/**
	 * 获取当天新增订单量 jobid 47、48 表名 td_order_relations
	 * 
	 * @throws SQLException
	 */
	public Integer getDayNub(String spid) throws SQLException {
		// trunc(sysdate)-1 selects the previous calendar day, so a run just after midnight reports
		// the day that just ended.
		String sql = "select count(*) from td_order_relations where trunc(ordertime) =trunc(sysdate)-1 and spid in (?)";
		// spid is pasted as text into the IN list, so it must already be valid SQL list content,
		// such as quoted ids separated by commas. replaceAll treats "$" and "\" in it as special
		// characters.
		sql = sql.replaceAll("[?]", spid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

	/**
	 * 保存大修总量、新增订单总量、当月新增订购量 jobid 49、50、51 表名 TL_PRM_DATA 新增jobid 96、97
	 * 
	 * @param nub
	 * @throws SQLException
	 */
	public void insertPrm(Integer nub, String time, String type, String status, String spid) throws SQLException {
		String sql = "insert into td_prm_data(nub,time,type,status,spid) values(?,?,?,?,?)";
		SQLExecutor.insertWithDBName("net3g", sql, nub, time, type, status, spid);
	}

	/**
	 * 获取当月新增订单量 jobid 49 表名 td_order_relations
	 * 
	 * @throws SQLException
	 */
	public Integer getMonthNub(String spid) throws SQLException {
		// The month comes from yesterday, so a run on the 1st still counts the month just ended.
		String sql = "select count(*) from td_order_relations where  to_char(ordertime,'yyyyMM') = to_char(sysdate-1,'yyyyMM') and spid in (?)";
		sql = sql.replaceAll("[?]", spid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

	/**
	 * 获取大修订单总量 jobid 50 表名 td_order_relations
	 * 
	 * @throws SQLException
	 */
	public Integer geTotal(String spid) throws SQLException {
		String sql = "select count(*) from td_order_relations where status=0 and spid in (?)";
		sql = sql.replaceAll("[?]", spid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

	/**
	 * 获取当日退订量 jobid 52 表名 td_order_relations
	 * 
	 * @throws SQLException
	 */
	public Integer getDayCancel(String spid) throws SQLException {
		String sql = "select count(*) from td_order_relations where trunc(canceltime) =trunc(sysdate)-1 and spid in (?)";
		sql = sql.replaceAll("[?]", spid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

	/**
	 * 获取上个月新增用户量 jobid 53、54 表名 td_order_relations
	 * 
	 * @throws SQLException
	 */
	public Integer getLastMonthNub(String spid) throws SQLException {
		// The previous month is taken with add_months, so a run in January compares against December of the prior year.
		String sql = "select count(*) from td_order_relations where  to_char(trunc(ordertime),'yyyyMM') = to_char(add_months(trunc(sysdate),-1),'yyyyMM') and spid in (?)";
		sql = sql.replaceAll("[?]", spid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

	/**
	 * 获取上个月退订量 jobid 55、56 表名 td_order_relations
	 * 
	 * @throws SQLException
	 */
	public Integer getLastMonthCancel(String spid) throws SQLException {
		String sql = "select count(*) from td_order_relations where  to_char(trunc(canceltime),'yyyyMM') = to_char(add_months(trunc(sysdate),-1),'yyyyMM') and spid in (?)";
		sql = sql.replaceAll("[?]", spid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

	/************ 最新需求 ********************/

	/**
	 * 获取表名 TL_ORDER_LOG 分区名称
	 * 
	 * @return
	 * @throws SQLException
	 */
    public String getParName() throws SQLException {
        // HIGH_VALUE is a LONG column, which LIKE cannot be applied to, so it is read as text
        // through LONG_HELP.SUBSTR_OF over positions 1 to 4000. The year-month matched comes from
        // sysdate plus one month less a day. On the 1st that is the current month, and on any
        // later day the next month.
        String sql = "SELECT PARTITION_NAME FROM(SELECT TABLE_OWNER,TABLE_NAME,PARTITION_NAME,LONG_HELP.SUBSTR_OF('SELECT HIGH_VALUE FROM DBA_TAB_PARTITIONS WHERE TABLE_OWNER=:TABLE_OWNER AND TABLE_NAME=:TABLE_NAME AND PARTITION_NAME=:PARTITION_NAME',1,4000,'TABLE_OWNER',TABLE_OWNER,'TABLE_NAME',TABLE_NAME,'PARTITION_NAME',PARTITION_NAME) HIGH_VALUE FROM DBA_TAB_PARTITIONS where table_owner='NET3G' and table_name='TL_ORDER_LOG'  ) where  high_value like  '%'||(select to_char(add_months(sysdate,1)-1,'yyyy-MM') from dual)||'%'";
		return SQLExecutor.queryFieldWithDBName("net3g", sql);
	}

	/**
	 * 90 获取当前日订购量 根据TL_ORDER_LOG 统计 非 {"0" 退订}状态 和inserttime字段 状态和 CP返回的ERRORCODE数据 查询当天的数据 成功
	 * 
	 * @param prmSpid
	 * @param parName
	 * @return
	 * @throws SQLException
	 */
	public Integer getOrderNubDay(String prmSpid, String parName) throws SQLException {
		String sql = "select  count(*)  from tl_order_log  partition(@) where  trunc(sysdate)-1=trunc(inserttime) and status='0' and errorcode='0' and spid in (?) ";
		// The partition name is substituted before the spid so that an "@" inside the spid text is
		// left untouched.
		sql = sql.replaceAll("@", parName);
		sql = sql.replaceAll("[?]", prmSpid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

	/**
	 * @param prmSpid
	 * @param parName
	 * @return 91 获得当月订购量 根据TL_ORDER_LOG 成功状态 和inserttime字段查询当月数据
	 * @throws SQLException
	 */
	public Integer getorderNubMonth(String prmSpid, String parName) throws SQLException {
		// As in getMonthNub, the month is taken from yesterday.
		String sql = "select count(*)  from tl_order_log partition(@)  where to_char(sysdate-1,'yyyyMM')=to_char(inserttime,'yyyyMM') and status='0' and errorcode='0' and spid in (?) ";
		sql = sql.replaceAll("@", parName);
		sql = sql.replaceAll("[?]", prmSpid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

	/**
	 * 获取 表TL_ORDER_LOG 的所有分区名称
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<String> getParNameList() throws SQLException {
		// No bound filter is applied here, so every partition of TL_ORDER_LOG is returned, one per
		// getOrderTotal call.
		String sql = "SELECT PARTITION_NAME FROM(SELECT TABLE_OWNER,TABLE_NAME,PARTITION_NAME,LONG_HELP.SUBSTR_OF('SELECT HIGH_VALUE FROM DBA_TAB_PARTITIONS WHERE TABLE_OWNER=:TABLE_OWNER AND TABLE_NAME=:TABLE_NAME AND PARTITION_NAME=:PARTITION_NAME',1,4000,'TABLE_OWNER',TABLE_OWNER,'TABLE_NAME',TABLE_NAME,'PARTITION_NAME',PARTITION_NAME) HIGH_VALUE FROM DBA_TAB_PARTITIONS where table_owner='NET3G' and table_name='TL_ORDER_LOG'  ) ";
		return SQLExecutor.queryListWithDBName(String.class, "net3g", sql);
	}

	/************ 新需求修改 ***********************/

	/**
	 * 遍历所有分区 从TL_ORDER_LOG 里面获取累计订购量 92 统计 status为‘0’ 和errorcode='0' 成功的 累加
	 * 
	 * @param spid
	 * @param parName
	 * @return
	 * @throws SQLException
	 */
	public Integer getOrderTotal(String spid, String parName) throws SQLException {
		// This counts a single partition. The total comes from calling it for each name from
		// getParNameList.
		String sql = "select count(*) from tl_order_log partition(@)  where status='0' and errorcode='0' and spid in (?) ";
		sql = sql.replaceAll("@", parName);
		sql = sql.replaceAll("[?]", spid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

	/**
	 * @param nub
	 * @param time
	 * @param type
	 * @param status
	 * @param spid
	 * @throws SQLException
	 *             保存或更新最新总订购量 jobid 92
	 */
	public void insertOrderPrm(Integer nub, String time, String type, String status, String spid) throws SQLException {
		// Rows are keyed on time, type, spid and status. On a match nub is added to the stored
		// value rather than replacing it, so per-partition counts accumulate into one row.
		// Repeating a call with the same key adds nub again.
		String sql = "MERGE INTO  TD_PRM_DATA p1\n\n"
				+ "USING (SELECT ? as nub, ? as time, ? as type , ? as status,? as spid  FROM dual) p2 on (p1.time=p2.time and p1.type=p2.type and p1.spid=p2.spid and p1.status\n"
				+ "=p2.status)\n\n" 
				+ "WHEN MATCHED THEN UPDATE SET p1.nub=p2.nub+p1.nub\n\n" 
				+ "WHEN NOT MATCHED THEN  INSERT (p1.nub, p1.time, p1.type, p1.status,p1.spid) VALUES (p2.nub, p2.time, p2.type, p2.status,p2.spid)";
		SQLExecutor.insertWithDBName("net3g", sql, nub, time, type, status, spid);
	}
	
	/***********
	 * 订购金额
	 * @param spid
	 * @return
	 * @throws SQLException
	 */
	public Integer getmonthMoney(String spid) throws SQLException {
		// trunc(sysdate)-2/86400 is two seconds before today's midnight, so relations that ended
		// at 23:59:59 yesterday still count.
		String sql="select round(nvl(sum(sp.price),0)) from td_order_relations ord join tb_sp_info sp on sp.spid in (?)  and ord.spid=sp.spid  where ord.endtime is null or endtime>trunc(sysdate)-2/86400";
		sql = sql.replaceAll("[?]", spid);
		return Integer.valueOf(SQLExecutor.queryFieldWithDBName("net3g", sql));
	}

}
