/*
 * When "recivemq" is "0", each run reads the "channelupdate" queue in a batch of 500 and changes
 * the channel on the user's existing activity record. Each body becomes an OrderBean, and the
 * province is found from the first seven characters of userid. Province, cpid and spid then select
 * an ActivityConfigBean, and the user's records from NewYearActiveDao are matched on active type.
 * The matching record's channel is updated through ActiveDao. Rule failures are thrown as
 * BusinessException, and every message yields one JSON ValidateLogBean line on the "channelupdate"
 * logger.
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
import com.meltano.process.dao.NewYearActiveDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/** 
 * @description： 开门红渠道id修改
 * */

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class UpdateChannelJob { 
	/**
	 * This is a per-instance named logger; its output is routed by the log4j entry
	 * "channelupdate".
	 */
	private Logger log = Logger.getLogger("channelupdate");

	@Autowired
	private MessageService messageService;
	@Autowired
	private NewYearActiveDao newYearctiveDao;
	@Autowired
	private ActiveDao activeDao;
	@Autowired
	private CallerAreacodeDao callerAreacodeDao;
	@Autowired
	private ActivityConfigDao activityConfigDao;
	@Autowired
	private DictionaryDao dictionaryDao;
	
	
    public void doProcess() throws Exception {
		System.out.println("接收更改渠道队列JOB启动");
		// 判断是否启用队列
		if (dictionaryDao.getValue("recivemq").equals("0")) {
			// The queue call sits behind the same dictionary switch used by the other queue jobs,
			// so setting "recivemq" to any other value pauses all of them.
			List<MessagePipe> list = messageService.reciveBatchMessage("channelupdate", 500);
            for(MessagePipe messagePipe : list){
            	ValidateLogBean logbean = new ValidateLogBean();
            	try {
            		//转成orderbean
            		OrderBean orderBean = this.transBean(messagePipe.getBody());
            		logbean.setUserid(orderBean.getUserid());
            		logbean.setCpid(orderBean.getCpid());
            		logbean.setSpid(orderBean.getSpid());
            		// The area lookup keys on the first seven characters of userid, so an 11-digit
            		// number is matched by its leading seven digits. A userid shorter than seven
            		// characters throws StringIndexOutOfBoundsException, which is caught and
            		// logged as "8000".
            		String province = callerAreacodeDao.findByCallerhead(orderBean.getUserid().substring(0,7)).getProvince();
            		ActivityConfigBean activityConfigBean = activityConfigDao.findByCallerhead(orderBean.getCpid(),orderBean.getSpid(),province);
    				// A null config means no activity for this product in this province, reported
    				// as 9030 before any activity record is read.
    				if(activityConfigBean == null){
    					throw new BusinessException("9030","非视频风暴活动产品或者活动结束");
    				}
            		List<OrderBean> oldOrderBeans = newYearctiveDao.existUser(orderBean.getUserid(), orderBean.getCpid(), orderBean.getSpid());
					// A null or empty record list is reported as 9038, and no update is attempted.
					if(oldOrderBeans == null||oldOrderBeans.size() == 0){
						throw new BusinessException("9038","更改渠道失败，活动表无记录");
                	}else{
                		OrderBean oldOrderBean = null;
                		//根据活动类型获取记录
                		for(OrderBean orderBean2 : oldOrderBeans){
                			// The scan takes the first record whose active type equals the
                			// config's and stops there.
                			if(activityConfigBean.getActiveType()==orderBean2.getActiveType()){
                				oldOrderBean = orderBean2;
                				break;
                			}
                		}
                		// A record already carrying one of these listed channels is rejected with
                		// 9039 and left unchanged.
                		if(oldOrderBean.getChannel().equals("spfbtx1")||oldOrderBean.getChannel().equals("spfbtx2")||oldOrderBean.getChannel().equals("spfbtx3")||oldOrderBean.getChannel().equals("spfbtx4")||oldOrderBean.getChannel().equals("spfbtx5")||oldOrderBean.getChannel().equals("spfbtx14")||oldOrderBean.getChannel().equals("spfbtx15")||oldOrderBean.getChannel().equals("spfbtx16")||oldOrderBean.getChannel().equals("spfbtx17")){
                			throw new BusinessException("9039","渠道已更改或者不能更改");
                		}
                		// The update is addressed by the stored record's id, and the new value
                		// comes from the message's channel.
                		activeDao.updateChannel(oldOrderBean.getId(), orderBean.getChannel());
                	}	
				} catch (Exception e) {
					e.printStackTrace();
					// Result "8000" and "系统忙！" are set first and then overwritten for a
					// BusinessException, so every other exception keeps the generic values.
					logbean.setResult("8000");
					logbean.setErrorinfo("系统忙！");
					if(e instanceof BusinessException){
						logbean.setErrorinfo(e.getMessage());
						logbean.setResult(((BusinessException)e).getCode());
					}
				}finally{
					// On success, result and errorinfo are never set, so a success line carries
					// only userid, cpid and spid.
					log.info(JsonUtil.objectToJson(logbean));
				}
            }
		} else {
			System.out.println("停止接收队列消息");
		}
    }
    
	// 消息体转为bean
	public OrderBean transBean(Map<String, Object> body) {
		String jsonStr = JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(jsonStr, OrderBean.class);
	}
}
