/*
 * Handles one queued subscribe or cancel message per run. It fills in the province from the number
 * prefix when it is blank, requires a matching campaign configuration and, unless the user is
 * whitelisted, an in-window update time. It then expands a composite product into child orders and
 * passes each to a product-specific service after writing the month's account record. After a
 * successful hand-off it checks the gift-membership rules and may queue the order for a separate
 * consumer. Every path ends by counting down the shared latch, logging a JSON result and writing
 * the outcome back to the pending record.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.LogBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.bean.VipAccountBean;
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

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * Each instance processes exactly one OrderBean and counts down one latch slot, so a dispatcher
 * can start one instance per message and wait on the latch for the whole batch.
 */
public class ReciveMQService implements Runnable {
    /**
     * Logger for processing results and errors; the separate logger below traces account creation
     * and gift pushes.
     */
    private Logger log = Logger.getLogger("recivemq");
    private Logger sendviplog = Logger.getLogger("ordersendvip");

    /**
     * 公共入参
     */
    private OrderBean orderBean;

    private SPDao spDao;

    private CPDao cpDao;

    /**
     * 黑白名单
     */
    private BlackWhiteDao blackWhiteDao;

    /**
     * 号段归属地
     */
    private CallerAreacodeDao callerAreacodeDao;

    private ActivityConfigDao activityConfigDao;

    private DictionaryDao dictionaryDao;

    private FhGoodsHandleService fhGoodsHandleService;

    private ComOrderService comOrderService;

    private BestvOrderService bestvOrderService;

    private CctvOrderService cctvOrderService;

    private AqiyOrderService aqiyOrderService;

    private AqiyMonthOrderService aqiyMonthOrderService;

    private ActivityHandleService activityHandleService;

    private YoutuOrderService youtuOrderService;

    private OrderSendVipDao orderSendVipDao;

    /**
     * Shared with the thread that created this task; run decrements it exactly once, in its
     * finally block.
     */
    private CountDownLatch threadSignal;

    private int totalSize;

    /**
     * Used as the log prefix and copied into the body of the gift message.
     */
    private String mqname;

    private MessageService messageService;

    /**
     * Parameter order differs from field order (the activity and order-send-vip DAOs come before
     * the SP DAO), so callers must follow this signature rather than the field list.
     */
    public ReciveMQService(OrderBean _orderBean
            , BlackWhiteDao _blackWhiteDao
            , CallerAreacodeDao _callerAreacodeDao
            , ActivityConfigDao _activityConfigDao,OrderSendVipDao _orderSendVipDao
    		, SPDao _spDao
            , CPDao _cpDao
            , DictionaryDao _dictionaryDao
            , FhGoodsHandleService _fhGoodsHandleService
            , ComOrderService _comOrderService
            , BestvOrderService _bestvOrderService
            , CctvOrderService _cctvOrderService
            , AqiyOrderService _aqiyOrderService
            , AqiyMonthOrderService _aqiyMonthOrderService
            , ActivityHandleService _activityHandleService
            , YoutuOrderService _youtuOrderService
            , CountDownLatch _threadSignal
            , String _mqname
            , MessageService _messageService) {
        this.orderBean = _orderBean;
        this.spDao = _spDao;
        this.cpDao = _cpDao;
        this.blackWhiteDao = _blackWhiteDao;
        this.callerAreacodeDao = _callerAreacodeDao;
        this.activityConfigDao = _activityConfigDao;
        this.dictionaryDao = _dictionaryDao;
        this.fhGoodsHandleService = _fhGoodsHandleService;
        this.comOrderService = _comOrderService;
        this.bestvOrderService = _bestvOrderService;
        this.cctvOrderService = _cctvOrderService;
        this.aqiyOrderService = _aqiyOrderService;
        this.aqiyMonthOrderService = _aqiyMonthOrderService;
        this.activityHandleService = _activityHandleService;
        this.youtuOrderService = _youtuOrderService;
        this.orderSendVipDao = _orderSendVipDao;
        this.threadSignal = _threadSignal;
        this.mqname = _mqname;
        this.messageService = _messageService;
    }

    public void run() {
    	
        long startime=System.currentTimeMillis();
        LogBean logBean = new LogBean();
        try
        {
            // The user id is copied first so the log record identifies the user even when a later
            // step throws.
            logBean.setUserid(orderBean.getUserid());
            if (StringUtils.isEmpty(orderBean.getProvince())) {
                // The first seven characters of the user id are the lookup key; a shorter id
                // throws here and is reported as the generic system error.
                AreaInfo areaInfo = callerAreacodeDao.findByCallerhead(orderBean.getUserid().substring(0, 7));
                if (areaInfo != null) {
                    orderBean.setProvince(areaInfo.getProvince());
                    orderBean.setArea(areaInfo.getArea());
                }
            }
            // The campaign is chosen by cpid, spid and the possibly just-filled province, so
            // province lookup must happen before this query.
            ActivityConfigBean activityConfigBean =
                    activityConfigDao.findByCallerhead(orderBean.getCpid(), orderBean.getSpid(),
                            orderBean.getProvince());
            if (activityConfigBean == null) {
                throw new BusinessException("9030", "非活动产品或者活动结束");
            }
            orderBean.setActiveType(activityConfigBean.getActiveType());
            orderBean.setActivehandle(activityConfigBean.getActivehandle());
            // Whitelisted users get flag 0 and non-whitelisted users get 1; only flag 1 is subject
            // to the campaign time window below.
            if(blackWhiteDao.isWhite(orderBean.getUserid())){
                orderBean.setIsWhite(0);//白名单
            }else{
                orderBean.setIsWhite(1);
            }

            // NumberUtils.toLong yields 0 for null or non-numeric text, so a missing update time
            // counts as before the window start. Subscriptions (type "0") must fall between
            // begintime and endtime, while any other type is checked against cancelendtime
            // instead. For example, with begin 100 and end 200, an update time of 250 from a
            // non-whitelisted user is rejected with a business error.
            if(orderBean.getOrderType().equals("0")){
                if((NumberUtils.toLong(orderBean.getUpdateTime())<NumberUtils.toLong(activityConfigBean.getBegintime())
                        ||  NumberUtils.toLong(orderBean.getUpdateTime())> NumberUtils.toLong(activityConfigBean.getEndtime()))
                        &&orderBean.getIsWhite()==1){// 订购活动业务
                    throw new BusinessException("9031", "非活动产品或者活动结束");
                }
            }else{
                if((NumberUtils.toLong(orderBean.getUpdateTime())<NumberUtils.toLong(activityConfigBean.getBegintime())
                        ||  NumberUtils.toLong(orderBean.getUpdateTime())> NumberUtils.toLong(activityConfigBean.getCancelendtime()))
                        &&orderBean.getIsWhite()==1){// 退订活动业务
                    throw new BusinessException("9032", "非活动产品或者活动结束");
                }
            }

                // A non-composite product yields an empty list and the original bean is handled
                // directly. A composite product yields one clone per child, each handled in turn,
                // and the first child that throws stops the remaining ones.
                List<OrderBean> subOrderList =getSubPorduct(orderBean);
                if(subOrderList!=null&&subOrderList.size()>0){
                    for(OrderBean bean : subOrderList){
                        commUpdateHandle(bean);
                    }
                }else{
                    commUpdateHandle(orderBean);//处理当前订购关系
                }

        } catch (Exception e) {


            // Business exceptions keep their own code and message; anything else is recorded under
            // the fixed code 8000 with a generic message and a stack trace.
            if(e instanceof BusinessException){
                logBean.setErrorInfo(e.getMessage());
                logBean.setResultCode(((BusinessException)e).getCode());
            }else {
                logBean.setErrorInfo("系统错误");
                logBean.setResultCode("8000");
                e.printStackTrace();
                log.error("执行出错：" + logBean.getUserid() + "=>" + e);
            }
        } finally {
            // Counted down before the logging and write-back, so the latch is released even if
            // serialising or updating later throws.
            threadSignal.countDown();
            logBean.setInputParm(JsonUtil.objectToJson(orderBean));
            log.info(mqname+"=>"+JsonUtil.objectToJson(logBean)+"，times："+(System.currentTimeMillis()-startime));    //业务处理完成，记录处理日志
            // On success run sets no result code or error info on logBean, so whatever LogBean
            // holds by default is what gets written back.
            updBusshandleWaitData(orderBean, logBean.getResultCode(), logBean.getErrorInfo());
        }
    }

    /**
     * 更新待处理数据的处理结果
     * @param orderBean
     * @param resultcode
     * @param errorinfo
     */
    private void updBusshandleWaitData(OrderBean orderBean, String resultcode, String errorinfo) {
        // Errors are only logged here, so a failed write-back cannot escape run's finally block.
        try {
            // Only messages that came from a pending-wait record carry a waitid; others skip the
            // write-back entirely.
            if(!StringUtils.isEmpty(orderBean.getWaitid())) {
                // Error text is cut to its first 250 characters before the update.
                if(errorinfo!=null && errorinfo.length()>250) {
                    errorinfo = errorinfo.substring(0, 250);
                }
                boolean res = orderSendVipDao.updBusshandleWaitData(orderBean.getWaitid(),resultcode,errorinfo);
                log.info("userid=>"+orderBean.getUserid()+"，waitid=>"+orderBean.getWaitid()+"更新数据状态结果，"+res);
            }
        }catch (Exception e) {
            log.error("userid=>"+orderBean.getUserid()+"，waitid=>"+orderBean.getWaitid()+"，更新数据状态出现异常，"+e.getMessage());
        }
    }

    /**
     * Returns an empty list when the SP is not composite, or one child OrderBean per configured
     * sub-product when it is. A composite SP with no sub-product rows throws a business error
     * instead of falling back to the parent. SQL failures become a business error with their
     * message.
     */
    private List<OrderBean> getSubPorduct(OrderBean orderBean)throws Exception{

        List<OrderBean> resultData = new ArrayList<OrderBean>();
        List<HashMap>  reList =null;
        try{
            List<HashMap> fhGoods = spDao.getFhGoods(orderBean.getSpid());
            if(fhGoods.size()>0){
                log.info(orderBean.getUserid()+"=>"+orderBean.getSpid()+"=>是复合产品");
                reList=spDao.getSubSpInfo(orderBean.getSpid());

                //组合产品没有对应的子业务时抛出异常
                if(reList==null||reList.size()<=0){
                    throw new BusinessException("9061","复合产品无子业务配置");
                }
                log.info(orderBean.getCpid()+">>>"+orderBean.getSpid()+",子业务数据条数为："+reList.size());
                for(HashMap hm : reList){
                    // String.valueOf turns a missing CPID or SPID column into the text "null"
                    // rather than a null value.
                    resultData.add(cloneBean(orderBean,String.valueOf(hm.get("CPID")),String.valueOf(hm.get("SPID"))));
                    log.info("要处理的子业务："+hm.get("CPID")+">>>"+hm.get("SPID"));
                }
            }else{
                log.info(orderBean.getUserid()+"=>"+orderBean.getSpid()+"=>不是复合产品");
            }
        }catch (SQLException e){
            throw new BusinessException("9060","查询子产品出现异常，"+e.getMessage());
        }

        return resultData;

    }

    /**
     * Builds a child order whose fhcpid/fhspid hold the parent's ids. commUpdateHandle and
     * handAccount test those fields to route the child to composite handling. The activity
     * handler, whitelist flag and waitid are not carried over.
     */
    private OrderBean cloneBean(OrderBean orderBean,String subCpid,String subSpid){
        OrderBean bean = new OrderBean();
        bean.setFhcpid(orderBean.getCpid());
        bean.setFhspid(orderBean.getSpid());
        bean.setCpid(subCpid);
        bean.setSpid(subSpid);
        bean.setUserid(orderBean.getUserid());
        bean.setOrderType(orderBean.getOrderType());
        // Temporarily copies the order type; it is overwritten with "0" or "1" in the branch
        // below.
        bean.setOrderstatus(orderBean.getOrderType());
        bean.setProvince(orderBean.getProvince());
        bean.setArea(orderBean.getArea());
        bean.setUpdateTime(orderBean.getUpdateTime());
        bean.setActivated(orderBean.getActivated());
        // Subscriptions record the channel and update time as order channel and order time; every
        // other type records them as cancel time and cancel channel.
        if("0".equals(orderBean.getOrderType())){
            bean.setOrderchannel(orderBean.getChannel());
            bean.setOrdertime(orderBean.getUpdateTime());
            bean.setOrderstatus("0");
        }else {
            bean.setCanceltime(orderBean.getUpdateTime());
            bean.setCancelchannel(orderBean.getChannel());
            bean.setOrderstatus("1");
        }
        bean.setActiveType(orderBean.getActiveType());
        return bean;
    }

    /**
     * Account creation runs first and never throws. The dispatch below then picks a handler, and
     * only if the handler returns normally does the gift check run and possibly queue a gift
     * message.
     */
    private void commUpdateHandle(OrderBean orderBean) throws Exception{
    	boolean haserror=false;
        sendviplog.info("生成活动关系与账期"+orderBean.getUserid());
        handAccount(orderBean);
    	try {
            //复合产品
            if(!StringUtils.isEmpty(orderBean.getFhcpid()) && !StringUtils.isEmpty(orderBean.getFhspid())){
                this.fhGoodsHandleService.handle(orderBean);
            }else{
            	// A fixed set of cpid/spid pairs overrides the configured activity type before
            	// dispatch. This happens after handAccount has already used the configured type.
            	// One pair deliberately keeps its configured value.
            	if(orderBean.getCpid().equals("bestv")&&orderBean.getSpid().equals("980")){
            		orderBean.setActiveType(4);
            	}else if(orderBean.getCpid().equals("changshi")&&orderBean.getSpid().equals("1150")){
            		orderBean.setActiveType(5);
            	}else if(orderBean.getCpid().equals("cctv")&&orderBean.getSpid().equals("10081")){
            		orderBean.setActiveType(8);
            	}else if(orderBean.getCpid().equals("aiqy")&&orderBean.getSpid().equals("1017")){
            		// 保留配置的活动类型
            	}else if(orderBean.getCpid().equals("leshilt")&&orderBean.getSpid().equals("952")){
            		orderBean.setActiveType(13);
            	}else if(orderBean.getCpid().equals("aiqy")&&orderBean.getSpid().equals("1018")){
            		orderBean.setActiveType(20);
            	}
            	String activehandle = orderBean.getActivehandle();
            	// activehandle is matched by substring and the first match in this order wins. An
            	// unmatched or empty handler falls back to the common service, with subscribe for
            	// type "0" and cancel otherwise.
            	if(!StringUtils.isEmpty(activehandle)){
            		if(activehandle.indexOf("bestvOrderService")!=-1){
            			if (orderBean.getOrderType().equals("0")) {
                   		      this.bestvOrderService.order(orderBean);
                        } else {
                              this.bestvOrderService.cancel(orderBean);
                        }
            		}else if(activehandle.indexOf("cctvOrderService")!=-1){
            			this.cctvOrderService.handle(orderBean);
            		}else if(activehandle.indexOf("aqiyOrderService")!=-1){
            			this.aqiyOrderService.handle(orderBean);
            		}else if(activehandle.indexOf("youtuOrderService")!=-1){
            			this.youtuOrderService.handle(orderBean);
            		}else if(activehandle.indexOf("aqiyMonthOrderService")!=-1){
            			this.aqiyMonthOrderService.handle(orderBean);
            		}else if(activehandle.indexOf("activityHandleService")!=-1){
            			this.activityHandleService.handle(orderBean);
            		}else{
            			 if (orderBean.getOrderType().equals("0")) {
                             this.comOrderService.order(orderBean);
                         } else {
                             this.comOrderService.cancel(orderBean);
                         }
            		}	
            		
            	} else {
                    if (orderBean.getOrderType().equals("0")) {
                        this.comOrderService.order(orderBean);
                    } else {
                        this.comOrderService.cancel(orderBean);
                    }
                }
            }
    	}
        catch (Exception e) {
        	// The flag lets the finally block skip the gift check when the handler failed, while
        	// the original exception still propagates to run.
        	haserror=true;
        	throw e;
        }
    	finally {
    		// Both the gift check and the queue push catch their own exceptions, so nothing thrown
    		// here can hide a handler error.
    		if(!haserror) {
    			if(valisendvip(orderBean)) {//校验推送
    				insertSendVipMQ(orderBean,mqname);//推送到ordersendvip队列
    			}
    		}
		}
    	
    }

	/**
	 * Writes at most one account row per user, SP, CP, activity type and month. Only subscriptions
	 * create a row, and any failure is printed and logged but not rethrown, so order handling
	 * continues regardless.
	 */
	private void handAccount(OrderBean orderBean) {
		try {
			// 查询账期是否已经生成
			sendviplog.info("进入生成账期"+orderBean);
			// The first six characters of the update time are the month key, the year-month prefix
			// of a yyyyMMddHHmmss timestamp.
			String monthtime = orderBean.getUpdateTime().substring(0,6);
			Integer count = this.comOrderService.findAccount(orderBean.getUserid(), orderBean.getSpid(), orderBean.getCpid(),
					orderBean.getActiveType(), monthtime);
			if (count > 0) {
				log.info("该月已生成账期数据" + orderBean.getUserid() + "==" + orderBean.getSpid() + "==" + monthtime);
			} else {
                if(orderBean.getOrderType().equals("0")){ //订购才生成账期
                    sendviplog.info("订购生成账期开始"+orderBean.getUserid());
                    String directype = this.comOrderService.getDirectype(orderBean.getSpid());
                    VipAccountBean vipaccount = new VipAccountBean();
                    vipaccount.setActivitytype(orderBean.getActiveType()+"");
                    vipaccount.setUserid(orderBean.getUserid());
                    vipaccount.setCpid(orderBean.getCpid());
                    vipaccount.setSpid(orderBean.getSpid());
                    vipaccount.setFhcpid(orderBean.getFhcpid());
                    vipaccount.setFhspid(orderBean.getFhspid());
                    // A direct type of "3" marks the row as first month with "1"; any other type
                    // leaves the field empty.
                    vipaccount.setIsfirstmonth("3".equals(directype) ? "1":"");
                    vipaccount.setMonthtime(monthtime);
                    // Composite children, identified by both parent ids, use the insert that also
                    // stores the parent ids.
                    if(!StringUtils.isEmpty(orderBean.getFhcpid())&&!StringUtils.isEmpty(orderBean.getFhspid())){//复合产品
                        System.out.println(orderBean.getSpid());
                        this.comOrderService.insertVipAccountWithFh(vipaccount);
                    }else{
                        this.comOrderService.insertVipAccount(vipaccount);
                    }

                }
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.info("生成账期失败"+orderBean);
		}
	}
    /**
     * Expects the dictionary entry straightTime in the form "spid,start|end" with yyyyMMddHHmmss
     * timestamps. For example, "77,A|B" matches only spid 77 with an update time between A and B
     * inclusive. It returns true only for a WP_ channel, a matching spid, a non-composite order,
     * an in-window update time and order type "0". Composite orders and any parse or lookup error
     * give false.
     */
    public boolean straightBoolean(OrderBean orderBean) throws Exception {
        log.info("队列数据:" + orderBean.toString());
        try {
            String channel = orderBean.getChannel();
            if (!StringUtils.isEmpty(channel) && channel.startsWith("WP_")) {//判断是否是WP_渠道
                /*是的话 去查询字典表 是否是直充活动会员*/
                String straightTime = dictionaryDao.getValue("straightTime");
                log.info("字典表中获取的数据:" + straightTime);
                String[] split = straightTime.split(",");
                if (!split[0].equals(orderBean.getSpid())) {
                    log.info("芒果会员参数1" + !split[0].equals(orderBean.getSpid()));
                    return false;
                }
                //判断是否为复合产品
                if (StringUtils.isEmpty(orderBean.getFhcpid()) || StringUtils.isEmpty(orderBean.getFhspid())) {
                    String[] time = split[1].split("\\|");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    //开始时间
                    long startTime = sdf.parse(time[0]).getTime();
                    //结束时间
                    long endTime = sdf.parse(time[1]).getTime();
                    //当前时间
                    long nowTime = sdf.parse(orderBean.getUpdateTime()).getTime();
                    if (nowTime < startTime || nowTime > endTime) {
                        log.info("芒果会员参数2" + (nowTime < startTime || nowTime > endTime));
                        return false;
                    }
                    log.info("芒果会员参数3" + "0".equals(orderBean.getOrderType()));
                    return "0".equals(orderBean.getOrderType());
                }
            }
        } catch (Exception e) {
            log.info("芒果活动会员直充出错");
            e.printStackTrace();
        }
        return false;
    }

    private boolean valisendvip(OrderBean orderBean) {
    	// Reset for each configuration row in the loop, so only the row that breaks the loop
    	// decides the result.
    	boolean hassend = false;
    	String errorInfo="";//error信息
		try {
			// Composite children are refused through the catch below, which turns the business
			// error into the logged message.
			if(StringUtils.isEmpty(orderBean.getFhcpid()) || StringUtils.isEmpty(orderBean.getFhspid())){
				String userid = orderBean.getUserid();
				String cpid = orderBean.getCpid();
				String spid = orderBean.getSpid();
				
				List<HashMap> confList =this.orderSendVipDao.qryOrderSendvipAllConf(cpid, spid);
				if(confList!=null && confList.size()>0) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					String currtime = sdf.format(new Date());
					String orderchannel=orderBean.getOrderchannel();
					String channel=orderBean.getChannel();
					String ordertime="";
					String subchannel="";
					// Only the first row returned is inspected. A STATUS of "2" rejects the gift,
					// and the row's secondary channel is copied onto the bean for the queued
					// message.
					List<HashMap> orderList=orderSendVipDao.findOrderRel(userid, spid);//只校验最近一个
					if(orderList!=null && orderList.size()>0) {
						HashMap orderMap = orderList.get(0);
						//过滤已失效的订购关系
						if("2".equals(orderMap.get("STATUS"))) {
							throw new BusinessException("5005","订购关系已失效");
						}
						ordertime=orderMap.get("ORDERTIME").toString();
						subchannel=(String)orderMap.get("ORDERCHANNEL2");
						orderBean.setSubchannel(subchannel==null?"":subchannel);
						//校验渠道
						if(!StringUtils.isEmpty(orderchannel) && !StringUtils.isEmpty(channel)) {
							
							// Rejects only when both channel fields are present and neither equals
							// the relation's ORDERCHANNEL.
							if(!orderchannel.equals(orderMap.get("ORDERCHANNEL")) && !channel.equals(orderMap.get("ORDERCHANNEL"))) {
								throw new BusinessException("5005","渠道与订购关系表的渠道不一致，orderchannel=>"+orderchannel);
							}
						}
						
						String confChannel="";
						String starttime="";
						String endtime="";
						String subchannelconf="";// 子渠道
						for (HashMap confMap : confList) {
							hassend = false;
							starttime =(String) confMap.get("STARTTIME");
							endtime = (String) confMap.get("ENDTIME");
							confChannel = confMap.get("CHANNEL").toString().trim();
							subchannelconf= (String) confMap.get("SUBCHANNEL");
							// A row matches on an exact channel, on "*", or on a prefix wildcard.
							// For example, "AB*" splits to "AB" and matches channel "AB12" because
							// the prefix starts at index 0. The exact "*" test comes first because
							// splitting "*" alone yields an empty array.
							if(confChannel.equals(orderchannel) || confChannel.equals(channel) || "*".equals(confChannel) 
									|| ( confChannel.indexOf("*")!=-1 && orderchannel!=null &&  orderchannel.indexOf(confChannel.split("\\*")[0])==0)
									|| ( confChannel.indexOf("*")!=-1 && channel!=null &&  channel.indexOf(confChannel.split("\\*")[0])==0)
									) {
								//校验子渠道
								if(!StringUtils.isEmpty(subchannelconf)) {
									// When a row names a subchannel, it counts only if SENDTYPE is
									// "1", the main channel has no wildcard and the subchannel
									// equals the one from the order relation; otherwise the next
									// row is tried.
									if(!"1".equals(confMap.get("SENDTYPE"))
											|| confChannel.indexOf("*")!=-1 
											|| !subchannelconf.equals(subchannel)) {
										log.info("有子渠道配置，但验证未通过，配置的子渠道"+subchannelconf+"，订购的子渠道"+subchannel
										+"，主渠道配置"+confChannel+"，赠送类型"+confMap.get("SENDTYPE"));
										continue;
									}
								}
								//校验时间
								if(!StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)) {
	                        		 // Times are compared as yyyyMMddHHmmss numbers against the
	                        		 // current clock, not the order's update time. A missing bound
	                        		 // is open, both missing always pass, and a non-numeric bound
	                        		 // throws into the generic error path.
	                        		 if(Long.parseLong(currtime) >= Long.parseLong(starttime.trim()) && Long.parseLong(currtime) <= Long.parseLong(endtime.trim())) {
	                        			 hassend = true;                 
	                        		 }else {
	                        			 hassend = false;
	                        		 }
	                        	}
								else if (!StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime)) {
		                        		 if(Long.parseLong(currtime) >= Long.parseLong(starttime.trim())) {
		                        			 hassend = true;                 
		                        		 }else {
		                        			 hassend = false;
		                        		 }
	                             }else if (StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)) {
		                        		 if(Long.parseLong(currtime) <= Long.parseLong(endtime.trim())) {
		                        			 hassend = true;                 
		                        		 }else {
		                        			 hassend = false;
		                        		 } 
	                             }else if (StringUtils.isEmpty(starttime) && StringUtils.isEmpty(endtime)) {
	                        			 hassend = true;   
	                             }
								 
								if(hassend==true) {
									errorInfo="ok";
									break;
								}
							}
						}
						if(hassend==false) {
							errorInfo="渠道或时间验证未通过";
						}
						
					}
					else {
						errorInfo="订购关系表无数据";
					}
					
				}
				else {
					errorInfo="无有效赠送会员配置信息";
				}
			}
			else {
				throw new BusinessException("5005","复合产品不参与赠送");
			}
		} catch (Exception e) {
			// Business errors only set the logged message, and other exceptions are logged with a
			// stack trace. Either way the method returns false unless a row had already passed.
			if(e instanceof BusinessException) {
				errorInfo = e.getMessage();
			}
			else {
				
				e.printStackTrace();
				log.error(orderBean+"，判断是否赠送会员出现异常，"+e.getMessage(), e);
				errorInfo="出现异常，"+e.getMessage();
			}
			
		}
		 log.info(orderBean.getUserid()+":"+orderBean.getSpid()+"是否赠送验证结果=>"+hassend+", 信息=>"+errorInfo);
		 return  hassend;
		
    }
    /**
     * Publishes the whole bean as JSON plus the source queue name under the header ordersendvip
     * for asynchronous gifting. A send failure is only logged, so the already completed order
     * handling is not undone.
     */
    private void insertSendVipMQ(OrderBean orderBean, String mqname) {
    	try {
    		//赠送会员产品 推送ordersendvip 队列 异步实时赠送会员
	    	 MessagePipe mpipe = new MessagePipe();
	    	 mpipe.setHeader("ordersendvip");
	    	 mpipe.addBody("data", JsonUtil.objectToJson(orderBean));
	    	 mpipe.addBody("mqname", mqname);
	    	 messageService.sendMessage(mpipe);
	    	 this.sendviplog.info(orderBean.getUserid()+"，"+orderBean.getSpid()+", mqname："+mqname+"，推送到ordersendvip队列，异步实时赠送会员");
    	}catch (Exception e) {
    		log.error(orderBean.getUserid()+"，"+orderBean.getSpid()+", mqname："+mqname+"，推送ordersendvip队列出现异常，"+e.getMessage());
		}
	}
}
