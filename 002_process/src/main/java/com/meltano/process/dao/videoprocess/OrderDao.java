/*
 * Reads and writes order rows in TD_ORDER_RELATIONS, keyed by cpid, spid and userid, through the
 * "net3g152" data source, plus three lookups on the "net3g" source. Writes come in two styles:
 * order, insert and cancelOrder pass a whole OrderBean to templated SQL, whose #if branches and
 * #[name] markers take values from the bean's properties, while the other methods bind plain
 * parameters by position. Several writes reset synccount, syncsucceed, lastsynctime, issms and
 * batchid, which the queryUnSync, queryUnSync4Batch and findNotSmsOrders queues read back and
 * updateSyncRecord and updateSmsOrder later change. Most readers log a failure and return a
 * fallback value instead of throwing.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.videoprocess.OrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class OrderDao
{
	private static Logger log = Logger.getLogger(OrderDao.class);
	/**
	 * Created eagerly when the class loads; the class keeps no per-call state, so every caller can
	 * share this one instance.
	 */
	private static OrderDao instance = new OrderDao();

	public static OrderDao getInstance()
	{
		return OrderDao.instance;
	}

	/**
	 * Upserts one row per cpid, spid and userid: an existing row is reopened and overwritten, and
	 * a missing one is inserted with an id made of the current time as yyyyMMddhh24miss text
	 * followed by the next value of SEQ_COMMON6. Both branches reset synccount to 0, syncsucceed
	 * to '1' and issms to '1', and clear lastsynctime and batchid, so the row goes back into the
	 * sync and SMS queues. Time strings in the *timestr properties must be yyyymmddhh24miss;
	 * effecttime falls back to the order time and then to sysdate, and canceltime is cleared on
	 * update.
	 */
	public void order(OrderBean order) throws Exception
	{
		String sql = "merge into td_order_relations a using" + " (select #[cpid] cpid, #[spid] spid, #[userid] userid from dual) b on"
				+ "(a.cpid = b.cpid and a.spid = b.spid and a.userid = b.userid) when matched" + " then update set"
				+ " ordertime=#if($ordertime && !$ordertime.equals(\"\")) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end,"
				+ "effecttime=" + "#if($effecttime && !$effecttime.equals(\"\")) to_date(#[effecttimestr], 'yyyymmddhh24miss') #elseif($ordertime) to_date(#[ordertimestr], 'yyyymmddhh24miss')  #else sysdate #end,"
				+ " canceltime='',"
				+ "#if($endtime && !$endtime.equals(\"\"))endtime=to_date(#[endtimestr], 'yyyymmddhh24miss') #else endtime='' #end,"
				+ "status=#[status],synccount=0,syncsucceed='1',lastsynctime='',issms='1',smstime='',orderchannel=#[orderchannel],fromurl=#[fromurl],type=#[type],orderstatus=#[orderstatus],ordertype=#[ordertype],apptype=#[apptype],isexperience=#[isexperience],ordervaccode=#[ordervaccode],videoid=#[videoid],videourl=#[videourl],videoname=#[videoname],videotag=#[videotag],videosize=#[videosize],cachesucceed=1,cdnsucceed='1',showstatus=#[showstatus],batchid='',orderchannel2=#[channel2],orderstaffid=#[staffid],orderdepartid=#[departid]"
				+ " when not matched"
				+ " then insert (id,cpid,spid,userid,ordertime,effecttime,endtime,status,province,area,orderchannel,synccount,syncsucceed,fromurl,type,orderstatus,ordertype,apptype,isexperience,videoid,videoname,videourl, videotag, videosize,ordervaccode,cachesucceed,cdnsucceed, showstatus,batchid,orderchannel2,orderstaffid,orderdepartid)"
				+ "values( to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[cpid],#[spid],#[userid]," + "#if($ordertime && !$ordertime.equals(\"\")) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end,"
				+ "#if($effecttime && !$effecttime.equals(\"\")) to_date(#[effecttimestr], 'yyyymmddhh24miss') #elseif($ordertime) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end, "
				+ "#if($endtime && !$endtime.equals(\"\"))to_date(#[endtimestr], 'yyyymmddhh24miss') #else '' #end,"
				+ "#[status],#[province],#[area],#[orderchannel],0,1,#[fromurl],#[type],#[orderstatus],#[ordertype],#[apptype],#[isexperience],#[videoid],#[videoname],#[videourl],#[videotag],#[videosize],#[ordervaccode],1,'1', #[showstatus],'',#[channel2],#[staffid],#[departid])";
		SQLExecutor.insertBean("net3g152", sql, order);
	}

	/**
	 * Always inserts a new row without looking for an existing one for the same cpid, spid and
	 * userid. Its time and sync defaults match the insert branch of order, but orderchannel2,
	 * orderstaffid and orderdepartid are not written.
	 */
	public void insert(OrderBean order) throws Exception
	{
		String sql = "insert into td_order_relations (id,cpid,spid,userid,ordertime,effecttime,endtime,status,province,area,orderchannel,synccount,syncsucceed,fromurl,type,orderstatus,ordertype,apptype,isexperience,videoid,videoname,videourl, videotag, videosize,ordervaccode,cachesucceed,cdnsucceed,showstatus, batchid)"
				+ "values( to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[cpid],#[spid],#[userid]," + "#if($ordertime && !$ordertime.equals(\"\")) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end,"
				+ "#if($effecttime && !$effecttime.equals(\"\")) to_date(#[effecttimestr], 'yyyymmddhh24miss') #elseif($ordertime) to_date(#[ordertimestr], 'yyyymmddhh24miss') #else sysdate #end, "
				+ "#if($endtime && !$endtime.equals(\"\"))to_date(#[endtimestr], 'yyyymmddhh24miss') #else '' #end,"
				+ "#[status],#[province],#[area],#[orderchannel],0,1,#[fromurl],#[type],#[orderstatus],#[ordertype],#[apptype],#[isexperience],#[videoid],#[videoname],#[videourl],#[videotag],#[videosize],#[ordervaccode],1,'1',#[showstatus],'')";
		SQLExecutor.insertBean("net3g152", sql, order);
	}

	/**
	 * Updates every row for the cpid, spid and userid triple, not one id, and restamps ordertime
	 * with the database clock. The setters follow the order of the ? markers in the SQL, so
	 * orderStatus is bound first and userId last.
	 */
	public void changeOrderStatus(String cpid, String spid, String userId, String status, int orderStatus) throws Exception
	{
		String sql = "update TD_ORDER_RELATIONS set orderstatus= ?, status=?, ordertime=sysdate,cachesucceed=1 where cpid=? and spid=? and userid=?";
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedUpdate("net3g152", sql);
		pdb.setInt(1, orderStatus);
		pdb.setString(2, status);
		pdb.setString(3, cpid);
		pdb.setString(4, spid);
		pdb.setString(5, userId);
		pdb.executePrepared();
	}

	/**
	 * Counts the user's rows with status '0' that carry no videoid. A SQL error is logged and
	 * reported as 0, the same value as having no such rows.
	 */
	public int getOrderProductCount(String userId)
	{
		String sql = "select count(*) from TD_ORDER_RELATIONS where userid=? and status='0' and videoid is null";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, userId);
			pdb.executePrepared();
			return pdb.getInt(0, 0);
		}
		catch (SQLException e)
		{
			OrderDao.log.error("查询用户订购产品数失败", e);
			return 0;
		}
	}

	/**
	 * Returns the first endtime found for a card order with isexperience 0 that ends after the
	 * current database time. Returns null when there is none; a query error is thrown to the
	 * caller.
	 */
	public Date getCardOrderEndtime(String cpid, String spid, String userid) throws SQLException
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select endtime from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=? and ordertype='card' and isexperience=0 and endtime > sysdate";
		pdb.preparedSelect("net3g152", sql);
		pdb.setString(1, cpid);
		pdb.setString(2, spid);
		pdb.setString(3, userid);
		pdb.executePrepared();
		if (pdb.size() > 0)
		{
			return pdb.getDate(0, 0);
		}
		else
			return null;
	}

	/**
	 * The status column here is computed rather than read: '0' when endtime is null, '1' when
	 * endtime is now or later, '2' when it has passed. Rows come newest ordertime first before
	 * they are mapped to one OrderBean.
	 */
	public OrderBean findOrder(String cpid, String spid, String userid) throws SQLException
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select id, userid, cpid, spid, province, area, orderchannel, cancelchannel, ordertime, endtime, canceltime,"
				+ "(case when endtime is null then '0' when endtime >= sysdate then '1' else '2' end) status, ordertype,isexperience from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=? order by ordertime desc";
		pdb.preparedSelect("net3g152", sql);
		pdb.setString(1, cpid);
		pdb.setString(2, spid);
		pdb.setString(3, userid);
		return pdb.executePreparedForObject(OrderBean.class);
	}

	/**
	 * The USING subquery left-joins the requested key to any existing row with status '0' or '1'.
	 * When such a row exists, b.rid holds its id and that row is marked cancelled. When none
	 * exists, b.rid is null, a.id = null never matches, and a new row with status '1' is inserted.
	 * Unless endtime is given, the row ends at 23:59:59 on the last day of the cancel month:
	 * last_day and trunc give midnight of that day, +1 moves to the next midnight, and -1/86400
	 * steps back one second. For example, a cancel in mid-month ends one second before the next
	 * month begins.
	 */
	public void cancelOrder(OrderBean order) throws Exception
	{
		String sql = "merge into td_order_relations a using (select d.cpid, d.spid, d.userid, t.id rid from (select #[cpid] cpid, #[spid] spid, #[userid] userid from dual) d"
				+ " left join td_order_relations t on (t.userid = d.userid and t.cpid = d.cpid and t.spid = d.spid and t.status in ('0', '1'))) b on (a.id = b.rid)"
				+ " when matched then update set canceltime=#if($canceltime && !$canceltime.equals(\"\")) to_date(#[canceltimestr], 'yyyymmddhh24miss') #else sysdate #end,"
				+ " endtime=#if($endtime && !$endtime.equals(\"\")) to_date(#[endtimestr], 'yyyymmddhh24miss') #elseif($canceltime && !$canceltime.equals(\"\")) trunc(last_day(to_date(#[canceltimestr], 'yyyymmddhh24miss')))+1-1/86400 #else trunc(last_day(sysdate))+1-1/86400 #end,"
				+ " status='1', synccount=0,syncsucceed='1',lastsynctime='',issms='1',smstime='', cancelchannel=#[cancelchannel], orderstatus=#[orderstatus]," + " type=#[type],cachesucceed=1,cdnsucceed='1',batchid='',cancelchannel2=#[channel2],cancelstaffid=#[staffid],canceldepartid=#[departid]"
				+ " when not matched then insert (id, cpid,spid,userid,ordertime,effecttime,canceltime,endtime,status,province,area,cancelchannel,synccount,syncsucceed,type,orderstatus,ordertype,cachesucceed,cdnsucceed,batchid,cancelchannel2,cancelstaffid,canceldepartid ) values"
				+ " ( to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval, #[cpid], #[spid], #[userid], #if($ordertime) to_date(#[ordertimestr], 'yyyymmddhh24miss') #elseif($canceltime) to_date(#[canceltimestr], 'yyyymmddhh24miss') #else sysdate  #end,"
				+ "#if($effecttime) to_date(#[effecttimestr], 'yyyymmddhh24miss') #elseif($canceltime) to_date(#[canceltimestr], 'yyyymmddhh24miss') #else sysdate  #end, #if($canceltime) to_date(#[canceltimestr], 'yyyymmddhh24miss') #else sysdate #end,"
				+ " #if($endtime) to_date(#[endtimestr], 'yyyymmddhh24miss') #elseif($canceltime) trunc(last_day(to_date(#[canceltimestr], 'yyyymmddhh24miss')))+1-1/86400 #else trunc(last_day(sysdate))+1-1/86400 #end, '1', #[province], #[area], #[cancelchannel], 0, 1, #[type], #[orderstatus], #[ordertype],1,'1','',#[channel2],#[staffid],#[departid] )";
		SQLExecutor.insertBean("net3g152", sql, order);
	}

	/**
	 * Evaluates the end-of-month expression also used in cancelOrder against sysdate, giving
	 * 23:59:59 on the last day of the current month. Returns null on a SQL error.
	 */
	public Date getEndtimeOrMonth()
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select trunc(last_day(sysdate))+1-1/86400 from dual";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.executePrepared();
			return pdb.getDate(0, 0);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns 23:59:59 on the day that is days days after the database date. days = 0 gives the
	 * end of today and days = 1 the end of tomorrow. Returns null on a SQL error.
	 */
	public Date getEndtime(int days)
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select trunc(sysdate + ?)+1-1/86400 from dual";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setInt(1, days);
			pdb.executePrepared();
			return pdb.getDate(0, 0);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns 0 when an active (status '0') row exists and 1 when none does. A query error is
	 * passed on unchecked.
	 */
	public int isOrder(String cpid, String spid, String userid)
	{
		// Starts at 1 (not found) and becomes 0 only when the count is positive.
		int isOrder = 1;
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select count(*) from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=? and status='0'";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, spid);
			pdb.setString(3, userid);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) > 0)
				isOrder = 0;
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询用户是否已订购失败", e);
			throw new IllegalStateException(e);
		}
		return isOrder;
	}

	public String findCannotCancelProduct(String cpid, String spid, String userid)
	{
		String sql = "select d.name from td_order_relations a, tb_sp_cp b, tb_sp_info c, tb_sp_config d where a.spid = b.spid and a.spid=c.spid and a.spid=d.spid and (a.province = d.province or d.province = '0') and a.status='0' and d.cancancelorder = '1' and a.cpid=? and a.spid=? and a.userid=? order by d.province desc";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, spid);
			pdb.setString(3, userid);
			pdb.executePrepared();
			if (pdb.size() <= 0)
				return null;
			return pdb.getString(0, 0);
		}
		catch (SQLException e)
		{
			OrderDao.log.error("查询用户是否允许退订失败", e);
			return null;
		}
	}

	/**
	 * Uses the same 0 = found, 1 = not found code as isOrder, but matches an exact orderstatus
	 * instead of status '0'. A query error is only logged, so a failure also returns 1.
	 */
	public int isOrderStatus(String cpid, String spid, String userid, int orderstatus)
	{
		int isOrder = 1;
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select count(*) from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=? and orderstatus=?";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, spid);
			pdb.setString(3, userid);
			pdb.setInt(4, orderstatus);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) > 0)
				isOrder = 0;
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询用户是否已订购失败", e);
		}
		return isOrder;
	}

	/**
	 * Returns 0 when a row with status '1' exists and 1 otherwise; a failed query is logged and
	 * also returns 1.
	 */
	public int isCancelOrder(String cpid, String spid, String userid)
	{
		int result = 1;
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select count(*) from TD_ORDER_RELATIONS where cpid = ? and spid = ? and userid = ? and status = '1'";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, spid);
			pdb.setString(3, userid);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) > 0)
				result = 0;
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询用户是否已订购失败", e);
		}
		return result;
	}

	/**
	 * Counts rows with any status. Returns 0 when any exist and 1 when none do, and also 1 after a
	 * logged error.
	 */
	public int exists(String cpid, String spid, String userid)
	{
		int isOrder = 1;
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select count(*) from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=?";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, spid);
			pdb.setString(3, userid);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) > 0)
				isOrder = 0;
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询用户是否已订购失败", e);
		}
		return isOrder;
	}

	/**
	 * A row counts as valid when its status is not '3' and its endtime is null or has not yet
	 * passed. Returns 0 when one exists and 1 otherwise, including after a logged error.
	 */
	public int isValid(String cpid, String spid, String userid)
	{
		int isValid = 1;
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select count(*) from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=? and status<>'3' and (endtime is null or endtime >= sysdate)";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, spid);
			pdb.setString(3, userid);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) > 0)
				isValid = 0;
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询用户是否有效失败", e);
		}
		return isValid;
	}

	/**
	 * Reads the status of the first row returned for the key. On a SQL error it returns "0", the
	 * same text as an active status.
	 */
	public String getOrderStatus(String cpid, String spid, String userid)
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select status from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=?";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, spid);
			pdb.setString(3, userid);
			pdb.executePrepared();
			return pdb.getString(0, 0);
		}
		catch (SQLException e)
		{
			OrderDao.log.error("查询订购状态失败", e);
			return "0";
		}
	}

	/**
	 * Builds the sync queue from rows whose batchid is null and that are still pending:
	 * syncsucceed is '1', synccount is under 5 and effecttime has passed. The first branch takes
	 * cpids with a syncaddr in TB_CP_ACCOUNT_CONFIG; the second takes cpid and spid pairs of type
	 * '2' in tb_sp_info. Retries back off linearly, so a row must wait more than 60 × synccount
	 * seconds after lastsynctime. After two attempts that is over 120 seconds. A row never synced
	 * passes, because nvl2 substitutes 60 × synccount + 1. Active rows sort by ordertime and the
	 * rest by canceltime. At most 500 rows are read, and an error leaves the list empty.
	 */
	public List<OrderBean> queryUnSync()
	{
		List<OrderBean> list = new ArrayList<OrderBean>();
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select * from (select a.id, a.cpid, a.spid, a.userid, a.ordertime, a.canceltime, a.endtime, a.status, a.province,a.area, a.videoid, a.orderchannel, a.cancelchannel from TD_ORDER_RELATIONS a, TB_CP_ACCOUNT_CONFIG b where a.cpid=b.cpid and b.syncaddr > '0' and syncsucceed='1' and synccount<5 and nvl(effecttime, sysdate - 1)<sysdate and nvl2(lastsynctime, (sysdate-lastsynctime) * 24 * 3600, 60 * synccount + 1) > 60 * synccount and batchid is null"
				+ " union all  select distinct a.id, a.cpid, a.spid, a.userid, a.ordertime, a.canceltime, a.endtime, a.status, a.province,a.area, a.videoid, a.orderchannel, a.cancelchannel from TD_ORDER_RELATIONS a, tb_sp_info b where a.cpid = b.cpid and a.spid = b.spid and b.type='2' and syncsucceed='1' and synccount<5 and (effecttime is null or effecttime<sysdate) and (lastsynctime is null or (sysdate-lastsynctime) * 24 * 3600>60*synccount) and batchid is null) order by decode(status, '0', ordertime, canceltime)";
		try
		{
			// The 0 and 500 arguments limit the read to the first 500 rows of the sorted result.
			pdb.preparedSelect("net3g152", sql, 0, 500);
			list = pdb.executePreparedForList(OrderBean.class);
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询所有未同步的订购关系失败", e);
		}
		return list;
	}

	/**
	 * Same queue and ordering as queryUnSync, but only for rows whose batchid is set.
	 */
	public List<OrderBean> queryUnSync4Batch()
	{
		List<OrderBean> list = new ArrayList<OrderBean>();
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select * from (select a.id, a.cpid, a.spid, a.userid, a.ordertime, a.canceltime, a.endtime, a.status, a.province,a.area, a.videoid, a.orderchannel, a.cancelchannel from TD_ORDER_RELATIONS a, TB_CP_ACCOUNT_CONFIG b where a.cpid=b.cpid and b.syncaddr > '0' and syncsucceed='1' and synccount<5 and nvl(effecttime, sysdate - 1)<sysdate and nvl2(lastsynctime, (sysdate-lastsynctime) * 24 * 3600, 60 * synccount + 1) > 60 * synccount and batchid is not null"
				+ " union all  select distinct a.id, a.cpid, a.spid, a.userid, a.ordertime, a.canceltime, a.endtime, a.status, a.province,a.area, a.videoid, a.orderchannel, a.cancelchannel from TD_ORDER_RELATIONS a, tb_sp_info b where a.cpid = b.cpid and a.spid = b.spid and b.type='2' and syncsucceed='1' and synccount<5 and (effecttime is null or effecttime<sysdate) and (lastsynctime is null or (sysdate-lastsynctime) * 24 * 3600>60*synccount) and batchid is not null) order by decode(status, '0', ordertime, canceltime)";
		try
		{
			pdb.preparedSelect("net3g152", sql, 0, 500);
			list = pdb.executePreparedForList(OrderBean.class);
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询所有未同步的订购关系失败", e);
		}
		return list;
	}

	/**
	 * Each call adds one to synccount, which drives both the five-attempt cap and the backoff in
	 * the sync queries. Passing any succeed value other than '1' takes the row out of those
	 * queues, because they select only syncsucceed '1'. Returns true only when the update ran
	 * without an exception.
	 */
	public boolean updateSyncRecord(String id, String succeed)
	{
		boolean b = false;
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "update TD_ORDER_RELATIONS set synccount=synccount+1,syncsucceed=?,lastsynctime=sysdate where id=?";
		try
		{
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, succeed);
			pdb.setString(2, id);
			pdb.executePrepared();
			b = true;
		}
		catch (Exception e)
		{
			OrderDao.log.error("更新同步信息失败", e);
		}
		return b;
	}

	/**
	 * Selects active rows still flagged issms=1 whose order channel in TB_CHANNEL_org has
	 * allowordersms=0. Returns null on a SQL error rather than an empty list.
	 */
	public List<OrderBean> findNotSmsOrders()
	{
		String sql = "select a.* from TD_ORDER_RELATIONS a, TB_CHANNEL_org b where a.issms=1 and a.orderchannel=b.id and a.status='0' and b.allowordersms=0";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			pdb.preparedSelect("net3g152", sql);
			return pdb.executePreparedForList(OrderBean.class);
		}
		catch (SQLException e)
		{
			OrderDao.log.error("查询订购关系失败", e);
			return null;
		}
	}

	/**
	 * 设置短信状态
	 */
	public void updateSmsOrder(String id)
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		// Clearing issms keeps the row out of later findNotSmsOrders results, and smstime records
		// when that happened.
		String sql = "update TD_ORDER_RELATIONS set issms=0,smstime=sysdate where id=?";
		try
		{
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, id);
			pdb.executePrepared();
		}
		catch (SQLException e)
		{
			OrderDao.log.error("更新短信信息失败", e);
		}
	}

	/**
	 * Marks rows as status '2' when their endtime falls in a month before the current one. yyyymm
	 * strings of equal length compare in calendar order, so a row ending anywhere in last month
	 * qualifies and one ending later this month does not. Rows with a null endtime are never
	 * touched.
	 */
	public void updateHisOrder()
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			String sql = "update TD_ORDER_RELATIONS set status='2', cachesucceed=1 where endtime is not null and to_char(endtime,'yyyymm') < to_char(sysdate, 'yyyymm')"; // 0:订购 1:退订 2:过期
			pdb.preparedUpdate("net3g152", sql);
			pdb.executePrepared();
		}
		catch (Exception e)
		{
			OrderDao.log.error("更新失效记录失败", e);
		}
	}

	/**
	 * 删除预订购
	 */
	public void deletePreOrder(String id)
	{
		// The status '3' condition removes the row only while it is still in that state; if the
		// row has moved on, nothing is deleted and no error is raised.
		String sql = "delete TD_ORDER_RELATIONS where id=? and status='3'";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, id);
			pdb.executePrepared();
		}
		catch (SQLException e)
		{
			OrderDao.log.error("删除预订购失败", e);
		}
	}

	/**
	 * Returns every row with status '3', or null after a logged SQL error.
	 */
	public List<OrderBean> queryPreOrders()
	{
		String sql = "select * from TD_ORDER_RELATIONS where status='3'";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			return pdb.executeSelectForList("net3g152", sql, OrderBean.class);
		}
		catch (SQLException e)
		{
			OrderDao.log.error("查询预订购失败", e);
			return null;
		}
	}

	/**
	 * Oracle date subtraction yields days, so multiplying by 24 × 3600 converts to seconds: half a
	 * day gives 43200. A SQL error is logged and returns 0.
	 */
	public int getPreOrdertimeDiff(String id)
	{
		String sql = "select (sysdate - ordertime) * 24 * 3600 from TD_ORDER_RELATIONS where id=?";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, id);
			pdb.executePrepared();
			return pdb.getInt(0, 0);
		}
		catch (SQLException e)
		{
			OrderDao.log.error("查询预订购失败订购时间差失败", e);
			return 0;
		}
	}

	/**
	 * Filters by user and optionally by comma-separated spid and status lists. A status of null,
	 * "" or "-1" means no status filter. Each value gets its own ? marker, and the values are
	 * bound in the same order the clauses are appended: user first, then spids, then statuses. For
	 * example, spid "'12', 34" becomes "a.spid in (?,?)" bound to 12 and 34. Returns null on a SQL
	 * error.
	 */
	public List<OrderBean> queryOrder(String spid, String usermob, String status)
	{
		String sql = "select a.*, b.spname, sysdate from TD_ORDER_RELATIONS a, TB_SP_INFO b where a.spid = b.spid and a.userid = ?";
		List<String> spids = new ArrayList<String>();
		List<String> statuses = new ArrayList<String>();
		if (StringUtils.isNotEmpty(spid))
		{
			spids = splitValues(spid);
			sql += " and a.spid in (" + placeholders(spids.size()) + ")";
		}
		if (status != null && !status.equals("-1") && !status.equals(""))
		{
			statuses = splitValues(status);
			sql += " and a.status in (" + placeholders(statuses.size()) + ")";
		}
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			pdb.preparedSelect("net3g152", sql);
			int index = 1;
			pdb.setString(index++, usermob);
			for (String value : spids)
			{
				pdb.setString(index++, value);
			}
			for (String value : statuses)
			{
				pdb.setString(index++, value);
			}
			return pdb.executePreparedForList(OrderBean.class);
		}
		catch (SQLException e)
		{
			OrderDao.log.error("查询订购关系失败");
			return null;
		}
	}

	/**
	 * Splits on commas, trims each piece, removes one pair of surrounding single quotes and drops
	 * empty pieces. "'a', ,b" gives [a, b], and "''" is stripped to empty and dropped. The length
	 * check of 2 keeps a lone quote character from being stripped.
	 */
	private static List<String> splitValues(String values)
	{
		List<String> result = new ArrayList<String>();
		for (String part : values.split(","))
		{
			String value = part.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
			{
				value = value.substring(1, value.length() - 1);
			}
			if (value.length() > 0)
			{
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * Joins count question marks with commas: 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String placeholders(int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * The SQL lists spid before userid and cpid, so the binds follow that order rather than the
	 * order of the parameters. Returns 0 when an unexpired row with orderstatus 7 or 9 exists and
	 * 1 otherwise, including after a logged error.
	 */
	public int isOrderExperience(String cpid, String spid, String userid)
	{
		int isOrder = 1;
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select count(1) from TD_ORDER_RELATIONS where spid=? and userid=? and cpid=?  and ORDERSTATUS in (7,9) and (endtime is null or endtime > sysdate)";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, spid);
			pdb.setString(2, userid);
			pdb.setString(3, cpid);
			pdb.executePrepared();
			if (pdb.getInt(0, 0) > 0)
				isOrder = 0;
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询用户是否体验用户", e);
		}
		return isOrder;
	}

	/**
	 * Returns the user's rows that have not ended, with the four time columns formatted in the
	 * database as yyyymmddhh24miss strings before mapping. A failure is logged and leaves the list
	 * empty.
	 */
	public List<OrderBean> findByUser(String userid)
	{
		List<OrderBean> list = new ArrayList<OrderBean>();
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select cpid, spid, userid, to_char(ordertime, 'yyyymmddhh24miss') ordertime, to_char(endtime, 'yyyymmddhh24miss') endtime, to_char(canceltime, 'yyyymmddhh24miss') canceltime, to_char(effecttime, 'yyyymmddhh24miss') effecttime, status, orderchannel, cancelchannel, ordertype, orderstatus,videoid, videoname, type, apptype, province, area, isexperience from TD_ORDER_RELATIONS where userid=? and (endtime is null or endtime > sysdate)";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, userid);
			list = pdb.executePreparedForList(OrderBean.class);
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询所有未同步的订购关系失败", e);
		}
		return list;
	}

	/**
	 * True when the user has a row for this cpid that has started, has not ended and belongs to
	 * one of the fixed spids in the IN list. False when there is none or the query fails.
	 */
	public boolean findbyNetCp(String userid, String cpid)
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select  count(1) from TD_ORDER_RELATIONS where userid=? and (endtime is null or endtime > sysdate) and ordertime <= sysdate  and cpid =? and spid in('21135','82','81','78','79','83')";
		try
		{
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, userid);
			pdb.setString(2, cpid);
			pdb.executePrepared();
			return pdb.getInt(0, 0) > 0;
		}
		catch (Exception e)
		{
			OrderDao.log.error("查询所有未同步的订购关系失败", e);
			return false;
		}
	}

	/** The province of a number's first seven digits (TB_CALLER_AREACODE of net3g), or null. */
	public String getHmdInfo(String callerhead)
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			// Queries the "net3g" source rather than "net3g152"; a SQL error is logged and falls
			// through to the final return null.
			pdb.preparedSelect("net3g", "select PROVINCE from TB_CALLER_AREACODE where callerhead = ?");
			pdb.setString(1, callerhead);
			return pdb.executePreparedForObject(String.class);
		} catch (SQLException e)
		{
			OrderDao.log.error("查询号段省份失败", e);
		}
		return null;
	}

	/** The provinces that may order this spid (TB_PROVINCE_ORDER_CONF of net3g), or null. */
	public String getProvinceOrder(String spid)
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			// Only configuration rows with STATUS '0' count, so a spid without such a row yields
			// null, the same result as a failed query.
			pdb.preparedSelect("net3g", "select PROVINCE from TB_PROVINCE_ORDER_CONF where spid = ? and STATUS = '0'");
			pdb.setString(1, spid);
			return pdb.executePreparedForObject(String.class);
		} catch (SQLException e)
		{
			OrderDao.log.error("查询产品省份限制失败", e);
		}
		return null;
	}

	/** The name of a sub-channel code (TB_CHANNEL_ORG_BOYUAN of net3g), or null. */
	public String getSubchannelname(String subchannelcode)
	{
		PreparedDBUtil pdb = new PreparedDBUtil();
		try
		{
			// Like the other "net3g" lookups, a SQL error is logged and ends in the final return
			// null.
			pdb.preparedSelect("net3g", "select SUBCHANNELNAME from TB_CHANNEL_ORG_BOYUAN where SUBCHANNELCODE = ?");
			pdb.setString(1, subchannelcode);
			return pdb.executePreparedForObject(String.class);
		} catch (SQLException e)
		{
			OrderDao.log.error("查询二级渠道名称失败", e);
		}
		return null;
	}
}
