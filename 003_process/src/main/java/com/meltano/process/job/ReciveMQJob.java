/*
 * Pulls a batch of order messages from the "order" queue, checks each against region, activity
 * configuration, whitelist and activity time window, and hands it to an order handler service.
 * doProcess is the entry point: it turns each message body into an OrderBean, fills a missing
 * province from the caller-prefix table, and splits composite products into one sub-order per
 * child product, each passed to commUpdateHandle. commUpdateHandle picks a handler from the
 * activehandle string. Only when that handler returns without throwing does it run sendVip and
 * then sendVipByZc. Both VIP methods check send configuration, the stored order relation and
 * channel/time rules, insert a send record in state 2 before an HTTP call, then update it with the
 * remote result. An Exception from one message is caught and written as a JSON line to the
 * recivemq log, so the rest of the batch still runs.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.CPInfo;
import com.meltano.process.bean.LogBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.BlackWhiteDao;
import com.meltano.process.dao.CPDao;
import com.meltano.process.dao.CallerAreacodeDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.OrderSendVipDao;
import com.meltano.process.dao.SPDao;
import com.meltano.process.service.ActivityHandleService;
import com.meltano.process.service.AqiyMonthOrderService;
import com.meltano.process.service.AqiyOrderService;
import com.meltano.process.service.BestvOrderService;
import com.meltano.process.service.CctvOrderService;
import com.meltano.process.service.ComOrderService;
import com.meltano.process.service.FhGoodsHandleService;
import com.meltano.process.service.YoutuOrderService;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ReciveMQJob {
	
	/**
	 * Receives one JSON LogBean line per queue message, written in doProcess's finally block.
	 */
	private Logger log = Logger.getLogger("recivemq");
	
	/**
	 * VIP-grant trace log shared by sendVip, sendVipByZc, invokeVip and invokeVipByZc; each grant
	 * attempt ends with one JSON summary line here.
	 */
	private Logger sendviplog = Logger.getLogger("ordersendvip");
	
	/**
	 * Class logger for progress messages and per-message error summaries.
	 */
	private Logger logger = Logger.getLogger(ReciveMQJob.class);
	
	/**
	 * Source of message batches; doProcess asks it for up to 500 messages per run.
	 */
	@Autowired
	private MessageService messageService;
	
	/**
	 * Looked up by cpid, spid and province; a null result rejects the message with code 9030.
	 */
	@Autowired
	private ActivityConfigDao activityConfigDao;
	
	@Autowired
	private BlackWhiteDao blackWhiteDao;
	
	/**
	 * Maps the first seven characters of a userid to province and area when the message carries no
	 * province.
	 */
	@Autowired
	private CallerAreacodeDao callerAreacodeDao;
	
	/**
	 * Holds runtime settings read by key: the "recivemq" on/off switch, the "straightTime" window,
	 * and the "joinActivityUrl" and "giveVipUrl" endpoints.
	 */
	@Autowired
	private DictionaryDao dictionaryDao;
	
	@Autowired
	private ComOrderService comOrderService;
	
	@Autowired
	private BestvOrderService bestvOrderService;
	
	@Autowired
	private CctvOrderService cctvOrderService;
	
	@Autowired
	private AqiyOrderService aqiyOrderService;
	
	@Autowired
	private AqiyMonthOrderService aqiyMonthOrderService;
	
	@Autowired
	private ActivityHandleService activityHandleService;
	
	@Autowired
	private FhGoodsHandleService fhGoodsHandleService;
	
	@Autowired
	private YoutuOrderService youtuOrderService;
	
	/**
	 * Reads VIP-send configuration and order relations, hands out send serial numbers, and inserts
	 * and updates send records.
	 */
	@Autowired
	private OrderSendVipDao orderSendVipDao;
	
	/**
	 * Tells whether an spid is a composite product and lists its child cpid/spid pairs.
	 */
	@Autowired
	private SPDao spDao;
	
	/**
	 * Supplies the CP net password that invokeVip uses both as the encoding key and inside the
	 * signature.
	 */
	@Autowired
	private CPDao cpDao;
	
	
	/**
	 * One run of the job. Work happens only when the dictionary value for "recivemq" is exactly
	 * "0". That check sits outside the per-message try, so a null value makes the whole run throw
	 * instead of logging a message.
	 */
	public void doProcess() throws Exception {
		logger.info("接收订购队列JOB启动");
		//1、判断字典表里对应的key是否达到执行的标准，是的话才进行数据处理
		if (dictionaryDao.getValue("recivemq").equals("0")) {
			
			//2、扫描订购消息队列，并逐条处理
			long beginTime = System.currentTimeMillis();
			// Reads at most 500 messages per run; anything beyond that waits for the next run.
			List<MessagePipe> list = messageService.reciveBatchMessage("order",500);
			logger.info("接收订购队列花费时间："+(System.currentTimeMillis()-beginTime));
			for (MessagePipe messagePipe : list) {
				// Created before the try so the finally block can always log a line, even when
				// transBean fails and the userid is never set.
				LogBean logBean = new LogBean();
				try {
					OrderBean orderBean = transBean(messagePipe.getBody());
					
					logBean.setUserid(orderBean.getUserid());
					logBean.setInputParm(JsonUtil.objectToJson(orderBean));
					
					//3、判断订购 是否是有效数据，1：判断活动的归属区域是否为空，如果为空，查询归属地，并重新赋值
					if (StringUtils.isEmpty(orderBean.getProvince())) {
						// Uses the first seven characters of the userid as the lookup key, e.g.
						// "12345678901" gives "1234567". A userid shorter than seven characters
						// throws StringIndexOutOfBoundsException, which is logged as result 8000.
						AreaInfo areaInfo = callerAreacodeDao.findByCallerhead(orderBean.getUserid().substring(0,7));
						// When no area row exists, province stays empty and the activity lookup
						// below is made with that empty province.
						if (areaInfo != null) {
							orderBean.setProvince(areaInfo.getProvince());
							orderBean.setArea(areaInfo.getArea());
						}
					}
					
					//4、查询活动配置数据
					ActivityConfigBean activityConfigBean = activityConfigDao.findByCallerhead(orderBean.getCpid(), orderBean.getSpid(), orderBean.getProvince());
					// A missing activity configuration ends this message with code 9030; no
					// handler is called and no VIP is granted.
					if (activityConfigBean == null) {
						throw new BusinessException("9030","非活动产品或者活动结束");
					}
					// The activity configuration sets activeType first; commUpdateHandle may
					// overwrite it for a few fixed cpid/spid pairs.
					orderBean.setActiveType(activityConfigBean.getActiveType());
					
					//5、判断用户是否在白名单内，如果在则按活动处理
					if (blackWhiteDao.isWhite(orderBean.getUserid())) {
						// isWhite is 0 for listed users and 1 otherwise. The window checks below
						// throw only when isWhite is 1, so listed users pass outside the activity
						// period.
						orderBean.setIsWhite(0);//在白名单内
					} else {
						orderBean.setIsWhite(1);
					}
					
					//6、校验是否活动期,如果是活动期内，则按照活动处理，
					if (orderBean.getOrderType().equals("0")) {
						//订购
						if ((NumberUtils.toLong(orderBean.getUpdateTime()) < NumberUtils
								.toLong(activityConfigBean.getBegintime()) || NumberUtils
								.toLong(orderBean.getUpdateTime()) > NumberUtils
								.toLong(activityConfigBean.getEndtime())) 
								&& orderBean.getIsWhite()==1) {
						   //判断依据是：即不在活动期内又不在白名单内
							throw new BusinessException("9031","非活动产品或者活动结束");
						}
					} else {
						//退订
						if ((NumberUtils.toLong(orderBean.getUpdateTime()) < NumberUtils
								.toLong(activityConfigBean.getBegintime()) || NumberUtils
								.toLong(orderBean.getUpdateTime()) > NumberUtils
								.toLong(activityConfigBean.getCancelendtime())) 
								&& orderBean.getIsWhite()==1) {
							// orderType "0" is an order and any other value is a cancel. A cancel
							// uses cancelendtime rather than endtime as its upper bound. Times are
							// compared as numbers via NumberUtils.toLong, which gives 0 for null
							// or non-numeric text. For example, with begintime 100 and
							// cancelendtime 300, a cancel at 250 passes, while an unparsable
							// updateTime becomes 0 and is rejected unless whitelisted. A null
							// orderType throws NullPointerException and is logged as 8000.
							throw new BusinessException("9032","非活动产品或者活动结束");
						}
					}
					
					//7、获取该产品是否是复合产品，如果是，则返回其子业务集合，如果不是则返回一个空的LIST
					List<OrderBean> subOrderList = getSubPorduct(orderBean);
					// Each child sub-order is handled in turn. If one throws, the rest are
					// skipped, the children already handled stay processed, and the message logs
					// the error.
					if(subOrderList != null && subOrderList.size()>0){
						for (OrderBean bean : subOrderList) {
							commUpdateHandle(bean);
						}
					}else{
						// A plain product is handled as it stands, with its own cpid and spid.
						commUpdateHandle(orderBean);
					}
					
				} catch (Exception e) {
					// Every failure defaults to code 8000 with a generic message. A
					// BusinessException then overrides both with its own code and message.
					e.printStackTrace();
					logger.error("执行出错："+logBean.getUserid()+"=>"+e);
					logBean.setErrorInfo("系统错误");
					logBean.setResultCode("8000");
					if (e instanceof BusinessException) {
						logBean.setErrorInfo(e.getMessage());
						logBean.setResultCode(((BusinessException) e).getCode());
					}
				} finally {
					// Runs for success and failure alike, so each message read produces exactly
					// one recivemq line.
					log.info(JsonUtil.objectToJson(logBean));
				}
			}
		} else {
			// With the switch off, nothing is read from the queue, so messages stay queued for a
			// later run.
			logger.info("停止接收队列消息");
		}
	}
	
	/**
	 * Processes one order or cancel. If a handler throws, the exception is rethrown to doProcess
	 * and the VIP grants are skipped.
	 */
	public void commUpdateHandle(OrderBean orderBean)throws Exception{
		// Set only in the catch block; the finally block reads it so that VIP grants run only
		// after a successful dispatch.
		boolean haserror = false;
		try {
			//1、判断是否为复合产品的子业务，是则单独处理
			if(!StringUtils.isEmpty(orderBean.getFhcpid())&&!StringUtils.isEmpty(orderBean.getFhspid())){
				// A non-empty fhcpid and fhspid, as set by cloneBean, mark a child of a composite
				// product. It goes entirely to the composite handler and skips the activeType
				// overrides and the activehandle dispatch.
				fhGoodsHandleService.handle(orderBean);
			}else{
				//8、根据cpid, spid动态更新活动类型
				if(orderBean.getCpid().equals("bestv")&&orderBean.getSpid().equals("980")){
					// Fixed cpid/spid pairs override the activeType taken from the activity
					// configuration. The spid 1017 branch matches but leaves activeType unchanged,
					// and pairs not listed keep the configured value.
					orderBean.setActiveType(4);
				}else if(orderBean.getCpid().equals("changshi")&&orderBean.getSpid().equals("1150")){
					orderBean.setActiveType(5);
				}else if(orderBean.getCpid().equals("cctv")&&orderBean.getSpid().equals("10081")){
					orderBean.setActiveType(8);
				}else if(orderBean.getCpid().equals("aiqy")&&orderBean.getSpid().equals("1017")){
					//爱奇艺视讯VIP直充
				}else if(orderBean.getCpid().equals("leshilt")&&orderBean.getSpid().equals("952")){
					orderBean.setActiveType(13);
				}else if(orderBean.getCpid().equals("aiqy")&&orderBean.getSpid().equals("1018")){
					//爱奇艺包月
					orderBean.setActiveType(20);
				}
				
				//9、处理订购，退订逻辑
				String activehandle = orderBean.getActivehandle();
				
				// activehandle is matched by substring, tested in the order written, and the first
				// match wins. A non-empty value that matches none of the handlers falls through to
				// the generic order/cancel service.
				if(!StringUtils.isEmpty(activehandle)){
					if(activehandle.indexOf("bestvOrderService")!=-1){
						//百视通单独处理
						if(orderBean.getOrderType().equals("0")){
							// This handler has separate order and cancel entry points chosen by
							// orderType. The other named handlers take both through handle().
							bestvOrderService.order(orderBean);
						}else{
							bestvOrderService.cancel(orderBean);
						}
						
					}else if(activehandle.indexOf("cctvOrderService")!=-1){
						cctvOrderService.handle(orderBean);
						
					}else if(activehandle.indexOf("aqiyOrderService")!=-1){
						aqiyOrderService.handle(orderBean);
						
					}else if(activehandle.indexOf("youtuOrderService")!=-1){
						youtuOrderService.handle(orderBean);
						
					}else if(activehandle.indexOf("aqiyMonthOrderService")!=-1){
						aqiyMonthOrderService.handle(orderBean);
						
					}else if(activehandle.indexOf("activityHandleService") != -1){
						activityHandleService.handle(orderBean);
					}else if(orderBean.getOrderType().equals("0")){
						comOrderService.order(orderBean);
					}else{
						comOrderService.cancel(orderBean);
					}
				}else{
					// With no activehandle, orderType "0" goes to the generic order path and any
					// other value to the generic cancel path.
					if(orderBean.getOrderType().equals("0")){
						comOrderService.order(orderBean);
					}else{
						comOrderService.cancel(orderBean);
					}
				}
				
			}
		} catch (Exception e) {
			// The flag is set before rethrowing so the finally block skips the grants. The
			// original exception reaches doProcess unchanged, keeping its BusinessException code.
			haserror= true;
			throw e;
		}finally{
			// Both grant methods catch their own exceptions, so a failed grant never turns a
			// successful dispatch into an error.
			if(!haserror){
				//处理成功后赠送VIP
				sendVip(orderBean);
				// Runs after sendVip whatever sendVip achieved. The two methods read separate
				// configuration queries, so one order can produce two grant records.
				sendVipByZc(orderBean);
			}
		}
		
	}
	
	/**
	 * Returns true only when all of these hold: the channel starts with "WP_"; the first field of
	 * the "straightTime" dictionary value equals the order's spid; the order is not a composite
	 * child; updateTime falls inside the configured window; and orderType is "0". Any exception,
	 * such as a missing comma or an unparsable time, is logged and yields false.
	 */
	public boolean straightBoolean(OrderBean orderBean) throws Exception{
		
		logger.info("队列数据:"+orderBean.toString());
		
		try {
			String channel = orderBean.getChannel();
			if(StringUtils.isEmpty(channel)||!channel.startsWith("WP_")){
				//非WP_渠道订购进来的不走直充
				return false;
				
			}
			
			String straightTime = dictionaryDao.getValue("straightTime");
			
			logger.info("字典表中获取的数据:"+straightTime);
			//解析字典中规定的时间段，格式为：spid,yyyyMMddHHmmss|yyyyMMddHHmmss
			String[] split = straightTime.split(",");
			
			// For example, a dictionary spid of "555" and an order spid of "556" return false
			// here, before any time is parsed.
			if (!split[0].equals(orderBean.getSpid())){
				logger.info("芒果会员参数1"+!split[0].equals(orderBean.getSpid()));
				return false;
			}
			
			if(!StringUtils.isEmpty(orderBean.getFhcpid())&&!StringUtils.isEmpty(orderBean.getFhspid())){
				return false;
			}
			
			// The pipe is escaped because String.split takes a regular expression, in which a bare
			// "|" would split between every character.
			String[] time = split[1].split("\\|");
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			  
			// 解析起止时间和订购时间
			long startTime = sdf.parse(time[0]).getTime();
			long endTime = sdf.parse(time[1]).getTime();
			// updateTime must match the 14-digit pattern; a ParseException falls into the catch
			// and yields false. Both window ends are inclusive.
			long nowTime = sdf.parse(orderBean.getUpdateTime()).getTime();
			
			//如果当前时间不在指定的时间段内，则按照正常流程走
			if (nowTime<startTime||nowTime>endTime){
				logger.info("芒果会员参数2"+(nowTime<startTime||nowTime>endTime));
				return false;
			}
			
			//退订不走直充流程
			logger.info("芒果会员参数3"+"0".equals(orderBean.getOrderType()));
			return "0".equals(orderBean.getOrderType());
			
		} catch (Exception e) {
			logger.info("芒果活动会员直充出错");
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Serialises the raw message map to JSON and reads it back as an OrderBean, so map keys bind
	 * to bean properties through JsonUtil.
	 */
	public OrderBean transBean(Map<String, Object> body) {
		
		String jsonStr = JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(jsonStr,OrderBean.class);
	}
	
	//获取当前产品的子业务信息
	@SuppressWarnings("rawtypes")
	private List<OrderBean> getSubPorduct(OrderBean orderBean)throws Exception{
		// Returns an empty list for a plain product and one cloned bean per child for a composite.
		// A composite with no children throws 9061, and an SQLException becomes 9060; other
		// exceptions pass through unchanged.
		List<OrderBean> resultData = new ArrayList<OrderBean>();
		//查询当前产品是否是复合产品
		try {
			 
			List<HashMap> fhGoods = spDao.getFhGoods(orderBean.getSpid());
			if(fhGoods.size()>0){
				logger.info("是复合产品");
				//是复合产品，则查询复合产品下的所有子业务
				List<HashMap> reList = spDao.getSubSpInfo(orderBean.getSpid());
				if(reList!=null&&reList.size()>0){
					logger.info(orderBean.getCpid()+">>>"+orderBean.getSpid()+",子业务数据条数为："+reList.size());
					for (HashMap hm:reList) {
						// Concatenating with "" turns a missing CPID or SPID column into the text
						// "null" rather than a null value.
						resultData.add(cloneBean(orderBean, hm.get("CPID")+"", hm.get("SPID")+""));
						logger.info("要处理的子业务："+hm.get("CPID")+">>>"+hm.get("SPID"));
					}
					logger.info("要处理的子业务条数："+resultData.size());
					
				}else{
					throw new BusinessException("9061", "复合产品无子业务配置");
				}
				
			}else{
				logger.info("不是复合产品");
			}
			return resultData;
		} catch (SQLException e) {
			throw new BusinessException("9060", "查询子产品出现异常，"+e.getMessage());
		}
	}
	
	//复制一个新的bean并设置相关值
	private OrderBean cloneBean(OrderBean orderBean,String subCpid,String subSpid){
		// Builds a child order that records the parent's cpid and spid in fhcpid and fhspid, the
		// marker that later routing and the VIP grants test. Only the fields set here are carried
		// over. channel is copied only into orderchannel or cancelchannel, and activehandle and
		// isWhite are left unset.
		OrderBean bean = new OrderBean();
		bean.setFhcpid(orderBean.getCpid());
		bean.setFhspid(orderBean.getSpid());
		
		bean.setCpid(subCpid);
		bean.setSpid(subSpid);
		
		bean.setUserid(orderBean.getUserid());
		bean.setOrderType(orderBean.getOrderType());
		// Overwritten below: orderstatus ends as "0" for an order and "1" for any other orderType.
		bean.setOrderstatus(orderBean.getOrderType());
		bean.setProvince(orderBean.getProvince());
		bean.setArea(orderBean.getArea());
		bean.setUpdateTime(orderBean.getUpdateTime());
		bean.setActivated(orderBean.getActivated());
		if("0".equals(orderBean.getOrderType())){
			bean.setOrderchannel(orderBean.getChannel());
			bean.setOrdertime(orderBean.getUpdateTime());
			
			bean.setOrderstatus("0");
		}else{
			bean.setCanceltime(orderBean.getUpdateTime());
			bean.setCancelchannel(orderBean.getChannel());
			
			bean.setOrderstatus("1");
		}
		bean.setActiveType(orderBean.getActiveType());
		
		return bean;
	}
	
	/**
	 * Grants VIP for a successful order of a plain product. The stages are: configuration lookup,
	 * channel check against the stored order relation, first matching config row with its time
	 * window, insert a record in state 2, call invokeVip, then update the record with the remote
	 * result. Every outcome is swallowed and summarised in the ordersendvip log.
	 */
	private void sendVip(OrderBean orderBean){
		
		if (!"0".equals(orderBean.getOrderType())){
			//退订不需要赠送
			return;
		}
		
		if(!StringUtils.isEmpty(orderBean.getFhcpid())&&!StringUtils.isEmpty(orderBean.getFhspid())){
			//复合产品子业务不需要赠送
			return;
		}
		
		boolean flag = false;//是否是指定的渠道 false：否，true： 是
		long startime = System.currentTimeMillis();
		Map logMap = new HashMap();
		logMap.put("data", orderBean);
		// Stays "-1" when the remote call returns an empty body or when the method returns early.
		String resultcode = "-1";
		String errorinfo = "";
		String sendno = "";//赠送流水
		
		boolean hassend = false; //是否进行了赠送 ：true:是，false:否
		
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String currtime = sdf.format(new Date());
			String userid = orderBean.getUserid();
			String cpid = orderBean.getCpid();
			String spid = orderBean.getSpid();
			String orderchannel = orderBean.getOrderchannel();
			String channel = orderBean.getChannel();
			String ordertime = "";
			
			// No configuration for this cpid/spid means no grant. The return still passes through
			// finally, which logs hassend=false.
			List<HashMap> confList = orderSendVipDao.qryOrderSendvipConf(cpid, spid);
			if (confList==null || confList.size()==0){
				return;
			}
			
			if (StringUtils.isEmpty(orderchannel)&&StringUtils.isEmpty(channel)){
				throw new BusinessException("5006", "订购渠道为空，orderchannel=>"+orderchannel);
			}
			// Only the first order-relation row is used; its ORDERTIME and STATUS feed the record
			// and the validity check.
			List<HashMap> orderList = orderSendVipDao.findOrderRel(userid, spid);
			if (orderList == null || orderList.size() == 0) {
				throw new BusinessException("5001", "无订购关系");
			}
			HashMap orderMap = orderList.get(0);
			ordertime = orderMap.get("ORDERTIME").toString();
			// Rejects the order only when both channels are non-null and neither equals the stored
			// ORDERCHANNEL. If either channel is null, this check is skipped.
			if(orderchannel!=null&&channel!=null&&!orderchannel.equals(orderMap.get("ORDERCHANNEL"))&&!channel.equals(orderMap.get("ORDERCHANNEL"))){
				throw new BusinessException("5005", "渠道与订购关系表的渠道不一致，orderchannel=>"+orderchannel);
			}
			logMap.put("orderchannel", orderchannel);
			logMap.put("channel", channel);

			//满足配置中的渠道的配置
			String confChannel = "";
			String starttime = "";
			String endtime = "";
			
			for (HashMap confMap : confList){
				flag = false; //匹配到渠道后立即跳出循环，防止赠送多次
				starttime = (String) confMap.get("STARTTIME");
				endtime = (String) confMap.get("ENDTIME");
				confChannel = confMap.get("CHANNEL").toString().trim();
				// A config channel matches by exact value, by a lone "*", or by the text before
				// its first "*" as a prefix. For example, "WP_*" matches channel "WP_abc". A value
				// starting with "*" gives an empty prefix and so matches any non-null channel.
				if(confChannel.equals(orderchannel)||confChannel.equals(channel)||"*".equals(confChannel)||
						(confChannel.indexOf("*") !=-1 && orderchannel !=null && orderchannel.indexOf(confChannel.split("\\*")[0]) == 0)||
						(confChannel.indexOf("*") !=-1 && channel !=null && channel.indexOf(confChannel.split("\\*")[0]) == 0)){
					//指定的等于或以指定的*结尾并且前面的相同即指定的
					
					if(!StringUtils.isEmpty(starttime)&&!StringUtils.isEmpty(endtime)
							&&Long.parseLong(currtime)>=Long.parseLong(starttime.trim())&&Long.parseLong(currtime)<=Long.parseLong(endtime.trim())){
						flag = true;
					}else if(!StringUtils.isEmpty(starttime)&&StringUtils.isEmpty(endtime)
							&&Long.parseLong(currtime)>=Long.parseLong(starttime.trim())){
						flag = true;
					}else if(StringUtils.isEmpty(starttime)&&!StringUtils.isEmpty(endtime)
							&&Long.parseLong(currtime)<=Long.parseLong(endtime.trim())){
						flag = true;
					}else if(StringUtils.isEmpty(starttime)&&StringUtils.isEmpty(endtime)){
						//而无条件的形式赠送，表示不按时间段赠送
						flag = true;
					}else{
						throw new BusinessException("5004", "当前时间未包含在配置时间内");
					}
					// Stops at the first row whose channel matches. If that row's time window
					// excludes the current 14-digit time, 5004 is thrown without trying later
					// rows.
					break;
					
				}else{
					continue;
				}
			}
			
			if(flag){
				//说明后台配置有指定的渠道，指定的渠道赠送
				
				//添加赠送会员的流水表
				logMap.put("ordertime", ordertime);
				logMap.put("status", orderMap.get("STATUS"));
				// The stored relation STATUS must be the string "0" or "1"; anything else ends
				// with 5002 before a record is written.
				if(!"0".equals(orderMap.get("STATUS"))&&!"1".equals(orderMap.get("STATUS"))){
					throw new BusinessException("5002", "订购关系已失效");
				}
				//是指定渠道，添加会员流水，默认为赠送中，然后赠送，并根据赠送返回报文更新赠送结果
				
				hassend =true;
				
				// hassend is already true, so from here on every exit path, including a failure in
				// getNo or the insert, updates the record in finally.
				sendno = orderSendVipDao.getNo();
				
				logMap.put("sendno", sendno);
				
				//0-失败，1-订购关系已失效 ，2-赠送中，3-赠送成功, 4-赠送失败
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ID", sendno);
				params.put("USERID", userid);
				params.put("CPID", cpid);
				params.put("SPID", spid);
				params.put("RESULTCODE", "2");
				params.put("RESULTINFO", "赠送中");
				params.put("ORDERTIME", ordertime);
				params.put("ORDERCHANNEL", orderchannel);
				params.put("CONFID", null);
				params.put("SUBCHANNEL", null);
				// The record is inserted in state 2 before the remote call, so it stays marked as
				// in progress if the later update cannot run.
				orderSendVipDao.addSendvipRec(params);
				
				//调接口赠送会员,重新赋值返回码，返回信息
				String result = invokeVip(orderBean);
				logMap.put("result", result);
				
				// The remote JSON supplies resultcode and errorinfo, which finally writes back to
				// the record through updatePush.
				if(result != null && !"".equals(result)){
					Map<?, ?> map = JsonUtil.jsonToMap(result);
					resultcode = (String) map.get("resultcode");
					errorinfo = (String) map.get("errorinfo");
				}
			}else{
				// Reached when no config row's channel matched; 5003 becomes the logged result and
				// no record is written.
				throw new BusinessException("5003", "非指定渠道，"+orderchannel);
			}
			
		} catch (Exception e) {
			
			// A BusinessException keeps its own code, including 9070 and 9002 from invokeVip; any
			// other exception is stored as 8000.
			if(e instanceof BusinessException){
				errorinfo = ((BusinessException)e).getMessage();
				resultcode = ((BusinessException)e).getCode();
			}else{
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "处理数据出现异常，"+e.getMessage();
				sendviplog.error("处理出现异常，"+e.getMessage()+"，data: "+JsonUtil.objectToJson(orderBean));
			}
		}finally{
			// The record is updated only when one was started. errorinfo is cut to 500 characters
			// first, and an update failure is only logged.
			if(hassend){
				//更新会员赠送表, 0-失败，1-订购关系已失效 ，2-赠送中，3-赠送成功, 4-赠送失败
				boolean updRes;
				try {
					if(errorinfo != null && errorinfo.length()>500){
						errorinfo = errorinfo.substring(0,500);
					}
					updRes = orderSendVipDao.updatePush(sendno, resultcode, errorinfo);
					sendviplog.info("updRes=>"+updRes);
				} catch (Exception e) {
					e.printStackTrace();
					errorinfo = "更新领取结果出现异常，"+e.getMessage();
					sendviplog.error(errorinfo);
				}
			}
			// Logged on every path, with the elapsed milliseconds measured from method entry.
			logMap.put("hassend", hassend);
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logMap.put("time", System.currentTimeMillis() - startime + "");
			sendviplog.info(JsonUtil.objectToJson(logMap));
		}
	}
	
	//调接口赠送会员
	@SuppressWarnings("rawtypes")
	private String invokeVip(OrderBean orderBean) throws Exception{
		// Builds a signed GET request and returns the raw response text. Any failure becomes a
		// BusinessException: 9070 when the message mentions TimeoutException, otherwise 9002.
		String result = "";
		try {
			String vipurl = dictionaryDao.getValue("joinActivityUrl");
			// The timestamp is in seconds; invokeVipByZc uses milliseconds instead.
			String timestamp = (System.currentTimeMillis()/1000) + ""; 
			String userid = orderBean.getUserid();
			String channel = orderBean.getChannel();
			String usertype = "4";
			String userval = userid;
			String pwd = "";
			// Without a CP row the password stays empty, and it is still used both as the encoding
			// key and in the signature.
			CPInfo cpinfo = cpDao.findById(orderBean.getCpid());
			if (cpinfo != null){
				pwd = cpinfo.getNetpwd();
			}
			userid = DesUtil.encode(userid, pwd);
			// The signature hashes the encoded userid, the plain userid, the password and the
			// timestamp in that order, then is lower-cased.
			String signature = MD5.MD5Encode(userid + userval + pwd + timestamp);
			signature = signature.toLowerCase();
			
			// Only the encoded userid is URL-encoded; the other values are appended as they are.
			vipurl = vipurl + "?userid=" + URLEncoder.encode(userid, "utf-8")+ "&usertype=" + usertype
					+ "&userval=" + userval + "&channel=" + channel + "&timestamp=" + timestamp
					+ "&signature=" + signature + "&activetype=" + orderBean.getActiveType();
	
			sendviplog.info("vipurl: " + vipurl);
			result = URLUtil.get(vipurl, 30000);
			
			sendviplog.info("赠送会员结果=> userid: "+userval+", spid: "+orderBean.getSpid()+" , result: "+result);
			
		} catch (Exception e) {
			e.printStackTrace();
			sendviplog.error("userid: "+orderBean.getUserid()+"赠送会员出现异常，"+e);
			
			if (e.getMessage() != null && e.getMessage().indexOf("TimeoutException")!= -1){
				throw new BusinessException("9070","赠送会员超时");
			}
			
			throw new BusinessException("9002","赠送会员未成功，"+e.getMessage());
		}
		return result;
	}
	
	
	
	//调接口赠送会员
	private String invokeVipByZc(OrderBean orderBean,HashMap confmp) throws Exception{
		// Second grant path, driven by the config row matched in sendVipByZc. Its failures map to
		// 9070 or 9002 the same way as invokeVip.
		String result = "";
		try {
			String basevipurl = dictionaryDao.getValue("giveVipUrl");
			String vipurl = basevipurl;
			
			String apptype = "2";
			
			// Removing the four dashes from a random UUID leaves 32 hex characters; the first 16
			// form the order id.
			String orderid = UUID.randomUUID().toString().replaceAll("-", "").substring(0,16);
			String timestamp = System.currentTimeMillis()+"";
			String userid = orderBean.getUserid();
			// The spid, not the order channel, is sent as the channel parameter and used in the
			// signature.
			String channel = orderBean.getSpid();
			String usertype = "4";
			String userval = userid;
			
			// VIPID, VIPTYPE and VIPPWD must be present in the config row; a null throws
			// NullPointerException, which the catch turns into 9002.
			String vipid = confmp.get("VIPID").toString();
			String viptype = confmp.get("VIPTYPE").toString();
			String pwd = confmp.get("VIPPWD").toString();

			String vipval = "1";
			
			// The signature hashes orderid, channel, vipid, userval, password and timestamp in
			// that order, then is lower-cased.
			String signature = MD5.MD5Encode(orderid + channel + vipid + userval + pwd + timestamp);
			signature = signature.toLowerCase();
			
			// PRODUCTNAME and PRODUCTID are optional and become empty strings when missing; only
			// the name is URL-encoded.
			String productName = URLEncoder.encode(confmp.get("PRODUCTNAME") == null ? "" : confmp.get("PRODUCTNAME").toString(), "utf-8");
			String productId = confmp.get("PRODUCTID") == null ? "" : confmp.get("PRODUCTID").toString();
			String orderType = orderBean.getOrderType();
			
			vipurl = vipurl + "?userval=" + URLEncoder.encode(userval, "utf-8")+ "&usertype=" + usertype
					+ "&channel=" + channel + "&timestamp=" + timestamp
					+ "&signature=" + signature + "&orderid=" + orderid
					+ "&viptype=" + viptype + "&vipid=" + vipid + "&vipval=" + vipval + "&apptype=" + apptype
					+ "&productName="+productName+"&productId="+productId+"&orderType="+orderType;
	
			sendviplog.info("vipurl: " + vipurl);
			result = URLUtil.get(vipurl, 30000);
			
			sendviplog.info("爱奇艺第一次直充会员结果=> userid: "+userval+", spid: "+orderBean.getSpid()+" , result: "+result);
			
		} catch (Exception e) {
			e.printStackTrace();
			sendviplog.error("userid: "+orderBean.getUserid()+"赠送会员出现异常，"+e);
			
			if (e.getMessage() != null && e.getMessage().indexOf("TimeoutException")!= -1){
				throw new BusinessException("9070","赠送会员超时");
			}
			
			throw new BusinessException("9002","赠送会员未成功，"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * Same flow and result handling as sendVip, but configuration comes from
	 * qryOrderSendvipConfByZc. The matched row supplies SUBCHANNEL for the record and the VIP
	 * fields for invokeVipByZc.
	 */
	@SuppressWarnings("rawtypes")
	private void sendVipByZc(OrderBean orderBean){
		
		if (!"0".equals(orderBean.getOrderType())){
			//退订不需要赠送
			return;
		}
		
		if(!StringUtils.isEmpty(orderBean.getFhcpid())&&!StringUtils.isEmpty(orderBean.getFhspid())){
			//复合产品子业务不需要赠送
			return;
		}
		
		boolean flag = false;//是否是指定的渠道 false：否，true： 是
		long startime = System.currentTimeMillis();
		Map logMap = new HashMap();
		logMap.put("data", orderBean);
		String resultcode = "-1";
		String errorinfo = "";
		String sendno = "";//赠送流水
		
		boolean hassend = false; //是否进行了赠送 ：true:是，false:否
		
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String currtime = sdf.format(new Date());
			String userid = orderBean.getUserid();
			String cpid = orderBean.getCpid();
			String spid = orderBean.getSpid();
			String orderchannel = orderBean.getOrderchannel();
			String channel = orderBean.getChannel();
			String ordertime = "";
			
			List<HashMap> confList = orderSendVipDao.qryOrderSendvipConfByZc(cpid, spid);
			if (confList==null || confList.size()==0){
				return;
			}
			
			if (StringUtils.isEmpty(orderchannel)&&StringUtils.isEmpty(channel)){
				throw new BusinessException("5006", "订购渠道为空，orderchannel=>"+orderchannel);
			}
			List<HashMap> orderList = orderSendVipDao.findOrderRel(userid, spid);
			if (orderList == null || orderList.size() == 0) {
				throw new BusinessException("5001", "无订购关系");
			}
			HashMap orderMap = orderList.get(0);
			ordertime = orderMap.get("ORDERTIME").toString();
			if(orderchannel!=null&&channel!=null&&!orderchannel.equals(orderMap.get("ORDERCHANNEL"))&&!channel.equals(orderMap.get("ORDERCHANNEL"))){
				throw new BusinessException("5005", "渠道与订购关系表的渠道不一致，orderchannel=>"+orderchannel);
			}
			logMap.put("orderchannel", orderchannel);
			logMap.put("channel", channel);

			//满足配置中的渠道的配置
			String confChannel = "";
			String starttime = "";
			String endtime = "";
			
			// Assigned in every branch that sets flag, so it is non-null whenever the grant block
			// below runs.
			HashMap cm = null;
			
			for (HashMap confMap : confList){
				flag = false; //匹配到渠道后立即跳出循环，防止赠送多次
				starttime = (String) confMap.get("STARTTIME");
				endtime = (String) confMap.get("ENDTIME");
				confChannel = confMap.get("CHANNEL").toString().trim();
				if(confChannel.equals(orderchannel)||confChannel.equals(channel)||"*".equals(confChannel)||
						(confChannel.indexOf("*") !=-1 && orderchannel !=null && orderchannel.indexOf(confChannel.split("\\*")[0]) == 0)||
						(confChannel.indexOf("*") !=-1 && channel !=null && channel.indexOf(confChannel.split("\\*")[0]) == 0)){
					//指定的等于或以指定的*结尾并且前面的相同即指定的
					//判断其它相关信息
					if(!StringUtils.isEmpty(starttime)&&!StringUtils.isEmpty(endtime)
							&&Long.parseLong(currtime)>=Long.parseLong(starttime.trim())&&Long.parseLong(currtime)<=Long.parseLong(endtime.trim())){
						flag = true;
						cm = confMap;
					}else if(!StringUtils.isEmpty(starttime)&&StringUtils.isEmpty(endtime)
							&&Long.parseLong(currtime)>=Long.parseLong(starttime.trim())){
						flag = true;
						cm = confMap;
					}else if(StringUtils.isEmpty(starttime)&&!StringUtils.isEmpty(endtime)
							&&Long.parseLong(currtime)<=Long.parseLong(endtime.trim())){
						flag = true;
						cm = confMap;
					}else if(StringUtils.isEmpty(starttime)&&StringUtils.isEmpty(endtime)){
						//而无条件的形式赠送，表示不按时间段赠送
						flag = true;
						cm = confMap;
					}else{
						throw new BusinessException("5004", "当前时间未包含在配置时间内");
					}
					break;
					
				}else{
					continue;
				}
			}
			
			if(flag){
				//说明后台配置有指定的渠道，指定的渠道赠送
				
				//添加赠送会员的流水表
				logMap.put("ordertime", ordertime);
				logMap.put("status", orderMap.get("STATUS"));
				if(!"0".equals(orderMap.get("STATUS"))&&!"1".equals(orderMap.get("STATUS"))){
					throw new BusinessException("5002", "订购关系已失效");
				}
				//是指定渠道，添加会员流水，默认为赠送中，然后赠送，并根据赠送返回报文更新赠送结果
				
				hassend =true;
				
				sendno = orderSendVipDao.getNo();
				
				logMap.put("sendno", sendno);
				
				//0-失败，1-订购关系已失效 ，2-赠送中，3-赠送成功, 4-赠送失败
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ID", sendno);
				params.put("USERID", userid);
				params.put("CPID", cpid);
				params.put("SPID", spid);
				params.put("RESULTCODE", "2");
				params.put("RESULTINFO", "赠送中");
				params.put("ORDERTIME", ordertime);
				params.put("ORDERCHANNEL", orderchannel);
				params.put("CONFID", null);
				// Unlike sendVip, the record carries the SUBCHANNEL of the matched config row.
				params.put("SUBCHANNEL", (String) cm.get("SUBCHANNEL"));
				orderSendVipDao.addSendvipRec(params);
				
				//调接口赠送会员,重新赋值返回码，返回信息
				String result = invokeVipByZc(orderBean,cm);
				logMap.put("result", result);
				
				if(result != null && !"".equals(result)){
					Map<?, ?> map = JsonUtil.jsonToMap(result);
					resultcode = (String) map.get("resultcode");
					errorinfo = (String) map.get("errorinfo");
				}
			}else{
				throw new BusinessException("5003", "非指定渠道，"+orderchannel);
			}
			
		} catch (Exception e) {
			
			if(e instanceof BusinessException){
				errorinfo = ((BusinessException)e).getMessage();
				resultcode = ((BusinessException)e).getCode();
			}else{
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "处理数据出现异常，"+e.getMessage();
				sendviplog.error("处理出现异常，"+e.getMessage()+"，data: "+JsonUtil.objectToJson(orderBean));
			}
		}finally{
			if(hassend){
				//更新会员赠送表, 0-失败，1-订购关系已失效 ，2-赠送中，3-赠送成功, 4-赠送失败
				boolean updRes;
				try {
					if(errorinfo != null && errorinfo.length()>500){
						errorinfo = errorinfo.substring(0,500);
					}
					updRes = orderSendVipDao.updatePush(sendno, resultcode, errorinfo);
					sendviplog.info("updRes=>"+updRes);
				} catch (Exception e) {
					e.printStackTrace();
					errorinfo = "更新领取结果出现异常，"+e.getMessage();
					sendviplog.error(errorinfo);
				}
			}
			logMap.put("hassend", hassend);
			logMap.put("resultcode", resultcode);
			logMap.put("errorinfo", errorinfo);
			logMap.put("time", System.currentTimeMillis() - startime + "");
			sendviplog.info(JsonUtil.objectToJson(logMap));
		}
	}
	
}
