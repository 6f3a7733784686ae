/*
 * Data access for a flow-gift sending job, all run on the "net3g152" datasource through one shared
 * instance from getInstance. Read methods pick pending rows from TD_BUSSINESS_HANDLE (monthly
 * orders) or TD_BUSSINESS_HANDLE_FLOWCONT (same-day rows), filtered by an SPID list built from a
 * dictionary row, and check blacklist and send-count limits. Write methods move those rows through
 * FLOWSTATUS/PORTSTATUS codes and keep per-send records in TD_FLOWSEND_REC, joined by PCODE. A
 * type argument of "3" or "4" routes writes to the FLOWCONT table and other values to
 * TD_BUSSINESS_HANDLE. Most write methods catch their exceptions and print the stack trace instead
 * of throwing.
 */
package com.meltano.process.dao.flowPort;

import com.meltano.process.bean.flowPort.FlowBussinessHandle;
import com.meltano.process.bean.flowPort.TdFlowSendRecBean;
import com.meltano.process.util.URLUtil;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class YoutuFlowSendDao {
	/**
	 * Pairs of cpid and spid; only the second element of each pair is read, by spWhereStr, to
	 * build the fixed SPID filter used by UpdateFirstTimeOut.
	 */
	private static String[][] spArray = { { "youtu", "1167" },{"mangtv16","1006"}};

	private static Logger logger = Logger.getLogger(YoutuFlowSendDao.class);
	
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static YoutuFlowSendDao instance = new YoutuFlowSendDao();

	private YoutuFlowSendDao()
	{
		
	}
	
	public static YoutuFlowSendDao getInstance()
	{
		return instance;
	}
	
	/**
	 * Manual check that prints the SPID clause built by getSendSpids from the dictionary table.
	 */
	public static void main(String[] args) {
		
		try
		{
			String type = "3";
			FlowBussinessHandle handle = new FlowBussinessHandle();
			handle.setSpid("1006");
			handle.setCpid("mangtv16");
			handle.setUserid("13800000000");
			StringBuilder logs = new StringBuilder();
			logs.append("FlowSendMoreCount").append("=>type=" + type)
			.append(",userid=").append(handle.getUserid() == null ? "" : handle.getUserid())
			.append(",cpid=").append(handle == null ? "" : handle.getCpid())
			.append(",spid=").append(handle == null ? "" : handle.getSpid())
			.append(",respCode=").append("3333")
			.append(",result=").append("超出最大赠送次数")
			.append(",time=").append(URLUtil.getFormatTime());
			System.out.println(YoutuFlowSendDao.getInstance().getSendSpids());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * ROWNUM = 1 is applied outside the ordered subquery, so the list holds at most the single
	 * newest log row for this user, cpid and spid.
	 */
	public List<HashMap> queryEcbTempLog (String cpid,String spid,String userid) throws Exception
	{
		String sql = "SELECT * FROM (SELECT resultcode,resultinfo,pacakge,brand,userid FROM TB_ECB_LOG_TEMP WHERE USERID = ? " +
				"AND CPID = ? AND SPID = ? ORDER BY INSERTTIME DESC ) WHERE ROWNUM = 1 ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);
			
		// Bind order follows the placeholders in the SQL, not the order of the method's
		// parameters.
		pdb.setString(1, userid);
		pdb.setString(2, cpid);
		pdb.setString(3, spid);
		
		return pdb.executePreparedForList(HashMap.class);
	}
	
	/**
	 * A row for the given province or a '0' catch-all row can match; sorting province descending
	 * puts a province code that sorts above '0' first, so the specific row wins over the default
	 * and ROWNUM = 1 keeps only it.
	 */
	public List<HashMap> queryEcbJoinConfig (String cpid,String spid,String province,String activetype) throws Exception
	{
		String sql = "  SELECT * from (select limit,brandlimit from tb_joinecb_config " +
				"where status = 0  and spid = ? and cpid = ? and activetype = ? " +
				"and (province = ? or province='0') order by province desc) where rownum = 1 ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);
			
		// spid is bound first because it is the first placeholder, even though cpid comes first in
		// the signature.
		pdb.setString(1, spid);
		pdb.setString(2, cpid);
		pdb.setString(3, activetype);
		pdb.setString(4, province);
		
		return pdb.executePreparedForList(HashMap.class);
	}
	
	/**
	 * Counts active blacklist entries for the user where cpid and spid either match or are the '0'
	 * wildcard and the end time is unset or still in the future; any count above zero gives true.
	 */
	public boolean hasBlckList (String userid,String cpid,String spid) throws Exception
	{
		boolean result = false;
		
		String sql = " select count(1) cnt " +
				"FROM  TB_VIPBLACKWHITE_LIST where usertype = '0' and userval = ? " +
				"and (cpid = ? or cpid='0') and (spid = ? or spid='0') " +
				"and (endtime is null or endtime > sysdate)  and status=0 and type = '1' ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);
			
		pdb.setString(1, userid);
		pdb.setString(2, cpid);
		pdb.setString(3, spid);
		
		String cnt = pdb.executePreparedForObject(String.class);
		
		if (Integer.parseInt(cnt) > 0)
			result = true;
		
		return result;
	}
	
	/**
	 * Builds an SQL fragment from the pipe-separated VALUE of the flowSendSpids dictionary row; it
	 * is concatenated directly into the queries below, so its shape must stay " SPID IN ( ... )".
	 */
	public String getSendSpids()
	{
		String spids = " SPID IN (";
		try
		{
			String sql = "SELECT NAME,VALUE FROM TB_DICTIONRY_INFO WHERE NAME = 'flowSendSpids' ";
			
			HashMap hm = SQLExecutor.queryObjectBeanWithDBName(
					HashMap.class, "net3g152", sql, null);
			
			if (hm != null && hm.size() > 0)
			{
				String flowSendSpids = (String) hm.get("VALUE");
				
				if (flowSendSpids != null && !"".equals(flowSendSpids.trim()))
				{
					// The pipe is escaped because split takes a regular expression, where a bare
					// "|" would mean alternation.
					String[] flowSendSpidsArray = flowSendSpids.trim().split("\\|");
					
					if (flowSendSpidsArray != null && flowSendSpidsArray.length > 0)
					{
						for (String spid : flowSendSpidsArray)
						{
							// Each entry is prefixed with a comma; for VALUE "1167| 1006|" this
							// gives " SPID IN (, '1167' , '1006' ", with blanks trimmed and empty
							// pieces skipped.
							if (spid != null && !"".equals(spid.trim()))
								spids = spids+", '" + spid.trim() + "' ";
						}
					}
				}
			}
			
			// No comma means no entry was added, so 'unknown' keeps the IN list non-empty and the
			// SQL valid while matching no real SPID.
			if (spids.indexOf(",") == -1)
				spids = spids + " 'unknown' ";
			
			// Drops only the leading comma added before the first entry; in the 'unknown' case
			// there is no comma and nothing changes.
			spids = spids.replaceFirst(",", "");
		}
		catch(Exception e)
		{
			logger.error("getSendSpids error", e);
			// On any failure the clause falls back to the same 'unknown' shape so callers still
			// get valid SQL.
			spids = " SPID IN ( 'unknown' ";
		}
		
		// Closes the list on every path, including the error path.
		spids = spids + ")";
		
		return spids;
	}
	
	/**
	 * Selects new gift rows (FLOWSTATUS 1, PORTSTATUS 0) that are active, ordered this month or
	 * inserted this month with a fixed earliest order month, for the configured SPIDs, with fhcpid
	 * and fhspid unset; sendmonth comes from ORDERTIME.
	 */
	public List<FlowBussinessHandle> getYoutuFirstData ()
	{
//		FLOWSTATUS = 1 初次赠送的改为1
//		FLOWSTATUS = 6 首次 赠送失败的状态改为6
		String sql = "select id,USERID,cpid,spid,activetype,flowstatus,province,to_char(ordertime,'yyyymm') sendmonth from td_bussiness_handle where ACTIVITYSTATUS = 0 " +
  " and (TO_CHAR(ORDERTIME,'YYYYMM') = TO_CHAR(sysdate,'YYYYMM') OR (TO_CHAR(INSERTTIME,'YYYYMM') = TO_CHAR(SYSDATE,'YYYYMM') AND  TO_CHAR(ORDERTIME,'YYYYMM') >= '201904')) " +
  " and (FLOWSTATUS = 1 and portstatus = 0 ) " +
  "  and " + getSendSpids() +
  " and fhcpid is null and fhspid is null ";
		
		logger.info("getYoutuFirstData-SQL: " + sql);
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			
			// Returns at most 500 rows per call; on error the method returns null, so callers must
			// handle null as well as an empty list.
			return pdb.executeSelectForList("net3g152", sql, 0, 500, FlowBussinessHandle.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Same filter as getYoutuFirstData but picks rows waiting for or in resend.
	 */
	public List<FlowBussinessHandle> getYoutuSecondData ()
	{
		//FLOWSTATUS = 2 首次赠送失败待重发的状态2
		//FLOWSTATUS = 3 重发中的状态3
		String sql = "select id,USERID,cpid,spid,activetype,flowstatus,province,to_char(ordertime,'yyyymm') sendmonth from td_bussiness_handle where ACTIVITYSTATUS = 0 " +
  " and (TO_CHAR(ORDERTIME,'YYYYMM') = TO_CHAR(sysdate,'YYYYMM') OR (TO_CHAR(INSERTTIME,'YYYYMM') = TO_CHAR(SYSDATE,'YYYYMM') AND  TO_CHAR(ORDERTIME,'YYYYMM') >= '201904')) " +
  " and (FLOWSTATUS = 2 or FLOWSTATUS = 3 ) " +
  " and portstatus = 0 and " + getSendSpids() +
  " and fhcpid is null and fhspid is null ";  		
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			
			return pdb.executeSelectForList("net3g152", sql, 0, 500, FlowBussinessHandle.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Reads the FLOWCONT table, limited by TRUNC to rows inserted today, with sendmonth taken from
	 * INSERTTIME instead of ORDERTIME.
	 */
	public List<FlowBussinessHandle> getYoutuCsFirstData ()
	{
		String sql = "select id,userid,cpid,spid,activetype,flowstatus,province,to_char(inserttime,'yyyymm') sendmonth from TD_BUSSINESS_HANDLE_FLOWCONT " +
  " where TRUNC(INSERTTIME) = TRUNC(SYSDATE) " +
  " and FLOWSTATUS = 1 and portstatus = 0  " +
  "  and " + getSendSpids() +
  " and fhcpid is null and fhspid is null ";
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			
			return pdb.executeSelectForList("net3g152", sql, 0, 500, FlowBussinessHandle.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Resend counterpart of getYoutuCsFirstData, with the same today-only window and null on
	 * error.
	 */
	public List<FlowBussinessHandle> getYoutuCsSecondData ()
	{
		String sql = "select id,USERID,cpid,spid,activetype,flowstatus,province,to_char(inserttime,'yyyymm') sendmonth from TD_BUSSINESS_HANDLE_FLOWCONT " +
  " where TRUNC(INSERTTIME) = TRUNC(SYSDATE) " +
  " and (FLOWSTATUS = 2 or FLOWSTATUS = 3) and  portstatus = 0  " +
  "  and " + getSendSpids() +
  " and fhcpid is null and fhspid is null ";
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			
			return pdb.executeSelectForList("net3g152", sql, 0, 500, FlowBussinessHandle.class);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}



	/**
	 * Builds the same " SPID IN ( ... )" shape as getSendSpids but from spArray; with the two
	 * pairs shown it yields " SPID IN ( '1167' , '1006' )".
	 */
	private String spWhereStr ()
	{
		String result = " SPID IN (";

		if (spArray != null && spArray.length > 0)
		{
			for (String[] tmp : spArray)
				result += ", '" + tmp[1] + "' ";

			result = result.replaceFirst(",", "");
		}

		result += ")";

		return result;
	}

	/**
	 * Returns rows stuck in FLOWSTATUS 6 for more than min minutes to resend status 2 in both
	 * tables, using the fixed spArray list rather than the dictionary list.
	 */
	public boolean UpdateFirstTimeOut()
	{
		
		String min = "10";
		// FLOWSTATUS = 6 超过 min 分钟后改为待重发
		String sql_1 = "UPDATE TD_BUSSINESS_HANDLE " +
				"SET FLOWSTATUS = 2, PORTSTATUS = 0 " +
  				"WHERE FLOWSTATUS = 6 and " +
  				"SYSDATE > FLOWTIME+" + min + "/(24*60) AND PORTSTATUS = 0 and " 
				+ spWhereStr () +
				" and fhcpid is null and fhspid is null ";
		
		String sql_2 = "UPDATE TD_BUSSINESS_HANDLE_FLOWCONT " +
				"SET FLOWSTATUS = 2, PORTSTATUS = 0 " +
				"WHERE FLOWSTATUS = 6 and " +
				"SYSDATE > FLOWTIME+" + min + "/(24*60) AND PORTSTATUS = 0 and " 
				+ spWhereStr () +
				" and fhcpid is null and fhspid is null ";

		DBUtil db = null;

		boolean result = false;
		try
		{
			db = new DBUtil();
			db.executeUpdate("net3g152", sql_1);
			db.executeUpdate("net3g152", sql_2);
			// Reached only when both updates ran without an exception.
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Types "3" and "4" update FLOWCONT rows inserted this month; every other type, null included,
	 * updates TD_BUSSINESS_HANDLE by id alone.
	 */
	public void updatePortStatus (int status,String id,String type)
	{
		String sql = "UPDATE TD_BUSSINESS_HANDLE SET PORTSTATUS = ? WHERE id = ?";
		
		if ("3".equals(type) || "4".equals(type))
			sql = "UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET PORTSTATUS = ? WHERE id = ? " +
					"AND TO_CHAR(INSERTTIME,'YYYYMM') = TO_CHAR(SYSDATE, 'YYYYMM')";
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152",sql);
			pdb.setInt(1, status);
			pdb.setString(2, id);
			pdb.executePrepared();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks an unsubscribed order with FLOWSTATUS 9 and stamps FLOWTIME; types "1" and "3" set
	 * PORTSTATUS 0 and types "2" and "4" set PORTSTATUS 2, and only types "1" to "4" choose a
	 * statement.
	 */
	public boolean updateLimitBussHanld (String id,String type) 
	{
		boolean result = false;
		
		String sql = "";
		
		if ("1".equals(type))
			//非自赠 退订赠送过
			sql = "UPDATE TD_BUSSINESS_HANDLE SET PORTSTATUS = 0 ,FLOWSTATUS = '9', FLOWTIME = SYSDATE WHERE id = ?";
		else if ("2".equals(type))
			//非自赠 退订未赠送
			sql = "UPDATE TD_BUSSINESS_HANDLE SET PORTSTATUS = 2 ,FLOWSTATUS = '9', FLOWTIME = SYSDATE WHERE id = ?";
		else if ("3".equals(type))
			//自赠 退订赠送过
			sql = "UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET PORTSTATUS = 0 ,FLOWSTATUS = '9', FLOWTIME = SYSDATE " +
					"WHERE id = ?  AND TO_CHAR(INSERTTIME,'YYYYMM') = TO_CHAR(SYSDATE, 'YYYYMM')";
		else if ("4".equals(type))
			//自赠 退订未赠送
			sql = "UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET PORTSTATUS = 2 ,FLOWSTATUS = '9', FLOWTIME = SYSDATE " +
					"WHERE id = ?  AND TO_CHAR(INSERTTIME,'YYYYMM') = TO_CHAR(SYSDATE, 'YYYYMM')";
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, id);
			pdb.executePrepared();
			
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Stores the order id and response from a send on the record whose PCODE equals uuid, the
	 * value written as PCODE by insertFlowSendRec.
	 */
	public void updateRecordOrderId (String orderid,String reponsecode,String reponseinfo,String uuid)
	{
		String sql = "UPDATE TD_FLOWSEND_REC SET ORDERID = ?, REPONSECODE = ?, REPONSEINFO = ? WHERE PCODE = ? ";
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, orderid);
			pdb.setString(2, reponsecode);
			pdb.setString(3, reponseinfo);
			pdb.setString(4, uuid);
			pdb.executePrepared();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Parameters arrive as info then code, matching the SET order; UPDATETIME is also stamped.
	 */
	public void updateErrorRecord (String reponseinfo,String responsecode,String pcode)
	{
		String sql = "UPDATE TD_FLOWSEND_REC SET REPONSEINFO = ?, REPONSECODE = ?, UPDATETIME = sysdate WHERE PCODE = ? ";
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, reponseinfo);
			pdb.setString(2, responsecode);
			pdb.setString(3, pcode);
			pdb.executePrepared();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts all send records for this user, cpid, spid and send type, with no month filter, and
	 * returns true when another send is allowed.
	 */
	public boolean qryFlowCount (FlowBussinessHandle handle,String type)
	{
		boolean result = false;
		
		try
		{
			String sql = " SELECT COUNT(1) CNT FROM TD_FLOWSEND_REC WHERE USERID = ? AND CPID = ? AND SPID = ? " +
			" AND SENDTYPE = ? ";

			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			
			pdb.setString(1, handle.getUserid());
			pdb.setString(2, handle.getCpid());
			pdb.setString(3, handle.getSpid());
			pdb.setString(4, type);
			
			Object obj = pdb.executePreparedForObject(String.class);

			// The count is fetched as a String and parsed.
			int cnt = Integer.parseInt(obj.toString());
			
			// Types "1" and "2" allow a send only when none exists; other types allow one while
			// fewer than two exist, so type "3" with a count of 1 gives true and with 2 gives
			// false.
			if ("1".equals(type) || "2".equals(type)){
				if (cnt == 0)
					result = true;
			}
			else
			{
				if (cnt < 2)
					result = true;
			}
		}
		catch(Exception e)
		{
			// Any error leaves the result false, which callers read as the limit being reached.
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * INSERTTIME comes from the database clock; PCODE is the key that later record updates match
	 * on.
	 */
	public boolean insertFlowSendRec (TdFlowSendRecBean bus)
	{
		boolean result = false;
		
		String sql = "insert into TD_FLOWSEND_REC(BHID,INSERTTIME,USERID,PCODE,cpid,spid,activetype,SENDTYPE,SENDMONTH) " +
				"values(?,sysdate,?,?,?,?,?,?,?)";

		try
		{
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
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	//超出flow管控，更新日志
	public boolean updateLimitFlowRec(String pcode,String errorCode,String errorInfo)
	{
		boolean result = false;
		
		String sql = "UPDATE TD_FLOWSEND_REC SET REPONSECODE = ? , REPONSEINFO = ?, HASCALLBACK = '2' WHERE PCODE = ? ";
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			
			pdb.setString(1, errorCode);
			pdb.setString(2, errorInfo);
			pdb.setString(3, pcode);
			
			pdb.executePrepared();
			
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Unlike the other FLOWCONT updates there is no this-month filter here; FLOWTIME is reset to
	 * now, which is the time UpdateFirstTimeOut measures from when flowstatus is 6.
	 */
	public boolean setBusTimeOut (String flowstatus,String portstatus,String id,String type)
	{
		boolean result = false;
		
		String sql = "UPDATE td_bussiness_handle SET FLOWSTATUS = ?,FLOWTIME = sysdate, PORTSTATUS = ? WHERE id = ?";
		
		if ("3".equals(type) || "4".equals(type))
			sql = "UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET FLOWSTATUS = ?, FLOWTIME = sysdate, PORTSTATUS = ? WHERE id = ?  ";
		
		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			
			pdb.setString(1, flowstatus);
			pdb.setString(2, portstatus);
			pdb.setString(3, id);
			
			pdb.executePrepared();
			
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Loads every active parameter row keyed by CPID followed by SPID, so "mangtv16" and "1006"
	 * give "mangtv161006"; an empty map means no rows.
	 */
	public HashMap<String,HashMap> getFlowSendParamsConf () throws Exception
	{
		HashMap<String,HashMap> reMap = new HashMap<String,HashMap>();
		
		String sql = "  SELECT * FROM TB_FLOWSEND_PARAMS_CONF WHERE STATUS = '0' ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);
		
		List<HashMap> params = pdb.executePreparedForList(HashMap.class);
		
		if (params == null || params.size() <= 0)
			return reMap;
		
		for (HashMap hm : params)
		{
			// Column keys are read in upper case; a later row with the same key replaces an
			// earlier one, and a null column adds the text "null" to the key.
			reMap.put("" + hm.get("CPID") + hm.get("SPID"), hm);
		}
		
		return reMap;
	}
	
	/**
	 * Sets FLOWSTATUS 8 and PORTSTATUS 3; for FLOWCONT only rows inserted this month are touched,
	 * and only types "1" to "4" choose a statement.
	 */
	public boolean  updateNotParams (String id,String type)
	{
		boolean result = false;

		String sql = "";

		if ("1".equals(type) || "2".equals(type))
			sql = "UPDATE TD_BUSSINESS_HANDLE SET PORTSTATUS = 3 ,FLOWSTATUS = '8', FLOWTIME = SYSDATE WHERE id = ?";
		else if ("3".equals(type) || "4".equals(type))
			sql = "UPDATE TD_BUSSINESS_HANDLE_FLOWCONT SET PORTSTATUS = 3 ,FLOWSTATUS = '8', FLOWTIME = SYSDATE " +
					"WHERE id = ?  AND TO_CHAR(INSERTTIME,'YYYYMM') = TO_CHAR(SYSDATE, 'YYYYMM')";

		try
		{
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, id);
			pdb.executePrepared();

			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
