/*
 * Reads and writes subscription rows in TD_BUSSINESS_HANDLE and grant rows in td_vip_account, all
 * on the "net3g" pool through the SQLExecutor static helpers. Lookups return an OrderBean whose
 * properties come from SQL column aliases, and that bean is then passed back into the insert,
 * update and cancel statements. The #[name] placeholders are filled from the bean's properties,
 * and the #if/#else blocks choose SQL text from those properties before the statement runs. Ids
 * are built in SQL as a 14-digit sysdate timestamp followed by SEQ_COMMON6.nextval.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.OrderBean;
import com.meltano.process.bean.VipAccountBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class ActiveDao {
	//判断是否存在该订购关系
	public OrderBean existUser(String userid, String cpid, String spid) throws SQLException{
		// Aliases rename columns to the bean's property names: orderstatus becomes ordertype,
		// ordertime becomes updatetime and orderchannel becomes channel. Both times come back as
		// yyyymmddhh24miss strings.
		String sql = "select userid,cpid,spid,orderstatus ordertype,id,to_char(ordertime,'yyyymmddhh24miss') updatetime,usertype,to_char(oldcanceltime,'yyyymmddhh24miss') oldcanceltime,orderchannel channel,ischarge from TD_BUSSINESS_HANDLE where userid = ? and cpid = ? and spid = ?";
		return SQLExecutor.queryObjectWithDBName(OrderBean.class , "net3g",  sql ,new Object[]{userid, cpid, spid});
	}
	
	//新增包月记录
	public void insertBeans(OrderBean bean) throws SQLException{
		// endtime is the last second of the month two months after updateTime. For example,
		// 20161102235959 moves to 20170102, last_day gives 20170131, and adding +1-1/86400 gives
		// 20170131235959. activitytime is left empty when activated is '2' and set to sysdate
		// otherwise.
		String sql = "insert into TD_BUSSINESS_HANDLE(id,userid,cpid,spid,province,area,ordertime,activitystatus,orderchannel,orderstatus,inserttime,endtime,activitytime,ischarge,effectivetime,flowstatus) values(" +
				"to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[userid],#[cpid],#[spid],#[province],#[area],to_date(#[updateTime],'yyyymmddhh24miss'),#[activated],#[channel],0,sysdate,last_day(trunc(add_months(to_date(#[updateTime],'yyyymmddhh24miss'),2)))+1-1/(24*60*60),#if($activated.equals('2')) '' #else sysdate #end,#[ischarge],to_date(#[updateTime],'yyyymmddhh24miss'),#[flowstatus])";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	//新增老用户记录
	public void insertOldUserBeans(OrderBean bean) throws SQLException{
		// Writes the bean's channel into cancelchannel and its updateTime into oldcanceltime,
		// leaves ordertime and endtime empty, and fixes the status columns to constants.
		String sql = "insert into TD_BUSSINESS_HANDLE(id,userid,cpid,spid,province,area,ordertime,activitystatus,orderchannel,orderstatus,inserttime,endtime,activitytime,ischarge,usertype,cancelchannel,oldcanceltime,flowstatus,vipstatus) values(to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[userid],#[cpid],#[spid],#[province],#[area],'',2,'',3,sysdate,'','',#[ischarge],2,#[channel],to_date(#[updateTime],'yyyymmddhh24miss'),7,3)";
		
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	//更新包月记录
	public void updateOldUser(OrderBean bean) throws SQLException{
		// endtime spans three months when flowstatus is '5' and two months otherwise. If
		// updateTime and oldcanceltime share the same yyyymm prefix, effectivetime becomes the
		// first day of the next month plus 1/12 day, i.e. 02:00; for example, 20161102… gives
		// 20161201 02:00:00. Otherwise effectivetime is updateTime itself.
		String sql = "update TD_BUSSINESS_HANDLE set canceltime='',ordertime=to_date(#[updateTime],'yyyymmddhh24miss'),endtime=#if($flowstatus.equals('5')) last_day(trunc(add_months(to_date(#[updateTime],'yyyymmddhh24miss'),3)))+1-1/(24*60*60) #else last_day(trunc(add_months(to_date(#[updateTime],'yyyymmddhh24miss'),2)))+1-1/(24*60*60) #end,orderchannel=#[channel],orderstatus=0,activitystatus=#[activated],flowstatus=#[flowstatus] ,vipstatus=#[vipstatus],ischarge=#[ischarge],activitytime=#if($activated.equals('2')) '' #else sysdate #end,province=#[province],area=#[area], effectivetime = #if($updateTime.substring(0,6).equals($oldcanceltime.substring(0,6)))last_day(trunc(to_date(#[updateTime],'yyyymmddhh24miss')))+1+(1/12) #else to_date(#[updateTime],'yyyymmddhh24miss') #end where id = #[id]";
		
		SQLExecutor.updateBean("net3g", sql, bean);	
		
	}
	public void cancelOrder(OrderBean bean) throws SQLException{
		// If the cancel time is later than the stored endtime, sign() is 1 and endtime stays
		// unchanged; otherwise endtime moves back to the last second of the cancel month.
		// orderstatus becomes 4 only when usertype is '2' and updateTime's yyyymm matches both
		// ordertime's and oldcanceltime's yyyymm; in every other case it becomes 1.
		String sql = "update TD_BUSSINESS_HANDLE set canceltime = to_date(#[updateTime],'yyyymmddhh24miss'),endtime=decode(sign(to_date(#[updateTime],'yyyymmddhh24miss')-endtime),1,endtime,last_day(trunc(to_date(#[updateTime],'yyyymmddhh24miss')))+1-1/(24*60*60)),cancelchannel= #[channel],orderstatus = #if($usertype.equals('2') && $updateTime.substring(0,6).equals($ordertime.substring(0,6)) && $updateTime.substring(0,6).equals($oldcanceltime.substring(0,6))) 4 #else 1 #end where id = #[id]";
		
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
	public void insertVipAccount(VipAccountBean vipaccount) throws SQLException{
		String sql = "insert into td_vip_account (USERID,  ACTIVITYTYPE,  CPID, SPID,ISFIRSTMONTH , MONTHTIME) values (#[userid],  #[activitytype],  #[cpid],#[spid],  #[isfirstmonth] ,#[monthtime] )";
		SQLExecutor.insertBean("net3g", sql, vipaccount);
	}
	public void insertVipAccountWithFh(VipAccountBean vipaccount) throws SQLException{
		String sql = "insert into td_vip_account (USERID,  ACTIVITYTYPE,  CPID, SPID, FHCPID, FHSPID ,ISFIRSTMONTH , MONTHTIME) values (#[userid],  #[activitytype],  #[cpid],#[spid], #[fhcpid] , #[fhspid]  , #[isfirstmonth] ,#[monthtime] )";
		SQLExecutor.insertBean("net3g", sql, vipaccount);
	}
	public String getDirectype(String spid) throws SQLException{
		String sql =  "select directype from tb_sp_info where spid = ? ";
		return SQLExecutor.queryFieldWithDBName("net3g", sql, spid);
	}
	
	
	/**
	 * 根据 用户账号，spid,cpid,activitytype,monthtime查询受赠记录数
	 * @param userid
	 * @param spid
	 * @param cpid
	 * @param activeType
	 * @param monthtime
	 * @return 受赠记录数，大于0表示受过赠
	 * @throws SQLException
	 */
	public Integer findAccount(String userid ,String spid ,String cpid ,int activeType ,String monthtime )throws SQLException{
		String  sql = "select count(1) from td_vip_account where userid = ? and spid = ? and cpid = ? and activitytype = ?  and monthtime = ?";
		// count(1) yields a single numeric row, which is read back as text and parsed; a value
		// above 0 means a grant already exists for that month.
		return Integer.parseInt(SQLExecutor.queryFieldWithDBName("net3g", sql, userid ,spid ,cpid ,activeType ,monthtime));
	}
	
	/**
	 * Builds one sample bean and calls cancelOrder on a DAO created with new, outside Spring. With
	 * usertype '2', updateTime month 201611 does not match ordertime month 201608, so the #if
	 * branch picks orderstatus 1.
	 */
	public static void main(String[] args)throws SQLException{
		OrderBean bean = new OrderBean();
		// This id has the same shape the inserts generate: a 14-digit timestamp (20160811083744)
		// followed by the sequence value (213209).
		bean.setId("20160811083744213209");
		bean.setUserid("13800000000");
		bean.setProvince("湖南");
		bean.setArea("长沙");
		bean.setActivated("2");
		bean.setChannel("khd");
		bean.setSpid("6");
		bean.setCpid("tencent");
		bean.setActivated("2");
		bean.setUsertype("2");
		bean.setUpdateTime("20161102235959");
		bean.setOrdertime("20160828235959");
		
		ActiveDao dao = new ActiveDao();
		dao.cancelOrder(bean);
	}
}
