/*
 * Reads and writes subscription rows in TD_BUSSINESS_HANDLE on the sdk datasource. It looks rows
 * up by user, cpid and spid, inserts new orders, reopens or cancels a row by id, and updates its
 * channel or charge flag. #[...] placeholders are filled from OrderBean properties; ? placeholders
 * take the positional arguments in order.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.OrderBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CommActiveDao {

	/**
	 * Columns are aliased to OrderBean property names, for example orderstatus as ordertype and
	 * orderchannel as channel, and dates come back as text. An empty list means no row exists for
	 * that triple.
	 */
	public List<OrderBean> existUser(String userid,String cpid,String spid) throws SQLException{
		String sql = "select userid,cpid,spid,orderstatus ordertype," +
				"id,to_char(ordertime,'yyyymmddhh24miss') updatetime,"
				+ "usertype,to_char(oldcanceltime,'yyyymmddhh24miss') oldcanceltime,"
				+ "orderchannel  channel,ischarge, to_char(endtime,'yyyymm') endtime,activetype,vipstatus from TD_BUSSINESS_HANDLE where userid = ? and cpid = ? and spid = ?";
		return SQLExecutor.queryListWithDBName(OrderBean.class, "sdk", sql,userid,cpid,spid);
	}
	
	public void insertBeans(OrderBean bean) throws SQLException{
		
		 // The id is the current timestamp text followed by the next SEQ_COMMON6 value.
		 // orderstatus starts at 0, ischarge at '2', and endtime is a fixed literal. updateTime
		 // must be yyyymmddhh24miss text.
		 String sql = "insert into TD_BUSSINESS_HANDLE(id,userid,cpid,"
 		 		+ "spid,province,area,ordertime,activitystatus,orderchannel,"
 		 		+ "orderstatus,inserttime,"
 		 		+ "endtime,activitytime,ischarge,effectivetime,flowstatus,activetype,vipstatus)"
 		 		+ " values("
 		 		+ "to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[userid],"
 		 		+ "#[cpid],#[spid],#[province],#[area],to_date(#[updateTime],'yyyymmddhh24miss'),"
 		 		+ "0,#[channel],0,sysdate,"
 		 		+ "to_date('20171231235959','yyyymmddhh24miss'),sysdate,'2',"
 		 		+ "to_date(#[updateTime],'yyyymmddhh24miss'),"
 		 		+ "#[flowstatus],1,#[vipstatus])";
 		 
		 SQLExecutor.insertBean("sdk", sql, bean);
	}
	public void UpdateRelations(OrderBean bean) throws SQLException{
		 // Clears canceltime, sets orderstatus back to 0, and restarts ordertime and effectivetime
		 // from updateTime.
		 String sql = "update TD_BUSSINESS_HANDLE set canceltime='', ordertime=to_date(#[updateTime],'yyyymmddhh24miss'),endtime=to_date('20171231235959','yyyymmddhh24miss'),orderstatus=0,effectivetime=to_date(#[updateTime],'yyyymmddhh24miss'),orderchannel=#[channel]"
				 		 + " where id=#[id]";
		 SQLExecutor.updateBean("sdk", sql, bean);
	}
	
	public void cancelOrder(OrderBean users)
	        throws SQLException
	    { 
	        // If updateTime is after endtime, sign gives 1 and endtime is kept. Otherwise endtime
	        // becomes the last day of updateTime's month at 23:59:59, because the start of the
	        // last day plus 1 day minus 1 second lands there.
	        String sql = "update TD_BUSSINESS_HANDLE set "
	        		+ "canceltime = to_date(#[updateTime],'yyyymmddhh24miss'),"
	        		+ "endtime = decode(sign(to_date(#[updateTime],'yyyymmddhh24miss')-endtime),1,endtime,last_day(trunc(to_date(#[updateTime],'yyyymmddhh24miss')))+1-1/(24*60*60))," 
	        		+ "cancelchannel= #[channel],orderstatus = 1 "
	        		+ " where id = #[id]";

	        SQLExecutor.updateBean("sdk", sql, users);
	    }
	
	public void updateChannel(String id,String channel) throws SQLException{
		// The arguments go channel then id, matching the placeholder order.
		String sql = "update TD_BUSSINESS_HANDLE set orderchannel = ? where id = ?"; 

        SQLExecutor.updateWithDBName("sdk", sql, channel,id);
	}

    public void updateCharge(String id)
        throws SQLException
    {
        String sql = "update TD_BUSSINESS_HANDLE set ISCHARGE = 2 where id = ?";

        SQLExecutor.updateWithDBName("sdk", sql, id);
    }
	
	/**
	 * Prints how many rows exist for a hard-coded user, cpid and spid.
	 */
	public static void main(String[] args) throws SQLException {
		OrderBean bean = new OrderBean();
		bean.setId("20160817142642440990");
		bean.setUserid("13000000002");
		bean.setProvince("湖南");
		bean.setArea("长沙");
		bean.setUpdateTime("20160727235959");
		bean.setActivated("2");
		bean.setChannel("khd");
		bean.setSpid("6");
		bean.setCpid("tencent");
		bean.setActivated("2");
		bean.setUsertype("2");
		bean.setUpdateTime("20160828235959");
		bean.setOrdertime("20160828235959");
		CommActiveDao dao = new CommActiveDao();
		System.out.println(dao.existUser("13000000003", "leshilt", "952").size());
	}
}
