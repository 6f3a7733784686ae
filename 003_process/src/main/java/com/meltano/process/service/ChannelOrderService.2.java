/*
 * Synchronizes order and cancel requests arriving as ChannelOrderBean rows into local order
 * tables, then sends follow-up notifications. doLocalData is the entry point. It screens the
 * request with a number-prefix list, the product config, operation limits, a mutual-exclusion rule
 * and a province restriction. It then dispatches by updatetype ("1" orders, anything else cancels)
 * and by config type ("1" uses the net path built on NetOrderBean, others the SDK path built on
 * SDKOrderInfo). Each compare method writes its outcome back to the channel order row as a status
 * code plus a log entry, and returns 0 on success. Only a 0 result leads to the offline queue
 * message and the SMS requests; one cpid with spid 101 or 84 instead posts JSON to a configured
 * URL and returns 3.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.common.util.URLUtil;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.ChannelOrderBean;
import com.meltano.process.bean.DiscntInfo;
import com.meltano.process.bean.EcbProductInfo;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderConfigBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.SDKOrderInfo;
import com.meltano.process.bean.SdkOrderBean;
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
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Spring bean shared across requests; apart from the logger it holds only injected collaborators,
 * so each request's state travels in the beans passed to each method.
 */
@Component
public class ChannelOrderService {
    
	/**
	 * Used by doLocalData, catchOper and insertMqOffline; the other paths only print stack traces.
	 */
	Logger logger = LoggerFactory.getLogger(ChannelOrderService.class);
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
    @Autowired
    private ChangshiBlackDao changshiBlackDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private SPDao spDao;
    @Autowired
    private BusiOperlimitConfDao busiOperlimitConfDao;
    /**
     * Decides which spids are next-month-effective; those bypass the local compare in both net
     * paths and also gate insertMqOffline.
     */
    @Autowired
    private NextMonthEffectService nextMonthEffectService;
    /**
     * 处理本地数据
     * @param orderBean
     * @return
     */
    public int doLocalData(ChannelOrderBean orderBean){
    	// Result seen by callers: 0 means success and triggers the queue and SMS follow-ups; 3 or
    	// 8000 come from the direct post path; 8000 also comes from any exception escaping here;
    	// other values pass through from the compare methods, such as a BusinessException code
    	// from compareOrderForNet or 1.
    	int result = 1;
    	try{
    		/**
    		 * 判断用户是否为黑名单用户
    		 */
    		String numberlimit=dictionaryDao.getValue("Numberlimit");

    		// The dictionary value is searched as plain text for the first seven characters of
    		// userid, so a match anywhere in the configured text blocks the user; userid must have
    		// at least seven characters or substring throws and the catch returns 8000.
    		if((numberlimit!=null)&&(numberlimit.indexOf(orderBean.getUserid().substring(0,7))!=-1)){
    			// Status 9010 is written before the throw; the outer catch still returns 8000, not
    			// 9010.
    			channelOrderDao.updatestatus(orderBean.getId(), "9010");
    			throw new BusinessException("9010","用户为黑名单用户");
    			
    		}
    		/**
    		 * 判断是否直接处理（1：CP和SPID配置、产品配置   2：配置表中是否配置）
    		 */
    		OrderConfigBean orderConfigBean = getOrderConfigBean(orderBean.getProductid());
    		// No config row for the product id means the product is not handled here; the row is
    		// marked 2.
    		if(orderConfigBean == null){
    			channelOrderDao.updatestatus(orderBean.getId(), "2");
    			throw new BusinessException("9015","该产品不处理");
    		}
    		// Checked against the configured spid; getNetOrderInfo repeats the check later on the
    		// spid left after its replacement calls.
    		if(valiOperLimit(orderBean.getId(),orderConfigBean.getSpid(),orderBean.getUpdatetype())){
    			channelOrderDao.updatestatus(orderBean.getId(), "9016","业务办理限制，不处理");
    			throw new BusinessException("9016",orderBean.getId()+"业务办理限制，不处理");
    		}
			//已订购合约产品的用户不能订购互斥的16元产品
    		if("1006".equals(orderConfigBean.getSpid())){
    			// For configured spid 1006, the request is refused with row status 4 when isOrder
    			// reports 0 for the same cpid, spid 1009 and user.
    			if(0==channelOrderDao.isOrder(orderConfigBean.getCpid(), "1009", orderBean.getUserid())){
	    			channelOrderDao.updatestatus(orderBean.getId(), "4");
	    			throw new BusinessException("9001","订购失败，芒果TV16元产品互斥,订购了合约产品");
    			}
    		}
    		/**
    		 * 设置用户省份和区号
    		 */
    		getProvinceInfo(orderBean);
    		// Must follow getProvinceInfo, because the province and area it stores on the bean are
    		// copied into NetOrderBean, SDKOrderInfo, the direct post and the offline message.
    		// updatetype "1" is an order; any other value is handled as a cancel.
    		if(orderBean.getUpdatetype().equals("1")){
				String provinceOrder = sdkOrderDao.getProvinceOrder(orderConfigBean.getSpid());
				// An empty restriction value lets every region order; otherwise the region name
				// looked up for the number prefix must occur in that text.
				if(StringUtils.isNotEmpty(provinceOrder)){
					String mobileInfo = getMobileInfo(orderBean.getUserid());
					if(!provinceOrder.contains(mobileInfo)){
						// Thrown without writing a row status; the outer catch turns it into 8000.
						throw new VideoException("1","订购失败，该"+mobileInfo+"地区不能订购此产品");
					}
				}
	    		// Config type "1" selects the net path; any other type goes to the SDK tables.
	    		if(orderConfigBean.getType().equals("1")){
	    			/**
	    			 * 网厅处理
	    			 */
	    			if(orderConfigBean.getCpid().equals("tencent") && (orderConfigBean.getSpid().equals("101") || orderConfigBean.getSpid().equals("84"))){
		    			// The Tencent products bypass the local compare and return 3 (8000 when the post
		    			// fails). As a result, insertMqOffline and the SMS below are never reached for them.
		    			result = inserttencentMq(orderBean, orderConfigBean,"0");
	    			}else{
	    				// A 0 result sends the "bss" SMS request with update type "1" here and the
	    				// offline message further down.
	    				result = compareOrderForNet(orderBean);
	    				if(result == 0){
	    					insertSmsMq1(orderBean.getUserid(), "bss", orderConfigBean,"1",orderBean);
	    				}
	    			}
	    		}else{
	    			/**
	    			 * SDK处理
	    			 */
	    			result = compareOrderForSdk(orderBean);
	    		}
    		}else{
    			// Same split as the order branch, but both cancel compare methods return only 0 or
    			// 1.
    			if(orderConfigBean.getType().equals("1")){
    				/**
        			 * 网厅处理
        			 */
    				
    				if(orderConfigBean.getCpid().equals("tencent") && (orderConfigBean.getSpid().equals("101") || orderConfigBean.getSpid().equals("84"))){
		    			// Type "1" is sent as orderstatus in the post, marking a cancel.
		    			result = inserttencentMq(orderBean, orderConfigBean,"1");
	    			}else{
	    				result = compareCancelForNet(orderBean);
	    				if(result == 0){
	    					insertSmsMq1(orderBean.getUserid(), "bss", orderConfigBean,"2",orderBean);
	    				}
	    			}
    			}else{
    				/**
        			 * SDK处理
        			 */
    				result = compareCancelForSdk(orderBean);
    			}
    		}
    		// A net order that returns 1 from the fee control also skips this block, even though
    		// its row was marked 0.
    		if(result == 0){
    			insertMqOffline(orderBean, orderConfigBean);
    			// The extra SMS goes only to orders for cpid changshi with spid 1150, and only
    			// while the configured VIP window is open.
    			if(orderConfigBean.getCpid().equals("changshi") && orderConfigBean.getSpid().equals("1150") && orderBean.getUpdatetype().equals("1")){
					WxcsBean wxcsBean = wxcsDao.getConfig(orderConfigBean.getCpid(), orderConfigBean.getSpid());
					// The current time as a yyyyMMddHHmmss number must lie strictly between
					// vipstarttime and vipendtime, and vipstatus must be "0"; NumberUtils.toLong
					// gives 0 for a blank bound, so a blank end time closes the window.
					if(wxcsBean.getVipstatus().equals("0") && NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) < NumberUtils.toLong(wxcsBean.getVipendtime()) 
							&& NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) > NumberUtils.toLong(wxcsBean.getVipstarttime()) ){
						insertSmsMq(orderBean.getUserid(), "ecb", orderConfigBean);
					}
				}
    		}
    	}catch (Exception e) {
			// Any exception ends as 8000, including a BusinessException thrown above whose
			// specific status was already written to the row.
			result = 8000;
			e.printStackTrace();
			logger.error("同步订购关系出现异常，"+e.getMessage());
		}
    	return result;
    }
    
	/**
	 * Looks up a region name by the first seven characters of userid; any exception, including a
	 * userid shorter than seven characters, yields null.
	 */
	public String getMobileInfo(String userid) {
		String provice = null;
		try {
			provice = sdkOrderDao.getHmdInfo(userid.substring(0, 7));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provice;
	}

	/**
	 * Posts the request as a flat JSON object to the URL stored under the dictionary key
	 * mqReciveUrl. It then only reconciles the channel fields of an existing local net order row;
	 * it never inserts or cancels one.
	 */
	public int inserttencentMq(ChannelOrderBean orderBean, OrderConfigBean orderConfigBean, String type) {
    	try{
    		Map<String, String> map = new HashMap<String, String>();
    		String url= dictionaryDao.getValue("mqReciveUrl");
    		map.put("userid", orderBean.getUserid());
    		map.put("cpid", orderConfigBean.getCpid());
    		map.put("spid", orderConfigBean.getSpid());
    		map.put("province", orderBean.getProvince());
    		map.put("area", orderBean.getArea());
    		map.put("channel", convertChannel(orderBean));
    		// Type "0" carries ordertime and type "1" carries canceltime; endtime is always sent
    		// empty.
    		if(type.equals("0")){
    			map.put("ordertime", orderBean.getOrdertime());
    		}else{
    			map.put("canceltime", orderBean.getCanceltime());
    		}
			map.put("endtime", "");
			// Spid 101 is sent with ordertype 2; any other spid is sent with 0.
			if(orderConfigBean.getSpid().equals("101")){
				map.put("ordertype", "2");
			}else{
				map.put("ordertype", "0");
			}
			map.put("orderstatus", type);
			map.put("type", "vacmq");
			// A failure anywhere in this block, including the dictionary read, marks the row 8000
			// and returns 8000 before the reconciliation below runs.
			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
		}catch (Exception e) {
			e.printStackTrace();
			channelOrderDao.updatestatus(orderBean.getId(), "8000");
			return 8000;
		}
		// Status 3 is written once the post succeeded.
		channelOrderDao.updatestatus(orderBean.getId(), "3");
		
		// Reconciliation failures are only printed, and the method still returns 3 because the
		// post already succeeded. getNetOrderInfo can itself throw, for example 9012 for a blank
		// time or 9016 for an operation limit, and that silently skips this block.
		try{
    		NetOrderBean newOrderBean = getNetOrderInfo(orderBean);
        	NetOrderBean oldOrderBean = netOrderDao.findOrder(newOrderBean.getCpid(),newOrderBean.getSpid(), newOrderBean.getUserid());
        	// No local row means there is nothing to reconcile.
        	if(oldOrderBean!=null){
        		if("0".equals(type)){
        			// An order on an active row: a sjyyt channel overwrites the stored order
        			// channel and is logged as 9098.
        			if("0".equals(oldOrderBean.getStatus())){
        				if("sjyyt".equals(newOrderBean.getOrderchannel())){
        					try {
								netOrderDao.orderUpdate(newOrderBean);
								saveNetLog(newOrderBean, "9098","[手厅订购渠道覆盖]已订购，订购渠道更新为sjyyt",orderBean.getUpdatetype());
							} catch (Exception e) {
								e.printStackTrace();
							}
        				}
        			}else{
        				if("sjyyt".equals(newOrderBean.getOrderchannel())){
        					try {
        						// An order on a cancelled row: sjyyt wins only when its order time
        						// is earlier than the stored cancel time; logged as 9096.
        						if(newOrderBean.getOrdertime().getTime()<oldOrderBean.getCanceltime().getTime()){
        							netOrderDao.orderUpdate(newOrderBean);
        							saveNetLog(newOrderBean, "9096","[手厅订购渠道覆盖]已退订，且手厅订购时间小于退订时间，订购渠道更新为sjyyt",orderBean.getUpdatetype());
        						}
							} catch (Exception e) {
								e.printStackTrace();
							}
        				}
        			}
        		}else{
    				// A cancel on a row not in status "0": a sjyyt cancel channel overwrites the
    				// stored one and is logged as 9099.
    				if(!"0".equals(oldOrderBean.getStatus())){
    					if("sjyyt".equals(newOrderBean.getCancelchannel())){
    						try {
								netOrderDao.cancelUpdate(newOrderBean);
								saveNetLog(newOrderBean, "9099","[手厅退订渠道覆盖]已退订，退订渠道更新为sjyyt",orderBean.getUpdatetype());
							} catch (Exception e) {
								e.printStackTrace();
							}
    					}
    				}else{
    					if("sjyyt".equals(newOrderBean.getCancelchannel())){
    						try {
								// A cancel on an active row: the overwrite happens only when the
								// cancel time is earlier than the stored order time and the row
								// already has a non-blank cancel channel; logged as 9097.
								if(newOrderBean.getCanceltime().getTime()<oldOrderBean.getOrdertime().getTime()&&oldOrderBean.getCancelchannel()!=null&&!"".equals(oldOrderBean.getCancelchannel().trim())){
									netOrderDao.cancelUpdate(newOrderBean);
									saveNetLog(newOrderBean, "9097","[手厅退订渠道覆盖]已订购，且手厅退订时间小于订购时间，退订渠道更新为sjyyt",orderBean.getUpdatetype());
								}
							} catch (Exception e) {
									e.printStackTrace();
							}
    					}
        			}
        		}
        	}
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return 3;
    }
    
    /**
     * Sends a "cssms" queue message with style 5 and orderType 0, with result and times left
     * empty. doLocalData calls it only from the VIP window branch, with channel "ecb".
     */
    public void insertSmsMq(String userid, String channel, OrderConfigBean orderConfigBean){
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
     * map.put("style", "0000");
     * map.put("busiType", "ftp_tran_succ");
     * busiType：
     * 1）ftp_tran_succ：电渠
     * 2）ftp_cancel_succ：退订
     */
    public void insertSmsMq1(String userid, String channel, OrderConfigBean orderConfigBean, String updateType, ChannelOrderBean orderbean){
    	try {
			// Evaluates as (cpid not changshi AND spid not 1150) OR spid 1218. Cpid changshi or
			// spid 1150 therefore suppresses the requests unless the spid is 1218; for example,
			// changshi with spid 1218 still sends.
			if ((!orderConfigBean.getCpid().equals("changshi")) && (!orderConfigBean.getSpid().equals("1150")) || "1218".equals(orderConfigBean.getSpid())) {
				Map<String, String> map = new HashMap<String, String>();
				String url = dictionaryDao.getValue("mqReciveUrl");
				String spid = orderConfigBean.getSpid();
				map.put("userid", userid);
				map.put("cpid", orderConfigBean.getCpid());
				map.put("spid", orderConfigBean.getSpid());
				map.put("result", "0");
				map.put("channel", "");
				map.put("times", "");
				map.put("orderType", "");
				map.put("type", "cssms");
				// Only the fhcp/99134246 pair gets param1, which is the end time from
				// getFhcpEndtime formatted by timehandel.
				if ("fhcp".equals(orderConfigBean.getCpid()) && "99134246".equals(orderConfigBean.getSpid())) {
					map.put("param1", timehandel(channelOrderDao.getFhcpEndtime(userid, orderConfigBean.getCpid(), orderConfigBean.getSpid())));
				}
				String busiType = "";
				boolean flag = false;
				String province = this.getMobileInfo(userid);
				// A non-null coupon config plus a region other than the one excluded literal
				// enables the activity check; a null region from getMobileInfo also passes this
				// test.
				HashMap activitymap = channelOrderDao.getCouponConfig(spid);
				if ((activitymap != null) && (!"云南".equals(province))) {
					if (("297".equals(spid)) 
						|| ("1218".equals(spid)) || ("299".equals(spid))) {
						// STARTTIME, ENDTIME and ordertime are compared as yyyyMMddHHmmss longs
						// with both ends inclusive, so an order exactly at ENDTIME still gets
						// ftp_tran_succ4. A missing key or a non-numeric value throws, and the
						// catch then skips every post.
						String activitystarttime = activitymap.get("STARTTIME").toString();
						String activityendtime = activitymap.get("ENDTIME").toString();
						String ordertime = orderbean.getOrdertime();
						if ((Long.parseLong(ordertime) >= Long.parseLong(activitystarttime)) 
								&& (Long.parseLong(ordertime) <= Long.parseLong(activityendtime))) {
							busiType = "ftp_tran_succ4";
							System.out.println("下发【517】活动券码短信");
							flag = true;
						} else {
							System.out.println("订购时间未在【517电信】活动期内，不下发活动短信");
						}
					}
				}
				// The default order template; a cancel is then overridden to ftp_cancel_succ, so
				// it never gets the activity template.
				if (!flag) {
					busiType = "ftp_tran_succ";
				}
				if ("2".equals(updateType)) {
					busiType = "ftp_cancel_succ";
				}
				map.put("busiType", busiType);
				map.put("style", "0000");
				URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
				// For orders whose spid is in the configured product list, a second post reuses
				// the same map with only busiType changed to ftp_tran_succ3.
				if (!"2".equals(updateType)) {
					List<String> sendsmsProduct = channelOrderDao.querySendSmsProduct();
					if ((sendsmsProduct != null) && (sendsmsProduct.contains(orderConfigBean.getSpid()))) {
						System.out.println("下发订购后的定制短信");
						map.put("busiType", "ftp_tran_succ3");
						URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including the first post, is only printed and leaves the caller's
			// result unchanged; a failed first post also means the second post is not sent.
			e.printStackTrace();
		} 
    }
    
    /**
     * Formats a Date as year, month and day with Chinese unit characters. A new SimpleDateFormat
     * is created per call because that class is not thread-safe and this bean is shared.
     */
    public String timehandel(Date time){
    	SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日");    	
    	return sdf.format(time);
    }
    
    /**
     * 获取省份
     * @param bean
     */
    public void getProvinceInfo(ChannelOrderBean bean){
    	// Keyed by the first seven characters of userid; an unknown prefix stores empty strings
    	// rather than null, so later copies and messages carry "".
    	AreaInfo areaInfo = callerAreacodeDao.findByCallerhead(bean.getUserid().substring(0, 7));
    	if(areaInfo == null){
    		bean.setProvince("");
    		bean.setArea("");
    	}else{
    		bean.setProvince(areaInfo.getProvince());
    		bean.setArea(areaInfo.getArea());
    	}
    }
    
    /**
     * Sends a "channelupdate" queue message that carries only user, channel, cpid and spid.
     */
    public void insertUpdateChannelMq(String userid, String channel, OrderConfigBean orderConfigBean){
        MessagePipe mpipe = new MessagePipe();
        mpipe.setHeader("channelupdate");
        mpipe.addBody("userid", userid);
        mpipe.addBody("channel", channel);
        mpipe.addBody("cpid", orderConfigBean.getCpid());
        mpipe.addBody("spid", orderConfigBean.getSpid());
        messageService.sendMessage(mpipe);
    }
    
    /**
     * 网厅订购关系处理
     * @param bean
     * @throws Exception
     */
    public int compareOrderForNet(ChannelOrderBean bean) throws Exception{
    	// Returns 0 on success, or 1 when the fee control flags the discount code (the row is
    	// still recorded as success). Failures go through catchOper, which returns the numeric
    	// BusinessException code or 1 for other exceptions.
    	int result = 0;
    	NetOrderBean orderBean = null;
    	NetOrderBean oldOrderBean = null;
    	try{
    		orderBean = getNetOrderInfo(bean);
    		//黑名单用户不处理订购
    		
    		if(changshiBlackDao.isBlackUser(orderBean.getUserid(), orderBean.getCpid())){
    			throw new BusinessException("9080","黑名单用户不处理订购");
    		}
    		
    		/**
    		 * 判断本地是否有订购关系
    		 */
    		boolean hasnme=false;//标识是否次月生效业务 true:是次月生效业务  false:或其他业务
    		// Next-month products are handed entirely to nextMonthEffectService. Cpid and spid are
    		// copied into the request bean so insertMqOffline later tests the same spid, and
    		// syncstatus is copied back for the "5" check.
    		if(nextMonthEffectService.hasNextMonthBusi(orderBean.getSpid())){
    			bean.setCpid(orderBean.getCpid());
    			bean.setSpid(orderBean.getSpid());
    			hasnme=true;
    			nextMonthEffectService.process(orderBean);
    			bean.setSyncstatus(orderBean.getSyncstatus());
    		}else{
    			// Looked up by cpid, spid and user, where the spid may already be the one
    			// substituted inside getNetOrderInfo.
    			oldOrderBean = netOrderDao.findOrder(orderBean.getCpid(),orderBean.getSpid(), orderBean.getUserid());
	    		if(oldOrderBean!=null){
	    			/**
	    			 * 反向订购时，订购时间与订购关系表的订购时间在同一自然月或更早，则不处理
	    			 */
	    			if("99134246".equals(orderBean.getSpid())&&valiMonth(orderBean.getOrdertime(), oldOrderBean.getOrdertime())){
	    				throw new BusinessException("9088","订购失败，反向通知的订购时间小于或等于订购关系表的订购时间");
	    			}
	    			
	    			/**
	    			 * 判断是否为覆盖状态
	    			 */
	    			if("0".equals(oldOrderBean.getStatus())){
	    				if("sjyyt".equals(orderBean.getOrderchannel())){
	    					try {
								netOrderDao.orderUpdate(orderBean);
							} catch (Exception e) {
								e.printStackTrace();
							}
	    					throw new BusinessException("9098","[手厅订购渠道覆盖]已订购，订购渠道更新为sjyyt");
	    				}else{
	    					throw new BusinessException("9010","已订购，请不要重复订购");
	    				}
	    			}else{
	    				// For spid 99134246, status 1 takes the new endtime from the stored
	    				// endtime and status 2 from the new order time. Because these are else-if
	    				// branches, such a row never reaches the sjyyt overwrite.
	    				if("1".equals(oldOrderBean.getStatus())&&oldOrderBean.getSpid().equals("99134246")){
	    					orderBean.setEndtime(channelOrderDao.getLastYearDay(oldOrderBean.getEndtime()));
	    				}else if("2".equals(oldOrderBean.getStatus())&&oldOrderBean.getSpid().equals("99134246")){
	    					orderBean.setEndtime(channelOrderDao.getLastYearDayFirst(orderBean.getOrdertime()));
	    				}else if("sjyyt".equals(orderBean.getOrderchannel())){
	    					try {
								if(orderBean.getOrdertime().getTime()<oldOrderBean.getCanceltime().getTime()){
									netOrderDao.orderUpdate(orderBean);
									saveNetLog(orderBean, "9096","[手厅订购渠道覆盖]已退订，且手厅订购时间小于退订时间，订购渠道更新为sjyyt",bean.getUpdatetype());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
	    				}
	    			}
		    		//如果为长视IPTV则享购优惠策略
		    		if(orderBean.getCpid().equals("changshi") && (("1150".equals(orderBean.getSpid())) || ("1040".equals(orderBean.getSpid())))){
		    			if(orderBean.getSpid().equals("1040")){
		    				throw new BusinessException("9017","标清订购不处理");
		    			}else{
		    				/**
		    				 * 判断发送过来的产品是否和本地的一致
		    				 */
		    				String discntValue = orderBean.getSpid().equals("1150")?"1":"0";
		    				EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(bean.getId());
		    				List<DiscntInfo> list = changshiDao.queryDiscntInfo(orderBean.getUserid(), discntValue);
		    				// Any pending entry of type "0" with a different discount id blocks
		    				// the request; for example, a pending entry for code A while the
		    				// request carries code B gives 9011.
		    				for(DiscntInfo discntInfo:list){
		    					if(discntInfo.getType().equals("0") && !discntInfo.getDiscntid().equals(ecbProductInfo.getDiscntCode())){
		    						throw new BusinessException("9011","不同资费有未退的订购请求，不处理");
		    					}
		    				}
		    				//魔百和产品订购白名单、资费控制
		    				if(orderBean.getSpid().equals("1150")){
		    					// The whitelist check comes first, so a code outside the whitelist
		    					// stops with 9903 before any write.
		    					if(! csOrderControlDao.discntCodeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid()) ){
		    						throw new BusinessException("9903","不在资费白名单内");
		    					}
		    					// A true fee control does not stop the order; it only makes the
		    					// return value 1, which skips doLocalData's follow-ups.
		    					if(csOrderControlDao.discntFeeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())){
		    						result = 1;
		    					}
		    					ecbDiscntDao.order(ecbProductInfo, orderBean);
		    				}
		    			}
		    		}else{
		    			// NumberUtils.toLong yields 0 for a null or non-numeric stored cancel
		    			// time, so such a row never triggers 9023. Otherwise an order time
		    			// numerically smaller than the stored cancel time is refused.
		    			if (NumberUtils.toLong(bean.getOrdertime()) < NumberUtils.toLong(oldOrderBean.getCanceltimestr())) {
		    				throw new BusinessException("9023","订购时间晚于本地退订时间不处理");
		    			}
		    		}
		    		// Writes the new order over the existing row; reached only when the stored
		    		// status was not "0".
		    		netOrderDao.order(orderBean);
	    		}else{
	    			// New-row path: spid 99134246 takes its end time from the order time, the same
	    			// rule as stored status 2.
	    			if("99134246".equals(orderBean.getSpid())){
	    				orderBean.setEndtime(channelOrderDao.getLastYearDayFirst(orderBean.getOrdertime()));
	    			}
	    			if(orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1150")){
	    				EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(bean.getId());
	    				//魔百和产品订购白名单、资费控制
	    				if(! csOrderControlDao.discntCodeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid()) ){
	    					throw new BusinessException("9903","不在资费白名单内");
	    				}
	    				if(csOrderControlDao.discntFeeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())){
	    					result = 1;
	    				}
	    				ecbDiscntDao.order(ecbProductInfo, orderBean);
	    			}else if(orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1040")){
	    				throw new BusinessException("9017","标清订购不处理");
	    			}
	    			netOrderDao.order(orderBean);
	    		}
    		}
    		// The success log is skipped only when the next-month service left a syncstatus other
    		// than "5"; the row status 0 is written either way.
    		if(!hasnme||(hasnme&&"5".equals(orderBean.getSyncstatus()))){
    			saveNetLog(orderBean, "0", "", bean.getUpdatetype());
    		}
    		if(hasnme){
    			channelOrderDao.updatestatus(bean.getId(), "0","次月生效数据订购完成");
    		}else{
    			channelOrderDao.updatestatus(bean.getId(), "0","ok");
    		}
    	}catch (Exception e) {
    		result = 1;
			result=catchOper(e, bean,orderBean);
		}
		return result;
	}
   
    /*
     * 判断新订购时间与原订购时间是否在同一自然月或更早
     */
   private boolean valiMonth(Date newOrdertime,Date oldOrdertime){
	   // True when both times fall in the same yyyyMM month or the new one is earlier. Comparing
	   // the six-digit yyyyMM values as integers orders months across years, because the year
	   // digits lead.
	   boolean res=false;
	   String newmonth=DateFormatUtils.format(newOrdertime, "yyyyMM");
	   String oldmonth=DateFormatUtils.format(oldOrdertime, "yyyyMM");
	   if(newmonth.equals(oldmonth))res=true;
	   if(!res){
		   if(Integer.parseInt(newmonth)<Integer.parseInt(oldmonth))res=true;
	   } 
	   return res;   
   }	
    
    /**
     * 网厅退订处理
     * @param bean
     * @throws Exception
     */
    public int compareCancelForNet(ChannelOrderBean bean) throws Exception{
    	// Returns 0 on success and 1 on any failure; catchOper still records the specific code on
    	// the row and in the log, but its return value is discarded here.
    	int result = 0;
    	NetOrderBean orderBean = null;
    	NetOrderBean oldOrderBean = null;
    	try{
    		orderBean = getNetOrderInfo(bean);
    		/**
    		 * 该产品不支持退订
    		 */
    		if("99134246".equals(orderBean.getSpid())){
    			throw new BusinessException("9098","此产品不支持退订！");
    		}
    		if(changshiBlackDao.isBlackUser(orderBean.getUserid(), orderBean.getCpid())){
    			throw new BusinessException("9081","黑名单用户不处理退订");
    		}
    		/**
    		 * 判断本地是否有订购关系
    		 */
    		boolean hasnme=false;
    		if(nextMonthEffectService.hasNextMonthBusi(orderBean.getSpid())){
    			bean.setCpid(orderBean.getCpid());
    			bean.setSpid(orderBean.getSpid());
    			hasnme=true;
    			nextMonthEffectService.process(orderBean);
    			bean.setSyncstatus(orderBean.getSyncstatus());
    		}else{
	    		oldOrderBean = netOrderDao.findOrder(orderBean.getCpid(),orderBean.getSpid(), orderBean.getUserid());
	    		if(oldOrderBean!=null){
	    			/**
	    			 * 判断是否为覆盖状态
	    			 */
	    			if(!"0".equals(oldOrderBean.getStatus())){
	    				if("sjyyt".equals(orderBean.getCancelchannel())){
	    					try {
								netOrderDao.cancelUpdate(orderBean);
							} catch (Exception e) {
								e.printStackTrace();
							}
	    					throw new BusinessException("9099","[手厅退订渠道覆盖]已退订，退订渠道更新为sjyyt");
	    				}else{
	    					throw new BusinessException("9006","已退订，请不要重复退订");
	    				}
	    			}else{
	    				// On an active row, sjyyt overwrites the cancel channel only when its time
	    				// is earlier than the stored order time and a cancel channel is already
	    				// present; the cancel itself still proceeds below.
	    				if("sjyyt".equals(orderBean.getCancelchannel())){
	    					try {
								if(orderBean.getCanceltime().getTime()<oldOrderBean.getOrdertime().getTime()&&oldOrderBean.getCancelchannel()!=null&&!"".equals(oldOrderBean.getCancelchannel().trim())){
									netOrderDao.cancelUpdate(orderBean);
									saveNetLog(orderBean, "9097","[手厅退订渠道覆盖]已订购，且手厅退订时间小于订购时间，退订渠道更新为sjyyt",bean.getUpdatetype());
								}
							} catch (Exception e) {
									e.printStackTrace();
							}
	    				}
	    			}
	    		}else{
	    			// A cancel needs an existing row; this path never inserts one.
	    			throw new BusinessException("9026","本地无订购");
	    		}
	    		/**
	    		 * 如果为长视IPTV则享购优惠策略
	    		 */
	    		if(orderBean.getCpid().equals("changshi") && (("1150".equals(orderBean.getSpid())) || ("1040".equals(orderBean.getSpid())))){
	    			String discntValue = orderBean.getSpid().equals("1150")?"1":"0";
	    			EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(bean.getId());
	    			List<DiscntInfo> list = changshiDao.queryDiscntInfo(orderBean.getUserid(), discntValue);
	    			for(DiscntInfo discntInfo:list){
	    				
	    				if(discntInfo.getType().equals("0") && !discntInfo.getDiscntid().equals(ecbProductInfo.getDiscntCode())){
	    					throw new BusinessException("9011","不同资费有未退得订购请求，不处理");
	    				}
	    			}
	    			ecbDiscntDao.cancel(ecbProductInfo, orderBean);
	    		}else{
	    			// Refused when the cancel time is numerically smaller than the stored order
	    			// time string; a missing stored time converts to 0 and never refuses.
	    			if (NumberUtils.toLong(bean.getCanceltime()) < NumberUtils.toLong(oldOrderBean.getOrdertimestr())) {
	    				throw new BusinessException("9025","退订时间晚于本地订购时间不处理");
	    			}
	    		}
	    		// For changshi products this runs after the ECB discount cancel, so both records
	    		// are written.
	    		netOrderDao.cancelOrder(orderBean);
    		}
    		if(!hasnme||(hasnme&&"5".equals(orderBean.getSyncstatus()))){
    			saveNetLog(orderBean, "0", "", bean.getUpdatetype());
    		}
    		if(hasnme){
    			channelOrderDao.updatestatus(bean.getId(), "0","次月生效数据退订完成 ");
    		}else{
    			channelOrderDao.updatestatus(bean.getId(), "0","ok");
    		}
    	}catch (Exception e) {
    		result = 1;
			catchOper(e, bean,orderBean);
		}
    	return result;
    }
    
    private int catchOper(Exception e,ChannelOrderBean bean,NetOrderBean orderBean) {
    	// For a BusinessException it writes that exception's code and message, cutting the message
    	// to 500 characters (a 620-character message stores its first 500), and returns the code
    	// as an int. Other exceptions get code 8000 with the raw message on the row, "系统忙！" in the
    	// log, and a return of 1.
    	int result=1;
    	if(e instanceof BusinessException){
			try {
				String resultInfo = ((BusinessException)e).getMessage();
				String resultcode = ((BusinessException)e).getCode();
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
				// OrderBean is still null when getNetOrderInfo failed (for example with 9012), so
				// saveNetLog throws here; this catch keeps the row status already written and lets
				// the method finish.
				saveNetLog(orderBean, ((BusinessException)e).getCode(), e.getMessage(),bean.getUpdatetype());
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(bean.getId()+"ChannelOrderService写日志出现异常"+e2.getMessage());
			}
			// This parse sits outside the try blocks; the codes thrown in this class are all
			// numeric, so "9010" becomes 9010.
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
    
    /**
     * 视E家庭订购关系处理
     * @param bean
     * @throws Exception
     */
    public int compareOrderForSdk(ChannelOrderBean bean) throws Exception{
    	// SDK rows are keyed by user, cpid and product id, where the product id is the configured
    	// spid. Returns 0 or 1.
    	int result = 0;
    	SDKOrderInfo orderInfo = null;
    	SdkOrderBean oldOrderBean = null;
    	try{
    		orderInfo = getSdkOrderInfo(bean);
    		oldOrderBean = sdkOrderDao.queryOrderList(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getProductId());
    		/**
    		 * 判断是否已经订购
    		 */
    		if(oldOrderBean!=null){
    			String status = oldOrderBean.getStatus();
    			// Status "0" marks an active order; any other status lets a new order reuse the
    			// row.
    			if(status.equals("0")){
    				throw new BusinessException("9010","已订购，请不要重复订购");
    			}
    			// Same time rule as the net path: a missing stored cancel time converts to 0 and
    			// never refuses.
    			if (NumberUtils.toLong(bean.getOrdertime()) < NumberUtils.toLong(oldOrderBean.getCanceltime())) {
    				throw new BusinessException("9023","订购时间晚于本地退订时间不处理");
    			}
    			// Passing the stored id with true updates the existing row; a fresh id from
    			// sysDao.getID with false inserts a new one.
    			orderInfo.setId(oldOrderBean.getId());
    			sdkOrderDao.order(orderInfo, true);
    		}else{
    			orderInfo.setId(sysDao.getID());
    			sdkOrderDao.order(orderInfo, false);
    		}
    		saveSdkLog(orderInfo, "0", "");
    		channelOrderDao.updatestatus(bean.getId(), "0");
    	}catch (Exception e) {
    		result = 1;
    		e.printStackTrace();
			// These writes are outside any try block; if one throws, it leaves through the throws
			// clause and doLocalData returns 8000.
			if(e instanceof BusinessException){
				channelOrderDao.updatestatus(bean.getId(), ((BusinessException)e).getCode());
				saveSdkLog(orderInfo, ((BusinessException)e).getCode(), e.getMessage());
			}else {
				channelOrderDao.updatestatus(bean.getId(), "8000");
				saveSdkLog(orderInfo, "8000", "系统忙！");
			}
		}
		return result;
    }
    
    /**
     * 视E家庭退订处理
     * @param bean
     */
    public int compareCancelForSdk(ChannelOrderBean bean){
    	// Cancel counterpart of compareOrderForSdk; it requires an active row, never inserts, and
    	// returns 0 or 1.
    	int result = 0;
    	SDKOrderInfo orderInfo = null;
    	SdkOrderBean oldOrderBean = null;
    	try{
    		orderInfo = getSdkOrderInfo(bean);
    		oldOrderBean = sdkOrderDao.queryOrderList(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getProductId());
    		/**
    		 * 判断是否已经退订
    		 */
    		if(oldOrderBean==null){
    			throw new BusinessException("9026","退订失败，本地无订购");
    		}
    		// The id is set before the status checks, so the logs for 9006 or 9025 reference the
    		// stored row.
    		orderInfo.setId(oldOrderBean.getId());
			String status = oldOrderBean.getStatus();
			if(!status.equals("0")){
				throw new BusinessException("9006","已退订，请不要重复退订");
			}
			// Refused when the cancel time is numerically smaller than the stored order time; a
			// missing stored time converts to 0 and never refuses.
			if (NumberUtils.toLong(bean.getCanceltime()) < NumberUtils.toLong(oldOrderBean.getOrdertime())) {
				throw new BusinessException("9025","退订时间晚于本地订购时间不处理");
			}
			sdkOrderDao.cancelOrder(orderInfo);
			saveSdkLog(orderInfo, "0", "");
			channelOrderDao.updatestatus(bean.getId(), "0");
		}catch (Exception e) {
			result = 1;
			e.printStackTrace();
			if(e instanceof BusinessException){
				channelOrderDao.updatestatus(bean.getId(), ((BusinessException)e).getCode());
				saveSdkLog(orderInfo, ((BusinessException)e).getCode(), e.getMessage());
			}else {
				channelOrderDao.updatestatus(bean.getId(), "8000");
				saveSdkLog(orderInfo, "8000", "系统忙！");
			}
		}
    	return result;
    }
    
    /**
     * Reformats a yyyyMMddHHmmss string as yyyyMMdd; input in any other shape throws
     * ParseException.
     */
    public String getDateStr(String str) throws ParseException{
    	return DateFormatUtils.format(DateUtils.parseDate(str, new String[]{"yyyyMMddHHmmss"}), "yyyyMMdd");
    }
    
    /**
     * 视E家庭日志
     * @param orderInfo
     * @param errorcode
     * @param errorinfo
     */
    public void saveSdkLog(SDKOrderInfo orderInfo, String errorcode, String errorinfo){
    	// The SDK log always gets an empty fourth argument.
    	sdkOrderDao.insertOrderLog(orderInfo, errorcode, errorinfo, "");
    }
    
    /**
     * 省份订购及退订日志
     * @param orderInfo
     * @param errorcode
     * @param errorinfo
     * @throws SQLException
     */
    public void saveNetLog(NetOrderBean orderInfo, String errorcode, String errorinfo, String ordertype) throws SQLException{
    	// The channel follows the request type: "1" logs the order channel and anything else logs
    	// the cancel channel. Integer.valueOf needs a numeric status, which getNetOrderInfo sets
    	// to "0" or "1".
    	OrderLog orderLog = new OrderLog();
    	orderLog.setApptype(orderInfo.getApptype());
    	orderLog.setChannel(ordertype.equals("1") ? orderInfo.getOrderchannel() : orderInfo.getCancelchannel());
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
    
    /**
     * 组织视E家庭对象
     * @param bean
     * @return
     * @throws Exception
     */
    public SDKOrderInfo getSdkOrderInfo(ChannelOrderBean bean) throws Exception{
		// Reads the product config again rather than taking it from doLocalData. The appid is a
		// fixed value, and sectionId repeats the spid.
		OrderConfigBean orderConfigBean = getOrderConfigBean(bean.getProductid());
		SDKOrderInfo orderInfo = new SDKOrderInfo();
		orderInfo.setUserid(bean.getUserid());
    	orderInfo.setCpid(orderConfigBean.getCpid());
    	orderInfo.setProductId(orderConfigBean.getSpid());
    	orderInfo.setAppid("40000001");
    	orderInfo.setSectionId(orderConfigBean.getSpid());
    	orderInfo.setProvince(bean.getProvince());
    	bean.setArea(bean.getArea());
    	orderInfo.setIsExperience(0);
    	orderInfo.setType(1);
    	orderInfo.setAppType("");
    	// Anything other than "1" is a cancel. A blank time in the chosen direction gives 9012; a
    	// non-blank time not in yyyyMMddHHmmss throws ParseException, which the callers record as
    	// 8000.
    	if(!bean.getUpdatetype().equals("1")){
    		/**
	    	 * 退订
	    	 */
    		if(StringUtils.isEmpty(bean.getCanceltime())){
        		throw new BusinessException("9012","参数错误");
        	}
    		orderInfo.setCancelTime(DateUtils.parseDate(bean.getCanceltime(), new String[]{"yyyyMMddHHmmss"}));
    		orderInfo.setCanceltimestr(bean.getCanceltime());
    		orderInfo.setCancelChannel(convertChannel(bean));
    		// Cancels get status "1" and order status 5; orders get status "0" and order status 3.
    		// The SDK compare methods read "0" as active.
    		orderInfo.setStatus("1");
    		orderInfo.setOrderStatus(5);
    	}else{
    		/**
	    	 * 订购
	    	 */
    		if(StringUtils.isEmpty(bean.getOrdertime())){
        		throw new BusinessException("9012","参数错误");
        	}
    		orderInfo.setOrderTime(DateUtils.parseDate(bean.getOrdertime(), new String[]{"yyyyMMddHHmmss"}));
    		orderInfo.setOrdertimestr(bean.getOrdertime());
    		orderInfo.setOrderChannel(convertChannel(bean));
    		orderInfo.setStatus("0");
    		orderInfo.setOrderStatus(3);
    	}
		return orderInfo;
    }
    
    /**
     * 组织网厅订购对象
     * @param bean
     * @return
     * @throws Exception
     */
    public NetOrderBean getNetOrderInfo(ChannelOrderBean bean) throws Exception{
		// Like getSdkOrderInfo, but it also stamps batchid with today's yyyyMMdd and sets only
		// Date time fields, not the time strings.
		OrderConfigBean orderConfigBean = getOrderConfigBean(bean.getProductid());
		NetOrderBean netOrderBean = new NetOrderBean();
		netOrderBean.setUserid(bean.getUserid());
		netOrderBean.setCpid(orderConfigBean.getCpid());
		netOrderBean.setBatchid(DateFormatUtils.format(new Date(), "yyyyMMdd"));
		netOrderBean.setSpid(orderConfigBean.getSpid());
		netOrderBean.setProvince(bean.getProvince());
		netOrderBean.setArea(bean.getArea());
		if(!bean.getUpdatetype().equals("1")){
    		/**
	    	 * 退订
	    	 */
    		if(StringUtils.isEmpty(bean.getCanceltime())){
        		throw new BusinessException("9012","参数错误");
        	}
    		netOrderBean.setCanceltime(DateUtils.parseDate(bean.getCanceltime(), new String[]{"yyyyMMddHHmmss"}));
    		netOrderBean.setCancelchannel(convertChannel(bean));
    		netOrderBean.setStatus("1");
    		netOrderBean.setOrderstatus(5);
    	}else{
    		/**
	    	 * 订购
	    	 */
    		if(StringUtils.isEmpty(bean.getOrdertime())){
        		throw new BusinessException("9012","参数错误");
        	}
    		netOrderBean.setOrdertime(DateUtils.parseDate(bean.getOrdertime(), new String[]{"yyyyMMddHHmmss"}));
    		netOrderBean.setOrderchannel(convertChannel(bean));
    		netOrderBean.setStatus("0");
    		netOrderBean.setOrderstatus(3);
    	}
		// Both replacement calls run before the limit check, so valiOperLimit sees the spid later
		// used for lookups and writes.
		nextMonthEffectService.replaceSameVacSpid(netOrderBean);
		nextMonthEffectService.replaceSpid(netOrderBean);
		// Throws 9016 before any DAO write, for every caller, including the reconciliation after
		// the direct post.
		if(valiOperLimit(bean.getId(),netOrderBean.getSpid(),bean.getUpdatetype())){
			throw new BusinessException("9016","业务办理限制，不处理");
		}
		return netOrderBean;
    }
    
    /**
     * 获取产品编码的配置
     * @param vacproductid
     * @return
     * @throws SQLException
     */
    public OrderConfigBean getOrderConfigBean(String vacproductid) throws SQLException{
        // DoLocalData treats a null result as a product that is not handled; the two builder
        // methods use the result without a null check.
        return orderConfigDao.findByProductid(vacproductid);
    }
    
    /**
     * 转换渠道信息
     * @param bean
     * @return
     */
    private String convertChannel(ChannelOrderBean bean){
    	// Type codes 1 to 9 and 11 map to channel names; anything else, including 10, falls back
    	// to dqftp. Type 6 gives sjyyt, the value that enables the channel-overwrite branches.
    	String channel = "dqftp";
    	if(bean.getType().equals("1")){
    		channel = "pftp";
        }else if(bean.getType().equals("2")){
        	channel = "dftp";
        }else if(bean.getType().equals("3")){
        	channel = "xxh";
        }else if(bean.getType().equals("4")){
        	channel = "cbss";
        }else if(bean.getType().equals("5")){
        	channel = "bss";
        }else if(bean.getType().equals("6")){
        	channel = "sjyyt";
        }else if(bean.getType().equals("7")){
        	channel = "wsyyt";
        }else if(bean.getType().equals("8")){
        	channel = "dxyyt";
        }else if(bean.getType().equals("9")){
        	channel = "zzzd";
        }else if(bean.getType().equals("11")){
        	channel = "chuangf";
        }
    	return channel;
    }
    
    public static void main(String[] args) {
    	System.out.println(DateFormatUtils.format(new Date(), "yyyyMMdd"));
	}
    
//  业务办理限制
    private boolean valiOperLimit(String id,String spid,String updatetype) throws Exception {
      // Only limit rows whose DATASRC is SJYYT count.
      String datasrc="SJYYT";
      List<HashMap> dataList=busiOperlimitConfDao.getValue(spid);
      boolean haslimit=false;
      if(null!=dataList&&dataList.size()>0){
    	  // Request update types are translated to the config's OPERTYPE codes: 1 becomes 0, 2
    	  // becomes 1, and others stay unchanged. For example, a cancel with updatetype 2 matches
    	  // a row with OPERTYPE 1 and DATASRC SJYYT, giving true.
    	  updatetype=("1".equals(updatetype))?"0":("2".equals(updatetype))?"1":updatetype;
      	for(HashMap tm:dataList){
      		if(updatetype.equals(tm.get("OPERTYPE"))&&datasrc.equals(tm.get("DATASRC"))){
      			haslimit=true;
      			break;
      		}
      	}
      }
      return haslimit;
    }
    
    
    public void insertMqOffline(ChannelOrderBean bean, OrderConfigBean configBean){
		try {
			// For next-month products only syncstatus "5" is pushed; spid and syncstatus are read
			// from the request bean, where the net compare methods copy them.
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
	        // Updatetype "1" sends orderType 0 with the order time; anything else sends orderType
	        // 1 with the cancel time.
	        if(bean.getUpdatetype().equals("1")){
	        	mpipe.addBody("orderType", "0");
	        	mpipe.addBody("updateTime", bean.getOrdertime());
	        }else{
	        	mpipe.addBody("orderType", "1");
	        	mpipe.addBody("updateTime", bean.getCanceltime());
	        }
	        mpipe.addBody("cpid", configBean.getCpid());
	        mpipe.addBody("spid", configBean.getSpid());
	        // Uses its own channel table keyed by the same type codes as convertChannel; an
	        // unmapped type sends the message without a channel entry.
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
			// Queue failures are logged and swallowed, so doLocalData's result stays 0 and its SMS
			// step still runs.
			e.printStackTrace();
			logger.error("推送队列出现异常，" + e.getMessage());
		}
	}
    
}
