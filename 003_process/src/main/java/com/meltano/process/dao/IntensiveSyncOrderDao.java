/*
 * Manages a retry queue of order-sync rows in TD_Intensive_syncOrder_WAIT on net3g, keyed by
 * resultcode. Rows at '1' are pending, rows at '2' are held out, and any other code except '0000'
 * is retried while SYNCOUNT stays below 6. Callers write a row's new code and count through updata
 * or updataQueryList, and updExecTimeout puts rows left at '2' back to '1'. Invoke URLs, product
 * ids and channels come from config tables.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class IntensiveSyncOrderDao {
	
    /**
     * 查询数据
     */
	public List<HashMap> queryList() throws SQLException {
		// Rows with resultcode '1' are always returned. Any other code except '0000' and the
		// in-progress '2' is returned only while SYNCOUNT is below 6.
		String sql = " select id,userid,spid,to_char(ordertime,'yyyy-mm-dd hh24:mi:ss') ordertime,to_char(canceltime,'yyyy-mm-dd hh24:mi:ss') canceltime,to_char(SYNCOUNT) SYNCOUNT from TD_Intensive_syncOrder_WAIT where resultcode = '1' or (resultcode not in ('0000','2') and SYNCOUNT < 6) order by inserttime";
        return SQLExecutor.queryListWithDBName(HashMap.class, "net3g",sql);
    }
	

	/**
     * 修改数据
     */
	public void updataQueryList(String id,String resultcode) throws SQLException {
		// Also stamps updatetime, which updExecTimeout compares against to find stale '2' rows.
		String sql = "update TD_Intensive_syncOrder_WAIT set resultcode = ?,updatetime = sysdate where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql,resultcode,id);
    }
	
	/**
     * 修改超时数据
     */
	public int updExecTimeout() {
	    int res = 0;
		// The cutoff is 1/24/6 of a day, 10 minutes. On SQLException the trace is printed and 0 is
		// returned.
		String sql = "update TD_Intensive_syncOrder_WAIT set resultcode = '1' where resultcode = '2' and updatetime < sysdate-1/24/6";
		try {
            Object obj = SQLExecutor.updateWithDBName("net3g", sql, null);
            res = (Integer)obj;
        } catch (SQLException e) {
            e.printStackTrace();
        }
		return res;
	}
	
	public List<HashMap> getInvokeUrl(String projname,String invokename) throws SQLException {
		// Only status '0' config rows match; each row map holds INVOKEURL, PARAM1 and PARAM2.
		String sql = "SELECT INVOKEURL, PARAM1, PARAM2 from TB_PROJINVOKEURL_CONF where projname = ? and invokename = ? and status = '0'";
        return SQLExecutor.queryListWithDBName(HashMap.class,"net3g", sql,projname,invokename);
    }
	
	/**
     * 获取productid
     */
	public String getProductid(String spid) throws SQLException {
		String sql ="select productid from tb_intensive_productid_conf where spid = ?";
		return SQLExecutor.queryFieldWithDBName("net3g",sql,spid);
	}
	
	
	public void updata(String id,String resultcode,String resultinfo,String resultdata,int syncount) throws SQLException {
		// The caller supplies syncount, which this method does not increment itself; queryList's
		// SYNCOUNT < 6 limit relies on the value written here.
		String sql = "update TD_Intensive_syncOrder_WAIT set resultcode = ?,resultinfo = ?,resultdata = ?,syncount = ?,updatetime = sysdate where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql,resultcode,resultinfo,resultdata,syncount,id);
    }
	
	public String getChannel(String spid) throws SQLException {
		String sql = "SELECT CHANNEL FROM tb_jiyuechanl_sp_config WHERE SPID = ? AND STATUS = '0'";
		return SQLExecutor.queryFieldWithDBName("net3g",sql,spid);
	}

}
