/*
 * Reads and writes activity rows in TD_BUSSINESS_HANDLE, looking only at rows with no fhcpid or
 * fhspid. existUser finds a user's row for a cpid/spid, insertBeans creates one as ordered, update
 * re-orders an existing row and cancelUpdate cancels it until the end of its cancel month. Times
 * travel as yyyymmddhh24miss strings, and every SQLException reaches the caller.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.OrderBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class VacActiveDao {

	public OrderBean existUser(String userid, String cpid, String spid) throws SQLException {
		// ACTIVETYPE is fixed at 6 here, and the four-argument overload takes it as a parameter.
		// orderchannel is aliased to channel so it fills the bean's channel property.
		String sql = "select vipstatus,to_char(viptime,'yyyymmddhh24miss') viptime,userid,cpid,spid,orderstatus ,id,to_char(ordertime,'yyyymmddhh24miss') ordertime,to_char(canceltime,'yyyymmddhh24miss') canceltime,to_char(endtime,'yyyymmddhh24miss') endtime,orderchannel channel  from TD_BUSSINESS_HANDLE  where userid =? and cpid =? and spid=? and ACTIVETYPE=6 and fhcpid is null and fhspid is null";
		return (OrderBean) SQLExecutor.queryObjectWithDBName(OrderBean.class, "net3g", sql,
				userid, cpid, spid);
	}

	public OrderBean existUser(String userid, String cpid, String spid, String activitytype) throws SQLException {
		String sql = "select vipstatus,to_char(viptime,'yyyymmddhh24miss') viptime,userid,cpid,spid,orderstatus ,id,to_char(ordertime,'yyyymmddhh24miss') ordertime,to_char(canceltime,'yyyymmddhh24miss') canceltime,to_char(endtime,'yyyymmddhh24miss') endtime,orderchannel channel  from TD_BUSSINESS_HANDLE  where userid =? and cpid =? and spid=? and ACTIVETYPE=? and fhcpid is null and fhspid is null";
		return (OrderBean) SQLExecutor.queryObjectWithDBName(OrderBean.class, "net3g", sql,
				userid, cpid, spid, activitytype);
	}

	public void insertBeans(OrderBean bean) throws SQLException {
		// The id is the current time as 14 digits followed by the next SEQ_COMMON6 value.
		// effectivetime, activitytime and inserttime all take sysdate, and orderstatus starts at
		// 0.
		String sql = "insert into  TD_BUSSINESS_HANDLE(id,userid,cpid,spid,province,area,ordertime,effectivetime,activitystatus,activitytime,orderchannel,orderstatus,inserttime,endtime,ischarge,flowstatus,activetype,vipstatus)values( to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval, #[userid],#[cpid],#[spid],#[province],#[area], to_date(#[ordertime],'yyyymmddhh24miss'), sysdate,  0,sysdate, #[channel],0,sysdate,'',2,8,#[activeType],2)";
		SQLExecutor.insertBean("net3g", sql, bean);
	}

	public void update(OrderBean bean) throws SQLException {
		// Clears canceltime and endtime. The #if block compares the first six characters (year and
		// month) of the bean's viptime and ordertime: if they differ, vipstatus becomes 2 and
		// viptime is cleared; otherwise the bean's vipstatus and viptime are written. Both strings
		// need at least six characters.
		String sql = "update TD_BUSSINESS_HANDLE set ordertime = to_date(#[ordertime],'yyyymmddhh24miss'),canceltime ='',endtime='',orderchannel= #[channel],orderstatus = 0 ,#if(!$viptime.substring(0,6).equals($ordertime.substring(0,6)))  vipstatus=2,  viptime='' #else vipstatus=#[vipstatus],viptime=to_date(#[viptime],'yyyymmddhh24miss')  #end where id = #[id]";
		SQLExecutor.updateBean("net3g", sql, bean);
	}

	public void cancelUpdate(OrderBean bean) throws SQLException {
		// endtime is the last second of the cancel month: last_day of the truncated cancel date,
		// plus one day, minus 1/(24*60*60) of a day (one second), which gives 23:59:59 on the
		// month's last day.
		String sql = "update TD_BUSSINESS_HANDLE set  canceltime =to_date(#[canceltime],'yyyymmddhh24miss'),endtime=last_day(trunc(to_date(#[canceltime],'yyyymmddhh24miss')))+1-1/(24*60*60),cancelchannel= #[channel],orderstatus =1  where id = #[id]";
		SQLExecutor.updateBean("net3g", sql, bean);
	}

}
