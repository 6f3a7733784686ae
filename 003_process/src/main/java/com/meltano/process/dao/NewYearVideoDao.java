/*
 * Data access for the TD_WXVIDEO_QUEUE table on the "net3g" datasource, where each row moves
 * through status codes. Three queries read rows at status -1, 0 or 6, oldest seqnumber first.
 * Update methods move a row by id to 1, 2, 3, 4 or 7, or send it back to -1 or 0 so a later read
 * picks it up again. getNo builds a serial number from the database clock and a sequence, and
 * ClobToString reads a CLOB into a String.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import oracle.sql.CLOB;

import org.springframework.stereotype.Component;

@Component  
public class NewYearVideoDao {

	/**
	 * 查询状态为-1的数据
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap> getpushData() throws SQLException {
		// Ordering by seqnumber makes callers handle rows in queue order.
		String sql = " SELECT id,userid,base64code,videomodules FROM TD_WXVIDEO_QUEUE A WHERE A.STATUS = '-1' order by seqnumber";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g",sql);
	}

	/**
	 * 查询状态为0的数据
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap> getData() throws SQLException {
		String sql = " SELECT id,userid,returnvideourl,modulesname,modulestime FROM TD_WXVIDEO_QUEUE A WHERE A.STATUS = '0' order by seqnumber";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g",sql);
	}
	/**
	 * 查询状态为6的数据
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap> getFailData() throws SQLException {
		// finishtime comes back as formatted text, not a date object, so each HashMap holds only
		// strings for these three columns.
		String sql = " SELECT id,userid,TO_CHAR(finishtime,'yyyy-MM-dd HH24:mi:ss') finishtime FROM TD_WXVIDEO_QUEUE A WHERE A.STATUS = '6' order by seqnumber";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g",sql);
	}

	public String getNo() throws SQLException {
		// Gives 14 timestamp digits (24-hour clock) followed by the unpadded sequence value, and
		// each call uses up one value of SEQ_COMMON6.
		String sql = " SELECT TO_CHAR(SYSDATE,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval SENO FROM DUAL";
		return SQLExecutor.queryObjectWithDBName(String.class, "net3g",sql);
	}

	public void updateHasDowload(String id) throws SQLException {
		String sql = " UPDATE TD_WXVIDEO_QUEUE SET STATUS = '3' WHERE id=?";
		SQLExecutor.updateWithDBName("net3g",sql,id);
	}

	public void updateHasFinish(String id,String resultcode, String resultinfo,String videourl) throws SQLException {
		// The bind values follow the placeholder order (videourl, resultcode, resultinfo, id), not
		// the order of the method's parameters.
		String sql = " UPDATE TD_WXVIDEO_QUEUE SET STATUS = '4',HASCACHE = '0',VIDEOURL=?,RESULTCODE=?,RESULTINFO=? WHERE id=?";
		SQLExecutor.updateWithDBName("net3g",sql,videourl,resultcode,resultinfo,id);

	}

	public void updateRowback(String id) throws SQLException {
		// Status 0 puts the row back in getData's result, and HASCACHE is reset to -1.
		String sql = " UPDATE TD_WXVIDEO_QUEUE SET STATUS = '0' ,HASCACHE = '-1' WHERE id=?";
		SQLExecutor.updateWithDBName("net3g",sql,id);
	}

	public void updateRowbackPhotos(String id) throws SQLException {
		// Status -1 puts the row back in getpushData's result.
		String sql = " UPDATE TD_WXVIDEO_QUEUE SET STATUS = '-1'  WHERE id=?";
		SQLExecutor.updateWithDBName("net3g",sql,id);

	}

	public void updateProcessing(String id) throws SQLException {
		// Status 1 takes the row out of both the -1 and the 0 reads.
		String sql = " UPDATE TD_WXVIDEO_QUEUE SET STATUS = '1' WHERE id=?";
		SQLExecutor.updateWithDBName("net3g",sql,id);
	}

	public void upHasSubmit(String id,String resultcode,String resultinfo,String photosurl) throws SQLException {
		String sql = "UPDATE TD_WXVIDEO_QUEUE SET STATUS = '2',PHOTOSURL=?,RESULTCODE=?,RESULTINFO=? WHERE id=?";
		SQLExecutor.updateWithDBName("net3g",sql,photosurl,resultcode,resultinfo,id);
	}
	
	/**
	 * 更新状态为7
	 * @param id
	 * @throws SQLException
	 */
	public void updateHasNotify(String id,String resultcode,String resultinfo) throws SQLException {
		String sql = "UPDATE TD_WXVIDEO_QUEUE SET STATUS = '7',RESULTCODE=?,RESULTINFO=? WHERE id=?";
		SQLExecutor.updateWithDBName("net3g",sql,resultcode,resultinfo,id);
	}

	public static void main(String[] args) throws Exception{
		NewYearVideoDao dao =new NewYearVideoDao();
		dao.updateProcessing("20210201144255000001");
	}
	public static String ClobToString(CLOB clob) throws SQLException, IOException {

        String reString = "";
       
         //创建一个Reader
         Reader is = clob.getCharacterStream();
        // 从reader中将内容读取到buffer 
         BufferedReader br = new BufferedReader(is);

         // readLine drops line terminators, so a multi-line CLOB comes back as one joined line,
         // and an empty CLOB gives "".
         String s = br.readLine();

         StringBuffer sb = new StringBuffer();

        while (s != null) {// 执行循环将字符串全部取出付值给StringBuffer由StringBuffer转成STRING 

            sb.append(s);

            s = br.readLine();

         }

        reString = sb.toString();
        if(br!=null){
          br.close();
         }
        if(is!=null){
       	 is.close();
        }
        return reString;

   }
}
