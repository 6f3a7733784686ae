/*
 * Confirms charges for campaign orders taken from the "validate" queue in batches of 500, but only
 * while the dictionary key "recivemq" is "0". For each message it finds the caller's province from
 * the userid prefix and requires an activity config for that cpid, spid and province. It also
 * requires an existing user record whose ischarge is not "2", and only then calls updateCharge.
 * Each message's outcome is written as a ValidateLogBean JSON line to the "validatemq" logger.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.bean.ValidateLogBean;
import com.meltano.process.dao.ActiveDao;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.CallerAreacodeDao;
import com.meltano.process.dao.DictionaryDao;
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
public class ValidateJob {

	private Logger log = Logger.getLogger("validatemq");

	@Autowired
	private MessageService messageService;

	@Autowired
	private CallerAreacodeDao callerAreacodeDao;

	@Autowired
	private ActiveDao activeDao;

	@Autowired
	private ActivityConfigDao activityConfigDao;

	@Autowired
	private DictionaryDao dictionaryDao;

	public void doProcess() throws Exception {

		System.out.println("接收验证队列JOB启动");

		if (dictionaryDao.getValue("recivemq").equals("0")) {

			List<MessagePipe> list = messageService.reciveBatchMessage("validate", 500);

			for (MessagePipe messagePipe : list) {
				// The bean is created outside the try so the finally block can log it even when
				// parsing the message fails.
				ValidateLogBean logbean = new ValidateLogBean();
				try {
					OrderBean orderBean = transBean(messagePipe.getBody());

					System.out.println("验证日志====================" + JsonUtil.objectToJson(logbean));
					logbean.setUserid(orderBean.getUserid());
					logbean.setCpid(orderBean.getCpid());
					logbean.setSpid(orderBean.getSpid());

					// The province lookup uses the first seven characters of the userid, so an
					// 11-digit id is looked up by its 7-digit prefix. A shorter userid, or a
					// prefix with no area record, throws here and is logged as 8000.
					String province = callerAreacodeDao.findByCallerhead(orderBean.getUserid().substring(0, 7))
							.getProvince();
					ActivityConfigBean activityConfigBean = activityConfigDao.findByCallerhead(orderBean.getCpid(),
							orderBean.getSpid(), province);

					// Code 9030 means no activity config matches this product and province.
					if (activityConfigBean == null) {
						throw new BusinessException("9030", "非视频风暴活动产品或者活动结束", new String[0]);
					}
					OrderBean oldOrderBean = activeDao.existUser(orderBean.getUserid(), orderBean.getCpid(),
							orderBean.getSpid());

					// Code 9036 means no activity record exists for the user. Code 9037 means the
					// record is already marked charged, with ischarge "2".
					if (oldOrderBean == null) {
						throw new BusinessException("9036", "验证扣费失败，活动表无记录", new String[0]);
					} else if (oldOrderBean.getIscharge().equals("2")) {
						throw new BusinessException("9037", "验证扣费成功，已扣费", new String[0]);
					}

					activeDao.updateCharge(oldOrderBean.getId());
				} catch (Exception e) {
					e.printStackTrace();
					logbean.setResult("8000");
					logbean.setErrorinfo("系统忙！");
					if (e instanceof BusinessException) {
						logbean.setErrorinfo(e.getMessage());
						logbean.setResult(((BusinessException) e).getCode());
					}
				} finally {
					log.info(JsonUtil.objectToJson(logbean));
				}
			}
		} else {
			System.out.println("停止接收队列消息");
		}
	}

	public OrderBean transBean(Map<String, Object> body) {
		String jsonStr = JsonUtil.objectToJson(body);
		return (OrderBean) JsonUtil.jsonToBean(jsonStr, OrderBean.class);
	}
}
