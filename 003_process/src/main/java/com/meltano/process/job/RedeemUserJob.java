/*
 * Reads the rows from redeemUserDao one at a time on the calling thread and posts an SMS request
 * for each to the URL stored under the dictionary key mqReciveUrl. A row is marked with updateType
 * only after its post succeeds. Any failure instead writes RETRYCNT plus one through updateRetry.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.URLUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.RedeemUserDao;
import com.meltano.process.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 沉默用户挽回关怀短信
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class RedeemUserJob {
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private RedeemUserDao redeemUserDao;
	private Logger logger = Logger.getLogger(RedeemUserJob.class);

	public void doProcess() throws Exception {
		logger.info("挽回用户短信开始执行");
		long startTime=System.currentTimeMillis();
		// These locals are declared outside the loop so the catch block can log and update the row
		// that failed.
		String userid="";
		String cpid="";
		String spid="";
		String busiType="";
		String id="";
		int retry=0;
		List<HashMap> redeemUserList =redeemUserDao.getRedeemUserList();
		if (redeemUserList != null && redeemUserList.size() > 0) {
			for (HashMap hashMap : redeemUserList) {
				try {
					userid=String.valueOf(hashMap.get("USERID"));
					cpid=String.valueOf(hashMap.get("CPID"));
					spid=String.valueOf(hashMap.get("SPID"));
					busiType=String.valueOf(hashMap.get("SMSCOF"));
					id=String.valueOf(hashMap.get("ID"));
					// The reset keeps a previous row's count from leaking in. If RETRYCNT cannot
					// be parsed, the catch writes "1". A parsed count of 2 becomes "3" on failure.
					retry=0;
					retry=Integer.parseInt(String.valueOf(hashMap.get("RETRYCNT")));
					// Sending comes before updateType, so a row is marked only when the post
					// returned without an exception. An unparsable RETRYCNT skips the send
					// entirely.
					inserSmstMq(userid,busiType,cpid,spid);
					redeemUserDao.updateType(id);
				} catch (Exception e) {
					e.printStackTrace();
					logger.info("挽回用户发送短信异常====="+userid+"===="+spid+"====="+e.getMessage());
					// If updateRetry itself throws, the exception leaves doProcess and the
					// remaining rows are not processed.
					redeemUserDao.updateRetry(id,String.valueOf(retry+1));
				}
				// This runs once per row and shows the elapsed time since the job started, not the
				// time for this row.
				logger.info("挽回用户条数====="+redeemUserList.size()+"====执行时间==="+(System.currentTimeMillis()-startTime));
			}
		}
	}
	/**
	 * 短信经mq入库
	 */	
	
	public void inserSmstMq(String userid,String busiType,String cpid,String spid) throws BusinessException {
		try {
			// Every field is fixed except userid, cpid, spid and busiType; busiType comes from the
			// row's SMSCOF column.
			Map<String, String> map=new HashMap<String, String>();
			map.put("userid",userid);
			map.put("cpid",cpid);
			map.put("spid",spid);
			map.put("result","0");
			map.put("channel","");
			map.put("style","0000");
			map.put("times","");
			map.put("orderType", "");
			map.put("type","cssms");
			map.put("busiType", busiType);
			// Any failure, in the URL lookup or the post, becomes BusinessException 9001, which
			// doProcess counts as a retry.
			URLUtil.post(dictionaryDao.getValue("mqReciveUrl"),JsonUtil.objectToJson(map));
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("9001", "插入队列出现问题");
		}
	}
	
}
