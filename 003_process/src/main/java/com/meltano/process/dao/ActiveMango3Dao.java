/*
 * Drives an SMS follow-up over TD_BUSSINESS_HANDLE_MANGO3. A caller fetches user numbers whose
 * smsstatus is '1', then marks each one '0' or '2' depending on the send result. All failures are
 * logged and swallowed.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class ActiveMango3Dao {
	private static Logger logger = Logger.getLogger(ActiveMango3Dao.class);
	
	/**
	 * 查询入库3到10天内、需要发短信的芒果3数据，最多500条
	 * @return 用户号码列表，查询失败返回null
	 */
	public List<String> queryNeedSmsDeal(){
		// Selects rows inserted at least 3 and at most 10 days ago. PreparedDBUtil pages from
		// offset 0 with at most 500 rows, so a larger backlog is drained over repeated calls as
		// rows leave status '1'.
		String sql=" select userid from TD_BUSSINESS_HANDLE_MANGO3 where inserttime>=sysdate-10 and inserttime<sysdate-3 and smsstatus='1' ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			return pdb.executeSelectForList("net3g", sql, 0L, 500, String.class);
		} catch (Exception e) {
			logger.error("查询需要发短信处理的数据失败",e);
			return null;
		}
	}
	
	/**
	 * 发送短信成功后更新数据库
	 * @param userid
	 */
	public void sendSmsSuccess(String userid){
		// Updates every row with this userid, not a single record, and stamps smstime.
		String sql="update net3g.TD_BUSSINESS_HANDLE_MANGO3 set smsstatus='0',smstime=sysdate where userid=?";
		try {
			SQLExecutor.updateWithDBName("net3g", sql, userid );
		} catch (SQLException e) {
			logger.error("更改TB_USERID_FAKEID失败",e );
		}
	}
	/**
	 * 发送短信失败后更新数据库
	 * @param userid
	 */
	public void sendSmsfail(String userid ){
		String sql="update net3g.TD_BUSSINESS_HANDLE_MANGO3 set smsstatus='2',smstime=sysdate where userid=?";
		try {
			SQLExecutor.updateWithDBName("net3g", sql, userid );
		} catch (SQLException e) {
			logger.error("更改TB_USERID_FAKEID失败",e );
		}
	}
}
