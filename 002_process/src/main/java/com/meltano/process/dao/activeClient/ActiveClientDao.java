/*
 * Stores and reads records for active-client file loading on the "net3g152" data source, through
 * one shared instance. One table tracks downloaded files by filename and type: rows are inserted,
 * checked for existence, given a record count with the parse flag reset, and listed for today.
 * Client activation rows are inserted one at a time or as a batch. A collection log keeps one row
 * per day and type, created or updated by MERGE. Most methods pass SQLException on to the caller
 * instead of handling it.
 */
package com.meltano.process.dao.activeClient;

import com.meltano.process.bean.activeClient.ActiveClientVipBean;
import com.meltano.process.bean.activeClient.ActiveClinetBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ActiveClientDao {


    /**日志输出*/
    private static Logger logger = Logger.getLogger("activeclient");
    private static ActiveClientDao instance = new ActiveClientDao();

    private ActiveClientDao() {
    }

    public static ActiveClientDao getInstance() {
        return instance;
    }

    public void addFileNameRec(String filename, String type) throws SQLException {
        // The ID is the current database time as yyyyMMddHH24miss followed by the next SEQ_COMMON6
        // value; time 20220526103000 and sequence 57 give 2022052610300057.
        String sql = "insert into TD_ACTIVECLIENT_FTP_REC(ID, FILENAME, INSERTTIME, TYPE)" +
                " values(to_char(sysdate,'yyyyMMddHH24miss')||SEQ_COMMON6.nextval,"
                + "?,sysdate,?)";

        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedUpdate("net3g152", sql);
        pdb.setString(1, filename);
        pdb.setString(2,type);
        pdb.executePrepared();
    }

    public String getNo() throws SQLException {
        // Builds a number shaped like those IDs, but from SEQ_PRO_COMMON; each call uses up one
        // sequence value.
        String sql =" SELECT TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS')||SEQ_PRO_COMMON.nextval SENO FROM DUAL";
        return SQLExecutor.queryObjectWithDBName(String.class,"net3g152",sql);
    }

    public boolean hasExistsFile(String filename, String type) throws SQLException {
        boolean result = false;
        String sql = "SELECT COUNT(1) CNT FROM TD_ACTIVECLIENT_FTP_REC WHERE FILENAME = ? AND TYPE = ? ";
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        pdb.setString(1, filename);
        pdb.setString(2,type);
        pdb.executePrepared();
        // COUNT always returns exactly one row, so reading row 0 is safe here, and any count above
        // 0 means the file and type pair was already recorded.
        int cnt = pdb.getInt(0, "CNT");
        if(cnt > 0) result = true;
        return result;
    }

    /**
     * 更新下载文件记录信息
     */
    public boolean updFtpRecCount(String filename, String fileType, int count) throws Exception {
        boolean result = false;
        try {
            // Updates only an existing row, so addFileNameRec must have run first. With no
            // matching row nothing changes, yet the method still returns true.
            String sql = "UPDATE TD_ACTIVECLIENT_FTP_REC SET DATACOUNT = ?, HASPARSE = '0' WHERE FILENAME = ? AND TYPE = ? ";
            PreparedDBUtil pdb = new PreparedDBUtil();
            pdb.preparedUpdate("net3g152", sql);
            pdb.setInt(1, count);
            pdb.setString(2, filename);
            pdb.setString(3,fileType);
            pdb.executePrepared();
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so the method either returns true or
            // throws; it never returns false.
            throw e;
        }
        return result;
    }

    /**
     * 查询当天已下载文件
     */
    public List<HashMap> getDownFileInfo() throws SQLException {
        List<HashMap> result = null;
        // The window runs from 00:00:00 to 23:59:59 of the database's current day; results are
        // ordered by TYPE and then FILENAME.
        String sql = "SELECT FILENAME, TYPE, HASPARSE, DATACOUNT FROM TD_ACTIVECLIENT_FTP_REC WHERE  INSERTTIME >= TO_DATE(TO_CHAR(SYSDATE,'YYYYMMDD') || '000000','YYYYMMDDHH24MISS')  AND INSERTTIME <= TO_DATE(TO_CHAR(SYSDATE,'YYYYMMDD') || '235959','YYYYMMDDHH24MISS')  ORDER BY TYPE, FILENAME ";
        result = SQLExecutor.queryListBeanWithDBName(HashMap.class, "net3g152",sql, null);
        return result;
    }


    /**
     * 获取解析状态
     */
    public String getDownFileParse(String filename, String filtype)throws SQLException {
        String result = null;
        String sql = "SELECT HASPARSE FROM TD_ACTIVECLIENT_FTP_REC WHERE FILENAME = ? AND TYPE = ? ";
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        pdb.setString(1, filename);
        pdb.setString(2,filtype);
        pdb.executePrepared();
        // Returns null when no row matches; if several rows match, the first row's HASPARSE is
        // used.
        if(pdb.size() > 0) result = pdb.getString(0, "HASPARSE");
        return result;
    }

    /**
     * 添加FTP信息
     */
    public void addStfpInfo(ActiveClientVipBean bean) throws SQLException {
        //增加数据
        String sql = " INSERT INTO TD_ACTIVECLIENT_REC ( " +
                "  USERID,"+
                "ACTIVETYPE,"+
                "ACTIVESRC, " +
                "ACTIVEMONTH,"+
                "ACTIVEDAY,"+
                "ACTIVELASTTIME, "+
                "PROVINCE,"+
                "AREA, "+
                "SPID,"+
                "SPNAME,"+
                "VIPNAME,"+
                "FTPFILENAME "+
                " ) VALUES ( " +
                " #[userid], #[activetype], #[activesrc], #[activemonth], #[activeday], TO_DATE(#[activetime],'yyyymmddhh24miss'),  #[province], #[area], #[spid], #[spname], #[vipname], #[ftpfilename])";
                // Each #[name] placeholder is bound from the bean property of that name.
                // activetime must be a string in yyyymmddhh24miss form, such as 20220526103000, or
                // TO_DATE fails.
                SQLExecutor.insertBean("net3g152", sql, bean);

    }

    public void addCallRec(ActiveClinetBean bean) throws SQLException{
        // Keyed on COLLDAY plus COLLTYPE, so each day and type has one row. A repeat call
        // overwrites the counts, status, info and ENDTIME but keeps ID, COLLNAME and STARTTIME; a
        // first call inserts with STARTTIME and ENDTIME both set to now.
        String sql = " MERGE INTO TD_ACTIVECLIENT_COLL_REC A USING (SELECT #[collday] COLLDAY, #[colltype] COLLTYPE FROM DUAL) B  " +
                " ON ( A.COLLDAY = B.COLLDAY AND A.COLLTYPE = B.COLLTYPE ) " +
                " WHEN MATCHED THEN  UPDATE SET COLLCOUNT =  #[collcount] , COLLSTATUS =  #[collstatus] , COLLINFO =  #[collinfo] , DBCOUNT = #[dbcount], ENDTIME = SYSDATE " +
                " WHEN NOT MATCHED THEN INSERT( ID, COLLNAME, COLLDAY, COLLCOUNT, COLLSTATUS, STARTTIME, ENDTIME, COLLTYPE, COLLINFO, DBCOUNT ) VALUES( TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS')||SEQ_PRO_COMMON.nextval,"+
                "  #[collname],"+
                "  #[collday],"+
                "  #[collcount],"+
                "  #[collstatus],"+
                " SYSDATE, SYSDATE,"+
                " #[colltype],"+
                "  #[collinfo], #[dbcount] )";
        SQLExecutor.insertBean("net3g152", sql, bean);
    }

    public int qryDbcount(String activeday, String activetype) throws SQLException {
        int count = 0;
        // Counts only rows inserted since midnight today, so rows for the same ACTIVEDAY loaded on
        // an earlier day are left out. The activetype argument is compared with the ACTIVESRC
        // column.
        String sql = " SELECT COUNT(1) CNT FROM TD_ACTIVECLIENT_REC WHERE INSERTTIME > TRUNC(SYSDATE) AND ACTIVEDAY = ? AND ACTIVESRC = ? ";
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        pdb.setString(1, activeday);
        pdb.setString(2, activetype);
        pdb.executePrepared();
        if(pdb.size() > 0)  count = pdb.getInt(0, "CNT");
        return count;
    }

    public String getCollStatus(String colltype, String collday) throws SQLException{
        String sql = "SELECT COLLSTATUS FROM TD_ACTIVECLIENT_COLL_REC WHERE COLLTYPE = ? AND COLLDAY = ? ";
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        pdb.setString(1, colltype);
        pdb.setString(2, collday);
        pdb.executePrepared();
        // Returns the first matching row's status, or null when this type and day have no log row.
        if(pdb.size() > 0)  return pdb.getString(0, "COLLSTATUS");
        return null;
    }
    
    public void bathaddStfpInfo(List<ActiveClientVipBean> beans)throws SQLException {
    	  String sql = " INSERT INTO TD_ACTIVECLIENT_REC ( " +
                  "  USERID,"+
                  "ACTIVETYPE,"+
                  "ACTIVESRC, " +
                  "ACTIVEMONTH,"+
                  "ACTIVEDAY,"+
                  "ACTIVELASTTIME, "+
                  "PROVINCE,"+
                  "AREA, "+
                  "SPID,"+
                  "SPNAME,"+
                  "VIPNAME,"+
                  "FTPFILENAME "+
                  " ) VALUES ( " +
                  " #[userid], #[activetype], #[activesrc], #[activemonth], #[activeday], TO_DATE(#[activetime],'yyyymmddhh24miss'),  #[province], #[area], #[spid], #[spname], #[vipname], #[ftpfilename])";
                  // Uses the same column mapping as addStfpInfo, with every bean in the list
                  // inserted by one insertBeans call.
                  SQLExecutor.insertBeans("net3g152", sql, beans);
    }


    /**
     * Prints the count for one day and source, then the collection status for one type and day;
     * any exception is printed and not rethrown.
     */
    public static void main(String[] args) {
        ActiveClientDao dao = ActiveClientDao.getInstance();
        try
        {
			System.out.println(dao.qryDbcount("20220526", "HSVIP"));
			System.out.println(dao.getCollStatus("PO", "20220531"));
		} catch (Exception e)
        {
			e.printStackTrace();
		}

    }



}
