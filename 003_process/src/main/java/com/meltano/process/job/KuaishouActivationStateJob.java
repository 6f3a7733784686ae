/*
 * Runs one scheduled pass that checks activation state for order rows. It merges two DAO batches
 * (newly ordered users and users still not activated) and marks every merged row as in progress
 * with status "2". It then hands each row to a KuaishouActivationStateService task on a two-thread
 * pool, and that task writes the final status. All the in-progress updates finish on this thread
 * before any task is submitted, so a task's final status write comes after its row's mark.
 */
package com.meltano.process.job;

import com.meltano.process.bean.KuaiShouActivationBean;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.WriteLogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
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

/**
 * 快手用户订购成功之后，查询激活状态
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KuaishouActivationStateJob{
	/**
	 * Same logger category as the task class, so the job's progress lines and each task's result
	 * lines end up in one log.
	 */
	private static Logger logger = Logger.getLogger("kuaishouactivationstate");
	@Autowired
	private KuaishouDao kuaishouDao;
	public void doProcess(){
		WriteLogUtil.writeLong("KuaishouActivationStateJob查询快手用户激活状态定时任务开始", logger, "KuaishouActivationStateJob");
		long beginTime = System.currentTimeMillis();
		try{
			// This limit is passed to both queries below, so one pass can gather up to twice this
			// many rows.
			int rows = 800;
			List<KuaiShouActivationBean> dataList = kuaishouDao.getOrderKuaiShou(rows);
			if(dataList != null ){
				logger.info("新增快手有效用户量："+dataList.size());
			}
			List<KuaiShouActivationBean> unActivationList = kuaishouDao.getUnActivationStatus(rows);
			// Merge rules: when both lists exist, the second is appended onto the first list in
			// place. When only the second exists, it replaces the first. When both are null,
			// dataList stays null and the else branch below logs that there is no data.
			if(dataList!=null&&unActivationList!=null){
				dataList.addAll(unActivationList);
			}else if(dataList==null&&unActivationList!=null){
				dataList=unActivationList;
			}
			
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			if(dataList != null ){
				logger.info("获取到总数据："+dataList.size()+"---time"+time);
			}
			if(dataList != null && dataList.size()>0){//不为空
				CountDownLatch threadSignal = new CountDownLatch(dataList.size());
				// The queue is unbounded, so execute never rejects while the pool is running and
				// every task waits behind the two threads.
				ExecutorService executorService = new ThreadPoolExecutor(
						2, 2, 10, TimeUnit.MINUTES,
						new LinkedBlockingQueue<Runnable>(),
						new ThreadPoolExecutor.CallerRunsPolicy());
				//先更新为处理中
				for(KuaiShouActivationBean hm : dataList){
					// Status "2" marks the row as in progress; the task later replaces it with "0"
					// or "3" in its finally block.
					String acticationstatus = "2";
					kuaishouDao.updOrderKuaiShouDataToTwo(hm.getId(), acticationstatus);
				}
				for (KuaiShouActivationBean hm : dataList) {
					KuaishouActivationStateService task = new KuaishouActivationStateService(
							threadSignal,hm,kuaishouDao);
					executorService.execute(task);
				}

				// shutdown still lets queued tasks run. awaitTermination returns after at most
				// five minutes, and tasks still running then keep going after doProcess returns.
				executorService.shutdown();
				try {
					executorService.awaitTermination(5, TimeUnit.MINUTES);
				} catch (InterruptedException e) {e.printStackTrace();
				}
			}else{
				logger.info("无新增数据与未激活数据");
			}
			Thread.sleep(100);
		}catch(Exception e){
			e.printStackTrace();
			logger.info("查询失败"+e.getMessage()+e);
		}
		// Elapsed time uses integer division, so 1999 ms is reported as 1 second.
		WriteLogUtil.writeLong("KuaishouActivationStateJob查询快手用户激活状态定时任务完成，耗时："+
				(System.currentTimeMillis()-beginTime)/1000+" 秒", logger, "KuaishouActivationStateJob");
	}
	
	public static void main(String[] args){
		KuaishouActivationStateJob job = new KuaishouActivationStateJob();
		try {
			job.doProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
