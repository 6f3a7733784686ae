/*
 * Reads and writes order records for a user, cpid and spid on the connection pool named net3g.
 * Handling rows live in TD_BUSSINESS_HANDLE, flow-order records in TD_FLOWORDER_REC, and order
 * relations in TD_ORDER_RELATIONS, which is only read. Times pass as 14-digit yyyymmddhh24miss
 * strings such as 20190410103625, produced by to_char on reads and parsed by to_date on writes.
 * Lookups match on user, cpid and spid, while updates address one row by id, which getId can
 * supply for inserts.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class YoutuActiveDao {
	/**
	 * Matches only rows whose fhcpid and fhspid are both null, and returns every time column as a
	 * 14-digit string.
	 */
	public OrderBean existUser(String userid,String cpid,String spid,String activetype) throws SQLException{
		String sql = "select vipstatus," +
				"to_char(viptime,'yyyymmddhh24miss') viptime," +
				"userid," +
				"cpid," +
				"spid," +
				"orderstatus ," +
				"id," +
				"to_char(ordertime,'yyyymmddhh24miss') ordertime," +
				"to_char(canceltime,'yyyymmddhh24miss') canceltime," +
				"to_char(endtime,'yyyymmddhh24miss') endtime," +
				"orderchannel," +
				"cancelchannel," +
				"vipconstatus," +
				"to_char(vipcontime,'yyyymmddhh24miss')  vipcontime, " +
				"flowstatus " +
				"from TD_BUSSINESS_HANDLE  " +
				"where userid =? " +
				"and cpid =? " +
				"and spid=? " +
				"and ACTIVETYPE=? " +
				"and fhcpid is null " +
				"and fhspid is null";
		
		return  SQLExecutor.queryObjectWithDBName(OrderBean.class, "net3g", sql, userid, cpid, spid, activetype);
	}
	
	/**
	 * Concatenates the database time with the next SEQ_COMMON6 value: at 2019-04-10 10:36:25 with
	 * nextval 57 the key is 2019041010362557.
	 */
	public String getId() throws SQLException{
		String id ="";
		String sql = "select to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval from dual";
		id = SQLExecutor.queryObjectBeanWithDBName(String.class, "net3g", sql, null);
		return id;
	}
	
	/**
	 * effectivetime, activitytime and inserttime take the database clock, activitystatus is 0, and
	 * ischarge and vipstatus are 2, whatever the bean holds.
	 */
	public void insertBeans(OrderBean bean) throws SQLException{
		String sql = "insert into  TD_BUSSINESS_HANDLE(id,userid,cpid,spid,province,area,ordertime,effectivetime,activitystatus,activitytime,orderchannel,orderstatus,inserttime,ischarge,flowstatus,activetype,vipstatus,canceltime,endtime)"
				+ "values( #[id], #[userid],#[cpid],#[spid],#[province],#[area], to_date(#[ordertime],'yyyymmddhh24miss'), sysdate, 0,"
				+ "sysdate, #[orderchannel],#[orderstatus],sysdate,2,#[flowstatus],#[activeType],2,to_date(#[canceltime],'yyyymmddhh24miss'), to_date(#[endtime], 'yyyymmddhh24miss') )";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	/**
	 * Rows come newest ordertime first. Status is 0 when canceltime is null, otherwise 1 while
	 * endtime is now or later, else 2. A row with no canceltime is 0 even if its endtime has
	 * passed.
	 */
	public List<NetOrderBean> findOrder(String cpid,String  userid,String spid) throws SQLException{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select userid, cpid, spid, province, area, orderchannel, "
				+ "cancelchannel, ordertime, endtime, canceltime,"
				+ "(case when canceltime is null then '0' when endtime >= sysdate then '1' else '2' end) status,"
				+ " ordertype,isexperience,effecttime from TD_ORDER_RELATIONS where cpid=? and userid=? and spid=? order by ordertime desc";
		// Bind positions follow the where clause, so the order must stay cpid, userid, spid.
		pdb.preparedSelect("net3g", sql);
		pdb.setString(1, cpid);
		pdb.setString(2, userid);
		pdb.setString(3, spid);
		return pdb.executePreparedForList(NetOrderBean.class);
		
	}
	
	
	/**
	 * Every listed column is overwritten, and a null bean field clears it. Here effectivetime
	 * comes from the bean rather than from the clock as in insertBeans.
	 */
	public void update(OrderBean bean) throws SQLException{
		String sql1 = "update TD_BUSSINESS_HANDLE set flowstatus = #[flowstatus], "
				+ "ordertime = to_date(#[ordertime],'yyyymmddhh24miss'),"
				+ "canceltime = to_date(#[canceltime],'yyyymmddhh24miss'), "
	        	+ " endtime = to_date(#[endtime],'yyyymmddhh24miss'),"
	        	+ " effectivetime = to_date(#[effectivetime],'yyyymmddhh24miss'),"
	        	+ " orderchannel = #[orderchannel],"
	        	+ " cancelchannel= #[cancelchannel],"
	           	+ " orderstatus = #[orderstatus],vipstatus = #[vipstatus],"
	           	+ "viptime = to_date(#[viptime],'yyyymmddhh24miss') "
	           	+ " where id = #[id]";
		SQLExecutor.updateBean("net3g", sql1, bean);
	}
	
	/**
	 * Changes vipstatus to 4 and nothing else on that row.
	 */
	public void updatestatus(String  id) throws SQLException{
		String sql1 = "update TD_BUSSINESS_HANDLE set vipstatus=4  "
	           	+ " where id = ?";
		SQLExecutor.updateWithDBName("net3g", sql1, id);
	}
	
	
	/**
	 * 将记录插入TD_FLOWORDER_REC表中
	 * @param bean
	 * @throws SQLException
	 */
	public void insertFlowRec(OrderBean bean) throws SQLException {
		String sql = " INSERT INTO TD_FLOWORDER_REC "
				+ " (ID,USERID,INSERTTIME,ORDERTIME,CANCELTIME,ORDERSTATUS,CPID,SPID,PROVINCE,AREA,ACTIVETYPE) "
				+ " VALUES (#[id],#[userid],SYSDATE, TO_DATE(#[ordertime],'yyyymmddhh24miss'), TO_DATE(#[canceltime],'yyyymmddhh24miss'), #[orderstatus], "
				+ " #[cpid], #[spid], #[province], #[area],#[activeType]) ";
		SQLExecutor.insertBean("net3g",sql, bean);
	}
	
	/**
	 * 查询表TD_FLOWORDER_REC中是否存在即将存入的数据
	 * @param bean
	 * @return
	 * @throws SQLException
	 */
	public boolean qryFlowRec(OrderBean bean) throws SQLException {
		String sql = " SELECT COUNT(1) FROM TD_FLOWORDER_REC "
				+ " WHERE USERID = ? AND CPID = ? AND SPID = ? ";
		// NumberUtils.toInt turns a null or non-numeric count into 0, giving false. Activetype is
		// not matched here, unlike in existFlowRec.
		if(NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, bean.getUserid(), bean.getCpid(), bean.getSpid()),0) > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * canceltime and inserttime are not selected, so those bean fields stay unset.
	 */
	public OrderBean existFlowRec(OrderBean bean) throws SQLException {
		String sql = " SELECT id, userid, cpid, spid, ordertime,orderstatus,province,area,activeType " 
				+ " FROM TD_FLOWORDER_REC "
				+ " WHERE USERID = ? AND CPID = ? AND SPID = ? AND ACTIVETYPE = ?";

		return  SQLExecutor.queryObjectWithDBName(OrderBean.class,"net3g", sql, bean.getUserid(), bean.getCpid(), bean.getSpid(),bean.getActiveType());
	}
	
	
	/**
	 * Like existFlowRec, but matches only when orderstatus is '0'.
	 */
	public OrderBean existExpireFlowRec(OrderBean bean) throws SQLException {
		String sql = " SELECT id, userid, cpid, spid, ordertime,orderstatus,province,area,activeType " 
				+ " FROM TD_FLOWORDER_REC "
				+ " WHERE USERID = ? AND CPID = ? AND SPID = ? AND ACTIVETYPE = ? AND orderstatus = '0' ";

		return  SQLExecutor.queryObjectWithDBName(OrderBean.class,"net3g", sql, bean.getUserid(), bean.getCpid(), bean.getSpid(),bean.getActiveType());
	}
	
	
	/**
	 * 更新TD_FLOWORDER_REC表记录的订购状态，订购状态为0时更新开通时间，否则更新退订时间
	 * @param bean
	 * @throws SQLException
	 */
	public void updateFlowRec(OrderBean bean) throws SQLException {
		String sql = " UPDATE TD_FLOWORDER_REC SET ORDERSTATUS = #[orderstatus], CANCELTIME = TO_DATE(#[canceltime],'yyyymmddhh24miss') WHERE ID = #[id] ";
		if ("0".equals(bean.getOrderstatus())) {
			sql = " UPDATE TD_FLOWORDER_REC SET  ORDERSTATUS = #[orderstatus], ORDERTIME = TO_DATE(#[ordertime],'yyyymmddhh24miss') "
					+ " WHERE ID = #[id] ";
		}
		// The chosen statement runs through insertBean with its #[...] fields bound from the bean.
		// An id with no row changes nothing.
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	
	/**
	 * Prints one key from getId, or the stack trace if the query fails.
	 */
	public static void main(String[] args) {
		YoutuActiveDao dao = new YoutuActiveDao();
		OrderBean bean = new OrderBean();
		bean.setUserid("13800000000");
		bean.setCpid("youtu");
		bean.setSpid("1167");
		bean.setOrderstatus("1");
		bean.setProvince("北京");
		bean.setArea("北京");
		bean.setOrdertime("20190410103625");
		bean.setCanceltime("20190410104021");
		try {
			System.out.println(dao.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
}
