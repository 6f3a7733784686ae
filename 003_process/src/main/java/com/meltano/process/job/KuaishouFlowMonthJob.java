/*
 * Processes 25 hash partitions of a monthly traffic table in turn, one partition at a time. For
 * each partition it reads up to a configured number of rows and drops repeated user ids. It marks
 * the remaining rows as executing and runs one KuaishouFlowMonthService task per row, waiting for
 * all of them before moving on. After every partition, even an empty or failed one, it returns
 * timed-out executing rows to pending and initialises new rows. The batch size comes from the
 * dictionary key kuaishouflowrows, with 800 as the default.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouFlowMonthDao;
import com.meltano.process.util.WriteLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

/**
 * 快手用户流量统计，按分区处理
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KuaishouFlowMonthJob {
	private static Logger logger = Logger.getLogger("kuaishouFlowMonth");
	@Autowired
	private KuaishouFlowMonthDao kuaishouDao;
	@Autowired
	private DictionaryDao dictionaryDao;
	
	public void doProcess()throws Exception{
		long beginTime = System.currentTimeMillis();
		int startpart = 1;
		int endpart = 25;
		String jobname = "KuaishouFlowMonthJob";
		try {
			WriteLogUtil.writeLong(jobname+"定时任务开始", logger,jobname);
			int count = 0;
			int rows = 800;
			// A missing or empty value keeps 800; a value that fails to parse as an integer also
			// resets it to 800.
			String confrows = dictionaryDao.getValue("kuaishouflowrows");
			if(!StringUtils.isEmpty(confrows)){
				try{
					rows = Integer.parseInt(confrows);
				}catch(Exception e){
					rows = 800;
				}
			}
			String partition = "T_HASH_P";
			for(int i = startpart;i<=endpart;i++){
				count = 0;
				// The name is rebuilt each pass because the append below would otherwise stack
				// suffixes.
				partition = "T_HASH_P";
				try{
					// Zero-padding to two digits: i=7 gives T_HASH_P07, and i=12 gives T_HASH_P12.
					if(i<10){
						partition += "0"+i;
					}else{
						partition += i;
					}
					List<HashMap> dataList = kuaishouDao.getFlowMonthByPart(partition,rows);
					// The count is taken before de-duplication so the log can show both sizes.
					count = (dataList != null)?dataList.size():0;
					if(dataList != null && dataList.size() > 0){
						dataList = paraseData(dataList);
						logger.info(partition+"，去重复前用户数："+count+"，去重复后用户数："+dataList.size());
						// The latch is sized after de-duplication, so it matches the number of
						// tasks submitted.
						CountDownLatch threadSignal = new CountDownLatch(dataList.size());
						// The queue is unbounded, so the pool never grows past its 30 core
						// threads; extra tasks wait in the queue.
						ExecutorService executorService = new ThreadPoolExecutor(
								30, 40, 10, TimeUnit.MINUTES,
								new LinkedBlockingQueue<Runnable>(),
								new ThreadPoolExecutor.CallerRunsPolicy());
						//先更新为处理中
						for(HashMap hm : dataList){
							// Each row needs a non-null ID. A null here throws, and the catch
							// below skips the rest of this partition.
							kuaishouDao.updFlowMonthExecing(hm.get("ID").toString());
						}
						for(HashMap hm : dataList){
							KuaishouFlowMonthService task = new KuaishouFlowMonthService(
									dataList.size(),threadSignal,hm,kuaishouDao,jobname);
							executorService.execute(task);
						}
						executorService.shutdown();
						try {
							// Waits in five-minute slices until every task is done, so the next
							// partition never overlaps this one.
							while (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
								logger.info("流量查询线程仍在执行，继续等待");
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}catch(Exception e){
					logger.info(partition+"，执行出现异常，"+e.getMessage());
					e.printStackTrace();
				}
				Thread.sleep(100);
				// 处理超时的数据恢复为待处理
				int res = kuaishouDao.updExecTimeout(partition);
				if(res > 0){
					logger.info("更新状态为2处理中且执行时间超过50分钟的数据为待处理的异常数据条数【"+res+"】");
				}
				res = kuaishouDao.updFlowMonthInit(partition);
				if(res > 0){
					logger.info("初始化新增数据的FLOWCALCULATEDATE值的数据条数【"+res+"】");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.info(jobname+"定时任务执行出现异常，"+e.getMessage());
		}finally {
			WriteLogUtil.writeLong(jobname+"定时任务完成，耗时："+
					(System.currentTimeMillis()-beginTime)/1000+" 秒", logger,jobname);
		}
	}
	
	/**
	 * 按USERID去重
	 */
	private List<HashMap> paraseData(List<HashMap> dataList){
		List<HashMap> reDataList = new ArrayList<HashMap>();
		HashMap<Object,Object> tmpMap = new HashMap<Object,Object>();
		for(HashMap dataMap : dataList){
			if(tmpMap.containsKey(dataMap.get("USERID"))){
				logger.info("重复数据，"+dataMap);
				continue;
			}
			tmpMap.put(dataMap.get("USERID"), dataMap);
			reDataList.add(dataMap);
		}
		return reDataList;
	}
	
	public static void main(String[] args){
		KuaishouFlowMonthJob job = new KuaishouFlowMonthJob();
		try {
			job.doProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
