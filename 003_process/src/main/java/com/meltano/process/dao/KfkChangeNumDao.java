/*
 * Reads and rewrites order, activity and log rows in the "net3g" pool so that a subscriber's
 * records can be carried over to another number. Rows written by this class are tagged
 * 'kfkchange'. Bean methods bind #[name] from the bean's properties, and the rest bind ? in
 * argument order. Copy methods take the new userid first and the old userid or source id second.
 * No state is kept, so the order of copy, cancel and update calls is up to the caller.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.bean.OrderLog;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class KfkChangeNumDao {

	//查询号码
	public List<NetOrderBean> queryByUserid(String userid) throws SQLException{
		// Status is '0' while canceltime is null, '1' once cancelled with endtime not yet reached,
		// else '2'. Only uncancelled rows or rows whose endtime is still ahead are returned,
		// limited to a fixed spid list.
		String sql = "select id,userid, cpid, spid, province, area, orderchannel, cancelchannel, ordertime, endtime, canceltime,"
				+ "(case when canceltime is null then '0' when endtime >= sysdate then '1' else '2' end) status, ordertype,isexperience "
				+ "from TD_ORDER_RELATIONS where  userid=? and (canceltime is null or endtime > sysdate) and spid in('6','84','1017','21156','979','1005','11','980','952')";
		return SQLExecutor.queryListWithDBName(NetOrderBean.class, "net3g", sql, userid);
	}
	
	//互联网入库
	public void order(NetOrderBean order) throws Exception{
		// Upserts on (cpid, spid, userid); a new row's id is the yyyyMMddhh24miss timestamp
		// followed by SEQ_COMMON6.nextval. Each #if tests a date property but binds the matching
		// *str property, which must hold a yyyymmddhh24miss string. effecttime falls back to
		// ordertime, then to sysdate. On update a missing canceltime or endtime becomes '', which
		// Oracle stores as NULL, and the sync and SMS fields are reset.
		String sql = "merge into td_order_relations a using (select #[cpid] cpid, #[spid] spid, #[userid] userid from dual) b on(a.cpid = b.cpid and a.spid = b.spid and a.userid = b.userid)"
			    + " when matched then update set ordertime=#if($ordertime && !$ordertime.equals(\"\")) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end,"
			    + "effecttime=#if($effecttime && !$effecttime.equals(\"\")) to_date(#[effecttimestr], 'yyyymmddhh24miss') #elseif($ordertime) to_date(#[ordertimestr], 'yyyymmddhh24miss') "
			    + " #else sysdate #end, canceltime=#if($canceltime && !$canceltime.equals(\"\"))to_date(#[canceltimestr], 'yyyymmddhh24miss') #else '' #end,"
			    + "#if($endtime && !$endtime.equals(\"\"))endtime=to_date(#[endtimestr], 'yyyymmddhh24miss') #else endtime='' #end,"
			    + "status=#[status],synccount=0,syncsucceed='1',lastsynctime='',issms='1',smstime='',orderchannel=#[orderchannel],"
			    + "fromurl=#[fromurl],type=#[type],orderstatus=#[orderstatus],ordertype=#[ordertype],apptype=#[apptype],isexperience=#[isexperience],"
			    + "ordervaccode=#[ordervaccode],videoid=#[videoid],videourl=#[videourl],videoname=#[videoname],"
			    + "videotag=#[videotag],videosize=#[videosize],cachesucceed=1,showstatus=#[showstatus],batchid=#[batchid]"
			    + " when not matched then insert (id,cpid,spid,userid,ordertime,effecttime,endtime,status,province,area,orderchannel,synccount,syncsucceed,"
			    + "fromurl,type,orderstatus,ordertype,apptype,isexperience,videoid,videoname,videourl, videotag, videosize,ordervaccode,cachesucceed, showstatus,batchid,canceltime,cancelchannel)"
			    + "values( to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[cpid],#[spid],#[userid],"
			    + "#if($ordertime && !$ordertime.equals(\"\")) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end,"
			    + "#if($effecttime && !$effecttime.equals(\"\")) to_date(#[effecttimestr], 'yyyymmddhh24miss') #elseif($ordertime) "
			    + "to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end, "
			    + "#if($endtime && !$endtime.equals(\"\"))to_date(#[endtimestr], 'yyyymmddhh24miss') #else '' #end,"
			    + "#[status],#[province],#[area],#[orderchannel],0,1,#[fromurl],#[type],#[orderstatus],#[ordertype],#[apptype],#[isexperience],"
			    + "#[videoid],#[videoname],#[videourl],#[videotag],#[videosize],#[ordervaccode],1, #[showstatus],#[batchid],to_date(#[canceltimestr], 'yyyymmddhh24miss'),#[cancelchannel])";
		SQLExecutor.insertBean("net3g", sql, order);	

	}
	
	//退订互联网
	public void cancelOrder(String id) throws Exception{
		// The endtime expression gives the month's last second: trunc(last_day(sysdate)) is the
		// last day at 00:00, +1 is the next midnight, and -1/86400 steps back one second, for
		// example the 31st at 23:59:59.
		String sql = "update td_order_relations set canceltime =sysdate,endtime=trunc(last_day(sysdate))+1-1/86400,status=1,cancelchannel='kfkchange',orderstatus=5 "
		+ "where id=?";
		SQLExecutor.updateWithDBName("net3g", sql, id);
	}
	
	//增加tl_order_log日志
	public void addOrderLog(OrderLog orderLog) throws SQLException{
		// The id uses the same timestamp-plus-sequence scheme as order, and inserttime comes from
		// the database clock.
		String sql="insert into tl_order_log (id, userid, province, area, apptype, useragent, origin, channel, cpid, spid, errorcode, "
				+ "errorinfo, status, orderstatus, ordertype, inserttime, isexperience) values ( to_char(sysdate, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval,"
				+ "#[userid], #[province], #[area], #[apptype], #[useragent], #[origin], #[channel], #[cpid],"
				+ "#[spid], #[errorcode], #[errorinfo], #[status], #[orderstatus], #[ordertype],"
				+ "sysdate, #[isexperience])";
		SQLExecutor.insertBean("net3g", sql, orderLog);
		
	}
	//复制腾讯用户信息记录
	public void copyUserMsg(String userid,String oldUserid) throws SQLException{
		// Copies at most one (rownum=1) of the old user's rows for a fixed cpid/spid with ACTIVEID
		// 6 onto the new userid, so nothing is inserted if the old user has none.
		String sql = "insert into TD_USERMSG_INFO "
				+ "(CPID,SPID,USERID,MSG1,MSG2,MSG3,ACTIVEID,INSERTTIME,MSG4) select cpid,spid,? userid,MSG1,MSG2,MSG3,ACTIVEID,sysdate,'kfkchange' MSG4"
				+ " from TD_USERMSG_INFO "
				+ "where userid=? and ACTIVEID=6 and cpid='tencent' and spid ='84' and rownum=1";
		SQLExecutor.insertWithDBName("net3g", sql,userid,oldUserid);
	}
	//复制腾讯本月订购控制记录
	public void copyVacMsg(String userid,String oldUserid) throws SQLException{
		// Copies at most one row, and only when its ordertime is in the current month (compared as
		// yyyymm); the original ordertime is kept.
		String sql = "insert into TD_VACORDER_CONTROL(USERID,CPID,SPID,ORDERTIME,REMARK) select ? userid,CPID,SPID,ORDERTIME,'kfkchange' REMARK from "
				+ "TD_VACORDER_CONTROL where cpid='tencent' and spid='84' and userid =? and to_char(ordertime,'yyyymm')=to_char(sysdate,'yyyymm') and rownum=1";
		SQLExecutor.insertWithDBName("net3g", sql,userid,oldUserid);
	}
	//复制腾讯本月赠送VIP记录
	public void copyGiveVipMsg(String userid,String oldUserid) throws SQLException{
		String sql = "insert into TD_VIPGIVE_CONTROL(USERID,CPID,SPID,givetime,REMARK) select ? userid,CPID,SPID,GIVETIME,'kfkchange' REMARK from "
				+ "TD_VIPGIVE_CONTROL where cpid='tencent' and spid='84' and userid =? and to_char(GIVETIME,'yyyymm')=to_char(sysdate,'yyyymm') "
				+ "and rownum=1";
		SQLExecutor.insertWithDBName("net3g", sql,userid,oldUserid);
	}
	//复制活动信息
	public void copyActivityMsg(String userid,String id) throws SQLException{
		// Copies the row with this id under a new id and userid. decode treats NULL canceltime as
		// matching '', so cancelchannel stays NULL for uncancelled rows and becomes 'kfkchange'
		// otherwise.
		String sql = "insert into TD_BUSSINESS_HANDLE (id,userid,cpid,spid,province,area,ordertime,effectivetime,activitystatus,activitytime,orderchannel,orderstatus,"
				+ "inserttime,endtime,ischarge,flowstatus,activetype,vipstatus,canceltime,VIPTIME,VIPCONSTATUS,VIPCONTIME,cancelchannel ) "
				+ "select to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval id,? userid,cpid,spid,province,area,ordertime,effectivetime,activitystatus,activitytime,'kfkchange' orderchannel,"
				+ "orderstatus,inserttime,endtime,ischarge,flowstatus,activetype,vipstatus,canceltime,VIPTIME,VIPCONSTATUS,VIPCONTIME,decode(canceltime,'','','kfkchange') "
				+ "cancelchannel "
				+ "from TD_BUSSINESS_HANDLE where id=?";
		SQLExecutor.insertWithDBName("net3g", sql,userid,id);
	}
	//退订活动
	public void cancelActivity(String id) throws SQLException{
		// trunc(sysdate)+1-1/(24*60*60) is today at 23:59:59, and last_day keeps that time, so
		// endtime is the month's last day at 23:59:59, the same as cancelOrder.
		String sql = "update TD_BUSSINESS_HANDLE set  canceltime =sysdate,endtime=last_day(trunc(sysdate)+1-1/(24*60*60)),"
				+ "cancelchannel= 'kfkchange',orderstatus =1  where id=?";
		SQLExecutor.updateWithDBName("net3g", sql,id);
	}
	//查询是否存在活动中
	public OrderBean existUser(String userid) throws SQLException{
		String sql = "select id,orderstatus,to_char(endtime,'yyyymmddhh24miss') endtime from TD_BUSSINESS_HANDLE  "
				+"where userid =? and cpid ='tencent' and spid='84' and ACTIVETYPE=6";
		return SQLExecutor.queryObjectWithDBName(OrderBean.class, "net3g", sql, userid);
		
	}
	//用id记录的活动状态更新newid记录
	public void updateAcative(String id,String newid) throws SQLException{
		// The first ? is the source row in the subquery and the second is the target. If the
		// source id matches nothing, Oracle sets every listed column of the target to NULL.
		String sql= "update TD_BUSSINESS_HANDLE set (ordertime,canceltime,endtime,orderchannel,cancelchannel,ORDERSTATUS,VIPSTATUS,VIPTIME,VIPCONSTATUS,VIPCONTIME) "
				+"=(select ordertime,canceltime,endtime,orderchannel,cancelchannel,ORDERSTATUS,VIPSTATUS,VIPTIME,VIPCONSTATUS,VIPCONTIME"
				+" from TD_BUSSINESS_HANDLE where id=?) where id =?";
		SQLExecutor.updateWithDBName("net3g", sql, id,newid);
	}

	public static void main(String[] args) throws SQLException  {
		KfkChangeNumDao dao = new KfkChangeNumDao();
		int size = dao.queryByUserid("13800000000").size();
		System.out.println(size);
	}
}
