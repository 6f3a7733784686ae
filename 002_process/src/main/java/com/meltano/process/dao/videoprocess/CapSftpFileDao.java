/*
 * Records the names of downloaded files in TD_VIDEO_FTP_FILERECORD and checks whether a name was
 * already recorded. It also writes parsed order rows into TD_CAP_FTPSYNC_ORDER, one bean or a
 * batch at a time. Every method runs against the "net3g152" pool and builds its own statement, so
 * the shared singleton keeps no state between calls. Recording a file name only logs SQL errors,
 * while the existence check and the order inserts pass them on to the caller.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.videoprocess.CapSftpFileBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 管理下载文件记录
 *
 */
public class CapSftpFileDao {
	private static Logger logger = Logger.getLogger(CapSftpFileDao.class);
	/**
	 * Created eagerly when the class loads; the private constructor makes getInstance the only way
	 * to reach it.
	 */
	private static CapSftpFileDao instance = new CapSftpFileDao();
	
	private CapSftpFileDao()
	{
		
	}
	
	public static CapSftpFileDao getInstance()
	{
		return instance;
	}
	
	/**
	 * 添加文件记录
	 * @param fileName
	 */
	public void addFileNameRec(String fileName, String type)
	{
		try
		{
			// The ID is the 14-digit yyyyMMddHH24miss timestamp with the next SEQ_COMMON6 value
			// appended, so IDs sort by insert time first.
			String sql = "insert into TD_VIDEO_FTP_FILERECORD(ID, FILENAME, INSERTTIME, TYPE) values(to_char(sysdate,'yyyyMMddHH24miss')||SEQ_COMMON6.nextval,?,sysdate,?)";
			PreparedDBUtil pdb = new PreparedDBUtil();
			
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, fileName);
			pdb.setString(2, type);
			
			pdb.executePrepared();
		}
		catch(SQLException e)
		{
			// The failure is only logged, so the caller cannot tell that the record was not
			// written.
			e.printStackTrace();
			logger.error("添加记录到下载文件记录表出现异常，" + e.getMessage());
		}
	}
	
	/**
	 * 查询文件是否存在
	 * @param filename
	 */
	public boolean hasExistsFile(String filename, String type)
	{
		// Stays false when no row matches; when the query throws, an exception is raised instead
		// of reading as "not recorded".
		boolean result = false;
		try
		{
			String sql = "SELECT COUNT(1) CNT FROM TD_VIDEO_FTP_FILERECORD WHERE FILENAME = ? AND TYPE = ? ";
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, filename);
			pdb.setString(2, type);
			pdb.executePrepared();
			// COUNT always returns exactly one row, so reading row 0 is valid even when no file
			// matches, in which case cnt is 0.
			int cnt =  pdb.getInt(0, "CNT");
			System.out.println(cnt);
			if(cnt > 0)
			{
				result = true;
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			logger.error("查询文件是否存在出现异常，" + e.getMessage());
			throw new IllegalStateException("查询文件是否存在出现异常，" + e.getMessage(), e);
			
		}
		return result;
	}
	
	/**
	 * 将Sftp下载的订单文件录入TD_CAP_FTPSYNC_ORDER表
	 * @throws SQLException 
	 */
	public void addCapStfpInfo(CapSftpFileBean bean) throws SQLException {
		// SQLExecutor binds each #[name] placeholder from the bean property of that name. The
		// three date properties must be strings in yyyy-mm-dd hh24:mi:ss form for TO_DATE, and
		// STATUS is always written as 1.
		String sql = "INSERT INTO TD_CAP_FTPSYNC_ORDER (ID,INSERTTIME,FILENAME,FILETYPE,TRADE_ID,UPDATE_TYPE,SERIAL_NUMBER,PRODUCT_ID,SP_PRODUCT_ID,ACCEPT_DATE,START_DATE,END_DATE,MODIFY_TAG,SP_ID,IN_MODE_CODE,STATUS ) "
				+ "VALUES ( " + "TO_CHAR(SYSDATE, 'yyyymmddhh24miss') || SEQ_COMMON6.NEXTVAL," + "SYSDATE, #[filename], #[filetype], #[tradeid], #[updatetype], #[serialnumber], #[productid], #[spproductid],"
				+ "TO_DATE(#[acceptdate],'yyyy-mm-dd hh24:mi:ss'), TO_DATE(#[startdate],'yyyy-mm-dd hh24:mi:ss'), TO_DATE(#[enddate],'yyyy-mm-dd hh24:mi:ss'),"
				+ "#[modifytag], #[spid], #[inmodecode],1 )";
		
	    SQLExecutor.insertBean("net3g152", sql, bean);
	}
	/**
	 * This batch variant also fills TRADE_STAFF_ID and TRADE_DEPART_ID from each bean, which the
	 * single-row insert leaves unset.
	 */
	public void bathaddCapStfpInfo(List<CapSftpFileBean> beans) throws SQLException {
		String sql = "INSERT INTO TD_CAP_FTPSYNC_ORDER (ID,INSERTTIME,FILENAME,FILETYPE,TRADE_ID,UPDATE_TYPE,SERIAL_NUMBER,PRODUCT_ID,SP_PRODUCT_ID,ACCEPT_DATE,START_DATE,END_DATE,MODIFY_TAG,SP_ID,IN_MODE_CODE,STATUS,TRADE_STAFF_ID,TRADE_DEPART_ID ) "
				+ "VALUES ( " + "TO_CHAR(SYSDATE, 'yyyymmddhh24miss') || SEQ_COMMON6.NEXTVAL," + "SYSDATE, #[filename], #[filetype], #[tradeid], #[updatetype], #[serialnumber], #[productid], #[spproductid],"
				+ "TO_DATE(#[acceptdate],'yyyy-mm-dd hh24:mi:ss'), TO_DATE(#[startdate],'yyyy-mm-dd hh24:mi:ss'), TO_DATE(#[enddate],'yyyy-mm-dd hh24:mi:ss'),"
				+ "#[modifytag], #[spid], #[inmodecode],1,#[tradestaffid],#[tradedepartid] )";
		
	    SQLExecutor.insertBeans("net3g152", sql, beans);
	}
	
	/**
	 * Manual check that records one file name and then queries a different name and type.
	 */
	public static void main(String[] args) {
		CapSftpFileDao dao = CapSftpFileDao.getInstance();
		try {
			dao.addFileNameRec("SubscribeInfo000997482019080900000840009.req","cap_day");
			System.out.println(dao.hasExistsFile("SubscribeInfo000997482019080900000840001.req","2"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
