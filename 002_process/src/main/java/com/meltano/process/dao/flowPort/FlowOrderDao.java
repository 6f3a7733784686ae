/*
 * Reads and updates flow-package orders in td_bussiness_handle, its next-month table and the call
 * log table, always on net3g152 with a fresh PreparedDBUtil. Queries select candidates for first
 * sends, one-hour retries and next-month sends, and insertFlowCode logs each call under a pcode.
 * Updates then record order ids, statuses and response codes by pcode or order id. Setting
 * FLOWSTATUS also resets FLOWTIME to sysdate, which restarts the retry window querySecondOrder
 * reads. Errors are printed and swallowed, so queries return null on failure.
 */
package com.meltano.process.dao.flowPort;

import com.meltano.process.bean.flowPort.BussinessHandle;
import com.meltano.process.bean.flowPort.TencentRecordlogBean;
import com.meltano.process.dao.DictionryCacheDao;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class FlowOrderDao
{
	private static Logger logger = Logger.getLogger(FlowOrderDao.class);
	private static FlowOrderDao instance = new FlowOrderDao();
	
	private FlowOrderDao(){}
	
	public static FlowOrderDao getInstance()
	{
		return instance;
	}
	
	
	
	
	public static void main(String[] args)
	{
		// Prints the fragment built from the flowSendSpids setting, for checking the configuration
		// by hand.
		System.out.println(getInstance().getSendSpids());
	}
	
	/**
	 * Builds a WHERE fragment from the pipe-separated flowSendSpids setting: for "a|b" the loop
	 * yields " AND SPID NOT IN (, 'a' , 'b' ", replaceFirst drops the leading comma, and the
	 * result ends " ( 'a' , 'b' ) AND FHCPID IS NULL AND FHSPID IS NULL ". A missing or blank
	 * setting, or any exception, gives a single space, which leaves an appended query unchanged.
	 */
	public String getSendSpids()
	{
		String spids = " ";
		try
		{
			String flowSendSpids = DictionryCacheDao.getInstance().getConfig("flowSendSpids");
			if(null != flowSendSpids && !"".equals(flowSendSpids.trim()))
			{
				spids = " AND SPID NOT IN (";
				String [] flowSendSpidsArray = flowSendSpids.trim().split("\\|");
				if(null != flowSendSpidsArray && flowSendSpidsArray.length > 0)
				{
					for(String spid : flowSendSpidsArray)
					{
						if(null != spid && !"".equals(spid.trim()))
						{
							spids += ", '"+spid.trim()+"' ";
						}
					}
				}
				// If every entry was blank (for example "|", which splits to an empty array), no
				// comma was added, so 'unknown' keeps the IN list from being empty; the prefix
				// holds no comma, so replaceFirst then removes nothing.
				if(spids.indexOf(",") == -1)
				{
					spids += " 'unknown' ";
				}
				spids = spids.replaceFirst(",", "");
				spids += ")";
				
				spids += " AND FHCPID IS NULL AND FHSPID IS NULL ";//只取CP和渠道均为空的记录
			}
		}
		catch(Exception e)
		{
			spids = " ";
			e.printStackTrace();
		}
		return spids;
	}
	
	public List<BussinessHandle> queryOrder(){
		// Zero-padded yyyy/mm/dd strings compare in date order, so ENDTIME must be a later day
		// than today. EFFECTIVETIME must fall in the current month or on the previous month's last
		// day. The order then needs FLOWSTATUS 1, 4 or 5 with PORTSTATUS 0, or TWICESTATUS '1'.
		String sql = "select id,USERID,cpid,spid,activetype from td_bussiness_handle " +
				"where ACTIVITYSTATUS = 0 and to_char(ENDTIME,'yyyy/mm/dd')>to_char(sysdate,'yyyy/mm/dd') and to_char(ORDERTIME,'yyyy/mm/dd hh24:mi:ss')<to_char(sysdate,'yyyy/mm/dd hh24:mi:ss') " +
				" and (to_char(EFFECTIVETIME,'yyyy/mm') = to_char(sysdate,'yyyy/mm') or trunc(last_day(add_months(sysdate,-1))) = trunc(EFFECTIVETIME) ) "+
				"and (((FLOWSTATUS = 1 or FLOWSTATUS = 4 or FLOWSTATUS = 5 ) " +
				"and portstatus = 0) or twicestatus = '1') and cpid = 'changshi' ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			return pdb.executePreparedForList(BussinessHandle.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询流量包失败满一小时且仍在当月内的用户
	 * @return
	 */
	public List<BussinessHandle> querySecondOrder(){
		// Oracle date arithmetic counts in days, so FLOWTIME+1/24 is one hour later. last_day
		// keeps FLOWTIME's time of day, so a row is eligible from one hour after its status change
		// until that time on the month's last day.
		String sql = "select id,USERID,cpid,spid,activetype from td_bussiness_handle where FLOWSTATUS = 2 and sysdate>=FLOWTIME+1/24 and sysdate < last_day(FLOWTIME) and cpid = 'changshi' ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			return pdb.executePreparedForList(BussinessHandle.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取次月有效的流量包用户
	 */
	public List<BussinessHandle> queryContinueSend(){
		// The bounds span the current calendar month, from the first of this month up to the first
		// of next month; rownum caps the batch at 240 before ORDER BY applies.
		String sql = "select id, USERID,cpid,spid,activetype from TD_BUSSINESS_HANDLE_nextMonth"+
					" where inserttime >= to_date(to_char(sysdate, 'YYYY-MM') || '-01', 'YYYY-MM-DD')" +
					" and inserttime < add_months(to_date(to_char(sysdate, 'YYYY-MM') || '-01', 'YYYY-MM-DD'),1)"+
					" AND PORTSTATUS = 0 and rownum <= 240 order by inserttime";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			
			return pdb.executePreparedForList(BussinessHandle.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 流量包调用记录入库(td_tencent_record)
	 */
	public void insertFlowCode(TencentRecordlogBean bus){
		// Bound values follow the column list order. INSERTTIME comes from the database clock, and
		// updatePortVIPStatus later matches on it to the second.
		String sql = "insert into TD_TENCENT_RECORD(ID,BUSIID,INSERTTIME,USERID,ORDERID,CALLPORTSTATUS,PCODE,cpid,spid,activetype) values(?,?,sysdate,?,?,?,?,?,?,?)";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, bus.getId());
			pdb.setString(2, bus.getBusiid());
			pdb.setString(3, bus.getUserid());
			pdb.setString(4, bus.getOrderid());
			pdb.setString(5, bus.getCallPortStatus());
			pdb.setString(6, bus.getPcode());
			pdb.setString(7, bus.getCpid());
			pdb.setString(8, bus.getSpid());
			pdb.setString(9, bus.getActivetype());
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取未调用最终接口用户
	 * @return
	 */
	public List<TencentRecordlogBean> queryPortStatus(){
		// Joins each call log row to its order by id and keeps FLOW or VIP calls with
		// CALLPORTSTATUS '1' from one fixed order channel, oldest first.
		String sql = " select b.USERID,b.busiid,b.ORDERID,B.REPONSECODE,B.REPONSEINFO,b.inserttime,b.PCODE from TD_BUSSINESS_HANDLE a,TD_TENCENT_RECORD b "+
					 "where a.id=B.ID and  a.ORDERCHANNEL = 'spfbtx3' and (b.busiid = 'FLOW' or b.busiid = 'VIP') and CALLPORTSTATUS='1' order by b.inserttime";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			
			return pdb.executePreparedForList(TencentRecordlogBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 修改VIP状态
	 */
	public void updatePortVIPStatus(String status,String pcode,String inserttime){
		// inserttime must be text in yyyy/mm/dd hh24:mi:ss form; to_date rejects other formats,
		// and that error is only printed.
		String sql = "UPDATE TD_TENCENT_RECORD SET CALLPORTSTATUS = ? WHERE PCODE = ? and INSERTTIME = to_date(?,'yyyy/mm/dd hh24:mi:ss')";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, status);
			pdb.setString(2, pcode);
			pdb.setString(3, inserttime);
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改流量包状态
	 */
	public void updatePortFlowStatus(String status,String pcode,String orderid){
		String sql = "UPDATE TD_TENCENT_RECORD SET CALLPORTSTATUS = ? WHERE pcode = ? AND ORDERID = ?";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, status);
			pdb.setString(2, pcode);
			pdb.setString(3, orderid);
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询调用成功的手机号
	 * @param id
	 * @return
	 */
	public List<BussinessHandle> queryFlowlog(String id){
		// Each returned row holds only userid; no row means the order has not reached PORTSTATUS 1
		// or has another cpid.
		String sql = "select userid from TD_BUSSINESS_HANDLE where id = ? and PORTSTATUS = 1 and cpid = 'changshi' ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, id);
			
			return pdb.executePreparedForList(BussinessHandle.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 修改最终接口调用状态
	 */
	public void updatePortStatus(int status,String id){
		
		String sql = "UPDATE TD_BUSSINESS_HANDLE SET PORTSTATUS = ? WHERE id = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setInt(1, status);
			pdb.setString(2, id);
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据PCODE更新订单号
	 * @param orderid
	 * @param uuid
	 */
	public void updateRecordStatus(String orderid,String uuid){
		// The uuid argument is matched against PCODE, so every record carrying that pcode receives
		// the order id.
		String sql = "UPDATE TD_TENCENT_RECORD SET ORDERID = ? WHERE PCODE = ? ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, orderid);
			pdb.setString(2, uuid);
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 定时查询前一天有变动且已调用接口的用户信息
	 * @return
	 */
	public List<TencentRecordlogBean> queryPortCall(){
		// Keeps called orders (PORTSTATUS 1) with any of the insert, flow, effective or activity
		// timestamps on the previous calendar day, mapped into the record bean rather than
		// BussinessHandle.
		String sql = "select id,userid,FLOWSTATUS,FLOWTIME,ENDTIME from TD_BUSSINESS_HANDLE where portstatus=1 " +
				"and (to_char(INSERTTIME,'yyyy/mm/dd') = to_char(sysdate-1,'yyyy/mm/dd') or " + 
				"to_char(FLOWTIME,'yyyy/mm/dd') = to_char(sysdate-1,'yyyy/mm/dd') or " +
				"to_char(EFFECTIVETIME,'yyyy/mm/dd') = to_char(sysdate-1,'yyyy/mm/dd') or "+
				"to_char(activityTIME,'yyyy/mm/dd') = to_char(sysdate-1,'yyyy/mm/dd')) " +
				"and cpid = 'changshi' ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			
			return pdb.executePreparedForList(TencentRecordlogBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询回调业务标识
	 * @return
	 */
	public TencentRecordlogBean queryBussid(String transNo){
		String sql = "select id,USERID from TD_TENCENT_RECORD where pcode = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, transNo);
			System.out.println("sql = " + sql);
			return pdb.executePreparedForObject(TencentRecordlogBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 修改流量包状态
	 */
	public void updateStatus(String id,String status,String cpid){
		// The cpid condition leaves rows of other cpids untouched even when the id matches.
		String sql = "UPDATE td_bussiness_handle SET FLOWSTATUS = ?,FLOWTIME = sysdate WHERE id = ? and cpid = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, status);
			pdb.setString(2, id);
			pdb.setString(3, cpid);
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询自己流量包生效状态
	 * @return
	 */
	public BussinessHandle queryStatus(String id){
		String sql = "select FLOWSTATUS,FLOWTIME,ENDTIME from TD_BUSSINESS_HANDLE where id =?";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, id);
			System.out.println("sql = " + sql);
			return pdb.executePreparedForObject(BussinessHandle.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 修改返回码
	 */
	public void updateResp(String code,String msg,String userid,String callcode,String failstatus,String cpid){
		// The subquery orders the user's FLOW records for this cpid newest first, and the outer
		// rownum=1 takes the latest pcode, so only that record changes. With no such record the
		// subquery yields null and nothing is updated. FAILSTATUS written here is what
		// FlowGiveDao.insert filters on.
		String sql = "update TD_TENCENT_RECORD set reponseCode = ?,REPONSEINFO = ?,CALLPORTSTATUS=?,UPDATETIME = sysdate,FAILSTATUS=? where userid = ? and BUSIID = 'FLOW' and pcode = (SELECT pcode FROM (select pcode from TD_TENCENT_RECORD where USERID=? and BUSIID = 'FLOW' and cpid = ? order by INSERTTIME desc) where rownum=1)";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			// Binding order differs from the parameter list: callcode fills CALLPORTSTATUS third,
			// failstatus fourth, and userid is bound twice, for the outer filter and the subquery.
			pdb.setString(1, code);
			pdb.setString(2, msg);
			pdb.setString(3, callcode);
			pdb.setString(4, failstatus);
			pdb.setString(5, userid);
			pdb.setString(6, userid);
			pdb.setString(7, cpid);
			pdb.executePrepared();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新失败APP回调状态
	 */
	public void updateErrorRecord(TencentRecordlogBean tr){
		
		String sql = "UPDATE TD_TENCENT_RECORD SET REPONSEINFO = ?,REPONSECODE=?,UPDATETIME = sysdate WHERE PCODE = ? ";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			
			pdb.setString(1, tr.getReponseinfo());
			pdb.setString(2, tr.getReponsecode());
			pdb.setString(3, tr.getPcode());
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 根据id更改流量包状态和接口调用状态
	 */
	public void updateBusStatus(BussinessHandle hand){
		// Both statuses are bound as strings; unlike updateStatus, no cpid condition limits the
		// rows.
		String sql = "UPDATE td_bussiness_handle SET FLOWSTATUS = ?,FLOWTIME = sysdate,PORTSTATUS=? WHERE id = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, hand.getFlowstatus());
			pdb.setString(2, hand.getPortStatus());
			pdb.setString(3, hand.getID());
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更改流量包随月固化表记录处理标识
	 */
	public void updateContinuePortStatus(int status,String id){
		// Only rows of this id whose inserttime carries the current month number are changed,
		// matching what queryContinueSend picked up.
		String sql = "UPDATE TD_BUSSINESS_HANDLE_NEXTMONTH SET PORTSTATUS = ? WHERE id = ? and to_char(inserttime,'MM') = to_char(sysdate,'MM') ";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setInt(1, status);
			pdb.setString(2, id);
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据userid,查询记录表获取最新一条的orderid,pcode,cpid,spid
	 */
	public TencentRecordlogBean queryRecord(String uid){
		// Ordering inside the subquery lets the outer rownum=1 pick the newest FLOW record; unlike
		// updateResp, cpid is not filtered.
		String sql = "select * from (" +
					"select userid,orderid,pcode,cpid,spid from TD_TENCENT_RECORD where USERID=? and BUSIID = 'FLOW'  order by INSERTTIME desc" +
					") where rownum=1 ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, uid);
			
			return pdb.executePreparedForObject(TencentRecordlogBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
