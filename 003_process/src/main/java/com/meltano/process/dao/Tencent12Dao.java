/*
 * Reads rows of TD_ASYN_ACTIVITY whose SYNCSTATUS is 1 and maps each one into a Tencent12Bean.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.Tencent12Bean;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class Tencent12Dao {

	/**
	 * Nothing here changes SYNCSTATUS, so repeated calls return the same rows until some other
	 * step updates them.
	 */
	public List<Tencent12Bean> queryUnSync(){
		String sql="select orderid,action,channel,userid,usertype,userval,cpid,spid,syncstatus,orderstatus,vipstatus from TD_ASYN_ACTIVITY where SYNCSTATUS=1";
		PreparedDBUtil pdb=new PreparedDBUtil();
		try {
			return (List<Tencent12Bean>) pdb.executeSelectForList("net3g", sql, 0L, 500, Tencent12Bean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so callers get null on failure.
		return null;
	}
}
