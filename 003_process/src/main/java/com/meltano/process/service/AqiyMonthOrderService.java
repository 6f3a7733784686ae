/*
 * Decides how a monthly order is recorded for an activity. getOrder first fills the bean from the
 * user's stored order. If the order time lies inside the configured activity window, the user's
 * record for this activity type is inserted, or updated with the status getVipInfo derives. If the
 * time falls outside the window, or a type-9 record shows a membership given in one fixed month,
 * the order is handed to AqiyOrderService as type 9 instead.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.AqiyActiveDao;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AqiyMonthOrderService {

	@Autowired
	private AqiyActiveDao aqiyActiveDao;

	@Autowired
	private ActivityConfigDao activityConfigDao;

	@Autowired
	private AqiyOrderService aqiyOrderService;

	public void handle(OrderBean orderBean) throws Exception {
		boolean flag = false;
		orderBean = getOrder(orderBean);
		ActivityConfigBean activityConfigBean = activityConfigDao
				.findByCallerheadtype(orderBean.getCpid(),
						orderBean.getSpid(), orderBean.getProvince(),
						orderBean.getActiveType() + "");
		// NumberUtils.toLong returns 0 for a null or non-numeric value, so a missing order time
		// falls below any positive begin time and takes the type-9 branch; both window ends are
		// inclusive.
		if (NumberUtils.toLong(orderBean.getOrdertime()) >= NumberUtils
				.toLong(activityConfigBean.getBegintime())
				&& NumberUtils.toLong(orderBean.getOrdertime()) <= NumberUtils
						.toLong(activityConfigBean.getEndtime())) {
			/*
			 * 18 娱乐包推广 9 首包
			 */
			OrderBean activityOrderBean = aqiyActiveDao.existUser(
					orderBean.getUserid(), orderBean.getCpid(),
					orderBean.getSpid(), orderBean.getActiveType() + "");
			// Same lookup with the type fixed at 9, used both for the fixed-month check and for
			// the status update after a new insert.
			OrderBean otherActivityOrderBean = aqiyActiveDao.existUser(
					orderBean.getUserid(), orderBean.getCpid(),
					orderBean.getSpid(), 9 + "");
			/*
			 * 首包会员或续送会员在201809赠送过时，走首包的逻辑
			 */
			if (otherActivityOrderBean != null
					&& ((otherActivityOrderBean.getVipstatus().equals("0") && NumberUtils
							.toLong(otherActivityOrderBean.getViptime()
									.substring(0, 6)) == NumberUtils
							.toLong("201809")) || (StringUtils
							.isNotEmpty(otherActivityOrderBean.getVipconstatus()) && NumberUtils
							.toLong(otherActivityOrderBean.getVipcontime()
									.substring(0, 6)) == NumberUtils
							.toLong("201809")))) {
				// Switching activeType to 9 makes AqiyOrderService work on the type-9 record, and
				// flag keeps this method from also writing its own record.
				orderBean.setActiveType(9);
				aqiyOrderService.handle(orderBean);
				flag = true;
			}
			if (!flag) {
				if (activityOrderBean == null) {
					aqiyActiveDao.insertBeans(orderBean);
					// After inserting a new record, updatestatus is called on the type-9 record's
					// id only when its vipstatus is "2".
					if (otherActivityOrderBean != null
							&& otherActivityOrderBean.getVipstatus().equals("2")) {
						aqiyActiveDao.updatestatus(otherActivityOrderBean
								.getId());
					}
				} else {
					// The existing record's id is kept and its membership fields are replaced by
					// what getVipInfo derives, so update writes the new order data with the
					// recomputed status.
					OrderBean vipOrderBean = getVipInfo(activityOrderBean);
					orderBean.setVipstatus(vipOrderBean.getVipstatus());
					orderBean.setViptime(vipOrderBean.getViptime());
					orderBean.setId(activityOrderBean.getId());
					aqiyActiveDao.update(orderBean);
				}
			}

		} else {
			// 订购时间不在活动时间范围内，走首包的逻辑
			orderBean.setActiveType(9);
			aqiyOrderService.handle(orderBean);

		}
	}

	public OrderBean getOrder(OrderBean orderBean) throws Exception {
		// 通过cpid用户名和spid产品代码获取用户订购信息
		List<NetOrderBean> list = aqiyActiveDao.findOrder(orderBean.getCpid(),
				orderBean.getUserid(), orderBean.getSpid());
		if (list != null && list.size() > 0) {
			// Only the first order in the list is used; with no orders the bean comes back
			// unchanged.
			NetOrderBean netOrderBean = list.get(0);
			orderBean.setEndtime(netOrderBean.getEndtimestr());
			orderBean.setCanceltime(netOrderBean.getCanceltimestr());
			orderBean.setOrderstatus(netOrderBean.getStatus() + "");
			orderBean.setOrdertime(netOrderBean.getOrdertimestr());
			orderBean.setOrderchannel(netOrderBean.getOrderchannel());
			orderBean.setCancelchannel(netOrderBean.getCancelchannel());
		}
		return orderBean;
	}

	public OrderBean getVipInfo(OrderBean activityOrderBean)
			throws BusinessException {
		OrderBean orderBean = new OrderBean();
		String vipstatus = null;
		String viptime = null;
		// An empty viptime keeps the stored status and time; otherwise the first six characters
		// are compared as a yyyyMM number against the current month.
		if (StringUtils.isEmpty(activityOrderBean.getViptime())) {
			vipstatus = activityOrderBean.getVipstatus();
			viptime = activityOrderBean.getViptime();
		} else if (NumberUtils.toLong(activityOrderBean.getViptime()
				.substring(0, 6)) == NumberUtils.toLong(DateFormatUtils.format(
				new Date(), "yyyyMM"))) {
			// 会员时间为本月：续送时间也在本月时视为已赠送，否则保留原状态
			if (activityOrderBean.getVipcontime() != null
					&& NumberUtils.toLong(activityOrderBean.getVipcontime()
							.substring(0, 6)) == NumberUtils
							.toLong(DateFormatUtils.format(new Date(),
									"yyyyMM"))) {
				vipstatus = "0";
				viptime = activityOrderBean.getVipcontime();
			} else {
				vipstatus = activityOrderBean.getVipstatus();
				viptime = activityOrderBean.getViptime();
			}
		} else if (NumberUtils.toLong(activityOrderBean.getViptime()
				.substring(0, 6)) < NumberUtils.toLong(DateFormatUtils.format(
				new Date(), "yyyyMM"))) {
			// 会员时间早于本月：娱乐包保留原状态，其他活动重置会员状态
			if (activityOrderBean.getActiveType() == 18) {
				vipstatus = activityOrderBean.getVipstatus();
				viptime = activityOrderBean.getViptime();
			} else {
				vipstatus = "2";
				viptime = "";
			}
		} else {
			// A viptime in a later month than now raises 8010, which handle does not catch and
			// passes to its caller.
			throw new BusinessException("8010", "viptime数据异常");
		}
		orderBean.setVipstatus(vipstatus);
		orderBean.setViptime(viptime);
		return orderBean;
	}
}
