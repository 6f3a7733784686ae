/*
 * Drains up to 500 messages per run from the "cshis" queue and saves them as history beans in one
 * DAO call. This only happens while the "recivemq" dictionary value is "0"; any other value just
 * logs and skips the run.
 */
package com.meltano.process.job;

import com.meltano.process.bean.CsHisBean;
import com.meltano.process.dao.CsHisDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 畅视活动历史数据队列
 */
@PersistJobDataAfterExecution  
@DisallowConcurrentExecution
public class CSHisJob {
	
	private Logger logger = Logger.getLogger(CSHisJob.class);
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private MessageService messageService;
	@Autowired
	private CsHisDao csHisDao;
	public void doProcess() throws Exception{
		logger.info("接收畅视活动历史数据队列JOB启动");
		String recive = dictionaryDao.getValue("recivemq");
		if (recive.equals("0")) {
			List<MessagePipe> list = messageService.reciveBatchMessage("cshis", 500);
			if (list != null && list.size() > 0) {
				List<CsHisBean> listdao = new ArrayList<>();
				for (MessagePipe messagePipe : list) {
					listdao.add(transBean(messagePipe.getBody()));
				}
				// The whole batch is saved together, and an empty or null receive skips the save.
				csHisDao.save(listdao);
				logger.info("畅视活动历史数据接收完成 size=" + listdao.size());
			}
		}else {
			logger.info("停止接收畅视活动历史数据队列JOB启动");
		}
	}
	
	/**
	 * map转化成bean
	 * @param body
	 * @return
	 */
	public CsHisBean transBean(Map<String,Object> body){
		// The message body is round-tripped through JSON so that its keys bind to the bean's
		// properties.
		String json = JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(json, CsHisBean.class);
	}
}
