/*
 * Reconciles points orders against a partner's check records in the "wo-video" database, using a
 * single shared instance. The partner's records are upserted into TD_POINTS_ORDER_CHECK by order
 * number. compare then diffs the check rows inserted today against the local TD_POINTS_ORDER_REC
 * rows for one finish day, and the differences can be saved with intoBillErrror. successCount
 * counts today's check rows that have no error row. The other methods upsert the bill log and read
 * failed bill files and the active FTP settings. Because compare and successCount only see check
 * rows inserted on the current calendar day, intoRequest must run the same day, and successCount
 * is only accurate after intoBillErrror.
 */
package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.CheckResponse;
import com.meltano.process.bean.ftpBean.PointsBill;
import com.meltano.process.bean.ftpBean.PointsBillFtpInfo;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CheckOrderDao {
	
	/**
	 * Database name passed to every SQLExecutor call in this class.
	 */
	private static final String DB = "wo-video";
	private static Logger logger = Logger.getLogger(CheckOrderDao.class);
	private static Logger transferlogger = Logger.getLogger("checkaccount");
	/**
	 * Created eagerly when the class loads; the private constructor keeps getInstance the only way
	 * in.
	 */
	private static CheckOrderDao instance = new CheckOrderDao();
	
	private CheckOrderDao() {}

	public static CheckOrderDao getInstance(){
		return instance;
	}
	
	/**
	 * 保存对方对账数据
	 */
	public void intoRequest(List<CheckResponse> requestList) throws SQLException {
		// Upserts by order number, so a repeated order number overwrites the earlier row. The
		// update also resets inserttime to sysdate, which brings that row back into today's window
		// for compare and successCount. Account is trimmed on both sides, and both times must be
		// yyyymmddhh24miss strings.
		String sql = "merge into net3g.TD_POINTS_ORDER_CHECK a                "              +
				" using (select #[orderNo] ORDERNO from dual) b               "           +
				" on(a.ORDERNO=b.ORDERNO  )                                 " +
				" when matched then update SET ID = #[orderId], USERID = ltrim(rtrim(#[account])), spid=#[goodsCode],resultcode=#[orderStatus],finishtime=TO_DATE(#[finishTime],'yyyymmddhh24miss'),ordertime=TO_DATE(#[orderTime],'yyyymmddhh24miss'),inserttime=sysdate" +
				" when not matched then insert (ID,USERID,SPID,ORDERNO,RESULTCODE,INSERTTIME,FINISHTIME,ORDERTIME)" +
				"values(#[orderId],ltrim(rtrim(#[account])),#[goodsCode],#[orderNo],#[orderStatus],sysdate,TO_DATE(#[finishTime],'yyyymmddhh24miss'),TO_DATE(#[orderTime],'yyyymmddhh24miss'))";
		
		// Any failure is logged and rethrown, so the caller does not proceed as if the batch were
		// saved.
		try {
			// insertBeans binds each #[name] placeholder from the matching property of every bean
			// in the list.
			SQLExecutor.insertBeans(DB,sql, requestList);
		} catch (Exception e) {
			logger.error("保存对账数据失败",e);
			throw new SQLException(e);
		}
	}
	
	/**
	 * 差异数据本地对比
	 * @throws SQLException
	 */
	public List<CheckResponse> compare(CheckResponse response) throws SQLException {
		// Each MINUS yields rows that have no exact twin on the other side. Local resultcodes are
		// first mapped 0→2, 1→1, 2→1 and anything else→3. Check-only rows score t=1 and local-only
		// rows score t=2, then scores are summed per order: 1 gives F104, 2 gives F106, 3 gives
		// F102, and anything else gives F103. For example, an order on both sides whose spid
		// differs yields one row of each, sum 3, so F102. If the ids also differ, the outer CASE
		// turns it into F103.
		String sql = "select s.orderno,(case  when a.id is null then d.id else a.id end)orderId, a.orderTime, " +
				"(case when  a.spid is null then d.spid else a.spid end) goodsCode, " +
				"(case when  a.resultcode is null then d.resultcode else decode(a.resultcode,'0','2','1','1','2','1','3') end)orderStatus, " +
				" (case when  a.userid is null then d.userid else a.userid end)account, a.finishTime, " +
				"(case when s.code='F102' and a.id!=d.id then 'F103' when s.code='F102' and d.resultcode!=a.resultcode then 'F102' else s.code end)as code ," +
				"(case when a.RESULTcode='0' then '' else a.resultinfo end)as failDesc "+
				"from net3g.TD_POINTS_ORDER_REC a " +
				"right join " +
				"(Select orderno, " +
				"(case  when sum(t)='1' then 'F104' when sum(t)='2' then 'F106' when sum(t)='3' then 'F102' else 'F103' end )as code " +
				"from ( " +
				"Select orderno,id,spid,resultcode,userid,1 t from ( " +
				"Select orderno,id,spid,resultcode,userid from net3g.TD_POINTS_ORDER_CHECK  where  inserttime>=trunc(sysdate) and inserttime<trunc(sysdate)+1  and finishtime>=TO_DATE(#[orderTime], 'yyyymmdd') and finishtime<TO_DATE(#[orderTime], 'yyyymmdd')+1 " +
				"minus " +
				"select orderno,id,spid,decode(resultcode,'0','2','1','1','2','1','3') as resultcode,userid from net3g.TD_POINTS_ORDER_REC  where finishtime>=TO_DATE(#[orderTime], 'yyyymmdd') and finishtime<TO_DATE(#[orderTime], 'yyyymmdd')+1 ) " +
				"union " +
				" Select orderno,id,spid,resultcode,userid,2 t from ( " +
				"Select orderno,id,spid,decode(resultcode,'0','2','1','1','2','1','3') as resultcode,userid from net3g.TD_POINTS_ORDER_REC  where finishtime>=TO_DATE(#[orderTime], 'yyyymmdd') and finishtime<TO_DATE(#[orderTime], 'yyyymmdd')+1 " +
				" minus " +
				"select orderno,id,spid,resultcode,userid from net3g.TD_POINTS_ORDER_CHECK  where  inserttime>=trunc(sysdate) and inserttime<trunc(sysdate)+1 and finishtime>=TO_DATE(#[orderTime], 'yyyymmdd') and finishtime<TO_DATE(#[orderTime], 'yyyymmdd')+1) )" +
				"Group by orderno) s  " +
				"on a.ORDERNO=s.orderno " +
				"left join  (select orderno,id,spid,resultcode,userid from net3g.TD_POINTS_ORDER_CHECK  where inserttime>=trunc(sysdate) and inserttime<trunc(sysdate)+1 ) d " +
				"on s.orderno=d.orderno ";		
		// Only #[orderTime] is read from the argument, as a yyyymmdd day. It selects a one-day
		// finishtime window on both tables. Output columns prefer local values and fall back to
		// the check row.
		List<CheckResponse> responses = SQLExecutor.queryListBeanWithDBName(CheckResponse.class,DB, sql, response);
		
		
		// Returns null rather than an empty list when nothing differs, so callers must check for
		// null.
		if(responses != null && responses.size()>0){
			return responses;
		}
		
		return null;
	}
	
	/**
	 *获得成功记录的总数
	 */
	
	public int successCount(String ordertime) throws Exception{
		// The left join with e.orderno is null keeps only check rows that have no error row. Each
		// ? is bound positionally to the same yyyymmdd ordertime.
		String sql= "select count(*) from net3g.TD_POINTS_ORDER_CHECK c  left join net3g.TD_POINTS_BILL_ERROR e on c.orderno=e.orderno where" +
				"  c.inserttime>=trunc(sysdate) " +
				"and c.inserttime<trunc(sysdate)+1  and e.orderno is null and c.finishtime>=TO_DATE(?, 'yyyymmdd') and c.finishtime<TO_DATE(?, 'yyyymmdd')+1" ;
		String count = SQLExecutor.queryFieldWithDBName(DB, sql,new Object[]{ordertime,ordertime});
		// A null or empty result gives 0. A non-numeric string would make parseInt throw.
		if(!StringUtils.isEmpty(count)){
			return Integer.parseInt(count);
		}
		return 0;
	}
	
	/**
	 * 保存差异数据
	 */
	public void intoBillErrror(List<CheckResponse> requestList)throws  SQLException {
		// Upserts by order number. A missing result is stored as '0' through nvl, and BILLDATE is
		// the run date, not the order's date.
		String sql = "merge into net3g.TD_POINTS_BILL_ERROR a                    "                +
				"using (select #[orderNo] ORDERNO from dual) b                     "                +
				"on(a.ORDERNO=b.ORDERNO )                								   " +
				"when matched then update SET CHANNEL=#[channel],BILLDATE=to_char(sysdate,'yyyymmdd'), CODE=#[code],RESULT=nvl(#[result],'0') ,ORDERID = #[orderId], ACCOUNT = #[account], spid=#[goodsCode],ORDERSTATUS=#[orderStatus],finishtime=TO_DATE(#[finishTime],'yyyymmddhh24miss'),ordertime=TO_DATE(#[orderTime],'yyyymmddhh24miss'),ERRORINFO=#[failDesc],INSERTTIME=sysdate" +
				" when not matched then insert (CHANNEL, BILLDATE, CODE, RESULT, ORDERNO, ACCOUNT, ORDERID, ORDERTIME, FINISHTIME,ERRORINFO,ORDERSTATUS,INSERTTIME) " +
				"VALUES (#[channel], to_char(sysdate,'yyyymmdd'), #[code],nvl(#[result],'0'), #[orderNo], #[account], #[orderId], TO_DATE(#[orderTime],'yyyymmddhh24miss'), TO_DATE(#[finishTime],'yyyymmddhh24miss'),#[failDesc],#[orderStatus],sysdate) " ;
		
		try {
			SQLExecutor.insertBeans(DB, sql, requestList);
		} catch (Exception e) {
			logger.error("保存差异数据对账结果失败",e);
			throw new SQLException(e);
		}

	}
	
	/**
	 * 保存对账日志信息
	 */
	public void intoBill(List<PointsBill> requestList) throws SQLException{
		// Upserts by bill file name. Unlike the order tables, loaddate and resultdate must be
		// 'yyyy-mm-dd hh24:mi:ss' strings.
		String sql=" merge into net3g.TD_POINTS_BILL a  using (select #[loadbillfile] loadbillfile from dual) b " +
				" on(a.loadbillfile=b.loadbillfile) " +
				"when matched then update SET CHANNEL = #[channel], BILLDATE = to_char(sysdate,'yyyymmdd'), COUNTS = #[counts], UPLOADPATH = #[uploadpath], BILLSTATUS = #[billstatus], LOADDATE = to_date(#[loaddate],'yyyy-mm-dd hh24:mi:ss'),  RESULTDATE = to_date(#[resultdate],'yyyy-mm-dd hh24:mi:ss'), LOADPATH = #[loadpath], LOADRESFILE = #[loadresfile],  ERRORCODE = #[errorcode], ERRORINFO = #[errorinfo], RESULTCODE = #[resultcode], SUCCESSCOUNTS = #[successcounts],  ERRORCOUNTS = #[errorcounts], DIFFCOUNTS = #[diffcounts] " +
				" when not matched then insert (CHANNEL, BILLDATE, COUNTS, UPLOADPATH, BILLSTATUS, LOADDATE, RESULTDATE, LOADPATH, LOADRESFILE, LOADBILLFILE, ERRORCODE, ERRORINFO, RESULTCODE, SUCCESSCOUNTS, ERRORCOUNTS, DIFFCOUNTS)" +
				" values(#[channel],to_char(sysdate,'yyyymmdd'),#[counts],#[uploadpath],#[billstatus],TO_DATE(#[loaddate],'yyyy-mm-dd hh24:mi:ss'),TO_DATE(#[resultdate],'yyyy-mm-dd hh24:mi:ss'),#[loadpath],#[loadresfile],#[loadbillfile],#[errorcode],#[errorinfo],#[resultcode],#[successcounts],#[errorcounts],#[diffcounts])" ;

		try {
			SQLExecutor.insertBeans(DB, sql, requestList);
		} catch (Exception e) {
			logger.error("保存对账数据结果失败",e);
			throw new SQLException(e);
		}

	}
	
	/**
	 * 查询失败的对账文件名称
	 */
	public List<PointsBill> queryFail() throws Exception {
		// Only loadbillfile is selected, so the other PointsBill properties stay unset.
		String sql="select loadbillfile from net3g.TD_POINTS_BILL where billstatus='2'";
		
		List<PointsBill>  pointsBills = SQLExecutor.queryListBeanWithDBName(PointsBill.class,DB, sql, null);
		// Returns null, not an empty list, when no rows have billstatus '2'.
		if(pointsBills != null && pointsBills.size() >0){
			return pointsBills;
		}
		return null;
	}
	
	
	public PointsBillFtpInfo getFtpInfo() throws Exception{
		// The aliases match the bean's camel-case property names, and only rows with status '0'
		// and jobname 'pointBill' qualify.
		String sql = "select channel,host,port,ftpusername,pwd,localpath,remotedownpath as remoteDownPath,remoteuploadpath as remoteUploadPath from net3g.TB_POINTS_BILL where status='0' and jobname='pointBill' ";
		List<PointsBillFtpInfo> pointsBillFtpInfos = SQLExecutor.queryListBeanWithDBName(PointsBillFtpInfo.class, DB, sql, null);
		
		if(pointsBillFtpInfos != null && pointsBillFtpInfos.size() > 0){
			// With several matching rows only the first is used, and since there is no ORDER BY,
			// which row comes first is not fixed.
			return pointsBillFtpInfos.get(0);
		}
		return null;
	}
	
}
