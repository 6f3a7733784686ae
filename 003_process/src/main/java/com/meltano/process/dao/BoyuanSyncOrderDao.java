/*
 * Manages the TD_boyuan_syncOrder_WAIT queue. queryList selects rows due for sending,
 * updataQueryList sets a row's result code and time, updata stores the outcome with the caller's
 * attempt count, and updExecTimeout releases rows stuck at code '2'. The invoke URL, product id
 * and channel lookups by spid read config tables. All statements run on "net3g".
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class BoyuanSyncOrderDao {
    
	public List<HashMap>queryList()throws SQLException{
		// Dates come back as 'yyyy-mm-dd hh24:mi:ss' text and SYNCOUNT as a string. A row is due
		// when resultcode is '1', or when it is not '0000' and fewer than 6 attempts are recorded.
		// Rows come oldest-inserted first.
		String sql =
				" select id,userid,spid,to_char(ordertime,'yyyy-mm-dd hh24:mi:ss') ordertime,to_char(canceltime,'yyyy-mm-dd hh24:mi:ss') canceltime," +
				"to_char(endtime,'yyyy-mm-dd hh24:mi:ss') endtime,status,to_char(SYNCOUNT) SYNCOUNT from TD_boyuan_syncOrder_WAIT " +
				"where resultcode = '1' or (resultcode <> '0000' and SYNCOUNT < 6) order by inserttime";
		return SQLExecutor.queryListWithDBName(HashMap.class,"net3g",sql, new Object[]{});
	}

	public void updataQueryList(String id,String resultcode)throws SQLException{
		// Stamps updatetime, which updExecTimeout compares against.
		String sql="update TD_boyuan_syncOrder_WAIT set resultcode = ?,updatetime = sysdate where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql, new Object[]{resultcode,id});
	}

	public int updExecTimeout(){
		int res = 0;
		// 1/24/6 of a day is 10 minutes. Rows held at '2' for more than 10 minutes revert to '1',
		// and queryList picks them up again.
		String sql="update TD_boyuan_syncOrder_WAIT set resultcode = '1' where resultcode = '2' and updatetime < sysdate-1/24/6";
		try {
			// Returns the affected row count, or 0 when the update fails.
			Object obj = SQLExecutor.updateWithDBName("net3g",sql,null);
			res = (Integer) obj;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	public List<HashMap> getInvokeUrl(String projname,String invokename)throws SQLException{
		String sql = "SELECT INVOKEURL, PARAM1, PARAM2 from TB_PROJINVOKEURL_CONF where projname = ? and invokename = ? and status = '0'";
		return SQLExecutor.queryListWithDBName(HashMap.class,"net3g", sql, new Object[]{projname,invokename});
	}

	public String getProductid(String spid) throws SQLException{
		String sql  = "select productid from tb_intensive_productid_conf where spid = ?";
		return SQLExecutor.queryFieldWithDBName("net3g",sql, new Object[]{spid});
	}

	public void updata(String id,String resultcode,String resultinfo,String resultdata,int syncount)throws SQLException{
		// syncount is written as the caller gives it, not incremented here.
		String sql = "update TD_boyuan_syncOrder_WAIT set resultcode = ?,resultinfo = ?,resultdata = ?,syncount = ?,updatetime = sysdate where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql, new Object[]{resultcode,resultinfo,resultdata,syncount,id});
	}

	public String getChannel(String spid) throws SQLException{
		String sql = "SELECT CHANNEL FROM tb_jiyuechanl_sp_config WHERE SPID = ? AND STATUS = '0'";
		return SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{spid});
	}
}
