/*
 * Processes one order or cancellation row, held as a string map keyed by USERMOB, ID, PRODUCTID,
 * TYPE, ORDERTIME and CANCELTIME, against the local order relation. doLocalData screens the
 * number, fills CPID, SPID, PROVINCE and AREA into the shared map, and dispatches on TYPE. It goes
 * either to an HTTP post through inserttencentMq or to compareOrderForNet / compareCancelForNet,
 * which reconcile with the stored relation and may add SYNCSTATUS to the map. Each outcome is
 * written back to the queue row through updataQueryList with a result code, and most paths also
 * write an order log. Only a zero result triggers the SMS request and the "orderoffline" queue
 * message, which read the keys the earlier steps added. The SDK compare methods apply the same
 * checks to a separate SDK order store.
 */
package com.meltano.process.service;

import com.alibaba.fastjson.JSON;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.AreaInfo;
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
import com.meltano.process.dao.CsOrderControlDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.EcbDiscntDao;
import com.meltano.process.dao.EcbProductDao;
import com.meltano.process.dao.JiYueOrderDao;
import com.meltano.process.dao.NetOrderDao;
import com.meltano.process.dao.SdkOrderDao;
import com.meltano.process.dao.SysDao;
import com.meltano.process.dao.WxcsDao;
import com.meltano.process.exception.VideoException;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.sql.SQLException;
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
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose fields are only injected DAOs and services plus a static logger, so all
 * per-request state travels in the data map passed between the methods.
 */
@Service
public class JiYueService {

	private static Logger logger = Logger.getLogger("JiYueOrder");
	
	@Autowired
	private SdkOrderDao sdkOrderDao;

	@Autowired
	private NetOrderDao netOrderDao;
	
	@Autowired
	private CallerAreacodeDao callerAreacodeDao;
	
	@Autowired
	private SysDao sysDao;
	
	@Autowired
	private JiYueOrderDao jiYueOrderDao;
	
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
	private BusiOperlimitConfDao busiOperlimitConfDao;
	
	/**
	 * Decides per spid whether an order takes the next-month-effect path; on that path the compare
	 * methods hand the bean to process() instead of writing the local relation, and the sync
	 * status it sets gates both logging and the offline push.
	 */
	@Autowired
	private NextMonthEffectService nextMonthEffectService;
	
	/**
	 * 
	 * @Title: doLocalData 
	 * @Description: 本地处理过程
	 * @param @param data
	 * @param @return
	 * @return int
	 * @throws
	 */
	public int doLocalData(HashMap<String,String> data){
		// Result codes: 0 means processed, and only then are SMS and the offline push sent; 3
		// comes from the tencent path; compare methods return 1 or a business code; any exception
		// escaping the try yields 8000.
		int result = 0;
	  	try {
	  			String numberlimit = dictionaryDao.getValue("Numberlimit");
	  			// The first seven characters of USERMOB are looked up as a substring of the Numberlimit
	  			// dictionary value. A USERMOB shorter than seven characters throws and ends as 8000.
	  			if (numberlimit != null && numberlimit.indexOf(data.get("USERMOB").substring(0,7)) != -1) {
	  				//用户为黑名单用户
	  				jiYueOrderDao.updataQueryList(data.get("ID"), "9010", "用户为黑名单用户");
	  				// Every BusinessException thrown in this try is caught below and turned into a
	  				// return of 8000, while the queue row keeps the specific code written just
	  				// before the throw.
	  				throw new BusinessException("9010", "用户为黑名单用户");
	  			}
	  			/** 从产品库中查找spid cpid **/
	  			HashMap cpSp = jiYueOrderDao.getCpSp(data.get("PRODUCTID"));
	  	  		// The config is built from the product row here rather than from
	  	  		// getOrderConfigBean, and its type carries AUTHSTATUS, not a value from the spid
	  	  		// config table.
	  	  		OrderConfigBean orderConfigBean = new OrderConfigBean();
	  	  		if (cpSp == null || cpSp.size() <= 0) {
	  	  			jiYueOrderDao.updataQueryList(data.get("ID"), "9012", "PRODUCTID未匹配到spid");
	  	  			throw new BusinessException("9012", "PRODUCTID未匹配到spid");
	  	  		}
	  	  		else {
		  			// CPID and SPID must be in the map before valiOperLimit and before
		  			// getNetOrderInfo, which looks the config up again by data SPID.
		  			data.put("CPID", cpSp.get("CPID").toString());
		  			data.put("SPID", cpSp.get("SPID").toString());
		  			
		  			orderConfigBean.setCpid(cpSp.get("CPID").toString());	
		  	  		orderConfigBean.setSpid(cpSp.get("SPID").toString());	
		  	  		// AUTHSTATUS selects what is processed: "0" handles both order and cancel, "1"
		  	  		// only orders, "2" only cancels. Any other combination leaves result at 0, so
		  	  		// the offline push below still runs. A null AUTHSTATUS throws here and ends as
		  	  		// 8000.
		  	  		orderConfigBean.setType(cpSp.get("AUTHSTATUS").toString()); // 0 1 2通知
	  	  		}
	  	  		// TYPE is matched against the OPERTYPE of the limit rows for this spid, so a null
	  	  		// TYPE throws inside valiOperLimit and ends as 8000.
	  	  		if (valiOperLimit(data.get("ID"), data.get("SPID"), data.get("TYPE"))) {
	  	  			//判断是否业务不办理
	  	  			jiYueOrderDao.updataQueryList(data.get("ID"), "9016", "业务办理限制，不处理");
	  	  			throw new BusinessException("9016", data.get("ID") + "业务办理限制，不处理");
	  	  		}
	  	  		// Spid 1006 is refused when isOrder, asked about spid 1009 of the same cpid for
	  	  		// this number, returns 0.
	  	  		if ("1006".equals(orderConfigBean.getSpid()) && 0 == jiYueOrderDao.isOrder(orderConfigBean.getCpid(),"1009",data.get("USERMOB"))){
	  	  			jiYueOrderDao.updataQueryList(data.get("ID"), "9001", "订购失败，芒果TV16元产品互斥,订购了合约产品");
	  	  			throw new BusinessException("9001", "订购失败，芒果TV16元产品互斥,订购了合约产品");
	  	  		}
	  	  		// 根据手机号码查找归属和号段类型
	  			getProvinceInfo(data);
	  		  	// Only "0" is an order; any other TYPE, null included, takes the cancellation
	  		  	// branch.
	  		  	if ("0".equals(data.get("TYPE"))) {
	  		  		
	  		  		//查詢不能訂購產品地區表
	  		  		String provinceOrder = sdkOrderDao.getProvinceOrder(orderConfigBean.getSpid());
	  		  		String provice = null ;
	  				// The order proceeds only when the number's province appears in the configured
	  				// string. A null province from getMobileInfo makes contains throw, which also
	  				// ends as 8000. In both cases the queue row is not updated.
	  				if(StringUtils.isNotEmpty(provinceOrder)){
	  					//订购不能地市
	  					provice = getMobileInfo(data.get("USERMOB"));
	  					if(!provinceOrder.contains(provice)){
	  						throw new VideoException("1", "订购失败，该" + provice + "地区不能订购此产品");
	  					}
	  				} //查詢不能訂購產品地區結束
	  		  	
		  		  	System.out.println(orderConfigBean.getType().equals("0") || orderConfigBean.getType().equals("1"));
		  		  	if (orderConfigBean.getType().equals("0") || orderConfigBean.getType().equals("1")) {
			  			if (orderConfigBean.getCpid().equals("tencent") && (orderConfigBean.getSpid().equals("101") || orderConfigBean.getSpid().equals("84"))) {
			  				// Tencent spids 101 and 84 skip the local comparison. inserttencentMq
			  				// returns 3 (8000 when the post fails), so the SMS and the offline push
			  				// below never run for them.
			  				result = inserttencentMq(data, orderConfigBean, "0");
			  			}
			  			// 查看订购关系配置 查看是否管控
			  			else {
			  				// A non-zero result means the row was already marked with a failure
			  				// code by catchOper, or that a fee-control hit set 1, so no SMS is
			  				// posted.
			  				result = compareOrderForNet(data);
				  			if (result == 0) {
				  				logger.info("开始推短信mq");
				  				insertSmsMq1(data.get("USERMOB"), "jypt", orderConfigBean, "0", data);
				  				logger.info("推短信mq");
				  			}
			  			}
		  			}
	  		  	}else {
	  				if (orderConfigBean.getType().equals("0") || orderConfigBean.getType().equals("2")) {
	  					if (orderConfigBean.getCpid().equals("tencent") && (orderConfigBean.getSpid().equals("101") || orderConfigBean.getSpid().equals("84"))) {
	  						result = inserttencentMq(data, orderConfigBean, "1");
	  					}
	  					else {
	  						// Same contract as compareOrderForNet: only 0 leads to the
	  						// cancellation SMS and the offline push.
	  						result = compareCancelForNet(data);
			  				if (result == 0) {
			  					// 根据配置短信
			  					insertSmsMq1(data.get("USERMOB"), "bss", orderConfigBean, "1", data);
			  				}
	  					}
	  				}
	  			}
	  			// Also reached with result 0 when AUTHSTATUS excluded this TYPE and nothing was
	  			// compared, so the push then goes out without any local change.
	  			if (result == 0) {
	  				logger.info("开始生成活动关系");
	  				insertMqOffline(data, orderConfigBean);
	  				logger.info("推送到mq生成活动关系");
	  				
	  				// VIP活动期内订购时推送优惠券短信
	  				if (orderConfigBean.getCpid().equals("changshi") && orderConfigBean.getSpid().equals("1150") && data.get("TYPE").equals("0")) {
	  					// A missing config row makes the next line throw, which returns 8000 even
	  					// though the order and the push are already done.
	  					WxcsBean wxcsBean = wxcsDao.getConfig(orderConfigBean.getCpid(), orderConfigBean.getSpid());
	  					
	  					// Times are compared as yyyyMMddHHmmss numbers, with both bounds
	  					// exclusive; NumberUtils.toLong gives 0 for an empty or non-numeric bound,
	  					// so an unset end time never lets the SMS go out.
	  					if (wxcsBean.getVipstatus().equals("0") 
	  							&& NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) < NumberUtils.toLong(wxcsBean.getVipendtime())
	  							&& NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) > NumberUtils.toLong(wxcsBean.getVipstarttime())) {
	  						insertSmsMq(data.get("USERMOB"), "ecb", orderConfigBean);
	  					}
	  				}
	  			}
	  			
				logger.info("结束");
	  	  	} catch (Exception e) {
	  	  		// Overrides any code set earlier, including a business code thrown in this method.
	  	  		result = 8000;
	  	  		e.printStackTrace();
	  	  		logger.error("同步订购关系出现异常，" + e.getMessage());
	  	  	} finally{
	  	  		logger.info("结束订购退订流程，返回");
	  	  	}
	  		return result;
	}

	/**
	 * Looks up the spid config by spid. getNetOrderInfo and getSdkOrderInfo take their cpid and
	 * spid from it rather than from the product row.
	 */
	public OrderConfigBean getOrderConfigBean(String spid) throws SQLException {
		return jiYueOrderDao.findBySpid(spid);
	}
	
	@SuppressWarnings("unchecked")
	private boolean valiOperLimit(String id, String spid, String type) throws Exception {
		String datasrc = "JYPT";
		List<HashMap> dataList = busiOperlimitConfDao.getValue(spid);
		
		boolean haslimit = false;
		if (dataList != null && dataList.size() > 0) {
			for (HashMap tm : dataList) {
				if (type.equals(tm.get("OPERTYPE"))) {
					if (datasrc.equals(tm.get("DATASRC"))) {
						haslimit = true;
						break;
					}
				}
			}
		}
		return haslimit;
	}
	
	public void getProvinceInfo(HashMap<String, String> data) {
		// The first seven digits of the number are the lookup key; a number shorter than seven
		// characters throws here.
		AreaInfo areaInfo = callerAreacodeDao.findByCallerhead(data.get("USERMOB").substring(0, 7));
		if (areaInfo == null ) {
			// An unknown prefix stores empty strings rather than null, so later code that copies
			// PROVINCE and AREA always finds a value.
			data.put("PROVINCE", "");
			data.put("AREA", "");
		}
		else {
			data.put("PROVINCE", areaInfo.getProvince());
			data.put("AREA", areaInfo.getArea());
		}
	}
	
	/**
	  * @Description: 获取归属地
	  * @throws
	  */
	 public String getMobileInfo(String userid){
		 String provice = null;
		 try {
			provice = sdkOrderDao.getHmdInfo(userid.substring(0, 7));
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return provice;
	 }
	
	/**
	 * 
	 * @param data
	 * @param orderConfigBean
	 * @param type : 1退订，0订购
	 * @return
	 * @throws SQLException 
	 */
	public int inserttencentMq(HashMap<String,String> data, OrderConfigBean orderConfigBean, String type) throws SQLException {
			 // The post uses a 1000 ms timeout. A failed post marks the queue row 8000 and
			 // returns it; otherwise the row is marked "0".
			 try {
				 Map<String, String> map = new HashMap<String, String>();
				 
				 // The same dictionary URL also serves insertSmsMq1; the message kind is told
				 // apart by the "type" field set below.
				 String url = dictionaryDao.getValue("mqReciveUrl");
				 
				 map.put("userid", data.get("USERMOB"));
				 map.put("cpid", orderConfigBean.getCpid());
				 map.put("spid", orderConfigBean.getSpid());
				 map.put("province", data.get("PROVINCE"));
				 map.put("area", data.get("AREA"));
				 map.put("channel", "jypt");
				 if (type.equals("0")) {
					 map.put("ordertime", data.get("ORDERTIME"));
				 }else {
					 map.put("canceltime", data.get("CANCELTIME"));
				 }
				 map.put("endtime", data.get("ENDTIME"));
				 // Spid 101 is sent with ordertype "2", and every other spid reaching here with
				 // "0".
				 if (orderConfigBean.getSpid().equals("101")) {
					 map.put("ordertype", "2");
				 }
				 else {
					 map.put("ordertype", "0");
				 }
				 map.put("orderstatus", type);// 0订购，1退订
				 
				 map.put("type", "vacmq");
				 
				 URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
			 }catch(Exception e) {
				 e.printStackTrace();
				 jiYueOrderDao.updataQueryList(data.get("ID"), "8000", "系统忙！");
				 return 8000;
			 }
			// The row is marked successful as soon as the post succeeds; the reconciliation below
			// only adjusts the channel on the local relation, and every failure in it is
			// swallowed, so the method returns 3 whatever happens next.
			jiYueOrderDao.updataQueryList(data.get("ID"), "0", "腾讯20元按次或包月产品");
	  		try {
	  			// May throw for a missing ORDERTIME or CANCELTIME or for an operation limit on the
	  			// spid after replacement; the outer catch swallows it.
	  			NetOrderBean newOrderBean = getNetOrderInfo(data);
	  			NetOrderBean oldOrderBean = netOrderDao.findOrder(newOrderBean.getCpid(), newOrderBean.getSpid(), newOrderBean.getUserid());
	  			if (oldOrderBean != null) {
	  				if ("0".equals(type)) {
		    			// Status "0" marks an active relation: an order then only rewrites the
		    			// channel, since getNetOrderInfo sets the order channel to jypt when TYPE
		    			// is "0".
		    			if ("0".equals(oldOrderBean.getStatus())) {
		  					if ("jypt".equals(newOrderBean.getOrderchannel())) {
		  						try {
		  							netOrderDao.orderUpdate(newOrderBean);
		  							saveNetLog(newOrderBean, "9098", "[集约平台订购渠道覆盖]已订购，订购渠道更新为jypt", data.get("TYPE"));
		  						}catch (Exception e) {
		  							e.printStackTrace();
		  						}
		  					}
	  					}
	  					else {
		  					if ("jypt".equals(newOrderBean.getOrderchannel())) {
		  						try {
		  							// The channel is taken over only when this order is earlier
		  							// than the stored cancellation; a null stored cancel time
		  							// throws and is swallowed.
		  							if (newOrderBean.getOrdertime().getTime() < oldOrderBean.getCanceltime().getTime()) {
		  								netOrderDao.orderUpdate(newOrderBean);
			  							saveNetLog(newOrderBean, "9096", "[集约平台订购渠道覆盖]已退订，且集约平台订购时间小于退订时间，订购渠道更新为jypt", data.get("TYPE"));
		  							}
		  						}catch (Exception e) {
		  							e.printStackTrace();
		  						}
		  					}
	  					}
	  				}
	  				else {
	  					// A cancellation on a relation that is not active only rewrites the cancel
	  					// channel.
	  					if (!"0".equals(oldOrderBean.getStatus())) {
		  					if ("jypt".equals(newOrderBean.getCancelchannel())) {
		  						try {
		  							netOrderDao.cancelUpdate(newOrderBean);
			  						saveNetLog(newOrderBean, "9099", "[集约平台订购渠道覆盖]已退订，退订渠道更新为jypt", data.get("TYPE"));
		  						}catch (Exception e) {
		  							e.printStackTrace();
		  						}
		  					}
	  					}
	  					else {
		  					if ("jypt".equals(newOrderBean.getCancelchannel())) {
		  						try {
		  							// On an active relation, the cancel channel is rewritten only
		  							// when this cancellation predates the stored order and a
		  							// non-blank cancel channel is already recorded.
		  							if (newOrderBean.getCanceltime().getTime() < oldOrderBean.getOrdertime().getTime()
		  									&& oldOrderBean.getCancelchannel() != null && !"".equals(oldOrderBean.getCancelchannel().trim())) {
		  								netOrderDao.cancelUpdate(newOrderBean);
			  							saveNetLog(newOrderBean, "9097", "[集约平台退订渠道覆盖]已订购，且集约平台退订时间小于订购时间，退订渠道更新为jypt", data.get("TYPE"));
		  							}
		  						}catch (Exception e) {
		  							e.printStackTrace();
		  						}
		  					}
	  					}
	  				}
	  			}
	  		}catch (Exception e) {
				e.printStackTrace();
	  		}
	  		// A return of 3 is non-zero, so doLocalData skips both the SMS and the offline push
	  		// for these products.
	  		return 3;
	}
	
	/**
	 * 获取集约平台订购或退订信息
	 * */
	public NetOrderBean getNetOrderInfo (HashMap<String,String> data) throws Exception {
		OrderConfigBean orderConfigBean = getOrderConfigBean(data.get("SPID"));
		
		NetOrderBean netOrderBean = new NetOrderBean();
		netOrderBean.setUserid(data.get("USERMOB"));
		netOrderBean.setCpid(orderConfigBean.getCpid());
		// Batch id is today's date as yyyyMMdd, taken from the clock and not from the request.
		netOrderBean.setBatchid(DateFormatUtils.format(new Date(), "yyyyMMdd"));
		netOrderBean.setSpid(orderConfigBean.getSpid());
		netOrderBean.setProvince(data.get("PROVINCE"));
		netOrderBean.setArea(data.get("AREA"));
		
		// Orders need ORDERTIME and cancellations need CANCELTIME, both in yyyyMMddHHmmss; an
		// empty value throws 9012 and a malformed one throws a parse exception from DateUtils.
		if (data.get("TYPE").equals("0")) {
			if (StringUtils.isEmpty(data.get("ORDERTIME"))) {
				throw new BusinessException("9012", "参数错误");
			}
			netOrderBean.setOrdertime(DateUtils.parseDate(data.get("ORDERTIME"), new String[]{"yyyyMMddHHmmss"}));
			netOrderBean.setOrderchannel("jypt");
			netOrderBean.setStatus("0");
			netOrderBean.setOrderstatus(NetOrderBean.VAC_ORDER);
		}else {
			if (StringUtils.isEmpty(data.get("CANCELTIME"))) {
				throw new BusinessException("9012", "参数错误");
			}
			netOrderBean.setCanceltime(DateUtils.parseDate(data.get("CANCELTIME"), new String[]{"yyyyMMddHHmmss"}));
			netOrderBean.setCancelchannel("jypt");
			netOrderBean.setStatus("1");
			netOrderBean.setOrderstatus(NetOrderBean.VAC_CANCEL_ORDER);
		}
		
		// These two calls may rework the bean, so the operation limit below is checked against the
		// spid the bean holds after them, not against data SPID.
		nextMonthEffectService.replaceSameVacSpid(netOrderBean);
		nextMonthEffectService.replaceSpid(netOrderBean);
		
		if (valiOperLimit(data.get("ID"), netOrderBean.getSpid(), data.get("TYPE"))) {
  	  		//判断是否业务不办理
  	  		throw new BusinessException("9016",  "业务办理限制，不处理");
  	  	}
		
		return netOrderBean;
	}
	
	/**
	 * Writes one order log row. The channel is the order channel when ordertype is "0" and the
	 * cancel channel otherwise. A null bean, or a status that is not an integer string, throws.
	 */
	public void saveNetLog(NetOrderBean orderInfo, String errorcode, String errorinfo, String ordertype) throws SQLException {
    	OrderLog orderLog = new OrderLog();
    	orderLog.setApptype(orderInfo.getApptype());
    	orderLog.setChannel(ordertype.equals("0")?orderInfo.getOrderchannel():orderInfo.getCancelchannel());
    	orderLog.setOrderstatus(orderInfo.getOrderstatus());
    	orderLog.setStatus(Integer.valueOf(orderInfo.getStatus()).intValue());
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
	 * Returns 0 on success, 1 when the fee control matched even though the order was stored, and
	 * otherwise whatever catchOper returns for the exception.
	 */
	public int compareOrderForNet(HashMap<String,String> data) throws Exception {
		int result = 0;
		NetOrderBean orderBean = null;
		NetOrderBean oldOrderBean = null;
		try {
			orderBean = getNetOrderInfo(data);
			
			/** 处理黑名单用户 **/
			if (changshiBlackDao.isBlackUser(orderBean.getUserid(), orderBean.getCpid())) {
				throw new BusinessException("9080", "黑名单用户不处理订购");
			}
			boolean hasnme = false;
			
			// On the next-month path the map receives the bean's cpid and spid, which may differ
			// from the product row after replacement, plus SYNCSTATUS for insertMqOffline; the
			// local relation is not read here.
			if(nextMonthEffectService.hasNextMonthBusi(orderBean.getSpid())){ // 能力平台订购接口配置了 做次月生效对应处理过程
				data.put("CPID", orderBean.getCpid());
				data.put("SPID", orderBean.getSpid());
				hasnme = true;
				
				nextMonthEffectService.process(orderBean);
				data.put("SYNCSTATUS", orderBean.getSyncstatus());
			}else {
				oldOrderBean = netOrderDao.findOrder(orderBean.getCpid(), orderBean.getSpid(), orderBean.getUserid());
				
				System.out.println("oldOrderBean"+(oldOrderBean != null));
				if (oldOrderBean != null) {
					if ("99134246".equals(orderBean.getSpid())) {
						// valiMonth is true when the new order's yyyyMM equals or precedes the
						// stored one, so spid 99134246 accepts a repeat order only in a later
						// month.
						if (valiMonth(orderBean.getOrdertime(), oldOrderBean.getOrdertime())) {
							throw new BusinessException("9088", "订购失败，反向通知的订购时间小于或等于订购关系表的订购时间");
						}
					}
					
					// An active relation is never re-ordered: with a jypt channel the channel is
					// rewritten and 9098 is still thrown, so the row ends with 9098 through
					// catchOper even when the update failed.
					if ("0".equals(oldOrderBean.getStatus())) {
						if ("jypt".equals(orderBean.getOrderchannel())) {
							try {
								netOrderDao.orderUpdate(orderBean);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							throw new BusinessException("9098", "[集约平台订购渠道覆盖]已订购，订购渠道更新为jypt");
						}
						else {
							throw new BusinessException("9010", "已订购，请不要重复订购");
						}
					}
					else {
						// For spid 99134246 the end time is derived from the stored end time when
						// the old status is "1", and from the new order time when it is "2".
						if ("1".equals(oldOrderBean.getStatus()) && oldOrderBean.getSpid().equals("99134246")) {
							orderBean.setEndtime(jiYueOrderDao.getLastYearDay(oldOrderBean.getEndtime()));
						}
						else if ("2".equals(oldOrderBean.getStatus()) && oldOrderBean.getSpid().equals("99134246")) {
							orderBean.setEndtime(jiYueOrderDao.getLastYearDayFirst(orderBean.getOrdertime()));
						}
						else {
							// The channel rewrite here is not terminal; the checks below still run
							// and the relation is written again by order() at the end.
							if ("jypt".equals(orderBean.getOrderchannel())) {
								try {
									if (orderBean.getOrdertime().getTime() < oldOrderBean.getCanceltime().getTime()) {
										netOrderDao.orderUpdate(orderBean);
										saveNetLog(orderBean, "9096", "[集约平台订购渠道覆盖]已退订，且集约平台订购时间小于退订时间，订购渠道更新为jypt", data.get("TYPE"));
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						// Spid 1040 of changshi is always refused with 9017; spid 1150 uses
						// discount value "1" and goes through the whitelist and fee checks.
						if (orderBean.getCpid().equals("changshi") && ("1150".equals(orderBean.getSpid()) || "1040".equals(orderBean.getSpid()))) {
							if (orderBean.getSpid().equals("1040")) {
								throw new BusinessException("9017", "标清订购不处理");
							}
							String discntValue = orderBean.getSpid().equals("1150") ? "1" : "0";
							// The discount code comes from the product record tied to this queue
							// row ID, not from the order bean.
							EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(data.get("ID")); 
							List<DiscntInfo> list = changshiDao.queryDiscntInfo(orderBean.getUserid(), discntValue);
							
							// Any pending type "0" discount record with a different discount id
							// blocks the order. A null list or product record throws and ends
							// through catchOper as 8000.
							for (DiscntInfo discntInfo : list) {
								if (discntInfo.getType().equals("0") && !discntInfo.getDiscntid().equals(ecbProductInfo.getDiscntCode())) {
									throw new BusinessException("9011", "不同资费有未退的订购请求，不处理");
								} 
							}
							
							if (orderBean.getSpid().equals("1150")) {
								if (!csOrderControlDao.discntCodeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())) {
									throw new BusinessException("9903", "不在资费白名单内");
								}
								if (csOrderControlDao.discntFeeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())) {
									// Result 1 does not stop the order from being stored; it only
									// keeps doLocalData from sending the SMS and the offline push.
									result = 1;
								}
								ecbDiscntDao.order(ecbProductInfo, orderBean);
							}
						}
						else {
							// Both sides go through NumberUtils.toLong, which gives 0 for null or
							// non-numeric input. With no stored cancel time string the right side
							// is 0, so this check never refuses.
							if (NumberUtils.toLong(data.get("ORDERTIME")) < NumberUtils.toLong(oldOrderBean.getCanceltimestr())) {
		  						throw new BusinessException("9023", "订购时间晚于本地退订时间不处理");
		  					}
		  				}
					}
					netOrderDao.order(orderBean);
					//说明本地无订购关系
				}else {
					if ("99134246".equals(orderBean.getSpid())) {
						orderBean.setEndtime(jiYueOrderDao.getLastYearDayFirst(orderBean.getOrdertime()));
					}
					if (orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1150")) {
						EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(data.get("ID"));
						if (!csOrderControlDao.discntCodeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())) {
							throw new BusinessException("9903", "不在资费白名单内");
						}
						if (csOrderControlDao.discntFeeControl(ecbProductInfo.getDiscntCode(), orderBean.getCpid(), orderBean.getSpid())) {
							result = 1;
						}
						ecbDiscntDao.order(ecbProductInfo, orderBean);
					}
					else if (orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1040")) {
						throw new BusinessException("9017", "标清订购不处理");
					}
					System.out.println("集约平台订购" + JSON.toJSONString(orderBean));
					netOrderDao.order(orderBean);
				}
			}
			
			// A success log is written on the normal path, and on the next-month path only when
			// process() left sync status "5".
			if (!hasnme || (hasnme && "5".equals(orderBean.getSyncstatus()))) {
				saveNetLog(orderBean, "0" ,"" ,data.get("TYPE"));
			}
			
			if (hasnme) {
				System.out.println("次月生效数据订购完成");
				jiYueOrderDao.updataQueryList(data.get("ID"), "0" ,"次月生效数据订购完成");
			}
			else {
				System.out.println("0");
				jiYueOrderDao.updataQueryList(data.get("ID"), "0" ,"ok");
			}
		}catch (Exception e) {
			// The 1 is immediately replaced by catchOper's return value.
			result = 1;
			result = catchOper(e, data , orderBean);
		}
		return result;
	}
	
	/**
	 * Months are compared as yyyyMM integers, so equal months return true through the first check
	 * and earlier months through the second; the year sits in the high digits, so a later year
	 * always compares larger.
	 */
	private boolean valiMonth(Date newOrdertime, Date oldOrdertime) {
		boolean res = false;
		String newmonth = DateFormatUtils.format(newOrdertime, "yyyyMM");
		String oldmonth = DateFormatUtils.format(oldOrdertime, "yyyyMM");
		if (newmonth.equals(oldmonth)) {
			res = true;
		}
		if (!res && (Integer.parseInt(newmonth) < Integer.parseInt(oldmonth))) {
			res = true;
		}
		return res;
	}
	
	/**
	 * Writes the failure to both the queue row and the order log, each in its own try so a failure
	 * of one does not skip the other. A null bean makes the log write throw, which is only logged.
	 */
	private int catchOper(Exception e, HashMap<String,String> data, NetOrderBean orderBean) {
		int result = 1;
		if (e instanceof BusinessException) {
			try {
				String resultInfo = ((BusinessException)e).getMessage();
				String resultcode = ((BusinessException)e).getCode();
				
				// Messages are cut to 500 characters before they are stored in the row.
				if (!StringUtils.isEmpty(resultInfo) && resultInfo.length() > 500) {
					resultInfo = resultInfo.substring(0, 500);
				}
				logger.info("resultInfo=" + resultInfo + ", resultcode=" + resultcode);
				jiYueOrderDao.updataQueryList(data.get("ID") , resultcode , resultInfo);
			}catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID")+ "JiYueService更新数据出现异常" + e2.getMessage());
			}
			try {
				saveNetLog(orderBean, ((BusinessException)e).getCode(), e.getMessage(), data.get("TYPE"));
			}catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID")+ "JiYueService写日志出现异常" + e2.getMessage());
			}
			// The business code is returned as a number; a non-numeric code throws out of this
			// method and ends as 8000 in doLocalData.
			result = Integer.valueOf(((BusinessException)e).getCode());
		}else {
			// Any other exception marks the row 8000 with its message, logs 8000, and returns 1.
			e.printStackTrace();
			try {
				String resultInfo = e.getMessage();
				String resultcode = "8000";
				
				if (!StringUtils.isEmpty(resultInfo) && resultInfo.length() > 500) {
					resultInfo = resultInfo.substring(0, 500);
				}
				jiYueOrderDao.updataQueryList(data.get("ID"), resultcode, resultInfo);
			}catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID")+ "JiYueService更新数据出现异常" + e2.getMessage());
			}
			try {
				saveNetLog(orderBean, "8000", "系统忙！", data.get("TYPE"));
			}catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID")+ "JiYueService写日志出现异常" + e2.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @Title: insertSmsMq1 
	 * @Description: 推送短信
	 * @param @param userid
	 * @param @param channel 渠道
	 * @return void
	 * @throws
	 */
	public void insertSmsMq1(String userid , String channel, OrderConfigBean orderConfigBean, String type, HashMap<String,String> data){
		try {
			// && binds tighter than ||, so this reads (cpid is not changshi AND spid is not 1150)
			// OR spid is 1218. For example, changshi with spid 297 sends nothing, while any cpid
			// with spid 1218 sends.
			if (!orderConfigBean.getCpid().equals("changshi") && !orderConfigBean.getSpid().equals("1150") || "1218".equals(orderConfigBean.getSpid())) {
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
				
				// Only fhcp spid 99134246 gets param1, the stored end time formatted by
				// timehandel.
				if ("fhcp".equals(orderConfigBean.getCpid()) && "99134246".equals(orderConfigBean.getSpid())) {
					map.put("param1", timehandel(jiYueOrderDao.getFhcpEndtime(userid, orderConfigBean.getCpid(), 
						  					orderConfigBean.getSpid())));
				}
				
				String busiType = "";
				boolean flag = false;

				//获取手机归属地	
				String province = getMobileInfo(userid);
				//查询517活动配置，根据订购时间判断短信发送内容
				HashMap activitymap = jiYueOrderDao.getCouponConfig(spid);
				// The activity SMS applies only to spids 297, 1218 and 299 with a config row, and
				// not to the province named in the condition.
				if(activitymap!=null&&!"云南".equals(province)&&("297".equals(spid) || "1218".equals(spid) || "299".equals(spid))){
					String activitystarttime = activitymap.get("STARTTIME").toString();
					String activityendtime = activitymap.get("ENDTIME").toString();
					String ordertime = data.get("ORDERTIME");
					// The window is inclusive at both ends. Long.parseLong throws on a missing
					// ORDERTIME, as on a cancellation for these spids, and the outer catch then
					// swallows it, so no SMS is posted at all.
					if(Long.parseLong(ordertime)>=Long.parseLong(activitystarttime) && 
							Long.parseLong(ordertime) <= Long.parseLong(activityendtime)){
						busiType = "ftp_tran_succ4";
						System.out.println("下发【517】活动券码短信");
						flag = true;
					}else{
						System.out.println("订购时间未在【517电信】活动期内，不下发活动短信");
					}
				}
							
				//不在活动期内则下发正常业务办理短信
				if (!flag) {
					busiType = "ftp_tran_succ";	
				}
													
				//退订时下发退订短信
				if ("1".equals(type)) {
					// Cancellation overrides whatever the activity check chose.
					busiType = "ftp_cancel_succ";
				}
					
				map.put("busiType", busiType);
				map.put("style", "0000");
				
				URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
				
				// On orders, spids in the configured list get a second post that reuses the same
				// map with only busiType changed.
				if (!"1".equals(type)) {
					//产品订购成功后，需要下发定制短信                
					List<String> sendsmsProduct = jiYueOrderDao.querySendSmsProduct();
					if (sendsmsProduct!=null && sendsmsProduct.contains(orderConfigBean.getSpid())) { 
						System.out.println("下发订购后的定制短信");
						map.put("busiType", "ftp_tran_succ3");
						URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
					}
				}
				 
			}
		} catch (Exception e) {
			// Every failure here is swallowed, so SMS problems never change doLocalData's result.
			e.printStackTrace();
		}
	}

	public String timehandel(Date time){
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe; a
		// null time throws.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(time);
	}
	
	/**
	 * SDK counterpart of compareOrderForNet: an active relation refuses 9010, an order earlier
	 * than the stored cancellation refuses 9023, an existing row is updated under its id, and a
	 * new row gets an id from sysDao. Every failure returns 1.
	 */
	public int compareOrderForSdk(HashMap<String,String> data) throws Exception {
		int result = 0;
		SDKOrderInfo orderInfo = null;
		SdkOrderBean oldOrderBean = null;
		
		try {
			orderInfo = getSdkOrderInfo(data);
			oldOrderBean = sdkOrderDao.queryOrderList(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getProductId()); 
			
			if (oldOrderBean != null) {
				/** 已订购处理 **/
				//当前订购关系成功
				String status = oldOrderBean.getStatus();
				if (status.equals("0")) {
					throw new BusinessException("9010", "已订购，请不要重复订购");
				}
				if (NumberUtils.toLong(data.get("ORDERTIME")) < NumberUtils.toLong(oldOrderBean.getCanceltime())) {
  					throw new BusinessException("9023", "订购时间晚于本地退订时间不处理");
  				}
				orderInfo.setId(oldOrderBean.getId());
				sdkOrderDao.order(orderInfo, true);
			}else {
				orderInfo.setId(sysDao.getID());
				sdkOrderDao.order(orderInfo, false);
			}
			saveSdkLog(orderInfo, "0", "");
			jiYueOrderDao.updataQueryList(data.get("ID"), "0");
		}catch(Exception e) {
			result = 1;
			e.printStackTrace();
			// Failures writing the row or the log in this catch are not caught, so they propagate
			// out of the method.
			if (e instanceof BusinessException) {
				jiYueOrderDao.updataQueryList(data.get("ID"), ((BusinessException)e).getCode());
				saveSdkLog(orderInfo, ((BusinessException)e).getCode(), e.getMessage());
			}
			else {
				jiYueOrderDao.updataQueryList(data.get("ID"), "8000", "系统忙！");
				saveSdkLog(orderInfo, "8000", "系统忙！");
			}
			
		}
		return result;
	}
	
	/**
	 * 获取SDK订购退订信息
	 * */
	public SDKOrderInfo getSdkOrderInfo (HashMap<String,String> data) throws Exception {
		// Product id and section id are both the spid. The order status is 3 for an order and 5
		// for a cancellation, each with the matching time kept as a date and as its raw string.
		OrderConfigBean orderConfigBean = getOrderConfigBean(data.get("SPID"));
		
		SDKOrderInfo orderInfo = new SDKOrderInfo();
		orderInfo.setUserid(data.get("USERMOB"));
		orderInfo.setCpid(orderConfigBean.getCpid());
		orderInfo.setProductId(orderConfigBean.getSpid());
		orderInfo.setAppid("40000001");
		orderInfo.setSectionId(orderConfigBean.getSpid());
		orderInfo.setProvince(data.get("PROVINCE"));
		orderInfo.setArea(data.get("AREA"));
		orderInfo.setIsExperience(0);		// 是否体验类( 0 非体验，1 体验)
		orderInfo.setType(1);			// 订购类型
		orderInfo.setAppType("");
		
		if (data.get("TYPE").equals("0")) {
			if (StringUtils.isEmpty(data.get("ORDERTIME"))) {
				throw new BusinessException("9012", "参数错误");
			}
			orderInfo.setOrderTime(DateUtils.parseDate(data.get("ORDERTIME"), new String[]{"yyyyMMddHHmmss"}));
			orderInfo.setOrdertimestr(data.get("ORDERTIME"));
			orderInfo.setOrderChannel("jypt");
			orderInfo.setStatus("0");
			orderInfo.setOrderStatus(3);
		}else {
			if (StringUtils.isEmpty(data.get("CANCELTIME"))) {
				throw new BusinessException("9012", "参数错误");
			}
			orderInfo.setCancelTime(DateUtils.parseDate(data.get("CANCELTIME"), new String[]{"yyyyMMddHHmmss"}));
			orderInfo.setCanceltimestr(data.get("CANCELTIME"));
			orderInfo.setCancelChannel("jypt");
			orderInfo.setStatus("1");
			orderInfo.setOrderStatus(5);
		}
		return orderInfo;
	}
	
	public void saveSdkLog(SDKOrderInfo orderInfo, String errorcode, String errorinfo) {
		//	保存日志
		sdkOrderDao.insertOrderLog(orderInfo, errorcode, errorinfo, "");
	}
	
	/**
	 * Returns 0 on success and 1 on any failure; spid 99134246 is refused outright, and a missing
	 * local relation gives 9026.
	 */
	public int compareCancelForNet(HashMap<String,String> data) throws Exception {
		int result = 0;
		NetOrderBean orderBean = null;
		NetOrderBean oldOrderBean = null;
		
		try {
			orderBean = getNetOrderInfo(data);
			
			if ("99134246".equals(orderBean.getSpid())) {
				throw new BusinessException("9098", "此产品不支持退订！");
			}
			
			/** 处理黑名单用户 **/
			if (changshiBlackDao.isBlackUser(orderBean.getUserid(), orderBean.getCpid())) {
				throw new BusinessException("9081", "黑名单用户不处理退订");
			}
			
			boolean hasnme = false;
			
			if(nextMonthEffectService.hasNextMonthBusi(orderBean.getSpid())){ // 能力平台订购接口配置了 做次月生效对应处理过程
				data.put("CPID", orderBean.getCpid());
				data.put("SPID", orderBean.getSpid());
				hasnme = true;
				nextMonthEffectService.process(orderBean);
				data.put("SYNCSTATUS", orderBean.getSyncstatus());
			}else {
				oldOrderBean = netOrderDao.findOrder(orderBean.getCpid(), orderBean.getSpid(), orderBean.getUserid());
				
				/** 本地订购关系不存在 **/
				if (oldOrderBean == null) {
					throw new BusinessException("9026", "本地无订购");
				}
				// A relation that is not active refuses with 9006, or with 9099 after rewriting
				// the cancel channel when that channel is jypt.
				if (!"0".equals(oldOrderBean.getStatus())) {
					if ("jypt".equals(orderBean.getCancelchannel())) {
						try {
							netOrderDao.cancelUpdate(orderBean);
						}catch (Exception e) {
							e.printStackTrace();
						}
						throw new BusinessException("9099", "[集约平台退订渠道覆盖]已退订，退订渠道更新为jypt");
					}
					throw new BusinessException("9006", "已退订，请不要重复退订");
				}else {
					if ("jypt".equals(orderBean.getCancelchannel())) {
						try {
							if (orderBean.getCanceltime().getTime() < oldOrderBean.getOrdertime().getTime()
									&& oldOrderBean.getCancelchannel() != null && !"".equals(oldOrderBean.getCancelchannel().trim())) {
								netOrderDao.cancelUpdate(orderBean);
								saveNetLog(orderBean, "9097", "[集约平台退订渠道覆盖]已订购，且集约平台退订时间小于订购时间，退订渠道更新为jypt", data.get("TYPE"));
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					// For changshi spids 1150 and 1040, a pending type "0" discount with a
					// different id blocks the cancellation; otherwise the discount record is
					// cancelled too.
					if (orderBean.getCpid().equals("changshi") && ("1150".equals(orderBean.getSpid()) || "1040".equals(orderBean.getSpid()))) {
						String discntValue = orderBean.getSpid().equals("1150") ? "1" : "0";
						EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(data.get("ID")); 
						List<DiscntInfo> list = changshiDao.queryDiscntInfo(orderBean.getUserid(), discntValue);
						
						for (DiscntInfo discntInfo : list) {
							if (discntInfo.getType().equals("0") && !discntInfo.getDiscntid().equals(ecbProductInfo.getDiscntCode())) {
								throw new BusinessException("9011", "不同资费有未退得订购请求，不处理");
							} 
						}
						ecbDiscntDao.cancel(ecbProductInfo, orderBean);
					}else {
						// A missing stored order time string becomes 0 through NumberUtils.toLong,
						// so this check then never refuses.
						if (NumberUtils.toLong(data.get("CANCELTIME")) < NumberUtils.toLong(oldOrderBean.getOrdertimestr())) {
	  						throw new BusinessException("9025", "退订时间晚于本地订购时间不处理");
	  					}
					}
					
					netOrderDao.cancelOrder(orderBean);
				}
			}
			
			if (!hasnme || (hasnme && "5".equals(orderBean.getSyncstatus()))) {
				saveNetLog(orderBean, "0" ,"" ,data.get("TYPE"));
			}
			
			if (hasnme) {
				jiYueOrderDao.updataQueryList(data.get("ID"), "0" ,"次月生效数据退订完成");
			}
			else {
				jiYueOrderDao.updataQueryList(data.get("ID"), "0" ,"ok");
			}
		}catch (Exception e) {
			result = 1;
			// catchOper still writes the row and the log, but its return value is dropped, so
			// callers only see 1.
			catchOper(e, data , orderBean);
		}
		return result;
	}
	
	/**
	 * SDK counterpart of compareCancelForSdk's net version: 9026 without a relation, 9006 when it
	 * is not active, 9025 when the cancellation is earlier than the stored order time; every
	 * failure returns 1.
	 */
	public int compareCancelForSdk(HashMap<String,String> data) throws SQLException {
		int result = 0;
		
		SDKOrderInfo orderInfo = null;
		SdkOrderBean oldOrderBean = null;
		try {
			orderInfo = getSdkOrderInfo(data);
			oldOrderBean = sdkOrderDao.queryOrderList(orderInfo.getUserid(), orderInfo.getCpid(), orderInfo.getProductId());
			
			/** 本地订购关系不存在 **/
			if (oldOrderBean == null) {
				throw new BusinessException("9026", "退订失败，本地无订购");
			}
			orderInfo.setId(oldOrderBean.getId());
			
			String status = oldOrderBean.getStatus();
			if (!status.equals("0")) {
				throw new BusinessException("9006", "已退订，请不要重复退订");
			}
			if (NumberUtils.toLong(data.get("CANCELTIME")) < NumberUtils.toLong(oldOrderBean.getOrdertime())) {
  					throw new BusinessException("9025", "退订时间晚于本地订购时间不处理");
  			}
			
			sdkOrderDao.cancelOrder(orderInfo);
			
			saveSdkLog(orderInfo, "0", "");
			jiYueOrderDao.updataQueryList(data.get("ID"), "0");
		}catch(Exception e) {
			result = 1;
			e.printStackTrace();
			if (e instanceof BusinessException) {
				jiYueOrderDao.updataQueryList(data.get("ID"), ((BusinessException)e).getCode());
				saveSdkLog(orderInfo,((BusinessException)e).getCode(), e.getMessage());
			}
			else {
				jiYueOrderDao.updataQueryList(data.get("ID"), "8000", "系统忙！");
				saveSdkLog(orderInfo, "8000", "系统忙！");
			}
		}
			
		return result;
	}
	
	/**
	 * 
	 * @Title: insertMqOffline 
	 * @Description: 推送订购关系mq
	 * @param @param data
	 * @return void
	 * @throws
	 */
	public void insertMqOffline (HashMap<String,String> data, OrderConfigBean configBean) {
		try{
			// For next-month spids the push is sent only when SYNCSTATUS is "5"; without
			// SYNCSTATUS in the map, as when AUTHSTATUS skipped processing, nothing is sent.
			if(nextMonthEffectService.hasNextMonthBusi(data.get("SPID"))){
				if ("5".equals(data.get("SYNCSTATUS"))) {
					logger.info("能力平台正式表退订操作，推送到mq生成活动关系");
				}else {
					logger.info("能力平台非正式表退订操作，不推送到mq");
					return;
				}
			}
			MessagePipe mpipe = new MessagePipe();
	  		mpipe.setHeader("orderoffline");
	  		//父包体
			mpipe.addBody("userid", data.get("USERMOB"));
			mpipe.addBody("province", data.get("PROVINCE"));
			mpipe.addBody("area", data.get("AREA"));
			// updateTime is ORDERTIME for TYPE "0" and CANCELTIME otherwise, in the request's own
			// format.
			if (data.get("TYPE").equals("0")) {
				mpipe.addBody("orderType", "0");
				mpipe.addBody("updateTime", data.get("ORDERTIME"));
			}else {
				mpipe.addBody("orderType", "1");
				mpipe.addBody("updateTime", data.get("CANCELTIME"));
			}
			mpipe.addBody("cpid", configBean.getCpid());
			mpipe.addBody("spid", configBean.getSpid());
			mpipe.addBody("channel", "jypt");
			mpipe.addBody("activated", "2");
	  		messageService.sendMessage(mpipe);
		}catch (Exception e) {
			// Queue failures are only logged and do not change doLocalData's result.
			e.printStackTrace();
			logger.error("推送队列出现异常，" + e.getMessage());
		}
  	}

	/**
	 * 
	 * @Title: insertSmsMq 
	 * @Description: 推送短信
	 * @param @param userid
	 * @param @param channel 渠道
	 * @return void
	 * @throws
	 */
	public void insertSmsMq(String userid , String channel, OrderConfigBean orderConfigBean) {
		
  		// Sends through messageService rather than over HTTP, with style "5" and order type "0".
  		// Unlike insertSmsMq1 it catches nothing, so a failure propagates into doLocalData and
  		// turns the result into 8000.
  		MessagePipe mpipe = new MessagePipe();
  		mpipe.setHeader("cssms");
  		//父包体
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
}
