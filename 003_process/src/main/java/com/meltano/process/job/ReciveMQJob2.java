/*
 * Takes up to 500 messages from the "order" queue in each run, but only when the dictionary value
 * "recivemq" is "0", and turns each message body into an OrderBean. A message is rejected if its
 * cpid/spid match no activity config, or if its update time is outside the activity window and the
 * user is not whitelisted. Accepted messages go to the new-year service as an order or a cancel,
 * depending on orderType. Each message writes one JSON log entry, and Quartz stops two runs from
 * overlapping.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.LogBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.BlackWhiteDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.service.NewYearOrderService;
import com.meltano.process.service.OrderService;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ReciveMQJob2 {

	private Logger log = Logger.getLogger("recivemq");

	@Autowired
	private MessageService messageService;
	@Autowired
	private ActivityConfigDao activityConfigDao;
	@Autowired
	private BlackWhiteDao blackWhiteDao;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private OrderService orderService;
	@Autowired
	private NewYearOrderService newYearOrderService;

	public void doProcess() throws Exception {
		System.out.println("接收订购队列JOB启动");
		// Processing runs only when the value is exactly "0"; any other value skips the queue for
		// this run.
		if (dictionaryDao.getValue("recivemq").equals("0")) {
			List<MessagePipe> list = messageService.reciveBatchMessage("order", 500);
			for (MessagePipe messagePipe : list) {
				LogBean logBean = new LogBean();
				try {
					OrderBean orderBean = transBean(messagePipe.getBody());
					logBean.setUserid(orderBean.getUserid());
					logBean.setInputParm(JsonUtil.objectToJson(orderBean));
					ActivityConfigBean activityConfigBean = activityConfigDao
							.findByCallerhead(orderBean.getCpid(), orderBean.getSpid(), "");
					// A null result means no activity config exists for this cpid and spid.
					if (activityConfigBean == null) {
						throw new BusinessException("9030", "非视频风暴活动产品或者活动结束");
					}
					// The flag is inverted: 0 marks a whitelisted user and 1 a normal one, and the
					// time checks below only apply when it is 1.
					if (blackWhiteDao.isWhite(orderBean.getUserid())) {// 如果是白名单，不校验活动结束时间
						orderBean.setIsWhite(0);
					} else {
						orderBean.setIsWhite(1);
					}
					// 订购，如果订购时间不在活动时间范围内，直接抛异常
					if (orderBean.getOrderType().equals("0")) {
						// Times are compared as numbers, and NumberUtils.toLong gives 0 for text
						// that cannot be parsed. For example, with begintime 100 and endtime 200,
						// an updateTime of 150 passes, while 250 is rejected unless the user is
						// whitelisted.
						if ((NumberUtils.toLong(orderBean.getUpdateTime()) < NumberUtils
								.toLong(activityConfigBean.getBegintime())
								|| NumberUtils.toLong(orderBean.getUpdateTime()) > NumberUtils
										.toLong(activityConfigBean.getEndtime())) && orderBean.getIsWhite() == 1) {
							throw new BusinessException("9030", "非视频风暴活动产品或者活动结束");
						}
					} else {// 退订，平台退订时间不在活动范围内，不处理
						// A cancel uses cancelendtime as its upper limit instead of endtime, so
						// its window can differ from the window for new orders.
						if ((NumberUtils.toLong(orderBean.getUpdateTime()) < NumberUtils
								.toLong(activityConfigBean.getBegintime())  //退订不在活动时间范围内
								|| NumberUtils.toLong(orderBean.getUpdateTime()) > NumberUtils
										.toLong(activityConfigBean.getCancelendtime())
								)&&orderBean.getIsWhite() == 1) {
							throw new BusinessException("9030", "非视频风暴活动产品或者活动结束");
						}
					}
					// 新年红包处理
					newYearHandle(orderBean);
				} catch (Exception e) {
					e.printStackTrace();
					// The generic "8000" code is set first and replaced only when the exception is
					// a BusinessException.
					logBean.setErrorInfo("系统错误");
					logBean.setResultCode("8000");
					if (e instanceof BusinessException) {
						logBean.setErrorInfo(e.getMessage());
						logBean.setResultCode(((BusinessException) e).getCode());
					}
				} finally {
					// The log entry is written for every message, whatever happens. If transBean
					// failed, the entry has no userid or input.
					log.info(JsonUtil.objectToJson(logBean));
				}
			}
		} else {
			System.out.println("停止接收队列消息");
		}
	}

	/**
	 * handle:后台处理（根据orderbean中的orderType订购或退订）
	 * 
	 * @param orderBean
	 */
	public void handle(OrderBean orderBean) throws Exception {
		// Orders with orderType "0" go to orderService.order; every other value is treated as a
		// cancel.
		if (orderBean.getOrderType().equals("0")) {
			orderService.order(orderBean);
		} else {
			orderService.cancel(orderBean);
		}
	}

	/**
	 * newYearHandle:新年红包处理
	 * 
	 * @param orderBean
	 * @throws Exception
	 */
	public void newYearHandle(OrderBean orderBean) throws Exception {
		// activeType is set to 1 before the order is sent to the new-year service.
		orderBean.setActiveType(1);
		if (orderBean.getOrderType().equals("0")) {
			newYearOrderService.order(orderBean);
		} else {
			newYearOrderService.cancel(orderBean);
		}
	}

	/**
	 * transBean:对象转换
	 * 
	 * @param body
	 * @return
	 */
	public OrderBean transBean(Map<String, Object> body) {
		// The map is converted to JSON and back, so its keys are bound to OrderBean's properties
		// by name.
		String jsonStr = JsonUtil.objectToJson(body);
		return (OrderBean) JsonUtil.jsonToBean(jsonStr, OrderBean.class);
	}
}
