/*
 * Records subscribe and unsubscribe events in an activity queue keyed by user, cpid and spid. Both
 * order and cancel first look up an existing queue entry through ActiveDao.existUser and branch on
 * whether one is found. order sets the flow status from the update time, the old cancel time and
 * SysDao's last-day value, then inserts a new entry or updates the old one. cancel rejects
 * repeated or out-of-order cancellations, then carries the earlier order's id, time and user type
 * into ActiveDao.cancelOrder. Each rejection is a BusinessException with a code.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.ActiveDao;
import com.meltano.process.dao.SysDao;

import java.util.Date;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OrderService {
	
	@Autowired
	private ActiveDao activeDao;
	
	@Autowired
	private SysDao sysDao;
	
	public void order(OrderBean orderBean) throws Exception{ 
		/**判断用户队列里是否存在 已判断用户类型***/
		OrderBean oldOrderBean = activeDao.existUser(orderBean.getUserid(), orderBean.getCpid(), orderBean.getSpid());
		if(oldOrderBean!=null){
		// An existing entry passes only when its user type is "2" and its order type is "3". Any
		// other existing entry means the user already took part, so the order is rejected with
		// code 9030.
		if(!(oldOrderBean.getUsertype().equals("2")&&oldOrderBean.getOrderType().equals("3"))){
			throw new BusinessException("9030","队列入库失败，已参加过活动");
		}
		}
		/**判断用户状态过期还是有效**/
		orderBean.setIscharge("2");
		String lastDay = sysDao.getLastDay();//上月最后一天
		if(oldOrderBean==null){//新用户
			 
			 // The first eight characters of the yyyyMMddHHmmss update time are its day. A day
			 // equal to lastDay gets status 4; any other day gets status 1.
			 if(orderBean.getUpdateTime().substring(0, 8).equals(lastDay)){
				 orderBean.setFlowstatus("4");//当天订购当天退订
			 }else{
				 orderBean.setFlowstatus("1");
			 }
			 
			//活动队列存储
			activeDao.insertBeans(orderBean);
		}else{
			 orderBean.setVipstatus("2"); 
			 // compareTime is true when the new update time and the stored old cancel time fall in
			 // the same calendar month, and that case wins over the last-day check. A null or
			 // differently formatted time makes parseDate throw, and the exception leaves order.
			 if(compareTime(DateUtils.parseDate(orderBean.getUpdateTime(), new String[]{"yyyyMMddHHmmss"}),DateUtils.parseDate(oldOrderBean.getOldcanceltime(), new String[]{"yyyyMMddHHmmss"}))){
				 orderBean.setFlowstatus("5");//退订当月时仍为新用户
			 }else if(orderBean.getUpdateTime().substring(0, 8).equals(lastDay)){
					orderBean.setFlowstatus("4");//老用户当月第n次订购上月第n次退订 
			 }else{
				 orderBean.setFlowstatus("1");
			 }
			 
			// The stored id and old cancel time are reused so that updateOldUser writes onto the
			// existing row without dropping that time.
			orderBean.setId(oldOrderBean.getId());
			orderBean.setOldcanceltime(oldOrderBean.getOldcanceltime()); 
		    activeDao.updateOldUser(orderBean);
		 
		}
		
		
	}
	
	public void cancel(OrderBean orderBean) throws Exception{
		OrderBean oldOrderBean = activeDao.existUser(orderBean.getUserid(), orderBean.getCpid(), orderBean.getSpid());
		// With no queue entry, the cancellation is stored through insertOldUserBeans instead of
		// being rejected.
		if(oldOrderBean==null){//新用户
			/**记录老用户订单***/
			activeDao.insertOldUserBeans(orderBean);
		}else{
			/**老用户**/
			if(oldOrderBean.getOrderType().equals("3")){
				throw new BusinessException("9034","队列入库失败，老用户重复退订");
			}
			/**更新判断订单状态***/
			if(oldOrderBean.getOrderType().equals("1")){
				throw new BusinessException("9032","队列入库失败，重复退订");
			}else{
				// Times are compared as numbers, and equal times are rejected too.
				// NumberUtils.toLong gives 0 for null or non-numeric text, so a missing new time
				// is rejected with 9033.
				if(NumberUtils.toLong(orderBean.getUpdateTime())<=NumberUtils.toLong(oldOrderBean.getUpdateTime())){
				throw new BusinessException("9033","队列入库失败，退订时间晚于订购时间"); 	
				}
				// The stored update time becomes ordertime, so cancelOrder keeps when the order
				// was placed, together with the row id and user type.
				orderBean.setOldcanceltime(oldOrderBean.getOldcanceltime());
				orderBean.setOrdertime(oldOrderBean.getUpdateTime());
				orderBean.setId(oldOrderBean.getId());
				orderBean.setUsertype(oldOrderBean.getUsertype());
				activeDao.cancelOrder(orderBean); 	
			} 
			 
		}
		
	}
	
	/**
	 * Both dates are compared only by year and month as yyyyMM strings. For example, two times in
	 * the same month on different days give true.
	 */
	private boolean compareTime(Date date1,Date date2){
		String date1Str=DateFormatUtils.format(date1, "yyyyMM");
		String date2Str=DateFormatUtils.format(date2, "yyyyMM");
		if(date1Str.equals(date2Str)){
			return true;
		}else{
			return false;
		} 
    }
}
