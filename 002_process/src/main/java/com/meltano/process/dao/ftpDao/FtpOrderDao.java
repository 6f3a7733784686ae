/*
 * Reads and writes FTP order-sync data through the "wo-video" connection pool: permission-control
 * user lists, channel FTP order rows and their DQ rows, processed-file records and error records.
 * Callers reach it only through the eagerly built singleton, and each method opens its own
 * PreparedDBUtil, so no connection state is kept between calls. Most query methods return null
 * when a statement fails, and the single-row inserts return 0 on success or 1 on failure.
 * queryFtpFilename and insertFtpFilename pair up to skip files already parsed, and
 * updatePersimissionStatus clears the same permission rows that queryPersimission selects.
 */
package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.FtpDownloadFileInfo;
import com.meltano.process.bean.ftpBean.FtpErrorInfo;
import com.meltano.process.bean.ftpBean.FtpOrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FtpOrderDao {
	private static Logger logger = Logger.getLogger(FtpOrderDao.class);
	/**
	 * Built when the class loads; the private constructor leaves getInstance as the only way to
	 * obtain a DAO.
	 */
	private static FtpOrderDao instance =new FtpOrderDao();
	private FtpOrderDao(){
		
	}
	public static FtpOrderDao getInstance(){
		return instance;
	}
	/**
	 *老用户批量用户审批
	 * @return
	 */
	public List<FtpOrderBean> queryOrder() {
		// trunc drops the time part, so only users inserted on the previous calendar day match;
		// the to_char comparison works as text because the fixed-width yyyymmddhh24 digits sort in
		// time order.
		String sql = "select userid from TD_PERMISSION_CONTROL  where usertype = 1 and trunc(sysdate-1)=trunc(inserttime) and "+
		"userid not  in (select userid from td_order_relations where productid ='21156' and status in(0,1) and to_char(ordertime,'yyyymmddhh24')>='2016050815')";
		try{
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("wo-video", sql);
			return pdb.executePreparedForList(FtpOrderBean.class);
		}catch(Exception e){
			e.printStackTrace();
			// Null rather than an empty list signals a failed query, so callers must tell the two
			// apart.
			return null;
		}
	}

	public int insertOrder(FtpOrderBean bean) {
		PreparedDBUtil pdb = new PreparedDBUtil();
		// The id is the current time to the second joined with the next SEQ_COMMON6 value; the
		// nine setString indices follow the column list after id, so both must change together.
		String sql = "insert into td_channel_ftp_order (id, userid, ordertime, inserttime, status, type, filename, synctime, channel, squenceid) values (to_char(sysdate,'yyyyMMddHH24miss')||SEQ_COMMON6.nextval,?,?,?,?,?,?,?,?,?)";
		try {
			pdb.preparedUpdate("wo-video", sql);
			pdb.setString(1,bean.getUserid());
			pdb.setString(2,bean.getOrdertime());
			pdb.setString(3,bean.getInserttime());
			pdb.setString(4,bean.getStatus());
			pdb.setString(5,bean.getType());
			pdb.setString(6,bean.getFilename());
			pdb.setString(7,bean.getSynctime());
			pdb.setString(8,bean.getChannel());
			pdb.setString(9,bean.getSquenceid());
			pdb.executePrepared();
		} catch (Exception e) {
			logger.error("保存FTP订购关系日志失败", e);
			// The failure is logged and reported as 1 instead of being thrown.
			return 1;
		}
		return 0;
	}

	/**
	 * 批量入库数据
	 * @throws SQLException 
	 */
	public void insertOrderList(List<FtpOrderBean> orderList,String province) throws SQLException {
		// A null orderList fails here with a NullPointerException before any insert.
		System.out.println("批量入库数据条数orderList=>" + orderList.size()+" , 类型province=>"+province);
		for(FtpOrderBean bean:orderList){
			// DQ rows are joined to their order row by id, so province "4" orders take theirs here.
			if ("4".equals(province)){
				bean.setId(SQLExecutor.queryFieldWithDBName("wo-video", "select to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval from dual"));
			}
		}
		// Each #[name] is filled from the bean property of that name; nvl keeps an id already set
		// on the bean and otherwise generates one, and the date fields must be 14-digit
		// yyyyMMddHH24miss strings for to_date.
		String sql = "insert into TD_CHANNEL_FTP_ORDER (id, userid, ordertime, inserttime, status, type, filename, synctime, channel, squenceid,CANCELTIME,UPDATETYPE,PRODUCTID,ELEMENTID) values (nvl(#[id],to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval),#[userid],to_date(#[ordertime], 'yyyyMMddHH24miss'),to_date(#[inserttime], 'yyyyMMddHH24miss'),#[status],#[type],#[filename],#[synctime],#[channel],#[squenceid],to_date(#[canceltime], 'yyyyMMddHH24miss'),#[updatetype],#[productId],#[elementId])";
		// Every bean in the list is inserted by one call, and a failure reaches the caller as
		// SQLException.
		SQLExecutor.insertBeans("wo-video",sql, orderList);
		if ("4".equals(province)){
			 // These DQ rows reuse the same beans, so each gets the id assigned in the loop above;
			 // that loop must run before both inserts for the rows to join on id.
			 sql = "insert into TD_CHANNEL_FTP_DQ(id,PROVINCECODE,NETTYPECODE,ORDERID)values(#[id],#[provinceCode],#[nettypeCode],#[orderId])";
			 //使用#[]不能在sql语句添加‘’
			 SQLExecutor.insertBeans("wo-video",sql, orderList);
		}
	}
	/**
	 * 各省获取人退订
	 * @param channel
	 * @return
	 */
	public List<FtpOrderBean> queryProvinceBack(String channel,int tp) {
		// Only type 1 rows for this channel whose ordertime falls on the previous calendar day are
		// returned.
		String sql = "select  * from TD_CHANNEL_FTP_ORDER where type =1 and trunc(ordertime) =trunc(sysdate-1) and channel = ?";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("wo-video", sql);
		pdb.setString(1, channel);
		return pdb.executePreparedForList(FtpOrderBean.class);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 点球退订
	 * @param channel
	 * @return
	 */
	public List<FtpOrderBean> queryDqBack(String channel,int tp) {
		// A row is returned only when it has a matching DQ row and its RESULT and ISTIMEOUT are
		// both 1; tp is bound as an int against TYPE.
		String sql = "select orders.*,DQ.PROVINCECODE,DQ.NETTYPECODE,DQ.ORDERID from td_channel_ftp_order orders,TD_CHANNEL_FTP_DQ dq where dq.id = orders.id and  orders.channel = ? and orders.TYPE = ? and orders.RESULT = 1 and orders.ISTIMEOUT=1";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("wo-video", sql);
		pdb.setString(1,channel);
		pdb.setInt(2,tp);
		return pdb.executePreparedForList(FtpOrderBean.class);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 查询记录表，判断文件名是否已经解析过
	 * @param fileName
	 * @return
	 */
	public List<FtpDownloadFileInfo> queryFtpFilename(String fileName) {
		// An empty list means the file has not been recorded yet; null means the lookup failed.
		String sql = "select FILENAME from TD_FTP_FILERECORD where FILENAME = ?";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("wo-video", sql);
		pdb.setString(1,fileName);
		return pdb.executePreparedForList(FtpDownloadFileInfo.class);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 插入文件名进入记录表
	 * @param fileName
	 * @return
	 */
	public int insertFtpFilename(String fileName,String channel) {
		// No column list is given, so the values must follow the table's own column order:
		// generated id, file name, current time, channel.
		String sql = "insert into TD_FTP_FILERECORD values(to_char(sysdate,'yyyyMMddHH24miss')||SEQ_COMMON6.nextval,?,sysdate,?)";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedUpdate("wo-video", sql);
		pdb.setString(1, fileName);
		pdb.setString(2, channel);
		pdb.executePrepared();
		return 0;
		}catch(Exception e){
			e.printStackTrace();
			return 1;
		}
	}
	
	/**
	 * 查询审批表
	 */
	public List<FtpOrderBean> queryPersimission() {
		// UNION drops duplicate user ids when a user meets both conditions.
		String sql = "select userid from TD_PERMISSION_CONTROL where result = 1 "
				+ "union select userid from TD_PERMISSION_CONTROL where usertype = 1 and result =2 and trunc(sysdate -1)=trunc(inserttime)";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("wo-video", sql);
		return pdb.executePreparedForList(FtpOrderBean.class);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public void updatePersimissionStatus() {
		// These are the conditions queryPersimission reads, so running this first would leave that
		// query with no result-1 rows and none of the previous day's result-2 rows; failures are
		// rethrown unchecked.
		String sql = "update TD_PERMISSION_CONTROL set RESULT='0' where result = '1' or "
				+ "(usertype = 1 and trunc(inserttime) = trunc(sysdate-1) and result ='2')";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedUpdate("wo-video", sql);
		pdb.executePrepared();
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}
	
	public void updatePersimissionResult(String userid, String result) {
		String sql = "update TD_PERMISSION_CONTROL set UPDATETIME = sysdate";
		// An empty result updates only UPDATETIME and shifts userid to parameter 1; a null result
		// is not equal to "", so the RESULT clause is still added.
		if (!"".equals(result)) {
			sql += ",RESULT = ?";
		}
		sql += " where USERID = ?";

		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("wo-video", sql);
			if (!"".equals(result)) {
				pdb.setString(1, result);
				pdb.setString(2, userid);
			} else {
				pdb.setString(1, userid);
			}
			pdb.executePrepared();
		} catch (Exception e) {
			// Errors are printed and dropped, so callers cannot tell whether the row changed.
			e.printStackTrace();
		}
	}
	public List<FtpOrderBean> query17woBack() {
		// Selects type 2, RESULT 1 users from the four spfb1 to spfb4 channels.
		String sql = "select userid from  TD_PERMISSION_CONTROL where CHANNEL in('spfb1','spfb2','spfb3','spfb4') and type =2 and RESULT=1";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("wo-video", sql);
		return pdb.executePreparedForList(FtpOrderBean.class);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public List<FtpOrderBean> queryCqBack() {
		// Same filter as query17woBack, limited to channel spfb5.
		String sql = "select userid from  TD_PERMISSION_CONTROL where CHANNEL ='spfb5' and type =2 and RESULT=1";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("wo-video", sql);
		return pdb.executePreparedForList(FtpOrderBean.class);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public int insertFtpErrorInfo(FtpErrorInfo info) {
		// Positional insert with no column list: generated id, user id, file name, reason,
		// channel, then the current time.
		String sql = "insert into TD_FTP_ERRORINFO values(to_char(sysdate,'yyyyMMddHH24miss')||SEQ_COMMON6.nextval,?,?,?,?,sysdate)";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedUpdate("wo-video", sql);
		pdb.setString(1,info.getUserid());
		pdb.setString(2,info.getFilename());
		pdb.setString(3,info.getReason());
		pdb.setString(4,info.getChannel());
		pdb.executePrepared();
		return 0;
		}catch(Exception e){
			e.printStackTrace();
			return 1;
		}
	}
	public List<FtpOrderBean> queryResultByuid(List<String> ulist) {
		// One placeholder per id, closed on the last one; three ids give "not in(?,?,?)".
		String sql = "select userid from TD_PERMISSION_CONTROL where userid not in(";
		for(int i=0;i<ulist.size();i++){
			if (i == ulist.size()-1){
				sql+="?)";
			}else{
				sql+="?,";
			}
			
		}
		// With an empty list the clause would stay as an unclosed "not in(", so a where 1=1 prefix
		// is used instead so the type filter below can still be appended.
		if (ulist.isEmpty()){
			sql = "select userid from TD_PERMISSION_CONTROL where 1=1";
		}
		sql+=" and type = 2";
		try{
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("wo-video", sql);
		for(int i=0;i<ulist.size();i++){
			// JDBC parameters start at 1, hence i+1; nothing is bound for an empty list.
			pdb.setString(i+1, ulist.get(i));
		}
		return pdb.executePreparedForList(FtpOrderBean.class);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Inserts one sample bean with province "4", which writes both a TD_CHANNEL_FTP_ORDER row and
	 * a TD_CHANNEL_FTP_DQ row.
	 */
	public static void main(String[] args){
		FtpOrderDao dao = getInstance();
		FtpOrderBean bean = new FtpOrderBean();
		bean.setUserid("13000000000");
		bean.setInserttime("20190813151645");
		bean.setStatus("1");
		bean.setType("6");
		bean.setId("201908130000001");
		bean.setOrderId("busi201908130000001");
		bean.setFilename("kkkk");
		bean.setSynctime("");
		bean.setChannel("9");
		bean.setSquenceid("");
		bean.setProductId("8002514");
		bean.setProvinceCode("031");
		bean.setNettypeCode("1");
		bean.setUpdatetype(1);
		bean.setOrdertime("20190812234541");
		bean.setCanceltime("20190812234541");
		List<FtpOrderBean> list = new ArrayList<FtpOrderBean>();
		list.add(bean);
		try {
			System.out.println("开始添加==============================");
			dao.insertOrderList(list, "4");
			System.out.println("添加成功==============================");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
