/*
 * Turns billing-channel order and cancel notifications (VacOrderBean) into local order rows,
 * activity-table rows, billing-period rows, order logs and message-queue posts. handle is the
 * entry point. It sends one cpid to handlecctv. For other cpids it first checks a province
 * restriction, then runs order or cancel against the net order table, followed by activite or
 * cancelActivite on the activity table. order and cancel compare the stored status and timestamps
 * before writing, and they write an OrderLog in their finally blocks. For ordertype "1", order
 * charges through vacorder before saving. Outcomes reach callers as BusinessException codes copied
 * onto the input bean, with "8000" for any other exception.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.VacOrderBean;
import com.meltano.process.bean.VipAccountBean;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.NetOrderDao;
import com.meltano.process.dao.PreOrderDao;
import com.meltano.process.dao.VacActiveDao;
import com.meltano.process.dao.VacControlDao;
import com.meltano.process.dao.VacSyncOrderDao;
import com.meltano.process.dao.WhiteDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.EcbUtils;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.process.util.VacUtil;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VacOrderService {

	/**
	 * Base URL for cancel15, read from the system property vac.cancelurl when set. cancel15
	 * appends "userid=..." directly, so the value must already end with "?" or "&", as the default
	 * does.
	 */
	private static final String CANCELURL = System.getProperty("vac.cancelurl", "http://10.199.99.147:8092/videoif/cancelOrder.do?");
	/**
	 * Named log that receives a JSON snapshot of every bean that handle or handlecctv processes,
	 * including its final resultcode and errorinfo.
	 */
	private Logger logger = Logger.getLogger("vacorder");
	private Logger log = Logger.getLogger(VacOrderService.class);
	
	@Autowired
	private NetOrderDao netOrderDao;
	@Autowired
	private PreOrderDao preOrderDao;
	@Autowired
	private ActivityConfigDao activityConfigDao;
	
	@Autowired
	private VacActiveDao vacActiveDao;
	@Autowired
	private WhiteDao whiteDao;
	@Autowired
	private VacControlDao vacControlDao;
	@Autowired
	private CctvOrderService cctvOrderService;
	@Autowired
	private VacSyncOrderDao vacSyncOrderDao;
	
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private ComOrderService comOrderService;
	
	/**
	 * Orders or cancels, creates the billing-period row, then calls cctvOrderService.handle.
	 * Unlike handle, it has no province check and no activity-table step. Returns 0 on success and
	 * 1 on any exception. The bean's result fields are set in finally, so the JSON log always
	 * records the outcome.
	 */
	public int handlecctv(VacOrderBean vacOrderBean) {
		int result = 0;
		String resultcode = "0";
		String errorinfo = "";
		try {
			 
			//先执行订购关系
			if(vacOrderBean.getOrderstatus().equals("0")) {
				NetOrderBean netOrderBean=getNetOrderInfo(vacOrderBean,"0");
    			order(netOrderBean,vacOrderBean.getOrdertype());
			}else {
    			NetOrderBean netOrderBean=getNetOrderInfo(vacOrderBean,"1");
    			cancel(netOrderBean);
    		}
			
			//处理用户信息数据 
			OrderBean orderBean=new OrderBean();
			orderBean.setUserid(vacOrderBean.getUserid());
			orderBean.setCpid(vacOrderBean.getCpid());
			orderBean.setSpid(vacOrderBean.getSpid());
			orderBean.setProvince(vacOrderBean.getProvince());
			orderBean.setArea(vacOrderBean.getArea());
			// handaccount catches all of its own exceptions, so a billing-period failure never
			// stops cctvOrderService.handle.
			handaccount(vacOrderBean);
			
			cctvOrderService.handle(orderBean);
		}catch (Exception e) {
			 log.error(vacOrderBean.getUserid(),e);
			resultcode = "8000";
			errorinfo = "系统忙！";
			// A BusinessException's code and message replace the generic "8000" busy reply. Any
			// other exception keeps the generic values.
			if (e instanceof BusinessException) {
				resultcode = (((BusinessException) e).getCode());
				errorinfo = (((BusinessException) e).getMessage());
			}
			result =  1;
		} finally {
			vacOrderBean.setResultcode(resultcode)	;
			vacOrderBean.setErrorinfo(errorinfo);
			logger.info(JsonUtil.objectToJson(vacOrderBean));
		}
		return result;
	}
	
	/**
	 * The month key is the first six characters of the yyyyMMddHHmmss ordertime, that is yyyyMM. A
	 * row with activity type 8 is inserted only when findAccount finds none for this user, spid,
	 * cpid and month, and only for orders. Cancels never create one. Any exception, such as a null
	 * or short ordertime on a cancel, is logged and swallowed.
	 */
	private void handaccount(VacOrderBean vacOrderBean) {
		try {
			String monthtime=vacOrderBean.getOrdertime().substring(0, 6);
			Integer count =comOrderService.findAccount(vacOrderBean.getUserid(),vacOrderBean.getSpid(),vacOrderBean.getCpid(),8,monthtime);
			if(count>0) {
				logger.info("该月已生成账期数据"+vacOrderBean.getUserid()+"=="+vacOrderBean.getSpid()+"=="+monthtime);
			}else {
				if(vacOrderBean.getOrderstatus().equals("0")) {
					log.info("订购生成账期开始"+vacOrderBean.getUserid());
					 String directype=comOrderService.getDirectype(vacOrderBean.getSpid());
					 VipAccountBean vipaccount=new VipAccountBean();
					 vipaccount.setActivitytype("8");
					 vipaccount.setUserid(vacOrderBean.getUserid());
					 vipaccount.setCpid(vacOrderBean.getCpid());
					 vipaccount.setSpid(vacOrderBean.getSpid());
					 // The first-month flag is "1" only when the spid's directype equals "3";
					 // otherwise it is the empty string.
					 vipaccount.setIsfirstmonth("3".equals(directype)?"1":"");
					 vipaccount.setMonthtime(monthtime);
					 comOrderService.insertVipAccount(vipaccount);
				}
			} 
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("生成账期失败"+vacOrderBean +"==>"+e.getMessage());
			log.info("生成账期失败"+vacOrderBean +"==>"+e.getMessage());
		}
	}
	
	/**
	 * Main entry point, returning 0 on success and 1 on failure, with the outcome also written
	 * onto the bean. The cpid that handlecctv covers is delegated whole, and its result is
	 * returned unchanged.
	 */
	public int handle(VacOrderBean vacOrderBean) {
		
		int result = 0;
		String resultcode = "0";
		String errorinfo = "";

		if (vacOrderBean.getCpid().equals("cctv")) {
			 result = handlecctv(vacOrderBean);
		} else {
			try {
				// The province check only runs for orders (orderstatus "0") with a non-empty
				// province, so cancels are never restricted. Orders with ordertype "1" use one
				// product code; all other orders use the other. When canOrder returns true, the
				// order is refused with 9069.
				if (vacOrderBean.getOrdertype().equals("1") && vacOrderBean.getOrderstatus().equals("0")) {
					if(StringUtils.isNotEmpty(vacOrderBean.getProvince())){
						if(vacSyncOrderDao.canOrder(vacOrderBean.getProvince(), "8000652500")){
							throw new BusinessException("9069", vacOrderBean.getProvince() + "省份被限制", new String[0]);
						}
					}
					
				} else {
					if(StringUtils.isNotEmpty(vacOrderBean.getProvince()) && vacOrderBean.getOrderstatus().equals("0") ){
						if(vacSyncOrderDao.canOrder(vacOrderBean.getProvince(), "8000650900")){
							throw new BusinessException("9069", vacOrderBean.getProvince() + "省份被限制", new String[0]);
						}
					}
				}
				if (vacOrderBean.getOrderstatus().equals("0")) {
					// Looks up the user's record for the same cpid under spid "6". Its status
					// picks the path. Null, "2" or "1" orders directly. "0" calls cancel15 first,
					// only for ordertype "1", then orders. Any other status skips order, but
					// activite still runs.
					NetOrderBean orderBeanfor15=netOrderDao.findOrder(vacOrderBean.getCpid(),"6", vacOrderBean.getUserid());
					NetOrderBean netOrderBean = getNetOrderInfo(vacOrderBean,"0");
					
					if(orderBeanfor15==null||orderBeanfor15.getStatus().equals("2")) {
						order(netOrderBean,vacOrderBean.getOrdertype());
					}else if(orderBeanfor15.getStatus().equals("0")) {
						//执行一次退订接口
						if (vacOrderBean.getOrdertype().equals("1")) {
							// On failure, cancel15 itself writes the activity record and then
							// throws, so order is not reached.
							cancel15(netOrderBean);
						}
						order(netOrderBean,vacOrderBean.getOrdertype());
					}else if(orderBeanfor15.getStatus().equals("1")) {
						order(netOrderBean,vacOrderBean.getOrdertype());
					}
					
					// Reached only if the order step did not throw. A rejected order therefore
					// leaves the activity table untouched.
					activite(netOrderBean);
				} else {
					NetOrderBean netOrderBean = getNetOrderInfo(vacOrderBean,"1");
					// cancel runs first; if it throws, cancelActivite is skipped and the activity
					// row stays ordered.
					cancel(netOrderBean);// 本地退订
					cancelActivite(netOrderBean);// 活动表退订
				}
			} catch (Exception e) {
				 log.error(vacOrderBean.getUserid(),e);
				resultcode = "8000";
				errorinfo = "系统忙！";
				if (e instanceof BusinessException) {
					resultcode = (((BusinessException) e).getCode());
					errorinfo = (((BusinessException) e).getMessage());
				}
				result =  1;
			} finally {
				vacOrderBean.setResultcode(resultcode)	;
				vacOrderBean.setErrorinfo(errorinfo);
				logger.info(JsonUtil.objectToJson(vacOrderBean));
			}
		}
		return result;
	}
	
	/**
	 * vactype "0" selects the first cpid/spid pair; any other value selects the second. When
	 * vacControlDao.isOrder reports an existing charge, it throws 8002 before the try, so that
	 * case is not logged. White-listed users are not charged and the result stays "0". A VAC
	 * result of "0" counts as success and is recorded with saveOrde. An exception becomes "8000".
	 * Every attempt that enters the try is logged by saveNetLog20.
	 */
	public String vacorder(String userid,String vactype) throws Exception {
		String result="0";
		if((vactype.equals("0")&&vacControlDao.isOrder(userid,"tencent", "84"))||(vactype.equals("1")&&vacControlDao.isOrder(userid, "cctv", "10081"))){
			throw new BusinessException("8002","本月重复扣费",new String[0]);
		}
		try {
			if(vactype.equals("0")) {
				if(!whiteDao.isWhiteUser(userid, "tencent")) {
					result = VacUtil.vac(userid, "88226", "8000650900", "0");
					
					if(result.equals("0")) {
						vacControlDao.saveOrde(userid,"tencent", "84");
					}
				}
			}else {
				if(!whiteDao.isWhiteUser(userid, "cctv")) {
					result = VacUtil.vac(userid, "88226", "8000653500", "0");
					if(result.equals("0")) {
						vacControlDao.saveOrde(userid,"cctv", "10081");
					}
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
			result="8000";
			
		}finally {
			saveNetLog20(userid,result,vactype);
		}  
		return result ;
	}
	
	/**
	 * Needs an activity config for the cpid and spid, or it throws 9030. With no existing row, it
	 * inserts one. With an existing row, it refuses orderstatus "0" (9031) or a stored canceltime
	 * numerically later than the new ordertime (9032). Otherwise it reuses the row id and updates,
	 * keeping the old vip fields. NumberUtils.toLong gives 0 for null or non-numeric text, so a
	 * missing canceltime never blocks.
	 */
	public void activite(NetOrderBean netOrderBean) throws Exception {
		ActivityConfigBean	activityConfigBean=activityConfigDao.findByCallerhead(netOrderBean.getCpid(),netOrderBean.getSpid(),"");
		if(activityConfigBean==null) {
			throw new BusinessException("9030","非活动产品或者活动结束",new String[0]);
		}
		OrderBean oldbean=vacActiveDao.existUser(netOrderBean.getUserid(),netOrderBean.getCpid(),netOrderBean.getSpid());
		 
		if (oldbean == null) {
			vacActiveDao.insertBeans(getBusBean(netOrderBean,null));
		} else {
			if(oldbean.getOrderstatus().equals("0")){
				throw new BusinessException("9031","腾讯20元产品,活动表已订购",new String[0]);
			}else if(NumberUtils.toLong(oldbean.getCanceltime())>NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
				throw new BusinessException("9032","腾讯20元产品,活动表退订>订购",new String[0]);
			}else {
				netOrderBean.setId(oldbean.getId());
				vacActiveDao.update(getBusBean(netOrderBean,oldbean));
			}
		}
	} 
	
	/**
	 * Mirrors activite for cancels. It needs an existing row (else 9035) that is not already
	 * cancelled, i.e. orderstatus "1" (9031). The stored ordertime must not exceed the cancel
	 * time; equal times pass. getBusBean receives null here, so the cancel update bean carries no
	 * vip fields.
	 */
	public void cancelActivite(NetOrderBean netOrderBean) throws Exception {
		ActivityConfigBean	activityConfigBean=activityConfigDao.findByCallerhead(netOrderBean.getCpid(),netOrderBean.getSpid(),"");
		if(activityConfigBean==null) {
			throw new BusinessException("9030","非活动产品或者活动结束",new String[0]);
		}
		OrderBean oldbean=vacActiveDao.existUser(netOrderBean.getUserid(),netOrderBean.getCpid(),netOrderBean.getSpid());
		if(oldbean==null) {
			throw new BusinessException("9035","腾讯20元产品,活动表无订购",new String[0]);
		}else if(oldbean.getOrderstatus().equals("1")){
			throw new BusinessException("9031","腾讯20元产品,活动表已退订",new String[0]);
		}else  if(NumberUtils.toLong(oldbean.getOrdertime())>NumberUtils.toLong(netOrderBean.getCanceltimestr())){
			throw new BusinessException("9032","腾讯20元产品,活动表订购>退订",new String[0]);
		}else {
			netOrderBean.setId(oldbean.getId());
			vacActiveDao.cancelUpdate(getBusBean(netOrderBean,null));
		}
	}
	
	/**
	 * The id is copied from netOrderBean, so callers set it first when updating an existing row.
	 * Vip status and time are copied only when oldbean is given.
	 */
	public  OrderBean getBusBean(NetOrderBean netOrderBean, OrderBean oldbean) {
		OrderBean bean = new OrderBean();
		bean.setId(netOrderBean.getId());
		bean.setUserid(netOrderBean.getUserid());
		bean.setCpid(netOrderBean.getCpid());
		bean.setSpid(netOrderBean.getSpid());
		bean.setProvince(netOrderBean.getProvince());
		bean.setArea(netOrderBean.getArea());
		bean.setOrdertime(netOrderBean.getOrdertimestr());
		bean.setChannel(netOrderBean.getOrderchannel());
		bean.setCanceltime(netOrderBean.getCanceltimestr());
		if (oldbean != null) {
			bean.setVipstatus(oldbean.getVipstatus());
			bean.setViptime(oldbean.getViptime());
		}
		return bean;
	} 
	
	/**
	 * Sends a GET with the DES-encoded, URL-encoded userid, the cpid, apptype=2 and channel=vac,
	 * passing 6000 as URLUtil's timeout. If the request throws, it calls activite and then throws
	 * 9910. If the JSON resultcode is not "0", it calls activite and then throws 9909. In both
	 * cases the activity record is written even though the caller skips the order.
	 */
	public void cancel15(NetOrderBean netOrderBean) throws Exception {
		String url = CANCELURL;
		url = url + "userid=" + URLEncoder.encode(DesUtil.encode(netOrderBean.getUserid(), "CHANGEME"), "utf-8");
		url = url + "&cpid=" + netOrderBean.getCpid();
		url = url + "&apptype=2";
		url = url + "&channel=vac";
		String result = "";
		try {
			result = URLUtil.get(url, 6000);
		}catch(Exception e) {
			activite(netOrderBean);
			throw new BusinessException("9910", "腾讯20元产品，调用15元退订接口失败",new String[0]);
		}
		Map<?, ?> map = JsonUtil.jsonToMap(result);
		if (!map.get("resultcode").equals("0")) {
			activite(netOrderBean);
			throw new BusinessException("9909", "腾讯20元产品，15元退订失败",new String[0]);
		}
	}
	

	/**
	 * Rejects an order (status "0") when a pre-order row is still active (9905). Also rejects one
	 * whose ordertime is strictly earlier than the cancel time of a cancelled pre-order row
	 * (9907). Everything else, including equal times, is passed to preOrderDao.order.
	 */
	public void preOrder(NetOrderBean netOrderBean) throws Exception {
		NetOrderBean preOrderBean = preOrderDao.existUser(netOrderBean.getUserid(), netOrderBean.getCpid(), netOrderBean.getSpid());
		if (preOrderBean != null && preOrderBean.getStatus().equals("0") && netOrderBean.getStatus().equals("0")) {
			throw new BusinessException("9905", "腾讯20元产品，已预订购",new String[0]);
		}else if (preOrderBean != null && preOrderBean.getStatus().equals("1")&& netOrderBean.getStatus().equals("0")&&(NumberUtils.toLong(netOrderBean.getOrdertimestr())<NumberUtils.toLong(preOrderBean.getCanceltimestr()))) {
			throw new BusinessException("9907", "腾讯20元产品，预订购晚于本地预退订",new String[0]);
		}else {
			preOrderDao.order(netOrderBean);
		}
	}
	
	/**
	 * Rejects a cancel when there is no local order (9901) or the order is not active (9902). Also
	 * rejects when the stored ordertime is at or after the cancel time (9902), so equal times are
	 * refused. Otherwise it cancels locally and posts a notice of type "1". The error code and
	 * info are captured before the rethrow, so the finally log records the real outcome. An
	 * SQLException from logging is only printed.
	 */
	public void cancel(NetOrderBean netOrderBean) throws Exception {
		String errorcode = "0";
		String errorinfo = "";
		try {
			NetOrderBean oldOrderBean=netOrderDao.findOrder(netOrderBean.getCpid(),netOrderBean.getSpid(), netOrderBean.getUserid());
			if (oldOrderBean == null) {
				if("cctv".equals(netOrderBean.getCpid())){
					throw new BusinessException("9901", "CCTV12元0元产品，本地无订购",new String[0]);
				}else {
					throw new BusinessException("9901", "腾讯20元0元产品，本地无订购", new String[0]);
				}
				
				
			} else if (!oldOrderBean.getStatus().equals("0")) {
				if("cctv".equals(netOrderBean.getCpid())){
					throw new BusinessException("9902", "CCTV12元0元产品，本地已退订",new String[0]);
				}else {
					throw new BusinessException("9902", "腾讯20元0元产品，本地已退订",new String[0]);
				}
			} else if (NumberUtils.toLong(oldOrderBean.getOrdertimestr()) >= NumberUtils.toLong(netOrderBean.getCanceltimestr())) {
				if("cctv".equals(netOrderBean.getCpid())){
					throw new BusinessException("9902", "CCTV12元0元产品，vac退订时间早于本地订购时间",new String[0]);
				}else {
					throw new BusinessException("9902", "腾讯20元0元产品，vac退订时间早于本地订购时间",new String[0]);
				}
			} else {
				netOrderDao.cancelOrder(netOrderBean);
				inserSmstMq(netOrderBean,"1");
			}
		} catch (Exception e) {
			errorcode = "8000";
			errorinfo = "系统忙";
			if (e instanceof BusinessException) {
				errorcode = (((BusinessException) e).getCode());
				errorinfo = (((BusinessException) e).getMessage());
			}
			throw e;
		} finally {
			try { 
				saveNetLog(netOrderBean,errorcode, errorinfo, "1");
			} catch (SQLException e) { 
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * ordertype "1" for that cpid is refused with 9904. The vacOrder flag starts true. It turns
	 * false only when the old record has status "1", passes the time check, and has a null
	 * cancelchannel or one other than "lvac" or "ecb". A status "2" record still charges. Example:
	 * old canceltime 100 with new ordertime 100 gives 9902; with 101 it proceeds.
	 */
	public void order(NetOrderBean netOrderBean,String ordertype) throws Exception {
		String errorcode = "0";
		String errorinfo = "";
		try {
			if (netOrderBean.getCpid().equals("cctv")&&ordertype.equals("1")) {
				throw new BusinessException("9904", "0元订购不处理", new String[0]);
			}
			boolean vacOrder = true;// 判断是否vac计费
			NetOrderBean oldOrderBean = netOrderDao.findOrder(netOrderBean.getCpid(),netOrderBean.getSpid(), netOrderBean.getUserid());
			if (oldOrderBean != null) {
				if (oldOrderBean.getStatus().equals("0")&& netOrderBean.getStatus().equals("0")) {
					throw new BusinessException("9901", "vac重复订购", new String[0]);
				} else if ((oldOrderBean.getStatus().equals("1")||oldOrderBean.getStatus().equals("2")) && netOrderBean.getStatus().equals("0")) {
					
					if (NumberUtils.toLong(oldOrderBean.getCanceltimestr()) >= NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
						throw new BusinessException("9902", "vac订购时间晚于本地退订时间", new String[0]);
					} else if(oldOrderBean.getStatus().equals("1")){
						if(oldOrderBean.getCancelchannel()!=null){
							if(!oldOrderBean.getCancelchannel().equals("lvac")&&!oldOrderBean.getCancelchannel().equals("ecb")){
								vacOrder = false;
							}
						}else{
							vacOrder = false;
						}
					}
				}
			}
			// For ordertype "1", an exception from the EcbUtils query on that cpid/spid pair
			// aborts before any charge. The charge must then succeed before the local order is
			// saved. A non-"0" charge result becomes the BusinessException code.
			if(ordertype.equals("1")){
				if(netOrderBean.getCpid().equals("tencent")&&netOrderBean.getSpid().equals("84")){
					EcbUtils.queryEcb(netOrderBean.getCpid(),netOrderBean.getSpid(),netOrderBean.getProvince(),netOrderBean.getUserid());
				}
				// 必须vac先计费
				if(vacOrder){
					// The cpid compared here maps to vactype "0"; every other cpid maps to "1".
					String result=vacorder(netOrderBean.getUserid(),netOrderBean.getCpid().equals("tencent")?"0":"1");
					if(!result.equals("0")) {
						throw new BusinessException(result, netOrderBean.getCpid().equals("tencent")?"腾讯20元产品，扣费20元失败":"CCTV12元产品，扣费12元失败",new String[0]);
					}	
				}
				netOrderDao.order(netOrderBean);
			}else{
				// For other ordertypes, the local order is still saved when the query throws, and
				// then the exception is rethrown. The caller sees an error and no notices are
				// posted.
				if(netOrderBean.getCpid().equals("tencent")&&netOrderBean.getSpid().equals("84")){
					try {
						EcbUtils.queryEcb(netOrderBean.getCpid(),netOrderBean.getSpid(),netOrderBean.getProvince(),netOrderBean.getUserid());
					}catch(Exception e) {
						netOrderDao.order(netOrderBean);
						throw e;
					}
				}
				netOrderDao.order(netOrderBean);
			}
			// The order notice goes out only for ordertype "0"; the SMS notice is posted for both
			// types.
			if(ordertype.equals("0")){
				inserOrderMq(netOrderBean);
			}
			
			inserSmstMq(netOrderBean,"0");
		} catch (Exception e) {
			errorcode = "8000";
			errorinfo = "系统忙";
			if (e instanceof BusinessException) {
				errorcode = (((BusinessException) e).getCode());
				errorinfo = (((BusinessException) e).getMessage());
			}
			throw e;
		} finally {
			try { 
				// For ordertype "1", errorinfo is overwritten with fixed text. On failure, the log
				// therefore stores the marker instead of the exception message, but keeps the
				// error code.
				if (ordertype.equals("1") && errorcode.equals("0")) {
					errorinfo = "受理成功（预受理0元）";
				} else if (ordertype.equals("1")) {
					errorinfo = "（预受理0元）";
				}
				saveNetLog(netOrderBean,errorcode, errorinfo, "0");
			} catch (SQLException e) { 
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Logs one charge attempt with fixed values: orderstatus 3, status 0, ordertype and channel
	 * "vac". The errorcode is the raw charge result. cpid and spid follow vactype the same way
	 * vacorder does.
	 */
	public void saveNetLog20(String userid,String result,String vactype) throws SQLException {
		OrderLog orderLog =new OrderLog ();
		orderLog.setApptype("");
		orderLog.setOrderstatus(3);
		orderLog.setStatus(0);
		if(vactype.equals("0")) {
			orderLog.setCpid("tencent");
			orderLog.setSpid("84");
			orderLog.setErrorinfo(result.equals("0")?"腾讯20元扣费成功":"腾讯20元扣费失败");
		}else {
			orderLog.setCpid("cctv");
			orderLog.setSpid("10081");
			orderLog.setErrorinfo(result.equals("0")?"CCTV12元扣费成功":"CCTV12元扣费失败");
		}
	    
		orderLog.setIsexperience(0);
		orderLog.setOrdertype("vac");
		orderLog.setProvince("");
		orderLog.setArea("");
		orderLog.setUserid(userid);
		orderLog.setErrorcode(result);
		orderLog.setChannel("vac");
		netOrderDao.addOrderLog(orderLog);
	}
	
	/**
	 * The bean's status must be a numeric string, because Integer.valueOf throws on anything else.
	 * ordertype "0" logs the order channel; any other value logs the cancel channel.
	 */
	public void saveNetLog(NetOrderBean orderInfo,String errorcode ,String errorinfo,String ordertype) throws SQLException {
		OrderLog orderLog =new OrderLog ();
		orderLog.setApptype(orderInfo.getApptype());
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
		if(ordertype.equals("0")) {
			orderLog.setChannel(orderInfo.getOrderchannel());
		}else {
			orderLog.setChannel(orderInfo.getCancelchannel());
		}
		netOrderDao.addOrderLog(orderLog);
	}
	
	/**
	 * type "0" builds an order: status "0", parsed ordertime, the input channel as order channel,
	 * VAC_ORDER. Any other type builds a cancel: status "1", canceltime, cancel channel,
	 * VAC_CANCEL_ORDER. The time must be exactly yyyyMMddHHmmss, or DateUtils.parseDate throws and
	 * the caller's catch reports it.
	 */
	public NetOrderBean getNetOrderInfo(VacOrderBean vacOrderBean,String type) throws Exception {
		NetOrderBean netOrderBean=new NetOrderBean();
		netOrderBean.setUserid(vacOrderBean.getUserid());
		netOrderBean.setCpid(vacOrderBean.getCpid());
		netOrderBean.setSpid(vacOrderBean.getSpid());
		netOrderBean.setProvince(vacOrderBean.getProvince());
		netOrderBean.setArea(vacOrderBean.getArea()); 
		netOrderBean.setStaffid(vacOrderBean.getStaffid());
		netOrderBean.setDepartid(vacOrderBean.getDepartid());
		if(type.equals("0")) {
			netOrderBean.setStatus("0");
			netOrderBean.setOrdertime(DateUtils.parseDate(vacOrderBean.getOrdertime(),new String[]{"yyyyMMddHHmmss"}));
			netOrderBean.setOrderchannel(vacOrderBean.getChannel());
			netOrderBean.setOrderstatus(NetOrderBean.VAC_ORDER);
		}else {
			netOrderBean.setStatus("1");
			netOrderBean.setCanceltime(DateUtils.parseDate(vacOrderBean.getCanceltime(),new String[]{"yyyyMMddHHmmss"}));
			netOrderBean.setCancelchannel(vacOrderBean.getChannel());
			netOrderBean.setOrderstatus(NetOrderBean.VAC_CANCEL_ORDER);
		}
		return netOrderBean;
	}
	
	/**
	 * Posts only for the cpid compared here. The JSON has type "vacorder" and goes to the URL
	 * stored under the dictionary key mqReciveUrl. Any failure is printed and swallowed, so the
	 * already-saved order is not affected.
	 */
	public  void  inserOrderMq(NetOrderBean netOrderBean) {
		
		try {
			if(netOrderBean.getCpid().equals("cctv")){
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", netOrderBean.getUserid());
			    map.put("cpid", netOrderBean.getCpid());
			    map.put("spid",netOrderBean.getSpid() );
			    map.put("status", "0");
			    map.put("ordertime",netOrderBean.getOrdertimestr() );
			    map.put("channel", netOrderBean.getOrderchannel());
			    map.put("type", "vacorder");
			    URLUtil.post(dictionaryDao.getValue("mqReciveUrl"),JsonUtil.objectToJson(map));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Posts only for the cpid compared here. type "0" becomes style "7" and anything else becomes
	 * style "8", with message type "cssms". Failures are printed and never reach order or cancel.
	 */
	public void inserSmstMq(NetOrderBean netOrderBean,String type) {
		try {
			if(netOrderBean.getCpid().equals("tencent")){
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", netOrderBean.getUserid());
			    map.put("cpid", netOrderBean.getCpid());
			    map.put("spid",netOrderBean.getSpid() );
			    map.put("result", "0");
			    map.put("channel", "");
			    if(type.equals("0")) {
			    	map.put("style", "7");
			    }else {
			    	map.put("style", "8");
			    }
			    map.put("times", "");
			    map.put("orderType", "");
			    map.put("type", "cssms");
			    URLUtil.post(dictionaryDao.getValue("mqReciveUrl"),JsonUtil.objectToJson(map));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
}
