/*
 * Pulls VAC order messages from the "vacmq" queue in batches of 500, but only while the dictionary
 * key "recivemq" is "0". Each message body is turned into a VacOrderBean, and the batch is reduced
 * to one order per userid by getNotRepeatData. That method posts each later duplicate to the
 * "mqReciveUrl" endpoint through insertvacMq instead of processing it. Each remaining order is run
 * as a VacService task on a thread pool, and the job blocks until the pool finishes or an hour
 * passes.
 */
package com.meltano.process.job;

import com.meltano.process.bean.VacOrderBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONSerializer;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class VacMQJob {
	
	private Logger logger = Logger.getLogger(VacMQJob.class);

	@Autowired
	private DictionaryDao dictionaryDao;
	
	@Autowired
	private MessageService messageService;

	public void doProcess() throws Exception {

		logger.info("接收VAC订购队列JOB启动");
		
		// The value is compared by calling equals on it, so a missing "recivemq" entry that comes
		// back null throws here.
		if (dictionaryDao.getValue("recivemq").equals("0")) {
			
			long beginTime = System.currentTimeMillis();
			
			List<MessagePipe> list = messageService.reciveBatchMessage("vacmq", 500);
			
			logger.info("接收VAC订购队列花费时间："+(System.currentTimeMillis()-beginTime));
			
			List<VacOrderBean> listvac = new ArrayList<VacOrderBean>();
			
			for (MessagePipe messagePipe : list) {
				VacOrderBean vacOrderBean = transBean(messagePipe.getBody());
				logger.info("****************-------------------------------"+vacOrderBean.getStaffid()+"-----"+vacOrderBean.getDepartid());
				listvac.add(vacOrderBean);
			}

			List<VacOrderBean> notrepeatList = getNotRepeatData(listvac);

			if (notrepeatList != null && notrepeatList.size() > 0) {

				// Nothing here waits on this latch. Each VacService counts it down and reads its
				// count only to log its progress.
				final CountDownLatch threadSignal = new CountDownLatch(notrepeatList.size());

				// The work queue is unbounded, so the pool keeps its 8 core threads and never
				// grows toward 15. CallerRunsPolicy applies only to tasks rejected after shutdown.
				ExecutorService executorService = new ThreadPoolExecutor(8, 15, 10L, TimeUnit.MINUTES,
						new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());

				for (VacOrderBean vacOrderBean : notrepeatList) {
					VacService vacService = new VacService(notrepeatList.size(), threadSignal, vacOrderBean);
					executorService.execute(vacService);
				}

				// shutdown accepts no new tasks but lets the queued ones finish. awaitTermination
				// then blocks for up to an hour. If that time runs out, its false result is
				// ignored and any unfinished tasks keep running.
				executorService.shutdown();

				try {
					executorService.awaitTermination(1, TimeUnit.HOURS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				
			}
		} else {
			logger.info("停止VAC订购接收队列消息");
		}
	}
		
	/**
	 * Forwards one duplicate order as a flat JSON map, POSTed with a 1000 ms timeout. An order
	 * with orderstatus "0" carries ordertime, and any other status carries canceltime. Every
	 * exception, including a null orderstatus, is caught and only printed, so a failed post does
	 * not stop deduplication.
	 */
	public void insertvacMq(VacOrderBean vacOrderBean) {
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid",vacOrderBean.getUserid());
			map.put("cpid",vacOrderBean.getCpid());
			map.put("spid",vacOrderBean.getSpid());
				
			map.put("province",vacOrderBean.getProvince());
			map.put("area",vacOrderBean.getArea());
			if(vacOrderBean.getOrderstatus().equals("0")){
				map.put("channel",vacOrderBean.getChannel());
				map.put("ordertime",vacOrderBean.getOrdertime());
					
			}else{
				map.put("channel",vacOrderBean.getChannel());
				map.put("canceltime",vacOrderBean.getCanceltime());
			}
			map.put("endtime","");
			
			map.put("ordertype",vacOrderBean.getOrdertype());
			map.put("orderstatus",vacOrderBean.getOrderstatus());
				
			map.put("channel2",vacOrderBean.getChannel2());
			map.put("staffid",vacOrderBean.getStaffid());
			map.put("departid",vacOrderBean.getDepartid());
				
			map.put("type","vacmq");
				
			URLUtil.post(dictionaryDao.getValue("mqReciveUrl"), JSONSerializer.toJSON(map).toString(), 1000); 
				
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Keeps the first order seen for each userid. Any later order with the same userid goes to
	 * insertvacMq and is left out of the result. For example, input A1, B, A2 returns A1 and B and
	 * posts A2. The result follows HashMap key order, not input order.
	 */
	public List<VacOrderBean> getNotRepeatData(List<VacOrderBean> oldnewChannelOrderBean) {

		for (VacOrderBean vacOrderBean : oldnewChannelOrderBean) {
			System.out.println("==>" + JsonUtil.objectToJson(vacOrderBean));
		}

		List<VacOrderBean> newChannelOrderBean = new ArrayList<VacOrderBean>();
		Map<String, VacOrderBean> map = new HashMap<String, VacOrderBean>();
		// 去重
		for (VacOrderBean vacOrderBean : oldnewChannelOrderBean) {
			
			if (!map.containsKey(vacOrderBean.getUserid())) {
				
				map.put(vacOrderBean.getUserid(), vacOrderBean);
				
			}else{
				insertvacMq(vacOrderBean);
			}
		}

		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			newChannelOrderBean.add(map.get(key));
		}

		logger.info("腾讯20元渠道反向通知:old=" + oldnewChannelOrderBean.size() + "  new:" + newChannelOrderBean.size());

		for (VacOrderBean vacOrderBean : newChannelOrderBean) {
			System.out.println("-->" + JsonUtil.objectToJson(vacOrderBean));
		}
		return newChannelOrderBean;
	}

	/**
	 * Converts the body by serializing the map to JSON and parsing it back as a VacOrderBean, so
	 * field matching follows JsonUtil's rules.
	 */
	public VacOrderBean transBean(Map<String, Object> body) {
		String jsonStr = JsonUtil.objectToJson(body);
		return (VacOrderBean) JsonUtil.jsonToBean(jsonStr, VacOrderBean.class);
	}
	
}
