/*
 * Drives retry batches over TD_BACKBUSI_ORDER_REC. getInvokeShareData and getVipAsynData pick
 * pending rows, and the update methods record outcomes that the next batch's filters read. The VIP
 * path relies on the three-argument updVipSendStatus raising RETRYCOUNT and stamping RETRYTIME,
 * which getVipAsynData's retry limit and two-minute wait check. Config, channel-password and
 * share-log statements use other tables on the same "net3g" pool.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.BackShareOrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class BackBusiVipAsynDao {

	private Logger log = Logger.getLogger("backbusivipsyn");
	
	/**
	 * 添加订单返销参数传递日志
	 * @param backShareOrder
	 * @throws SQLException
	 */
	public void addShareOrderLog(BackShareOrderBean backShareOrder) throws SQLException{
		
		// The id is a yyyymmddhh24miss timestamp joined with the next SEQ_COMMON6 value. The six ?
		// placeholders bind in the listed column order.
		String sql = 	"\tINSERT INTO TL_BACKORDER_SHARE_PARMS"
						+" (ID, USERID,ERRORCODE, ERRORINFO, CPID,"
						+" SPID, REMARK)"
						+" VALUES ( "
						+" TO_CHAR(SYSDATE, 'yyyymmddhh24miss')||SEQ_COMMON6.nextval, ?, ?, ?, ?,"
						+" ?, ?)";
		SQLExecutor.insertWithDBName("net3g", sql, new Object[]{backShareOrder.getUserid(),backShareOrder.getErrorcode(),backShareOrder.getErrorinfo(),backShareOrder.getCpid(),backShareOrder.getSpid(),backShareOrder.getRemark()});
	}
	
	public void updShareStatus(String id, String resultcode, String resultinfo) throws SQLException{
		// The RESULTCODE written here is the value that getInvokeShareData and getVipAsynData
		// filter on.
		String sql = " UPDATE TD_BACKBUSI_ORDER_REC SET RESULTCODE = ? , RESULTINFO = ? WHERE ID = ? ";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{resultcode,resultinfo,id});
	}
	
	/**
	 * 获取需要参与分成的订单信息
	 * @return
	 */
	public List<HashMap> getInvokeShareData(){
		// Takes rows inserted in the last 10 days, with channel other than 'CHSvideoD00',
		// RESULTCODE '3' and BUSITYPE 2 or 3. The inner ORDER BY runs before ROWNUM, so a batch
		// holds at most the 999 oldest matches. Any error is printed and yields null rather than
		// an empty list.
		String sql = " SELECT * FROM (SELECT ID, USERID, ORDERID,CHANNEL, CPID, SPID, BUSITYPE FROM TD_BACKBUSI_ORDER_REC " 
	+" WHERE INSERTTIME > SYSDATE - 10 "
	+" AND CHANNEL <> 'CHSvideoD00' "
	+" AND RESULTCODE = '3'  "
	+" AND BUSITYPE IN ('2', '3')  "
	+" ORDER BY INSERTTIME) "
	+" WHERE ROWNUM < 1000 ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g", sql);
			return pdb.executePreparedForList(HashMap.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取vip异步数据
	 * @return
	 */
	public List<HashMap> getVipAsynData(String trycount){
		// (SYSDATE - RETRYTIME) is in days, so *24*60 gives minutes. A row retried 90 seconds ago
		// gives 1.5 and waits; one retried 3 minutes ago is taken. With trycount "3", only rows
		// with RETRYCOUNT 0 to 2 qualify.
		String sql = " SELECT * FROM (SELECT ID, USERID, ORDERID,CHANNEL, CPID, SPID, VIPSTATUS, BUSITYPE, RETRYCOUNT FROM TD_BACKBUSI_ORDER_REC "
	+" WHERE INSERTTIME > SYSDATE - 10 "
	
	+" AND CHANNEL <> 'CHSvideoD00' "
	+" AND RESULTCODE = '0' "
	+" AND (VIPSTATUS = '1' OR VIPSTATUS = '3') "
	+" AND (BUSITYPE = '1' OR BUSITYPE = '3') "
	+" AND RETRYCOUNT < ? "
	+" AND (RETRYTIME IS NULL OR TO_NUMBER((SYSDATE - RETRYTIME)*24*60) >=2) "
	+" ORDER BY INSERTTIME) "
	+" WHERE ROWNUM < 1000 ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g", sql);
			// A non-numeric trycount throws NumberFormatException, which the catch below turns
			// into a null result.
			pdb.setInt(1, Integer.parseInt(trycount));
			return pdb.executePreparedForList(HashMap.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public List<HashMap> getBackBusiConf(String cpid,String spid) throws SQLException{
		String sql = "SELECT * FROM TB_BACKBUSI_CONF WHERE STATUS = '0' AND CPID = ? AND SPID = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, new Object[]{cpid,spid});
		
	}
	
	public void updVipSendStatus(String id) throws SQLException{
		// Leaves RETRYCOUNT and RETRYTIME untouched, unlike the overload below.
		String sql = " UPDATE TD_BACKBUSI_ORDER_REC SET VIPSTATUS = 2 WHERE ID = ? ";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{id});
	}
	
	public void updVipSendStatus(String id,String vipstatus,String time) throws SQLException{
		// Each call counts as one retry attempt and restarts the two-minute wait.
		String sql = " UPDATE TD_BACKBUSI_ORDER_REC SET VIPSTATUS = ?, RETRYCOUNT = RETRYCOUNT+1, RETRYTIME = SYSDATE, TIMES = ? WHERE ID = ? ";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[]{vipstatus,time,id});
	}
	
	/**
	 * Whether a VIP grant of this order has already succeeded (VIPSTATUS 0).
	 */
	public boolean getVipSendRes(String orderid) throws SQLException{
		String sql = " SELECT COUNT(1) FROM TD_BACKBUSI_ORDER_REC WHERE ORDERID = ? AND VIPSTATUS = '0' ";
		return Integer.parseInt(SQLExecutor.queryFieldWithDBName("net3g", sql, orderid)) > 0;
	}
	
	public HashMap getChannelPwdByChannel(String channel) throws SQLException{
		String sql = " SELECT ID, PASSWORD FROM TB_CHANNEL_ORG where status = 0 and id= ? ";
		return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, new Object[]{channel});
	}
	
	/**
	 * Runs one query through a plain instance outside Spring and prints the rows for trycount 1.
	 */
	public static void main(String[] args) {
		BackBusiVipAsynDao dao = new BackBusiVipAsynDao();
		
		System.out.println(dao.getVipAsynData("1"));
	}
	
	
}
