/*
 * Data access for order relations in the "sdk" datasource, plus two province lookups in "net3g".
 * queryOrderList reads an existing relation. order either inserts a new relation or re-activates
 * an existing row by id. cancelOrder marks a row cancelled, and insertOrderLog records each
 * attempt with its error code in a log table. The write methods wrap SQLException in
 * ServiceException, so callers see an unchecked failure, while the two province lookups print the
 * error and return null. Times travel as yyyymmddhh24miss strings and are converted with to_date
 * inside the SQL.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.SDKOrderInfo;
import com.meltano.process.bean.SdkOrderBean;
import com.meltano.process.exception.ServiceException;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class SdkOrderDao {

	/**
	 * Sorting by id descending puts the highest-id relation first when the user has several rows
	 * for the same cpid and product.
	 */
	public SdkOrderBean queryOrderList(String userid,String cpid,String productid) {
		String sql = "select id,productid,status,userid,to_char(ordertime,'yyyymmddhh24miss') ordertime,to_char(canceltime,'yyyymmddhh24miss') canceltime,orderchannel,cancelchannel from td_order_relations where cpid='youtu' and userid=? and cpid = ? and productid = ? order by id desc";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("sdk", sql);
			pdb.setString(1, userid);
			pdb.setString(2, cpid);
			pdb.setString(3, productid);
			return pdb.executePreparedForObject(SdkOrderBean.class);
		} catch (SQLException e) {
			throw new ServiceException("查询订购关系失败", e);
		}
	}

	/**
	 * When isCancle is false, a new row is inserted under the caller-supplied id. When it is true,
	 * the row with that id is overwritten so that a cancelled relation becomes active again, with
	 * a fresh order time, channel and status.
	 */
	public void order(SDKOrderInfo orderInfo,boolean isCancle){
		String sql = "";
		if(!isCancle){
			// Besides the 18 bound values, the insert sets effectivetime from the database clock,
			// leaves endtime empty, sets status to '0', sets synccount to 0 and syncsucceed to 1,
			// and sets cachesucceed to '1'. The setter indexes below must stay aligned with this
			// column order.
			sql = "insert into td_order_relations(id,cpid,productId,appid,userid,ordertime,effectivetime,endtime,status,orderChannel,synccount,syncsucceed,type,sectionid,videoid,videoname,videourl,videotag,videoimage,appType,orderStatus,province,area,cachesucceed)"
					+"values(?,?,?,?,?,to_date(?,'yyyymmddhh24miss'),sysdate,'','0',?,0,1,?,?,?,?,?,?,?,?,?,?,?,'1')";
			PreparedDBUtil pdb = new PreparedDBUtil();
			try {
				pdb.preparedInsert("sdk", sql);
				pdb.setString(1, orderInfo.getId());
				pdb.setString(2, orderInfo.getCpid());
				pdb.setString(3, orderInfo.getProductId());
				pdb.setString(4, orderInfo.getAppid());// appid
				pdb.setString(5, orderInfo.getUserid());
				// ordertimestr must be a 14-character yyyymmddhh24miss string; otherwise to_date
				// fails and the insert surfaces as a ServiceException.
				pdb.setString(6, orderInfo.getOrdertimestr());
				pdb.setString(7, orderInfo.getOrderChannel());
				pdb.setInt(8, orderInfo.getType());
				pdb.setString(9, orderInfo.getSectionId());//sectionId
				pdb.setString(10, orderInfo.getVideoId());//videoId
				pdb.setString(11, orderInfo.getVideoName());//videoName
				pdb.setString(12, orderInfo.getVideoUrl());//videoUrl
				pdb.setString(13, orderInfo.getVideoTag());//videoTag
				pdb.setString(14, orderInfo.getVideoImage());//videoImage
				pdb.setString(15, orderInfo.getAppType());//appType
				pdb.setInt(16, orderInfo.getOrderStatus());//orderStatus
				pdb.setString(17, orderInfo.getProvince());//province
				pdb.setString(18, orderInfo.getArea());//area
				pdb.executePrepared();
			} catch (SQLException e) {
				throw new ServiceException("订购失败", e);
			}
		}else{
			// updateBean binds each #[name] marker by name from orderInfo's properties, so
			// SDKOrderInfo must expose orderChannel, status, appType, ordertimestr, orderStatus
			// and id. Blanking canceltime, endtime and cancelChannel undoes an earlier cancel.
			sql = "update td_order_relations set canceltime='',endtime='',synccount=0,syncsucceed='1',lastsynctime='',orderChannel=#[orderChannel],status=#[status],appType=#[appType],ordertime=to_date(#[ordertimestr],'yyyymmddhh24miss'),effectivetime=sysdate,cancelChannel='',orderStatus=#[orderStatus],cachesucceed='1' where id=#[id]";
			try {
				SQLExecutor.updateBean("sdk", sql, orderInfo);
			} catch (SQLException e) {
				throw new ServiceException("订购失败", e);
			}
		}
	}

	public void insertOrderLog(SDKOrderInfo orderInfo, String errorcode,String errorinfo, String ip) {
		// The log id is a 14-digit timestamp followed by the next SEQ_COMMON6 value, the same
		// scheme that SysDao.getID produces.
		String sql = "insert into tl_order_log (id,userid, cpid, productid,appid, type,channel, errorcode, errorinfo, inserttime, origin, ip,status,province,area,apptype) values "
				+ "(to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval, ?,?,?,?,?,?,?,?,sysdate,?,?,?,?,?,?)";
		PreparedDBUtil pdb = new PreparedDBUtil();
		String channel = null;
		// Status "0" counts as an order and any other value, including null, as a cancel; this
		// decides which channel is logged.
		if ("0".equals(orderInfo.getStatus())) {
			channel = orderInfo.getOrderChannel();
		} else {
			channel = orderInfo.getCancelChannel();
		}
		try {
			pdb.preparedInsert("sdk", sql);
			pdb.setString(1, orderInfo.getUserid());
			pdb.setString(2, orderInfo.getCpid());
			pdb.setString(3, orderInfo.getProductId());
			pdb.setString(4, orderInfo.getAppid());
			pdb.setInt(5, orderInfo.getType());
			pdb.setString(6, channel);
			pdb.setString(7, errorcode);
			pdb.setString(8, errorinfo);
			// The origin column falls back to cpid when the chosen channel is null or empty.
			pdb.setString(9, StringUtils.isEmpty(channel) ? orderInfo.getCpid() : channel);
			pdb.setString(10, ip);
			pdb.setString(11, orderInfo.getStatus());
			pdb.setString(12, orderInfo.getProvince());
			pdb.setString(13, orderInfo.getArea());
			pdb.setString(14, orderInfo.getAppType());
			pdb.executePrepared();
		} catch (SQLException e) {
			throw new ServiceException("保存订购日志失败", e);
		}
	}

	@SuppressWarnings("unchecked")
	public void cancelOrder(SDKOrderInfo orderInfo){
		// The #if blocks are expanded before binding. When endtime is set, endtimestr is used.
		// Otherwise endtime becomes the last second of the cancel month: trunc(last_day(x)) is
		// midnight of the last day, +1 moves to the next midnight, and -1/86400 steps back one
		// second to 23:59:59. The appid filter is added only when appid is non-empty, and id is
		// always part of the filter.
		String sql = "update td_order_relations set canceltime=to_date(#[canceltimestr],'yyyymmddhh24miss'),#if($endtime && !$endtime.equals(\"\")) endtime=to_date(#[endtimestr],'yyyymmddhh24miss') #else endtime=trunc(last_day(to_date(#[canceltimestr],'yyyymmddhh24miss')))+1-1/86400 #end,synccount=0,syncsucceed='1',orderStatus=#[orderStatus],cancelChannel=#[cancelChannel],status=#[status],appType=#[appType],cachesucceed='1' where cpid=#[cpid] #if($appid && !$appid.equals(\"\")) and appid=#[appid] #end and productId=#[productId] and userid=#[userid] and id=#[id]";
		try {
			SQLExecutor.updateBean("sdk", sql, orderInfo);
		} catch (SQLException e) {
			throw new ServiceException("退订失败", e);
		}
	}

	/**
	 * Looks up the province for a caller-number prefix. A query failure is printed and yields
	 * null, so callers must handle a null result.
	 */
	public String getHmdInfo(String callerhead) {
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select PROVINCE from TB_CALLER_AREACODE where callerhead = ?";
		try {
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, callerhead);
			return pdb.executePreparedForObject(String.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the province from the active (STATUS '0') configuration for the spid, or null after
	 * printing the stack trace if the query fails.
	 */
	public String getProvinceOrder(String spid) {
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select  PROVINCE from  TB_PROVINCE_ORDER_CONF where spid=? and  STATUS='0'";
		try {
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, spid);
			return pdb.executePreparedForObject(String.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
