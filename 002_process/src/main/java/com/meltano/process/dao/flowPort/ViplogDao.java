/*
 * Batch-inserts VIP log beans into one table; SQL errors propagate to the caller.
 */
package com.meltano.process.dao.flowPort;

import com.meltano.process.bean.ftpBean.ViplogBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

public class ViplogDao {
	private static ViplogDao instance = new ViplogDao();
	
	public static ViplogDao getInstance(){
		return instance;
	}
	
	
	public void insertOrderList(List<ViplogBean> viplogList) throws SQLException{
		
		// The id joins the current timestamp text to the next sequence value. With no column list,
		// values follow the table's column order, and each #[name] takes the bean property of that
		// name.
		String sql = "insert into TL_TENCENT_VIPCASH values(to_char(sysdate,'yyyyMMddHH24miss')||SEQ_COMMON6.nextval" +
				",#[unionUserid],#[userid],#[unionqq],#[qq],#[timestamp],#[sign],#[reponsecode],#[reponseinfo]" +
				",sysdate,#[filename],#[cdkey],#[cdkeyStatus])";
		SQLExecutor.insertBeans("net3g152", sql, viplogList);
	}
}
