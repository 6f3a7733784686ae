/*
 * Builds daily CAP reconciliation error reports from two Oracle tables: file rows in
 * net3g.td_cap_ftpsync_order inserted during yesterday (after midnight of day D-1 and before
 * midnight of today D), and real-time notification rows in net3g.td_cap_revsync_order inserted
 * during day D-2. Each method runs one fixed SQL statement through SQLExecutor with no parameters,
 * so its result depends only on sysdate at call time. Detail methods return the offending rows
 * tagged with a modletype label. Count methods return one census per rule code: '1' to '6' for
 * each source and '7' for mismatches between the sources. The methods share no state beyond the
 * singleton and can be called in any order.
 */
package com.meltano.process.dao.spfbDao;

import com.meltano.process.bean.spfbEmail.CapErrorData;
import com.meltano.process.bean.spfbEmail.CapErrorType;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

/**
 *
 * 类描述：CAP对账错误账本信息查询类
 */

public class ErrorCap {
	
	/**
	 * Eagerly created singleton; the private constructor leaves getInstance as the only way to
	 * reach it, and since this is the class's only field, queries carry nothing over between
	 * calls.
	 */
	private static ErrorCap instance = new ErrorCap();
	private ErrorCap(){
	}
	public static ErrorCap getInstance(){
		return instance;
	}

	/**
	 * 查询增量文件数据错误信息
	 */
	public List<CapErrorData> queryCapErrorAdd()throws SQLException {
		// The union all stacks seven rule branches, and a row that breaks several rules appears
		// once per rule. The first five branches only look at filetype 'DAY' rows. The month-end
		// test compares with add_months(trunc(sysdate,'mm'),1) minus one second, which is 23:59:59
		// on the last day of the current month. File update types are '-1' and '-2', so the last
		// branch prefixes the notification type with '-' before comparing. For example, a
		// notification '1' and a file row '-2' with the same number, order and SP product are
		// reported, and the file-side row (aa.*) is returned. Aliases such as TRADE_ID ORDERID and
		// SERIAL_NUMBER MDN rename file columns to the names used for CapErrorData.
		String sql = "select INSERTTIME,FILENAME,FILETYPE,TRADE_ID ORDERID,UPDATE_TYPE updateType,SERIAL_NUMBER MDN,PRODUCT_ID productId " +
				",SP_PRODUCT_ID spProductId,ACCEPT_DATE acceptTime,START_DATE startDate,END_DATE endDate,MODIFY_TAG sourcedeviceID,SP_ID spId" +
				",IN_MODE_CODE inModeCode ,TRADE_STAFF_ID  staffId,TRADE_DEPART_ID departId,modletype\n"+
				"from (\n"+
				"select a.*, '订购时间大于退订时间' as modletype  from net3g.td_cap_ftpsync_order a where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and start_date>end_date\n"+
				"union all\n"+
				"select a.*,'处理时间小于前一天' as modletype  from net3g.td_cap_ftpsync_order a where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and accept_date<trunc(sysdate,'dd')-2\n"+
				"union all\n"+
				"select a.*,'数据状态未知' as modletype  from net3g.td_cap_ftpsync_order a where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and update_type <> '-1' and update_type <> '-2'\n"+
				"union all\n"+
				"select a.* ,' 订购，订购时间小于前一天' as modletype from net3g.td_cap_ftpsync_order a where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and update_type = '-1' and start_date<trunc(sysdate,'dd')-2\n"+
				"union all\n"+
				"select a.*,'订购，退订时间不大于月末' as  modletype from net3g.td_cap_ftpsync_order a where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and update_type='-1' and end_date<=add_months(trunc(sysdate,'mm'),1)-1/(24*60*60)\n"+
				"union all\n"+
				"select bb.*,'增量文件相同订单号多次请求但类型不同' as  modletype from net3g.td_cap_ftpsync_order bb where bb.inserttime>trunc(sysdate,'dd')-1 and bb.inserttime<trunc(sysdate,'dd')\n"+
				"and exists (select aa.id from net3g.td_cap_ftpsync_order aa where inserttime>trunc(sysdate,'dd')-1 and aa.inserttime<trunc(sysdate,'dd')\n"+ 
				"and aa.trade_id=bb.trade_id and aa.sp_product_id=bb.sp_product_id and aa.serial_number=bb.serial_number and aa.update_type<>bb.update_type)\n"+
				"union all\n"+
				"select aa.*,'相同订单号实时通知与增量文件类型不同'  as modletype    from (select * from net3g.td_cap_ftpsync_order where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd')) aa,\n"+ 
				"(select * from net3g.td_cap_revsync_order where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1) bb\n"+
				"where aa.serial_number=bb.mdn and aa.trade_id=bb.order_id and aa.sp_product_id=bb.sp_product_id and aa.update_type<>concat('-',bb.update_type)\n"+
				")";
		List<CapErrorData> list = SQLExecutor.queryList(CapErrorData.class, sql, null);
		// Returns null rather than an empty list when no row breaks any rule, so callers must
		// check for null before iterating.
		return (list.size()>0)?list:null;
	}
	/**
	 * 查询实时通知数据错误信息
	 */

	public List<CapErrorData> queryCapErrorData()throws SQLException {
		// Applies the same seven rules as queryCapErrorAdd to notification rows inserted during
		// day D-2, whose update types are '1' and '2'. nvl turns a null in_mode_code into '2', so
		// those rows still pass the filter excluding 'queryCapOrder'; without it the comparison
		// with null would be unknown and the row would be dropped. The last two branches apply no
		// in_mode_code filter. The duplicate-request branch returns every row of a conflicting
		// group: one order sent as '1' and then as '2' yields both rows. The final branch uses the
		// same join as the file query but returns the notification side (bb.*).
		String sql = "select INSERTTIME,SEQUENCE_ID AS sequenceId,ORDER_ID AS orderId,UPDATE_TYPE AS updateType,MDN "+
					",SP_PRODUCT_ID AS spProductId,ACCEPT_TIME AS acceptTime,START_DATE AS startDate,END_DATE AS endDate,SOURCEDEVICE_ID AS sourcedeviceId,SP_ID AS spId "+ 
					",IN_MODE_CODE AS inModeCode,STAFF_ID AS staffId ,DEPART_ID AS departId,modletype\n"+
					"from (\n"+
					"select a.*,'订购时间大于退订时间' as modletype from net3g.td_cap_revsync_order a  where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and start_date>end_date\n"+
					"union all\n"+
					"select a.*,'处理时间小于前一天' as modletype from net3g.td_cap_revsync_order a where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and accept_time<trunc(sysdate,'dd')-2\n"+
					"union all\n"+
					"select a.*,'数据状态未知' as  modletype from net3g.td_cap_revsync_order a where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and update_type <> '1' and update_type <> '2'\n"+
					"union all\n"+
					"select a.*,'订购，订购时间小于前一天' as modletype  from net3g.td_cap_revsync_order a where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and update_type = '1' and start_date<trunc(sysdate,'dd')-2 \n"+
					"union all\n"+
					"select a.*,'订购，退订时间不大于月末' as modletype  from net3g.td_cap_revsync_order a where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and update_type='1' and end_date<=add_months(trunc(sysdate,'mm'),1)-1/(24*60*60)\n"+
					"union all\n"+
					"select bb.*,'实时通知相同订单号多次请求类型不同' as modletype  from net3g.td_cap_revsync_order bb where bb.inserttime>trunc(sysdate,'dd')-2 and bb.inserttime<trunc(sysdate,'dd')-1\n"+
					"and exists (select aa.id from net3g.td_cap_revsync_order aa where inserttime>trunc(sysdate,'dd')-2 and aa.inserttime<trunc(sysdate,'dd')-1\n"+ 
					"and aa.order_id=bb.order_id and aa.sp_product_id=bb.sp_product_id and aa.mdn=bb.mdn and aa.update_type<>bb.update_type)\n"+
					"union all\n"+
					"select bb.* ,'相同订单号实时通知与增量文件类型不同' as modletype from (select * from net3g.td_cap_ftpsync_order where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd')) aa,\n"+ 
					"(select * from net3g.td_cap_revsync_order where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1) bb\n"+
					"where aa.serial_number=bb.mdn and aa.trade_id=bb.order_id and aa.sp_product_id=bb.sp_product_id and aa.update_type<>concat('-',bb.update_type)\n"+
					")";
		List<CapErrorData> list = SQLExecutor.queryList(CapErrorData.class, sql, null);
		return (list.size()>0)?list:null;
	}
	/**
	 * 查询实时通知错误类型信息	 
	 */
	public List<CapErrorType> queryCapTypeData()throws SQLException {
		// Codes '1' to '5' count the same conditions as the first five branches of
		// queryCapErrorData. Code '6' counts rows rather than orders, so one order sent with two
		// differing types counts 2. Each branch is an aggregate without group by, so the union
		// always yields exactly six rows, with census 0 for any rule nothing matches.
		String sql = "select '1' resultinfo,count(1) census from net3g.td_cap_revsync_order where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and start_date>end_date\n"+
				"union all\n"+
				"select '2' resultinfo,count(1)  census from net3g.td_cap_revsync_order where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and accept_time<trunc(sysdate,'dd')-2\n"+
				"union all\n"+
				"select '3' resultinfo,count(1) census from net3g.td_cap_revsync_order where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and update_type <> '1' and update_type <> '2'\n"+
				"union all\n"+
				"select '4' resultinfo,count(1) census from net3g.td_cap_revsync_order where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and update_type = '1' and start_date<trunc(sysdate,'dd')-2 \n"+
				"union all\n"+
				"select '5' resultinfo,count(1) census from net3g.td_cap_revsync_order where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1 and nvl(in_mode_code,'2')<>'queryCapOrder' and update_type='1' and end_date<=add_months(trunc(sysdate,'mm'),1)-1/(24*60*60)\n"+
				"union all\n"+
				"select '6' resultinfo,count(1) census from net3g.td_cap_revsync_order bb where bb.inserttime>trunc(sysdate,'dd')-2 and bb.inserttime<trunc(sysdate,'dd')-1\n"+
				"and exists (select aa.id from net3g.td_cap_revsync_order aa where inserttime>trunc(sysdate,'dd')-2 and aa.inserttime<trunc(sysdate,'dd')-1\n"+ 
				"and aa.order_id=bb.order_id and aa.sp_product_id=bb.sp_product_id and aa.mdn=bb.mdn and aa.update_type<>bb.update_type)";			
		// Each row fills a CapErrorType from the resultinfo code and its census count.
		List<CapErrorType> list = SQLExecutor.queryList(CapErrorType.class, sql, null);
		return (list.size()>0)?list:null;
	}	
	/**
	 * 查询增量文件错误类型信息	 
	 */
	public List<CapErrorType> queryCapTypeAdd()throws SQLException {
		// Produces the same six codes for file rows inserted yesterday. Codes '1' to '5' require
		// filetype 'DAY', while code '6', like the duplicate branch of queryCapErrorAdd, does not
		// filter on filetype.
		String sql = "select '1' resultinfo,count(1) census from net3g.td_cap_ftpsync_order where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and start_date>end_date\n"+
				"union all\n"+
				"select '2' resultinfo,count(1) census from net3g.td_cap_ftpsync_order where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and accept_date<trunc(sysdate,'dd')-2\n"+
				"union all\n"+
				"select '3' resultinfo,count(1) census from net3g.td_cap_ftpsync_order where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and update_type <> '-1' and update_type <> '-2'\n"+
				"union all\n"+         
				"select '4' resultinfo,count(1) census from net3g.td_cap_ftpsync_order where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and update_type = '-1' and start_date<trunc(sysdate,'dd')-2\n"+
				"union all\n"+
				"select '5' resultinfo,count(1) census from net3g.td_cap_ftpsync_order where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd') and filetype='DAY' and update_type='-1' and end_date<=add_months(trunc(sysdate,'mm'),1)-1/(24*60*60)\n"+
				"union all\n"+
				"select '6' resultinfo,count(1) census from net3g.td_cap_ftpsync_order bb where bb.inserttime>trunc(sysdate,'dd')-1 and bb.inserttime<trunc(sysdate,'dd')\n"+
				"and exists (select aa.id from net3g.td_cap_ftpsync_order aa where inserttime>trunc(sysdate,'dd')-1 and aa.inserttime<trunc(sysdate,'dd')\n"+ 
				"and aa.trade_id=bb.trade_id and aa.sp_product_id=bb.sp_product_id and aa.serial_number=bb.serial_number and aa.update_type<>bb.update_type) ";

		List<CapErrorType> list = SQLExecutor.queryList(CapErrorType.class, sql, null);
		return (list.size()>0)?list:null;
	}
	
	/**
	 * 双方正确数据对比不一致信息	 
	 */
	public CapErrorType queryCapEight()throws SQLException{
		// Code '7' counts join pairs, not distinct orders: one file row matching two notification
		// rows of a different type gives census 2. Neither side is filtered by filetype or
		// in_mode_code, unlike most per-source rules.
		String sql = "select '7' resultinfo,count(1)  census from (select * from net3g.td_cap_ftpsync_order where inserttime>trunc(sysdate,'dd')-1 and inserttime<trunc(sysdate,'dd')) aa,\n"+
				"(select * from net3g.td_cap_revsync_order where inserttime>trunc(sysdate,'dd')-2 and inserttime<trunc(sysdate,'dd')-1) bb\n"+
				"where aa.serial_number=bb.mdn and aa.trade_id=bb.order_id and aa.sp_product_id=bb.sp_product_id and aa.update_type<>concat('-',bb.update_type)";
		// The aggregate always produces exactly one row, with census 0 when no pair mismatches,
		// which is why a single object is read here instead of a list.
		return SQLExecutor.queryObject(CapErrorType.class, sql, null);
	}	
}
