/*
 * Selects an SMS template configuration for an incoming business event, fills its variables and
 * sends it through a signed HTTP gateway call, recording each step into log maps supplied by the
 * caller. sendFirSms and sendSecSms load candidate configs for an SP id and business type, pick
 * one through the fallback tiers of getMqSmsConfBySort, build variables with getInvokeparams and
 * send them with sendSMS. sendCancelYxSms handles cancellation events: it asks an external service
 * for a preferred CP id, checks existing subscriptions and contract periods, then sends a
 * marketing template and stores a record. Inside their try blocks, the three send methods turn
 * failures into a resultcode and errorinfo under their own key of the main log map instead of
 * rethrowing.
 */
package com.meltano.process.service;

import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.common.util.MD5;
import com.meltano.process.dao.CommonDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.MqSmsTempConfDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.SHAUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CShandleSmsTempService {

	/**
	 * Uses a named log category rather than one tied to the class; in this class it is written to
	 * only when sendCancelYxSms drops back-end products from a subscription list.
	 */
	private Logger logger = Logger.getLogger("cssms");

	@Autowired
	private CommonDao commonDao;

	@Autowired
	private MqSmsTempConfDao mqSmsConfDao;
	
	@Autowired
	private DictionaryDao dictionaryDao;

	/**
	 * Builds the template variable map from the config's PARAMS list, paired by position with
	 * PARAMSMAPP, or with MQPARAMSMAPP when that is non-empty; both are split on '|'. The mapping
	 * list must have at least as many entries as PARAMS, or indexing it throws. For most names, a
	 * mapping entry that differs from the param name is used as a literal, and an entry equal to
	 * the name means the value is computed. Example: PARAMS "param1|price|foo" with mapping
	 * "param1|9|bar" gives param1 from the body, price "9" and foo "bar". tmplogmap only receives
	 * the mappid lookup's log.
	 */
	public HashMap<String, String> getInvokeparams(HashMap mqsmsconf, HashMap<String, String> bodyparams,
			HashMap tmplogmap) throws Exception {

		String[] smsparamsArray = mqsmsconf.get("PARAMS").toString().split("\\|");
		String[] smsparamsmappArray = mqsmsconf.get("PARAMSMAPP").toString().split("\\|");

		// When MQPARAMSMAPP is set it replaces the whole PARAMSMAPP list, so it must line up with
		// PARAMS by position as well.
		String mqparamsmapp = (String) mqsmsconf.get("MQPARAMSMAPP");
		if (!StringUtils.isEmpty(mqparamsmapp)) {
			smsparamsmappArray = mqparamsmapp.split("\\|");
		}

		HashMap<String, String> invokeparams = new HashMap<String, String>();

		String param1 = bodyparams.get("param1");
		String param2 = bodyparams.get("param2");
		String param3 = bodyparams.get("param3");
		String userid = bodyparams.get("userid");// 用户账号

		String param = "";
		for (int p = 0; p < smsparamsArray.length; p++) {
			param = smsparamsArray[p];

			// param1 to param3 come from the message body when they map to themselves, and empty
			// or missing body values become a single space.
			if ("param1".equals(param)) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					invokeparams.put(param, this.fullNullStr(param1));
				}
			} else if ("param2".equals(param)) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					invokeparams.put(param, this.fullNullStr(param2));
				}
			} else if ("param3".equals(param)) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					invokeparams.put(param, this.fullNullStr(param3));
				}
			} else if ("oriuserid".equals(param)) {
				invokeparams.put(param, userid);
			} else if ("userid".equals(param)) {
				// Masks characters 3 to 6 of the account, so an 11-digit number keeps its first
				// three and last four digits. The account must be at least seven characters long,
				// or substring throws and the whole build fails.
				String fulluserid = userid.substring(0, 3) + "****" + userid.substring(7);
				invokeparams.put(param, fulluserid);
			} else if ("mm".equals(param)) {
				invokeparams.put(param, DateFormatUtils.format(new Date(), "MM"));
			} else if ("dd".equals(param)) {
				invokeparams.put(param, DateFormatUtils.format(new Date(), "dd"));
			} else if ("spname".equals(param)) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					invokeparams.put(param, (String) mqsmsconf.get("SPNAME"));
				}
			} else if ("price".equals(param)) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					invokeparams.put(param, (String) mqsmsconf.get("PRICE"));
				}
			} else if ("cpname".equals(param)) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					invokeparams.put(param, this.fullNullStr((String) mqsmsconf.get("SMSCPNAME")));
				}
			} else if ("maxflow".equals(param)) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					// MAXFLOW is divided by 1024 with integer division, so "2048" becomes "2" and
					// "1500" becomes "1". A value that does not parse is logged and passed through
					// unchanged.
					String maxflow = (String) mqsmsconf.get("MAXFLOW");
					if (!StringUtils.isEmpty(maxflow)) {
						try {
							maxflow = (Integer.parseInt(maxflow) / 1024) + "";
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					invokeparams.put(param, maxflow);
				}
			} else if (param.indexOf("expdate") != -1) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					// A name such as "expdate-30" yields a range from today to today plus 29 days,
					// both in the year-month-day pattern above. The day count is reduced by one so
					// that today counts as the first day. A bare name gives only today as
					// yyyyMMdd, and a name with more than one dash also takes that branch.
					if (param.split("-").length == 2) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
						int day = Integer.parseInt(param.split("-")[1]);
						day = day - 1;
						Date currdate = new Date();
						Calendar ca = Calendar.getInstance();
						ca.setTime(currdate);
						ca.add(Calendar.DATE, day);
						Date enddate = ca.getTime();
						invokeparams.put(param, sdf.format(new Date()) + "-" + sdf.format(enddate));
					} else {
						invokeparams.put(param, DateFormatUtils.format(new Date(), "yyyyMMdd"));
					}
				}
			} else if ("mappid".equals(param)) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					// Makes a remote call for every message that uses mappid. A failed lookup
					// returns an empty string, which fullNullStr turns into a space.
					String mappid = this.fullNullStr(getMappidByUserid(userid, tmplogmap));
					invokeparams.put(param, mappid);
				}
			} else if ("tranchannel".equals(param)) {
				if (!param.equals(smsparamsmappArray[p])) {
					invokeparams.put(param, smsparamsmappArray[p]);
				} else {
					// BUSITYPE must be present in the config, or toString throws.
					String tranchannel = this.fullNullStr(this.getTranchannel(mqsmsconf.get("BUSITYPE").toString()));
					invokeparams.put(param, tranchannel);
				}
			} else {
				// Any unrecognised param name takes its mapping entry as a literal value, with an
				// empty entry becoming a space.
				invokeparams.put(param, this.fullNullStr(smsparamsmappArray[p]));
			}

		}
		return invokeparams;
	}

	/**
	 * Returns the CHANNLE column (the key is spelled that way) of the channel config for the
	 * business type, or an empty string when no config row exists.
	 */
	private String getTranchannel(String busitype) throws Exception {
		String tranchannel = "";

		HashMap confMap = this.mqSmsConfDao.getChannelConfByBusitype(busitype);

		if (confMap != null && confMap.size() > 0) {
			tranchannel = (String) confMap.get("CHANNLE");
		}
		return tranchannel;
	}

	/**
	 * Maps null or empty input to a single space and returns any other value unchanged, so
	 * template variables are never empty strings.
	 */
	private String fullNullStr(String p) {
		if (StringUtils.isEmpty(p)) {
			return " ";
		} else {
			return p;
		}
	}

	/**
	 * Tries up to 12 match tiers from most to least specific and stops at the first that finds a
	 * config. Each tier names the fields the config must match the request on and the fields the
	 * config must leave unset. Order matters: a config with channel, subchannel, province and a
	 * time window beats one with only a province, and the last tier accepts only configs that set
	 * none of these fields. Returns null if no tier matches; each tier scans confList in list
	 * order.
	 */
	public HashMap getMqSmsConfBySort(List<HashMap> confList, HashMap<String, String> bodyparams, HashMap logmap) {

		HashMap mqsmsconf = null;

		List<String> notnullparams = new ArrayList<String>();
		List<String> nulllparams = new ArrayList<String>();

		// mqsmsconf is always null at this point, so the first tier always runs.
		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("CHANNEL", "SUBCHANNEL", "PROVINCE", "STARTTIME", "ENDTIME");
			nulllparams = Arrays.asList();
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}
		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("CHANNEL", "SUBCHANNEL", "PROVINCE");
			nulllparams = Arrays.asList("STARTTIME", "ENDTIME");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("CHANNEL", "PROVINCE", "STARTTIME", "ENDTIME");
			nulllparams = Arrays.asList("SUBCHANNEL");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("CHANNEL", "PROVINCE");
			nulllparams = Arrays.asList("SUBCHANNEL", "STARTTIME", "ENDTIME");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		// From here on, province-only configs are tried before any tier that requires the province
		// to be unset.
		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("PROVINCE", "STARTTIME", "ENDTIME");
			nulllparams = Arrays.asList("CHANNEL", "SUBCHANNEL");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("PROVINCE");
			nulllparams = Arrays.asList("CHANNEL", "SUBCHANNEL", "STARTTIME", "ENDTIME");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("CHANNEL", "SUBCHANNEL", "STARTTIME", "ENDTIME");
			nulllparams = Arrays.asList("PROVINCE");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("CHANNEL", "SUBCHANNEL");
			nulllparams = Arrays.asList("PROVINCE", "STARTTIME", "ENDTIME");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("CHANNEL", "STARTTIME", "ENDTIME");
			nulllparams = Arrays.asList("SUBCHANNEL", "PROVINCE");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("CHANNEL");
			nulllparams = Arrays.asList("SUBCHANNEL", "PROVINCE", "STARTTIME", "ENDTIME");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList("STARTTIME", "ENDTIME");
			nulllparams = Arrays.asList("CHANNEL", "SUBCHANNEL", "PROVINCE");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}

		// The final tier is the catch-all: a config with no channel, subchannel, province or time
		// bounds for the business type.
		if (mqsmsconf == null) {
			notnullparams = new ArrayList<String>();
			nulllparams = new ArrayList<String>();
			notnullparams = Arrays.asList();
			nulllparams = Arrays.asList("CHANNEL", "SUBCHANNEL", "PROVINCE", "STARTTIME", "ENDTIME");
			mqsmsconf = getMqSmsConf(confList, bodyparams, notnullparams, nulllparams, logmap);
		}
		return mqsmsconf;
	}

	/*
	 * 获取所有配置中匹配的配置 并验证当前时间是否有效
	 */
	private HashMap getMqSmsConf(List<HashMap> confList, HashMap<String, String> bodyparams, List<String> notnullparams,
			List<String> nulllparams, HashMap logmap) {
		// Returns the first config in list order whose BUSITYPE equals the request busiType, that
		// passes both field checks and whose time window covers now. A config that matches the
		// fields but fails the time check only leaves a "valitime" note in logmap, and the scan
		// goes on to the next config.
		HashMap mqsmsconf = null;
		String confbusitype = null;
		for (HashMap tmphm : confList) {
			// Every config row must have BUSITYPE, or toString throws.
			confbusitype = tmphm.get("BUSITYPE").toString();
			if (confbusitype.equals(bodyparams.get("busiType"))) {
				if (this.notNullVali(bodyparams, notnullparams, tmphm)) {
					if (this.nullVali(bodyparams, nulllparams, tmphm)) {
						if (valisendtime(tmphm)) {
							mqsmsconf = tmphm;
							break;
						} else {
							logmap.put("valitime", "当前时间不在配置范围内");
						}
					}
				}
			}
		}
		return mqsmsconf;
	}

	/**
	 * Checks that each listed field of the config is set and equal to the request value; a null or
	 * empty list passes. STARTTIME and ENDTIME are checked together: they fail only when both are
	 * null, so a window open on one side still counts as having a time window.
	 */
	private boolean notNullVali(HashMap<String, String> bodyparams, List<String> notnullparams, HashMap tmpconf) {
		boolean res = true;
		if (notnullparams != null && notnullparams.size() != 0) {
			String busiType = bodyparams.get("busiType");
			String channel = bodyparams.get("channel");
			String subchannel = bodyparams.get("subchannel");
			String province = bodyparams.get("province");
			for (String param : notnullparams) {
				if ("PROVINCE".equals(param)) {
					// A config value that is set but differs from the request, including a null
					// request value, also fails the check.
					if (tmpconf.get("PROVINCE") == null || !tmpconf.get("PROVINCE").equals(province)) {
						res = false;
						break;
					}
				} else if ("SUBCHANNEL".equals(param)) {
					if (tmpconf.get("SUBCHANNEL") == null || !tmpconf.get("SUBCHANNEL").equals(subchannel)) {
						res = false;
						break;
					}
				} else if ("CHANNEL".equals(param)) {
					if (tmpconf.get("CHANNEL") == null || !tmpconf.get("CHANNEL").equals(channel)) {
						res = false;
						break;
					}
				} else if ("STARTTIME".equals(param) || "ENDTIME".equals(param)) {
					if (tmpconf.get("STARTTIME") == null && tmpconf.get("ENDTIME") == null) {
						res = false;
						break;
					}
				}
			}
			return res;
		} else {
			return res;
		}
	}

	/**
	 * Checks that each listed field is absent from the config (get returns null); a null or empty
	 * list passes. An empty string counts as set, so such a config fails this check.
	 */
	private boolean nullVali(HashMap<String, String> bodyparams, List<String> nullparams, HashMap tmpconf) {
		boolean res = true;
		if (nullparams != null && nullparams.size() != 0) {
			for (String param : nullparams) {
				if ("PROVINCE".equals(param)) {
					if (tmpconf.get("PROVINCE") != null) {
						res = false;
						break;
					}
				} else if ("SUBCHANNEL".equals(param)) {
					if (tmpconf.get("SUBCHANNEL") != null) {
						res = false;
						break;
					}
				} else if ("CHANNEL".equals(param)) {
					if (tmpconf.get("CHANNEL") != null) {
						res = false;
						break;
					}
				} else if ("STARTTIME".equals(param)) {
					if (tmpconf.get("STARTTIME") != null) {
						res = false;
						break;
					}
				} else if ("ENDTIME".equals(param)) {
					if (tmpconf.get("ENDTIME") != null) {
						res = false;
						break;
					}
				}
			}
			return res;
		} else {
			return res;
		}
	}

	/**
	 * Compares 14-digit yyyyMMddHHmmss strings as longs. This orders correctly because the fields
	 * are fixed-width and go from largest to smallest unit. An empty bound is treated as open, and
	 * both bounds are inclusive. A bound in any other format either parses and compares wrongly or
	 * throws.
	 */
	private boolean valisendtime(HashMap mqsmsconf) {
		boolean res = true;
		String sendstarttime = (String) mqsmsconf.get("STARTTIME");
		String sendendtime = (String) mqsmsconf.get("ENDTIME");
		String currtime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		if (!StringUtils.isEmpty(sendstarttime)) {
			if (Long.parseLong(currtime) < Long.parseLong(sendstarttime)) {
				res = false;
			}
		}
		if (!StringUtils.isEmpty(sendendtime)) {
			if (Long.parseLong(currtime) > Long.parseLong(sendendtime)) {
				res = false;
			}
		}
		return res;
	}

	/**
	 * Looks up a mapped id for the account through a configured remote interface. Every outcome is
	 * logged under the key "getMappidByUserid" of the given map: resultcode 5000 if the call
	 * returns nothing, the service's own code otherwise, 9012 for missing config and 8000 for
	 * other errors. Returns an empty string on any failure, and never throws.
	 */
	private String getMappidByUserid(String userid, HashMap<String, Object> logmap) {
		String mappid = "";
		String resultcode = "5000";
		String errorinfo = "";

		HashMap<String, Object> tmplogmap = new HashMap<String, Object>();
		try {

			HashMap confhm = this.commonDao.getInvokeUrlInfo("univideo", "usermappqrymappid", "2");

			if (confhm == null || confhm.size() == 0) {
				throw new BusinessException("9012", "无接口配置信息");
			}

			String url = confhm.get("INVOKEURL").toString();
			JSONObject params1 = JSONObject.parseObject((String) confhm.get("PARAM1"));

			String method = params1.getString("METHOD");
			// Unboxes TIMEOUT as an int, so a config without it throws and is recorded as code
			// 8000.
			int timeout = params1.getInteger("TIMEOUT");
			String tls = params1.getString("TLS");
			String contentttype = params1.getString("CONTENTTYPE");
			String channel = params1.getString("CHANNEL");
			String pwd = params1.getString("PWD");

			Map reqProperty = new HashMap();
			if (!StringUtils.isEmpty(contentttype)) {
				reqProperty.put("Content-type", contentttype);
			}

			String account = userid;// 用户账号
			// The timestamp is in epoch seconds, not milliseconds.
			String timestamp = (System.currentTimeMillis() / 1000) + "";

			account = DesUtil.encode(account, pwd);
			// The signature is taken over the DES-encoded account, not the plain one, followed by
			// channel, timestamp and key, so the order here must match what the receiving service
			// computes.
			String signature = account + channel + timestamp + pwd;
			signature = MD5.MD5Encode(signature);

			JSONObject params = new JSONObject();
			params.put("account", account);
			params.put("channel", channel);
			params.put("timestamp", timestamp);
			params.put("signature", signature);

			tmplogmap.put("invokeparams", params.toJSONString());

			String res = "";
			// https URLs go through the TLS variant with the configured protocol; any other URL
			// uses plain HTTP. TIMEOUT is in seconds and is converted to milliseconds.
			if (url.startsWith("https")) {
				res = HttpInvoke.sendhttpsReqAll(method, url, params.toJSONString(), reqProperty, timeout * 1000, tls);
			} else {
				res = HttpInvoke.sendHttpByPost(method, url, params.toJSONString(), reqProperty, timeout * 1000);
			}
			tmplogmap.put("invokeres", res);

			if (!StringUtils.isEmpty(res)) {
				JSONObject tmp = JSONObject.parseObject(res);
				resultcode = tmp.getString("resultcode");
				errorinfo = tmp.getString("errorinfo");
				if (tmp.getJSONObject("data") != null) {
					mappid = tmp.getJSONObject("data").getString("mappid");
				}
			}
		} catch (Exception e) {
			if (e instanceof BusinessException) {
				resultcode = ((BusinessException) e).getCode();
				errorinfo = ((BusinessException) e).getMessage();
			} else {
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "获取映射ID出现异常，" + e.getMessage();
			}
		} finally {
			tmplogmap.put("resultcode", resultcode);
			tmplogmap.put("errorinfo", errorinfo);
			logmap.put("getMappidByUserid", tmplogmap);
		}

		return mappid;
	}

	/**
	 * Sends at most one marketing SMS after a cancellation event whose busiType contains
	 * "cancel_succ". A null busiType throws before the try block. Steps: find marketing configs
	 * for the type, ask an external service for the preferred CP id, skip if the user still holds
	 * a non-back-end subscription to it, pick the config for that CP, enforce the contract period
	 * of its contract product, then send through the "smsjh" gateway. A record is stored only when
	 * marketing configs exist.
	 */
	public void sendCancelYxSms(HashMap<String, String> bodyparams, HashMap mainlogmap) {
		String userid = bodyparams.get("userid");
		String spid = bodyparams.get("spid");
		String busitype = bodyparams.get("busiType");// 业务类型
		if (busitype.indexOf("cancel_succ") == -1) {
			return;
		}

		String resultcode = "5000";
		String errorinfo = "";

		String phcpid = "";// 偏好CPID
		String hyspid = "";// 合约产品ID

		HashMap<String, Object> tmplogmap = new HashMap<String, Object>();
		HashMap<String, String> vargs = null;
		try {
			// 检查是否有营销配置
			List<HashMap> dataList = this.mqSmsConfDao.qryCancelYxConf(busitype);
			if (dataList == null || dataList.size() == 0) {
				throw new BusinessException("9002", "业务类型【" + busitype + "】无营销配置");
			}
			// "hasconf" is set only after configs are found. finally uses it to skip storing a
			// record when the business type has no marketing config.
			tmplogmap.put("hasconf", "0");
			tmplogmap.put("userid", userid);
			tmplogmap.put("busitype", busitype);

			String res = invokeCancelyx(userid, tmplogmap);

			JSONObject resobj = JSONObject.parseObject(res);
			// Accepts the CP id only when code is 200 and success is true; data then holds the CP
			// id string. A missing success field makes getBoolean return null, and unboxing it
			// throws, which is recorded as code 8000.
			if (resobj.get("code") != null) {
				if (resobj.getInteger("code") == 200) {
					if (resobj.getBoolean("success")) {
						phcpid = resobj.getString("data");
					}
				}
			}
			if (!StringUtils.isEmpty(phcpid)) {
				// 检查该号码已有订购关系
				List<HashMap> relList = this.commonDao.qryRealByUserid(userid, phcpid, null,"2");

				// The two CP ids in this pair are treated as equivalent: a miss on one is retried
				// with the other.
				if (relList == null || relList.size() == 0) {
					if ("mangtv".equals(phcpid)) {
						relList = this.commonDao.qryRealByUserid(userid, "mangtv16", null,"2");
					} else if ("mangtv16".equals(phcpid)) {
						relList = this.commonDao.qryRealByUserid(userid, "mangtv", null,"2");
					}
				}
				
				if(relList!=null && relList.size()>0){//有订购关系，检查是否属于后向产品
					Iterator<HashMap> it = relList.iterator();
					HashMap hm = null;
					HashMap backconf = null;
					// Removes entries whose SPID has a back-end product config. A subscription
					// that consists only of such products does not block the message.
					while (it.hasNext()) {
						hm = it.next();
						backconf = commonDao.qryBackBusiBySpid((String) hm.get("SPID"));//查询spid配置，如果是后向产品则要去除
						if (backconf!=null && backconf.size()>0) {
							logger.info("后向产品不参与统计=>" + hm.get("SPID"));
							it.remove();
						}
					}
					if(relList != null && relList.size() > 0){// 去除后向产品后仍有订购关系则不发送
						throw new BusinessException("9013", "已有【" + phcpid + "】订购关系");
					}
				}
				
				HashMap cancelyxconf = null;
				for (HashMap tmp : dataList) {
					if (phcpid.equals(tmp.get("PHCPID"))) {
						cancelyxconf = tmp;
						break;
					}
				}
				if (cancelyxconf != null) {
					tmplogmap.put("cancelyxconf", cancelyxconf);
					hyspid = cancelyxconf.get("HYSPID").toString();
					HashMap hymap = this.commonDao.qryHyProduct(hyspid);
					if (hymap == null || hymap.size() == 0) {
						throw new BusinessException("9014", "合约产品【" +hyspid + "】无有效期配置");
					}
					// MONTH must be numeric. It is the contract length passed to hasRetryOrder
					// below.
					int month = Integer.parseInt(hymap.get("MONTH").toString());
					List<HashMap> relList2 = this.commonDao.qryRealByUserid(userid, null, hyspid,null);
					// A user who already holds the contract product is sent a message only when
					// hasRetryOrder reports true for that product and month count; otherwise the
					// send is refused with 9015.
					if (relList2 != null && relList2.size() > 0) {
						boolean hasRetryOrder = this.mqSmsConfDao.hasRetryOrder(userid, hyspid, month);
						if (!hasRetryOrder) {
							throw new BusinessException("9015","上次订购合约产品的合约期未到期，hyspid【"+hyspid+"】，month【"+month+"】");
						}
					}

					vargs = this.getInvokeparams(cancelyxconf, bodyparams, tmplogmap);
					tmplogmap.put("vars", vargs);
					if (vargs == null || vargs.size() == 0) {
						throw new BusinessException("9008", "退订营销短信无模板参数匹配");
					}
					String smstempid=(String)cancelyxconf.get("SMSTEMPID");
					tmplogmap.put("营销模板ID", smstempid);
					tmplogmap.put("smstype", "smsjh");
					String smsres = this.sendSMS(userid, smstempid, JsonUtil.objectToJson(vargs), "smsjh", tmplogmap);
					tmplogmap.put("sendsmsres", smsres);

					JSONObject smsresobj = JSONObject.parseObject(smsres);
					// The gateway reply must be JSON. sendSMS returns plain error text on failure,
					// and parsing that text throws, so the failure is recorded as code 8000 rather
					// than 9099.
					if ("0".equals(smsresobj.getString("resultcode"))) {
						resultcode = "0";
						errorinfo = "ok";
					} else {
						resultcode = "9099";
						errorinfo = "发送短信失败，" + smsres;
					}
				} else {
					throw new BusinessException("9009", "偏好CP无模板配置【" + phcpid + "】");
				}
			} else {
				throw new BusinessException("9019", "柏源接口无偏好CP返回");
			}
		} catch (Exception e) {
			if (e instanceof BusinessException) {
				resultcode = ((BusinessException) e).getCode();
				errorinfo = ((BusinessException) e).getMessage();
			} else {
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "出现异常，" + e.getMessage();
			}
		} finally {
			// 记录并保存记录
			if("0".equals(tmplogmap.get("hasconf"))){//有配置的插入，如果未配置不需要插入
				tmplogmap.put("resultcode", resultcode);
				tmplogmap.put("errorinfo", errorinfo);
				try {
					HashMap<String, String> params=new HashMap<String,String>();
					params.put("HYSPID", hyspid);
					// qrySpinfoBySpid returning null throws here; that is caught below, so the
					// record is skipped and only its failure is logged.
					params.put("SPNAME", this.commonDao.qrySpinfoBySpid(spid).get("SPNAME")+"");
					params.put("PHCPID", phcpid);
					params.put("USERID", userid);
					params.put("RESULTCODE", resultcode);
					params.put("ERRORINFO", errorinfo);
					params.put("BUSITYPE", busitype);
					params.put("SPID", spid);
					params.put("VARGS", vargs==null?null:vargs.toString());
					params.put("OUTPARAMS", (String)tmplogmap.get("invokeres"));
					
					boolean flag=this.mqSmsConfDao.addCancelyxRec(params);
					tmplogmap.put("addCancelyxRec", flag);
				} catch (Exception e) {
					e.printStackTrace();
					tmplogmap.put("addCancelyxRec", "false " + e.getMessage());
				}

				mainlogmap.put("cancelyxsms", tmplogmap);
			}
		}

	}

	/**
	 * Posts the phone number, DES-encoded when DESPWD is configured and plain otherwise, to the
	 * configured CP-preference interface and returns the raw reply. Missing config rethrows 9012
	 * as is; any other error is wrapped as 8000, so callers see only BusinessException.
	 */
	private String invokeCancelyx(String userid, HashMap<String, Object> logmap) throws Exception {
		String res = "";
		try {
			HashMap confhm = this.commonDao.getInvokeUrlInfo("activeprocess", "foreigngetCpid", "1");

			if (confhm == null || confhm.size() == 0) {
				throw new BusinessException("9012", "无接口配置信息");
			}
			logmap.put("invokeconf", confhm);

			String url = confhm.get("INVOKEURL").toString();
			JSONObject params1 = JSONObject.parseObject((String) confhm.get("PARAM1"));

			String method = params1.getString("METHOD");
			int timeout = params1.getInteger("TIMEOUT");
			String tls = params1.getString("TLS");
			String contentttype = params1.getString("CONTENTTYPE");
			String channel = params1.getString("CHANNEL");
			String despwd = params1.getString("DESPWD");

			Map reqProperty = new HashMap();
			if (!StringUtils.isEmpty(contentttype)) {
				reqProperty.put("Content-type", contentttype);
			}

			JSONObject content = new JSONObject();
			if (StringUtils.isEmpty(despwd)) {
				content.put("phone", userid);
			} else {
				content.put("phone", DesUtil.encode(userid, despwd));
			}

			logmap.put("invokeCancelyxparams", userid + "=>" + content.toJSONString());

			// Always uses the TLS sender, whatever the URL scheme.
			res = HttpInvoke.sendhttpsReqAll(method, url, content.toJSONString(), reqProperty, timeout * 1000, tls);

			logmap.put("invokeCancelyxres", res);

		} catch (Exception e) {
			if (e instanceof BusinessException) {
				throw e;
			} else {
				e.printStackTrace();
				throw new BusinessException("8000", "调柏源用户偏好接口出现异常，" + e.getMessage());
			}
		}

		return res;
	}

	/**
	 * Sends one templated SMS through the gateway config named by smswgname and returns the
	 * gateway's raw reply. On any error it returns a plain-text message instead of throwing, so
	 * callers must check the reply's form, as isSmsSucc does.
	 */
	public String sendSMS(String userid, String tempid, String params, String smswgname, HashMap<String, Object> logmap) {
		String res = "";
		try {
			logmap.put("vars", params);
		
			HashMap confhm = this.commonDao.getInvokeUrlInfo("common", smswgname, "2");
			if (confhm == null || confhm.size() == 0) {
				throw new BusinessException("9011", "无短信接口配置信息");
			}
			String invokeurl = confhm.get("INVOKEURL").toString();
			JSONObject params1 = JSONObject.parseObject((String) confhm.get("PARAM1"));
			String smsid = params1.getString("SMSID");
			String key = params1.getString("PWD");
			String method = params1.getString("METHOD");
			int timeout = 0;
			try {
				// A missing TIMEOUT makes getInteger return null, and unboxing it throws, so the
				// timeout falls back to 10 seconds.
				timeout = params1.getInteger("TIMEOUT");
			} catch (Exception e) {
				timeout = 10;
			}
			String tls = params1.getString("TLS");
			
			
			String contentid = tempid;
			String timestamp = (System.currentTimeMillis() / 1000) + "";

			String usermob = DesUtil.encode(userid, key);
			String vars = params;

			// The signature covers the raw values, before URL encoding, in the order smsid,
			// encoded mobile, timestamp, vars, template id and key. It is lower-cased because the
			// receiver compares it that way. The URL encoding that follows affects only the query
			// string.
			String sign = SHAUtil.shaEncode(smsid + usermob + timestamp + vars + contentid + key);
			sign = sign.toLowerCase();

			usermob = URLEncoder.encode(usermob, "utf-8");
			vars = URLEncoder.encode(vars, "utf-8");

			String invokeparams = "userid=" + usermob + "&smsid=" + smsid + "&timestamp=" + timestamp + "&sign=" + sign
					+ "&contentid=" + contentid + "&vars=" + vars;// 请求参数
			String url = invokeurl + "?" + invokeparams;

			if (invokeurl.startsWith("https")) {
				res = HttpInvoke.sendhttpsReqAll(method, url, null, null, timeout * 1000, tls);
			} else {
				res = HttpInvoke.sendHttpByGet(url, timeout * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = "发送短信出现异常，" + e.getMessage();
		}

		return res;
	}

	/**
	 * Treats a reply as success only when it parses as JSON with resultcode "0". The plain-text
	 * error from sendSMS fails to parse and counts as failure.
	 */
	private boolean isSmsSucc(String res) {
		try {
			JSONObject obj = JSONObject.parseObject(res);
			return obj != null && "0".equals(obj.getString("resultcode"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sends the first SMS for an event through the fixed "sms117" gateway and records the outcome
	 * under "sendFirSms". After a successful send it calls updHuaShengWaitInfo, passing the
	 * dictionary value "huashengpushhour". An empty variable map skips the send but is still
	 * reported as 0/ok.
	 */
	public void sendFirSms(HashMap<String, String> bodyparams, HashMap mainlogmap) {
		HashMap<String, Object> tmplogmap = new HashMap<String, Object>();
		String resultcode = "5000";
		String errorinfo = "";
		
		try {
			String userid = bodyparams.get("userid");
			String spid = bodyparams.get("spid");
			String busitype = bodyparams.get("busiType");// 业务类型			
			HashMap mqsmsconf = null;// 配置
			
			List<HashMap> confList = this.mqSmsConfDao.getConfListBySpid(spid,busitype);
			if (confList == null || confList.size() == 0) {
				throw new BusinessException("9001", "sp产品短信发送无配置");
			}
			
			mqsmsconf = getMqSmsConfBySort(confList, bodyparams, tmplogmap);
			if (mqsmsconf == null || mqsmsconf.size() == 0) {
				throw new BusinessException("9003", "sp产品无对应业务短信配置");
			} else {
				// Clears any time-window note left by configs that were rejected while this one
				// was being chosen.
				tmplogmap.remove("valitime");
			}
			String smstempid = (String) mqsmsconf.get("SMSTEMPID");
			if (StringUtils.isEmpty(smstempid)) {
				throw new BusinessException("9006", "无模板ID配置");
			}
			tmplogmap.put("mqsmsconf", mqsmsconf);
			// 按模板配置进行变量替换
			HashMap<String, String> invokeparams = this.getInvokeparams(mqsmsconf, bodyparams, tmplogmap);
			tmplogmap.put("invokeparams", JsonUtil.objectToJson(invokeparams));
			if (invokeparams != null && invokeparams.size() > 0) {// 有效的短信参数才能发送
				tmplogmap.put("smstype", "sms117");//走117短信接口
				String sendres = this.sendSMS(userid, smstempid, JsonUtil.objectToJson(invokeparams), "sms117", tmplogmap);	
				tmplogmap.put("sendsmsres", sendres);
				
				if (!isSmsSucc(sendres)) {
					throw new BusinessException("9099", "发送短信失败，" + sendres);
				}
				//更新等待推送信息
				String huashengpushhour=dictionaryDao.getValue("huashengpushhour");
				boolean updhuasheng = this.mqSmsConfDao.updHuaShengWaitInfo(userid,spid,busitype,huashengpushhour);
				tmplogmap.put("updhuasheng", updhuasheng);
			}
			
			resultcode = "0";
			errorinfo = "ok";
		} catch (Exception e) {
			if (e instanceof BusinessException) {
				resultcode = ((BusinessException) e).getCode();
				errorinfo = ((BusinessException) e).getMessage();
			} else {
				e.printStackTrace();
				resultcode = "8000";
				errorinfo = "处理出现异常，" + e.getMessage();
			}
		} finally {			
			tmplogmap.put("resultcode", resultcode);
			tmplogmap.put("errorinfo", errorinfo);
			mainlogmap.put("sendFirSms", tmplogmap);
		}
	}

	/**
	 * Same selection and variable flow as sendFirSms, but the configs come from
	 * getSecConfListBySpid and the gateway is the config's SMSWGNAME, defaulting to "sms117". No
	 * wait-info update follows, and the result is recorded under "sendSecSms".
	 */
	public void sendSecSms(HashMap<String, String> bodyparams, HashMap mainlogmap) {
		HashMap<String, Object> tmplogmap = new HashMap<String, Object>();
		String resultcode = "5000";
		String errorinfo = "";
		try {
			String userid = bodyparams.get("userid");
			String spid = bodyparams.get("spid");
			String busitype = bodyparams.get("busiType");// 业务类型
			
			List<HashMap> confList = this.mqSmsConfDao.getSecConfListBySpid(spid,busitype);
			if (confList == null || confList.size() == 0) {
				throw new BusinessException("9001", "sp产品短信发送无配置");
			}
			
			HashMap mqsmsconf = getMqSmsConfBySort(confList, bodyparams, tmplogmap);
			if (mqsmsconf == null || mqsmsconf.size() == 0) {
				throw new BusinessException("9003", "sp产品无对应业务短信配置");
			} else {
				tmplogmap.remove("valitime");
			}
			String smstempid = (String) mqsmsconf.get("SMSTEMPID");
			if (StringUtils.isEmpty(smstempid)) {
				throw new BusinessException("9006", "无模板ID配置");
			}
			tmplogmap.put("mqsmsconf", mqsmsconf);
			HashMap<String, String> invokeparams = this.getInvokeparams(mqsmsconf, bodyparams, tmplogmap);

			tmplogmap.put("invokeparams", JsonUtil.objectToJson(invokeparams));
			if (invokeparams != null && invokeparams.size() > 0) {
				String smswgname=(String) mqsmsconf.get("SMSWGNAME");//查配置，短信网关相关
				if(StringUtils.isEmpty(smswgname)){
					smswgname="sms117";
				}
				
				tmplogmap.put("smstype", smswgname);
				// 调用短信接口，记录调用结果
				String sendres = this.sendSMS(userid, smstempid, JsonUtil.objectToJson(invokeparams), smswgname,tmplogmap);
				tmplogmap.put("sendsmsres", sendres);
				if (!isSmsSucc(sendres)) {
					throw new BusinessException("9099", "发送短信失败，" + sendres);
				}
			}
			
			resultcode = "0";
			errorinfo = "ok";
		} catch (Exception e) {
			if (e instanceof BusinessException) {
				resultcode = ((BusinessException) e).getCode();
				errorinfo = ((BusinessException) e).getMessage();
			} else {
				e.printStackTrace();
				resultcode = "8000";
				// Unlike the other methods, the raw exception message is stored with no prefix, so
				// it can be null.
				errorinfo = e.getMessage();
			}
		} finally {			
			tmplogmap.put("resultcode", resultcode);
			tmplogmap.put("errorinfo", errorinfo);
			mainlogmap.put("sendSecSms", tmplogmap);
		}

	}

	public static void main(String[] args) {

	}

}
