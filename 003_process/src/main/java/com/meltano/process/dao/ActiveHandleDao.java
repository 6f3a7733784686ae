/*
 * Variant of the TD_BUSSINESS_HANDLE access that also handles activetype and vipstatus and only
 * reads rows whose fhcpid and fhspid are both null. Lookups return OrderBean objects through
 * column aliases. Callers pass those beans back into the re-order and cancel updates, each of
 * which targets a row by id on the "net3g" pool.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.OrderBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ActiveHandleDao {
	//判断是否存在该订购关系
	public OrderBean existUser(String userid, String cpid, String spid,String activetype) throws SQLException{
		// endtime is formatted as yyyymm only, six characters, unlike existUserBestv, which
		// returns the full 14-digit timestamp.
		String sql = "select userid,cpid,spid,orderstatus ordertype,id,to_char(ordertime,'yyyymmddhh24miss') updatetime,usertype,to_char(oldcanceltime,'yyyymmddhh24miss') oldcanceltime,orderchannel  channel,ischarge, to_char(endtime,'yyyymm') endtime,activetype,vipstatus from TD_BUSSINESS_HANDLE where userid = ? and cpid = ? and spid = ? and activetype=? and fhcpid is null and fhspid is null";
		return SQLExecutor.queryObjectWithDBName(OrderBean.class , "net3g",  sql ,new Object[]{userid, cpid, spid,activetype});
	}
	//判断是否存在该订购关系
	public List<OrderBean> existUserBestv(String userid, String cpid, String spid) throws SQLException{
		// Has no activetype filter, so it can match several rows, which is why it returns a list.
		String sql = "select userid,cpid,spid,orderstatus ordertype,id,to_char(ordertime,'yyyymmddhh24miss') updatetime,usertype,to_char(oldcanceltime,'yyyymmddhh24miss') oldcanceltime,orderchannel  channel,ischarge, to_char(endtime,'yyyymmddhh24miss') endtime,activetype,vipstatus from TD_BUSSINESS_HANDLE where userid = ? and cpid = ? and spid = ? and fhcpid is null and fhspid is null";
		return SQLExecutor.queryListWithDBName(OrderBean.class , "net3g",  sql ,new Object[]{userid, cpid, spid});
	}
	//新增包月记录
	public void insertBeans(OrderBean bean) throws SQLException{
		// activitystatus is fixed to 0, ischarge to '2' and activitytime to sysdate. endtime is
		// parsed from the bean only when it is non-null and non-empty; otherwise it is left empty.
		String sql = "insert into TD_BUSSINESS_HANDLE(id,userid,cpid,spid,province,area,ordertime,activitystatus,orderchannel,orderstatus,inserttime,endtime,activitytime,ischarge,effectivetime,flowstatus,activetype,vipstatus) values(" +
				"to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[userid],#[cpid],#[spid],#[province],#[area],to_date(#[updateTime],'yyyymmddhh24miss'),0,#[channel],0,sysdate,#if($endtime && !$endtime.equals(\"\")) to_date(#[endtime], 'yyyymmddhh24miss') #else '' #end,sysdate,'2',to_date(#[updateTime],'yyyymmddhh24miss'),#[flowstatus],#[activeType],#[vipstatus])";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	//取消订购后重新订购修改关系表
	public void UpdateRelations(OrderBean bean) throws SQLException{
		// Clears canceltime and resets orderstatus to 0. endtime is set to a fixed literal rather
		// than derived from updateTime, and vipstatus is not touched.
		String sql = "update TD_BUSSINESS_HANDLE set canceltime='', ordertime=to_date(#[updateTime],'yyyymmddhh24miss'),endtime=to_date('20171130235959','yyyymmddhh24miss'),orderstatus=0,effectivetime=to_date(#[updateTime],'yyyymmddhh24miss'),orderchannel=#[channel] where id=#[id]";
		SQLExecutor.updateBean("net3g", sql, bean);	
	}
	
	//取消订购后重新订购修改关系表
		public void UpdateRelationsBestv(OrderBean bean) throws SQLException{
			// Same reset as UpdateRelations, except that endtime is emptied and vipstatus is taken
			// from the bean.
			String sql = "update TD_BUSSINESS_HANDLE set canceltime='', ordertime=to_date(#[updateTime],'yyyymmddhh24miss'),endtime='',orderstatus=0,effectivetime=to_date(#[updateTime],'yyyymmddhh24miss'),orderchannel=#[channel],vipstatus=#[vipstatus] where id=#[id]";
			SQLExecutor.updateBean("net3g", sql, bean);	
		}

	public void cancelOrder(OrderBean bean) throws SQLException{
		// Keeps endtime when the cancel time is later than it; otherwise it cuts endtime to the
		// last second of the cancel month. orderstatus always becomes 1.
		String sql = "update TD_BUSSINESS_HANDLE set canceltime = to_date(#[updateTime],'yyyymmddhh24miss'),endtime = decode(sign(to_date(#[updateTime],'yyyymmddhh24miss')-endtime),1,endtime,last_day(trunc(to_date(#[updateTime],'yyyymmddhh24miss')))+1-1/(24*60*60)),cancelchannel= #[channel],orderstatus = 1  where id = #[id]";
		SQLExecutor.updateBean("net3g", sql, bean);
	}
	
	public void cancelOrderBestv(OrderBean bean) throws SQLException{
		// Unlike cancelOrder, sets endtime to the end of the cancel month in every case. For
		// example, updateTime 20161102235959 gives 20161130235959.
		String sql = "update TD_BUSSINESS_HANDLE set canceltime = to_date(#[updateTime],'yyyymmddhh24miss'),endtime = LAST_DAY (TRUNC (to_date(#[updateTime],'yyyymmddhh24miss')))+1-1/(24 * 60 * 60),cancelchannel= #[channel],orderstatus = 1  where id = #[id]";
		SQLExecutor.updateBean("net3g", sql, bean);
	}
	public void updateChannel(String id, String channel) throws SQLException{
		String sql = "update TD_BUSSINESS_HANDLE set orderchannel = ? where id = ?";
		SQLExecutor.updateWithDBName("net3g", sql, channel, id);
	}
	public void updateCharge(String id) throws SQLException{
		String sql = "update TD_BUSSINESS_HANDLE set ISCHARGE = 2 where id = ?";
		SQLExecutor.updateWithDBName("net3g", sql, id);
	}

	
}
