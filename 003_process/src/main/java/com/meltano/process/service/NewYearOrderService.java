/*
 * Decides whether an order or cancel request, matched by userid, cpid and spid, may be written to
 * the campaign registry. Each method fetches the matching records through the DAO, then branches
 * on their count and on each record's activeType and orderType. It then writes through the DAO,
 * hands the request to OrderService, or throws a coded BusinessException. When two or more records
 * match, nothing happens for any count other than two.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.NewYearActiveDao;

import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NewYearOrderService {
	
	private static Logger log = Logger.getLogger(NewYearOrderService.class);
	@Autowired
	private OrderService orderService;

	@Autowired
	private NewYearActiveDao newYearctiveDao;
	/**
	 * Stores the order with flowstatus 1 and vipstatus 2 unless a campaign record or an ordinary
	 * order that is still running blocks it.
	 */
	public void order(OrderBean orderBean) throws Exception{

		List<OrderBean> oldOrderBeans = newYearctiveDao.existUser(orderBean.getUserid(),orderBean.getCpid(),orderBean.getSpid());
		log.info("oldOrderBeans数目："+oldOrderBeans.size());
		if((oldOrderBeans == null) || (oldOrderBeans.size() == 0)){ //注册表中不存在该订购用户
			orderBean.setFlowstatus("1");
			orderBean.setVipstatus("2");
			newYearctiveDao.insertBeans(orderBean);
		}
		else {
			log.info("oldOrderBeans.size() == 1" + (oldOrderBeans.size() == 1));
			if(oldOrderBeans.size() == 1){

				OrderBean oldOrderBean = oldOrderBeans.get(0);
				// A campaign record always blocks the order: orderType 0 gives 9040, any other
				// orderType gives 9044.
				if(oldOrderBean.getActiveType() == 1){//活动订购用户
					if(oldOrderBean.getOrderType().equals("0")){
						throw new BusinessException("9040", "队列入库失败，重复订购", new String[0]);
					}else{
						throw new BusinessException("9044", "队列入库失败，已参加过活动", new String[0]);
					}
					
				}else{                        //普通订购用户
					// An ordinary record with orderType 3 is overwritten whatever its end time,
					// keeping its id.
					if(oldOrderBean.getOrderType().equals("3")) //已经退订的用户重新订购
					{
						
						orderBean.setId(oldOrderBean.getId());
						orderBean.setFlowstatus("1");
						orderBean.setVipstatus("2");
						newYearctiveDao.insertBeans(orderBean);
						
					}
					else
					{
						// Compares endtime with the first six characters of the new updateTime as
						// numbers. For example, endtime 123500 against prefix 123456 throws 9045,
						// while endtime 123400 lets the order through. Non-numeric text counts as
						// 0, and an updateTime shorter than six characters throws
						// StringIndexOutOfBoundsException.
						if(NumberUtils.toLong(oldOrderBean.getEndtime()) >= NumberUtils.toLong(orderBean.getUpdateTime().substring(0, 6))){
							throw new BusinessException("9045", "队列入库失败，活动互斥", new String[0]);
							
						}
						else
						{
							orderBean.setId(oldOrderBean.getId());
							orderBean.setFlowstatus("1");
							orderBean.setVipstatus("2");
							newYearctiveDao.insertBeans(orderBean);
						}
					}
				}
			}

			else if(oldOrderBeans.size() == 2){
				OrderBean oldOrderBean = null;
				// If both records have activeType 1, the later one in the list wins.
				for(OrderBean orderBean2 : oldOrderBeans){
					if(orderBean2.getActiveType() == 1){
						oldOrderBean = orderBean2;
					}
				}
				// The id is copied onto the caller's bean before the throw. When neither record is
				// a campaign record, nothing is stored and no error is raised.
				if(oldOrderBean != null){
					orderBean.setId(oldOrderBean.getId());
				throw new BusinessException("9045", "队列入库失败，活动互斥", new String[0]);

				}
			}
		}
	}
	
	/**
	 * Cancels a campaign order that is still active and whose new time is later than its order
	 * time. An ordinary single record goes to OrderService instead.
	 */
	public void cancel(OrderBean orderBean) throws Exception{
		
		List<OrderBean> oldOrderBeans = newYearctiveDao.existUser(orderBean.getUserid(),orderBean.getCpid(),orderBean.getSpid());
		if((oldOrderBeans == null) || (oldOrderBeans.size() == 0)){ //注册表中不存在该退订用户
			throw new BusinessException("9041", "队列入库失败，活动无该退订用户", new String[0]);
		}else{
			if(oldOrderBeans.size() == 1){
				
				OrderBean oldOrderBean = oldOrderBeans.get(0);
				// Only activeType 0 counts as ordinary; any other value takes the campaign path.
				if(oldOrderBean.getActiveType() == 0){  //普通用户
					orderService.cancel(orderBean);
				}
				else{                  //活动用户
					
					if(!oldOrderBean.getOrderType().equals("0")){
						throw new BusinessException("9042", "队列入库失败，重复退订", new String[0]);
					}else{
						// Times are compared as whole numbers, so an equal time is also rejected
						// with 9033.
						if(NumberUtils.toLong(orderBean.getUpdateTime()) <= NumberUtils.toLong(oldOrderBean.getUpdateTime())){
							throw new BusinessException("9033", "队列入库失败，退订时间晚于订购时间", new String[0]);
						}else{
							orderBean.setId(oldOrderBean.getId());
							newYearctiveDao.cancelOrder(orderBean);
						}
					}
				}
			}else if(oldOrderBeans.size() == 2){
				OrderBean oldOrderBean = null;
				for(OrderBean orderBean2 : oldOrderBeans){
					if(orderBean2.getActiveType() == 1){
						oldOrderBean = orderBean2;
					}
				}
					
				if(oldOrderBean == null){
					throw new BusinessException("9041", "队列入库失败，活动无该退订用户", new String[0]);
				}
				// Same checks as the single-record case, but a repeat cancel here reports 9043
				// instead of 9042.
				if(!oldOrderBean.getOrderType().equals("0")){
					throw new BusinessException("9043", "队列入库失败，重复退订", new String[0]);
				}else{
					if(NumberUtils.toLong(orderBean.getUpdateTime()) <= NumberUtils.toLong(oldOrderBean.getUpdateTime())){
						throw new BusinessException("9033", "队列入库失败，退订时间晚于订购时间", new String[0]);
					}else{
						orderBean.setId(oldOrderBean.getId());
						newYearctiveDao.cancelOrder(orderBean);
					}
				}	
			}
		}
			
	}
	
	

}
