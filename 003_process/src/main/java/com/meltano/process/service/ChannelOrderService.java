/*
 * Turns queued channel order records (ChannelOrderBean) into local subscription relations and
 * starts the follow-up notifications. doLocalData is the entry point. It runs the record through a
 * number-prefix blocklist, the product config lookup, operation limits, a mutual-exclusion check
 * and a province restriction, then picks a path. The path depends on updatetype ("1" orders,
 * anything else cancels) and config type: "1" uses the net order table through compareOrderForNet
 * or compareCancelForNet, other types use the SDK order table. Tencent products with spid 101 or
 * 84 are instead forwarded over HTTP by inserttencentMq. Every path writes a status code back to
 * the record through channelOrderDao.updatestatus. Only a result of 0 triggers the order queue
 * message, SMS and member-interface calls; getProvinceInfo must run first because those messages
 * read province and area from the bean.
 */
package com.meltano.process.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.ChannelOrderBean;
import com.meltano.process.bean.DiscntInfo;
import com.meltano.process.bean.EcbProductInfo;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderConfigBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.SDKOrderInfo;
import com.meltano.process.bean.SdkOrderBean;
import com.meltano.process.bean.SpBean;
import com.meltano.process.bean.WxcsBean;
import com.meltano.process.dao.BusiOperlimitConfDao;
import com.meltano.process.dao.CallerAreacodeDao;
import com.meltano.process.dao.ChangshiBlackDao;
import com.meltano.process.dao.ChangshiDao;
import com.meltano.process.dao.ChannelOrderDao;
import com.meltano.process.dao.CsOrderControlDao;
import com.meltano.process.dao.CsmakeupDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.EcbDiscntDao;
import com.meltano.process.dao.EcbProductDao;
import com.meltano.process.dao.NetOrderDao;
import com.meltano.process.dao.OrderConfigDao;
import com.meltano.process.dao.SPDao;
import com.meltano.process.dao.SdkOrderDao;
import com.meltano.process.dao.SysDao;
import com.meltano.process.dao.WxcsDao;
import com.meltano.process.exception.VideoException;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.HttpInvoke;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no per-order state in fields: everything about one order travels in the bean arguments,
 * and the fields are only injected DAOs and services.
 */
@Component
/**
 * 异步消费MQ转化订购关系
 */
public class ChannelOrderService {
    
    Logger logger = LoggerFactory.getLogger(ChannelOrderService.class);
    
    /**
     * Used only by tuoweiInvoke, for the member-interface config rows, the sequence number put in
     * SENO and the call-result record.
     */
    @Autowired
    private CsmakeupDao csmakeupDao;
    
    @Autowired
    private SdkOrderDao sdkOrderDao;
    
    @Autowired
    private NetOrderDao netOrderDao;
    
    @Autowired
    private CallerAreacodeDao callerAreacodeDao;
    
    @Autowired
    private SysDao sysDao;
    
    @Autowired
    private ChannelOrderDao channelOrderDao;
    
    @Autowired
    private OrderConfigDao orderConfigDao;
    
    @Autowired
    private MessageService messageService;
    
    @Autowired
    private ChangshiDao changshiDao;
    
    @Autowired
    private CsOrderControlDao csOrderControlDao;
    
    @Autowired
    private EcbProductDao ecbProductDao;
    
    @Autowired
    private WxcsDao wxcsDao;
    
    @Autowired
    private EcbDiscntDao ecbDiscntDao;
    
    /**
     * Blacklist keyed by user and cpid; compareOrderForNet rejects with 9080 and
     * compareCancelForNet with 9081 when it matches.
     */
    @Autowired
    private ChangshiBlackDao changshiBlackDao;
    
    /**
     * Key-value config source read by several methods: Numberlimit, mqReciveUrl, youtuVipEndtime,
     * csmakeupviporderurl and csmakeupvipcancelurl.
     */
    @Autowired
    private DictionaryDao dictionaryDao;
    
    @Autowired
    private SPDao spDao;
    
    /**
     * Read only by valiOperLimit, which looks for rows matching a spid, an operation type and a
     * data source.
     */
    @Autowired
    private BusiOperlimitConfDao busiOperlimitConfDao;
    
    /**
     * Consulted only by insertMqOffline, to decide whether a record must reach a given sync status
     * before it is pushed.
     */
    @Autowired
    private NextMonthEffectService nextMonthEffectService;
    
    /**
     * The return value is the compare method's result (0 means written locally), 3 from the
     * tencent path, or 8000 whenever anything below throws. That includes the BusinessExceptions
     * raised by the early checks, so for those the caller sees 8000 while the record keeps the
     * specific status (9010, 2, 9016 or 4) that was written just before the throw.
     */
    @SuppressWarnings("resource")
    public int doLocalData(ChannelOrderBean orderBean) {
        int result = 1;
        try {
            // Numberlimit is treated as one text, and the user's first seven digits are looked up
            // inside it with indexOf. A configured value of "1234567,7654321" therefore blocks
            // every userid starting 1234567. A userid shorter than seven characters throws here
            // and ends as 8000.
            String numberlimit = dictionaryDao.getValue("Numberlimit");
            if (numberlimit != null && numberlimit.indexOf(orderBean.getUserid().substring(0,7)) != -1) {
                channelOrderDao.updatestatus(orderBean.getId(), "9010");
                throw new BusinessException("9010", "用户为黑名单用户", new String[0]);
            }
            
            // 获取产品对应关系配置信息
            OrderConfigBean orderConfigBean = getOrderConfigBean(orderBean
                    .getProductid());
            
            // No mapping for the product id means the record is marked 2 and left alone; the later
            // paths call getOrderConfigBean again and assume it is non-null.
            if(orderConfigBean == null){
                channelOrderDao.updatestatus(orderBean.getId(), "2");
                throw new BusinessException("9015", "该产品不处理", new String[0]);
            }
            
            // valiOperLimit checks the spid against the limit table for the operation derived from
            // updatetype; a match marks the record 9016 before rejecting it.
            if (valiOperLimit(orderBean.getId(),orderConfigBean.getSpid(),orderBean.getUpdatetype())) {
                channelOrderDao.updatestatus(orderBean.getId(), "9016");
                throw new BusinessException("9016", orderBean.getId() + "业务办理限制，不处理", new String[0]);
            }
            
            // For spid 1006, isOrder is asked about spid 1009 under the same cpid and user. A
            // count of 0 marks the record 4 and rejects it with code 9001.
            if ("1006".equals(orderConfigBean.getSpid())) {
                int isorderTV10=0;
                isorderTV10 = channelOrderDao.isOrder(orderConfigBean.getCpid(), "1009", orderBean.getUserid());
                if(0 ==isorderTV10 ){
                    channelOrderDao.updatestatus(orderBean.getId(), "4");
                    throw new BusinessException("9001", "订购失败，芒果TV16元产品互斥,订购了合约产品", new String[0]);                    
                }
            }
            //获取省份信息
            getProvinceInfo(orderBean);
            /* 接收到订购请求信息 */
            if (orderBean.getUpdatetype().equals("1")) {
                //定向限制用户设置
                String provinceOrder = sdkOrderDao.getProvinceOrder(orderConfigBean.getSpid());
                //判断是否厅方限制
                if(StringUtils.isNotEmpty(provinceOrder)){
                    //获取用户归属地
                    String mobileInfo=getMobileInfo(orderBean.getUserid());
                    // This is plain substring containment on the configured text. A rejected order,
                    // or one whose number has no province, is marked 9016 (restricted) before the
                    // throw, so it is not picked up again.
                    if(mobileInfo == null || !provinceOrder.contains(mobileInfo)){
                    	channelOrderDao.updatestatus(orderBean.getId(), "9016");
                    	throw new VideoException("1", "订购失败，该"+mobileInfo+"地区不能订购此产品",new String[0]);
                    }
                }
                // Config type "1" uses the net order table (netOrderDao); any other type uses the
                // SDK order table (sdkOrderDao).
                if (orderConfigBean.getType().equals("1")) {
                	// These tencent products are only forwarded over HTTP. inserttencentMq returns 3
                	// (8000 when the post fails), so the block under result == 0 never runs for them.
                	if(orderConfigBean.getCpid().equals("tencent") && (orderConfigBean.getSpid().equals("101") || orderConfigBean.getSpid().equals("84"))){
                        result = inserttencentMq(orderBean, orderConfigBean, "0");
                    }else{
                        result = compareOrderForNet(orderBean);
                        // The SMS is sent only when the local write returned 0. compareOrderForNet
                        // can return 1 after a successful write (fee-control case), and then no
                        // SMS is sent.
                        if(result == 0){
                            insertSmsMq1(orderBean.getUserid(), "bss", orderConfigBean, "1", orderBean);
                        }
                	}
                } else {
                    // SDK products get no SMS on either order or cancel.
                    result = compareOrderForSdk(orderBean);
                }
            } else {
                if (orderConfigBean.getType().equals("1")) {
                	if(orderConfigBean.getCpid().equals("tencent") && (orderConfigBean.getSpid().equals("101") || orderConfigBean.getSpid().equals("84"))){
                		result = inserttencentMq(orderBean, orderConfigBean, "1");
                	}else{
	                    // A cancellation returns only 0 or 1, because compareCancelForNet does not
	                    // turn business codes into its return value.
	                    result = compareCancelForNet(orderBean);
	                    if(result == 0){
	                        insertSmsMq1(orderBean.getUserid(), "bss", orderConfigBean, "2", orderBean);
	                    }
                	}
                } else {
                    result = compareCancelForSdk(orderBean);
                }
            }
            // Everything in this block depends on a result of exactly 0. Records that were written
            // but returned 1 (fee control in compareOrderForNet) get no order queue message, no
            // youtu message and no member-interface call.
            if (result == 0) {
		    	insertMq(orderBean, orderConfigBean);
		    	// Applies only to new changshi orders with spid 1150. The wxcs config must exist,
		    	// or the null dereference ends the whole call as 8000 even though the order was
		    	// already written and queued.
		    	if(orderConfigBean.getCpid().equals("changshi") && orderConfigBean.getSpid().equals("1150") && orderBean.getUpdatetype().equals("1")){
               	 WxcsBean wxcsBean = wxcsDao.getConfig(orderConfigBean.getCpid(), orderConfigBean.getSpid());
               	 // Times are compared as 14-digit yyyyMMddHHmmss numbers. NumberUtils.toLong gives
               	 // 0 for an empty or non-numeric value, so a bad vipendtime keeps the window
               	 // closed and a bad vipstarttime lets the start check always pass.
               	 if(wxcsBean.getVipstatus().equals("0") && (NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) < NumberUtils.toLong(wxcsBean.getVipendtime()))) {
               	 	if(NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) > NumberUtils.toLong(wxcsBean.getVipstarttime())) {
               	 		insertSmsMq(orderBean.getUserid(),"ecb",orderConfigBean);
               	 	}
               	 }
                }
                // Called last and never throws: it catches its own failures and records them in
                // the csmakeup result table.
                tuoweiInvoke(orderBean);
		    }
        } catch (Exception e) {
            // Status columns are not touched here: whatever updatestatus wrote before the
            // exception stays on the record, and only the return value becomes 8000.
            result = 8000;
            e.printStackTrace();
            logger.error("同步订购关系出现异常，" + e.getMessage());
        }
        return result;
    }
   //获取号段归属省份
	public String getMobileInfo(String userid) {
		String provice = null;
		try {
			provice = sdkOrderDao.getHmdInfo(userid.substring(0,7));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provice;
	}


    /**
     * Forwards the request to the mqReciveUrl service with a 1000 ms timeout. A failed post writes
     * status 8000 and returns it; otherwise status 3 is written.
     */
    public int inserttencentMq(
        ChannelOrderBean orderBean,
        OrderConfigBean orderConfigBean,
        String type){
        try
        {
            // The body is a flat string map serialized with json-lib. Order requests (type "0")
            // carry ordertime and cancel requests carry canceltime, so the receiver sees only one
            // of the two keys.
            Map<String, String> map = new HashMap<String, String>();
            String url=dictionaryDao.getValue("mqReciveUrl");
            map.put("userid", orderBean.getUserid());
            map.put("cpid", orderConfigBean.getCpid());
            map.put("spid", orderConfigBean.getSpid());
            map.put("province", orderBean.getProvince());
            map.put("area", orderBean.getArea());
            map.put("channel", convertChannel(orderBean));
            if(type.equals("0")){
                map.put("ordertime", orderBean.getOrdertime());
            }else{
                map.put("canceltime", orderBean.getCanceltime());
            }
            map.put("endtime", "");
            // spid 101 is sent with ordertype 2 and the other forwarded spid (84) with 0; endtime
            // is always empty.
            if(orderConfigBean.getSpid().equals("101")){
            	map.put("ordertype", "2");
            }else{
            	map.put("ordertype", "0");
            }
            map.put("orderstatus", type);
            map.put("type", "vacmq");
            URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
        } catch (Exception e) {
            e.printStackTrace();
            channelOrderDao.updatestatus(orderBean.getId(), "8000");
            return 8000;
        }
        // Written before the local channel reconciliation below, so a failure in that
        // reconciliation is only printed and never changes the 3 status or the return value.
        channelOrderDao.updatestatus(orderBean.getId(), "3");
        try
        {
            // From here the local net order row is reconciled, but only its channel, and only when
            // the incoming channel is sjyyt (record type "6"). The relation itself is never
            // inserted or cancelled on this path.
            NetOrderBean orderInfo = getNetOrderInfo(orderBean);
            NetOrderBean oldOrderBean = netOrderDao.findOrder(orderInfo.getCpid(),orderInfo.getSpid(),orderInfo.getUserid());
            if(oldOrderBean != null){
                if("0".equals(type)){//orderstatus 3 订购
                    // Existing relation active: the order channel is overwritten and logged 9098.
                    // Existing relation inactive: it is overwritten (9096) only when the incoming
                    // order time is earlier than the stored cancel time; a null stored cancel time
                    // throws and is swallowed by the inner catch.
                    if("0".equals(oldOrderBean.getStatus())){
                        if("sjyyt".equals(orderInfo.getOrderchannel())){
                            try
                            {
                                netOrderDao.orderUpdate(orderInfo);
                                saveNetLog(orderInfo, "9098", "[手厅订购渠道覆盖]已订购，订购渠道更新为sjyyt", orderBean.getUpdatetype());
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    } else{
                        if("sjyyt".equals(orderInfo.getOrderchannel())){
                            try
                            {
                                if(orderInfo.getOrdertime().getTime() < oldOrderBean.getCanceltime().getTime()){
                                    netOrderDao.orderUpdate(orderInfo);
                                    saveNetLog(orderInfo, "9096", "[手厅订购渠道覆盖]已退订，且手厅订购时间小于退订时间，订购渠道更新为sjyyt", orderBean.getUpdatetype());
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            
                        }
                    }
                } else {//orderstatus 5 退订
                    // Existing relation already cancelled: the cancel channel is overwritten and
                    // logged 9099. Still active: it is overwritten (9097) only when the incoming
                    // cancel time is earlier than the stored order time and a non-blank cancel
                    // channel is already stored.
                    if(!"0".equals(oldOrderBean.getStatus())){
                        if("sjyyt".equals(orderInfo.getCancelchannel())){
                            try
                            {
                                netOrderDao.cancelUpdate(orderInfo);
                                saveNetLog(orderInfo, "9099", "[手厅退订渠道覆盖]已退订，退订渠道更新为sjyyt", orderBean.getUpdatetype());
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    } else{
                        if("sjyyt".equals(orderInfo.getCancelchannel())){
                            try
                            {
                                if(orderInfo.getCanceltime().getTime() < oldOrderBean.getOrdertime().getTime()){
	                                if(oldOrderBean.getCancelchannel() != null && !"".equals(oldOrderBean.getCancelchannel().trim())){
	                                	netOrderDao.cancelUpdate(orderInfo);
	                                	saveNetLog(orderInfo, "9097", "[手厅退订渠道覆盖]已订购，且手厅退订时间小于订购时间，退订渠道更新为sjyyt", orderBean.getUpdatetype());
	                                }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // 3 once forwarded, so the caller never treats this path as a local success.
        return 3;
    }
   
    /**
     * Queues a "cssms" message with style 5 and orderType 0. doLocalData sends it only for
     * changshi spid 1150 orders inside the wxcs VIP window.
     */
    public void insertSmsMq(String userid,String channel,OrderConfigBean orderConfigBean){
    	MessagePipe mpipe = new MessagePipe();
        mpipe.setHeader("cssms");
        mpipe.addBody("userid", userid);
        mpipe.addBody("channel", channel);
        mpipe.addBody("cpid", orderConfigBean.getCpid());
        mpipe.addBody("spid", orderConfigBean.getSpid());
        mpipe.addBody("style", "5");
        mpipe.addBody("result", "");
        mpipe.addBody("times", "");
        mpipe.addBody("orderType", "0");
        messageService.sendMessage(mpipe);
    }

    /**
     * json格式推送短信平台队列
     * @param userid
     * @param channel
     * @param orderConfigBean
     * @param updateType 1:订购 2：退订
     * @param orderbean
     */
    public void insertSmsMq1(String userid, String channel,
                             OrderConfigBean orderConfigBean, String updateType, ChannelOrderBean orderbean)
    {
    	try {
    		//短信MQ
    		if(!orderConfigBean.getCpid().equals("changshi") && !orderConfigBean.getSpid().equals("1150") || "1218".equals(orderConfigBean.getSpid())){
    			Map<String, String> map = new HashMap<String, String>();
    			String url=dictionaryDao.getValue("mqReciveUrl");
    			String spid = orderConfigBean.getSpid();
    			map.put("userid", userid);
    			map.put("cpid", orderConfigBean.getCpid());
    			map.put("spid", orderConfigBean.getSpid());
    			map.put("result", "0");
    			map.put("channel", "");
    			map.put("times", "");
    			map.put("orderType", "");
    			map.put("type", "cssms");
    			// Only fhcp spid 99134246 carries param1, the stored end time formatted by
    			// timehandel. Any exception from that lookup is caught at the end of the method,
    			// so no SMS at all is posted.
    			if("fhcp".equals(orderConfigBean.getCpid()) && "99134246".equals(orderConfigBean.getSpid())){
    				//获取观看时限
    				map.put("param1", timehandel(channelOrderDao.getFhcpEndtime(userid, orderConfigBean.getCpid(), orderConfigBean.getSpid())));
    			}
    			//短信业务类型
    			String busiType = "";
    			//是否517电信活动任务
    			boolean flag = false;
    			//获取用户归属地
                String province = getMobileInfo(userid);
    			// The coupon text is chosen only when a coupon config row exists for the spid, the
    			// province is not 云南, and the spid is 297 or 1218. A null province from
    			// getMobileInfo passes the province test.
    			HashMap activitymap = channelOrderDao.getCouponConfig(spid);
    			if(activitymap != null && !"云南".equals(province) && ("297".equals(spid)||"1218".equals(spid))){
    				String activitystarttime = activitymap.get("STARTTIME").toString();
    				String activityendtime = activitymap.get("ENDTIME").toString();
    				String ordertime = orderbean.getOrdertime();
    				// ordertime, STARTTIME and ENDTIME are compared as longs, with both ends
    				// inclusive. A non-numeric or empty ordertime makes parseLong throw, which the
    				// outer catch swallows before anything is posted.
    				if(Long.parseLong(ordertime) >= Long.parseLong(activitystarttime) && Long.parseLong(ordertime) <= Long.parseLong(activityendtime)){
    					busiType = "ftp_tran_succ4";
    					System.out.println("下发【517】活动券码短信");
    					flag = true;
    				}else{
    					System.out.println("订购时间未在【517电信】活动期内，不下发活动短信");
    				}
    			}
    			// busiType resolves in this order: ftp_tran_succ4 inside the coupon window,
    			// otherwise ftp_tran_succ. A cancellation (updateType "2") always ends as
    			// ftp_cancel_succ, even when the coupon window matched.
    			if(flag == false){
    				busiType = "ftp_tran_succ";
    			}
    			if("2".equals(updateType)){
    				busiType = "ftp_cancel_succ";
    			}
    			map.put("busiType", busiType);
    			map.put("style", "0000");
    			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
    			
                //发送另外一条订购后的定制短信
                if(!"2".equals(updateType)){
                    List<String> sendsmsProduct = channelOrderDao.querySendSmsProduct();
                    if(sendsmsProduct != null && sendsmsProduct.contains(orderConfigBean.getSpid())){
                        System.out.println("下发订购后的定制短信");
                        map.put("busiType", "ftp_tran_succ3");
                        URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
                    }
                }
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Formats a date as year, month and day joined by the Chinese unit characters 年, 月 and 日; the
     * result goes into the SMS param1 field.
     */
    public String timehandel(Date time){
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(time);
	}

    /**
     * 获取电话归属地信息
     * @param bean
     */
    public void getProvinceInfo(ChannelOrderBean bean)
    {
        // Looks up the area by the first seven digits. No match stores empty strings rather than
        // null, so later messages always carry a province and area key.
        AreaInfo areaInfo = callerAreacodeDao.findByCallerhead(bean.getUserid()
                .substring(0, 7));
        if(areaInfo == null){
            bean.setProvince("");
            bean.setArea("");
        }else{
            bean.setProvince(areaInfo.getProvince());
            bean.setArea(areaInfo.getArea());
        }
    }

    /**
     * 推送渠道切换table-channelupdate
     * @param userid
     * @param channel
     * @param orderConfigBean
     */
    public void insertUpdateChannelMq(String userid,String channel,OrderConfigBean orderConfigBean){
        MessagePipe mpipe = new MessagePipe();
        mpipe.setHeader("channelupdate");
        mpipe.addBody("userid", userid);
        mpipe.addBody("channel", channel);
        mpipe.addBody("cpid", orderConfigBean.getCpid());
        mpipe.addBody("spid", orderConfigBean.getSpid());
        messageService.sendMessage(mpipe);
    }

    /**
     * 推送队列
     * @param bean
     */
    public void insertMq(ChannelOrderBean bean, OrderConfigBean configBean)
    {
        try
        {
            MessagePipe mpipe = new MessagePipe();
            mpipe.setHeader("order");
            mpipe.addBody("userid", bean.getUserid());
            mpipe.addBody("province", bean.getProvince());
            mpipe.addBody("area", bean.getArea());
            // updatetype "1" is sent as orderType 0 with ordertime; every other value is sent as
            // orderType 1 with canceltime.
            if(bean.getUpdatetype().equals("1")){
                mpipe.addBody("orderType", "0");
                mpipe.addBody("updateTime", bean.getOrdertime());
            }else{
                mpipe.addBody("orderType", "1");
                mpipe.addBody("updateTime", bean.getCanceltime());
            }
            mpipe.addBody("cpid", configBean.getCpid());
            mpipe.addBody("spid", configBean.getSpid());
            // 1. 地区电信（省前置）pftp 2.地区电信(地州前置)dftp 3.新相互 xxh 4.互联互通平台
            // cbss 5.增正式bss 6.手机营业厅 sjyyt 7.微厅营业厅 wsyyt 8.短信营业厅
            // dxyyt 9.自来单test
            if (bean.getType().equals("1"))
            {
                mpipe.addBody("channel", "spfbtx9");
            }
            else if (bean.getType().equals("2"))
            {
                mpipe.addBody("channel", "spfbtx4");
            }
            else if (bean.getType().equals("3"))
            {
                mpipe.addBody("channel", "spfbtx10");
            }
            else if (bean.getType().equals("4"))
            {
                mpipe.addBody("channel", "spfbtx6");
            }
            else if (bean.getType().equals("5"))
            {
                mpipe.addBody("channel", "spfbtx7");
            }
            else if (bean.getType().equals("6"))
            {
                mpipe.addBody("channel", "spfbtx14");
            }
            else if (bean.getType().equals("7"))
            {
                mpipe.addBody("channel", "spfbtx15");
            }
            else if (bean.getType().equals("8"))
            {
                mpipe.addBody("channel", "spfbtx16");
            }
            else if (bean.getType().equals("9"))
            {
                mpipe.addBody("channel", "spfbtx17");
            }
            else if (bean.getType().equals("11"))
            {
                mpipe.addBody("channel", "csssy");
            }
            mpipe.addBody("activated", "2");
            messageService.sendMessage(mpipe);
        } catch (Exception e)
        {
            logger.error("推送队列出现异常，" + e.getMessage());
        }
        
        // Placed outside the try, so the youtu VIP message is still attempted when the order
        // message failed to send.
        inserYoutuVipMq(bean, configBean);
    }

    /**
     * Every outcome writes a status to the channel record: 0 after a successful write, the
     * BusinessException code on a rule rejection, 8000 on other errors. The return is 0, or 1 when
     * the fee control flagged the product, or the rejection code as an int, or 1 for non-business
     * errors.
     */
    public int compareOrderForNet(ChannelOrderBean bean) throws Exception
    {
        int result = 0;
        NetOrderBean orderBean = null;
        NetOrderBean oldOrderBean = null;
        try
        {
            // 校验通过转换后的产品订购关系
            orderBean = getNetOrderInfo(bean);
            if (changshiBlackDao.isBlackUser(orderBean.getUserid(),
                    orderBean.getCpid()))
            {
                throw new BusinessException("9080", "黑名单用户不处理订购",
                        new String[0]);
            }
            // 校验是否已存在订购关系
            oldOrderBean = netOrderDao.findOrder(orderBean.getCpid(),
                    orderBean.getSpid(), orderBean.getUserid());
            // For spid 99134246, an incoming order dated in the same month as the stored order, or
            // an earlier month, is rejected with 9088 (see valiMonth).
            if(oldOrderBean!=null){
            //判断月份
	    		if("99134246".equals(orderBean.getSpid())){
	    			  if (valiMonth(orderBean.getOrdertime(), oldOrderBean.getOrdertime())){
	    				  throw new BusinessException("9088", "订购失败，反向通知的订购时间小于或等于订购关系表的订购时间", new String[0]);
	    			  }
	    	    	}
            }
            // 已存在订购关系且状态为可用则抛出已订购异常
            if(oldOrderBean != null){
                // A stored status "0" means the relation is still active. A repeat order is always
                // rejected here; when it comes from sjyyt, the channel is overwritten first, so
                // the rejection (9098) follows a real update.
                if ("0".equals(oldOrderBean.getStatus()))
                {
                    //手厅渠道再次订购时覆盖订购渠道
                    if("sjyyt".equals(orderBean.getOrderchannel())){
                        try
                        {
                            netOrderDao.orderUpdate(orderBean);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        throw new BusinessException("9098", "[手厅订购渠道覆盖]已订购，订购渠道更新为sjyyt", new String[0]);
                    }else{
                    	throw new BusinessException("9010", "已订购，请不要重复订购", new String[0]);
                    }
                } else if("1".equals(oldOrderBean.getStatus())&&oldOrderBean.getSpid().equals("99134246")){
					//结束时间
    				orderBean.setEndtime(channelOrderDao.getLastYearDay(oldOrderBean.getEndtime()));
    			} else if("2".equals(oldOrderBean.getStatus())&&oldOrderBean.getSpid().equals("99134246")){
    				//结束时间
    				orderBean.setEndtime(channelOrderDao.getLastYearDayFirst(orderBean.getOrdertime()));
    		    } else if("sjyyt".equals(orderBean.getOrderchannel())){
                    try
                    {
                        //手厅订购时间早于退订时间时覆盖订购渠道
                        if(orderBean.getOrdertime().getTime() < oldOrderBean.getCanceltime().getTime()){
                            netOrderDao.orderUpdate(orderBean);
                            saveNetLog(orderBean, "9096", "[手厅订购渠道覆盖]已退订，且手厅订购时间小于退订时间，订购渠道更新为sjyyt", bean.getUpdatetype());
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            
                // changshi 1040 is always rejected with 9017. For 1150 the discount table is
                // searched with discntValue "1" (1040 would use "0"). Any still-active entry (type
                // "0") whose discount id differs from this order's ecb discount code rejects the
                // order with 9011.
                if(orderBean.getCpid().equals("changshi") && ("1150".equals(orderBean.getSpid()) || "1040".equals(orderBean.getSpid()))){
                    if(orderBean.getSpid().equals("1040")){
                        throw new BusinessException("9017", "标清订购不处理", new String[0]);
                    }
                    String discntValue = orderBean.getSpid().equals("1150") ? "1" : "0";
                    EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(bean.getId());
                    // 查询不同资费的订购关系
                    List<DiscntInfo> list = changshiDao.queryDiscntInfo(orderBean.getUserid(), discntValue);
                    // 若资费表中存在未退订的该资费的订购关系则不处理
                    for (DiscntInfo discntInfo : list) {
                        if(discntInfo.getType().equals("0") && !discntInfo.getDiscntid().equals(ecbProductInfo.getDiscntCode())){
                            throw new BusinessException("9011", "不同资费有未退的订购请求，不处理", new String[0]);
                        }
                    }
                    
                    // For 1150, a discount code outside the whitelist rejects with 9903. The fee
                    // check only sets result to 1, and the discount row and relation are still
                    // written, so the record ends with status 0 while the caller receives 1.
                    if(orderBean.getSpid().equals("1150")){
                         // 是否在资费白名单内
                        if(!csOrderControlDao.discntCodeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())){
                            throw new BusinessException("9903", "不在资费白名单内", new String[0]);
                        }
                        // 是否需要发送同步失败短信
                        if(csOrderControlDao.discntFeeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())){
                            result = 1;
                        }
                        
                        // 写入资费表
                        ecbDiscntDao.order(ecbProductInfo, orderBean);
                    }
                } else if(NumberUtils.toLong(bean.getOrdertime()) < NumberUtils.toLong(oldOrderBean.getCanceltimestr())){
                    throw new BusinessException("9023", "订购时间晚于本地退订时间不处理", new String[0]);
                }
                
                netOrderDao.order(orderBean);
            } else{//无订购关系时插入订购
				// A first-time relation runs the same 99134246 end-time rule and changshi 1150
				// checks as a re-order, but skips the discount-conflict search and the
				// order/cancel time comparison.
				if("99134246".equals(orderBean.getSpid())){
					//结束时间
					orderBean.setEndtime(channelOrderDao.getLastYearDayFirst(orderBean.getOrdertime()));
				}
	        	if(orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1150")){
	        	    EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(bean.getId());
	        	    // 是否在资费白名单内
	        	    if(!csOrderControlDao.discntCodeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())){
	        	        throw new BusinessException("9903", "不在资费白名单内", new String[0]);
	        	    }
	        	    // 是否需要发送同步失败短信
	        	    if(csOrderControlDao.discntFeeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())){
	        	        result = 1;
	        	    }
	        	    // 写入资费表
	        	    ecbDiscntDao.order(ecbProductInfo, orderBean);
	        	}else if (orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1040")) { // 标清
					throw new BusinessException("9017", "标清订购不处理", new String[0]);
				}
	            netOrderDao.order(orderBean);
            }
            // Success logging and status 0 happen only when nothing above threw. The sjyyt
            // branches have already logged their own overwrite entry earlier, so such a relation
            // gets two log rows.
            saveNetLog(orderBean, "0", "", bean.getUpdatetype());
			channelOrderDao.updatestatus(bean.getId(), "0");
        } catch (Exception e)
        {
            result = 1;
            e.printStackTrace();
            // orderBean stays null when getNetOrderInfo itself failed (for example 9012 for an
            // empty time), so no net log row is written for that case. Integer.valueOf requires
            // the code to be numeric; every code raised in this method is.
            if(e instanceof BusinessException){
                channelOrderDao.updatestatus(bean.getId(), ((BusinessException) e).getCode());
                if (orderBean != null) {
                    saveNetLog(orderBean, ((BusinessException) e).getCode(), e.getMessage(), bean.getUpdatetype());
                }
                result = Integer.valueOf(((BusinessException) e).getCode());
            } else {
                channelOrderDao.updatestatus(bean.getId(), "8000");
                if (orderBean != null) {
                    saveNetLog(orderBean, "8000", "系统忙！", bean.getUpdatetype());
                }
            }
           
        }
        return result;
    }
    
	/**
	 * Returns true when the new order's year and month are the same as or earlier than the stored
	 * order's. Both are formatted as yyyyMM, so comparing them as ints orders them correctly, and
	 * the two checks amount to new <= old.
	 */
	private boolean valiMonth(Date newOrdertime, Date oldOrdertime) {
		boolean res = false;
		// 根据订单受理时间的年月判断
		String newmonth = DateFormatUtils.format(newOrdertime, "yyyyMM");
		String oldmonth = DateFormatUtils.format(oldOrdertime, "yyyyMM");
		if (newmonth.equals(oldmonth)) {
			res = true;
		}
		if (!res) {
			if (Integer.parseInt(newmonth) < Integer.parseInt(oldmonth)) {
				res = true;
			}
		}
		return res;
	}

    /**
     * Writes the same kinds of status codes as compareOrderForNet, but returns only 0 or 1, so
     * doLocalData cannot tell a rule rejection from a system error on cancels.
     */
    public int compareCancelForNet(ChannelOrderBean bean) throws Exception
    {
        int result = 0;
        NetOrderBean orderBean = null;
        NetOrderBean oldOrderBean = null;
        try
        {
            orderBean = getNetOrderInfo(bean);

			// spid 99134246 relations cannot be cancelled through this path; each request is
			// rejected with 9098 before the blacklist or the local relation is read.
			if ("99134246".equals(orderBean.getSpid())) {
				throw new BusinessException("9098", "此产品不支持退订！", new String[0]);
			}
            if (changshiBlackDao.isBlackUser(orderBean.getUserid(),
                    orderBean.getCpid()))
            {
                throw new BusinessException("9081", "黑名单用户不处理退订",
                        new String[0]);
            }
            // 校验是否已存在订购关系
            oldOrderBean = netOrderDao.findOrder(orderBean.getCpid(),
                    orderBean.getSpid(), orderBean.getUserid());
            if (oldOrderBean == null)
            {
                throw new BusinessException("9026", "本地无订购", new String[0]);
            }
            // 本地已退订
            if (!"0".equals(oldOrderBean.getStatus()))
            {
                //手厅渠道再次退订时覆盖退订渠道
                if("sjyyt".equals(orderBean.getCancelchannel())){
                    try
                    {
                        netOrderDao.cancelUpdate(orderBean);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    throw new BusinessException("9099", "[手厅退订渠道覆盖]已退订，退订渠道更新为sjyyt", new String[0]);
                }else{
                	throw new BusinessException("9006", "已退订，请不要重复退订", new String[0]);
                }
            }
            // The overwrite happens only when the sjyyt cancel predates the stored order time and
            // a cancel channel is already stored. In both cases the cancellation itself still
            // proceeds below.
            if("sjyyt".equals(orderBean.getCancelchannel())){
                try
                {
                    //手厅退订时间早于订购时间且本地已有退订渠道时覆盖退订渠道
                    if(orderBean.getCanceltime().getTime() < oldOrderBean.getOrdertime().getTime() && oldOrderBean.getCancelchannel() != null && !"".equals(oldOrderBean.getCancelchannel().trim())){
                        netOrderDao.cancelUpdate(orderBean);
                        saveNetLog(orderBean, "9097", "[手厅退订渠道覆盖]已订购，且手厅退订时间小于订购时间，退订渠道更新为sjyyt", bean.getUpdatetype());
                    }
                   
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Unlike the order path, changshi 1040 is not rejected on cancel. It runs the same
            // discount-conflict check and then cancels its discount row.
            if(orderBean.getCpid().equals("changshi") && ("1150".equals(orderBean.getSpid()) || "1040".equals(orderBean.getSpid()))){
                String discntValue = orderBean.getSpid().equals("1150") ? "1" : "0";
                EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(bean.getId());
                // 查询不同资费的订购关系
                List<DiscntInfo> list = changshiDao.queryDiscntInfo(orderBean.getUserid(), discntValue);
                // 若资费表中存在未退订的该资费的订购关系则不处理
                for (DiscntInfo discntInfo : list) {
                    if(discntInfo.getType().equals("0") && !discntInfo.getDiscntid().equals(ecbProductInfo.getDiscntCode())){
                        throw new BusinessException("9011", "不同资费有未退得订购请求，不处理", new String[0]);
                    }
                }
                // 写入资费表
                ecbDiscntDao.cancel(ecbProductInfo, orderBean);
            } else if(NumberUtils.toLong(bean.getCanceltime()) < NumberUtils.toLong(oldOrderBean.getOrdertimestr())){
                throw new BusinessException("9025", "退订时间晚于本地订购时间不处理", new String[0]);
            }
            netOrderDao.cancelOrder(orderBean);
            saveNetLog(orderBean, "0", "", bean.getUpdatetype());
			channelOrderDao.updatestatus(bean.getId(), "0");
        } catch (Exception e)
        {
            e.printStackTrace();
            result = 1;
            if(e instanceof BusinessException){
                channelOrderDao.updatestatus(bean.getId(), ((BusinessException) e).getCode());
                if (orderBean != null) {
                    saveNetLog(orderBean, ((BusinessException) e).getCode(), e.getMessage(), bean.getUpdatetype());
                }
            } else {
                channelOrderDao.updatestatus(bean.getId(), "8000");
                if (orderBean != null) {
                    saveNetLog(orderBean, "8000", "系统忙！", bean.getUpdatetype());
                }
            }
        }
        return result;
    }
    
    /**
     * SDK relations are keyed by user, cpid and productId (the spid). Returns 0 on success and 1
     * on any failure, with the status code written to the record either way.
     */
    public int compareOrderForSdk(ChannelOrderBean bean) throws Exception
    {
        int result = 0;
        SDKOrderInfo orderInfo = null;
        SdkOrderBean oldOrderBean = null;
        try
        {
            // 校验通过转换后的产品订购关系
            orderInfo = getSdkOrderInfo(bean);
            // 校验是否已存在订购关系
            oldOrderBean = sdkOrderDao.queryOrderList(orderInfo.getUserid(),
                    orderInfo.getCpid(), orderInfo.getProductId());
            // 已存在订购关系
            if (oldOrderBean != null)
            {
                String status = oldOrderBean.getStatus();
                if (status.equals("0"))
                {
                    throw new BusinessException("9010", "已订购，请不要重复订购",
                            new String[0]);
                } else
                {
                    // A cancelled relation is re-ordered in place: the stored id is reused and
                    // order is called with true. A brand new relation takes a fresh id from sysDao
                    // and is called with false.
                    if(NumberUtils.toLong(bean.getOrdertime()) < NumberUtils.toLong(oldOrderBean.getCanceltime())){
                        throw new BusinessException("9023", "订购时间晚于本地退订时间不处理", new String[0]);
                    }
                    orderInfo.setId(oldOrderBean.getId());
                    // 已退订 插入订购关系
                    sdkOrderDao.order(orderInfo, true);
                }
            } else
            {
                // 不存在订购关系，插入订购关系
                orderInfo.setId(sysDao.getID());
                sdkOrderDao.order(orderInfo, false);
            }
            // 写入日志
            saveSdkLog(orderInfo, "0", "");
            channelOrderDao.updatestatus(bean.getId(), "0");
        } catch (Exception e)
        {
            result = 1;
            e.printStackTrace();
            if(e instanceof BusinessException){
                channelOrderDao.updatestatus(bean.getId(), ((BusinessException) e).getCode());
                saveSdkLog(orderInfo, ((BusinessException) e).getCode(), e.getMessage());
            } else {
                channelOrderDao.updatestatus(bean.getId(), "8000");
                saveSdkLog(orderInfo, "8000", "系统忙！");
            }
        }
        return result;
    }
    
    /**
     * Cancels require an existing relation with status "0" and a cancel time not earlier than the
     * stored order time. The stored id is copied onto orderInfo so cancelOrder updates that row.
     */
    public int compareCancelForSdk(ChannelOrderBean bean)
    {
        int result = 0;
        SDKOrderInfo orderInfo = null;
        SdkOrderBean oldOrderBean = null;
        try
        {
            // 校验通过转换后的产品订购关系
            orderInfo = getSdkOrderInfo(bean);
            // 校验是否已存在订购关系
            oldOrderBean = sdkOrderDao.queryOrderList(orderInfo.getUserid(),
                    orderInfo.getCpid(), orderInfo.getProductId());
            // 不存在订购关系
            if (oldOrderBean == null)
            {
                throw new BusinessException("9026", "退订失败，本地无订购",
                        new String[0]);
            }
            orderInfo.setId(oldOrderBean.getId());
            String status = oldOrderBean.getStatus();
            if (!status.equals("0"))
            {
                throw new BusinessException("9006", "已退订，请不要重复退订",
                        new String[0]);
            }
            
            if(NumberUtils.toLong(bean.getCanceltime()) < NumberUtils.toLong(oldOrderBean.getOrdertime())){
                throw new BusinessException("9025", "退订时间晚于本地订购时间不处理", new String[0]);
            }
            
            // 更新退订关系
            sdkOrderDao.cancelOrder(orderInfo);
            // 写入日志
            saveSdkLog(orderInfo, "0", "");
            channelOrderDao.updatestatus(bean.getId(), "0");
        } catch (Exception e)
        {
            result = 1;
            e.printStackTrace();
            if(e instanceof BusinessException){
                channelOrderDao.updatestatus(bean.getId(), ((BusinessException) e).getCode());
                saveSdkLog(orderInfo, ((BusinessException) e).getCode(), e.getMessage());
            } else {
                channelOrderDao.updatestatus(bean.getId(), "8000");
                saveSdkLog(orderInfo, "8000", "系统忙！");
            }
        }
        return result;
    }
    
    /**
     * Reformats a yyyyMMddHHmmss string to its date part yyyyMMdd; any other input shape throws
     * ParseException.
     */
    public String getDateStr(String dateString) throws ParseException
    {
        return DateFormatUtils
                .format(DateUtils.parseDate(dateString,
                        new String[] { "yyyyMMddHHmmss" }), "yyyyMMdd");
    }
    
    public void saveSdkLog(SDKOrderInfo orderInfo, String errorcode,
            String errorinfo)
    {
        // The fourth argument is always an empty string; all error detail goes in errorcode and
        // errorinfo.
        sdkOrderDao.insertOrderLog(orderInfo, errorcode, errorinfo, "");
    }
    
    public void saveNetLog(NetOrderBean orderInfo, String errorcode,
            String errorinfo, String ordertype) throws SQLException
    {
        OrderLog orderLog = new OrderLog();
        orderLog.setApptype(orderInfo.getApptype());
        // ordertype "1" logs the order channel and any other value the cancel channel. The status
        // string must be numeric for Integer.valueOf; getNetOrderInfo sets it to "0" or "1".
        orderLog.setChannel(ordertype.equals("1") ? orderInfo.getOrderchannel()
                : orderInfo.getCancelchannel());
        orderLog.setOrderstatus(orderInfo.getOrderstatus());
        orderLog.setStatus(Integer.valueOf(orderInfo.getStatus()));
        orderLog.setCpid(orderInfo.getCpid());
        orderLog.setIsexperience(orderInfo.getIsexperience());
        orderLog.setOrdertype(orderInfo.getOrdertype());
        orderLog.setProvince(orderInfo.getProvince());
        orderLog.setArea(orderInfo.getArea());
        orderLog.setSpid(orderInfo.getSpid());
        orderLog.setUserid(orderInfo.getUserid());
        orderLog.setErrorcode(errorcode);
        orderLog.setErrorinfo(errorinfo);
        netOrderDao.addOrderLog(orderLog);
    }
    
    public SDKOrderInfo getSdkOrderInfo(ChannelOrderBean bean)
            throws Exception
    {
        // Repeats the config lookup done by doLocalData and assumes it is non-null. appid is
        // fixed, and sectionId and productId both take the spid.
        OrderConfigBean orderConfigBean = getOrderConfigBean(bean
                .getProductid());
        SDKOrderInfo orderInfo = new SDKOrderInfo();
        orderInfo.setUserid(bean.getUserid());
        orderInfo.setCpid(orderConfigBean.getCpid());
        orderInfo.setProductId(orderConfigBean.getSpid());
        orderInfo.setAppid("40000001");
        orderInfo.setSectionId(orderConfigBean.getSpid());
        orderInfo.setProvince(bean.getProvince());
        orderInfo.setArea(bean.getArea());
        orderInfo.setIsExperience(0);
        orderInfo.setType(1);
        orderInfo.setAppType("");
        // 1.开通实例，其他为退订。
        if (bean.getUpdatetype().equals("1"))
        {
            if(StringUtils.isEmpty(bean.getOrdertime())){
                throw new BusinessException("9012", "参数错误", new String[0]);
            }
            orderInfo.setOrderTime(DateUtils.parseDate(bean
                    .getOrdertime(), new String[]{"yyyyMMddHHmmss"}));
            orderInfo.setOrdertimestr(bean.getOrdertime());
            orderInfo.setOrderChannel(convertChannel(bean));
            orderInfo.setStatus("0");
            orderInfo.setOrderStatus(3);
        } else
        {
            if(StringUtils.isEmpty(bean.getCanceltime())){
                throw new BusinessException("9012", "参数错误", new String[0]);
            }
            orderInfo.setCancelTime(DateUtils.parseDate(bean
                    .getCanceltime(), new String[]{"yyyyMMddHHmmss"}));
            orderInfo.setCanceltimestr(bean.getCanceltime());
            orderInfo.setCancelChannel(convertChannel(bean));
            orderInfo.setStatus("1");
            orderInfo.setOrderStatus(5);
        }
        return orderInfo;
    }
    
    public NetOrderBean getNetOrderInfo(ChannelOrderBean bean)
            throws Exception
    {
        OrderConfigBean orderConfigBean = getOrderConfigBean(bean
                .getProductid());
        NetOrderBean netOrderBean = new NetOrderBean();
        netOrderBean.setUserid(bean.getUserid());
        netOrderBean.setCpid(orderConfigBean.getCpid());
        // batchid is the processing day (yyyyMMdd), not the order or cancel day.
        netOrderBean.setBatchid(DateFormatUtils.format(new Date(), "yyyyMMdd"));
        netOrderBean.setSpid(orderConfigBean.getSpid());
        netOrderBean.setProvince(bean.getProvince());
        netOrderBean.setArea(bean.getArea());
        // 1.开通实例，其他为退订。
        if (bean.getUpdatetype().equals("1"))
        {
            if(StringUtils.isEmpty(bean.getOrdertime())){
                throw new BusinessException("9012", "参数错误", new String[0]);
            }
            netOrderBean.setOrdertime(DateUtils.parseDate(bean
                    .getOrdertime(), new String[]{"yyyyMMddHHmmss"}));
            netOrderBean.setOrderchannel(convertChannel(bean));
            netOrderBean.setStatus("0");
            netOrderBean.setOrderstatus(NetOrderBean.VAC_ORDER);
        } else
        {
            if(StringUtils.isEmpty(bean.getCanceltime())){
                throw new BusinessException("9012", "参数错误", new String[0]);
            }
            netOrderBean.setCanceltime(DateUtils.parseDate(bean
                    .getCanceltime(), new String[]{"yyyyMMddHHmmss"}));
            netOrderBean.setCancelchannel(convertChannel(bean));
            netOrderBean.setStatus("1");
            netOrderBean.setOrderstatus(NetOrderBean.VAC_CANCEL_ORDER);
        }
        return netOrderBean;
    }
    
    /**
     * Returns whatever the DAO finds; a missing mapping comes back as null, which doLocalData
     * turns into status 2.
     */
    public OrderConfigBean getOrderConfigBean(String vacproductid)
            throws SQLException
    {
        return orderConfigDao.findByProductid(vacproductid);
    }
    
    /**
     * Record type to channel name. Types outside 1–9 and 11 fall back to dqftp, and a null type
     * throws.
     */
    private String convertChannel(ChannelOrderBean bean)
    {
        String channel = "dqftp";
        if (bean.getType().equals("1"))
        {
            channel = "pftp";
        } else if (bean.getType().equals("2"))
        {
            channel = "dftp";
        } else if (bean.getType().equals("3"))
        {
            channel = "xxh";
        } else if (bean.getType().equals("4"))
        {
            channel = "cbss";
        } else if (bean.getType().equals("5"))
        {
            channel = "bss";
        } else if (bean.getType().equals("6"))
        {
            channel = "sjyyt";
        } else if (bean.getType().equals("7"))
        {
            channel = "wsyyt";
        } else if (bean.getType().equals("8"))
        {
            channel = "dxyyt";
        } else if (bean.getType().equals("9"))
        {
            channel = "zzzd";
        } else if (bean.getType().equals("11"))
        {
            channel = "chuangf";
        }
        return channel;
    }
    
    /**
     * Prints the current date in the yyyyMMdd pattern that getNetOrderInfo uses for batchid.
     */
    public static void main(String[] args)
    {
        System.out.println(DateFormatUtils.format(new Date(), "yyyyMMdd"));
    }
    
    // 优酷订购赠送双会员推送队列
    public void inserYoutuVipMq(ChannelOrderBean bean, OrderConfigBean configBean) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String currtime = sdf.format(new Date());
            // The campaign end is stored as a yyyyMMddHHmmss number and compared with now. A
            // missing value stops the method; a non-numeric value throws NumberFormatException,
            // which the catch below only prints.
            String youtuVipEndtime = dictionaryDao.getValue("youtuVipEndtime");
            if (youtuVipEndtime == null || "".equals(youtuVipEndtime)) {
                System.out.println("优酷订购赠送双会员无结束时间配置");
                return;
            } else {
                if (Long.parseLong(currtime) > Long.parseLong(youtuVipEndtime)) {
                    System.out.println("优酷订购赠送双会员活动已结束");
                    return;
                }
            }
            
            // Only new orders for cpid youtu with spid 1167 produce the youtuvip message, with
            // sendcont fixed at 1.
            if (bean.getUpdatetype().equals("1")) {
                if (("youtu".equals(configBean.getCpid())) && "1167".equals(configBean.getSpid())) {
                    MessagePipe mpipe = new MessagePipe();
                    mpipe.setHeader("youtuvip");
                    mpipe.addBody("userid", bean.getUserid());
                    mpipe.addBody("cpid", configBean.getCpid());
                    mpipe.addBody("spid", configBean.getSpid());
                    mpipe.addBody("sendcont", "1");
                    messageService.sendMessage(mpipe);
                    System.out.println("优酷订购赠送双会员推送队列成功，userid=>" + bean.getUserid());
                }
            }
        } catch (Exception e) {
            System.out.println("赠送会员超时异步重试队列推送出现异常，" + e.getMessage());
        }
    }
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void tuoweiInvoke(ChannelOrderBean orderBean) {
        boolean hasrec = false;
        long starttime = System.currentTimeMillis();
        HashMap params = new HashMap();
        try {
            OrderConfigBean confBean = getOrderConfigBean(orderBean.getProductid());
            if (confBean == null) {
                return;
            }
            
            // Only the first config row for the spid is used. hasrec turns true only when a row
            // exists, so products without config neither call the interface nor write a result
            // record.
            List<HashMap> confList = csmakeupDao.getBusiConf(confBean.getSpid());
            if (confList != null && confList.size() > 0) {
                hasrec = true;
                HashMap conf = confList.get(0);
                // The sequence number is stored in conf as well as in params, because
                // fullOrderParams reads SENO from conf as the orderNumber it signs.
                conf.put("SENO", csmakeupDao.getNo());
                
                params.put("SENO", conf.get("SENO"));
                params.put("CHANNEL", "JOB-" + convertChannel(orderBean));
                params.put("USERID", orderBean.getUserid());
                params.put("PROVINCE", orderBean.getProvince());
                params.put("AREA", orderBean.getArea());
                params.put("VIPRECODE", "-1");
                params.put("VIPREINFO", "");
                params.put("RESULTCODE", "0");
                params.put("RESULTINFO", "ok");
                // The record starts out as a success (RESULTCODE 0, VIPRECODE -1) and is
                // overwritten by the response code or by the catch. STATUS is 1 only for
                // updatetype "2".
                params.put("STATUS", "0");
                if ("2".equals(orderBean.getUpdatetype())) {
                    params.put("STATUS", "1");
                }
                params.put("CPID", conf.get("CPID"));
                params.put("MUSPID", conf.get("MUSPID"));
                
                String result = invokeTwvip(orderBean, conf);
                // A non-empty response must be JSON with a "code" field. Otherwise the
                // NullPointerException or parse error lands in the catch, which records 8000 for
                // both VIP and result codes.
                if (!"".equals(result)) {
                    params.put("VIPRECODE", JSON.parseObject(result).get("code").toString());
                    params.put("VIPREINFO", result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("调拓维C+接口出现异常，" + e.getMessage());
            params.put("VIPRECODE", "8000");
            params.put("VIPREINFO", e.getMessage());
            params.put("RESULTCODE", "8000");
            params.put("RESULTINFO", "调拓维C+会员接口异常，" + e.getMessage());
        } finally {
            if (hasrec) {
                try {
                    String vipreinfo = (String) params.get("VIPREINFO");
                    // Info longer than 500 characters is cut to its first 450. A 620-character
                    // response is stored as 450 characters; one of exactly 500 is kept whole.
                    if (vipreinfo != null && vipreinfo.length() > 500) {
                        params.put("VIPREINFO", vipreinfo.subSequence(0, 450));
                    }
                    
                    // Elapsed milliseconds since the method started, including the config lookups
                    // as well as the HTTP call.
                    params.put("TIMES", System.currentTimeMillis() - starttime);
                    csmakeupDao.addOrderRec(params);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    logger.error("拓维C+接口添加订购记录出现异常，" + e1.getMessage());
                }
            }
        }
    }
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    private String invokeTwvip(ChannelOrderBean orderBean, HashMap conf)
    throws Exception {
        String result = "";
        String vipurl = "";
        String jsonParams = "";
        // updatetype "2" uses the cancel URL with form parameters; every other value uses the
        // order URL with a JSON body.
        if ("2".equals(orderBean.getUpdatetype())) {
            vipurl = dictionaryDao.getValue("csmakeupvipcancelurl");
            jsonParams = fullCancelParams(orderBean.getUserid(), conf);
        } else {
            vipurl = dictionaryDao.getValue("csmakeupviporderurl");
            jsonParams = fullOrderParams(orderBean.getUserid(), conf);
        }
        logger.info("vipurl=>" + vipurl + ", jsonParams=>" + jsonParams);
        
        result = HttpInvoke.sendhttpsReq("POST", vipurl, jsonParams, getProperty(orderBean.getUpdatetype()));
        logger.info("调拓维会员接口返回结果：" + result);
        if (result != null) {
            // Strips line breaks, tabs and every space, including spaces inside JSON string
            // values, before the response is parsed and stored.
            result = result.replaceAll("\r|\n", "").replaceAll("\t", "").replaceAll(" ", "");
        }
        
        return result;
    }
    
    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    private static Map getProperty(String updatetype) {
        Map reqProperty = new HashMap();
        if ("1".equals(updatetype)) {
            reqProperty.put("Content-type", "application/json;charset=utf-8");
        } else {
            reqProperty.put("Content-type", "application/x-www-form-urlencoded");
        }
        return reqProperty;
    }
    
    @SuppressWarnings("rawtypes")
    private String fullCancelParams(String mobile, HashMap conf)
    throws Exception {
        String jsonParams = "";
        Map map = new HashMap();
        String timestamp = System.currentTimeMillis() + "";
        String spid = conf.get("VSPID").toString();
        String cpid = conf.get("VCPID").toString();
        String userType = "1";
        String password = conf.get("VPWD").toString();
        
        // The mobile number is DES-encoded with VPWD as the key. The encoded form, not the raw
        // number, goes into the signature.
        mobile  = DesUtil.encode(mobile, password);
        
        // MD5 over the plain concatenation spid + cpid + encoded mobile + timestamp + userType +
        // password. The receiver must rebuild it in exactly this order.
        String signature = MD5.MD5Encode(spid + cpid + mobile + timestamp + userType + password);
        
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        json.put("signature", signature);
        json.put("spid", spid);
        json.put("cpid", cpid);
        json.put("mobile", mobile);
        json.put("userType", userType);
        
        // 转为表单格式参数
        jsonParams = json.toJSONString();
        // Turns the JSON text into form pairs by character replacement: {"a":"x","b":"y"} becomes
        // a=x&b=y. Any ':' or ',' inside a value is also rewritten, and nothing is URL-encoded.
        jsonParams = jsonParams.replaceAll(":", "=").replaceAll(",", "&")
        .replaceAll("\"", "").replaceAll("\\{", "")
        .replaceAll("\\}", "");
        
        return jsonParams;
    }
    
    @SuppressWarnings("rawtypes")
    private String fullOrderParams(String mobile, HashMap conf)
    throws Exception {
        String jsonParams = "";
        String timestamp = System.currentTimeMillis() + "";
        String spid = conf.get("VSPID").toString();
        String cpid = conf.get("VCPID").toString();
        String memberUrl = "";
        String orderNumber = conf.get("SENO").toString();
        String password = conf.get("VPWD").toString();
        mobile  = DesUtil.encode(mobile, password);
        
        // Unlike the cancel signature, this one covers spid + cpid + orderNumber (the SENO) +
        // timestamp + password and leaves out the mobile number.
        String signature = MD5.MD5Encode(spid + cpid + orderNumber + timestamp + password);
        
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // The encoded number is sent as a one-element mobiles array; memberUrl is always empty.
        jsonArray.add(mobile);
        json.put("timestamp", timestamp);
        json.put("signature", signature);
        json.put("spid", spid);
        json.put("cpid", cpid);
        json.put("mobiles", jsonArray);
        json.put("memberUrl", memberUrl);
        json.put("orderNumber", orderNumber);
        
        jsonParams = json.toJSONString();
        
        return jsonParams;
    }
    
    private void pushMusic(ChannelOrderBean orderInfo, OrderConfigBean capRevSyncOrder) {
        SpBean spBean = spDao.querySpByProductId(orderInfo.getProductid());
        logger.info("音乐公司===" + new Gson().toJson(orderInfo) + "====" + new Gson().toJson(capRevSyncOrder));
        // Only fhcp products with spid 99134250 or 99134256, looked up through the product id, are
        // posted; every other product returns without sending.
        if (spBean == null || !("fhcp".equals(spBean.getCpid()) && ("99134250".equals(spBean.getSpid()) || "99134256".equals(spBean.getSpid())))) {
            return;
        }
        Gson gson = new Gson();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat sdl = new SimpleDateFormat("yyyyMMddhhmmss");
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", orderInfo.getUserid());
            map.put("cpid", spBean.getCpid());
            map.put("spid", spBean.getSpid());
            if ("1".equals(orderInfo.getUpdatetype())) {
                map.put("channel", convertChannel(orderInfo));
                map.put("opertime", sdf.format(sdl.parse(orderInfo.getOrdertime())));
                map.put("orderType", "0");
                map.put("endTime", "");
            } else {
                String dateStr = sdf.format(sdl.parse(orderInfo.getCanceltime()));
                map.put("channel", convertChannel(orderInfo));
                map.put("opertime", dateStr);
                map.put("orderType", "1");
                if (dateStr != null && dateStr.length() > 7) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    int year = Integer.valueOf(dateStr.substring(0, 4));
                    // The month taken from the text is 1-based but Calendar months are 0-based, so
                    // set(year, month, 1) lands on the first of the following month. Subtracting
                    // one day gives the last day of the cancel month: month "02" becomes Calendar
                    // index 2, the first of March, then the last day of February.
                    int month = Integer.valueOf(dateStr.substring(5, 7));
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, 1);
                    calendar.add(Calendar.DATE, -1);// 退订当月最后一天
                    String endTime = format.format(calendar.getTime()) + " 23:59:59";
                    map.put("endTime", endTime);
                } else {
                    map.put("endTime", "");
                    
                }
            }
            map.put("kafkaid", orderInfo.getId());
            map.put("type", "kafkaMusic");
            String url = dictionaryDao.getValue("mqReciveUrl");
            System.out.println("音乐公司推送队列数据:" + orderInfo);
            // Posts with a 30000 ms timeout, longer than the 1000 ms used by the other mqReciveUrl
            // posts, and tags the body with the record id as kafkaid.
            URLUtil.post(url, gson.toJson(map), 30000);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("音乐公司推送队列出现异常，" + e.getMessage() + "， data：" + gson.toJson(orderInfo));
        }
        
    }
    
    /**
     * 验证是否存在业务办理限制
     * @param id
     * @param spid
     * @param updatetype
     * @return
     * @throws Exception
     */
    private boolean valiOperLimit(String id,String spid, String updatetype) throws Exception {
        String datasrc = "SJYYT"; // 数据来源
        List<HashMap> dataList = busiOperlimitConfDao.getValue(spid);
        boolean haslimit = false;
        if (dataList != null && dataList.size() > 0) {
            // Record updatetypes map onto the table's OPERTYPE values: "1" becomes "0", "2"
            // becomes "1", and others pass unchanged. A limit applies only to a row matching that
            // operation with DATASRC SJYYT; the id parameter is not consulted.
            updatetype = ("1".equals(updatetype)) ? "0" : ("2".equals(updatetype)) ? "1" : updatetype;
            for (HashMap record : dataList) {
                if (updatetype.equals(record.get("OPERTYPE"))) {
                    if (datasrc.equals(record.get("DATASRC"))) {
                        haslimit = true;
                        break;
                    }
                }
            }
        }
        return haslimit;
    }
    
    private int catchOper(Exception e,ChannelOrderBean bean,NetOrderBean orderBean) {
    	int result=1;
    	if(e instanceof BusinessException){
			try {
				String resultInfo = ((BusinessException)e).getMessage();
				String resultcode = ((BusinessException)e).getCode();
				// Stores at most 500 characters of the message through the three-argument
				// updatestatus. Each step has its own try, so a failed status update still lets
				// the log write run.
				if(!StringUtils.isEmpty(resultInfo) && resultInfo.length() > 500){
					resultInfo = resultInfo.substring(0,500);
				}
				logger.info("resultInfo="+resultInfo+", resultcode="+resultcode);
				channelOrderDao.updatestatus(bean.getId(), resultcode, resultInfo);
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(bean.getId()+"ChannelOrderService更新数据出现异常"+e2.getMessage());
			}
			try {
				saveNetLog(orderBean, ((BusinessException)e).getCode(), e.getMessage(),bean.getUpdatetype());
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(bean.getId()+"ChannelOrderService写日志出现异常"+e2.getMessage());
			}
			// The return mirrors compareOrderForNet: the business code as an int, or 1 for any
			// other exception.
			result = Integer.valueOf(((BusinessException)e).getCode());
		}else {
			e.printStackTrace();
			try {
				String resultInfo = e.getMessage();
				String resultcode = "8000";
				if(!StringUtils.isEmpty(resultInfo) && resultInfo.length() > 500){
					resultInfo = resultInfo.substring(0,500);
				}
				channelOrderDao.updatestatus(bean.getId(), resultcode, resultInfo);
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(bean.getId()+"ChannelOrderService更新数据出现异常"+e2.getMessage());
			}
			try {
				saveNetLog(orderBean, "8000", "系统忙！", bean.getUpdatetype());
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(bean.getId()+"ChannelOrderService写日志出现异常"+e2.getMessage());
			}
		}
    	return result;
	}
    
    public void insertMqOffline(ChannelOrderBean bean, OrderConfigBean configBean){
		try {
			// For spids with next-month business, only records whose syncstatus is "5" are pushed;
			// all others return here without a message. Other spids are always pushed.
			if(nextMonthEffectService.hasNextMonthBusi(bean.getSpid())){
    			if(!"5".equals(bean.getSyncstatus())){
    				logger.info("能力平台非正式表退订操作，不推送到mq");
    				return;
    			}else{
    				logger.info("能力平台正式表退订操作，推送到mq生成活动关系");
    			}
			}
			MessagePipe mpipe = new MessagePipe();
	        mpipe.setHeader("orderoffline");
	        mpipe.addBody("userid", bean.getUserid());
	        mpipe.addBody("province", bean.getProvince());
	        mpipe.addBody("area", bean.getArea());
	        if(bean.getUpdatetype().equals("1")){
	        	mpipe.addBody("orderType", "0");
	        	mpipe.addBody("updateTime", bean.getOrdertime());
	        }else{
	        	mpipe.addBody("orderType", "1");
	        	mpipe.addBody("updateTime", bean.getCanceltime());
	        }
	        mpipe.addBody("cpid", configBean.getCpid());
	        mpipe.addBody("spid", configBean.getSpid());
	        // Uses the same type-to-channel table as insertMq, also without a default. Unlike
	        // insertMq, this method sends no youtu VIP message.
	        if(bean.getType().equals("1")){
	        	mpipe.addBody("channel", "spfbtx9");
	        }else if(bean.getType().equals("2")){
	        	mpipe.addBody("channel", "spfbtx4");
	        }else if(bean.getType().equals("3")){
	        	mpipe.addBody("channel", "spfbtx10");
	        }else if(bean.getType().equals("4")){
	        	mpipe.addBody("channel", "spfbtx6");
	        }else if(bean.getType().equals("5")){
	        	mpipe.addBody("channel", "spfbtx7");
	        }else if(bean.getType().equals("6")){
	        	mpipe.addBody("channel", "spfbtx14");
	        }else if(bean.getType().equals("7")){
	        	mpipe.addBody("channel", "spfbtx15");
	        }else if(bean.getType().equals("8")){
	        	mpipe.addBody("channel", "spfbtx16");
	        }else if(bean.getType().equals("9")){
	        	mpipe.addBody("channel", "spfbtx17");
	        }else if(bean.getType().equals("11")){
	        	mpipe.addBody("channel", "csssy");
	        }
	        mpipe.addBody("activated", "2");
	        messageService.sendMessage(mpipe);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("推送队列出现异常，" + e.getMessage());
		}
	}
}
