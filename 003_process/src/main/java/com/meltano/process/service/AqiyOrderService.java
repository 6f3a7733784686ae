/*
 * Builds and saves one activity record per user from that user's order history. handle looks up
 * the stored activity row by user, cpid, spid and activity type. In both branches it first calls
 * getOrderInfo, which reduces the user's order and cancel rows inside the activity window to one
 * status, order time, end time, cancel time and pair of channels. A new user is then inserted. For
 * an existing row, getVipInfo is also run on the stored row, and its VIP status and time are
 * copied back together with the row id before the update. Either helper can throw
 * BusinessException 8010, and then nothing is written.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.AqiyActiveDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AqiyOrderService {
	@Autowired
	private AqiyActiveDao aqiyActiveDao;
	@Autowired
	private ActivityConfigDao activityConfigDao;
	
	public void handle(OrderBean orderBean) throws Exception{
		// activeType is joined to an empty string, so both DAO lookups receive it as text.
		OrderBean activityOrderBean = aqiyActiveDao.existUser(orderBean.getUserid(),orderBean.getCpid(),orderBean.getSpid(),orderBean.getActiveType()+"");
		if(activityOrderBean == null){
			orderBean = getOrderInfo(orderBean);
			aqiyActiveDao.insertBeans(orderBean);
		}else{
			orderBean = getOrderInfo(orderBean);
			OrderBean vipOrderBean = getVipInfo(activityOrderBean);
			orderBean.setVipstatus(vipOrderBean.getVipstatus());
			orderBean.setViptime(vipOrderBean.getViptime());
			// Copying the stored id makes update target the existing row instead of adding a new
			// one.
			orderBean.setId(activityOrderBean.getId());
			aqiyActiveDao.update(orderBean);
		}
	}
	/**
	 * 
	 * <p>Description: 激活vip判断及vip状态获取</p>
	 * <p>@param activityOrderBean
	 * <p>@return </p>
	 * @throws BusinessException </p>
	 * <p>@see OrderBean</p>
	 */
	public  OrderBean getVipInfo(OrderBean activityOrderBean) throws BusinessException{
		/*整个逻辑
		 *1.vip时间为空，保留原值
		 *2.vip时间为本月
		 *	 2.1 激活时间为本月，vip状态置为0，时间取激活时间
		 *	 2.2 否则保留原值
		 *3.vip时间为本月之前
		 *	 3.1 激活时间为本月，保留原值
		 *	 3.2 否则vip状态置为2，时间置空
		 *4.vip时间晚于本月，数据异常
		 */
		OrderBean orderBean  = new OrderBean();
		// Every month test compares the first six characters of a time string, read as a number,
		// with the current yyyyMM. So viptime and vipcontime must start with year and month, and a
		// non-empty string shorter than six characters makes substring throw.
		String vipstatus = activityOrderBean.getVipstatus();
		String viptime = activityOrderBean.getViptime();
		if(StringUtils.isEmpty(viptime)){//空
			vipstatus = activityOrderBean.getVipstatus();
			viptime = activityOrderBean.getViptime();
		}else if(NumberUtils.toLong(viptime.substring(0, 6)) == NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))){//本月
			// The null check on vipcontime comes first because a missing activation time counts as
			// not activated this month.
			if(activityOrderBean.getVipcontime()!=null&&NumberUtils.toLong(activityOrderBean.getVipcontime().substring(0, 6)) == NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))){//激活本月包成功
				vipstatus = "0";
				viptime = activityOrderBean.getVipcontime();
			}else{
				vipstatus = activityOrderBean.getVipstatus();
				viptime = activityOrderBean.getViptime();
			}
		}else if(NumberUtils.toLong(viptime.substring(0, 6)) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))){//上月
			if(activityOrderBean.getVipcontime()!=null&&NumberUtils.toLong(activityOrderBean.getVipcontime().substring(0, 6)) == NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))){
				vipstatus = activityOrderBean.getVipstatus();
				viptime = activityOrderBean.getViptime();
			}else{
				vipstatus = "2";
				viptime = "";
			}
		}else{//数据异常
			// Reached only when the viptime month is later than the current month; handle then
			// stops before any update.
			throw new BusinessException("8010", "viptime数据异常");
		}
		orderBean.setVipstatus(vipstatus);
		orderBean.setViptime(viptime);
		return orderBean;
	}
	/**
	 * 
	 * <p>Description: 根据活动期间内的订购、退订记录汇总订购信息</p>
	 * <p>@param orderBean
	 * <p>@return </p>
	 * <p>@throws Exception </p>
	 * <p>@see OrderBean</p>
	 */
	public OrderBean getOrderInfo(OrderBean orderBean) throws Exception{
		// findOrder takes cpid, userid and spid in that order, unlike existUser.
		List<NetOrderBean> list = aqiyActiveDao.findOrder(orderBean.getCpid(), orderBean.getUserid(), orderBean.getSpid());
		List<NetOrderBean> orderlist = new ArrayList<NetOrderBean>();
		List<NetOrderBean> cancellist = new ArrayList<NetOrderBean>();
		// The window bounds come from the activity config for this cpid, spid, province and
		// activity type. Each row's ordertimestr is compared numerically against begintime and
		// endtime, so all three need one numeric format.
		ActivityConfigBean activityConfigBean = activityConfigDao.findByCallerheadtype(orderBean.getCpid(), orderBean.getSpid(), orderBean.getProvince(), orderBean.getActiveType()+"");
		if(list!=null&&list.size()>0){
			for(NetOrderBean netOrderBean:list){
				// The window is inclusive at both ends. Status 0 rows count as orders and status 1
				// rows as cancellations; rows with any other status, or outside the window, are
				// ignored.
				if(NumberUtils.toLong(netOrderBean.getOrdertimestr())>=NumberUtils.toLong(activityConfigBean.getBegintime())&&NumberUtils.toLong(netOrderBean.getOrdertimestr())<=NumberUtils.toLong(activityConfigBean.getEndtime())){
					if(netOrderBean.getStatus().equals("0")){
						orderlist.add(netOrderBean);
					}else if(netOrderBean.getStatus().equals("1")){
						cancellist.add(netOrderBean);
					}
				}
			}
		}
		String ordertime = "";
		String endtime = "";
		String canceltime = "";
		String orderstatus = "";
		String orderchannel = "";
		String cancelchannel = "";
			//情况1，当前只有订购没有退订
			if(orderlist.size()>0&&cancellist.size()==0){
				orderstatus = "0";
				for(NetOrderBean netOrderBean:orderlist){
					// The first row seeds ordertime so the comparison has a starting value.
					if(StringUtils.isEmpty(ordertime)){
						ordertime = netOrderBean.getOrdertimestr();
					}
					if(NumberUtils.toLong(netOrderBean.getOrdertimestr())<=NumberUtils.toLong(ordertime)){
						ordertime = netOrderBean.getOrdertimestr();
						orderchannel = netOrderBean.getOrderchannel();
					}
				}
			}else if(cancellist.size()>0&&orderlist.size()==0){//情况2，当前只有退订没有订购
				// Only cancellations: the first row seeds every field. The earliest order time
				// then picks the order channel, and the latest cancel time picks endtime and
				// cancel channel, with ties going to the later row. Example: rows (order 100,
				// cancel 300) and (order 50, cancel 200) give ordertime 50 and canceltime 300.
				orderstatus = "1";
				for(NetOrderBean netOrderBean:cancellist){
					if(StringUtils.isEmpty(ordertime)){
						ordertime = netOrderBean.getOrdertimestr();
						canceltime = netOrderBean.getCanceltimestr();
						cancelchannel = netOrderBean.getCancelchannel();
						orderchannel = netOrderBean.getOrderchannel();
						endtime = netOrderBean.getEndtimestr();
					}
					if(NumberUtils.toLong(netOrderBean.getOrdertimestr())<=NumberUtils.toLong(ordertime)){
						ordertime = netOrderBean.getOrdertimestr();
						orderchannel = netOrderBean.getOrderchannel();
					}
					if(NumberUtils.toLong(netOrderBean.getCanceltimestr())>=NumberUtils.toLong(canceltime)){
						canceltime =  netOrderBean.getCanceltimestr();
						endtime = netOrderBean.getEndtimestr();
						cancelchannel = netOrderBean.getCancelchannel();
					}
				}
			}else if(cancellist.size()>0&&orderlist.size()>0){//情况3，两者都有，说明当前是有效
				// Both kinds present: the full list is scanned again with the same window and
				// status filter, and only the earliest order time and its channel are derived.
				// endtime, canceltime and cancelchannel stay empty.
				orderstatus = "0";
				orderBean.setCancelchannel(cancelchannel);
				for(NetOrderBean netOrderBean:list){
					if((netOrderBean.getStatus().equals("0")||netOrderBean.getStatus().equals("1"))&&NumberUtils.toLong(netOrderBean.getOrdertimestr())>=NumberUtils.toLong(activityConfigBean.getBegintime())&&NumberUtils.toLong(netOrderBean.getOrdertimestr())<=NumberUtils.toLong(activityConfigBean.getEndtime())){//0订1退
						if(StringUtils.isEmpty(ordertime)){
							ordertime = netOrderBean.getOrdertimestr();
						}
						if(NumberUtils.toLong(netOrderBean.getOrdertimestr())<=NumberUtils.toLong(ordertime)){
							ordertime = netOrderBean.getOrdertimestr();
							orderchannel = netOrderBean.getOrderchannel();
						}
					}
				}
			}else{
				// No in-window order or cancel row, including a null or empty list, ends here, so
				// handle writes nothing.
				throw new BusinessException("8010", "order数据异常");
			}
			//保存订购时间、状态、渠道
			orderBean.setEndtime(endtime);
			orderBean.setCanceltime(canceltime);
			orderBean.setOrderstatus(orderstatus);
			orderBean.setOrdertime(ordertime);
			orderBean.setOrderchannel(orderchannel);
			orderBean.setCancelchannel(cancelchannel);
			return orderBean;
	}
	
}
