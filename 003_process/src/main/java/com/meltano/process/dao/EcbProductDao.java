/*
 * Records ECB results. saveLogDao writes a row to tl_ecb_log in net3g, while saveProductInfo
 * writes an EcbProductInfo as an order-sync row in TD_PRODUCT_ORDERSYN in the sdk data source.
 * queryEcb and queryEcbProductByUser read those rows back into EcbProductInfo objects, and each
 * call is one statement with no shared state.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.EcbLogBean;
import com.meltano.process.bean.EcbProductInfo;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class EcbProductDao {
	
	public void saveLogDao(EcbLogBean bean) throws SQLException {
		// The id is the current yyyyMMddhh24miss timestamp joined to the next SEQ_COMMON6 value;
		// the other values come from EcbLogBean properties named by #[name].
		String sql = "insert into tl_ecb_log(id,userid,cpid,spid,resultCode,errorInfo,type,handle,inserttime,times)"
				+ " values(to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[userid],#[cpid],#[spid],#[resultCode],#[errorInfo],#[type]"
				+ ",#[handle],sysdate,#[times])";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	public void saveProductInfo (EcbProductInfo bean ) throws SQLException{
		// ORIGIN is fixed at 3 and several columns are written empty; the discount dates fill both
		// STARTDATE/ENDDATE and DISCNTSTARTDATE/DISCNTENDDATE, so they must be 14-digit
		// yyyymmddhh24miss text.
		String sql = "insert into TD_PRODUCT_ORDERSYN(id,PROVINCECODE,SERIALNUMBER,SERVICECLASSCODE,ORDERSTATE,"
				+ "PRODUCTID,PRODUCTNAME,STARTDATE,ENDDATE,TRADEID,ORDERDATE,DISCNTPRODUCTID,DISCNTPRODUCTNAME,"
				+ "DISCNTPACKAGEID,DISCNTPACKAGENAME,DISCNTORDERSTATE,DISCNTCODE,DISCNTNAME,DISCNTSTARTDATE,DISCNTENDDATE,"
				+ "CHANNELID,ORIGIN,INSERTTIME) values(to_char(sysdate,'yyyyMMddHH24miss')||SEQ_COMMON6.nextval,'',#[userid],'',"
				+ "'',#[userProductId],#[userProductName],to_date(#[discntStartDate],'yyyymmddhh24miss'),to_date(#[discntEndDate],'yyyymmddhh24miss'),'',"
				+ "'',#[productId],#[productName],#[packageCode],#[packageName],#[discntOrderState],#[discntCode],#[discntName],"
				+ "to_date(#[discntStartDate],'yyyymmddhh24miss'),to_date(#[discntEndDate],'yyyymmddhh24miss'),'',3,sysdate) ";
		SQLExecutor.insertBean("sdk", sql, bean);
	}
	
	public EcbProductInfo queryEcb(String id) throws SQLException{
		// Aliases map table columns onto EcbProductInfo property names, with DICNTVALUE becoming
		// discntValue.
		String sql = "select productId,productName,DISCNTPACKAGEID packageCode,DISCNTPACKAGENAME packageName,discntCode,discntName, to_char(discntStartDate,'yyyymmddhh24miss') discntStartDate, to_char(discntEndDate,'yyyymmddhh24miss') discntEndDate,"
				+ "discntOrderState,DICNTVALUE discntValue from TD_PRODUCT_ORDERSYN  where id=?";
		return SQLExecutor.queryObjectWithDBName(EcbProductInfo.class,"sdk", sql, id);
		
	}
	
	public EcbProductInfo queryEcbProductByUser(String userid) throws SQLException{
		// Rows for the number are sorted newest first by inserttime, so the latest sync record
		// comes first.
		String sql = "select DISCNTPACKAGEID  packageCode,DISCNTCODE discntCode,DISCNTPRODUCTID productId,DISCNTORDERSTATE discntOrderState,to_char(DISCNTSTARTDATE,'yyyymmddhh24miss') discntStartDate,"
				+ "to_char(DISCNTENDDATE,'yyyymmddhh24miss') discntEndDate "
				+ "from TD_PRODUCT_ORDERSYN where SERIALNUMBER = ? order by inserttime desc";
		return SQLExecutor.queryObjectWithDBName(EcbProductInfo.class,"sdk", sql, userid);
		
	}
	
	public static void main(String[] args) throws SQLException {
		EcbProductDao dao = new EcbProductDao();
		System.out.println(dao.queryEcb("201712251554356396931").getDiscntCode());
	}
}
