/*
 * Keeps reservation relations in TD_PRE_ORDER_RELATIONS: existUser reads a live synced
 * reservation, order creates or renews one, and cancel closes one out at month end. SYNCSTATUS 1
 * ties the three together, since existUser and order only match rows with that value and cancel
 * sets it.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.NetOrderBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class PreOrderDao {
	/**
	 * 预约关系是否存在
	 */
	public NetOrderBean existUser(String userid, String cpid, String spid) throws SQLException {
		// Only a row with SYNCSTATUS 1 whose ENDTIME is null or still in the future counts as
		// existing.
		String sql = " select userid,cpid,spid,ordertime,canceltime,endtime,status from TD_PRE_ORDER_RELATIONS a "
				+ "where a.userid=? and cpid=? and spid=? and (endtime is null or endtime>sysdate) and syncstatus=1";
		
		return (NetOrderBean) SQLExecutor.queryObjectWithDBName(NetOrderBean.class,"net3g",sql,userid,cpid,spid);
	}

	/*
	 * 每次调用此方法 将endtime改为空, status改为0
	 */
	public void order(NetOrderBean bean) throws SQLException {
		// The match includes syncstatus = 1, so a triple whose only row has another SYNCSTATUS is
		// not matched and gets a second row inserted. On both branches, the effect time is the
		// first day of the previous month and ENDTIME is cleared.
		String sql = "merge into TD_PRE_ORDER_RELATIONS a "
				+ "using (select #[cpid] cpid, #[spid] spid, #[userid] userid,1 syncstatus from dual) b "
				+ "on(a.cpid = b.cpid and a.spid = b.spid and a.userid = b.userid and a.syncstatus=b.syncstatus) "
				+ "when matched then update "
				+ " set ordertime=to_date(#[ordertimestr],'yyyymmddhh24miss'), effecttime=trunc(add_months(sysdate,-1),'mm'), "
				+ " canceltime='', endtime='',ordertype=1, status=0,orderchannel=#[orderchannel], orderchannel2=#[channel2],orderstaffid=#[staffid],orderdepartid=#[departid] "
				+ "when not matched then insert (id,cpid,spid,userid,ordertime,effecttime,endtime,status,province,area,orderchannel,syncstatus,ordertype,orderchannel2,orderstaffid,orderdepartid)"
				+ "values( to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval, #[cpid],#[spid],#[userid], "
				+ "to_date(#[ordertimestr],'yyyymmddhh24miss'), trunc(add_months(sysdate,-1),'mm'),'', 0,#[province],#[area],#[orderchannel],1,1,#[channel2],#[staffid],#[departid]) ";
		SQLExecutor.insertBean("net3g", sql, bean);
	}

	public void cancel(NetOrderBean bean) throws SQLException {
		// Matching ignores SYNCSTATUS, and because there is no insert branch, a cancel for an
		// unknown triple changes nothing. ENDTIME becomes 23:59:59 on the last day of the cancel
		// month, and SYNCSTATUS is set back to 1.
		String sql = "merge into TD_PRE_ORDER_RELATIONS a "
				+ "using (select #[cpid] cpid, #[spid] spid, #[userid] userid from dual) b "
				+ "on(a.cpid = b.cpid and a.spid = b.spid and a.userid = b.userid)"
				+ "when matched then update "
				+ "set canceltime=to_date(#[canceltimestr],'yyyymmddhh24miss'),endtime=trunc(last_day(to_date(#[canceltimestr],'yyyymmddhh24miss')))+1-1/86400,syncstatus=1,status=1,cancelchannel=#[cancelchannel],cancelchannel2=#[channel2],cancelstaffid=#[staffid],canceldepartid=#[departid]";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
}
