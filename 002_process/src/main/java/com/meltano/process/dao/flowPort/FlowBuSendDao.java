/*
 * Holds the net3g152 database steps of a flow-package gift job. Gift rows in TD_FLOWBUSEND_REC
 * with status '1' inserted today are read in pages, and other methods look up blacklist entries,
 * earlier gift counts in TD_FLOWSEND_REC, province join rules, area by number prefix and per
 * cpid/spid settings. Results go back to TD_FLOWBUSEND_REC as a status, response code and order
 * id, and each gift is merged into TD_FLOWSEND_REC. Update methods other than addOrUpdateSendRec
 * catch and print exceptions, while the query methods that declare Exception pass failures to the
 * caller.
 */
package com.meltano.process.dao.flowPort;

import com.meltano.process.bean.flowPort.FlowBuSendHandle;
import com.meltano.process.bean.flowPort.FlowBussinessHandle;
import com.meltano.process.util.URLUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class FlowBuSendDao {

	private static Logger logger = Logger.getLogger(FlowBuSendDao.class);
	private static FlowBuSendDao instance = new FlowBuSendDao();
	
	/**
	 * 根据已赠送次数判断是否可以赠送流量包
	 * @param handle
	 * @return
	 */
	public boolean qryFlowCount(FlowBuSendHandle handle){
		
		boolean result = false;
		
		try {
			
			String sql = " SELECT COUNT(1) CNT FROM TD_FLOWSEND_REC WHERE USERID = ? AND CPID = ? " +
					"AND SPID = ? AND SENDTYPE = ? ";
			
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);   
			pdb.setString(1, handle.getUserid());
			pdb.setString(2, handle.getCpid());
			pdb.setString(3, handle.getSpid());
			pdb.setString(4, handle.getSendtype());
			
			Object obj = pdb.executePreparedForObject(String.class);
			int cnt = Integer.parseInt(obj.toString());
			
			if("1".equals(handle.getSendtype()) || "2".equals(handle.getSendtype())){
				
				//判断是否已经赠送过流量，已经赠送过则不再赠送
				if(cnt == 0){
					result = true;
				}
			}else{
				if(cnt < 2){
					result = true;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	
	/**
	 * 未传参数流量赠送---更新未赠送
	 * @param id 
	 * @return
	 */
	public boolean updateNotParams(String id){

		boolean result = false;
		
		String sql = "UPDATE TD_FLOWBUSEND_REC SET STATUS = 4 , UPDATETIME = SYSDATE " +
				"WHERE id = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, id);
			pdb.executePrepared();
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		

	}
	
	
	public static void main(String [] args){
		try {
			String type = "3";
			
			FlowBussinessHandle handle = new FlowBussinessHandle();
			handle.setSpid("1006");
			handle.setCpid("mangtv16");
			handle.setUserid("13800000000");
			StringBuilder sb = new StringBuilder("FlowSendMoreCount").append("=>type=").append(type)
					.append(",userid=").append(handle.getUserid()==null ? "" : handle.getUserid())
					.append(",cpid=").append(handle==null ? "" :handle.getCpid())
					.append(",spid=").append(handle==null ? "" :handle.getSpid())
					.append(",respCode=").append("3333")
					.append(",result=").append("超出最大赠送次数")
					.append(",time=").append(URLUtil.getFormatTime());
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static FlowBuSendDao getInstance() {
		return instance;
	}

	private FlowBuSendDao() {

	}

	/**
	 * 查询视频侧用户订购信息
	 * @param cpid
	 * @param spid
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public List<HashMap> queryEcbTempLog(String cpid, String spid,
			String userid) throws Exception {
		// The inner query orders this user's rows newest first and ROWNUM = 1 keeps only that row,
		// so the list holds at most one map.
		String sql = "SELECT * FROM (SELECT resultcode,resultinfo,pacakge,brand,userid " +
				"FROM TB_ECB_LOG_TEMP WHERE USERID = ? AND CPID = ? AND SPID = ? " +
				"ORDER BY INSERTTIME DESC ) WHERE ROWNUM = 1 ";

		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);

		pdb.setString(1, userid);
		pdb.setString(2, cpid);
		pdb.setString(3, spid);


		return pdb.executePreparedForList(HashMap.class);

	}

	/**
	 * 查询省份订购需要条件
	 * @param cpid
	 * @param spid
	 * @param province
	 * @param activetype
	 * @return
	 * @throws Exception
	 */
	public List<HashMap> queryEcbJoinConfig(String cpid, String spid,String province, String activetype) throws Exception {
		
			// Both the exact province and province '0' match; sorting province descending puts the
			// specific row first when its code sorts above '0', and ROWNUM = 1 keeps only that
			// row, so '0' serves as the fallback.
			String sql = "  SELECT * from (select limit,brandlimit from tb_joinecb_config "
				       + "where status = 0  and spid = ? and cpid = ? and activetype = ? and (province = ? or province='0') order by province desc) where rownum = 1 ";
			
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			
			pdb.setString(1, spid);
			pdb.setString(2, cpid);
			pdb.setString(3, activetype);
			pdb.setString(4, province);
			
			return pdb.executePreparedForList(HashMap.class);
		
	}

	/**
	 * 查询是否黑白名单
	 * @param userid
	 * @param cpid
	 * @param spid
	 * @return true 在黑名单中  false 不在黑名单中
	 * @throws Exception
	 */
	public boolean hasBlckList(String userid,String cpid,String spid) throws Exception {
		boolean result = false;
		
		// A cpid or spid of '0' in the list matches any value and a null endtime means no expiry;
		// only rows with usertype '0', type '1' and status 0 count, and any such row makes the
		// method return true.
		String sql = " select count(1) cnt FROM  TB_VIPBLACKWHITE_LIST where usertype = '0' and userval = ? and (cpid = ? or cpid='0') " 
			  +"and (spid = ? or spid='0') and (endtime is null or endtime > sysdate)  and status=0 and type = '1' ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();  
		pdb.preparedSelect("net3g152", sql);   
		pdb.setString(1, userid);
		pdb.setString(2, cpid);
		pdb.setString(3, spid);

		String cnt  = pdb.executePreparedForObject(String.class);
		
		if(Integer.parseInt(cnt) >0){
			result = true;
		}
		
		return result;
		
		
	}

	/**
	 * 获取赠送流量包记录数据
	 * @return
	 */
	public List<FlowBuSendHandle> getFlowBuSendData() {

		// Only status '1' rows inserted on the current database day are read, at most 500 from
		// offset 0; null is returned if the query fails.
		String sql = " SELECT * FROM TD_FLOWBUSEND_REC WHERE STATUS = '1' AND TRUNC(INSERTTIME) = TRUNC(SYSDATE) ";
		logger.info("getFlowBuSendData-SQL: " + sql);
		List<FlowBuSendHandle> listData ;
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();   
			listData = pdb.executeSelectForList("net3g152",sql,0L,500,FlowBuSendHandle.class);
			
			return listData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
		
		
		
	}
	

	/**
	 * 更新状态和流量包赠送记录ID
	 * @param handle
	 */
	public void updateRecordOrderId(FlowBuSendHandle handle) {
		
		// handle.getUpdatetime() must be a yyyymmddhh24miss string, such as currTime returns,
		// because TO_DATE parses it with that mask; status is set to '0' together with the order
		// id and response fields.
		String sql = "UPDATE TD_FLOWBUSEND_REC SET UPDATETIME = TO_DATE(?,'yyyymmddhh24miss'), STATUS = '0', " +
				"ORDERID = ?, REPONSECODE = ?, REPONSEINFO = ?, PCODE = ? WHERE ID = ? ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			
			pdb.setString(1, handle.getUpdatetime());
			pdb.setString(2, handle.getOrderid());
			pdb.setString(3, handle.getReponsecode());
			pdb.setString(4, handle.getReponseinfo());
			pdb.setString(5, handle.getPcode());
			pdb.setString(6, handle.getId());
			
			pdb.executePrepared();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 更新异常记录
	 * @param handle
	 */
	public void updateErrorRecord(FlowBuSendHandle handle) {
		
		// Same update as updateRecordOrderId except that ORDERID is left unchanged.
		String sql = "UPDATE TD_FLOWBUSEND_REC SET UPDATETIME = TO_DATE(?,'yyyymmddhh24miss'), STATUS = '0', " +
				"REPONSECODE = ? ,REPONSEINFO = ?, PCODE = ?  WHERE ID = ? ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			
			pdb.setString(1, handle.getUpdatetime());
			pdb.setString(2, handle.getReponsecode());
			pdb.setString(3, handle.getReponseinfo());
			pdb.setString(4, handle.getPcode());
			pdb.setString(5, handle.getId());
			
			pdb.executePrepared();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public HashMap<String,HashMap> getFlowSendParamsConf() throws Exception {
		
		HashMap<String,HashMap>  reMap = new HashMap<String,HashMap>();
		
		String sql = "  SELECT * FROM TB_FLOWSEND_PARAMS_CONF WHERE STATUS = '0' ";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);

		List<HashMap> params = pdb.executePreparedForList(HashMap.class);
		
		if(params != null && params.size() >0){
			
			for(HashMap hm : params){
				// The key is CPID and SPID joined with no separator, so cpid A1 with spid 23 gives
				// A123, and a later row with the same joined key replaces an earlier one; a null
				// or empty result gives an empty map.
				reMap.put(hm.get("CPID")+""+hm.get("SPID"), hm);
			}
			return reMap;
		}
		
		return reMap;
	}


	/**
	 * 数据库查号信息
	 * @param userid
	 * @return
	 */
	public HashMap getAreaInfo(String userid) throws Exception {
		
		String sql = "select province, area, status from TB_CALLER_AREACODE where callerhead= ? ";

		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);

		// Only the first seven characters are matched against callerhead, so 13800000000 looks up
		// 1380000; a userid shorter than seven characters makes substring throw.
		pdb.setString(1, userid.substring(0, 7));
		
		return pdb.executePreparedForObject(HashMap.class);
	}


	public void updateStatus(int status, FlowBuSendHandle handle) {
		
		// Stores the given numeric status together with the handle's province and area on the row
		// with the handle's id.
		String sql = "UPDATE TD_FLOWBUSEND_REC SET STATUS = ? , PROVINCE = ?, AREA = ? WHERE id = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);

			pdb.setInt(1, status);
			pdb.setString(2, handle.getProvince());
			pdb.setString(3, handle.getArea());
			pdb.setString(4, handle.getId());
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * 写入赠送记录
	 * @param handle
	 * @throws SQLException 
	 */
	public void addOrUpdateSendRec(FlowBuSendHandle handle) throws SQLException {
		
        // MERGE keyed on cpid, spid, userid, sendtype and sendmonth: a matching row only gets the
        // new response code and info with BUSEND 0, otherwise a new row is inserted with the
        // handle's id as BHID. Each #[name] placeholder is filled from the handle's property of
        // the same name.
        String sql = " MERGE INTO TD_FLOWSEND_REC a USING (SELECT #[cpid] CPID, #[spid] SPID, #[userid] " +
        		"USERID, #[sendtype] SENDTYPE,#[sendmonth] SENDMONTH FROM DUAL) b  ON(a.CPID = b.CPID AND a.SPID = b.SPID " +
        		"AND a.USERID = b.USERID AND a.SENDTYPE = b.SENDTYPE AND a.SENDMONTH = b.SENDMONTH)   WHEN MATCHED THEN " +
        		"UPDATE   SET REPONSECODE = #[reponsecode], REPONSEINFO = #[reponseinfo], BUSEND = 0  " +
        		" WHEN NOT MATCHED THEN   INSERT (BHID,INSERTTIME,UPDATETIME,USERID,ORDERID,PCODE,cpid,spid,activetype," +
        		"SENDTYPE,SENDMONTH,REPONSECODE,REPONSEINFO,BUSEND)  VALUES (  #[id], SYSDATE,TO_DATE(#[updatetime],'yyyymmddhh24miss'), #[userid], " +
        		"#[orderid],#[pcode],#[cpid],#[spid], #[activetype],#[sendtype],#[sendmonth], #[reponsecode],#[reponseinfo],0  ) ";
		

		SQLExecutor.insertBean("net3g152", sql, handle);
		
	}


	/**
	 * Like updateErrorRecord but stamps the database SYSDATE instead of a supplied time, and
	 * returns true when the update runs without an exception.
	 */
	public boolean updateLimitFlowRec(FlowBuSendHandle handle) {
		
		boolean result = false;
		
		String sql = "UPDATE TD_FLOWBUSEND_REC SET UPDATETIME = SYSDATE, STATUS = '0', " +
				"REPONSECODE = ? , REPONSEINFO = ?, PCODE = ?  WHERE ID = ? ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			
			pdb.setString(1, handle.getReponsecode());
			pdb.setString(2, handle.getReponseinfo());
			pdb.setString(3, handle.getPcode());
			pdb.setString(4, handle.getId());
			
			pdb.executePrepared();
			
			result = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result ;

	}


	/**
	 * 返回当前系统时间
	 * @return
	 * @throws SQLException 
	 */
	public String currTime() throws SQLException {
		
		// Returns the database clock as a 14-character yyyymmddhh24miss string, the format the
		// TO_DATE updates in this class expect.
		String sql = "SELECT TO_CHAR(SYSDATE,'yyyymmddhh24miss') CURRTIME FROM DUAL";
		
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g152", sql,null);
	}

}
