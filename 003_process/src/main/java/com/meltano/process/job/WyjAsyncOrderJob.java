/*
 * Every ten seconds, takes pending order rows, keeps one row per user, and sets aside users found
 * by queryRecList after copying their ORDERTIME into INSERTTIME. It marks every remaining row 2
 * before ordering. For each row it then stores 5 if an order log already exists for that user,
 * EXTEND1 and time. Otherwise it calls the order interface and stores 0 on resultcode 0, 3 on
 * anything else, or 9017 if the call throws. Finally updataTooLong returns rows stuck in state 2
 * to pending.
 */
package com.meltano.process.job;

import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.WyjLogBean;
import com.meltano.process.dao.WyjAsyncOrderDao;
import com.meltano.process.util.DesUtil;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class WyjAsyncOrderJob{
	
	private static Logger logger = Logger.getLogger("wyjAsyncOrder");
	
	@Autowired
	private WyjAsyncOrderDao wyjAsyncOrderDao;
	
	@Scheduled(cron="0/10 * * * * *")
	public void doProcess() throws Exception {
		System.out.println("开始订购违约包job");
		List<HashMap> dataList=wyjAsyncOrderDao.queryList();
		logger.info("获取数据条数"+(dataList==null?0:dataList.size()));
		if(dataList!=null&&dataList.size()>0){
			dataList=paraseData(dataList);
			logger.info("去重与顺延后剩余数据条数"+dataList.size());

			// Every row is claimed as in progress before any slow HTTP call starts.
			for (HashMap<String, String> data : dataList) {
				wyjAsyncOrderDao.updataResultCode(data.get("ID"),"2");
			}

			for (HashMap<String, String> data : dataList) {
				//		当天存在订融数据则不处理返回true，不存在则发起订购返回false
				boolean flag=false;
				try {
					// A failed lookup counts as already ordered, so a row that cannot be checked
					// is marked 5 rather than ordered.
					flag = wyjAsyncOrderDao.queryOrderLog(data.get("USERID"),data.get("EXTEND1"),data.get("INSERTTIME"));
				} catch (Exception e) {
					logger.error("查询net3g订购日志表客服操作记录失败");
					flag=true;
				}
				logger.info(data.get("USERID")+data.get("EXTEND1")+data.get("INSERTTIME")+flag);
				if(flag){
					wyjAsyncOrderDao.updataResultCode(data.get("ID"),"5");
				}else{
					logger.info("获取数据"+"USERID: "+data.get("USERID")+data);
					WyjLogBean wyjLogBean =new WyjLogBean();
					wyjLogBean.setId(data.get("ID"));
					wyjLogBean.setUserid(data.get("USERID"));
					wyjLogBean.setProvince(data.get("PROVINCE"));
					wyjLogBean.setArea(data.get("AREA"));
					wyjLogBean.setCpid(data.get("CPID"));
					wyjLogBean.setSpid(data.get("SPID"));
					wyjLogBean.setResultcode(data.get("RESULTCODE"));
					wyjLogBean.setResultinfo(data.get("RESULTINFO"));
					wyjLogBean.setChannel(data.get("CHANNEL"));
					String netPwd ="YOUR_DES_KEY";


					String result = null;
					String url="";
					try {
						url = wyjAsyncOrderDao.getValue("commonOrderUrl");
						// The user id is DES-encoded and URL-encoded; channel and extend1 are
						// appended unencoded, and apptype is always 2.
						String urlStr = url + "order.do?userid=" +
								URLEncoder.encode(DesUtil.encode(wyjLogBean.getUserid(), netPwd), "UTF-8") +
								"&cpid=" + wyjLogBean.getCpid() +
								"&spid=" + wyjLogBean.getSpid() +
								"&channel="+data.get("CHANNEL")+
								"&extend1="+data.get("EXTEND1")+
								"&apptype="+ 2;
						logger.info("url: " + urlStr);
						result = URLUtil.get(urlStr,60*1000);
						logger.info("result: " + result);
					} catch (Exception e) {
						e.printStackTrace();
						logger.info("调videoif订购出错"+"userid"+wyjLogBean.getUserid()+"url:"+url+"?cpid="+wyjLogBean.getCpid()+"&spid="+wyjLogBean.getSpid()+"&userid="+wyjLogBean.getUserid()+e);
						wyjAsyncOrderDao.updataResultCode(wyjLogBean.getId(),"9017");
						// The row already carries 9017, so result parsing is skipped.
						continue;
					}
					String resultcode = null;
					try {
						JSONObject obj = JSONObject.fromObject(result);
						resultcode = obj.getString("resultcode");
					} catch (Exception e) {
						logger.error("order result could not be read, userid: "+wyjLogBean.getUserid()+" result: "+result+" "+e);
					}
					// Any resultcode other than "0", or a response without a readable one, is stored as 3.
					if (!"0".equals(resultcode)) {
						wyjAsyncOrderDao.updataResultCode(wyjLogBean.getId(),"3");
					}else{
						wyjAsyncOrderDao.updataResultCode(wyjLogBean.getId(),"0");
					}
				}
			}
		}
		//		将执行时间超过10分钟的处理中数据状态更改为待处理状态
		int res=wyjAsyncOrderDao.updataTooLong();
		if(res>0){
			logger.info("更新状态为2处理中且执行时间超过10分钟的数据为待处理的异常数据条数【"+res+"】");
		}
		System.out.println("结束订购违约包job");
	}

	/**
	 *  去重、顺延
	 */
	private List<HashMap> paraseData(List<HashMap> dataList) throws SQLException {
//		userid去重
		List<HashMap> reDataList=new ArrayList<HashMap>();
		HashMap tmpMap=new HashMap();
		for (HashMap dataMap : dataList) {
			// The first row per USERID in query order is kept; later ones are only logged, and
			// their status is not changed here.
			if (tmpMap.containsKey(dataMap.get("USERID"))) {
				logger.info("重复数据，"+dataMap);
				continue;
			}else{
				tmpMap.put(dataMap.get("USERID"), dataMap);
				reDataList.add(dataMap);
			}

		}
		dataList=reDataList;
//		userid顺延
		List<HashMap> recdataList=wyjAsyncOrderDao.queryRecList();
		reDataList=new ArrayList<HashMap>();
		if(recdataList!=null&&recdataList.size()>0){
			for (HashMap<String, String> data : dataList) {
				boolean flag=true;
				for (HashMap<String, String> recdata : recdataList) {
					// The inner loop does not break, so every matching row triggers
					// updataInserttime and the last match's ORDERTIME is the one that stays.
					// Example: rows for A and B with a record for A gives A a new INSERTTIME and
					// returns only B.
					if (recdata.get("USERID").equals(data.get("USERID"))) {
						wyjAsyncOrderDao.updataInserttime(data.get("ID"),recdata.get("ORDERTIME"));
						flag=false;
					}
				}
				if(flag){
					reDataList.add(data);
				}
			}

		}else{
			// With no records, the deduplicated list is returned unchanged.
			reDataList=dataList;
		}
		return reDataList;
	}
}
