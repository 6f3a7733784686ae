/*
 * Lists distinct order ids from TD_ASYN_ACTIVITY rows with SYNCSTATUS 1, split three ways.
 * getOrderOrderid takes ORDERSTATUS 1, getvipOrderid takes VIPSTATUS 1 with ORDERSTATUS not 1, and
 * getsyncOrderid takes the rest. A row whose statuses are non-null matches exactly one query, but
 * an order id spread over several rows can appear in more than one list.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AsynDao {

	public List<String> getsyncOrderid() throws SQLException
	{
		String sql = "select distinct orderid from TD_ASYN_ACTIVITY where SYNCSTATUS=1 and ORDERSTATUS !=1 and VIPSTATUS!=1";
		return SQLExecutor.queryListWithDBName(String.class, "net3g", sql, null);
	}
		
	public List<String> getOrderOrderid() throws SQLException
	{
		String sql = "select distinct orderid from TD_ASYN_ACTIVITY where   ORDERSTATUS =1 and SYNCSTATUS=1";
		return SQLExecutor.queryListWithDBName(String.class, "net3g", sql, null);
	}
	
	public List<String> getvipOrderid() throws SQLException
	{
		String sql = "select distinct orderid from TD_ASYN_ACTIVITY where VIPSTATUS=1 and SYNCSTATUS=1 and ORDERSTATUS !=1";
		return SQLExecutor.queryListWithDBName(String.class, "net3g", sql, null);
	}
}
