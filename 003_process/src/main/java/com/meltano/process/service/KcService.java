/*
 * Reconciles order and cancel notifications, each passed in as a HashMap of string fields, against
 * stored order relations, then records a result code for the queue entry named by ID through
 * kcOrderDao.updataQueryList. doLocalData resolves CPID and SPID from PRODUCTID, screens the
 * number and the operation, fills PROVINCE and AREA, and then hands off to compareOrderForNet or
 * compareCancelForNet, which write the net-order tables and their logs. The data map is shared
 * state: later steps read CPID, SPID, PROVINCE, AREA and SYNCSTATUS written by earlier ones, so
 * getProvinceInfo must run before getNetOrderInfo, and insertMqOffline must run after the compare
 * methods. The SDK methods and the SMS and queue methods build separate records from the same map
 * fields.
 */
package com.meltano.process.service;

import com.alibaba.fastjson.JSON;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.URLUtil;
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

/**
 * Spring singleton whose fields are only injected collaborators and the logger, so all per-request
 * state travels in the data map passed to each method.
 */
@Service
public class KcService {
	/**
	 * A named log4j logger, so this output goes to whatever appenders are configured under the
	 * category "kcOrder".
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

	@Autowired
	private EcbDiscntDao ecbDiscntDao;

	@Autowired
	private ChangshiBlackDao changshiBlackDao;

	@Autowired
	private DictionaryDao dictionaryDao;

	@Autowired
	private BusiOperlimitConfDao busiOperlimitConfDao;

	/**
	 * Decides whether a spid takes effect next month; for such spids it persists the order itself
	 * inside the compare methods, and getNetOrderInfo uses it to rewrite the spid.
	 */
	@Autowired
	private NextMonthEffectService nextMonthEffectService;

	/**
	 * Returns 0 when the notification was handled or skipped, the result of the compare method
	 * when one ran, and 8000 for any exception. This includes the BusinessExceptions thrown below,
	 * whose specific code survives only in the queue record written just before each throw.
	 */
	public int doLocalData(HashMap<String, String> data) {
		// Stays 0 when the product's type does not allow the requested operation. For example, a
		// cancel for a product whose AUTHSTATUS is "1" touches no table and still returns 0.
		int result = 0;
		try {
			// The dictionary value is searched as one string, so a prefix matches wherever it
			// appears inside it rather than as a separate list entry.
			String numberlimit = dictionaryDao.getValue("Numberlimit");
			// Checks the first seven characters of USERMOB against the Numberlimit value. A USERMOB
			// shorter than seven characters throws here and ends as 8000.
			if (numberlimit != null
					&& (numberlimit.indexOf(data.get("USERMOB").substring(0, 7)) != -1)) {
				// The queue record is written here because the catch below only logs and converts
				// the error to 8000.
				kcOrderDao.updataQueryList(data.get("ID"), "9010",
						"用户为黑名单用户");
				throw new BusinessException("9010", "用户为黑名单用户");
			}// 判断是否是黑名单用户
				// 查询cpid，spid，type
			HashMap cpSp = this.kcOrderDao.getCpSp(data.get("PRODUCTID"));
			// Queried even when the first lookup succeeds; it is read only as a fallback.
			HashMap cpSp2 = this.kcOrderDao.getCpSp2(data.get("PRODUCTID"));
			OrderConfigBean orderConfigBean = new OrderConfigBean();
			// The first lookup wins and supplies the type from AUTHSTATUS. The fallback forces
			// type "0", which passes both the order check and the cancel check further down.
			if ((cpSp != null) && (cpSp.size() > 0)) {
				data.put("CPID", cpSp.get("CPID").toString());
				data.put("SPID", cpSp.get("SPID").toString());
				orderConfigBean.setCpid(cpSp.get("CPID").toString());
				orderConfigBean.setSpid(cpSp.get("SPID").toString());
				orderConfigBean.setType(cpSp.get("AUTHSTATUS").toString());
			} else {
				if ((cpSp2 != null) && (cpSp2.size() > 0)) {
					data.put("CPID", cpSp2.get("CPID").toString());
					data.put("SPID", cpSp2.get("SPID").toString());
					orderConfigBean.setCpid(cpSp2.get("CPID").toString());
					orderConfigBean.setSpid(cpSp2.get("SPID").toString());
					orderConfigBean.setType("0");
				} else {
					kcOrderDao.updataQueryList(data.get("ID"), "9012",
							"PRODUCTID未匹配到spid");
					throw new BusinessException("9012", "PRODUCTID未匹配到spid");
				}
			}

			// 如果配置表配置了规则，则不做处理，不落地
			if (valiOperLimit(data.get("ID"), data.get("SPID"),
					data.get("TYPE"))) {
				kcOrderDao.updataQueryList(data.get("ID"), "9016",
						"业务办理限制，不处理");
				throw new BusinessException("9016", data.get("ID")
						+ "业务办理限制，不处理");
			}
			// 芒果特殊处理
			if (("1006".equals(orderConfigBean.getSpid()))
					&& (0 == this.kcOrderDao.isOrder(
							orderConfigBean.getCpid(), "1009",
							data.get("USERMOB")))) {
				kcOrderDao.updataQueryList(data.get("ID"), "9001",
						"订购失败，芒果TV16元产品互斥,订购了合约产品");
				throw new BusinessException("9001",
						"订购失败，芒果TV16元产品互斥,订购了合约产品");
			}
			// Must precede the compare calls, because getNetOrderInfo copies PROVINCE and AREA out
			// of data.
			getProvinceInfo(data);
			// 反向通知处理
			if ("0".equals(data.get("TYPE"))) { // 订购
				String provinceOrder = sdkOrderDao.getProvinceOrder(orderConfigBean.getSpid());
				// provinceOrder is matched with a substring test against the number's province. A
				// null province from getMobileInfo makes contains throw, and that ends as 8000.
				if (StringUtils.isNotEmpty(provinceOrder)) { // 特殊产品对订购省份的限制
					String mobileInfo = getMobileInfo(data.get("USERMOB"));
					if (!provinceOrder.contains(mobileInfo)) {
						throw new VideoException("9016", "订购失败，该" + mobileInfo + "地区不能订购此产品");
					}
				}
				// 本地只有订购或者自订购(游戏，影视)的状态才处理
				System.out.println(
						orderConfigBean.getType().equals("0") || orderConfigBean.getType().equals("1"));
				// Orders run only for types "0" and "1", cancels only for types "0" and "2"; any
				// TYPE other than "0" counts as a cancel.
				if (orderConfigBean.getType().equals("0") || orderConfigBean.getType().equals("1")) {
					result = compareOrderForNet(data);// 同步订购关系
				}
			} else {// 退订
				if ((orderConfigBean.getType().equals("0")
						|| orderConfigBean.getType().equals("2"))) {
					result = compareCancelForNet(data);
				}
			}
			if (result == 0 && (orderConfigBean.getCpid().equals("changshi") && orderConfigBean.getSpid().equals("1150")
					&& data.get("TYPE").equals("0"))) {
				WxcsBean wxcsBean = wxcsDao.getConfig(orderConfigBean.getCpid(), orderConfigBean.getSpid());
				if (wxcsBean.getVipstatus().equals("0")
						&& (NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) < NumberUtils
								.toLong(wxcsBean.getVipendtime()))
						&& (NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss")) > NumberUtils
								.toLong(wxcsBean.getVipstarttime()))) {
				}
			}
			logger.info("结束");
		} catch (Exception e) {
			// Overwrites whatever a compare method returned only when an exception escapes to
			// here; compare results themselves pass through unchanged.
			result = 8000;
			e.printStackTrace();
			logger.error("同步订购关系出现异常，" + e.getMessage());
		} finally {
			logger.info("结束订购退订流程，返回");
		}
		return result;
	}

	/**
	 * 取用户订购关系表的-配置信息
	 */
	public OrderConfigBean getOrderConfigBean(String spid) throws SQLException {
		return kcOrderDao.findBySpid(spid);
	}

	/**
	 * Returns true when any configured row for the spid has OPERTYPE equal to type and DATASRC
	 * equal to "KC". A null or empty list yields false. For example, rows {OPERTYPE "1", DATASRC
	 * "KC"} block cancels (type "1") but not orders (type "0").
	 */
	private boolean valiOperLimit(String id, String spid, String type)
			throws Exception {
		String datasrc = "KC";
		List<HashMap> dataList = busiOperlimitConfDao.getValue(spid);
		boolean haslimit = false;
		if (dataList != null && dataList.size() > 0) {
			for (HashMap tm : dataList) {
				if (type.equals(tm.get("OPERTYPE"))
						&& datasrc.equals(tm.get("DATASRC"))) {
					haslimit = true;
					break;
				}
			}
		}
		return haslimit;
	}

	/**
	 * Resolves the area from the number's first seven characters and writes empty strings on no
	 * match, so later readers always find both keys present. A number shorter than seven
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public void getProvinceInfo(HashMap<String, String> data) {
		AreaInfo areaInfo = callerAreacodeDao.findByCallerhead(data
				.get("USERMOB").substring(0, 7));
		if (areaInfo == null) {
			data.put("PROVINCE", "");
			data.put("AREA", "");
		} else {
			data.put("PROVINCE", areaInfo.getProvince());
			data.put("AREA", areaInfo.getArea());
		}
	}
	// 按号段查询号码所属省份
		public String getMobileInfo(String userid) {
			String provice =null;
			try {
				provice = sdkOrderDao.getHmdInfo(userid.substring(0, 7));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return  provice;
		}
	/**
	 * Posts an order or cancel notice as JSON to the dictionary URL "mqReciveUrl" with a timeout
	 * argument of 1000, then marks the queue record "0". It then compares against any stored
	 * net-order row only to write a log entry, never changing the order table. Post failures are
	 * swallowed, but a failure in updataQueryList propagates as SQLException. It always returns 3
	 * otherwise.
	 */
	public int inserttencentMq(HashMap<String, String> data,
			OrderConfigBean orderConfigBean, String type) throws SQLException {
		try {
			Map<String, String> map = new HashMap<String, String>();
			String url = dictionaryDao.getValue("mqReciveUrl"); // 获取url
			map.put("userid", data.get("USERMOB")); // 订购人
			map.put("cpid", orderConfigBean.getCpid());// 订购的cpid
			map.put("spid", orderConfigBean.getSpid()); // 订购的spid
			map.put("province", data.get("PROVINCE"));// 省份
			map.put("area", data.get("AREA"));// 地区
			map.put("channel", data.get("CHANNEL")); // 订购 渠道
			// Type "0" carries ordertime; any other type carries canceltime instead.
			if (type.equals("0")) { // 订购
				map.put("ordertime", data.get("ORDERTIME")); // 订购
			} else { // 退订
				map.put("canceltime", data.get("CANCELTIME")); // 退订 时间
			}
			map.put("endtime", data.get("ENDTIME")); // 到期时间
			// 区分产品 0-包月 ，1-试用，2-延时试用
			if (orderConfigBean.getSpid().equals("101")) { // 延时试用包
				map.put("ordertype", "2");
			} else {
				map.put("ordertype", "0");
			}
			map.put("orderstatus", type);// 0-订购状态 ，1-退订状态，2-激活状态
			map.put("type", "vacmq");// 模块
			// 提交到mg
			URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the post failed, because the post's try block ends before this call.
		kcOrderDao.updataQueryList(data.get("ID"), "0",
				"腾讯20元按次或包月产品"); // 更新
		try {
			// getNetOrderInfo may throw 9012 or 9016, and it may replace the spid, so the lookup
			// uses the replaced spid; any such failure is swallowed by the outer catch.
			NetOrderBean newOrderBean = getNetOrderInfo(data);
			NetOrderBean oldOrderBean = netOrderDao.findOrder(newOrderBean.getCpid(),newOrderBean.getSpid(),newOrderBean.getUserid());
			// With no stored row, nothing is logged.
			if (oldOrderBean != null) {
				//有记录的话，只记日志
				if("0".equals(type)) {
					//如果是已订购,落地日志记录"已订购"
					//如果是已退订且科创反向通知订购时间小于退订时间，落地日志记录"已退订，且科创反向通知订购时间小于退订时间"
					if("0".equals(oldOrderBean.getStatus())) {
						//记录到日志里
						try {
							saveNetLog(newOrderBean,"9098","已订购",data.get("TYPE"));
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						try {
							// Example: a new order time of 10:00 against a stored cancel time of
							// 11:00 logs 9096. A null stored cancel time throws inside the inner
							// try and no log is written.
							if((newOrderBean.getOrdertime().getTime()<oldOrderBean.getCanceltime().getTime())) {
								saveNetLog(newOrderBean,"9096","已退订，且科创反向通知订购时间小于退订时间",data.get("TYPE"));
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else {  //如果是退订
					//如果是已退订,落地日志记录"已退订"
					//如果是已订购，落地日志记录"已订购，且科创反向通知退订时间小于订购时间"
					if("0".equals(oldOrderBean.getStatus())) { //已订购
						try {
							// 9097 is logged only when the stored row also carries a non-blank
							// cancel channel.
							if((newOrderBean.getCanceltime().getTime()<oldOrderBean.getOrdertime().getTime())&&oldOrderBean.getCancelchannel()!=null&&!"".equals(oldOrderBean.getCancelchannel().trim())) {
								saveNetLog(newOrderBean,"9097","已订购，且科创反向通知退订时间小于订购时间",data.get("TYPE"));
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						//记录到日志里
						try {
							saveNetLog(newOrderBean,"9099","已退订",data.get("TYPE"));
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		return 3;
	}

	/**
	 * 包月产品反向通知，报文信息转实体
	 * 
	 * @param data
	 * @return
	 */
	public NetOrderBean getNetOrderInfo(HashMap<String, String> data)
			throws Exception {
		NetOrderBean netOrderBean = new NetOrderBean();
		netOrderBean.setUserid(data.get("USERMOB"));
		netOrderBean.setCpid(data.get("CPID"));
		netOrderBean.setBatchid(DateFormatUtils.format(new Date(), "yyyyMMdd"));
		netOrderBean.setSpid(data.get("SPID"));
		netOrderBean.setProvince(data.get("PROVINCE"));
		netOrderBean.setArea(data.get("AREA"));
		if (!StringUtils.isEmpty(data.get("ENDTIME")))
			netOrderBean.setEndtime(DateUtils.parseDate(data.get("ENDTIME"),
					new String[] { "yyyyMMddHHmmss" }));
		// A null TYPE throws NullPointerException here; any value other than "0" is treated as a
		// cancel.
		if (data.get("TYPE").equals("0")) {
			if (StringUtils.isEmpty(data.get("ORDERTIME")))
				throw new BusinessException("9012", "参数错误");
			netOrderBean.setOrdertime(DateUtils.parseDate(
					data.get("ORDERTIME"), new String[] { "yyyyMMddHHmmss" }));
			netOrderBean.setOrderchannel(data.get("CHANNEL"));
			netOrderBean.setStatus("0");
			netOrderBean.setOrderstatus(NetOrderBean.VAC_ORDER);
		} else {
			if (StringUtils.isEmpty(data.get("CANCELTIME")))
				throw new BusinessException("9012", "参数错误");
			netOrderBean.setCanceltime(DateUtils.parseDate(
					data.get("CANCELTIME"), new String[] { "yyyyMMddHHmmss" }));
			netOrderBean.setCancelchannel(data.get("CHANNEL"));
			netOrderBean.setStatus("1");
			netOrderBean.setOrderstatus(NetOrderBean.VAC_CANCEL_ORDER);

		}
		// Both replacements run before the limit check and before any DAO lookup, so every caller
		// works with the final spid.
		nextMonthEffectService.replaceSameVacSpid(netOrderBean);
		nextMonthEffectService.replaceSpid(netOrderBean);
		if (valiOperLimit(data.get("ID"), netOrderBean.getSpid(),
				data.get("TYPE")))
			throw new BusinessException("9016", "业务办理限制，不处理");
		return netOrderBean;
	}

	/**
	 * 插入包月产品日志表
	 * 
	 * @param orderInfo
	 *            包月产品订购关系实体
	 * @param errorcode
	 *            本次订购操作对应的异常码
	 * @param errorinfo
	 *            本次订购操作对应的异常码描述
	 */
	public void saveNetLog(NetOrderBean orderInfo, String errorcode,
			String errorinfo, String ordertype) throws SQLException {
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype(orderInfo.getApptype()); // app类型
		orderLog.setChannel(ordertype.equals("0")?orderInfo.getOrderchannel():orderInfo.getCancelchannel());// 订购渠道，智能电视必填
		orderLog.setOrderstatus(orderInfo.getOrderstatus()); // 订购状态
		orderLog.setStatus(Integer.valueOf(orderInfo.getStatus()));// 状态，0-订购，1-退订
		orderLog.setCpid(orderInfo.getCpid()); // cpid
		orderLog.setIsexperience(orderInfo.getIsexperience()); // 是否为体验订购，0-否，1-是
		orderLog.setOrdertype(orderInfo.getOrdertype());// 订购类型，1-单片，2-包月，3-付费视频包，4-流量包，5-实物
		orderLog.setProvince(orderInfo.getProvince()); // 省份
		orderLog.setArea(orderInfo.getArea()); // 地区
		orderLog.setSpid(orderInfo.getSpid()); // spid
		orderLog.setUserid(orderInfo.getUserid()); // userid
		orderLog.setErrorcode(errorcode); // 本次订购操作异常码
		orderLog.setErrorinfo(errorinfo); // 本次订购操作异常码描述
		netOrderDao.addOrderLog(orderLog);
	}

	/**
	 * Has three persistence routes: next-month spids go to nextMonthEffectService, hasBack spids
	 * must extend the end time, and all others compare against the stored status. It returns 0 on
	 * success, 1 on success for a free changshi 1150 order, and otherwise the value from
	 * catchOper, which is the numeric business code or 1.
	 */
	public int compareOrderForNet(HashMap<String, String> data) throws Exception {
		int result = 0;
		NetOrderBean orderBean = null;
		NetOrderBean oldOrderBean = null;
		try {
			orderBean = getNetOrderInfo(data);
			// 长视黑名单用户
			if (changshiBlackDao.isBlackUser(orderBean.getUserid(),
					orderBean.getCpid())) {
				throw new BusinessException("9080", "黑名单用户不处理订购");
			}
			boolean hasnme = false;
			// Writes the possibly replaced CPID and SPID, plus SYNCSTATUS, back into data;
			// insertMqOffline reads SYNCSTATUS later.
			if (nextMonthEffectService.hasNextMonthBusi(orderBean.getSpid())) { // 次月生效数据
				data.put("CPID", orderBean.getCpid());
				data.put("SPID", orderBean.getSpid());
				hasnme = true;
				nextMonthEffectService.process(orderBean);
				data.put("SYNCSTATUS", orderBean.getSyncstatus());
			} else {
				// For these spids an update must move the end time strictly later. An equal end
				// time is rejected with 9080, and a notification without ENDTIME throws
				// NullPointerException here, which ends as 8000.
				if (hasBack(orderBean.getSpid())) {
					oldOrderBean = this.netOrderDao.findOrder(
							orderBean.getCpid(), orderBean.getSpid(),
							orderBean.getUserid());
					if (oldOrderBean != null) {
						if (orderBean.getEndtime().getTime() <= oldOrderBean
								.getEndtime().getTime()) {
							throw new BusinessException("9080", "结束时间不大于当前结束时间");
						}
						this.netOrderDao.order(orderBean);// 插入或。。
					} else {
						this.netOrderDao.order(orderBean);// 插入或。。
					}
				} else {
					oldOrderBean = this.netOrderDao.findOrder(
							orderBean.getCpid(), orderBean.getSpid(),
							orderBean.getUserid());
					System.out.println("oldOrderBean" + (oldOrderBean!=null));
					if (oldOrderBean != null) { // 在表中存在该条数据
						// valiMonth is true when the new order month is the same as or earlier
						// than the stored one, so only a later month passes for spid 99134246.
						if (("99134246".equals(orderBean.getSpid())) && valiMonth(orderBean.getOrdertime(), oldOrderBean.getOrdertime())) {
							// 广西移动惠享商城产品处理
							throw new BusinessException("9088", "订购失败，反向通知的订购时间小于或等于订购关系表的订购时间");
						}
						// An active stored row always ends in an exception. For channel sjyyt,
						// orderUpdate and a 9098 log run first, and catchOper then writes a second
						// 9098 log.
						if ("0".equals(oldOrderBean.getStatus())) {
							if("sjyyt".equals(orderBean.getOrderchannel())) {
								//关键字变更，覆盖订购渠道
								try{
									this.netOrderDao.orderUpdate(orderBean);
									saveNetLog(orderBean,"9098","[科创反向通知订购渠道覆盖]已订购，订购渠道更新为sjyyt",data.get("TYPE"));
								}catch (Exception e) {
									e.printStackTrace();
								}
								throw new BusinessException("9098","[科创反向通知订购渠道覆盖]已订购，订购渠道更新为sjyyt");
							}
							throw new BusinessException("9010", "已订购，请不要重复订购");
						}
						
						//之前是退订的
						if ("1".equals(oldOrderBean.getStatus()) && oldOrderBean.getSpid().equals("99134246")) { // 广西移动惠享商城产品处理
							// 延长一年的到期时间，最长延长一年的到期时间
							orderBean.setEndtime(this.kcOrderDao.getLastYearDay(oldOrderBean.getEndtime())); // 延长一年时间
						}else if("2".equals(oldOrderBean.getStatus())&&oldOrderBean.getSpid().equals("99134246")) {
							orderBean.setEndtime(this.kcOrderDao.getLastYearDayFirst(orderBean.getOrdertime()));  // 延长一年时间
						}else if("sjyyt".equals(orderBean.getOrderchannel())){
							// 关键字变更，覆盖订购渠道
							try{
								if(orderBean.getOrdertime().getTime()<oldOrderBean.getCanceltime().getTime()) {
									this.netOrderDao.orderUpdate(orderBean);
									saveNetLog(orderBean,"9096","已退订，且科创反向通知订购时间小于退订时间,退订渠道更新sjyyt",data.get("TYPE"));
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						this.netOrderDao.order(orderBean);
					} else {
						if ("99134246".equals(orderBean.getSpid())) {
							// 广西移动惠享商城产品处理
							orderBean.setEndtime(this.kcOrderDao.getLastYearDayFirst(orderBean.getOrdertime()));  // 延长一年时间
						}
						//判断如果是长视产品且为免费点播
						if(orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1150")){
							EcbProductInfo ecbProductInfo = ecbProductDao.queryEcb(data.get("ID"));
							if (!csOrderControlDao.discntCodeControl(ecbProductInfo.getDiscntCode(),
									orderBean.getCpid(), orderBean.getSpid())) {
								throw new BusinessException("9903", "不在资费白名单内");
							}
							if (csOrderControlDao.discntFeeControl(ecbProductInfo.getDiscntCode(),
									orderBean.getCpid(), orderBean.getSpid())) {
								// 免费点播业务
								result = 1;
							}
							ecbDiscntDao.order(ecbProductInfo, orderBean);
						}else if(orderBean.getCpid().equals("changshi") && orderBean.getSpid().equals("1040")){
							throw new BusinessException("9017","标清订购不处理");
						}
						System.out.println("科创反向通知订购"+JSON.toJSONString(orderBean));
						this.netOrderDao.order(orderBean);// 插入或。。
					}
				}
			}
			// A success log with code 0 is written for ordinary orders, and for next-month orders
			// only when processing left SYNCSTATUS "5"; any other sync status writes no log.
			if ((!hasnme)
					|| ((hasnme) && ("5".equals(orderBean.getSyncstatus())))) { // 正常订购数据||
																				// 次月生效正式表数据
				saveNetLog(orderBean, "0","",data.get("TYPE"));
			}
			if (hasnme) { // 次月订购数据处理
				System.out.println("次月生效数据订购完成");
				kcOrderDao.updataQueryList(data.get("ID"), "0", "次月生效数据订购完成");// 更新
			} else {
				System.out.println("0");
				kcOrderDao.updataQueryList(data.get("ID"), "0", "ok"); // 更新
			}
		} catch (Exception e) {
			// The 1 is immediately replaced by catchOper's return. For example, a 9010 rejection
			// returns 9010, and a NullPointerException returns 1.
			result = 1;
			result = catchOper(e, data, orderBean);
		}
		return result;
	}

	/**
	 * Compares yyyyMM strings, first for equality and then as integers. This ordering holds across
	 * years because the year digits lead, so December of one year is below January of the next.
	 */
	private boolean valiMonth(Date newOrdertime, Date oldOrdertime) {
		boolean res = false;
		String newmonth = DateFormatUtils.format(newOrdertime, "yyyyMM");
		String oldmonth = DateFormatUtils.format(oldOrdertime, "yyyyMM");
		if (newmonth.equals(oldmonth)) {
			res = true;
		}
		if (!res) {
			if (Integer.parseInt(newmonth) < Integer.parseInt(oldmonth)) { // 反向通知
																			// 对应的订购时间
																			// 在
																			// 订购关系表的订购时间
																			// 之前
				res = true;
			}
		}
		return res;
	}

	/**
	 * For a BusinessException, it stores the code and a message cut to 500 characters in the queue
	 * record, writes a net log, and returns the code as an int. Each write's failure is only
	 * logged, but a non-numeric code makes Integer.valueOf throw out of this method. Any other
	 * exception records 8000 with its message in the queue and the fixed text "系统忙！" in the log,
	 * and returns 1.
	 */
	private int catchOper(Exception e, HashMap<String, String> data,
			NetOrderBean orderBean) {
		int result = 1;
		if (e instanceof BusinessException) {
			try {
				String resultInfo = ((BusinessException) e).getMessage();
				String resultcode =((BusinessException) e).getCode();
				if ((!StringUtils.isEmpty(resultInfo))
						&& (resultInfo.length() > 500)) {
					resultInfo = resultInfo.substring(0, 500);
				}
				logger.info("resultInfo=" + resultInfo + ", resultcode="
						+ resultcode);
				this.kcOrderDao.updataQueryList(
						data.get("ID"),
						resultcode,
						resultInfo);
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID") + "KcService更新数据出现异常"
						+ e2.getMessage());
			}
			try {
				saveNetLog(orderBean,
						((BusinessException) e).getCode(),
						e.getMessage(),
						data.get("TYPE"));
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID") + "KcService写日志出现异常"
						+ e2.getMessage());
			}			
			result = Integer.valueOf(((BusinessException) e).getCode()).intValue();
		} else {
			e.printStackTrace();
			try {
				String resultInfo = e.getMessage();
				String resultcode = "8000";
				if ((!StringUtils.isEmpty(resultInfo))
						&& (resultInfo.length() > 500)) {
					resultInfo = resultInfo.substring(0, 500);
				}
				this.kcOrderDao.updataQueryList(data.get("ID"), resultcode,
						resultInfo);
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID") + "KcService更新数据出现异常"
						+ e2.getMessage());
			}
			try {
				saveNetLog(orderBean, "8000", "系统忙！", data.get("TYPE"));
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(data.get("ID") + "KcService写日志出现异常"
						+ e2.getMessage());
			}                                                                                                  
		}
		return result;
	}

	/**
	 * 屏蔽类产品推送短信
	 * 
	 * @param userid
	 * @param channel
	 * @param orderConfigBean
	 */
	public void insertSmsMq1(String userid, String channel,
			OrderConfigBean orderConfigBean, String type,
			HashMap<String, String> data) {

		try {
			// 长视不发送短信，1218除外
			if ((!orderConfigBean.getCpid().equals("changshi") && !orderConfigBean
					.getSpid().equals("1150"))
					|| ("1218").equals(orderConfigBean.getSpid())) {
				Map<String, String> map = new HashMap<String, String>();
				String url = dictionaryDao.getValue("mqReciveUrl"); // 获取url
				String spid = orderConfigBean.getSpid();
				map.put("userid", userid); // 订购人
				map.put("cpid", orderConfigBean.getCpid());// 订购的cpid
				map.put("spid", orderConfigBean.getSpid()); // 订购的spid
				map.put("result", "0");
				map.put("channel", "");
				map.put("times", "");
				map.put("orderType", "");
				map.put("type", "cssms");// 模块
				// 凤凰产品送短信
				if (("fhcp").equals(orderConfigBean.getCpid())
						&& ("99134246").equals(orderConfigBean.getSpid())) {
					// param1 holds the stored end time formatted by timehandel, for example a date
					// rendered with the 年, 月 and 日 separators.
					map.put("param1",
							timehandel(kcOrderDao.getFhcpEndtime(userid,
									orderConfigBean.getCpid(),
									orderConfigBean.getSpid())));
				}
				String busiType = "";
				boolean flag = false;
				//首先判断用户号码归属地省份
				String province = getMobileInfo(userid);
				//再判断是否活动期间
				HashMap activitymap = kcOrderDao.getCouponConfig(spid);
				// The activity busiType applies only when a coupon config exists, the province is
				// not "云南", the spid is 297, 1218 or 299, and ORDERTIME lies within STARTTIME and
				// ENDTIME inclusive, all compared as yyyyMMddHHmmss numbers. A missing ORDERTIME
				// throws in parseLong, and the outer catch then ends the method before any post.
				if(activitymap!=null) {
					//判断云南省是否下发活动短信
					if(!"云南".equals(province)) {
						//解析活动起始时间和结束时间 
						if("297".equals(spid)||"1218".equals(spid)||"299".equals(spid)) {
							String activitystarttime = activitymap.get("STARTTIME").toString();
							String activityendtime = activitymap.get("ENDTIME").toString();
							String ordertime = data.get("ORDERTIME");
							if (Long.parseLong(ordertime)>=Long.parseLong(activitystarttime)&& Long.parseLong(ordertime) <=Long.parseLong(activityendtime)) { //在活动期间
								busiType = "ftp_tran_succ4";
								System.out.println("下发【517】活动券码短信");
								flag = true;
							}else {
								System.out.println("订购时间未在【517电信】活动期内，不下发活动短信");
							}
						}
					}
				}
				if(!flag) {
					busiType = "ftp_tran_succ";
				}
				// A cancel overrides the busiType even when the activity window matched.
				if ("1".equals(type)) {
					busiType = "ftp_cancel_succ";
				}
				map.put("busiType", busiType);
				map.put("style", "0000");
				// 提交到mg
				URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
				
				//判断订购类型是否在短信表中
				if(!"1".equals(type)) {  
					List<String> sendsmsProduct = kcOrderDao.querySendSmsProduct();
					if(sendsmsProduct!=null&&sendsmsProduct.contains(orderConfigBean.getSpid())) {
						System.out.println("下发订购后的定制短信");
						map.put("busiType", "ftp_tran_succ3");
						// 提交到mg
						URLUtil.post(url, JSONSerializer.toJSON(map).toString(), 1000);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new formatter is created on each call, so concurrent callers share no SimpleDateFormat
	 * instance.
	 */
	public String timehandel(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(time);
	}

	/**
	 * Works against the SDK order tables. An active stored row is rejected with 9010, and an order
	 * time before the stored cancel time is rejected with 9023. Otherwise it updates the stored
	 * id, or inserts under a new id from sysDao. Returns 0 or 1. The writes in the catch are
	 * unguarded, so their exceptions escape to the caller.
	 */
	public int compareOrderForSdk(HashMap<String, String> data)
			throws Exception {
		int result = 0;
		SDKOrderInfo orderInfo = null;
		SdkOrderBean oldOrderBean = null;
		try {
			orderInfo = getSdkOrderInfo(data);
			oldOrderBean = this.sdkOrderDao.queryOrderList(
					orderInfo.getUserid(), orderInfo.getCpid(),
					orderInfo.getProductId()); // 查询是否存在订购关系
			if (oldOrderBean != null) {
				String status = oldOrderBean.getStatus();
				if (status.equals("0")) {
					throw new BusinessException("9010", "已订购，请不要重复订购");
				}
				// NumberUtils.toLong yields 0 for null or non-numeric text, so a stored row
				// without a cancel time lets any order through.
				if (NumberUtils.toLong(data.get("ORDERTIME")) < NumberUtils
						.toLong(oldOrderBean.getCanceltime())) { // 退订之后 才能进行
																	// 订重订
					// 订购时间不可小于原退订时间
					throw new BusinessException("9023", "订购时间晚于本地退订时间不处理");
				}

				orderInfo.setId(oldOrderBean.getId());
				this.sdkOrderDao.order(orderInfo, true);
			} else {
				orderInfo.setId(this.sysDao.getID());
				this.sdkOrderDao.order(orderInfo, false); // 只能插入
			}

			saveSdkLog(orderInfo, "0", ""); // 录入日志
			this.kcOrderDao.updataQueryList(data.get("ID"), "0"); // 更新
		} catch (Exception e) {
			result = 1;
			e.printStackTrace();
			// orderInfo is still null when getSdkOrderInfo failed, and that null is passed to
			// saveSdkLog.
			if ((e instanceof BusinessException)) {
				this.kcOrderDao
						.updataQueryList(data.get("ID"),
								((BusinessException) e).getCode());
				// 录入日志
				saveSdkLog(orderInfo, ((BusinessException) e).getCode(),
						e.getMessage());
			} else {
				this.kcOrderDao.updataQueryList(data.get("ID"), "8000",
						"系统忙！");
				// 录入日志
				saveSdkLog(orderInfo, "8000", "系统忙！");
			}
		}
		return result;
	}

	/**
	 * Reads the configuration by SPID, so a missing config throws NullPointerException. It fills
	 * fixed values for appid, isExperience and type, and sets order status 3 for orders and 5 for
	 * cancels.
	 */
	public SDKOrderInfo getSdkOrderInfo(HashMap<String, String> data)
			throws Exception {
		OrderConfigBean orderConfigBean = getOrderConfigBean(data.get("SPID")); // 获取配置信息
		SDKOrderInfo orderInfo = new SDKOrderInfo();
		orderInfo.setUserid(data.get("USERMOB"));
		orderInfo.setCpid(orderConfigBean.getCpid());
		orderInfo.setProductId(orderConfigBean.getSpid());
		orderInfo.setAppid("40000001");
		orderInfo.setSectionId(orderConfigBean.getSpid());
		orderInfo.setProvince(data.get("PROVINCE"));
		orderInfo.setArea(data.get("AREA"));
		orderInfo.setIsExperience(Integer.valueOf(0));
		orderInfo.setType(Integer.valueOf(1));
		orderInfo.setAppType("");

		if (data.get("TYPE").equals("0")) {
			if (StringUtils.isEmpty(data.get("ORDERTIME")))
				throw new BusinessException("9012", "参数错误");
			orderInfo.setOrderTime(DateUtils.parseDate(data.get("ORDERTIME"),
					new String[] { "yyyyMMddHHmmss" }));
			orderInfo.setOrdertimestr(data.get("ORDERTIME")); // 添加订购时间
			orderInfo.setOrderChannel(data.get("CHANNEL")); // 订购渠道
			orderInfo.setStatus("0"); // 订购 0
			orderInfo.setOrderStatus(Integer.valueOf(3));
		} else {
			if (StringUtils.isEmpty(data.get("CANCELTIME")))
				throw new BusinessException("9012", "参数错误");
			orderInfo.setCancelTime(DateUtils.parseDate(
					data.get("CANCELTIME"), new String[] { "yyyyMMddHHmmss" }));
			orderInfo.setCanceltimestr(data.get("CANCELTIME")); // 添加退订时间
			orderInfo.setCancelChannel(data.get("CHANNEL")); // 退订渠道
			orderInfo.setStatus("1"); // 退订 1
			orderInfo.setOrderStatus(Integer.valueOf(5));
		}
		return orderInfo;
	}

	public void saveSdkLog(SDKOrderInfo orderInfo, String errorcode,
			String errorinfo) {
		this.sdkOrderDao.insertOrderLog(orderInfo, errorcode, errorinfo, "");
	}

	/**
	 * Spid 99134246 is never cancelled (9098), and blacklisted users get 9081. Non-next-month
	 * spids need an active stored row: a missing row gives 9026, and an inactive row gives 9006,
	 * or 9099 after a cancel-channel overwrite for sjyyt. It returns 0 on success and 1 on any
	 * failure; the failure code reaches only the queue record and the log.
	 */
	public int compareCancelForNet(HashMap<String, String> data)
			throws Exception {
		int result = 0;
		NetOrderBean orderBean = null;
		NetOrderBean oldOrderBean = null;
		try {
			orderBean = getNetOrderInfo(data);
			if ("99134246".equals(orderBean.getSpid())) {
				throw new BusinessException("9098", "此产品不支持退订！");
			}
			// 长视黑名单用户
			if (changshiBlackDao.isBlackUser(orderBean.getUserid(),
					orderBean.getCpid())) {
				throw new BusinessException("9081", "黑名单用户不处理退订");
			}
			boolean hasnme = false;
			if (nextMonthEffectService.hasNextMonthBusi(orderBean.getSpid())) { // 次月生效
																				// 数据
				data.put("CPID", orderBean.getCpid());
				data.put("SPID", orderBean.getSpid());
				hasnme = true;
				nextMonthEffectService.process(orderBean);
				data.put("SYNCSTATUS", orderBean.getSyncstatus());
			} else {
				oldOrderBean = this.netOrderDao.findOrder(orderBean.getCpid(),
						orderBean.getSpid(), orderBean.getUserid());
				if (oldOrderBean == null) {
					throw new BusinessException("9026", "本地无订购");
				}
				
				//原先不是订购状态
				if (!"0".equals(oldOrderBean.getStatus())) {
					//关键字变更，覆盖退订渠道
					if ("sjyyt".equals(orderBean.getCancelchannel())) {
						try {
							this.netOrderDao.cancelUpdate(orderBean);
							saveNetLog(orderBean, "9099","[科创反向通知退订渠道覆盖]已退订，退订渠道更新为sjyyt", data.get("TYPE"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						throw new BusinessException("9099", "[科创反向通知退订渠道覆盖]已退订，退订渠道更新为sjyyt");
					}
					throw new BusinessException("9006", "已退订，请不要重复退订");
				}
				
				// For sjyyt, cancelUpdate runs only when the cancel time precedes the stored order
				// time and the stored row has a non-blank cancel channel; failures are swallowed,
				// and cancelOrder below runs regardless.
				if ("sjyyt".equals(orderBean.getCancelchannel())) {
					try {
						if((orderBean.getCanceltime().getTime()<oldOrderBean.getOrdertime().getTime())&&oldOrderBean.getCancelchannel()!=null&&!"".equals(oldOrderBean.getCancelchannel().trim())) {
							this.netOrderDao.cancelUpdate(orderBean);
							saveNetLog(orderBean,"9097","已订购，且科创反向通知退订时间小于订购时间",data.get("TYPE"));
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				this.netOrderDao.cancelOrder(orderBean);
			}

			if ((!hasnme)
					|| ((hasnme) && ("5".equals(orderBean.getSyncstatus())))) { // 正常订购数据||
																				// 次月生效正式表数据
				saveNetLog(orderBean, "0", "", data.get("TYPE"));
			}
			if (hasnme) { // 次月订购数据处理
				kcOrderDao.updataQueryList(data.get("ID"), "0","次月生效数据退订完成");// 更新
			} else {
				kcOrderDao.updataQueryList(data.get("ID"), "0","ok"); // 更新
			}
		} catch (Exception e) {
			result = 1;
			catchOper(e, data, orderBean);
		}
		return result;
	}

	/**
	 * 退订的业务
	 * 
	 * @param data
	 * @return
	 * @throws SQLException
	 */
	public int compareCancelForSdk(HashMap<String, String> data)
			throws SQLException {

		int result = 0;
		SDKOrderInfo orderInfo = null;
		SdkOrderBean oldOrderBean = null;
		try {
			orderInfo = getSdkOrderInfo(data);
			oldOrderBean = sdkOrderDao.queryOrderList(orderInfo.getUserid(),
					orderInfo.getCpid(), orderInfo.getProductId()); // 查询是否存在订购关系
			if (oldOrderBean == null) {
				throw new BusinessException("9026", "退订失败，本地无订购");
			}
			orderInfo.setId(oldOrderBean.getId());
			String status = oldOrderBean.getStatus();
			if (!status.equals("0")) {
				throw new BusinessException("9006", "已退订，请不要重复退订");
			}
			if (NumberUtils.toLong(data.get("CANCELTIME")) < NumberUtils
					.toLong(oldOrderBean.getOrdertime())) {
				throw new BusinessException("9025", "退订时间晚于本地订购时间不处理");
			}

			this.sdkOrderDao.cancelOrder(orderInfo);

			// 录入日志
			saveSdkLog(orderInfo, "0", "");
			// 更新
			kcOrderDao.updataQueryList(data.get("ID"), "0");
		} catch (Exception e) {
			result = 1;
			e.printStackTrace();
			if ((e instanceof BusinessException)) {
				kcOrderDao
						.updataQueryList(      
								data.get("ID"),((BusinessException) e).getCode());
				saveSdkLog(orderInfo, ((BusinessException) e).getCode(),
						e.getMessage());
			} else {
				kcOrderDao.updataQueryList(data.get("ID"), "8000", "系统忙！");
				// 录入日志
				saveSdkLog(orderInfo, "8000", "系统忙！");
			}
		}
		return result;
	}

	/**
	 * For next-month spids the message is sent only when SYNCSTATUS is "5", so this must be called
	 * after a compare method has written that key into data. Any exception is logged and
	 * swallowed.
	 */
	public void insertMqOffline(HashMap<String, String> data,
			OrderConfigBean configBean) {
		try {
			if (nextMonthEffectService.hasNextMonthBusi(data.get("SPID"))) {
				if (!"5".equals(data.get("SYNCSTATUS"))) {
					logger.info("能力平台非正式表退订操作，不推送到mq");
					return;
				}
				logger.info("能力平台正式表退订操作，推送到mq生成活动关系");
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
	 * Unlike the other senders, this has no catch, so a sendMessage failure propagates to the
	 * caller.
	 */
	public void insertSmsMq(String userid, String channel,
			OrderConfigBean orderConfigBean) {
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
	 * Chooses the end-time-extension branch in compareOrderForNet.
	 */
	public boolean hasBack(String spid) {
		return this.kcOrderDao.getBack(spid);
	}

}
