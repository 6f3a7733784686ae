/*
 * Builds and stores one user's active record for SP "10081" from their order history. `handle`
 * looks up the existing row and always rebuilds the order fields with `getOrderInfo`. A new user
 * is inserted. An existing user also gets a VIP status from `getVipInfo` and has their row updated
 * by id. `getVipInfo` works by comparing the year-month prefix of stored timestamps with the
 * current month. `getOrderInfo` works by splitting order records into orders (status "0") and
 * cancellations (status "1").
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.CctvActiveDao;
import com.meltano.process.dao.VacControlDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CctvOrderService {
	private static Logger log = Logger.getLogger(CctvOrderService.class);

	@Autowired
	private CctvActiveDao cctvActiveDao;
	@Autowired
	private VacControlDao vacControlDao;

	public void handle(OrderBean orderBean) throws Exception {
		// 判活跃表要不要更新或者插入，看用户状态
		OrderBean activityOrderBean = this.cctvActiveDao.existUser(orderBean.getUserid(),orderBean.getCpid(),"10081");
		// The SP id is fixed to the same "10081" used in the lookup above, so the row written
		// below carries it.
		orderBean.setSpid("10081");
		orderBean.setCpid(orderBean.getCpid());
		orderBean.setProvince(orderBean.getProvince());
		orderBean.setArea(orderBean.getArea());
		// A null result from existUser means the user has no active row yet.
		if (activityOrderBean == null) { // 新用户，直接插入
			orderBean = getOrderInfo(orderBean);
			this.cctvActiveDao.insertBeans(orderBean);

		} else {// 原来的用户
			orderBean = getOrderInfo(orderBean);
			// VIP fields come from the stored row, not from the incoming bean.
			OrderBean vipOrderBean = this.getVipInfo(activityOrderBean);
			orderBean.setVipstatus(vipOrderBean.getVipstatus());
			orderBean.setViptime(vipOrderBean.getViptime());
			// The stored row's id is copied so that update targets that row.
			orderBean.setId(activityOrderBean.getId());
			this.cctvActiveDao.update(orderBean);
		}
	}

	/**
	 * 获取VIP状态
	 * 
	 * @param activityOrderBean
	 * @return
	 * @throws BusinessException
	 * @throws SQLException
	 */
	public OrderBean getVipInfo(OrderBean activityOrderBean)
			throws BusinessException, SQLException {
		// The returned bean carries only vipstatus and viptime; the caller copies just those two
		// fields.
		OrderBean orderBean = new OrderBean();
		String vipstatus = activityOrderBean.getVipstatus();
		String viptime = activityOrderBean.getViptime();

		// An empty viptime (null or "") passes the stored values through unchanged.
		if (StringUtils.isEmpty(viptime)) { // vip还没办过
			vipstatus = activityOrderBean.getVipstatus();
			viptime = activityOrderBean.getViptime();
		} else {
			// 如果该月订购过（无论是失败一次还是成功一次），状态任然是VIP状态，不改viptime，等2号返回的是真实的VIP状态
			// 如果该月没有订购过，那需要更改两个状态vipstatus和viptime，相当于是取消VIP状态，等待2号返回是否订购成功。
			if (NumberUtils.toLong(viptime.substring(0, 6)) == NumberUtils
					.toLong(DateFormatUtils.format(new Date(),
							"yyyyMM"))) {// 本月订购过
				// viptime must have at least six characters, read as yyyyMM. When it is the
				// current month and vipcontime also starts with the current month, status becomes
				// "0" and viptime is replaced by vipcontime.
				if (activityOrderBean.getVipcontime() != null
						&& NumberUtils.toLong(activityOrderBean.getVipcontime()
								.substring(0, 6)) == NumberUtils
								.toLong(DateFormatUtils.format(new Date(),
										"yyyyMM"))) { // 本月订购并且外部渠道做过，状态仍然是VIP,不改变viptime,等待2号传回来VIP状态
					vipstatus = "0";
					viptime = activityOrderBean.getVipcontime();
				} else {
					// The month matches but vipcontime does not, so the stored values are kept.
					vipstatus = activityOrderBean.getVipstatus();
					viptime = activityOrderBean.getViptime();
				}

			} else if (NumberUtils.toLong(viptime.substring(0, 6)) < NumberUtils
					.toLong(DateFormatUtils.format(new Date(), "yyyyMM"))) {// 本月没订购过
				// viptime is from an earlier month. If vacControlDao reports an order for this
				// user, cpid and spid, status becomes "2" and viptime is cleared; otherwise the
				// stored values are kept.
				if (this.vacControlDao.isOrder(
						activityOrderBean.getUserid(),
						activityOrderBean.getCpid(), activityOrderBean.getSpid())) {
					vipstatus = "2";
					viptime = "";
				} else {
					vipstatus = activityOrderBean.getVipstatus();
					viptime = activityOrderBean.getViptime();
				}

			} else {
				// Only reached when viptime's month is later than the current month.
				throw new BusinessException("8010", "viptime数据异常",
						new String[] {});
			}
		}

		orderBean.setVipstatus(vipstatus);
		orderBean.setViptime(viptime);

		return orderBean;
	}

	/**
	 * 获取订购状态、渠道、时间
	 * 
	 * @param orderBean
	 * @return
	 * @throws Exception
	 */
	public OrderBean getOrderInfo(OrderBean orderBean) throws Exception {
		List<NetOrderBean> list = this.cctvActiveDao.findOrder(
				orderBean.getCpid(), orderBean.getUserid());
		// Records whose status is neither "0" nor "1" land in neither list.
		List<NetOrderBean> orderlist = new ArrayList<NetOrderBean>();// 所有记录订购
		List<NetOrderBean> cancellist = new ArrayList<NetOrderBean>();// 所有退订记录

		if (list != null && list.size() > 0) {
			for (NetOrderBean netOrderBean : list) {
				if (netOrderBean.getStatus().equals("0"))
					orderlist.add(netOrderBean);
				else if (netOrderBean.getStatus().equals("1"))
					cancellist.add(netOrderBean);

			}
		}

		// Every field starts as "", so anything the chosen branch does not set is written back
		// empty.
		String ordertime = "";
		String endtime = "";// 取退订的
		String canceltime = "";
		String orderstatus = "";
		String orderchannel = "";
		String cancelchannel = "";

		// Only orders exist, so take the earliest ordertime with its channel. For times 300, 100,
		// 200: the first record seeds 300, then 100 replaces it, and 200 does not.
		// NumberUtils.toLong turns non-numeric text into 0.
		if (orderlist.size() > 0 && cancellist.size() == 0) {// 有订购，没有退订
			orderstatus = "0";

			for (NetOrderBean netOrderBean : orderlist) {// 取最早的订购时间和渠道

				if (StringUtils.isEmpty(ordertime)) {
					ordertime = netOrderBean.getOrdertimestr();
					orderchannel = netOrderBean.getOrderchannel();
				}
				if (NumberUtils.toLong(netOrderBean.getOrdertimestr()) < NumberUtils
						.toLong(ordertime)) {
					ordertime = netOrderBean.getOrdertimestr();
					orderchannel = netOrderBean.getOrderchannel();
				}
			}

		} else if (cancellist.size() > 0 && orderlist.size() == 0) {// 所有订购纪录全退订
			// Only cancellations exist, so take the earliest order time plus the latest cancel
			// time with that record's endtime and cancel channel.
			orderstatus = "1";

			for (NetOrderBean netOrderBean : cancellist) {// 取最早的订购和最晚的退订

				if (StringUtils.isEmpty(ordertime)) {
					ordertime = netOrderBean.getOrdertimestr();
					canceltime = netOrderBean.getCanceltimestr();
					cancelchannel = netOrderBean.getCancelchannel();
					orderchannel = netOrderBean.getOrderchannel();
					endtime = netOrderBean.getEndtimestr();
				}
				if (NumberUtils.toLong(netOrderBean.getOrdertimestr()) < NumberUtils
						.toLong(ordertime)) {
					ordertime = netOrderBean.getOrdertimestr();
					orderchannel = netOrderBean.getOrderchannel();
				}
				// canceltime is seeded by the first record and compared strictly, so on ties the
				// earlier record in the list wins.
				if (NumberUtils.toLong(netOrderBean.getCanceltimestr()) > NumberUtils
						.toLong(canceltime)) {
					canceltime = netOrderBean.getCanceltimestr();
					endtime = netOrderBean.getEndtimestr();
					cancelchannel = netOrderBean.getCancelchannel();
				}
			}
		} else if (cancellist.size() > 0 && orderlist.size() > 0) {// 有全退订，也有订购
			// Both kinds exist, so the status counts as ordered. Only ordertime and orderchannel
			// are derived, and the cancel fields stay "".
			orderstatus = "0"; // 取订购
			orderBean.setCancelchannel(cancelchannel);
			// 取最早的设定为订购时间
			for (NetOrderBean netOrderBean : list) {
				// The full list is scanned, but only status "0" or "1" records count toward the
				// earliest order time.
				if (netOrderBean.getStatus().equals("0")
						|| netOrderBean.getStatus().equals("1")) {
					if (StringUtils.isEmpty(ordertime)) {
						ordertime = netOrderBean.getOrdertimestr();
						orderchannel = netOrderBean.getOrderchannel();
					}
					if (NumberUtils.toLong(netOrderBean.getOrdertimestr()) < NumberUtils
							.toLong(ordertime)) {
						ordertime = netOrderBean.getOrdertimestr();
						orderchannel = netOrderBean.getOrderchannel();
					}

				}

			}

		} else {
			// Reached when there are no status "0" or "1" records, including a null or empty list.
			throw new BusinessException("8010", "order数据异常", new String[] {});
		}

		// The results are written into the bean that was passed in, and that same bean is
		// returned.
		orderBean.setEndtime(endtime);
		orderBean.setCanceltime(canceltime);
		orderBean.setOrderstatus(orderstatus);
		orderBean.setOrdertime(ordertime);
		orderBean.setOrderchannel(orderchannel);
		orderBean.setCancelchannel(cancelchannel);

		return orderBean;

	}
}
