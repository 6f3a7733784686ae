/*
 * Reads and writes Oracle tables in the "net3g" database through SQLExecutor, counting recent
 * orders per cpid, spid and province and keeping per-province limit lists in three config tables.
 * The count queries find provinces with heavy ordering and the most frequent package value. The
 * check methods test whether a limit already appears in a list, and the merge methods create or
 * extend that list. The merges append without checking for duplicates, so a value already present
 * is added again.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.VipBlackBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class BlackDao {
	
	public String getActiveType(VipBlackBean bean) throws SQLException{
		// Matches the exact province or the '0' row; ROWNUM=1 keeps one row when both exist, and
		// no ordering decides which. The #[...] placeholders are filled from the bean's
		// properties.
		String sql = "select ACTIVETYPE from TB_ACTIVITY_CONFIG where cpid=#[cpid] and spid= #[spid] and province in (#[province],'0') and ROWNUM=1";
		return SQLExecutor.queryFieldBeanWithDBName("net3g", sql, bean);
	}
	
	public List<VipBlackBean> getAllOrderCount(String cpid,String spid) throws SQLException{
		// Only provinces with at least 50 orders in the ten hours before now are returned, one row
		// per province.
		String sql = "select DISTINCT province,count(*) count,cpid,spid from net3g.TD_ORDER_RELATIONS where   cpid=? and spid=? and ORDERTIME BETWEEN (sysdate -interval '10' hour ) and sysdate  group by PROVINCE,cpid,spid having count(*) >=50";
		return SQLExecutor.queryList(VipBlackBean.class, sql, new Object[]{cpid,spid});
	}
	
	public VipBlackBean getOrderCountBy(String cpid,String spid,String province) throws SQLException{
		String sql = "SELECT A.PROVINCE province,B.PACAKGE limit,count(1) count,A.spid,A.cpid FROM NET3G.TD_ORDER_RELATIONS A LEFT JOIN NET3G.TB_ECB_LOG_TEMP B ON A.USERID=B.USERID AND A.SPID=B.SPID AND B.RESULTCODE='0' AND TO_CHAR(A.ORDERTIME,'YYYY-MM')=TO_CHAR(B.INSERTTIME,'YYYY-MM') "
				+ "WHERE A.CPID=? and A.SPID=? and PROVINCE=? and FILEPATH is not null  AND A.ORDERTIME BETWEEN (sysdate -interval '10' hour ) and sysdate and PACAKGE is not null "
				+ "group by A.PROVINCE, B.PACAKGE,A.spid,A.cpid  order by count desc";
		// Rows are sorted by count descending, so the first is the package value with the most
		// orders; null is returned when no row matches.
		List<VipBlackBean> beans = SQLExecutor.queryList(VipBlackBean.class, sql, new Object[]{cpid,spid,province});
		if(beans.size()>0)
			return beans.get(0);
		return null;
	}
	
	public boolean isOrderBlackUser(String cpid,String spid,String province,String limit) throws SQLException{
		// The match is a substring LIKE, so a limit of "5" also matches a stored "*15*". A missing
		// or non-numeric count becomes 0, which gives false.
		String sql = "select count(*) from TB_ECB_CONFIG where status=0 and  cpid=? and spid=? and province=? and limit like concat(concat('%',?),'%')";
		return NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{cpid,spid,province,limit}),0) > 0? true : false;
	}
	
	public void insertOrderBlack(VipBlackBean bean) throws SQLException{
		// Example: a first insert with limit A stores "*A*"; a second with B makes it "*A*||*B*".
		// New rows get status '0', which the check queries look for.
		String sql = "merge into TB_ECB_CONFIG a "+
				"using (select #[cpid] cpid, #[spid] spid, #[province] province from dual) b on(a.cpid=b.cpid and a.spid=b.spid and a.province=b.province)  "+
				" when matched then update set LIMIT=concat(concat(concat(LIMIT,'||*'),#[limit]),'*') when not matched then insert(CPID, SPID, INSERTTIME, STATUS, PROVINCE, LIMIT, AREA) "+
				" VALUES (#[cpid], #[spid], sysdate, '0', #[province], concat(concat('*',#[limit]),'*'), '0') ";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	public boolean isVipBlackUser(String cpid,String spid,String province,String limit) throws SQLException{
		String sql = "select count(*) from TB_JOINECB_CONFIG where status=0 and  cpid=? and spid=? and province=? and limit like concat(concat('%',?),'%')";
		return NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{cpid,spid,province,limit}),0) > 0? true : false;
	}
	
	public void insertVipBlack(VipBlackBean bean) throws SQLException{
		// Same list format; activetype is written only when the row is created, and a matched row
		// keeps its old value.
		String sql = "merge into TB_JOINECB_CONFIG a "+
				"using (select #[cpid] cpid, #[spid] spid, #[province] province from dual) b on(a.cpid=b.cpid and a.spid=b.spid and a.province=b.province)  "+
				" when matched then update set LIMIT=concat(concat(concat(LIMIT,'||*'),#[limit]),'*')when not matched then insert(CPID, SPID, INSERTTIME, STATUS, PROVINCE, LIMIT, AREA,ACTIVETYPE,BRANDLIMIT) "+
				" VALUES (#[cpid], #[spid], sysdate, '0', #[province], concat(concat('*',#[limit]),'*'), '0',#[activetype],NULL) ";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
	
	public boolean isOrderWhiteUser(String cpid,String spid,String province,String limit) throws SQLException{
		// Unlike the other checks, a row with province '0' matches any province.
		String sql = "select count(*) from TB_ECBWHITE_CONFIG where status=0 and  cpid=? and spid=? and province in (?,'0') and limit like concat(concat('%',?),'%')";
		return NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{cpid,spid,province,limit}),0) > 0? true : false;
	}
	
}
