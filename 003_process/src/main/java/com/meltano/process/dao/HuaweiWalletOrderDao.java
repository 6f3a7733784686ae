/*
 * Runs single SQL statements against the td_huawei_order_rec order table on the net3g datasource,
 * plus lookups in account, dictionary and order-relation tables, and holds no state. Orders move
 * through a status column: rows at '3' are fetched for processing, and a row's status is then
 * rewritten. A separate isnotify column tracks telling the cp the recharge result, with
 * notifycount bounding the retries. updExecTimeout returns notifications stuck at '2' to the
 * pending value '1'.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * huawei订单接收Dao
 * 
 */
@Component
public class HuaweiWalletOrderDao {
	
    /**
     * 查询数据
     */
	public List<HashMap> queryList() throws SQLException {
		// Only rows with status '3' are returned, oldest ordertime first; updataQueryList can move
		// a row out of this set by changing its status.
		String sql = " select id,cpid,spid,channel,userid,token,type from td_huawei_order_rec where status = '3' order by ordertime";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g",sql);
    }
	/**
     * 修改数据
     */
	public void updataQueryList(String id,String status) throws SQLException {
		String sql = "update td_huawei_order_rec set status = ? where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql,status,id);
    }
	/**
     * 获取pwd
     */
	public String getPwd(String channel) throws SQLException {
		// The channel argument is matched against the cpid column, and the netpwd value is
		// returned as a string.
		String sql ="select netpwd from tb_cp_account_config  where  cpid = ?";
		return SQLExecutor.queryFieldWithDBName("net3g",sql,channel);
    }
	
	/**
     * 修改数据(通知cp充值返回)
     */
	public void updataQueryNotifydata(String id,String status,String result) throws SQLException {
		// Besides the new status and result, this sets isnotify to '1' and stamps rechargetime,
		// which places the row in the set queryNotifyList returns, ordered by that time.
		String sql = "update td_huawei_order_rec set status = ?,isnotify = '1',rechargetime = sysdate,result = ? where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql,status,result,id);
    }
	
	/**
     * 通知cp充值结果准备数据
     */
	public List<HashMap> queryNotifyList() throws SQLException {
		// Rows at isnotify '1' are always returned; any other value except '0' and '2' comes back
		// only while notifycount is below 5, so the count stored by the five-argument
		// updataQueryNotifyList caps retries.
		String sql = "select id,orderno,hwspid,to_char(ordertime,'yyyymmddhh24miss') ordertime,to_char(rechargetime,'yyyymmddhh24miss') rechargetime,status,userid,spid,productype,facevalue,notifyParam1,notifyParam2,notifyParam3,signtype,notifyurl,to_char(notifycount) notifycount from td_huawei_order_rec where isnotify = '1' or (isnotify <> '0' and isnotify <> '2' and notifycount < 5) order by rechargetime";
        return SQLExecutor.queryListWithDBName(HashMap.class,"net3g", sql);
    }
	 /**
     * 更改是否通知cp充值结果
     */
	public void updataQueryNotifyList(String id,String isnotify) throws SQLException {
		String sql = "update td_huawei_order_rec set isnotify = ? where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql,isnotify,id);
    }
	
	public void updataQueryNotifyList(String id,String isnotify,int notifycount,String returnCode,String returnDesc) throws SQLException {
		String sql = "update td_huawei_order_rec set isnotify = ?,notifycount = ?,returnCode = ?,returnDesc = ? where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql,isnotify,notifycount,returnCode,returnDesc,id);
    }
	
	/**
     * 获取字典值
     */
	public String getValue(String name) throws SQLException {
		String sql ="select value from TB_DICTIONRY_INFO where name = ?";
		return SQLExecutor.queryFieldWithDBName("net3g",sql,name);
	}
	
	public List<HashMap> getQueryListlong() throws SQLException {
		// Picks status '0' orders whose ordertime is older than sysdate minus 1/24/6 of a day,
		// which is 10 minutes.
		String sql = " select id,spid,userid from td_huawei_order_rec where status = '0' and  ordertime < sysdate-1/24/6";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g",sql);
    }
	
	public String queryOrder(String userid,String spid) throws SQLException {
		// The count of active (status '0') relations comes back as a string, e.g. "0" when none
		// exist.
		String sql ="select count(1) from td_order_relations  where  status = '0' and userid= ? and spid = ?";
		return SQLExecutor.queryFieldWithDBName("net3g",sql,userid,spid);
    }
	
	/**
     * 修改超时数据
     */
	public int updExecTimeout() {
	    int res = 0;
		// Rows left at isnotify '2' with rechargetime more than 10 minutes old are set back to
		// '1', so queryNotifyList selects them again. On SQLException the trace is printed and 0
		// is returned in place of the update count.
		String sql = "update td_huawei_order_rec set isnotify = '1' where isnotify = '2' and rechargetime < sysdate-1/24/6";
		try {
            Object obj = SQLExecutor.updateWithDBName("net3g", sql, null);
            res = (Integer)obj;
        } catch (SQLException e) {
            e.printStackTrace();
        }
		return res;
	}
}
