/*
 * Applies one queued order or cancel request to the network order table and records the outcome.
 * handle converts the request with trunBean, then sends orderType 0 to compareOrderForNet and
 * anything else to compareCancelForNet. Each of these checks the current network order, calls
 * ecbService, stamps the database time and writes the change. Any exception becomes an error code
 * and text. The finally block then writes the state to the queue row and appends an OrderLog
 * through saveNetLog, with state 3 or 6 for an order and 5 or 7 for a cancel.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.dao.CSactiveDao;
import com.meltano.process.dao.CallerAreacodeDao;
import com.meltano.process.dao.NetOrderDao;
import com.meltano.process.dao.SysDao;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CSorderService {
	private static Logger log = Logger.getLogger(CSorderService.class);
	@Autowired
	private NetOrderDao netOrderDao;
	@Autowired
	private CSactiveDao csActiveDao;
	@Autowired
	private CallerAreacodeDao callerAreacodeDao;
	@Autowired
	private EcbService ecbService;
	@Autowired
	private SysDao sysDao;
	
	public void handle(OrderBean bean){
		NetOrderBean netOrderBean = trunBean(bean);
		if(bean.getOrderType().equals("0")){
			compareOrderForNet(netOrderBean);
		}else{
			compareCancelForNet(netOrderBean);
		}
	}
	
	public NetOrderBean trunBean(OrderBean bean){
		NetOrderBean netOrderBean =  new NetOrderBean();
		netOrderBean.setId(bean.getId());
		netOrderBean.setUserid(bean.getUserid());
		netOrderBean.setCpid(bean.getCpid());
		netOrderBean.setSpid(bean.getSpid());
		// Province and area come from the first seven characters of userid, so a shorter id makes
		// substring throw.
		AreaInfo areaInfo = callerAreacodeDao.findByCallerhead(bean.getUserid().substring(0,7));
		netOrderBean.setProvince(areaInfo.getProvince());
		netOrderBean.setArea(areaInfo.getArea());
		netOrderBean.setApptype("");
		netOrderBean.setIsexperience(0);
		if(bean.getOrderType().equals("0")){//0代表订购
			netOrderBean.setStatus("0");
			netOrderBean.setOrdertype("0");
			netOrderBean.setOrderstatus(NetOrderBean.USER_ORDER);//2：营关
			netOrderBean.setOrderchannel(bean.getChannel());
		}else{
			netOrderBean.setStatus("1");
			netOrderBean.setOrdertype("1");
			netOrderBean.setOrderstatus(NetOrderBean.USER_CANCEL_ORDER);//4：退订
			netOrderBean.setCancelchannel(bean.getChannel());
		}
		return netOrderBean;
	}
	
	public void compareOrderForNet(NetOrderBean bean){
		// On success, errorcode is replaced by whatever ecbService.order returns, and that value
		// is stored and logged.
		String errorcode = "0";
		String errorinfo = "";
		String state = "3";//营关成功
		NetOrderBean oldOrderBean=null;
		try {
			oldOrderBean = netOrderDao.findOrder(bean.getCpid(), bean.getSpid(), bean.getUserid());
			// Only a stored row with status 0 blocks the order; an absent or cancelled row goes on
			// to the ecbService call.
			if(oldOrderBean != null&&oldOrderBean.getStatus().equals("0")){//已经订购
				throw new BusinessException("9010","已订购，请不要重复订购");
			}
			errorcode= ecbService.order(bean.getUserid(), bean.getCpid(), bean.getSpid());
			// The time comes from the database clock, and only after the ecbService call returns,
			// so a failure there leaves the order table unchanged.
			bean.setOrdertime(sysDao.getSysdate());
			netOrderDao.order(bean);
		} catch (Exception e) {
			state = "6";
			log.error(bean.getUserid()+"订购失败:",e);
			// Business errors keep their own code and message, and any other exception becomes
			// 8000. The text is then cut to 200 characters.
			if (e instanceof BusinessException){
				errorcode = ((BusinessException) e).getCode();
				errorinfo = e.getMessage();
			}else{
				errorcode = "8000";
				errorinfo = "系统忙！";
			}
			if (StringUtils.isNotEmpty(errorinfo) && errorinfo.length() > 200)
				errorinfo = errorinfo.substring(0, 200);
		}finally{
			// Both writes run on success and on failure. The queue row is updated before the log,
			// so an SQLException from the update also skips the log; it is only printed, and
			// handle returns normally.
			try {
				csActiveDao.update(bean.getId(), errorcode, errorinfo, state);
				saveNetLog(bean, errorcode, errorinfo, "0");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void compareCancelForNet(NetOrderBean bean){
		String errorcode = "0";
		String errorinfo = "";
		String state = "5";
		NetOrderBean oldOrderBean=null;
		try {
			oldOrderBean = netOrderDao.findOrder(bean.getCpid(), bean.getSpid(), bean.getUserid());
			// A missing row fails with 9026, and a row with any status other than 0 fails with
			// 9006.
			if(oldOrderBean == null){//新用户
				throw new BusinessException("9026","本地无订购");
			}
			if(oldOrderBean != null&&!oldOrderBean.getStatus().equals("0")){//已经退订
				throw new BusinessException("9006","已退订，请不要重复退订");
			}
			//20170621235959之前的数据不用调用退订
			if(oldOrderBean.getOrdertime().compareTo(DateUtils.parseDate("20170621235959", new String[]{"yyyyMMddHHmmss"}))>0){
				errorcode = ecbService.cancelOrder(bean.getUserid(), bean.getCpid(), bean.getSpid(),DateFormatUtils.format(oldOrderBean.getOrdertime(), "yyyyMMddHHmmss"));
			}
			bean.setCanceltime(sysDao.getSysdate());
			netOrderDao.cancelOrder(bean);
		} catch (Exception e) {
			state = "7";//退订失败
			log.error(bean.getUserid()+"退订失败:",e);
			if (e instanceof BusinessException){
				errorcode = ((BusinessException) e).getCode();
				errorinfo = e.getMessage();
			}else{
				errorcode = "8000";
				errorinfo = "系统忙！";
			}
			if (StringUtils.isNotEmpty(errorinfo) && errorinfo.length() > 200)
				errorinfo = errorinfo.substring(0, 200);
		}finally{
			try {
				// Here the log is written before the queue row, so an SQLException from the log
				// also skips the state update.
				saveNetLog(bean, errorcode, errorinfo, "1");
				csActiveDao.update(bean.getId(), errorcode, errorinfo, state);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * ordertype 0 logs the order channel and any other value logs the cancel channel. status goes
	 * through Integer.valueOf, so it must be numeric; trunBean always sets it to 0 or 1.
	 */
	public void saveNetLog(NetOrderBean orderInfo, String errorcode, String errorinfo, String ordertype) throws SQLException {
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype(orderInfo.getApptype());
		orderLog.setChannel(ordertype.equals("0")?orderInfo.getOrderchannel():orderInfo.getCancelchannel());//0订购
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
}
