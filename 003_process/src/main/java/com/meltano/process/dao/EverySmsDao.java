/*
 * Tracks daily counts in TD_FLOWRUNOUT_REC. statistics inserts a row for a date holding the number
 * of successful SMS alarm sends whose alert value is '0'. getData and gethasdealData list that
 * date's rows with STATUS '1' or '0', and upResult sets a row's STATUS to '0' with its result code
 * and info.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class EverySmsDao {

	public List<HashMap> getData(String datetm) throws SQLException{
		String sql = " SELECT id,count,datetm FROM TD_FLOWRUNOUT_REC A WHERE A.STATUS = '1' and datetm = ?";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql,datetm);
	}
	
	public List<HashMap> gethasdealData(String datetm) throws SQLException{
		String sql = " SELECT id,count,datetm FROM TD_FLOWRUNOUT_REC A WHERE A.STATUS = '0' and datetm = ?";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql,datetm);
	}
	/*** 
	 * 统计指定日期（yyyy-MM-dd）告警值为0的短信成功发送条数，并记录到TD_FLOWRUNOUT_REC
	 */
	public void statistics(String datetm) throws SQLException{
		// The same datetm string is bound twice: first it is compared with inserttime formatted as
		// yyyy-MM-dd, then it is stored as the row's datetm, so it must use that dash format.
		// Calling twice for one date inserts two rows.
		String sql = "insert into TD_FLOWRUNOUT_REC(id,count,datetm) values(TO_CHAR(SYSDATE,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,"
				+ "(select count(*) from TL_SMSALARM_LOG t1,TB_FLOWLIMIT_ALERT_CONF t2 where to_char(t1.inserttime,'yyyy-MM-dd')=? and t1.alertid = t2.id and t2.alertval = '0' and t1.resultcode = '0'),?)";
		SQLExecutor.insertWithDBName("net3g", sql,datetm,datetm);
	}
	
	public void upResult(String id,String resultcode,String resultinfo) throws SQLException{
		String sql = "UPDATE TD_FLOWRUNOUT_REC SET STATUS = '0',RESULTCODE=?,RESULTINFO=? WHERE id=?";
		SQLExecutor.updateWithDBName("net3g", sql,resultcode,resultinfo,id);
	}
	
	public static void main(String[] args){
		
		
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Moves the calendar back one day so the printed value is yesterday in the yyyy-MM-dd form
		// that statistics expects.
		c.add(Calendar.DATE, -1); // yesterday
		Date yesterday = c.getTime();
		String date = sdf.format(yesterday);
		
		System.out.println(date);
		
	}
	
}
