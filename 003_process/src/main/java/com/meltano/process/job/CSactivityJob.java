/*
 * Takes up to 500 order messages per run from the "csorder" queue while the "recivemq" dictionary
 * value is "0", turns each into an order bean and hands it to a CSsyncHandle on a thread pool.
 * Only the first message for each user id in a batch goes to a handler; later ones for the same
 * user are posted, tagged with type "csorder", to the URL stored under "mqReciveUrl". The pool is
 * then shut down and awaited for up to one minute before the method returns.
 */
package com.meltano.process.job;

import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * 畅视活动队列
 */
@PersistJobDataAfterExecution  
@DisallowConcurrentExecution
public class CSactivityJob {
	
	private Logger logger = Logger.getLogger(CSactivityJob.class);
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private MessageService messageService;
	
	public void doProcess() throws Exception{
		logger.info("接收畅视活动队列JOB启动");
		String recive = dictionaryDao.getValue("recivemq");
		if (recive.equals("0")) {
			long beginTime = System.currentTimeMillis();
			List<MessagePipe> list = messageService.reciveBatchMessage("csorder", 500);
			// Maps each user id to the id of the order already dispatched in this batch.
			Map<String,String> map = new HashMap<>();
			logger.info("接收订购队列花费时间：" + (System.currentTimeMillis() - beginTime));
			//线程计数器
			final CountDownLatch threadSignal = new CountDownLatch(list.size());
			//启动线程池
			ExecutorService executorService = new ThreadPoolExecutor(3, 6, 10, TimeUnit.MINUTES, 
					new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
			if (list != null && list.size() > 0) {
				for (MessagePipe messagePipe : list) {
					OrderBean orderBean = transBean(messagePipe.getBody());
					//每个orderBean创建一个线程
					if (map.get(orderBean.getUserid()) == null) {
						CSsyncHandle csSyncHandle = new CSsyncHandle(orderBean, list.size(), threadSignal);  
				        executorService.execute(csSyncHandle);
				        map.put(orderBean.getUserid(), orderBean.getId());
					}else {
			            try {
			            	Map<String,String> outmap = new HashMap<>();
			    			outmap.put("id", orderBean.getId());
			    			outmap.put("userid", orderBean.getUserid());
			    			outmap.put("cpid", orderBean.getCpid());
			    			outmap.put("spid", orderBean.getSpid());
			    			outmap.put("channel", orderBean.getChannel());
			    			outmap.put("orderType", orderBean.getOrderType());
			    			outmap.put("type", "csorder");
							// A failed repost is only printed, so that message is not handled in
							// this run.
							URLUtil.post(dictionaryDao.getValue("mqReciveUrl"), JsonUtil.objectToJson(outmap));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}
			
			//关闭线程池，最多等待1分钟让已提交的任务执行完
			executorService.shutdown();  
			try {
				// The wait ends after one minute even if tasks are still running, and those tasks
				// keep going after doProcess returns.
				executorService.awaitTermination(1, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}  
			
		}else {
			logger.info("停止接收畅视活动队列消息");
		}
		
	}
	
	/**
	 * map转化成bean
	 * @param body
	 * @return
	 */
	public OrderBean transBean(Map<String,Object> body){
		String json = JsonUtil.objectToJson(body);
		return (OrderBean) JsonUtil.jsonToBean(json, OrderBean.class);
	}
	
	public static void main(String[] args) {
		String[] strs = {"1","2"};
		for (String string : strs) {
			System.out.println(string);
		}
		
	}
}
