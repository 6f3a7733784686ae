/*
 * Processes queued order and cancel records, held in a HashMap with keys such as ID, USERMOB,
 * PRODUCTID, TYPE, ORDERTIME, CANCELTIME, ENDTIME and CHANNEL, against a local subscription table.
 * doLocalData resolves CPID and SPID from the product, runs the limit, exclusion and province
 * checks, fills PROVINCE and AREA, then passes the record to compareOrderForNet or
 * compareCancelForNet. Both build a NetOrderBean with getNetOrderInfo, compare it with the stored
 * order, write the change, and record an outcome code on the queue record and a log row; catchOper
 * turns their exceptions into those codes. The SDK methods follow the same pattern against
 * sdkOrderDao, and the remaining methods push notices over HTTP or the MessageService queue. The
 * data map is changed in place and shared by every step, so CPID, SPID, PROVINCE and AREA must be
 * filled before getNetOrderInfo reads them.
 */
package com.meltano.process.service;

import com.alibaba.fastjson.JSON;
import com.meltano.common.exception.BusinessException;
import com.meltano.common.util.URLUtil;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.EcbProductInfo;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderConfigBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.SDKOrderInfo;
import com.meltano.process.bean.SdkOrderBean;
import com.meltano.process.bean.WxcsBean;
import com.meltano.process.dao.BusiOperlimitConfDao;
import com.meltano.process.dao.CallerAreacodeDao;
import com.meltano.process.dao.ChangshiBlackDao;
import com.meltano.process.dao.ChangshiDao;
import com.meltano.process.dao.CsOrderControlDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.EcbDiscntDao;
import com.meltano.process.dao.EcbProductDao;
import com.meltano.process.dao.KcOrderDao;
import com.meltano.process.dao.NetOrderDao;
import com.meltano.process.dao.SdkOrderDao;
import com.meltano.process.dao.SysDao;
import com.meltano.process.dao.WxcsDao;
import com.meltano.process.exception.VideoException;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KcService {

	/**
	 * Shared by every call; doLocalData writes each record's final map and result here.
	 */
	private static Logger logger = Logger.getLogger("kcOrder");

	@Autowired
	private SdkOrderDao sdkOrderDao;

	@Autowired
	private NetOrderDao netOrderDao;

	@Autowired
	private CallerAreacodeDao callerAreacodeDao;

	@Autowired
	private SysDao sysDao;

	@Autowired
	private KcOrderDao kcOrderDao;

	@Autowired
	private MessageService messageService;

	@Autowired
	private ChangshiDao changshiDao;

	@Autowired
	private CsOrderControlDao csOrderControlDao;

	@Autowired
	private EcbProductDao ecbProductDao;

	@Autowired
	private WxcsDao wxcsDao;
	/**
	 * Used only when a new changshi/1150 order is accepted in compareOrderForNet.
	 */
	@Autowired
	private EcbDiscntDao ecbDiscntDao;

	@Autowired
	private ChangshiBlackDao changshiBlackDao;

	@Autowired
	private DictionaryDao dictionaryDao;

	/**
	 * Supplies the rows, keyed OPERTYPE and DATASRC, that valiOperLimit scans for a given spid.
	 */
	@Autowired
	private BusiOperlimitConfDao busiOperlimitConfDao;

	/**
	 * Rewrites the spid of each built NetOrderBean in getNetOrderInfo and decides in
	 * insertMqOffline whether a push is allowed.
	 */
	@Autowired
	private NextMonthEffectService nextMonthEffectService;

	/**
	 * Returns the compare method's result, or 8000 when an exception reaches the catch below. The
	 * compare methods catch their own errors, so 8000 comes from the checks in this method. For
	 * example, a PRODUCTID with no match first writes 9012 to the record and then returns 8000.
	 */
	public int doLocalData(HashMap<String, String> data) {
		int result = 0;
		try {
			// The first seven characters of USERMOB are searched as a substring of the Numberlimit
			// dictionary value. A USERMOB shorter than seven characters throws and the record ends as
			// 8000.
			String numberlimit = dictionaryDao.getValue("Numberlimit");
			if (numberlimit != null && numberlimit.indexOf(data.get("USERMOB").substring(0, 7)) != -1) {
				// The code is written to the record before the throw, because the catch below only
				// logs and returns 8000.
				kcOrderDao.updataQueryList(data.get("ID"), "9010", "用户为黑名单用户");
				throw new BusinessException("9010", "用户为黑名单用户");
			}
			// 根据product查找sp
			HashMap cpSp = kcOrderDao.getCpSp(data.get("PRODUCTID"));
			// The first lookup wins; the second is used only when the first is empty, and then the
			// config type is forced to "0".
			HashMap cpSp2 = kcOrderDao.getCpSp2(data.get("PRODUCTID"));
			OrderConfigBean orderConfigBean = new OrderConfigBean();
			if (cpSp != null && cpSp.size() > 0) {
				data.put("CPID", cpSp.get("CPID").toString());
				data.put("SPID", cpSp.get("SPID").toString());

				orderConfigBean.setCpid(cpSp.get("CPID").toString());
				orderConfigBean.setSpid(cpSp.get("SPID").toString());
				// AUTHSTATUS selects the branches below: "0" handles both orders and cancels, "1"
				// only orders and "2" only cancels. Any other value leaves result at 0 and
				// processes nothing.
				orderConfigBean.setType(cpSp.get("AUTHSTATUS").toString());
			} else if (cpSp2 != null && cpSp2.size() > 0) {
				data.put("CPID", cpSp2.get("CPID").toString());
				data.put("SPID", cpSp2.get("SPID").toString());

				orderConfigBean.setCpid(cpSp2.get("CPID").toString());
				orderConfigBean.setSpid(cpSp2.get("SPID").toString());
				orderConfigBean.setType("0");
			} else {
				kcOrderDao.updataQueryList(data.get("ID"), "9012", "PRODUCTID未匹配到spid");
				throw new BusinessException("9012", "PRODUCTID未匹配到spid");
			}

			// Must follow the CPID/SPID resolution above, since it reads the SPID just put into
			// data.
			if (valiOperLimit(data.get("ID"), data.get("SPID"), data.get("TYPE"))) {
				kcOrderDao.updataQueryList(data.get("ID"), "9016", "业务办理限制，不处理");
				throw new BusinessException("9016", data.get("ID") + "业务办理限制，不处理");
			}

			if ("1006".equals(orderConfigBean.getSpid())) {
				// When isOrder for spid "1009" under the same cpid and user returns 0, the "1006"
				// record is rejected with 9001.
				if (0 == kcOrderDao.isOrder(orderConfigBean.getCpid(), "1009", data.get("USERMOB"))) {
					kcOrderDao.updataQueryList(data.get("ID"), "9001", "订购失败，芒果TV16元产品互斥,订购了合约产品");
					throw new BusinessException("9001", "订购失败，芒果TV16元产品互斥,订购了合约产品");
				}
			}

			/**
			 * 获取省份地区信息*
			 */
			getProvinceInfo(data);

			// TYPE "0" is an order; every other value, including an unknown one, takes the cancel
			// branch.
			if ("0".equals(data.get("TYPE"))) {

				// 验证省份
				String provinceOrder = sdkOrderDao.getProvinceOrder(orderConfigBean.getSpid());
				// The province check runs only when a province list is configured for the spid. A
				// null prefix lookup from getMobileInfo makes contains throw, so the record ends
				// as 8000. This rejection is not written to the record; only the return value and
				// the log show it.
				if (StringUtils.isNotEmpty(provinceOrder)) {
					String mobileInfo = getMobileInfo(data.get("USERMOB"));
					if (!provinceOrder.contains(mobileInfo)) {
						throw new VideoException("9016", "订购失败，该" + mobileInfo + "地区不能订购此产品");
					}
				}

				if (orderConfigBean.getType().equals("0")) {
					result = compareOrderForNet(data);
				} else if (orderConfigBean.getType().equals("1")) {
					result = compareOrderForNet(data);
				}

			} else {
				if (orderConfigBean.getType().equals("0")) {
					result = compareCancelForNet(data);
				} else if (orderConfigBean.getType().equals("2")) {
					result = compareCancelForNet(data);
				}
			}
			if (result == 0) {
				if (orderConfigBean.getCpid().equals("changshi") && orderConfigBean.getSpid().equals("1150")
						&& data.get("TYPE").equals("0")) {
					WxcsBean wxcsBean = wxcsDao.getConfig(orderConfigBean.getCpid(), orderConfigBean.getSpid());
					if (wxcsBean.getVipstatus().equals("0")
							&& NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) < NumberUtils
							.toLong(wxcsBean.getVipendtime())
							&& NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) > NumberUtils
							.toLong(wxcsBean.getVipstarttime())) {
					}
				}
			}
		} catch (Exception e) {
			// The specific codes from the checks above were already stored with updataQueryList;
			// the caller only sees 8000.
			result = 8000;
			e.printStackTrace();
			logger.error("同步订购关系出现异常，" + e.getMessage());
		} finally {
			// By this point the logged map also holds CPID, SPID, PROVINCE and AREA, because the
			// steps above added them.
			logger.info("结束订购退订流程" + JSON.toJSONString(data) + "，返回" + result);
		}

		return result;
	}

	/**
	 * getSdkOrderInfo calls this to take cpid and spid from the configuration row for a record's
	 * SPID.
	 */
	public OrderConfigBean getOrderConfigBean(String spid) throws SQLException {
		return kcOrderDao.findBySpid(spid);
	}

	/**
	 * Returns true as soon as one configured row for the spid has OPERTYPE equal to type and
	 * DATASRC "KC". For example, with rows [{OPERTYPE "1", DATASRC "KC"}], type "0" gives false
	 * and type "1" gives true. A null type throws a NullPointerException.
	 */
	private boolean valiOperLimit(String id, String spid, String type) throws Exception {
		String datasrc = "KC";
		List<HashMap> dataList = busiOperlimitConfDao.getValue(spid);
		boolean haslimit = false;
		if (dataList != null && dataList.size() > 0) {
			for (HashMap tm : dataList) {
				if (type.equals(tm.get("OPERTYPE"))) {
					if (datasrc.equals(tm.get("DATASRC"))) {
						haslimit = true;
						break;
					}
				}
			}
		}
		return haslimit;
	}

	/**
	 * 获取省份地区信息
	 *
	 * @param data
	 */
	public void getProvinceInfo(HashMap<String, String> data) {
		/*获取省份*/
		AreaInfo areaInfo = callerAreacodeDao.findByCallerhead(data.get("USERMOB").substring(0, 7));
		// USERMOB must have at least seven characters for the substring above. When no area
		// matches, empty strings are stored instead of leaving the keys absent, so later readers
		// such as getNetOrderInfo and inserttencentMq get "" and not null.
		if (areaInfo == null) {
			data.put("PROVINCE", "");
			data.put("AREA", "");
		} else {
			data.put("PROVINCE", areaInfo.getProvince());
			data.put("AREA", areaInfo.getArea());
		}
	}


	/**
	 * Looks up by the first seven characters of userid. Returns null when nothing matches or on
	 * any failure, including a null or shorter userid, so every caller must allow for null.
	 */
	public String getMobileInfo(String userid) {
		String provice = null;
		try {
			provice = sdkOrderDao.getHmdInfo(userid.substring(0, 7));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return provice;
	}

	/**
	 * Posts the order or cancel as JSON to the dictionary URL "mqReciveUrl", then marks the queue
	 * record with code "0" whether or not the post worked. It then writes an anomaly log row when
	 * the stored order conflicts, without changing the order table, and always returns 3. A type
	 * of "0" sends ordertime; any other value sends canceltime.
	 */
	public int inserttencentMq(HashMap<String, String> data, OrderConfigBean orderConfigBean, String type)
			throws SQLException {

		try {
			Map<String, String> map = new HashMap<>();
			//获取推送mq地址
			String url = dictionaryDao.getValue("mqReciveUrl");

			map.put("userid", data.get("USERMOB"));
			map.put("cpid", orderConfigBean.getCpid());
			map.put("spid", orderConfigBean.getSpid());
			map.put("province", data.get("PROVINCE"));
			map.put("area", data.get("AREA"));
			map.put("channel", data.get("CHANNEL"));
			if (type.equals("0")) {
				map.put("ordertime", data.get("ORDERTIME"));
			} else {
				map.put("canceltime", data.get("CANCELTIME"));
			}
			map.put("endtime", data.get("ENDTIME"));
			// Spid "101" is sent with ordertype "2"; every other spid is sent with "0".
			if (orderConfigBean.getSpid().equals("101")) {
				map.put("ordertype", "2");
			} else {
				map.put("ordertype", "0");
			}
			map.put("orderstatus", type);
			map.put("type", "vacmq");
			// A failed post is only printed, and the record is still marked "0" below.
			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String ispace = "0";
		kcOrderDao.updataQueryList(data.get("ID"), ispace, "腾讯20元按次或包月产品");

		try {
			// 添加日志
			NetOrderBean newOrderBean = getNetOrderInfo(data);
			NetOrderBean oldOrderBean = netOrderDao.findOrder(newOrderBean.getCpid(), newOrderBean.getSpid(),
					newOrderBean.getUserid());

			// Log-only cases: an order when the stored status is "0" gives 9098; an order when it
			// is not "0" and the new ordertime is before the stored canceltime gives 9096. A
			// cancel when the stored status is not "0" gives 9099; a cancel when it is "0", the
			// new canceltime is before the stored ordertime and the stored cancel channel is not
			// blank gives 9097.
			if (oldOrderBean != null) {
				if ("0".equals(type)) {
					if ("0".equals(oldOrderBean.getStatus())) {
						try {
							saveNetLog(newOrderBean, "9098", "已订购", data.get("TYPE"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// A null stored canceltime throws here, and the inner catch skips the
							// log.
							if (newOrderBean.getOrdertime().getTime() < oldOrderBean.getCanceltime().getTime()) {
								saveNetLog(newOrderBean, "9096", "已退订，且科创反向通知订购时间小于退订时间", data.get("TYPE"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (!"0".equals(oldOrderBean.getStatus())) {

						try {
							saveNetLog(newOrderBean, "9099", "已退订", data.get("TYPE"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							if (newOrderBean.getCanceltime().getTime() < oldOrderBean.getOrdertime().getTime()
									&& oldOrderBean.getCancelchannel() != null
									&& !"".equals(oldOrderBean.getCancelchannel().trim())) {
								saveNetLog(newOrderBean, "9097", "已订购，且科创反向通知退订时间小于订购时间", data.get("TYPE"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 3;
	}

	/**
	 * Builds the order bean from data. batchid is today's yyyyMMdd, and ENDTIME is optional. TYPE
	 * "0" requires ORDERTIME and sets status "0" and orderstatus 3; any other type requires
	 * CANCELTIME and sets status "1" and orderstatus 5; a missing time throws 9012. Times must be
	 * 14-digit yyyyMMddHHmmss values, or parseDate throws. After the spid replacements, the limit
	 * check runs again on the new spid, so a replaced spid can be rejected with 9016 even though
	 * the original passed in doLocalData.
	 */
	public NetOrderBean getNetOrderInfo(HashMap<String, String> data) throws Exception {
		NetOrderBean netOrderBean = new NetOrderBean();
		netOrderBean.setUserid(data.get("USERMOB"));
		netOrderBean.setCpid(data.get("CPID"));
		netOrderBean.setBatchid(DateFormatUtils.format(new Date(), "yyyyMMdd"));
		netOrderBean.setSpid(data.get("SPID"));
		netOrderBean.setProvince(data.get("PROVINCE"));
		netOrderBean.setArea(data.get("AREA"));
		if (!StringUtils.isEmpty(data.get("ENDTIME"))) {
			netOrderBean.setEndtime(DateUtils.parseDate(data.get("ENDTIME"), new String[]{"yyyyMMddHHmmss"}));
		}
		if (data.get("TYPE").equals("0")) {
			if (StringUtils.isEmpty(data.get("ORDERTIME"))) {
				throw new BusinessException("9012", "参数错误");
			}
			netOrderBean.setOrdertime(DateUtils.parseDate(data.get("ORDERTIME"), new String[]{"yyyyMMddHHmmss"}));
			netOrderBean.setOrderchannel(data.get("CHANNEL"));
			netOrderBean.setStatus("0");
			netOrderBean.setOrderstatus(3);
		} else {
			if (StringUtils.isEmpty(data.get("CANCELTIME"))) {
				throw new BusinessException("9012", "参数错误");
			}
			netOrderBean.setCanceltime(DateUtils.parseDate(data.get("CANCELTIME"), new String[]{"yyyyMMddHHmmss"}));
			netOrderBean.setCancelchannel(data.get("CHANNEL"));
			netOrderBean.setStatus("1");
			netOrderBean.setOrderstatus(5);
		}

		// 替换相同业务代码产品，非影视精选
		nextMonthEffectService.replaceSameVacSpid(netOrderBean);

		// 影视精选替换spid
		nextMonthEffectService.replaceSpid(netOrderBean);

		// 业务办理限制，不处理商品
		if (valiOperLimit(data.get("ID"), netOrderBean.getSpid(), data.get("TYPE"))) {
			throw new BusinessException("9016", "业务办理限制，不处理");
		}

		return netOrderBean;
	}

	/**
	 * Takes the channel from the order channel when ordertype is "0" and from the cancel channel
	 * otherwise. The bean's status string is parsed as an Integer, and a null orderInfo throws,
	 * which catchOper catches when getNetOrderInfo failed before a bean existed.
	 */
	public void saveNetLog(NetOrderBean orderInfo, String errorcode, String errorinfo, String ordertype)
			throws SQLException {
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype(orderInfo.getApptype());
		orderLog.setChannel(ordertype.equals("0") ? orderInfo.getOrderchannel() : orderInfo.getCancelchannel());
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

	/**
	 * Returns 0 on success, or 1 when a new changshi/1150 order matches the discount fee control,
	 * though that order is still stored. On failure it returns the code from catchOper, for
	 * example 9010 for a duplicate or 8000 for an unexpected error.
	 */
	public int compareOrderForNet(HashMap<String, String> data) throws Exception {
		int result = 0;
		NetOrderBean orderBean = null;
		NetOrderBean oldOrderBean = null;
		try {
			orderBean = getNetOrderInfo(data);

			// The blacklist check uses the cpid after any spid replacement in getNetOrderInfo.
			if (changshiBlackDao.isBlackUser(orderBean.getUserid(), orderBean.getCpid())) {
				throw new BusinessException("9080", "黑名单用户不处理订购");
			}
			boolean hasnme = false;
			// For spids that getBack flags, a repeat order is accepted only when its endtime is
			// strictly later than the stored one. An equal endtime gives 9080, and a missing
			// ENDTIME leaves endtime null, which throws and ends as 8000 through catchOper.
			if (hasBack(orderBean.getSpid())) {
				oldOrderBean = netOrderDao.findOrder(orderBean.getCpid(), orderBean.getSpid(), orderBean.getUserid());
				if (oldOrderBean != null) {
					if (orderBean.getEndtime().getTime() <= oldOrderBean.getEndtime().getTime()) {
						throw new BusinessException("9080", "结束时间不大于当前结束时间");
					}
					netOrderDao.order(orderBean);
				} else {

					netOrderDao.order(orderBean);
				}
			} else {
				oldOrderBean = netOrderDao.findOrder(orderBean.getCpid(), orderBean.getSpid(), orderBean.getUserid());
				System.out.println("oldOrderBean" + (oldOrderBean != null));
				if (oldOrderBean != null) {
					// For "99134246", valiMonth rejects an order whose month is the same as or
					// earlier than the stored order's month.
					if ("99134246".equals(orderBean.getSpid())) {
						if (valiMonth(orderBean.getOrdertime(), oldOrderBean.getOrdertime())) {

							throw new BusinessException("9088", "订购失败，反向通知的订购时间小于或等于订购关系表的订购时间");

						}
					}
					// Already ordered: an "sjyyt" order updates the channel and logs 9098. It then
					// still throws 9098, so catchOper writes the code to the record and logs a
					// second row. Other channels give 9010.
					if ("0".equals(oldOrderBean.getStatus())) {
						if ("sjyyt".equals(orderBean.getOrderchannel())) {
							try {
								netOrderDao.orderUpdate(orderBean);
								saveNetLog(orderBean, "9098", "[科创反向通知订购渠道覆盖]已订购，订购渠道更新为sjyyt",
										data.get("TYPE"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							throw new BusinessException("9098", "[科创反向通知订购渠道覆盖]已订购，订购渠道更新为sjyyt");
						}
						throw new BusinessException("9010", "已订购，请不要重复订购");
					} else if ("1".equals(oldOrderBean.getStatus())
							&& oldOrderBean.getSpid().equals("99134246")) {
						// Stored status "1" on "99134246": the new endtime comes from
						// getLastYearDay applied to the stored endtime.
						orderBean.setEndtime(kcOrderDao
								.getLastYearDay(oldOrderBean.getEndtime()));
					} else if("2".equals(oldOrderBean.getStatus())
							&& oldOrderBean.getSpid().equals("99134246")){
						// Stored status "2" on "99134246": the endtime comes from
						// getLastYearDayFirst applied to the new ordertime.
						orderBean.setEndtime(kcOrderDao
								.getLastYearDayFirst(orderBean.getOrdertime()));
					} else {
						// Any other stored status: an "sjyyt" order earlier than the stored
						// canceltime updates and logs 9096, then falls through to the re-order
						// below.
						if ("sjyyt".equals(orderBean.getOrderchannel())) {
							try {
								if (orderBean.getOrdertime().getTime() < oldOrderBean.getCanceltime().getTime()) {
									netOrderDao.orderUpdate(orderBean);
									saveNetLog(orderBean, "9096", "已退订，且科创反向通知订购时间小于退订时间,退订渠道更新sjyyt",
											data.get("TYPE"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Every branch that did not throw re-orders the existing subscription.
					netOrderDao.order(orderBean);
				} else {
					// A first-time "99134246" order gets its endtime from getLastYearDayFirst
					// applied to its ordertime.
					if ("99134246".equals(orderBean.getSpid())) {
						orderBean.setEndtime(kcOrderDao
								.getLastYearDayFirst(orderBean.getOrdertime()));
					}

					if (orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1150")) {
						// The discount row is found by the queue record ID. A null result throws
						// on getDiscntCode and ends as 8000.
						EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(data.get("ID"));

						if (!csOrderControlDao.discntCodeControl(ecbProductInfo.getDiscntCode(),
								orderBean.getCpid(),
								orderBean.getSpid())) {
							throw new BusinessException("9903", "不在资费白名单内");
						}
						// A true fee control sets result to 1, but processing continues, so the
						// order is still stored and the record still gets "ok".
						if (csOrderControlDao.discntFeeControl(ecbProductInfo.getDiscntCode(),
								orderBean.getCpid(), orderBean.getSpid())) {
							result = 1;
						}
						ecbDiscntDao.order(ecbProductInfo, orderBean);
					} else if (orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1040")) {
						// Only new subscriptions for changshi/1040 are refused here; existing ones
						// take the branch above.
						throw new BusinessException("9017", "标清订购不处理");
					}
					System.out.println("科创反向通知订购" + JSON.toJSONString(orderBean));
					netOrderDao.order(orderBean);
				}
			}
			// hasnme is false in this method, so the first test holds: the success log is written
			// and the record is marked "ok".
			if (!hasnme || hasnme && "5".equals(orderBean.getSyncstatus())) {
				saveNetLog(orderBean, "0", "", data.get("TYPE"));
			}
			if (hasnme) {
				System.out.println("次月生效数据订购完成");
				kcOrderDao.updataQueryList(data.get("ID"), "0", "次月生效数据订购完成");
			} else {
				System.out.println("0");
				kcOrderDao.updataQueryList(data.get("ID"), "0", "ok");
			}
		} catch (Exception e) {
			result = 1;
			// catchOper writes the code to the record and logs it, and its return replaces the 1
			// set above.
			result = catchOper(e, data, orderBean);
		}
		return result;
	}

	/**
	 * 新订购时间与原订购时间同月或更早的月份时返回true
	 *
	 * @param newOrdertime
	 * @param oldOrdertime
	 * @return
	 */
	private boolean valiMonth(Date newOrdertime, Date oldOrdertime) {
		// The yyyyMM strings sort in time order, so the numeric comparison below works; for
		// example, an earlier month gives a smaller integer and returns true.
		boolean res = false;
		String newmonth = DateFormatUtils.format(newOrdertime, "yyyyMM");
		String oldmonth = DateFormatUtils.format(oldOrdertime, "yyyyMM");
		if (newmonth.equals(oldmonth)) {
			res = true;
		}
		if (!res) {
			if (Integer.parseInt(newmonth) < Integer.parseInt(oldmonth)) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * Each write runs in its own try, so a failed record update does not block the log row. For a
	 * BusinessException, the message is cut to 500 characters, stored with its code, and the code
	 * is returned as an int. For any other exception, the record gets 8000 with the truncated
	 * message, the log row gets 8000 with "系统忙！", and 1 is returned.
	 */
	private int catchOper(Exception e, HashMap<String, String> data, NetOrderBean orderBean) {
		int result = 1;
		if (e instanceof BusinessException) {
			try {
				String resultInfo = ((BusinessException) e).getMessage();
				String resultcode = ((BusinessException) e).getCode();
				if (!StringUtils.isEmpty(resultInfo) && resultInfo.length() > 500) {
					resultInfo = resultInfo.substring(0, 500);
				}
				logger.info("resultInfo=" + resultInfo + ", resultcode=" + resultcode);
				kcOrderDao.updataQueryList(data.get("ID"), resultcode, resultInfo);
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID") + "KcService更新数据出现异常" + e2.getMessage());
			}
			try {
				saveNetLog(orderBean, ((BusinessException) e).getCode(), e.getMessage(), data.get("TYPE"));
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID") + "KcService写日志出现异常" + e2.getMessage());
			}
			// This parse is outside any try, so a BusinessException with a non-numeric code makes
			// catchOper itself throw.
			result = Integer.valueOf(((BusinessException) e).getCode()).intValue();
		} else {
			e.printStackTrace();
			try {
				String resultInfo = e.getMessage();
				String resultcode = "8000";
				if (!StringUtils.isEmpty(resultInfo) && resultInfo.length() > 500) {
					resultInfo = resultInfo.substring(0, 500);
				}
				kcOrderDao.updataQueryList(data.get("ID"), resultcode, resultInfo);
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID") + "KcService更新数据出现异常" + e2.getMessage());
			}
			try {
				saveNetLog(orderBean, "8000", "系统忙！", data.get("TYPE"));
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID") + "KcService写日志出现异常" + e2.getMessage());
			}
		}
		return result;
	}

	/**
	 * 下发短信的MQ
	 *
	 * @param userid
	 * @param channel
	 * @param orderConfigBean
	 * @param type
	 */
	public void insertSmsMq1(String userid, String channel, OrderConfigBean orderConfigBean, String type,
							 HashMap<String, String> data) {
		try {
			// && binds tighter than ||, so this sends when neither cpid is "changshi" nor spid is
			// "1150", or when spid is "1218". For example, changshi/1218 sends, while
			// changshi/1150 and any cpid with 1150 do not.
			if (!orderConfigBean.getCpid().equals("changshi") && !orderConfigBean.getSpid().equals("1150")
					|| "1218".equals(orderConfigBean.getSpid())) {
				Map<String, String> map = new HashMap<String, String>();
				//获取推送mq地址
	    		String url = dictionaryDao.getValue("mqReciveUrl");
	    		String spid = orderConfigBean.getSpid();
				map.put("userid", userid);
				map.put("cpid", orderConfigBean.getCpid());
				map.put("spid", orderConfigBean.getSpid());
				map.put("result", "0");
				map.put("channel", "");
				map.put("times", "");
				map.put("orderType", "");
				map.put("type", "cssms");
				//fhcp99134246产品的下行提示短信上送到期时间
				if (orderConfigBean.getCpid().equals("fhcp") && "99134246".equals(orderConfigBean.getSpid())) {
					// A null endtime from getFhcpEndtime makes timehandel throw, and the outer
					// catch then skips every send.
					map.put("param1", timehandel(
							kcOrderDao.getFhcpEndtime(userid, orderConfigBean.getCpid(), orderConfigBean.getSpid())));
				}
				boolean flag = false;
				String busiType = "";
				//云南省不下发活动券码短信
				String province = getMobileInfo(userid);

				HashMap activitymap = kcOrderDao.getCouponConfig(spid);
				// The coupon message applies only to spids 297, 1218 and 299 that have a coupon
				// config. ORDERTIME is compared as a long with STARTTIME and ENDTIME, both ends
				// inclusive. A null ORDERTIME makes parseLong throw, and nothing is sent.
				if (activitymap != null && !"云南".equals(province)&&(("297".equals(spid)||"1218".equals(spid)||"299".equals(spid)))) {
					String activitystarttime = activitymap.get("STARTTIME").toString();
					String activityendtime = activitymap.get("ENDTIME").toString();
					String ordertime = data.get("ORDERTIME");
					if (Long.parseLong(ordertime) >= Long.parseLong(activitystarttime) && Long.parseLong(ordertime) <= Long.parseLong(activityendtime)) {
						busiType = "ftp_tran_succ4";
						System.out.println("下发【517】活动券码短信");
						flag = true;
					} else {
						System.out.println("订购时间未在【517电信】活动期内，不下发活动短信");
					}
				}
				if (!flag) {
					busiType = "ftp_tran_succ";
				}
           		// A cancel (type "1") overrides either order busiType.
           		if ("1".equals(type)) {
           			busiType = "ftp_cancel_succ";   
           		}
           		map.put("busiType", busiType);
           		map.put("style", "0000");
				URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
				//配置的产品订购成功后再下发定制短信
				if (!"1".equals(type)) {
					List<String> sendsmsProduct = kcOrderDao.querySendSmsProduct();
					if (sendsmsProduct != null && sendsmsProduct.contains(orderConfigBean.getSpid())) {
						System.out.println("下发订购后的定制短信");
						map.put("busiType", "ftp_tran_succ3");
						URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new formatter on each call; a null time throws.
	 */
	public String timehandel(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(time);
	}

	/**
	 * Returns 0 on success and 1 on any failure, after writing the code to the record and the SDK
	 * log. An existing status "0" gives 9010. An order earlier than the stored canceltime gives
	 * 9023. Otherwise the stored row's id is reused and updated, and a new user gets a fresh id
	 * from sysDao.
	 */
	public int compareOrderForSdk(HashMap<String, String> data) throws Exception {
		int result = 0;
		SDKOrderInfo orderInfo = null;
		SdkOrderBean oldOrderBean = null;
		try {
			orderInfo = getSdkOrderInfo(data);
			oldOrderBean = sdkOrderDao.queryOrderList(orderInfo.getUserid(), orderInfo.getCpid(),
					orderInfo.getProductId());
			if (oldOrderBean != null) {
				String status = oldOrderBean.getStatus();
				if (status.equals("0")) {
					throw new BusinessException("9010", "已订购，请不要重复订购");
				}
				// toLong yields 0 for null or non-numeric text, so a missing stored canceltime
				// never blocks the order.
				if (NumberUtils.toLong(data.get("ORDERTIME")) < NumberUtils.toLong(oldOrderBean.getCanceltime())) {
					throw new BusinessException("9023", "订购时间晚于本地退订时间不处理");
				}
				orderInfo.setId(oldOrderBean.getId());
				sdkOrderDao.order(orderInfo, true);
			} else {
				orderInfo.setId(sysDao.getID());
				sdkOrderDao.order(orderInfo, false);
			}
			saveSdkLog(orderInfo, "0", "");
			kcOrderDao.updataQueryList(data.get("ID"), "0");

		} catch (Exception e) {
			result = 1;
			e.printStackTrace();
			if (e instanceof BusinessException) {
				kcOrderDao.updataQueryList(data.get("ID"), ((BusinessException) e).getCode());
				saveSdkLog(orderInfo, ((BusinessException) e).getCode(), e.getMessage());
			} else {
				kcOrderDao.updataQueryList(data.get("ID"), "8000", "系统忙！");
				saveSdkLog(orderInfo, "8000", "系统忙！");
			}
		}

		return result;
	}

	public SDKOrderInfo getSdkOrderInfo(HashMap<String, String> data) throws Exception {
		// The cpid, productId and sectionId all come from the configuration for data's SPID; a
		// missing configuration throws.
		OrderConfigBean orderConfigBean = getOrderConfigBean(data.get("SPID"));
		SDKOrderInfo orderInfo = new SDKOrderInfo();
		orderInfo.setUserid(data.get("USERMOB"));
		orderInfo.setCpid(orderConfigBean.getCpid());
		orderInfo.setProductId(orderConfigBean.getSpid());
		orderInfo.setAppid("40000001");
		orderInfo.setSectionId(orderConfigBean.getSpid());
		orderInfo.setProvince(data.get("PROVINCE"));
		orderInfo.setArea(data.get("AREA"));
		orderInfo.setIsExperience(0);
		orderInfo.setType(1);
		orderInfo.setAppType("");
		// Same time rules and status values as getNetOrderInfo, but with no spid replacement and
		// no limit check.
		if (data.get("TYPE").equals("0")) {
			if (StringUtils.isEmpty(data.get("ORDERTIME"))) {
				throw new BusinessException("9012", "参数错误");
			}
			orderInfo.setOrderTime(DateUtils.parseDate(data.get("ORDERTIME"), new String[]{"yyyyMMddHHmmss"}));
			orderInfo.setOrdertimestr(data.get("ORDERTIME"));
			orderInfo.setOrderChannel(data.get("CHANNEL"));
			orderInfo.setStatus("0");
			orderInfo.setOrderStatus(3);
		} else {
			if (StringUtils.isEmpty(data.get("CANCELTIME"))) {
				throw new BusinessException("9012", "参数错误");
			}
			orderInfo.setCancelTime(DateUtils.parseDate(data.get("CANCELTIME"), new String[]{"yyyyMMddHHmmss"}));
			orderInfo.setCanceltimestr(data.get("CANCELTIME"));
			orderInfo.setCancelChannel(data.get("CHANNEL"));
			orderInfo.setStatus("1");
			orderInfo.setOrderStatus(5);
		}

		return orderInfo;
	}

	public void saveSdkLog(SDKOrderInfo orderInfo, String errorcode, String errorinfo) {
		sdkOrderDao.insertOrderLog(orderInfo, errorcode, errorinfo, "");
	}

	/**
	 * Returns 0 on success or 1 on any failure; the code that catchOper computes is stored but not
	 * returned. "99134246" cannot be cancelled (9098), blacklisted users give 9081, and a missing
	 * local order gives 9026. An already-cancelled order gives 9006, or for "sjyyt" a channel
	 * update, a 9099 log and then a thrown 9099.
	 */
	public int compareCancelForNet(HashMap<String, String> data) throws Exception {
		int result = 0;
		NetOrderBean orderBean = null;
		NetOrderBean oldOrderBean = null;
		try {
			orderBean = getNetOrderInfo(data);
			if ("99134246".equals(orderBean.getSpid())) {
				throw new BusinessException("9098", "此产品不支持退订！");
			}
			if (changshiBlackDao.isBlackUser(orderBean.getUserid(), orderBean.getCpid())) {
				throw new BusinessException("9081", "黑名单用户不处理退订");
			}
			boolean hasnme = false;
			oldOrderBean = netOrderDao.findOrder(orderBean.getCpid(), orderBean.getSpid(),
					orderBean.getUserid());
			if (oldOrderBean == null) {
				throw new BusinessException("9026", "本地无订购");
			}
			if (!"0".equals(oldOrderBean.getStatus())) {
				if ("sjyyt".equals(orderBean.getCancelchannel())) {
					try {
						netOrderDao.cancelUpdate(orderBean);
						saveNetLog(orderBean, "9099", "[科创反向通知退订渠道覆盖]已退订，退订渠道更新为sjyyt", data.get("TYPE"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					throw new BusinessException("9099", "[科创反向通知退订渠道覆盖]已退订，退订渠道更新为sjyyt");
				} else {
					throw new BusinessException("9006", "已退订，请不要重复退订");
				}
			} else {
				// Still ordered: an "sjyyt" cancel that is earlier than the stored ordertime, with
				// a non-blank stored cancel channel, updates the row and logs 9097. The flow then
				// still reaches cancelOrder.
				if ("sjyyt".equals(orderBean.getCancelchannel())) {
					try {
						if (orderBean.getCanceltime().getTime() < oldOrderBean.getOrdertime().getTime()) {
							if (oldOrderBean.getCancelchannel() != null
									&& !"".equals(oldOrderBean.getCancelchannel().trim())) {
								netOrderDao.cancelUpdate(orderBean);
								saveNetLog(orderBean, "9097", "已订购，且科创反向通知退订时间小于订购时间", data.get("TYPE"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			netOrderDao.cancelOrder(orderBean);

			if (!hasnme || hasnme && "5".equals(orderBean.getSyncstatus())) {
				saveNetLog(orderBean, "0", "", data.get("TYPE"));
			}
			if (hasnme) {
				kcOrderDao.updataQueryList(data.get("ID"), "0", "次月生效数据退订完成");
			} else {
				kcOrderDao.updataQueryList(data.get("ID"), "0", "ok");
			}
		} catch (Exception e) {
			result = 1;
			catchOper(e, data, orderBean);
		}
		return result;
	}

	/**
	 * Mirrors compareCancelForNet on the SDK table: 9026 with no local order, 9006 when the stored
	 * status is not "0", and 9025 when CANCELTIME is numerically below the stored ordertime, where
	 * toLong turns bad values into 0. Returns 1 on any failure.
	 */
	public int compareCancelForSdk(HashMap<String, String> data) throws SQLException {
		int result = 0;
		SDKOrderInfo orderInfo = null;
		SdkOrderBean oldOrderBean = null;
		try {
			orderInfo = getSdkOrderInfo(data);
			oldOrderBean = sdkOrderDao.queryOrderList(orderInfo.getUserid(), orderInfo.getCpid(),
					orderInfo.getProductId());
			if (oldOrderBean == null) {
				throw new BusinessException("9026", "退订失败，本地无订购");
			}
			orderInfo.setId(oldOrderBean.getId());
			String status = oldOrderBean.getStatus();
			if (!status.equals("0")) {
				throw new BusinessException("9006", "已退订，请不要重复退订");
			}
			if (NumberUtils.toLong(data.get("CANCELTIME")) < NumberUtils.toLong(oldOrderBean.getOrdertime())) {
				throw new BusinessException("9025", "退订时间晚于本地订购时间不处理");
			}
			sdkOrderDao.cancelOrder(orderInfo);
			saveSdkLog(orderInfo, "0", "");
			kcOrderDao.updataQueryList(data.get("ID"), "0");

		} catch (Exception e) {
			result = 1;
			e.printStackTrace();
			if (e instanceof BusinessException) {
				kcOrderDao.updataQueryList(data.get("ID"), ((BusinessException) e).getCode());
				saveSdkLog(orderInfo, ((BusinessException) e).getCode(), e.getMessage());
			} else {
				kcOrderDao.updataQueryList(data.get("ID"), "8000", "系统忙！");
				saveSdkLog(orderInfo, "8000", "系统忙！");
			}
		}

		return result;
	}

	/**
	 * For next-month spids, only records with SYNCSTATUS "5" are pushed. The gate reads data's
	 * SPID, while the message body uses configBean's cpid and spid. Failures are only logged.
	 */
	public void insertMqOffline(HashMap<String, String> data, OrderConfigBean configBean) {
		try {
			// 次月生效业务只有正式表数据才推送mq
			if (nextMonthEffectService.hasNextMonthBusi(data.get("SPID"))) {
				if (!"5".equals(data.get("SYNCSTATUS"))) {
					logger.info("能力平台非正式表退订操作，不推送到mq");
					return;
				} else {
					logger.info("能力平台正式表退订操作，推送到mq生成活动关系");
				}
			}
			MessagePipe mpipe = new MessagePipe();
			mpipe.setHeader("orderoffline");
			mpipe.addBody("userid", data.get("USERMOB"));
			mpipe.addBody("province", data.get("PROVINCE"));
			mpipe.addBody("area", data.get("AREA"));
			if (data.get("TYPE").equals("0")) {
				mpipe.addBody("orderType", "0");
				mpipe.addBody("updateTime", data.get("ORDERTIME"));
			} else {
				mpipe.addBody("orderType", "1");
				mpipe.addBody("updateTime", data.get("CANCELTIME"));
			}
			mpipe.addBody("cpid", configBean.getCpid());
			mpipe.addBody("spid", configBean.getSpid());
			mpipe.addBody("channel", data.get("CHANNEL"));
			mpipe.addBody("activated", "2");

			messageService.sendMessage(mpipe);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("推送队列出现异常，" + e.getMessage());
		}
	}

	/**
	 * Has no exception handling, so a failure in sendMessage reaches the caller.
	 */
	public void insertSmsMq(String userid, String channel, OrderConfigBean orderConfigBean) {
		MessagePipe mpipe = new MessagePipe();
		mpipe.setHeader("cssms");
		mpipe.addBody("userid", userid);
		mpipe.addBody("channel", channel);
		mpipe.addBody("cpid", orderConfigBean.getCpid());
		mpipe.addBody("spid", orderConfigBean.getSpid());
		mpipe.addBody("style", "5");
		mpipe.addBody("result", "");
		mpipe.addBody("times", "");
		mpipe.addBody("orderType", "0");
		messageService.sendMessage(mpipe);
	}

	/**
	 * Decides which branch compareOrderForNet takes: the endtime-extension rule or the
	 * status-based rules.
	 */
	public boolean hasBack(String spid) {

		return kcOrderDao.getBack(spid);
	}
}
