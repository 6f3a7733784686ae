/*
 * Loads every pending push record and removes duplicates in place. It then runs one
 * KuaishouPushService task per remaining record on a 40-thread pool; each task receives the list
 * size, a shared latch and both DAOs. doProcess waits up to five minutes for the pool before
 * logging the elapsed seconds. An exception from the initial query is not caught and leaves the
 * method.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.WriteLogUtil;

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
public class KuaiShouPushMQJob {
    private Logger log = Logger.getLogger("kuaishoupush");
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private KuaishouDao kuaishouDao;

    public void doProcess() throws Exception {
        WriteLogUtil.writeLong("KuaiShouPushMQJob处理流量消耗完定时任务开始", log, "KuaiShouPushMQJob");
        long beginTime = System.currentTimeMillis();
        List<HashMap> dataList = kuaishouDao.qryProcPushListAll();
        // Dedupes the same list object the rest of the method uses, so the size logged and the
        // latch count below reflect the rows left after removal.
        paraseData(dataList);
        if(dataList != null && dataList.size() > 0){
            WriteLogUtil.writeLong(new StringBuilder("去重复后的数据条数：")
                    .append(dataList.size()).toString(), log, "KuaiShouPushMQJob");
            CountDownLatch threadSignal = new CountDownLatch(dataList.size());
            // With an unbounded queue the pool stays at its 40 core threads.
            ExecutorService executorService = new ThreadPoolExecutor(40, 50, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
            for (Map reqBean : dataList) {
                KuaishouPushService service = new KuaishouPushService(dataList.size(),
                        threadSignal, reqBean, dictionaryDao,kuaishouDao);
                executorService.execute(service);
            }
            executorService.shutdown();
            try {
                // Waits at most 5 minutes. Unfinished tasks keep running after doProcess returns.
                executorService.awaitTermination(5, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        WriteLogUtil.writeLong(new StringBuilder(Thread.currentThread().getName()).append("KuaiShouPushMQJob处理流量消耗完定时任务完成，耗时：").append((System.currentTimeMillis()-beginTime)/1000).append(" 秒").toString(), log, "KuaiShouPushMQJob");
    }

    /**
     * Removes later rows whose SERIAL_NUMBER, SPIDS, PUSHMONTH and PUSHTYPE all match an earlier
     * row, keeping the first. A row missing any of these fields throws on toString, is printed,
     * and stays in the list without registering a key.
     */
    private void paraseData(List<HashMap> dataList) {
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		HashMap<String,Object> reData = new HashMap<String,Object>();
		String pushmonth = "";
		String userid = "";
		String spids = "";
		String pushtype = "";
		HashMap dataMap = null;
		for (int i = 0; i < dataList.size(); i++) {
			try {
				dataMap = dataList.get(i);
				pushmonth = dataMap.get("PUSHMONTH").toString();
				userid = dataMap.get("SERIAL_NUMBER").toString();
				spids = dataMap.get("SPIDS").toString();
				pushtype = dataMap.get("PUSHTYPE").toString();
				if (reData.containsKey(new StringBuilder(userid).append('\0').append(spids)
						.append('\0').append(pushmonth).append('\0').append(pushtype).toString())) {
					// Removing a row shifts later rows left, so i steps back to revisit this
					// index. For [a, a', b], the duplicate at 1 is dropped and b, now at 1, is
					// checked next.
					dataList.remove(i);
					i--;
					continue;
				}
				reData.put(new StringBuilder(userid).append('\0').append(spids)
						.append('\0').append(pushmonth).append('\0').append(pushtype).toString(), dataMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Converts a map by serializing it to JSON with JsonUtil and parsing the text back as a Map.
     */
    public Map transBean(Map<String, Object> body) {
        String jsonStr = JsonUtil.objectToJson(body);
        return (Map) JsonUtil.jsonToBean(jsonStr, Map.class);
    }
}
