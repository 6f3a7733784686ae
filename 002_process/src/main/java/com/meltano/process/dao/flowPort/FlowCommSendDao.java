/*
 * Data access for a monthly-subscription data-flow gift job, run against the pool named
 * "net3g152". Rows in TD_BUSSINESS_HANDLE (type "0" or other) or TD_BUSSINESS_HANDLE_FLOWCONT
 * (type "1") move through FLOWSTATUS and PORTSTATUS values. initFlowSend sets FLOWSTATUS 0 to 1,
 * the select methods pick rows ready to send, each send is logged in TD_FLOWSEND_REC, and
 * setNextSendInfo advances finished rows to the next send. Per-SPID limits and time windows come
 * from TB_DICTIONRY_INFO values of the form "spid,value|spid,value", read through getConfInfo and
 * turned into SQL by getWhereStr.
 */
package com.meltano.process.dao.flowPort;

import com.meltano.process.bean.flowPort.FlowBussinessHandle;
import com.meltano.process.bean.flowPort.TdFlowSendRecBean;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * @description 包月信息流量赠送处理
 *
 */
public class FlowCommSendDao {

	private static Logger logger = Logger.getLogger(FlowCommSendDao.class);
	/**
	 * Eagerly created singleton; the class holds no per-call state, so the one instance is shared.
	 */
	private static FlowCommSendDao instance = new FlowCommSendDao();
	
	private FlowCommSendDao() {
		
	}
	
	public static FlowCommSendDao getInstance() {
		return instance;
	}
	
	/**
	 * Manual check: prints the pending-send query result, then writes a success result onto one
	 * fixed PCODE.
	 */
	public static void main(String[] args){
		try{
			System.out.println(FlowCommSendDao.getInstance().getCommSendData());
			FlowCommSendDao.getInstance().updSendRecord("", "成功", "0000", "a36811f5-70ce-4579-8a28-94c2bfc45686");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * @throws Exception
	 * 
	 * @description 更新赠送记录
	 * @param orderid
	 * @param reponseinfo
	 * @param responsecode
	 * @param pcode
	 * @return
	 */
	public boolean updSendRecord(String orderid, String reponseinfo, String responsecode, String pcode) throws Exception {
		// Result is only ever true; any database failure propagates as an exception instead of
		// returning false.
		boolean result = false;
		
		String sql = "UPDATE TD_FLOWSEND_REC SET ORDERID = ?, UPDATETIME = SYSDATE, REPONSEINFO = ?, REPONSECODE = ? WHERE PCODE = ? ";
		logger.info("更新赠送结果updSendRecord-SQL: " + sql);
		PreparedDBUtil pdb = new PreparedDBUtil();
		// The row is matched by PCODE only, so every record sharing that PCODE gets the same
		// ORDERID and response.
		pdb.preparedUpdate("net3g152", sql);
		pdb.setString(1, orderid);
		pdb.setString(2, reponseinfo);
		pdb.setString(3, responsecode);
		pdb.setString(4, pcode);
		pdb.executePrepared();
		result = true;
		return result;
	}
	
	/**
	 * @description 生成赠送记录
	 * @param bus
	 * @return
	 */
	public boolean insertFlowSendRec( TdFlowSendRecBean bus) {
		// Unlike the update methods, a database failure here is logged and reported as false
		// rather than thrown.
		boolean result = false;
		String sql = "insert into TD_FLOWSEND_REC(BHID,INSERTTIME,USERID,PCODE,cpid,spid,activetype,SENDTYPE,SENDMONTH) values(?,sysdate,?,?,?,?,?,?,?)";
		logger.info("新增赠送流量记录insertFlowSendRec-SQL: " + sql);
		try{
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, bus.getBhid());
			pdb.setString(2, bus.getUserid());
			pdb.setString(3, bus.getPcode());
			pdb.setString(4, bus.getCpid());
			pdb.setString(5, bus.getSpid());
			pdb.setString(6, bus.getActivetype());
			pdb.setString(7, bus.getSendtype());
			pdb.setString(8, bus.getSendmonth());
			pdb.executePrepared();
			
			result = true;
		}catch(Exception e){
			logger.error("添加赠送数据失败，" + e.getMessage() + bus.getUserid() + ", " + bus.getSpid() + ", " + bus.getBhid()+", "+bus.getSendtype());
		}
		return result;
	}
	
	/**
	 * 赠送错误时更新赠送记录表
	 * 
	 * @param pcode
	 * @throws Exception
	 */
	public boolean updateLimitFlowRec(String pcode, String errorCode, String errorInfo) throws Exception{
		// Also marks the record with HASCALLBACK '2'. Like updSendRecord, it matches on PCODE and
		// returns true only when no exception occurs.
		String sql = "UPDATE TD_FLOWSEND_REC SET REPONSECODE = ? , REPONSEINFO = ?, HASCALLBACK = '2' WHERE PCODE = ? ";
		logger.info("根据PCODE更新赠送记录表的结果-updateLimitFlowRec-SQL: " + sql);
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedUpdate("net3g152", sql);
		pdb.setString(1, errorCode);
		pdb.setString(2, errorInfo);
		pdb.setString(3, pcode);
		pdb.executePrepared();
		return true;
	} 
	
	/**
	 * 获取赠送配置
	 * 
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, HashMap> getFlowSendParamsConf() throws Exception{
		// Active configs (STATUS '0') are keyed by CPID followed by SPID: CPID "C1" with SPID "S9"
		// gives "C1S9". A later row with the same pair replaces an earlier one. A missing column
		// becomes the text "null" in the key.
		HashMap<String, HashMap> reMap = new HashMap<String, HashMap>();
		String sql = "  SELECT * FROM TB_FLOWSEND_PARAMS_CONF WHERE STATUS = '0' ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);
		List<HashMap> params = pdb.executePreparedForList(HashMap.class);
		
		if( params != null && params.size() > 0){
			for( HashMap hm : params){
				reMap.put(hm.get("CPID")+""+hm.get("SPID"), hm);
			}
			return reMap;
		}
		return reMap;
	}
	
	/**
	 * 未找到赠送配置时，更新数据
	 * 
	 * @param id
	 * @throws Exception
	 */
	public void updateNotParams(String id, String type) throws Exception{
		boolean result = false;
		// Sets FLOWSTATUS to '8', which getCommSendData excludes, so the row stops being picked
		// for sends.
		String sql = "UPDATE TD_BUSSINESS_HANDLE SET  PORTSTATUS = 0, FLOWSTATUS = '8', FLOWTIME = SYSDATE WHERE id = ? ";
		if("1".equals(type)){
			sql = "UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET PORTSTATUS = 0 ,FLOWSTATUS = '8', FLOWTIME = SYSDATE WHERE id = ? ";
		}
		logger.info("无赠送参数配置-updateNotParams-SQL: " + sql);
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedUpdate("net3g152", sql);
		pdb.setString(1, id);
		pdb.executePrepared();
	}
	
	/**
	 * 获取当前从信息记录表TD_BUSSINESS_HANDLE中获取所有需要赠送的记录
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List<FlowBussinessHandle> getCommSendData() throws Exception {
		
		// A row qualifies only when the activity status is 0, it has no FHCPID or FHSPID, the port
		// is idle (0), it is not in a retry hold (TWICESTATUS null), and its FLOWSTATUS is not 0,
		// which initFlowSend clears, nor 8, which updateNotParams sets.
		String sql = "SELECT id,userid,cpid,spid,activetype,flowstatus,province,to_char(ordertime,'yyyymm') sendmonth FROM td_bussiness_handle " +
			"WHERE ACTIVITYSTATUS = 0 " +
			"  AND FHCPID IS NULL AND FHSPID IS NULL " +
			"AND PORTSTATUS = 0 AND FLOWSTATUS <> 8 AND FLOWSTATUS <> 0 AND TWICESTATUS IS NULL ";
		
		String sqlwhere = getWhereStr("2");
		// With no usable SPID configuration, "1 <> 1" makes the query return no rows instead of
		// every row.
		if("".equals(sqlwhere)){
			sql += " AND 1 <> 1 ";
		}else{
			sql += " AND "+sqlwhere;
		}
		
		logger.info("getCommSendData-SQL: " + sql);
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		// Returns at most 500 rows per call, starting at offset 0, so larger backlogs drain over
		// repeated runs.
		return pdb.executeSelectForList("net3g152", sql, 0L, 500, FlowBussinessHandle.class);
	}
	
	/**
	 * 获取当前从信息记录表TD_BUSSINESS_HANDLE_FLOWCONT中获取所有需要赠送的记录
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List<FlowBussinessHandle> getContSendData() throws Exception {
		
		// Only takes rows inserted today, and sendmonth comes from INSERTTIME rather than
		// ORDERTIME.
		String sql = "SELECT id,userid,cpid,spid,activetype,flowstatus,province,to_char(inserttime,'yyyymm') sendmonth from TD_BUSSINESS_HANDLE_FLOWCONT " +
				"where TRUNC(INSERTTIME) = TRUNC(SYSDATE)  " +
				"AND FHCPID IS NULL AND FHSPID IS NULL AND PORTSTATUS = 0 AND FLOWSTATUS <> 0 AND TWICESTATUS IS NULL ";
		
		String sqlwhere = getWhereStr("2");
		if("".equals(sqlwhere)){
			sql += " AND 1 <> 1 ";
		}else{
			sql += " AND "+sqlwhere;
		}
		
		logger.info("getContSendData-SQL: " + sql);
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		return pdb.executeSelectForList("net3g152", sql, 0L, 500, FlowBussinessHandle.class);
	}
	
	/**
	 * 获取流量包赠送的SPID
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getFlowSendSpids() throws Exception{
		String sql = "SELECT VALUE FROM TB_DICTIONRY_INFO WHERE NAME = 'flowSendSpids' ";
		// Returns the pipe-separated SPID list that getWhereStr turns into clauses.
		return SQLExecutor.queryObjectBeanWithDBName(String.class, "net3g152", sql, null);
	}
	
	/**
	 * 组装
	 * 
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public String getWhereStr(String type) throws Exception{
		// Returns an empty string when the SPID list is empty or no SPID has all three settings.
		// Callers then append "1 <> 1" so their statement matches nothing.
		String res = "";
		String flowSendSpids = getFlowSendSpids();
		String wherestr = "";
		String sendtotal = "";
		String sendstarttime = "";
		String sendendtime = "";

		// setNextSendInfo and initFlowSend pass "1" and get "<"; selects and updFailStatus pass "2"
		// and get "<=". With a configured total of
		// 3, setNextSendInfo advances FLOWSTATUS 1 to 2 and 2 to 3 but never 3 to 4, while the
		// selects still pick up a row at 3 for its last send.
		String flag = "<";
		if("2".equals(type)){
			flag = "<=";
		}

		if( flowSendSpids != null && !"".equals(flowSendSpids)){
			String [] flowSendSpidsArray = flowSendSpids.trim().split("\\|");
			for(String spid : flowSendSpidsArray){
				sendtotal = getConfInfo(spid, "1");
				sendstarttime = getConfInfo(spid, "2");
				sendendtime = getConfInfo(spid, "3");
				// An SPID that lacks any of total, start or end time is left out entirely.
				if( "".equals(sendtotal) || "".equals(sendendtime) || "".equals(sendstarttime) ){
					continue;
				}
				if("".equals(wherestr)){
					// Example: spid "S1", total "3", start "20240101000000", with flag "<=",
					// yields (SPID = 'S1' AND FLOWSTATUS <= TO_NUMBER(3) AND ORDERTIME >= ... AND
					// ORDERTIME <= ...).
					wherestr += " (SPID = '" + spid + "' AND FLOWSTATUS " + flag + " TO_NUMBER(" + sendtotal + ") AND ORDERTIME >= TO_DATE('" + sendstarttime + "','YYYYMMDDHH24MISS') AND ORDERTIME <= TO_DATE('" + sendendtime + "','YYYYMMDDHH24MISS'))";
				}else{
					wherestr += " OR (SPID = '" + spid + "' AND FLOWSTATUS " + flag + " TO_NUMBER(" + sendtotal + ") AND ORDERTIME >= TO_DATE('" + sendstarttime + "','YYYYMMDDHH24MISS') AND ORDERTIME <= TO_DATE('" + sendendtime + "','YYYYMMDDHH24MISS'))";
				}
				
				// Cleared so values from one SPID cannot carry into the check for the next.
				sendtotal = "";
				sendstarttime = "";
				sendendtime = "";
			}
			if(!"".equals(wherestr)){
				// Outer parentheses keep the OR chain together when callers append it after other
				// AND conditions.
				wherestr = " ( " + wherestr + " ) ";
			}
		}
		
		res += wherestr;
		
		return res;
	}
	
	/**
	 * 根据当前的流量包状态更新端口状态
	 * 
	 * @param id
	 * @param portstatus
	 * @param updtwices
	 * @param type
	 * @throws Exception
	 */
	public boolean updatePortStatus(String id, String portstatus, boolean updtwices, String type) throws Exception{
		// Type "0" targets TD_BUSSINESS_HANDLE and any other value targets the FLOWCONT table.
		// updtwices also sets TWICESTATUS 0, which keeps the row out of the selects until
		// updFailStatus clears it.
		String sql = "";
		PreparedDBUtil pdb = new PreparedDBUtil();
		if("0".equals(type)){
			if( updtwices ){
				sql = " UPDATE TD_BUSSINESS_HANDLE SET PORTSTATUS = ?, TWICESTATUS = 0, FLOWTIME = SYSDATE  WHERE ID = ? ";
				pdb.preparedUpdate("net3g152", sql);
				pdb.setString(1, portstatus);
				pdb.setString(2, id);
			}else{
				sql = " UPDATE TD_BUSSINESS_HANDLE SET PORTSTATUS = ?, FLOWTIME = SYSDATE WHERE ID = ? ";
				pdb.preparedUpdate("net3g152", sql);
				pdb.setString(1, portstatus);
				pdb.setString(2, id);
			}
		}else{
			if( updtwices ){
				sql = " UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET PORTSTATUS = ?, TWICESTATUS = 0, FLOWTIME = SYSDATE  WHERE ID = ? ";
				pdb.preparedUpdate("net3g152", sql);
				pdb.setString(1, portstatus);
				pdb.setString(2, id);
			}else{
				sql = " UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET PORTSTATUS = ?, FLOWTIME = SYSDATE WHERE ID = ? ";
				pdb.preparedUpdate("net3g152", sql);
				pdb.setString(1, portstatus);
				pdb.setString(2, id);
			}
		}
		
		logger.info("updFlowstatus.sql=>" + sql);
		pdb.executePrepared();
		return true;
		
	}
	
	/**
	 * 校准赠送失败的状态更新时间
	 * 
	 * @throws Exception
	 */
	public void updFailStatus(String type) throws Exception{
		// 单位，分钟
		String min = "10";
		// FLOWTIME + 10/(24*60) is ten minutes later in Oracle day arithmetic. Rows held with
		// TWICESTATUS 0 for longer than that are released back to NULL so they can be selected
		// again.
		String sql = " UPDATE TD_BUSSINESS_HANDLE SET TWICESTATUS = NULL WHERE TWICESTATUS = 0 AND SYSDATE > FLOWTIME+" +min+ "/(24*60)  AND FHCPID IS NULL AND FHSPID IS NULL ";
		if("1".equals(type)){
			sql = " UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET TWICESTATUS = NULL WHERE TWICESTATUS = 0 AND SYSDATE > FLOWTIME+" +min+ "/(24*60)  AND FHCPID IS NULL AND FHSPID IS NULL ";
		}
		
		String sqlwhere = getWhereStr("2");
		if("".equals(sqlwhere)){
			sql += " AND 1 <> 1 ";
		}else{
			sql += " AND "+sqlwhere;
		}
		logger.info("更新赠送失败的状态值updFailStatus.sql=>" + sql);
		DBUtil db = new DBUtil();
		db.executeUpdate("net3g152", sql);
		
	}
	
	/**
	 * 判断该用户的流量包赠送的次数
	 * @param handle
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	public boolean qryFlowCount(FlowBussinessHandle handle, String type) throws Exception{
		// Counts this month's send records for the user, CPID and SPID. Type "1" counts only
		// SENDTYPE values starting with "C".
		boolean result = false;
		int cnt = 0;
		String sql = " SELECT COUNT(1) CNT FROM TD_FLOWSEND_REC WHERE USERID = ? AND CPID = ? AND SPID = ? AND SENDMONTH = TO_CHAR(SYSDATE, 'YYYYMM') ";
		if("1".equals(type)){
			sql = " SELECT COUNT(1) CNT FROM TD_FLOWSEND_REC WHERE USERID = ? AND CPID = ? AND SPID = ? AND SENDMONTH = TO_CHAR(SYSDATE, 'YYYYMM') AND SENDTYPE LIKE 'C%' ";
		}
		String totalcnt = getConfInfo(handle.getSpid(), "1");
		
		// 配置的赠送总次数不小于当前赠送次数时才查询已赠送次数
		if ( !"".equals(totalcnt) && Integer.parseInt(totalcnt) >= Integer.parseInt(handle.getFlowstatus())){
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, handle.getUserid());
			pdb.setString(2, handle.getCpid());
			pdb.setString(3, handle.getSpid());
			Object obj = pdb.executePreparedForObject(String.class);
			cnt = Integer.parseInt(obj.toString());
			// Example: total 3, with 2 records this month, gives true; with 3 records it gives
			// false.
			if( Integer.parseInt(totalcnt) > cnt ){
				result = true;
			}
		}
		logger.info("sql=>"+sql+",totalcnt=>"+totalcnt +", cnt=>"+cnt+", result=>"+result);
		return result;
	}
	
	/**
	 * 获取参数配置信息
	 * @param spid
	 * @return
	 * @throws Exception 
	 */
	public String getConfInfo(String spid, String type) throws Exception{
		// Type selects the dictionary entry: "1" total, "2" start time, "3" end time, "4"
		// overtime. Any other type, or an SPID not found, yields "".
		String res = "";
		String sql = "";
		
		if( "1".equals(type)){
			// 包月总赠送次数
			sql = "SELECT VALUE FROM TB_DICTIONRY_INFO WHERE NAME = 'flowSendtotal' ";
		}else if( "2".equals(type)){
			// 赠送开始时间
			sql = "SELECT VALUE FROM TB_DICTIONRY_INFO WHERE NAME = 'flowSendStartTime' ";
		}else if( "3".equals(type)){
			// 赠送结束时间
			sql = "SELECT VALUE FROM TB_DICTIONRY_INFO WHERE NAME = 'flowSendEndTime' ";
		}else if( "4".equals(type)){
			// 赠送失败超时时间
			sql = "SELECT VALUE FROM TB_DICTIONRY_INFO WHERE NAME = 'flowSendOverTime' ";
		}
		
		if(!"".equals(sql)){
			String qryRes = SQLExecutor.queryObjectBeanWithDBName(String.class, "net3g152", sql, null);
			if( qryRes != null && !"".equals(qryRes)){
				String [] qryResArray = qryRes.split("\\|");
				for( String data : qryResArray){
					// Example: value "S1,3|S2,5" with spid "S2" returns "5". The first matching
					// entry wins.
					if( data != null && !"".equals(data) && spid.equals(data.split(",")[0])){
						res = data.split(",")[1];
						break;
					}
				}
			}
		}
		
		return res;
	}
	
	/**
	 * 更新流量包的下一个赠送状态
	 * 1、赠送成功的 TWICESTATUS 为null并且portstatus为2;
	 * 2、流量包还有配置的流量可以赠送的
	 * 3、当前赠送次数小于配置的赠送总数;
	 * 
	 * @param type
	 * @throws Exception
	 */
	public void setNextSendInfo(String type) throws Exception{
		
		// Rows whose send finished (PORTSTATUS '2') and that are not held by TWICESTATUS move to
		// the next send number with an idle port. The "<" flag stops the increment once FLOWSTATUS
		// reaches the configured total.
		String sql = " UPDATE TD_BUSSINESS_HANDLE SET FLOWSTATUS = FLOWSTATUS + 1, PORTSTATUS = 0 WHERE  TWICESTATUS IS NULL AND PORTSTATUS = '2' AND FHCPID IS NULL AND FHSPID IS NULL";
 		if("1".equals(type)){
 			sql =  " UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET FLOWSTATUS = FLOWSTATUS + 1, PORTSTATUS = 0 WHERE  TWICESTATUS IS NULL AND PORTSTATUS = '2' AND FHCPID IS NULL AND FHSPID IS NULL";
 		}
 		
 		String sqlwhere = getWhereStr("1");
		if("".equals(sqlwhere)){
			sql += " AND 1 <> 1 ";
		}else{
			sql += " AND "+sqlwhere;
		}
		
 		logger.info("设置下一个赠送状态setNextSendInfo-SQL: " + sql);
 		PreparedDBUtil pdb = new PreparedDBUtil();
 		DBUtil db = new DBUtil();
 		db.executeUpdate("net3g152", sql);
	}
	
	/**
	 * 初始化把赠送次数设置为第一次
	 * 
	 * @throws Exception
	 */
	public void initFlowSend(String type) throws Exception{
		// Must run before the select methods can see new rows, because they exclude FLOWSTATUS 0.
		String sql = " UPDATE TD_BUSSINESS_HANDLE SET FLOWSTATUS = 1 WHERE FLOWSTATUS = 0 AND FHCPID IS NULL AND FHSPID IS NULL ";
		if("1".equals(type)){
			sql = " UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET FLOWSTATUS = 1 WHERE FLOWSTATUS = 0 AND FHCPID IS NULL AND FHSPID IS NULL ";
		}

		String sqlwhere = getWhereStr("1");
		if("".equals(sqlwhere)){
			sql += " AND 1 <> 1 ";
		}else{
			sql += " AND "+sqlwhere;
		}
		logger.info("初始化把赠送次数设置为第一次initFlowSend-SQL: " + sql);
 		PreparedDBUtil pdb = new PreparedDBUtil();
 		DBUtil db = new DBUtil();
 		db.executeUpdate("net3g152", sql);
	}
	
}
