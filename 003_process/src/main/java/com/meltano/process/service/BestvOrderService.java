/*
 * Records a user's order or cancellation for an activity, keyed by user, cpid and spid. order
 * inserts a first-time user with flow status 8 and VIP status 2. An existing user is updated in
 * place only when exactly one stored row exists with the same activity type and that row is not
 * already an order (type 0). cancel requires exactly one stored row of order type 0 and marks it
 * cancelled.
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
public class BestvOrderService {
	private static Logger log = Logger.getLogger(BestvOrderService.class);
	@Autowired
	private NewYearActiveDao newYearctiveDao;
	/**
	 * 
	 * <p>Description: 本地处理</p>
	 * <p>@param orderBean
	 * <p>@throws BusinessException </p>
	 * <p>@see void</p>
	 */
	public void order(OrderBean orderBean) throws Exception{
		/*整个逻辑
		 *1.本地有该用户，且该用户数只有一条时，则更新本次关联字段
		 *2.本地无该用户，则新增记录
		 */
		List<OrderBean> oldOrderBeans = newYearctiveDao.existUserBestv(orderBean.getUserid(),orderBean.getCpid(),orderBean.getSpid());
		log.info("oldOrderBeans数目："+oldOrderBeans.size());
		// Both the insert and the update paths carry this uncharged flag.
		orderBean.setIscharge("2");//未计费
		if(oldOrderBeans==null||oldOrderBeans.size()==0){
			orderBean.setFlowstatus("8");
			orderBean.setVipstatus("2");//首次订购不能获取vip状态
			newYearctiveDao.insertBeansBestv(orderBean);
		}else if(oldOrderBeans.size()==1&&oldOrderBeans.get(0).getActiveType() == orderBean.getActiveType()){
			OrderBean oldOrderBean = oldOrderBeans.get(0);
			if(oldOrderBean.getOrderType().equals("0")){
				throw new BusinessException("9040","队列入库失败，重复订购");
			}
			orderBean.setId(oldOrderBean.getId());//更新原记录
			// Both times are compared as numbers, and non-numeric values become 0. Example: stored
			// end 20 and update 15 keep the old VIP status, while stored end 10 resets it to 2.
			if(NumberUtils.toLong(oldOrderBean.getEndtime()) >= NumberUtils.toLong(orderBean.getUpdateTime())){//老用户订购，或退订订购，vip状态不变
				orderBean.setVipstatus(oldOrderBean.getVipstatus());
				newYearctiveDao.UpdateRelationsBestv(orderBean);
			}else{
				//端到端重新 订购，重置vip
				orderBean.setVipstatus("2");
				newYearctiveDao.UpdateRelationsBestv(orderBean);
			}
		}
	}
	/**
	 * 
	 * <p>Description: 本地处理</p>
	 * <p>@param orderBean
	 * <p>@throws BusinessException </p>
	 * <p>@see void</p>
	 */
	public void cancel(OrderBean orderBean) throws Exception{
		/*整个逻辑
		 *1.本地有该用户，且该用户数只有一条时，则更新本次关联字段
		 *2.本地无该用户，记为退订失败
		 */
		List<OrderBean> oldOrderBeans = newYearctiveDao.existUserBestv(orderBean.getUserid(),orderBean.getCpid(),orderBean.getSpid());
		if(oldOrderBeans==null||oldOrderBeans.size()==0){
			throw new BusinessException("9041", "退订失败，活动无该用户");
		}else if(oldOrderBeans.size()==1){
			OrderBean oldOrderBean = oldOrderBeans.get(0);
			if(!oldOrderBean.getOrderType().equals("0")){
				throw new BusinessException("9042","队列入库失败，重复退订");
			}
			orderBean.setId(oldOrderBean.getId());
			newYearctiveDao.cancelOrderBestv(orderBean);
		}
		
	}
	
}
