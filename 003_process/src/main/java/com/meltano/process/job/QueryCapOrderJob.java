/*
 * Loads pending rows from queryCapOrderDao.findCapList and checks each one against a remote
 * order-query service on a thread pool, then writes a status back by the row's ID. For each row,
 * the task encodes USERID, signs the request with MD5 and posts it as JSON. Result codes 0, 1 and
 * -1 are stored exactly as returned. Any other code, an empty reply or any exception stores status
 * "3" instead. doProcess waits at most five minutes for the pool to drain.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSONObject;
import com.meltano.process.util.DesUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.QueryCapOrderDao;
import com.meltano.process.exception.BusinessException;
import com.meltano.process.util.URLUtil;
import com.meltano.common.util.MD5;

import java.sql.SQLException;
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

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class QueryCapOrderJob { 
	private Logger log = Logger.getLogger("queryCapOrder");
    
	@Autowired
	private DictionaryDao dictionaryDao;
	
	@Autowired
	private QueryCapOrderDao queryCapOrderDao;
	
	private String channel = "kcqueryorder";
	
	private String pwd = "changeme";
	
	public void doProcess()throws Exception{
		List<HashMap> capList = queryCapOrderDao.findCapList();
		if(capList!=null&&capList.size()>0){
			log.info("需查询cap的条数=="+capList.size());
			// The latch is counted down exactly once per task, in run's finally block.
			CountDownLatch threadSignal = new CountDownLatch(capList.size());
			// Because the queue is unbounded, extra tasks wait in the queue instead of growing the
			// pool, so at most 10 threads run at once.
			ExecutorService executorService = new ThreadPoolExecutor(10, 15, 10L, TimeUnit.MINUTES, 
					new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
			for(HashMap hashMap : capList){
				QueryCapOrderService queryCapOrderService = new QueryCapOrderService(hashMap,capList.size(),threadSignal);
				executorService.execute(queryCapOrderService);
			}
			// shutdown still lets queued tasks run. awaitTermination returns after five minutes
			// even if some are unfinished, and "处理完成" is logged either way.
			executorService.shutdown();
			try {
				executorService.awaitTermination(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			log.info("处理完成");
		}
	}
	
	class QueryCapOrderService implements Runnable{
		private Logger log = Logger.getLogger("queryCapOrder");
		private Map params;
		private int totalSize;
		private CountDownLatch threadSignal;
		
		public QueryCapOrderService(Map params,int totalSize,CountDownLatch threadSignal) {
			this.params = params;
			this.totalSize = totalSize;
			this.threadSignal = threadSignal;
		}

		@Override
		public void run() {
			String resultCode = "2";
			String resp = "";
			try {
				String url = dictionaryDao.getValue("queryCapOrderUrl");
				
				String userid = String.valueOf(params.get("USERID"));
				String cpid = String.valueOf(params.get("CPID"));
				String spid = String.valueOf(params.get("SPID"));
				// The timestamp is in seconds, for example 1234567890123 ms becomes "1234567890".
				String timestamp = System.currentTimeMillis()/1000+"";
				
				userid = DesUtil.encode(userid, pwd);
				// The signature covers the already encoded userid, not the raw one. The
				// concatenation order must match what the remote side computes.
				String signature = MD5.MD5Encode(cpid+spid+userid+channel+timestamp+pwd);
				
				HashMap<String,String> map  = new HashMap<String,String>();
				map.put("userid", userid);
				map.put("cpid", cpid);
				map.put("spid", spid);
				map.put("channel", channel);
				map.put("timestamp", timestamp);
				map.put("signature", signature);
				
				resp = URLUtil.postJson(url, JSONObject.toJSONString(map));
				
				Map respMap = JSONObject.parseObject(resp, Map.class);
				
				// An empty or "null" reply parses to a null map, which is then reported as error
				// 9001 and stored as status "3".
				if(respMap==null || resp.length()<=0){
					throw new BusinessException("9001","查询cap返回结果为null");
				}
				
				resultCode = String.valueOf(respMap.get("resultCode"));
				if(!"0".equals(resultCode) && !"-1".equals(resultCode) && !"1".equals(resultCode)){
					throw new BusinessException(resultCode,String.valueOf(respMap.get("resultInfo")));
				}
				//0:成功;1:参数错误; -1:cap通道主机没有缓存该用户C网侧订购关系;2:未处理;3:异常;
				queryCapOrderDao.updateStatus(resultCode,String.valueOf(params.get("ID")));
			} catch (Exception e) {
				e.printStackTrace();
				// If this fallback update fails too, the error is only printed and the row keeps
				// its previous status.
				try {
					queryCapOrderDao.updateStatus("3",String.valueOf(params.get("ID")));
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}finally{
				// Running in finally means the latch is counted down, and the request and reply
				// are logged, on both the success and the failure path.
				threadSignal.countDown();
				log.info("需处理的参数:"+params+"查询cap返回结果: "+resp);
			}
		}
	}
	
}
