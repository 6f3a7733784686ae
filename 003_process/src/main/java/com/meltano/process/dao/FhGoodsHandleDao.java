/*
 * Manages rows in TD_BUSSINESS_HANDLE in net3g, each tying a user's cpid and spid to an
 * fhcpid/fhspid pair and an activetype. existUserByFh finds the row and insertBeans creates it.
 * cancelOrder sets orderstatus 1 and UpdateOrder sets it back to 0. updatestatus sets vipstatus 4,
 * and findOrder reads the user's orders from TD_ORDER_RELATIONS.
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
public class FhGoodsHandleDao {
	
	public OrderBean existUserByFh(String userid,String cpid,String spid,String activetype,String fhcpid,String fhspid) throws SQLException {
		String sql = "select vipstatus,to_char(viptime,'yyyymmddhh24miss') viptime,userid,cpid,spid,orderstatus ,id,to_char(ordertime,'yyyymmddhh24miss') ordertime,to_char(canceltime,'yyyymmddhh24miss') canceltime,to_char(endtime,'yyyymmddhh24miss') endtime,orderchannel,cancelchannel,vipconstatus,to_char(vipcontime,'yyyymmddhh24miss')  vipcontime, vipconflag from TD_BUSSINESS_HANDLE  where userid =? and cpid =? and spid= ? and ACTIVETYPE =? and fhcpid =? and fhspid =? ";
		return SQLExecutor.queryObjectWithDBName(OrderBean.class, "net3g", sql,userid,cpid,spid,activetype,fhcpid,fhspid);
	}
	
	public void insertBeans(OrderBean bean)throws SQLException{
		// orderstatus is bound twice, into orderstatus and ischarge; vipstatus starts at 2 and
		// activitystatus at 0. Date properties must be yyyymmddhh24miss text.
		String sql = "insert into  TD_BUSSINESS_HANDLE(id,userid,cpid,spid,province,area,ordertime,effectivetime,activitystatus,activitytime,orderchannel,orderstatus,"
				+ "inserttime,ischarge,flowstatus,activetype,vipstatus,canceltime,endtime,fhcpid,fhspid, vipconflag, cancelchannel)values( "
				+ "to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval, "
				+ "#[userid],#[cpid],#[spid],#[province],#[area], to_date(#[ordertime],'yyyymmddhh24miss'), sysdate, 0,"
				+ "sysdate, #[orderchannel],#[orderstatus],sysdate,#[orderstatus],#[flowstatus],#[activeType],2,"
				+ "to_date(#[canceltime],'yyyymmddhh24miss'),to_date(#[endtime],'yyyymmddhh24miss'),#[fhcpid],#[fhspid],#[vipconflag],#[cancelchannel])";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	public List<NetOrderBean> findOrder(String cpid,String userid,String spid) throws SQLException{
		PreparedDBUtil pdb = new PreparedDBUtil();
		// status is worked out per row: '0' when canceltime is null, '1' when cancelled but
		// endtime is now or later, otherwise '2'. Newest orders come first.
		String sql = "select userid, cpid, spid, province, area, orderchannel, cancelchannel, "
				+ "ordertime, endtime, canceltime,(case when canceltime is null then '0' when endtime >= sysdate then '1' else '2' end) status, ordertype,isexperience from TD_ORDER_RELATIONS where cpid=? and userid=? and spid=? order by ordertime desc";
		// The parameters are positional and follow the WHERE clause: cpid, userid, spid.
		pdb.preparedSelect("net3g", sql);
		pdb.setString(1, cpid);
		pdb.setString(2, userid);
		pdb.setString(3, spid);
		return pdb.executePreparedForList(NetOrderBean.class);
	}
	
	public void cancelOrder(OrderBean bean) throws SQLException{
		 // endtime is the last second of the cancel month: last_day(trunc(d)) is midnight on the
		 // month's last day, and +1-1/86400 makes it 23:59:59. An updateTime on the 15th of a
		 // 30-day month ends at day 30, 23:59:59.
		 String sql = "update TD_BUSSINESS_HANDLE set canceltime = to_date(#[updateTime],'yyyymmddhh24miss'),endtime = last_day(trunc(to_date(#[updateTime],'yyyymmddhh24miss')))+1-1/(24*60*60),cancelchannel= #[cancelchannel],orderstatus = 1  where id = #[id]";
		SQLExecutor.updateBean("net3g", sql, bean);
	}
	
	public void UpdateOrder(OrderBean bean) throws SQLException{
		 // Reactivates the row in place: cancel and end times are cleared, order and effective
		 // times are set to updateTime, and the channel comes from the bean's channel property.
		 String sql = "update TD_BUSSINESS_HANDLE set canceltime='', ordertime=to_date(#[updateTime],'yyyymmddhh24miss'),endtime='',orderstatus=0,effectivetime=to_date(#[updateTime],'yyyymmddhh24miss'),orderchannel=#[channel],vipstatus=#[vipstatus], vipconflag=#[vipconflag] where id=#[id]";
		SQLExecutor.updateBean("net3g", sql, bean);
	}
	
	public void updatestatus(String id) throws SQLException{
		 String sql = "update TD_BUSSINESS_HANDLE set vipstatus=4   where id = ?";
		SQLExecutor.updateWithDBName("net3g", sql, id);
	}

	
}
