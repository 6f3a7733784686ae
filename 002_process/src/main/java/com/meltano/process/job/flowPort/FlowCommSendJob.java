/*
 * Quartz job that runs two flow-gift batches one after the other, each turned on by its own flag:
 * order gifts (flowBusiSend, type "0") and month-start continuation gifts (flowContSend, type
 * "1"). Each batch first prepares the table with three DAO calls in a fixed order, then fetches
 * the rows to handle. It submits one FlowCommSendService task per row to a new thread pool and
 * blocks until that pool ends. As a result, the two batches never run at the same time.
 */
package com.meltano.process.job.flowPort;

import com.meltano.process.bean.flowPort.FlowBussinessHandle;
import com.meltano.process.dao.DictionryCacheDao;
import com.meltano.process.dao.flowPort.FlowCommSendDao;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FlowCommSendJob implements Job {
	private static Logger logger = Logger.getLogger(FlowCommSendJob.class);
	public static void main(String[] args) throws JobExecutionException{
		FlowCommSendJob test = new FlowCommSendJob();
		test.execute(null);
	}
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		System.out.println("FlowCommSendJob程序运行开始");
		try {
			//订购业务流量赠送
			String flag = DictionryCacheDao.getInstance().getConfig("flowBusiSend");
			if("0".equals(flag)){
				System.out.println("订购赠送流量开始");
				String type = "0";
				//初始化数据库表中未发送数据的信息
				FlowCommSendDao.getInstance().initFlowSend(type);
				//更新发送失败的数据状态
				FlowCommSendDao.getInstance().updFailStatus(type);
				//更新下月送流量的信息
				FlowCommSendDao.getInstance().setNextSendInfo(type);
				//获取当前需要处理的数据
				List<FlowBussinessHandle> list = FlowCommSendDao.getInstance().getCommSendData();
				System.out.println("订购赠送流量待处理的数据条数：" + (list==null?"0":list.size()));
				if(list!=null && list.size()>0){
					// Each task counts the latch down, and the latch is read only for the progress
					// shown in the task logs; this method waits on the pool, not on the latch.
					CountDownLatch threadSignal = new CountDownLatch(list.size());
					//赠送流量 用12个核心线程处理
					ExecutorService executorService = new ThreadPoolExecutor(12,16,10,TimeUnit.MINUTES,
					          new LinkedBlockingQueue(),
					          new ThreadPoolExecutor.CallerRunsPolicy());
					// Because the queue is unbounded, tasks beyond the core threads wait in the
					// queue. The pool never grows past its core size, and the caller-runs policy
					// does not fire while the pool is open.
					for(FlowBussinessHandle sendBean:list){
						FlowCommSendService service = new FlowCommSendService(list.size(),threadSignal,sendBean,type);
						executorService.execute(service);
					}
					// After shutdown the pool takes no new tasks but still finishes the queued
					// ones, so awaitTermination can return once the queue is empty.
					executorService.shutdown();
					//等待线程池中所有的线程处理完毕
					try {
						// The boolean result is ignored. After one day, or on interruption, the
						// job moves on even if tasks are still running.
						executorService.awaitTermination(1,TimeUnit.DAYS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.out.println("订购赠送流量结束");
			}
			//月初续送流量
			String flag2 = DictionryCacheDao.getInstance().getConfig("flowContSend");
			if("0".equals(flag2)){
				System.out.println("月初续送流量开始");
				String type = "1";
				//初始化数据库表中未发送数据的信息
				FlowCommSendDao.getInstance().initFlowSend(type);
				//更新发送失败的数据状态
				FlowCommSendDao.getInstance().updFailStatus(type);
				//更新下月送流量的信息
				FlowCommSendDao.getInstance().setNextSendInfo(type);
				//获取当前需要处理的数据
				List<FlowBussinessHandle> list = FlowCommSendDao.getInstance().getContSendData();
				System.out.println("月初续送流量待处理的数据条数：" + (list==null?"0":list.size()));
				if(list!=null && list.size()>0){
					CountDownLatch threadSignal = new CountDownLatch(list.size());
					//续送 用30个核心线程处理
					ExecutorService executorService = new ThreadPoolExecutor(30,35,10,TimeUnit.MINUTES,
	                          new LinkedBlockingQueue(),
	                          new ThreadPoolExecutor.CallerRunsPolicy());
					for(FlowBussinessHandle sendBean:list){
						FlowCommSendService service = new FlowCommSendService(list.size(),threadSignal,sendBean,type);
						executorService.execute(service);
					}
					executorService.shutdown();
					//等待线程池中所有的线程处理完毕
					try {
						executorService.awaitTermination(1,TimeUnit.DAYS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.out.println("月初续送流量结束");
			}
		} catch (Exception e) {
			// An exception from a DAO call in the first batch lands here and skips the
			// continuation batch for this run.
			e.printStackTrace();
		}
		System.out.println("FlowCommSendJob程序运行结束");
	}
}
