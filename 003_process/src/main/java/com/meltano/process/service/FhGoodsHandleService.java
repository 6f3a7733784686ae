/*
 * Records order and cancel events in the order store, keyed by user, cpid, spid, activity type and
 * the fh ids. handle sends orderType "0" to order and anything else to cancel. Both look up the
 * existing row with existUserByFh; with no row they insert one with flowstatus 8 and vipstatus 2,
 * and otherwise they update that row. VIP status and time are carried over through getVipInfo by
 * comparing stored months with the current month. setVipConflag copies or clears the shared VIP
 * flag before each write.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.FhGoodsHandleDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FhGoodsHandleService {

	private Logger logger = Logger.getLogger(FhGoodsHandleService.class);

	@Autowired
	private FhGoodsHandleDao fhGoodsHandelDao;

	/**
	 * Any orderType other than "0" counts as a cancel, and a null orderType throws
	 * NullPointerException.
	 */
	public void handle(OrderBean orderBean) throws Exception {
		//订购/退订
		if (orderBean.getOrderType().equals("0")) {
			order(orderBean);
		} else {
			cancel(orderBean);
		}
	}

	//订购处理
	private void order(OrderBean orderBean) throws Exception {
		// 1.查询用户在订购库中是否存在
		OrderBean oldOrderBean = fhGoodsHandelDao.existUserByFh(orderBean.getUserid(), orderBean.getCpid(), orderBean.getSpid(), orderBean.getActiveType() + "", orderBean.getFhcpid(), orderBean.getFhspid());
		if (oldOrderBean == null) {
			orderBean.setFlowstatus("8");
			orderBean.setVipstatus("2");
			setVipConflag(orderBean,oldOrderBean);
			fhGoodsHandelDao.insertBeans(orderBean);
		}else {
			// A row with a cancel time was cancelled before, so it is reactivated with
			// recalculated VIP fields; a row without one is already ordered and left unchanged.
			if (oldOrderBean.getCanceltime() != null && !"".equals(oldOrderBean.getCanceltime().trim())) {
				//VIP处理逻辑
				OrderBean vipOrderBean = getVipInfo(oldOrderBean);
				orderBean.setVipstatus(vipOrderBean.getVipstatus());
				orderBean.setViptime(vipOrderBean.getViptime());
				orderBean.setId(oldOrderBean.getId());
				setVipConflag(orderBean,oldOrderBean);
				fhGoodsHandelDao.UpdateOrder(orderBean);
			} else {
				logger.info("订购处理：已是订购状态，暂时不做处理");
			}
		}
	}

	//退订处理
	private void cancel(OrderBean orderBean) throws Exception{
		// 1.查询用户在订购库中是否存在
		OrderBean oldOrderBean = fhGoodsHandelDao.existUserByFh(orderBean.getUserid(), orderBean.getCpid(), orderBean.getSpid(), orderBean.getActiveType() + "", orderBean.getFhcpid(), orderBean.getFhspid());
		if (oldOrderBean == null) {
			orderBean.setFlowstatus("8");
			orderBean.setVipstatus("2");
			setVipConflag(orderBean,oldOrderBean);
			// A new cancel record also takes its order time, channel and month-end end time from
			// the first matching net order, if there is one.
			setOrderTime(orderBean);
			fhGoodsHandelDao.insertBeans(orderBean);
		} else {
			//VIP处理逻辑
			OrderBean vipOrderBean = getVipInfo(oldOrderBean);
			orderBean.setVipstatus(vipOrderBean.getVipstatus());
			orderBean.setViptime(vipOrderBean.getViptime());
			orderBean.setId(oldOrderBean.getId());
			setVipConflag(orderBean,oldOrderBean);
			fhGoodsHandelDao.cancelOrder(orderBean);
		}
	}

	/**
	 * VIP状态处理
	 * @param activityOrderBean
	 * @throws BusinessException
	 */
	public OrderBean getVipInfo(OrderBean activityOrderBean) throws BusinessException {
		// Compares the first six digits (yyyyMM) of the stored viptime with the current month. An
		// empty viptime keeps the stored values. A current-month viptime also keeps them, unless
		// vipcontime is in the current month; then status becomes 0 and vipcontime is the time. An
		// earlier month clears to status 2 with empty time, unless vipcontime is in the current
		// month. A later month is logged and the stored values are kept.
		OrderBean orderBean = new OrderBean();
		String vipstatus = activityOrderBean.getVipstatus();
		String viptime = activityOrderBean.getViptime();
		if (StringUtils.isEmpty(viptime)) {
			vipstatus = activityOrderBean.getVipstatus();
			viptime = activityOrderBean.getViptime();
		} else if (NumberUtils.toLong(viptime.substring(0, 6)) == NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))) {
			if (activityOrderBean.getVipcontime() != null && NumberUtils.toLong(activityOrderBean.getVipcontime().substring(0, 6)) == NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))) {
				vipstatus = "0";
				viptime = activityOrderBean.getVipcontime();
			} else {
				vipstatus = activityOrderBean.getVipstatus();
				viptime = activityOrderBean.getViptime();
			}
		} else if (NumberUtils.toLong(viptime.substring(0, 6)) < NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))){
			if (activityOrderBean.getVipcontime() != null && NumberUtils.toLong(activityOrderBean.getVipcontime().substring(0, 6)) == NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))){
				vipstatus = activityOrderBean.getVipstatus();
				viptime = activityOrderBean.getViptime();
			} else {
				vipstatus = "2";
				viptime = "";
			}
		} else {
			logger.error("viptime数据异常");
		}
		orderBean.setVipstatus(vipstatus);
		orderBean.setViptime(viptime);
		return orderBean;
	}

	//VIP共用标志
	private void setVipConflag(OrderBean orderBean, OrderBean activityOrderBean) {
		// The flag is copied from the existing row when that row has one, and the row's cancel
		// month (the first six characters of canceltime) is noted; with no row or no flag, the
		// flag is set empty.
		String cancelMonth = "";
		String orderMonth = "";
		if (activityOrderBean != null
				&& activityOrderBean.getVipconflag() != null) {
			orderBean.setVipconflag(activityOrderBean.getVipconflag());
			if(activityOrderBean.getCanceltime() != null
					&& !"".equals(activityOrderBean.getCanceltime().trim())
					&& activityOrderBean.getCanceltime().trim().length()>= 6) {
				cancelMonth = activityOrderBean.getCanceltime().trim().substring(0, 6);
			}
		}else{
			orderBean.setVipconflag("");
		}
		// For orderstatus "0" with both fh ids present, the copied flag is cleared when the order
		// month and the old cancel month are both known and differ. An order in the same month as
		// the cancel keeps the flag.
		if ("0".equals(orderBean.getOrderstatus())
				&&orderBean.getFhcpid()!= null
				&& !"".equals(orderBean.getFhcpid())
				&&orderBean.getFhspid() !=null
				&&!"".equals(orderBean.getFhspid())) {
			if(orderBean.getOrdertime() != null
					&& !"".equals(orderBean.getOrdertime().trim())
					&& orderBean.getOrdertime().trim().length() >= 6){
				orderMonth = orderBean.getOrdertime().trim().substring(0, 6);
			}
			if (!"".equals(orderMonth)
					&& !"".equals(cancelMonth)
					&& !orderMonth.equals(cancelMonth)) {
				orderBean.setVipconflag("");
			}
		}
	}

	/*
	 * 退订时需要获取包月类产品的开发，结束时间
	 */
	private void setOrderTime(OrderBean orderBean) throws Exception {
		// Only the first net order returned is used. The end time is the last day of the current
		// month, not of the order month, at 235959; any day in a 31-day month gives day 31.
		List<NetOrderBean> list = fhGoodsHandelDao.findOrder(
				orderBean.getFhcpid(),orderBean.getUserid(),orderBean.getFhspid());
		if (list != null
				&& list.size() > 0) {
			NetOrderBean noBean = list.get(0);
			orderBean.setOrdertime(noBean.getOrdertimestr());
			orderBean.setOrderchannel(noBean.getOrderchannel());
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
			ca.set(Calendar.DATE, ca.getActualMaximum(Calendar.DATE));
			String lastDay = format.format(ca.getTime());
			orderBean.setEndtime(lastDay+"235959");
		}
	}
}
