/*
 * Writes one order record into tl_order_log on the net3g152 pool for each call, through a single
 * shared instance.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.videoprocess.OrderLog;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class VacOrderLogDao {
	
	private static Logger logger = Logger.getLogger(VacOrderLogDao.class);
	
	private static VacOrderLogDao instance = new VacOrderLogDao();
	
	private VacOrderLogDao() {}
	
	public static VacOrderLogDao getInstance() {
		return instance;
	}
	
	/**
	 * 记录订购流水
	 * @param orderLog
	 * @throws SQLException
	 */
	public void addOrderLog(OrderLog orderLog) throws SQLException {
		
		// The id is the database clock as yyyymmddhh24miss followed by the next SEQ_COMMON6 value,
		// and inserttime is sysdate. Each #[name] is bound from the OrderLog property of that
		// name, so staffid and departid fill the staff_id and depart_id columns.
		String sql = "insert into tl_order_log (id, userid, province, area, apptype, useragent, origin, channel, " +
				"cpid, spid, errorcode, errorinfo, status, orderstatus, ordertype, inserttime, isexperience,staff_id,depart_id) values ( " +
				"to_char(sysdate, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval," +
				"#[userid], #[province], #[area], #[apptype], #[useragent], #[origin], #[channel], #[cpid]," +
				"#[spid], #[errorcode], #[errorinfo], #[status], #[orderstatus], #[ordertype]," +
				"sysdate, #[isexperience],#[staffid],#[departid])";
		
		
		// Any SQLException from the insert reaches the caller; nothing is caught here.
		SQLExecutor.insertBean("net3g152", sql, orderLog);
		
	}
}
