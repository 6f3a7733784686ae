/*
 * Records the outcome of one TD_CSACTIVITY_HANDLE row by id: it sets the result code, error text
 * and state, and stamps UPDATETIME with the database time.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class CSactiveDao {

public CSactiveDao(){
		
	}
	
	public void update(String id,String resultcode,String errorInfo,String state) throws SQLException
	{
		String sql="update TD_CSACTIVITY_HANDLE set RESULTCODE=? ,ERRORINFO =? ,state = ?,UPDATETIME=sysdate where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql, new Object[]{resultcode,errorInfo,state,id});
		
	}
	
}
