/*
 * Checks a user's existing activity records, keyed by userid, cpid and spid, before inserting an
 * order or recording a cancellation. It throws BusinessException codes for duplicates, conflicting
 * activities, or unknown users. A cancellation of a single activity-type-0 record is handed to
 * OrderService. The remaining methods pass straight through to ActiveDao.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.bean.VipAccountBean;
import com.meltano.process.dao.ActiveDao;
import com.meltano.process.dao.NewYearActiveDao;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ComOrderService {
	private static Logger log = Logger.getLogger(ComOrderService.class);

	@Autowired
	private OrderService orderService;
	@Autowired
	private NewYearActiveDao newYearctiveDao;
	@Autowired
	private ActiveDao activeDao;

	public void order(OrderBean orderBean) throws Exception {
		List<OrderBean> oldOrderBeans = this.newYearctiveDao.existUser(
				orderBean.getUserid(), orderBean.getCpid(), orderBean.getSpid());
		log.info("oldOrderBeans数目：" + oldOrderBeans.size());

		// With no prior records, the order is inserted with flowstatus "1" and vipstatus "2".
		if (oldOrderBeans == null || oldOrderBeans.size() == 0) {
			orderBean.setFlowstatus("1");
			orderBean.setVipstatus("2");
			this.newYearctiveDao.insertBeans(orderBean);
		} else if (oldOrderBeans.size() == 1
				&& oldOrderBeans.get(0).getActiveType() == orderBean.getActiveType()) {
			// A lone record of the same activity type is always rejected: orderType "0" gives
			// 9040, and anything else gives 9044.
			OrderBean oldOrderBean = oldOrderBeans.get(0);
			if (oldOrderBean.getOrderType().equals("0")) { // 重复订购
				throw new BusinessException("9040", "队列入库失败，重复订购",
						new String[] {});
			} else { // 曾参加过活动
				throw new BusinessException("9044", "队列入库失败，已参加过活动",
						new String[] {});
			}
		} else {
			// Each old record is checked in turn and the first match throws, so the insert below
			// only runs if none conflicts.
			for (OrderBean oldOrderBean : oldOrderBeans) {// 有未退订的活动，且与本次参加的活动中途互斥
				// Since && binds tighter than ||, this is a conflict in two cases: the record has
				// no endtime and its orderType is not "3", or its endtime is numerically greater
				// than the first six characters of the new updateTime.
				if (oldOrderBean.getEndtime() == null
						&& !oldOrderBean.getOrderType().equals("3")
						|| oldOrderBean.getEndtime() != null
						&& NumberUtils.toLong(oldOrderBean.getEndtime()) > NumberUtils
								.toLong(orderBean.getUpdateTime().substring(0,
										6))) {
					throw new BusinessException("9045", "队列入库失败，活动互斥",
							new String[] {});
				} else if (oldOrderBean.getActiveType() == orderBean.getActiveType()) {
					throw new BusinessException("9045", "队列入库失败，已参加活动",
							new String[] {});
				} else if (oldOrderBean.getOrderType().equals("3")
						&& oldOrderBean.getActiveType() == orderBean
								.getActiveType()) {
					this.newYearctiveDao.UpdateRelations(oldOrderBean);
				}
			}
			orderBean.setFlowstatus("1");
			orderBean.setVipstatus("2");
			this.newYearctiveDao.insertBeans(orderBean);
		}
	}

	/**
	 * 退订
	 * 
	 * @param orderBean
	 * @throws Exception
	 */
	public void cancel(OrderBean orderBean) throws Exception {
		List<OrderBean> oldOrderBeans = this.newYearctiveDao.existUser(
				orderBean.getUserid(), orderBean.getCpid(), orderBean.getSpid());
		if (oldOrderBeans == null || oldOrderBeans.size() == 0) {
			throw new BusinessException("9041", "队列入库失败，活动无该退订用户",
					new String[] {});
		}

		else if (oldOrderBeans.size() == 1) {
			OrderBean oldOrderBean = oldOrderBeans.get(0);
			// An activity type of 0 is delegated entirely to OrderService.cancel.
			if (oldOrderBean.getActiveType() == 0) { // 发文退我们订单了
				orderService.cancel(orderBean);

			} else {
				// orderType "0" marks a live order. The cancel's updateTime must be numerically
				// greater than the order's: with order time 100, a cancel at 100 throws 9033,
				// while one at 101 passes.
				if (oldOrderBean.getOrderType().equals("0")) { // 订购
					if (NumberUtils.toLong(orderBean.getUpdateTime()) <= NumberUtils
							.toLong(oldOrderBean.getUpdateTime())) { // 退订时间不晚于订购时间
						throw new BusinessException("9033", "队列入库失败，退订时间晚于订购时间",
								new String[] {});
					}
					// The stored id is copied so cancelOrder acts on that row.
					orderBean.setId(oldOrderBean.getId());
					this.newYearctiveDao.cancelOrder(orderBean);
				} else {
					throw new BusinessException("9042", "队列入库失败，重复退订",
							new String[] {});
				}
			}
		} else if (oldOrderBeans.size() == 2) {
			// With two records, the one with activity type 1 is used, and if both have it, the
			// later one in the list wins. Three or more records fall through every branch and
			// nothing is done.
			OrderBean oldOrderBean = null;
			for (OrderBean orderBean2 : oldOrderBeans) {
				if (orderBean2.getActiveType() == 1) {
					oldOrderBean = orderBean2;
				}
			}

			// Neither record has activity type 1.
			if (oldOrderBean == null) {
				throw new BusinessException("9041", "队列入库失败，活动无该退订用户",
						new String[] {});
			}

			if (oldOrderBean.getOrderType().equals("0")) { // 订购
				if (NumberUtils.toLong(orderBean.getUpdateTime()) <= NumberUtils
						.toLong(oldOrderBean.getUpdateTime())) { // 退订时间不晚于订购时间
					throw new BusinessException("9033", "队列入库失败，退订时间晚于订购时间",
							new String[] {});
				}
				orderBean.setId(oldOrderBean.getId());
				this.newYearctiveDao.cancelOrder(orderBean);
			} else {
				// This is the two-record counterpart of 9042.
				throw new BusinessException("9043", "队列入库失败，重复退订",
						new String[] {});
			}

		}
	}

	public void insertVipAccount(VipAccountBean vipAccountBean)
			throws Exception {
		this.activeDao.insertVipAccount(vipAccountBean);
	}

	public String getDirectype(String spid) throws Exception {
		return this.activeDao.getDirectype(spid);
	}

	public void insertVipAccountWithFh(VipAccountBean vipaccount)
			throws SQLException {
		this.activeDao.insertVipAccountWithFh(vipaccount);

	}

	/**
	 * Returns whatever count ActiveDao reports for this user, SP, CP, activity type and month.
	 */
	public Integer findAccount(String userid, String spid, String cpid,
			int activeType, String monthtime) throws SQLException {

		return this.activeDao.findAccount(userid, spid, cpid, activeType,
				monthtime);
	}
}
