/*
 * When the dictionary value "recivemq" is "0", each run calls reciveBatchMessage on the "vacorder"
 * queue with 500. It converts each message body into a TencentVacOrderBean and stores it through
 * VacOrderDao, keyed by cpid, spid and userid. A key with no stored row is inserted. For an
 * existing row, the row is marked ordered when status is "0" and cancelled otherwise. Failures are
 * caught per message, so the rest of the batch still runs, and each message yields one JSON line
 * with resultcode and errorinfo.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.TencentVacOrderBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.VacOrderDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class TencentActivityJob {

	/**
	 * The class logger carries progress and stack traces, while the named "tencentActivity" logger
	 * receives only the per-message result records.
	 */
	private static Logger log = Logger.getLogger(TencentActivityJob.class);
    private static Logger logger = Logger.getLogger("tencentActivity");
	
    @Autowired
	private DictionaryDao dictionaryDao;
	
	@Autowired
	private MessageService messageService;
	
	@Autowired
	private VacOrderDao vacOrderDao;
	
	
	public void doProcess() throws Exception {
		// 判断是否启用队列
		if (dictionaryDao.getValue("recivemq").equals("0")) {
			log.info("========》腾讯20元0元扣费job启动(接受)");
			long beginTime = System.currentTimeMillis();
			// 从队列获取数据
			List<MessagePipe> list = messageService.reciveBatchMessage(
					"vacorder", 500);
			log.info("腾讯20元0元扣费队列(接受)花费时间："
					+ (System.currentTimeMillis() - beginTime));
			log.info("腾讯20元0元扣费队列(接受)大小："
					+ (list == null ? 0 : list.size()));
            for(MessagePipe messagePipe:list){
            	String resultcode = "0";
            	String errorinfo = "";
            	// resultcode starts as "0" and errorinfo as empty, so a message processed without
            	// an exception is logged as success.
            	Map<String, String> logMap = new HashMap<String, String>();
            	try {
            		// The body is converted by serialising it to JSON and parsing that into the
            		// bean, so message keys must match the bean's property names.
            		TencentVacOrderBean  bean = this.transBean(messagePipe.getBody());
            		// The raw body is recorded only after transBean returns, so a message that
            		// fails conversion is logged without the "parmar" entry.
            		logMap.put("parmar", JsonUtil.objectToJson(messagePipe.getBody()));
            		TencentVacOrderBean localbean = vacOrderDao.query(bean.getCpid(), bean.getSpid(),bean.getUserid());
            		// Whether a row exists for the cpid, spid and userid triple decides between
            		// insert and update. The new bean's status is not checked on insert.
            		if(localbean==null){
            			log.info("腾讯20元0元扣费队列(接受)插入");
            			vacOrderDao.insert(bean);
            		}else{
            			// Status "0" counts as an order and any other value as a cancel. The order
            			// path stores the incoming ordertime and the cancel path stores
            			// canceltime, both against the stored row's id.
            			if(bean.getStatus().equals("0")){
            				log.info("腾讯20元0元扣费队列(接受)order");
            				vacOrderDao.order(bean.getOrdertime(),localbean.getId());
            			}else{
            				log.info("腾讯20元0元扣费队列(接受)cancel");
            				vacOrderDao.cancel(bean.getCanceltime(), localbean.getId());
            			}
            		}
            		
				} catch (Exception e) {
					log.error("",e);
					e.printStackTrace();
					// A BusinessException reports its own code and message. Any other exception is
					// reported as "8000" with a generic system-error text.
					if(e instanceof BusinessException){
						resultcode = ((BusinessException)e).getCode();
						errorinfo = ((BusinessException)e).getMessage();
					}else{
						resultcode = "8000";
						errorinfo = "系统错误";
					}
				}finally{
					logMap.put("resultcode", resultcode);
					logMap.put("errorinfo", errorinfo);
					logger.info(JsonUtil.objectToJson(logMap));
				}
            }
		} else {
			log.info("========》腾讯20元接收0元扣费job停止");
		}
	}

	// 消息体转为bean
		public TencentVacOrderBean transBean(Map<String, Object> body) {
			String jsonStr = JsonUtil.objectToJson(body);
			return JsonUtil.jsonToBean(jsonStr, TencentVacOrderBean.class);
		}
}
