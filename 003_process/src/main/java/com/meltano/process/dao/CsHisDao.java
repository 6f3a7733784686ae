/*
 * Batch-inserts CsHisBean records into TD_CSHIS_INFO on "net3g". Each #[...] placeholder is bound
 * from the matching bean property, and inserttime is stamped with sysdate.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.CsHisBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CsHisDao {

	public void save(List<CsHisBean> beans) throws SQLException{
		
		String sql ="insert into TD_CSHIS_INFO(cpid,spid,userid,type,inserttime,result,vipcode,vipcpid) "
				+ "values(#[cpid],#[spid],#[userid],#[histype],sysdate,#[result],#[vipcode],#[vipcpid])";
		
		SQLExecutor.insertBeans("net3g", sql, beans);
		
	}
}
