/*
 * Checks one pending push record against a member subscription lookup and writes the outcome back
 * through OrderPushDao. run reads the record's ID, USERID and SPID and takes the status of the
 * user's order relation for that SPID. It then either closes the record as already unsubscribed,
 * or calls the lookup URL and compares the returned product ids with the SPID's vacproductId
 * through isProductId. A finished record gets resultcode "1" with realflag "0" (found), "1" (not
 * found) or "2" (no relation or no vacproductId), and an exception gives resultcode "3". The latch
 * is counted down once per run, whatever the outcome.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSONObject;
import com.meltano.process.bean.OrderPushBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.OrderPushDao;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class OrderPushService implements Runnable {

	private Logger logger = Logger.getLogger("OrderPush");
	private int totalSize;

	private CountDownLatch threadSignal;
	private OrderPushDao orderPushDao;
	private DictionaryDao dictionaryDao;
	private HashMap hm;

	public OrderPushService(int totalSize, CountDownLatch threadSignal,
			OrderPushDao orderPushDao, DictionaryDao dictionaryDao, HashMap hm) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.orderPushDao = orderPushDao;
		this.dictionaryDao = dictionaryDao;
		this.hm = hm;
	}

	@Override
	public void run() {
		String resultcode = "";
		String errorinfo = "";
		String realflag = "";
		String id = null;
		String url = "";
		OrderPushBean orderPushBean = new OrderPushBean();
		orderPushBean.setResultcode("2");
		orderPushBean.setResultinfo("正在处理中");
		String status = "";

		try {
			id = hm.get("ID").toString();
			orderPushBean.setId(hm.get("ID").toString());
			orderPushBean.setUserid(hm.get("USERID").toString());
			orderPushBean.setSpid(hm.get("SPID").toString());
			// 查询订购关系状态
			List<HashMap> OrderRela = orderPushDao.findOrderRelaBySpid(orderPushBean.getUserid(), orderPushBean.getSpid());
			
			// When several relation rows come back, the STATUS of the last one wins; no rows
			// leaves status "", and the record is treated as having no relation.
			for (HashMap hashMap : OrderRela) {
				status = hashMap.get("STATUS").toString();
			}
			
			if (!"0".equals(status) && !"1".equals(status)) {
				logger.info("无订购关系的SPID，" + orderPushBean.getSpid() + "，phone，" + orderPushBean.getUserid() + "，退订已失效");
				orderPushBean.setResultinfo("处理完成，失效已退订");
				orderPushBean.setResultcode("1");
				orderPushBean.setRealflag("2");
				orderPushDao.updatePushAll(id, orderPushBean.getResultcode(),
						orderPushBean.getResultinfo(), orderPushBean.getRealflag(), status);
			} else {
				// Writes the in-progress code "2" before the remote lookup; one of the
				// updatePushAll calls below then overwrites it.
				orderPushDao.updatePush(orderPushBean.getId(), orderPushBean.getResultcode(), orderPushBean.getResultinfo());

				String phone = URLEncoder.encode(orderPushBean.getUserid(), "utf-8");
				String orderPushfmrowsURL = dictionaryDao.getValue("OrderPushfmrowsURL");
				// The phone is URL-encoded as UTF-8 and appended as the only query parameter.
				url = orderPushfmrowsURL + "?phone=" + phone;
				String spid = orderPushBean.getSpid();
				// 获取SPID对应的vacproductId
				String vaccproductId = orderPushDao.getVaccproductId(spid);
				// A null vacproductId closes the record with realflag "2" without calling the
				// lookup.
				if (vaccproductId != null ) {
					boolean flag = isProductId(url, vaccproductId);
					if (flag) {
						logger.info("有订购关系的SPID，" + spid + "，phone，" + phone);
						orderPushBean.setResultinfo("处理完成，有订购关系！");
						orderPushBean.setResultcode("1");
						orderPushBean.setRealflag("0");
						orderPushDao.updatePushAll(id, orderPushBean.getResultcode(),
								orderPushBean.getResultinfo(), orderPushBean.getRealflag(), status);
					} else {
						logger.info("无订购关系的SPID，" + spid + "，phone，" + phone);
						orderPushBean.setResultinfo("处理完成，无订购关系！");
						orderPushBean.setResultcode("1");
						orderPushBean.setRealflag("1");
						orderPushDao.updatePushAll(id, orderPushBean.getResultcode(),
								orderPushBean.getResultinfo(), orderPushBean.getRealflag(), status);
					}
				}else{
					logger.info("无订购关系的SPID，" + spid + "，phone，" + phone + "，TB_SP_INFO无配置vacproductId");
					orderPushBean.setResultinfo("处理完成，TB_SP_INFO无配置vacproductId！");
					orderPushBean.setResultcode("1");
					orderPushBean.setRealflag("2");
					orderPushDao.updatePushAll(id, orderPushBean.getResultcode(),
							orderPushBean.getResultinfo(), orderPushBean.getRealflag(), status);
				}
			}

		} catch (Exception e) {
			logger.info("发生异常," + e.getMessage() + ",异常的数据id，" + id);
			logger.error(e);
			try {
				// 异常处理
				resultcode = "3";
				errorinfo = "处理失败" + e.getMessage();
				realflag = "2";
				// The exception path passes null for status; if this write fails too, the error is
				// only printed, and the finally still counts the latch down.
				orderPushDao.updatePushAll(id, resultcode, errorinfo, realflag, null);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			// 执行完，计数减一
			threadSignal.countDown();
		}
	}

	/**
	 * True only when some PRODUCT_ID in data.DATA equals vacproductId exactly. Any exception,
	 * including a missing "data" object or a non-JSON reply, is rethrown so the check fails.
	 */
	private static boolean isProductId(String url, String vacproductId) {
		// A local logger is used because the method is static; it writes to the same "OrderPush"
		// log as the instance field.
		Logger logger = Logger.getLogger("OrderPush");

		boolean flag = false;
		String data = "";
		try {
			data = URLUtil.get(url);
			Map map = JSONObject.parseObject(data, Map.class);
			Map infoMessage = (Map) map.get("data");
			// An empty data object, or a DATA list that is missing or empty, yields false without
			// an exception.
			if (!infoMessage.isEmpty()) {

				List message = (List) infoMessage.get("DATA");
				if (message == null || message.size() <= 0) {
					flag = false;
					return flag;
				} else {
					for (Object info : message) {
						// Each element is turned back into text with String.valueOf and parsed
						// again as a Map; an element without PRODUCT_ID throws on toString and
						// fails the whole check.
						Map infoMap = (Map) JSONObject.parseObject(String.valueOf(info), Map.class);
						String productId = infoMap.get("PRODUCT_ID").toString();

						logger.info("vacproductId," + vacproductId + " productId," + productId);
						// The comparison is exact string equality, and the first match returns at
						// once without reading the rest of the list.
						if (productId.equals(vacproductId)) {
							flag = true;
							return flag;
						} else {
							flag = false;
						}
					}
				}
			} else {
				flag = false;
			}

		} catch (Exception e) {
			flag = false;
			logger.info("异常发生在isProductId方法中，" + e.getMessage());
			e.printStackTrace();
			// The wrapped exception reaches run(), whose catch records resultcode "3" for the
			// record.
			throw new RuntimeException(e);
		}
		return flag;
	}

}
