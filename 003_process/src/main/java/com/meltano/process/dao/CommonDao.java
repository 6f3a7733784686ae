/*
 * Reads configuration and order-relation rows from the "net3g" datasource through SQLExecutor and
 * returns each row as a HashMap keyed by column name. Most lookups carry Spring @Cacheable, so a
 * repeated call with the same arguments is answered from the named cache and skips the database.
 * qryRealByUserid is not cached: it builds its WHERE clause at call time from optional filters.
 * The methods share no state.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
public class CommonDao {
	//根据项目名、调用名和调用类型获取调用地址配置，结果缓存
	@Cacheable(value = "InvokeUrlInfo", key = "#projname+'-'+#invokename+'-'+#invoketype")
	public HashMap getInvokeUrlInfo(String projname,String invokename,String invoketype) throws Exception{
		String sql = "SELECT * FROM TB_PROJINVOKEURL_CONF WHERE STATUS = '0' AND PROJNAME = ? AND INVOKENAME = ? AND INVOKETYPE = ? ";
		return SQLExecutor.queryObjectWithDBName(HashMap.class,"net3g", sql, new Object[]{projname,invokename,invoketype});
	}
	
	/**
	 * The cache has no key expression and the method takes no arguments, so the whole table is
	 * held as one cached entry until that cache is cleared.
	 */
	@Cacheable(value="qryBackBusiAll")
	public List<HashMap> qryBackBusiAll() throws SQLException{
		String sql = "SELECT * FROM TB_BACKBUSI_CONF ";
		return SQLExecutor.queryListWithDBName(HashMap.class,"net3g",sql,null);
	}

	@Cacheable(value="qryBackBusiBySpid",key="#spid")
	public HashMap qryBackBusiBySpid(String spid) throws SQLException{
		String sql = "SELECT * FROM TB_BACKBUSI_CONF WHERE SPID = ? ";
		return SQLExecutor.queryObjectWithDBName(HashMap.class,"net3g",sql,new Object[]{spid});
	}
	
	public List<HashMap> qryRealByUserid(String userid,String cpid,String spid,String flag) throws SQLException{
		List<String> paramList = new ArrayList<String>();
		// The userid filter is always applied, and userid is the first bound parameter. Each later
		// filter appends its "?" and its value in the same order, so the placeholders and
		// paramList stay aligned.
		String wherestr = " WHERE USERID = ? ";
		paramList.add(userid);
		// The computed STATUS is '0' when ENDTIME is null, '1' when ENDTIME is now or later, and
		// '2' once ENDTIME has passed. The three time columns are returned as 14-character
		// yyyyMMddHH24miss strings.
		String sql = "SELECT  CPID, SPID, USERID, PROVINCE, AREA, ORDERCHANNEL, CANCELCHANNEL, ORDERCHANNEL2, CANCELCHANNEL2, "
				+ " TO_CHAR(ORDERTIME,'YYYYMMDDHH24MISS') ORDERTIME, "
				+ " TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME, "
				+ " TO_CHAR(CANCELTIME,'YYYYMMDDHH24MISS') CANCELTIME, "
				+ " (CASE WHEN ENDTIME IS NULL THEN '0' WHEN ENDTIME >= SYSDATE THEN '1' ELSE '2' END) STATUS "
				+ " FROM TD_ORDER_RELATIONS ";
		
		if(!StringUtils.isEmpty(cpid)){
			wherestr += " AND CPID = ? ";
			paramList.add(cpid);
		}
		if(!StringUtils.isEmpty(spid)){
			wherestr += " AND SPID = ? ";
			paramList.add(spid);
		}
		
		// Any other flag, including null or "1", adds no time filter, so every relation for the
		// user is returned. The "2" and "4" filters both include rows with no end time.
		if("2".equals(flag)){//订购中的
			wherestr += " AND ( ENDTIME IS NULL OR ENDTIME >= SYSDATE )";
		}else if("3".equals(flag)){//无结束时间的
			wherestr += " AND ENDTIME IS NULL ";
		}else if("4".equals(flag)){//非生效中的
			wherestr += " AND ( ENDTIME IS NULL OR ENDTIME < SYSDATE )";
		}
		sql = sql + wherestr;
		// The list is turned into an Object array because SQLExecutor takes the parameters as an
		// array.
		Object [] params = paramList.toArray(new Object[paramList.size()]);
		return SQLExecutor.queryListWithDBName(HashMap.class,"net3g",sql,params);
	}
	
	@Cacheable(value="qrySpinfoBySpid",key="#spid")
	public HashMap qrySpinfoBySpid(String spid) throws SQLException{
		String sql = "SELECT * FROM TB_SP_INFO WHERE SPID = ? ";
		return SQLExecutor.queryObjectWithDBName(HashMap.class,"net3g",sql,new Object[]{spid});
	}
	
	@Cacheable(value="qryHyProduct",key="#spid")
	public HashMap qryHyProduct(String spid) throws SQLException{
		// MONTH is converted to text, and EXTEND1 is returned under the key WYJSPID. Only rows
		// with STATUS '0' are read.
		String sql = " SELECT TO_CHAR(MONTH) MONTH, CPID, SPID, EXTEND1 WYJSPID FROM TB_PRODUCT_CANCEL_CONF "
				+ "WHERE SPID = ? AND STATUS = '0' ";
		return SQLExecutor.queryObjectWithDBName(HashMap.class,"net3g",sql,new Object[]{spid});
	}
	
	/**
	 * Creates the DAO directly with new, outside Spring, so no caching proxy applies here. It
	 * queries a single user with no cpid, spid or flag filter.
	 */
	public static void main(String[] args) throws SQLException {
		CommonDao dao = new CommonDao();
		System.out.println(dao.qryRealByUserid("13800000000", null, null, null));
	}
}
