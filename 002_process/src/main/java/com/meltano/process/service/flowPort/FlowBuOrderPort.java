/*
 * Processes a batch of supplement-send records in two passes. First it loads result-code text and
 * reads configuration keyed by cpid+spid. Records with no configuration are marked and dropped;
 * the rest get province and area filled if missing, a fresh transaction number, and status 2.
 * Second, records not yet validated are checked by FlowEcbJoinServer, and any result other than
 * "1" is recorded as limited. Remaining records go to `invokeSend`, which sends a signed GET
 * request, parses the JSON reply, and writes the outcome back through FlowBuSendDao and the log.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.bean.flowPort.FlowBuSendHandle;
import com.meltano.process.dao.flowPort.FlowBuSendDao;
import com.meltano.process.dao.flowPort.YoutuFlowSendDao;
import com.meltano.process.exception.BusinessException;
import com.meltano.process.util.URLUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 流量补送订购
 */
public class FlowBuOrderPort {
	/**
	 * 日志记录类
	 */
	private static Logger logger = Logger.getLogger(FlowBuOrderPort.class);
	/**
	 * 记录接口调用过程
	 */
	private static Logger flowlog = Logger.getLogger("flowBuOrderPorts");
	/**
	 * 结果码配置
	 */
	private static Properties pr = null;

	/**
	 * 流量补送订购
	 * @param list 集合
	 * @param type 类型
	 * @throws Exception
	 */
	public static void orderPkg(List<Object> list, String type) throws Exception{
		// 初始化错误码配置
		Properties loaded = new Properties();
		// The file is read again on every call. If the resource is absent, the stream is null and
		// `load` throws, so `orderPkg` fails before touching any record.
		InputStream incode = FlowBuOrderPort.class
				.getResourceAsStream("/config/resultCode.properties");
		try {
			loaded.load(incode);
		} finally {
			if (incode != null) {
				incode.close();
			}
		}
		// `pr` is static and shared by all caller threads. It is replaced with a fully loaded
		// table rather than filled in place.
		pr = loaded;

		// 获取流量补送三户信息配置
		HashMap<String, HashMap> paramMap = YoutuFlowSendDao.getInstance()
				.getFlowSendParamsConf();
		// With no configuration, the method returns without updating or sending anything.
		if (paramMap == null || paramMap.size() == 0) {
			flowlog.info("无配置信息");
			return;
		}

		// 遍历list中所有记录
		Iterator it = list.iterator();
		while (it.hasNext()) {
			// Every element must be a FlowBuSendHandle. Anything else throws ClassCastException
			// out of `orderPkg`.
			FlowBuSendHandle handle = (FlowBuSendHandle) it.next();
			// 根据cpid及spid匹配三户配置
			HashMap whereMap = paramMap.get(handle.getCpid()
					+ handle.getSpid());
			if (whereMap == null) {// 未匹配到三户信息
				// 更新接口调用表
				FlowBuSendDao.getInstance().updateNotParams(handle.getId());
				StringBuilder st = new StringBuilder();
				st.append("ManualProcess").append(
						",userid="
								+ (handle.getUserid() == null ? "" : handle
										.getUserid())).append(
						",cpid="
								+ (handle == null ? "" : handle.getCpid()))
						.append(",spid="
								+ (handle == null ? "" : handle.getSpid()))
						.append(",time=" + URLUtil.getFormatTime());
				flowlog.info(st.toString());
				// Removing through the iterator drops the record from the caller's list, so the
				// second pass never sends it. The list must support removal.
				it.remove();
				continue;
			}
			// 匹配不到省份地市信息
			if (handle.getProvince() == null || handle.getArea() == null) {
				// The lookup runs only when province or area is missing. Both fields are set only
				// if the lookup returns both values; otherwise they stay as they were.
				HashMap areaInfo = FlowBuSendDao.getInstance().getAreaInfo(
						handle.getUserid());
				if (areaInfo != null && areaInfo.get("PROVINCE") != null
						&& areaInfo.get("AREA") != null) {
					handle.setProvince(areaInfo.get("PROVINCE") + "");
					handle.setArea(areaInfo.get("AREA") + "");
				}
			}
			// 更新供给的流水号
			handle.setPcode(URLUtil.getUUID());
			// 接口调用表状态调整为处理中
			FlowBuSendDao.getInstance().updateStatus(2, handle);
		}
		// 遍历list中所有记录
		for (Object buss : list) {
			FlowBuSendHandle handle = (FlowBuSendHandle) buss;
			String userid = handle.getUserid();
			String errorCode = "";
			String errorInfo = "";
			String ecbJoinLimit = "";
			// 三户未验证
			if ("0".equals(handle.getHasvali())) {
				try {
					logger.info("查询三户套餐、品牌限制、黑名单限制");
					ecbJoinLimit = FlowEcbJoinServer.getInstance().qryEcbJoinLimit(
							handle.getCpid(), handle.getSpid(), handle
									.getProvince(), handle.getActivetype(),
							userid, type);
				} catch (BusinessException e) {
					errorCode = e.getCode();
					errorInfo = e.getMessage();
				}
				logger.info("查询三户套餐、品牌限制、黑名单限制结果：" + ecbJoinLimit);
				// An empty result after a BusinessException also counts as limited. Exceptions of
				// other types escape `orderPkg` and leave the later records unprocessed.
				if (!"1".equals(ecbJoinLimit)) {
					// 更新记录
					handle.setReponsecode(errorCode);
					handle.setReponseinfo(errorInfo);
					FlowBuSendDao.getInstance().updateLimitFlowRec(handle);
					// 增加或更新流量赠送表
					if ("0".equals(handle.getHasupd())) {
						try {
							FlowBuSendDao.getInstance().addOrUpdateSendRec(
									handle);
						} catch (Exception e) {
							e.printStackTrace();
							flowlog.error("新增或更新流量赠送记录表出现异常，" + e.getMessage());
						}
					}

					StringBuilder st = new StringBuilder();
					st
							.append("FlowSendLimit")
							.append
							("=>type="+ type)
							.append(
									",userid="
											+ (handle.getUserid() == null ? ""
													: handle.getUserid()))
							.append(
									",cpid="
											+ (handle == null ? "" : handle
													.getCpid()))
							.append(
									",spid="
											+ (handle == null ? "" : handle
													.getSpid()))
							.append(",respCode=" + errorCode).append(
									",result=" + errorInfo).append(
									",time=" + URLUtil.getFormatTime());
					flowlog.info(st.toString());
					continue;
				}
			}
			// 获取三户参数，发送接口请求
			HashMap params = paramMap.get(handle.getCpid() + handle.getSpid());
			invokeSend(handle, type, params);
		}
	}

	/**
	 * 发送订购请求
	 * @param handle
	 * @param type 类型
	 * @param params 三户信息
	 * @throws Exception
	 */
	private static void invokeSend(FlowBuSendHandle handle, String type,
			HashMap params) throws Exception {
		// These reads sit outside the try block. A missing key throws NullPointerException out of
		// `orderPkg` before any request is made and before the finally block is entered.
		String pkgNo = params.get("PKGNO").toString();
		String url = params.get("ORDERURL").toString();
		String appSecret = params.get("APPSECRET").toString();
		String backUlr = params.get("BACKURL").toString();
		String appkey = params.get("APPKEY").toString();
		String userid = handle.getUserid();
		String dateStart = URLUtil.getFormatTime();
		String timeStamp = URLUtil.getTime();
		//保存供给流水号
		String uuid = handle.getPcode();
		StringBuilder sb = new StringBuilder();

		String dateEnd = null;
		String result = null;
		String orderid = null;
		String respCode = null;

		long temp = 0;
		try {
			// The callback URL is Base64-encoded before it is used, and the same encoded value
			// goes into both the query string and the signature.
			String backUrl = URLUtil.getBase64(backUlr);
			// 对各参数排序，按参数名称的字母升序排序
			sb.append("action=" + "orderPkg" + "&appKey=" + appkey);
			sb.append("&backUrl=" + backUrl);
			sb.append("&phoneNo=" + handle.getUserid());
			sb.append("&pkgNo=" + pkgNo);
			sb.append("&timeStamp=" + timeStamp);
			sb.append("&transNo=" + uuid);
			
			// 签名原文：appSecret + 排序后的参数名和值 + appSecret
			String signs = appSecret+"action"+"orderPkg"+"appKey"+appkey+"backUrl"+backUrl
					+"phoneNo"+handle.getUserid()+"pkgNo"+pkgNo+"timeStamp"+timeStamp+"transNo"+uuid+appSecret;
			
			String sign = URLUtil.encryptSHA(signs);
			sb.append("&sign=" + sign);
			url = url + sb.toString();
			
			logger.info("url: " + url);
			// The timeout argument passed is 60 * 1000 = 60000.
			result = URLUtil.get(url, 60 * 1000);
			logger.info("result=" + result);
			dateEnd = URLUtil.getFormatTime();
			// 格式化JSON
			JSONObject json = JSONObject.fromObject(result);
			Map map = json;
			orderid = map.get("orderId") == null ? null : map.get("orderId").toString();

			// If the reply has no `respCode`, this throws and the catch block runs. `orderid` may
			// already be set at that point.
			respCode = map.get("respCode").toString();

			logger.info("userid=" + userid + ",orderid=" + orderid + ",pkgNo="
					+ pkgNo + ",result=" + result);

			// `temp` is the millisecond difference between the two formatted times, re-parsed with
			// the Date(String) constructor. A parse failure here also leads to the catch block.
			Date date = new Date(dateStart);
			Date date2 = new Date(dateEnd);
			temp = date2.getTime() - date.getTime();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("port connect timed out:" + e.getMessage(), e);
			StringBuilder st = new StringBuilder();
			st.append("ErrorProcess")
					.append(",type=" + type)
					.append(
							",userid="
									+ (handle.getUserid() == null ? ""
											: handle.getUserid())).append(
							",cpid="
									+ (handle == null ? "" : handle.getCpid()))
					.append(",spid="
							+ (handle == null ? "" : handle.getSpid()))
					.append(",time=" + URLUtil.getFormatTime()).append(
							",errorInfo=" + e.getMessage());
			flowlog.info(st.toString());
			// Returning here still runs the finally block, so every outcome updates the record and
			// writes the FlowOrderPort log line.
			return;
		} finally {
			// 更新最后处理时间
			handle.setUpdatetime(FlowBuSendDao.getInstance().currTime());
			String reponseinfo = "";
			String reponsecode = "";
			// 若orderid,respCode存在，更新数据库
			if (orderid != null && !"".equals(orderid) && respCode != null) {
				reponsecode = respCode;
				reponseinfo = pr.getProperty(respCode);
				// 更新记录
				handle.setReponsecode(reponsecode);
				handle.setReponseinfo(reponseinfo);
				handle.setOrderid(orderid);
				try {
					FlowBuSendDao.getInstance().updateRecordOrderId(handle);
				} catch (Exception e) {
					e.printStackTrace();
					flowlog.error("更新补送流量记录表出现异常updateRecordOrderId，"
							+ e.getMessage());
				}
			} else {// 网络连接异常处理
				// url连接超时
				if (orderid == null && respCode == null) {
					reponseinfo = "接口连接超时";
					reponsecode = "2222";
				} else {
					if (respCode != null) {// 仍有结果码
						reponsecode = respCode;
						reponseinfo = pr.getProperty(respCode);
					} else {
						reponseinfo = "网络错误";
					}
				}
				// 更新记录
				handle.setReponsecode(reponsecode);
				handle.setReponseinfo(reponseinfo);
				try {
					FlowBuSendDao.getInstance().updateErrorRecord(handle);
				} catch (Exception e) {
					e.printStackTrace();
					flowlog.error("更新补送流量记录表出现异常updateErrorRecord，"
							+ e.getMessage());
				}
			}
			// 增加或更新流量赠送表
			if ("0".equals(handle.getHasupd())) {
				try {
					FlowBuSendDao.getInstance().addOrUpdateSendRec(handle);
				} catch (Exception e) {
					e.printStackTrace();
					flowlog.error("新增或更新流量赠送记录表出现异常，" + e.getMessage());
				}
			}
			// The logged URL is only the query built so far, so after an early failure it shows
			// only the parameters appended before that failure.
			StringBuilder st = new StringBuilder();
			st.append("FlowOrderPort").append(
					"=>type=" + type).append(
					",userid="
							+ (handle.getUserid() == null ? "" : handle
									.getUserid())).append(
					",cpid="
							+ (handle == null ? "" : handle.getCpid())).append(
					",spid="
							+ (handle == null ? "" : handle.getSpid()))
					.append(",uuid=" + uuid).append(",url=" + sb.toString())
					.append(",dateStart=" + dateStart).append(
							",dateEnd=" + dateEnd).append(",time=" + temp)
					.append(",orderid=" + orderid).append(
							",respCode=" + respCode).append(
							",result=" + result);

			flowlog.info(st.toString());
		}
	}

}
