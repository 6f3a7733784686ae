/*
 * A scheduled job that drains monitoring messages from the "kafkamonitor" queue into storage, but
 * only while the dictionary key "recivemq" is "0". Each run takes up to 500 messages. Each
 * message's `content` must be a JSON array, and each element is converted to a `MirrorBean` and
 * saved through `KafkaDao`. Any exception leaves `doProcess` and stops the remaining messages of
 * the batch.
 */
package com.meltano.process.job;

import com.meltano.process.bean.MirrorBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KafkaDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KafkaMonitorJob {

	private Logger logger = Logger.getLogger(KafkaMonitorJob.class);
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private MessageService messageService;
	@Autowired
	private KafkaDao kafkaDao;

	public void doProcess() throws Exception {
		if (dictionaryDao.getValue("recivemq").equals("0")) {

			logger.info("kafka监控开始启动");

			long beginTime = System.currentTimeMillis();
			// 取系统队列的消息
			List<MessagePipe> list = messageService.reciveBatchMessage("kafkamonitor", 500);

			logger.info("接收kafka监控队列花费时间：" + (System.currentTimeMillis() - beginTime));
			for (MessagePipe messagePipe : list) {
				Map<String, Object> body = messagePipe.getBody();
				String content = body.get("content").toString();
				logger.info(content);
				List<?> listMonitor = JsonUtil.jsonToList(content);
				for (Object mirrorBean : listMonitor) {
					logger.info(JsonUtil.objectToJson(mirrorBean));
					// `jsonToList` yields generic objects, so each element is serialised back to
					// JSON and parsed again as `MirrorBean` before saving.
					kafkaDao.save((MirrorBean)JsonUtil.jsonToBean(JsonUtil.objectToJson(mirrorBean),MirrorBean.class));
				}
			}

		} else {
			logger.info("kafka监控停止接收数据");
		}
	}

	/**
	 * A standalone check of the same list-to-bean conversion on a sample array with parttion,
	 * lastOffset and time fields. It prints each element before and after conversion.
	 */
	public static void main(String[] args) {
		String str = " [{\"parttion\":\"0\",\"lastOffset\":\"17645076\",\"time\":\"20170623162234\"},{\"parttion\":\"1\",\"lastOffset\":\"17838541\",\"time\":\"20170623162234\"}]";
		
		List<?> listMonitor = JsonUtil.jsonToList(str);
		for (Object mirrorBean : listMonitor) {
			System.out.println(JsonUtil.objectToJson(mirrorBean));
			System.out.println(JsonUtil.objectToJson(JsonUtil.jsonToBean(JsonUtil.objectToJson(mirrorBean),MirrorBean.class)));
		}
	}
}
