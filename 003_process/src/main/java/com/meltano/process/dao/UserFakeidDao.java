/*
 * Runs a timed retry loop for fetching fakeid values per order and user in TB_USERID_FAKEID.
 * queryNeedQuery picks pending rows (status '1') whose last attempt is old enough for their
 * attempt count. fakeidSuccess closes a row with its fakeid; fakeidFail only raises the count and
 * time, so the row waits for the next, longer interval. updateSyncFakeid copies a fakeid onto the
 * matching TD_ORDER_RELATIONS row. Update failures are logged and not rethrown.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.UserFakeidBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class UserFakeidDao {

	private static Logger logger = Logger.getLogger(UserFakeidDao.class);
	
	public List<UserFakeidBean> queryNeedQuery()
	{
		
		// The wait grows with querycount, measured in days by Oracle date arithmetic: 1/144 is 10
		// minutes, 1/36 is 40 minutes, 1/24 one hour, 1/6 four hours, 5/12 ten hours, then one and
		// two days. A count outside 1 to 7 is never picked, so the row stops after its eighth
		// attempt.
		StringBuffer sb = new StringBuffer(" select * from net3g.TB_USERID_FAKEID where status='1' and ( ");
		sb.append(" (querycount=1 and querytime<sysdate-1/144) ");
		sb.append(" or (querycount=2 and querytime<sysdate-1/36) ");
		sb.append(" or (querycount=3 and querytime<sysdate-1/24) ");
		sb.append(" or (querycount=4 and querytime<sysdate-1/6) ");
		sb.append(" or (querycount=5 and querytime<sysdate-5/12) ");
		sb.append(" or (querycount=6 and querytime<sysdate-1) ");
		sb.append(" or (querycount=7 and querytime<sysdate-2) ");
		sb.append(" ) order by orderid");
		
		PreparedDBUtil pdb = new PreparedDBUtil();

		try {
			// Reads at most 500 rows from the start, ordered by orderid; null means the query
			// failed.
			return pdb.executeSelectForList("net3g",sb.toString(), 0, 500, UserFakeidBean.class);
		} catch (Exception e) {
			logger.error("查询需要重新取电商伪码的数据失败",e);
			return null;
		}
	}
	
	public void fakeidSuccess(String orderid,String userid,String fakeid)
	{
		// The status='1' guard makes a repeat call change nothing once the row is closed.
		String sql = "update net3g.TB_USERID_FAKEID set status='0',fakeid=?,querytime=sysdate,querycount=querycount+1 where orderid=? and userid=? and status='1'";

		try {
			SQLExecutor.updateWithDBName("net3g", sql,new Object[] {fakeid,orderid,userid});
		} catch (SQLException e) {
			logger.error("更改TB_USERID_FAKEID失败",e);
		}
	}
	
	public void fakeidFail(String orderid,String userid)
	{
		String sql = "update net3g.TB_USERID_FAKEID set querytime=sysdate,querycount=querycount+1 where orderid=? and userid=? and status='1'";

		try {
			SQLExecutor.updateWithDBName("net3g", sql,new Object[] {orderid,userid});
		} catch (SQLException e) {
			logger.error("更改TB_USERID_FAKEID失败",e);
		}
	}
	
	public void updateSyncFakeid(String orderid,String userid,String fakeid)
	{
		// Marks the relation as synced and sets synccount to 0; orderid is matched against
		// TD_ORDER_RELATIONS.id.
		String sql = "update net3g.TD_ORDER_RELATIONS set fakeid=?,synccount=0,syncsucceed='1' where id=? and userid=?";

		try {
			SQLExecutor.updateWithDBName("net3g", sql,new Object[] {fakeid,orderid,userid});
		} catch (SQLException e) {
			logger.error("更改TD_ORDER_RELATIONS失败",e);
		}
	}
}
