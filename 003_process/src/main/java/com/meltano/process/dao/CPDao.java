/*
 * Reads CP data from the "net3g" pool. findById joins tb_cp_info with TB_CP_ACCOUNT_CONFIG for
 * cptype 0 and caches the result by cpid. isOpen checks per-province state in TB_CP_PROVINCE.
 */
package com.meltano.process.dao;

import com.meltano.common.support.cache.annotation.CacheName;
import com.meltano.process.bean.CPInfo;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheName("CPInfo")
public class CPDao {
	
	@Cacheable(value = "CPInfo", key = "#cpid")
	public CPInfo findById(String cpid) throws SQLException{
		// A cpid with no account-config row, or with another cptype, finds no row.
		String sql = 	"select a.cpid, a.cpname, a.status, b.syncaddr, b.netpwd, "
						+"b.mobtype, b.sdspid from tb_cp_info a, TB_CP_ACCOUNT_CONFIG b where a.cpid = b.cpid "
						+"and a.cptype=0 and a.cpid=?";
		return SQLExecutor.queryObjectWithDBName(CPInfo.class, "net3g", sql, new Object[]{cpid});
	}
	
	/**
	 * true 关闭 false 开启
	 * @param cpid
	 * @return
	 * @throws SQLException 
	 */
	public boolean isOpen(String cpid,String province) throws SQLException{
		String sql = "select count(cpid) from TB_CP_PROVINCE where cpid=? and province=? and state=1";
		// Any row with state 1 for this cpid and province gives false. No such row, or an
		// unparseable count, gives true.
		if(NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g",sql, new Object[]{cpid,province}),0)==0)
			return true;
		else return false;
	}
	
	/**
	 * Prints isOpen for one sample cpid and province.
	 */
	public static void main(String[] args) throws SQLException {
		System.out.println(new CPDao().isOpen("sohu", "湖南"));
	}
}
