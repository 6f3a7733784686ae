/*
 * Finds orders with FLOWSTATUS '2' whose SMS flag FVSMS is still '0', and lets callers change that
 * flag once the message is sent, on the net3g152 datasource.
 */
package com.meltano.process.dao.flowPort;

import com.meltano.process.bean.flowPort.BussinessHandle;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class FlowOrderFailSmsDao
{
	private static Logger logger = Logger.getLogger(FlowOrderDao.class);
	private static FlowOrderFailSmsDao instance = new FlowOrderFailSmsDao();
	
	private FlowOrderFailSmsDao(){}
	
	public static FlowOrderFailSmsDao getInstance()
	{
		return instance;
	}
	
	/**
	 * 定时器调用下发流量包短信，查询需要下发短信的用户
	 */
	public List<BussinessHandle> queryFlowSms(){
		// Only a fixed cpid and rows inserted after a fixed cutoff are selected; setting FVSMS to
		// anything but '0' through updateFlowSmsStatus removes a row from later results.
		String sql = "select id,USERID from td_bussiness_handle where FLOWSTATUS = '2' and FVSMS = '0' and  cpid ='changshi' and  INSERTTIME > to_date('2017-11-05 22','yyyy-MM-dd HH24') ";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			
			return pdb.executePreparedForList(BussinessHandle.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 下发成功修改短信状态
	 */
	public void updateFlowSmsStatus(String status,String id){
		String sql = "update td_bussiness_handle set FVSMS = ? where id = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, status);
			pdb.setString(2, id);
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
