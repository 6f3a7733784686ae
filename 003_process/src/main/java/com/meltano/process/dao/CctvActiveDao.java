/*
 * Reads and writes subscription records for activity type 8 in TD_BUSSINESS_HANDLE on the net3g
 * database, and lists a user's TD_ORDER_RELATIONS orders. existUser returns times as 14-digit
 * yyyymmddhh24miss strings, and insertBeans and update parse that same format with to_date. A bean
 * read by existUser can therefore have its fields changed and be passed straight to update, which
 * finds the row by its id.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CctvActiveDao {


	 
	/**
	 * Only rows with ACTIVETYPE 8 and no fhcpid or fhspid count as a match, so records carrying
	 * those columns are never returned here.
	 */
	public OrderBean existUser(String userid,String cpid,String spid) throws SQLException{
		String sql = "select vipstatus,to_char(viptime,'yyyymmddhh24miss') viptime,userid,cpid,spid,orderstatus ,id,to_char(ordertime,'yyyymmddhh24miss') ordertime,to_char(canceltime,'yyyymmddhh24miss') canceltime,to_char(endtime,'yyyymmddhh24miss') endtime,orderchannel,cancelchannel,vipconstatus,to_char(vipcontime,'yyyymmddhh24miss')  vipcontime from TD_BUSSINESS_HANDLE  where userid =? and cpid =? and spid=? and ACTIVETYPE=8  and fhcpid is null and fhspid is null";
		return SQLExecutor.queryObjectWithDBName(OrderBean.class,"net3g",sql,new Object[]{userid,cpid,spid});
	}
    
	public void insertBeans(OrderBean bean) throws SQLException{
		// The id is the current time as digits followed by the next SEQ_COMMON6 value. Each
		// #[name] placeholder is filled from the bean property of that name. activetype is fixed
		// at 8, so existUser can find the inserted row.
		String sql = "insert into  TD_BUSSINESS_HANDLE(id,userid,cpid,spid,province,area,ordertime,effectivetime,activitystatus,activitytime,orderchannel,orderstatus,inserttime,ischarge,flowstatus,activetype,vipstatus,canceltime,endtime)"
				+ "values( to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval, #[userid],#[cpid],#[spid],#[province],#[area], to_date(#[ordertime],'yyyymmddhh24miss'), sysdate,  0,sysdate, #[orderchannel],#[orderstatus],sysdate,2,8,8,2,to_date(#[canceltime],'yyyymmddhh24miss'),to_date(#[endtime],'yyyymmddhh24miss'))";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	  public List<NetOrderBean> findOrder(String cpid, String userid) throws SQLException{
			PreparedDBUtil pdb = new PreparedDBUtil();
	    	// status is '0' when canceltime is null, '1' when cancelled but endtime is not yet
	    	// past, and '2' otherwise; rows come newest ordertime first.
	    	String sql = "select userid, cpid, spid, province, area, orderchannel, cancelchannel, ordertime, endtime, canceltime," +
	    			"(case when canceltime is null then '0' when endtime >= sysdate then '1' else '2' end) status, ordertype,isexperience " +
	    			"from TD_ORDER_RELATIONS where cpid=? and userid=? order by ordertime desc";
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, userid);
			return pdb.executePreparedForList(NetOrderBean.class);
	  }
	public void update(OrderBean bean) throws SQLException{
		// Every listed column is overwritten, and to_date of a null string gives null, so a bean
		// with no canceltime clears that column.
		String sql = "update TD_BUSSINESS_HANDLE set ordertime = to_date(#[ordertime],'yyyymmddhh24miss'),canceltime =to_date(#[canceltime],'yyyymmddhh24miss'),endtime=to_date(#[endtime],'yyyymmddhh24miss'),orderchannel= #[orderchannel],cancelchannel=#[cancelchannel],orderstatus = #[orderstatus] ,vipstatus=#[vipstatus],viptime=to_date(#[viptime],'yyyymmddhh24miss')  where id = #[id]";
		SQLExecutor.updateBean("net3g", sql, bean);
	}

	

}
