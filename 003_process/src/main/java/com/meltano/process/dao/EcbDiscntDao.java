/*
 * Keeps per-user discount records in TD_DISCNT_INFO in net3g. get maps an EcbProductInfo and a
 * NetOrderBean onto a DiscntInfo, which order and cancel then upsert with an Oracle MERGE keyed on
 * userid, discntid and discnttype. order sets status 0 and clears CANCELTIME, and cancel sets
 * status 1 and stamps CANCELTIME. The query methods read these rows back as a count, a DiscntInfo
 * or an EcbProductInfo.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.DiscntInfo;
import com.meltano.process.bean.EcbProductInfo;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.util.JsonUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class EcbDiscntDao {

	/***
	 * 插入一个办理
	 * 
	 * @param ecbProductInfo
	 * @param orderInfo
	 * @throws SQLException
	 */
	public void order(EcbProductInfo ecbProductInfo, NetOrderBean orderInfo) throws SQLException {
		// Each #[name] marker in the statement is filled from the DiscntInfo property of the same
		// name.
		DiscntInfo discntInfo = get(ecbProductInfo, orderInfo);
		// A matched row is reopened: dates and channel are overwritten and status goes back to 0,
		// while fee, names and package fields keep their stored values; only a new row takes those
		// from discntInfo. Dates must be 14-digit yyyymmddhh24miss text.
		String sql = "merge into TD_DISCNT_INFO a using (select #[userid] userid, #[discntid] discntid,#[discnttype] discnttype  from dual) b on (a.userid = b.userid and a.discntid = b.discntid and a.discnttype = b.discnttype)"
				+ "when matched then update set ordertime=to_date(#[ordertime], 'yyyymmddhh24miss'), endtime=to_date(#[endtime], 'yyyymmddhh24miss'), CANCELTIME='', "
				+ "inserttime=sysdate,status=0,syncstatus=1,orderchannel=#[orderchannel] when not matched then insert (userid,ordertime,endtime,"
				+ "status,orderchannel,discnttype,syncstatus,inserttime,discntid,discntfee,discntName,productId,productName,packageCode,packageName,discntOrderState) values (#[userid],to_date(#[ordertime],'yyyyMMddhh24miss'),to_date(#[endtime],'yyyyMMddhh24miss'),0,#[orderchannel],#[discnttype],1,sysdate,#[discntid],#[discntfee],"
				+ "#[discntName],#[productId],#[productName],#[packageCode],#[packageName],#[discntOrderState]) ";
		SQLExecutor.insertBean("net3g", sql, discntInfo);
	}
	
	/**
	 * Runs cancel for a sample user and discount code against the net3g table.
	 */
	public  static void main (String[] args) throws SQLException{
		EcbDiscntDao dao = new EcbDiscntDao();
		EcbProductInfo ecbProductInfo = new EcbProductInfo();
		ecbProductInfo.setDiscntCode("8244270");
		ecbProductInfo.setDiscntEndDate("20170930235959");
		ecbProductInfo.setDiscntValue("0");
		ecbProductInfo.setDiscntStartDate("20170923235959");
		NetOrderBean orderInfo = new NetOrderBean();
		orderInfo.setUserid("13800000000");
		dao.cancel(ecbProductInfo, orderInfo);
		
	}
	/*****
	 * 取一个discntInfo
	 * 
	 * @param ecbProductInfo
	 * @param orderInfo
	 * @return
	 */
	public DiscntInfo get(EcbProductInfo ecbProductInfo, NetOrderBean orderInfo) {
		System.out.println(JsonUtil.objectToJson(ecbProductInfo));
		System.out.println(JsonUtil.objectToJson(orderInfo));
		DiscntInfo discntInfo = new DiscntInfo();
		discntInfo.setUserid(orderInfo.getUserid());// 用户id
		discntInfo.setDiscntid(ecbProductInfo.getDiscntCode());// 优惠id
		discntInfo.setCancelchannel(orderInfo.getCancelchannel());
		discntInfo.setDiscnttype(ecbProductInfo.getDiscntValue());// 优惠值
		discntInfo.setOrderchannel(orderInfo.getOrderchannel());// 办理渠道
		discntInfo.setOrdertime(ecbProductInfo.getDiscntStartDate());// 开始时间
		discntInfo.setEndtime(ecbProductInfo.getDiscntEndDate());// 结束时间
		discntInfo.setDiscntfee(ecbProductInfo.getDiscntFee());// 办理值
		discntInfo.setDiscntName(ecbProductInfo.getDiscntName());
		discntInfo.setPackageCode(ecbProductInfo.getPackageCode());
		discntInfo.setPackageName(ecbProductInfo.getPackageName());
		discntInfo.setProductId(ecbProductInfo.getProductId());
		discntInfo.setProductName(ecbProductInfo.getProductName());
		discntInfo.setDiscntOrderState(ecbProductInfo.getDiscntOrderState());
		System.out.println(JsonUtil.objectToJson(discntInfo));
		return discntInfo;
	}

	/***
	 * 取消订购
	 * 
	 * @param ecbProductInfo
	 * @param orderInfo
	 * @throws SQLException
	 */
	public void cancel(EcbProductInfo ecbProductInfo, NetOrderBean orderInfo) throws SQLException {
		DiscntInfo discntInfo = get(ecbProductInfo, orderInfo);
		// On a match status becomes 1, CANCELTIME and cancelchannel are set and discntOrderState
		// is taken from the input; with no match a cancelled row is inserted, so a cancel with no
		// earlier order still leaves a record.
		String sql = "merge into TD_DISCNT_INFO a using (select #[userid] userid, #[discntid] discntid,#[discnttype] discnttype  from dual) b on (a.userid = b.userid and a.discntid = b.discntid and a.discnttype = b.discnttype)"
				+ "when matched then update set ordertime=to_date(#[ordertime], 'yyyymmddhh24miss'), endtime=to_date(#[endtime], 'yyyymmddhh24miss'),CANCELTIME=sysdate, "
				+ "status=1,discntOrderState=#[discntOrderState],syncstatus=1,cancelchannel=#[cancelchannel] when not matched then insert (userid,canceltime,ordertime,endtime,"
				+ "status,cancelchannel,discnttype,syncstatus,inserttime,discntid,discntfee,discntName,productId,productName,packageCode,packageName,discntOrderState) values (#[userid],sysdate,to_date(#[ordertime],'yyyyMMddhh24miss'),to_date(#[endtime],'yyyyMMddhh24miss'),1,#[cancelchannel],#[discnttype],1,sysdate,#[discntid],#[discntfee],"
				+ "#[discntName],#[productId],#[productName],#[packageCode],#[packageName],#[discntOrderState]) ";
		// updateBean runs the same MERGE; whether it inserts or updates depends only on the ON
		// clause.
		SQLExecutor.updateBean("net3g", sql, discntInfo);
	}

	public boolean queryByDiscntid(String userid, String discntid, String discnttype, int status)
			throws SQLException {
		String sql = "select count(1) from TD_DISCNT_INFO where userid =? and discntid=? and discnttype= ? and status=?";
		// A null or non-numeric count converts to 0, so that reads as false.
		if (NumberUtils
				.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, userid, discntid, discnttype, status)) > 0) {
			return true;
		}
		return false;

	}

	public DiscntInfo queryByUserid(String userid, String discnttype, int status)
			throws SQLException {
		// Only rows ordered through channel 'H5_ko' are read; dates come back as 14-digit strings.
		String sql = "select to_char(ORDERTIME,'yyyymmddhh24miss') ORDERTIME,to_char(ENDTIME,'yyyymmddhh24miss') ENDTIME,DISCNTID,DISCNTTYPE,discntfee from TD_DISCNT_INFO where orderchannel='H5_ko' and userid =?  and discnttype= ? and status=?";
		return SQLExecutor.queryObjectWithDBName(DiscntInfo.class, "net3g", sql, userid,discnttype, status);

	}
	public DiscntInfo queryByUserid(String userid, String discnttype)
			throws SQLException {
		// Matches a row with no end time or an end time still in the future, whatever its status.
		String sql = "select to_char(ORDERTIME,'yyyymmddhh24miss') ORDERTIME,to_char(ENDTIME,'yyyymmddhh24miss') "
				+ "ENDTIME,DISCNTID,DISCNTTYPE,discntfee,discntOrderState,PACKAGECODE,PRODUCTID,DISCNTTYPE from TD_DISCNT_INFO where  userid =?  and discnttype= ? and (endtime is null or endtime > sysdate)";
		return SQLExecutor.queryObjectWithDBName(DiscntInfo.class, "net3g", sql, userid,discnttype);

	}
	public EcbProductInfo queryProduct(String userid, String discnttype)
			throws SQLException {
		// Aliases rename columns to EcbProductInfo properties; decode gives spid '1040' when
		// discnttype is empty or '0' and '1150' otherwise. Only status 0 rows are read.
		String sql = "select to_char(ORDERTIME,'yyyymmddhh24miss') discntStartDate,to_char(ENDTIME,'yyyymmddhh24miss') discntEndDate,DISCNTID discntCode,DISCNTTYPE discntValue,decode(discnttype,'','1040','0','1040','1150') spid,discntfee discntFee ,discntOrderState,DISCNTNAME,PRODUCTID,PRODUCTNAME,PACKAGECODE, PACKAGENAME from TD_DISCNT_INFO where userid =?  and discnttype= ? and status=0";
		return SQLExecutor.queryObjectWithDBName(EcbProductInfo.class, "net3g", sql, userid,discnttype);
		
	}
}
