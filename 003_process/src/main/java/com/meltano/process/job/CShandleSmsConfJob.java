/*
 * Drains queued SMS events and turns each one into a text message sent over HTTP. A run goes ahead
 * only when the config list is non-empty and the dictionary value "recivemq" is "0". It then reads
 * up to 500 messages from the "cssms2" queue. For each message, getSmsContent picks a config row
 * by matching spid and busiType plus staff, province or channel fields, using checkTime to skip
 * rows outside their send window, and fills in the template. A filled text goes to the channel SMS
 * endpoint, while an empty text on a tran_succ event falls back to sendSMS for each virtual config
 * row. Every message's outcome is logged as one JSON line, and a failure on one message does not
 * stop the batch.
 */
package com.meltano.process.job;

import com.meltano.process.util.DesUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.MqSmsConfDao;
import com.meltano.process.dao.VirtualDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.SHAUtil;
import com.meltano.process.util.WriteLogUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CShandleSmsConfJob {
	private Logger logger = Logger.getLogger("cssms");
	private static final String KEY = "DES_KEY_PLACEHOLDER";
	@Autowired
	private MqSmsConfDao mqSmsConfDao;
	@Autowired
	private DictionaryDao dictionaryDao;

	@Autowired
	private MessageService messageService;
	@Autowired
	private VirtualDao virtualDao;

	/**
	 * The config list is loaded before the switch is checked, so each run costs a query even when
	 * receiving is turned off.
	 */
	public void doProcess() throws Exception {
		WriteLogUtil.writeLong("业务短信CShandleSmsConfJob开始执行", logger, "CShandleSmsConfJob");
		// 获取业务短信开关(0:开)
		List<HashMap> confList = mqSmsConfDao.getConfList();
		if (confList == null || confList.size() <= 0) {
			return;
		}
		// Any value other than exactly "0", including null, ends the run before the queue is read,
		// so no messages are consumed.
		if (!"0".equals(dictionaryDao.getValue("recivemq"))) {
			return;
		}
		List<MessagePipe> list = this.messageService.reciveBatchMessage("cssms2", 500);
		HashMap logmap;
		if (list != null && list.size() > 0) {
			this.logger.info("CShandleSmsConfJob短信需要发送的条数：" + list.size());
			logmap = new HashMap();
			for (MessagePipe messagePipe : list) {
				// A fresh map per message keeps one message's content or result from showing up in
				// the next message's log line.
				logmap = new HashMap();
				logmap.put("job", "CShandleSmsConfJob");
				logmap.put("mqbody", messagePipe.getBody());
				//组装短信地址
				String content = "";
				String result = "";
				String spid = (String) messagePipe.getBody().get("spid");
				// cpid and busiType are built by concatenation, so a missing key gives the string
				// "null" rather than null; a missing busiType therefore never equals tran_succ.
				String cpid = messagePipe.getBody().get("cpid") +"";
				String userid = (String) messagePipe.getBody().get("userid");
				String times = (String) messagePipe.getBody().get("times");
				String style = (String) messagePipe.getBody().get("style");
				String busiType =  messagePipe.getBody().get("busiType")+ "";
				String channel = messagePipe.getBody().get("channel") == null ? "" : (String) messagePipe.getBody().get("channel");
				String subchannel = messagePipe.getBody().get("subchannel")==null?"":(String) messagePipe.getBody().get("subchannel");
				String province = messagePipe.getBody().get("province")==null? "" : (String) messagePipe.getBody().get("province");
				String param1 = messagePipe.getBody().get("param1")!=null?(String) messagePipe.getBody().get("param1"):"";
				String param2 = messagePipe.getBody().get("param2")!=null?(String) messagePipe.getBody().get("param2"):"";
				String param3 = messagePipe.getBody().get("param3")!=null?(String) messagePipe.getBody().get("param3"):"";
				String staffid = messagePipe.getBody().get("staffid")== null ? "" : (String) messagePipe.getBody().get("staffid");
				// The try sits inside the loop, so an exception is caught, stored in the log map's
				// result, and the next message is still handled.
				try {
					content = this.getSmsContent(confList, messagePipe);
					logmap.put("content", content);
					// 发送内容
					if(StringUtils.isNotEmpty(content)){
						// 用户走指定通道，或者不是tran_succ/vs_tran_succ消息时发送
						if(mqSmsConfDao.getChannel(userid,spid)
								|| !"tran_succ".equals(busiType)&&!"vs_tran_succ".equals(busiType)){
							// The user id is DES-encoded with KEY and then URL-encoded, and the
							// content is URL-encoded too. The base URL comes from the
							// cssmsconf.url system property, with a built-in default. If the
							// channel check is false and busiType is tran_succ or vs_tran_succ,
							// nothing is sent and result stays "".
							String code = URLUtil
									.get(System.getProperty("cssmsconf.url", "http://203.0.113.81:809/videoif/channelSmsSend.do") + "?userid="
											+ URLEncoder.encode(DesUtil.encode(userid, KEY),"utf-8")
											+ "&content="
											+ URLEncoder.encode(content, "UTF-8")
											+ "&channel=cssms",2000);
							result=code;
						}

					}else{
						/**
						 * 如果内容为空，没有定义短信模板，
						 * 判断是否是tran_succ消息，是的话发短信给虚商平台
						 */
						if(StringUtils.isEmpty(content)&&"tran_succ".equals(busiType)){
							// Each virtual config row for this spid triggers its own sendSMS call,
							// and result keeps only the last response.
							if(StringUtils.isNotEmpty(spid)){
								List<HashMap> virList = virtualDao.getConfList(spid);
								if(virList!=null&&virList.size()>0){
									for (int i = 0; i < virList.size(); i++) {
										HashMap hashMap = virList.get(i);
										String contentid = hashMap.get("CONTENTID")+"";
										if(StringUtils.isNotEmpty(contentid)){
											result=	sendSMS(userid, contentid);
										}
									}
								}
							}
						}
					}
					logmap.put("result", result);
				} catch (Exception e) {
					this.logger.error(userid + "短信发送失败", e);
					logmap.put("result", "出现异常，" + e.getMessage());
				} finally {
					this.logger.info(JsonUtil.objectToJson(logmap));
				}
			}
		}
	}



	/**
	 * 解析短信模板得到真正内容
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public String getSmsContent(List<HashMap> confList, MessagePipe messagePipe)
			throws Exception {
		// Works in up to two passes over confList. The first pass is specific: for cap and capftp
		// it matches staffid, then province; for other channels it matches channel and subchannel.
		// If that fails, a looser fallback pass runs. The chosen row's SMSTXT is then filled from
		// PARAMS. An empty string comes back when no row matches.
		String content = "";
		try {
			// 结果码
			String resultcode = (String) messagePipe.getBody().get("result");
			// 用户账号
			String userid = (String) messagePipe.getBody().get("userid");
			// 样式
			String style = (String) messagePipe.getBody().get("style");
			// 业务类型
			String busiType = (String) messagePipe.getBody().get("busiType");
			// 子渠道
			String subchannel = (String) messagePipe.getBody().get("subchannel");
			// 渠道
			String channel = (String) messagePipe.getBody().get("channel");
			// 省份
			String province = (String) messagePipe.getBody().get("province");
			// 员工编号
			String staffid = (String) messagePipe.getBody().get("staffid");
			

			this.logger.info("mq取值信息： subchannel:" + subchannel + " channel:"
					+ channel + " busiType:" + busiType + " province:"
					+ province + " staffid:" + staffid);
			String param1 = messagePipe.getBody().get("param1")!=null?(String) messagePipe.getBody().get("param1"):"";
			String param2 = messagePipe.getBody().get("param2")!=null?(String)messagePipe.getBody().get("param2"):"";
			String param3 = messagePipe.getBody().get("param3")!=null?(String)messagePipe.getBody().get("param3"):"";
			HashMap mqSmsConf = null;
			// flag is set only when the first pass picks a row. It decides whether the fallback
			// pass below runs, since mqSmsConf alone cannot say which pass chose it.
			Boolean flag=false;
			/**
			 * cap/capftp渠道优先按员工编号匹配，其次按省份匹配
			 */

				if("cap".equals(channel)||"capftp".equals(channel)){
					
					// A staff match needs the trimmed staffid, the message spid and the trimmed
					// busiType all to equal the row's STAFFID, SPID and BUSITYPE.
					if(staffid!=null&&!"".equals(staffid)){
						for (HashMap tmp : confList) {
							if (busiType != null
									&& !"".equals(busiType.trim())
									&& tmp.get("BUSITYPE") != null
									&& !"".equals(tmp.get("BUSITYPE"))) {
								if (staffid != null
										&& staffid.trim().equals(
												tmp.get("STAFFID"))
										&& tmp.get("SPID").equals(
												messagePipe.getBody().get("spid"))
										&& tmp.get("BUSITYPE").equals(
												busiType.trim())) {
									if(checkTime(tmp)){
										continue;
									}else{
										flag = true;
										this.logger.info("staffid:数据库取值"
												+ tmp.get("BUSITYPE") + tmp.get("SPID")
												+ tmp.get("STAFFID"));
										mqSmsConf = tmp;
										break;
									}	
								}
							}
						}	
					}
					// The province lookup runs only if the staffid lookup found no row, so a
					// staff-specific row always wins over a province row.
					if (mqSmsConf == null&&province != null	&& !"".equals(province)) {
						for (HashMap tmp : confList) {
							if (busiType != null
									&& !"".equals(busiType.trim())
									&& tmp.get("BUSITYPE") != null
									&& !"".equals(tmp.get("BUSITYPE"))) {
								if (province != null
										&& province.trim().equals(tmp.get("PROVINCE"))
										&& tmp.get("SPID").equals(messagePipe.getBody().get("spid"))
										&& tmp.get("BUSITYPE").equals(busiType.trim())) {
									if(checkTime(tmp)){
										continue;
									}else{
										flag = true;
										this.logger.info("province:数据库取值" + tmp.get("BUSITYPE")
												+ tmp.get("SPID") + tmp.get("PROVINCE"));
										mqSmsConf = tmp;
										break;
									} 
								}

							}
						}
					}
				}else{
					// Non-cap channels need an exact match on trimmed subchannel, trimmed channel,
					// spid and busiType. A message missing subchannel or channel never matches
					// here.
					for (HashMap tmp : confList) {
						// 子渠道、渠道、SPID、业务类型都匹配
						if (busiType != null
								&& !"".equals(busiType.trim())
								&& tmp.get("BUSITYPE") != null
								&& !"".equals(tmp.get("BUSITYPE"))
								&& subchannel != null
								&& channel != null
								&& subchannel.trim().equals(tmp.get("SUBCHANNEL"))
								&& channel.trim().equals(tmp.get("CHANNEL"))
								&& tmp.get("SPID").equals(messagePipe.getBody().get("spid"))
								&& tmp.get("BUSITYPE").equals(busiType.trim())) {
							// A matching row outside its send window is skipped and the search
							// goes on, so a later matching row in the list can still be chosen.
							if(checkTime(tmp)){
								continue;
							}else{
								flag = true;
								this.logger.info("false:数据库取值"
										+ tmp.get("BUSITYPE") + tmp.get("SUBCHANNEL")
										+ tmp.get("CHANNEL") + tmp.get("SPID"));
								mqSmsConf = tmp;
								break;
							}
						}
					}
				}	
				// The first row in list order that fits wins. When both busiType values are
				// present, a row fits either by a full channel match or by spid and busiType alone
				// if its SUBCHANNEL, PROVINCE and STAFFID are all null. When either busiType is
				// empty, only STYLE is compared.
				if(!flag){
					for (HashMap tmp : confList) {
						if(checkTime(tmp)){
							continue;
						}
						if (busiType != null && !"".equals(busiType.trim())	&& tmp.get("BUSITYPE") != null	&& !"".equals(tmp.get("BUSITYPE"))) {
							// 条件项1：子渠道、渠道、SPID、业务类型都匹配
							if (subchannel != null
											&& channel != null	&& subchannel.trim().equals(tmp.get("SUBCHANNEL"))
											&& channel.trim().equals(tmp.get("CHANNEL"))
											&& tmp.get("SPID").equals(messagePipe.getBody().get("spid"))
											&& tmp.get("BUSITYPE").equals(busiType.trim())) {
										this.logger.info("数据库取值1"+ tmp.get("BUSITYPE") + tmp.get("SUBCHANNEL")
												+ tmp.get("CHANNEL") + tmp.get("SPID"));
										mqSmsConf = tmp;
										break;
							} else {
								// 条件项2：SPID、业务类型匹配，且配置的子渠道、省份、员工编号都为空
								if (tmp.get("SPID").equals(messagePipe.getBody().get("spid"))
											&& tmp.get("BUSITYPE").equals(busiType.trim())
											&& tmp.get("SUBCHANNEL")==null
											&& tmp.get("PROVINCE")==null
											&& tmp.get("STAFFID")==null) {
										this.logger.info("数据库取值2"+ tmp.get("BUSITYPE")
												+ tmp.get("SUBCHANNEL")
												+ tmp.get("CHANNEL") + tmp.get("SPID"));
										mqSmsConf = tmp;
										break;
								}
							}
						} else {
							if (style != null && !"".equals(style.trim())
									&& tmp.get("STYLE") != null
										&& style.trim().equals(tmp.get("STYLE"))) {
									mqSmsConf = tmp;
									break;
							}
			        	}
				  }
		     }
			// PARAMS is split on '|', and name i fills placeholder {i}. For example, PARAMS
			// "userid|MM" with SMSTXT "Hi {0}, month {1}" puts the user id in {0} and the current
			// two-digit month in {1}. Unknown names leave their placeholder untouched.
			if (mqSmsConf != null) {
				// 取出短信内容
				content = (String) mqSmsConf.get("SMSTXT");
				if (mqSmsConf.get("PARAMS") != null
						&& !"".equals(mqSmsConf.get("PARAMS"))) {
					// 解析模板参数
					String[] params = ((String) mqSmsConf.get("PARAMS"))
							.split("\\|");
					for (int i = 0; i < params.length; i++) {
						if ("MM".equals(params[i])) {
								content = content.replace("{" + i + "}",
										DateFormatUtils.format(new Date(), "MM"));
						}
						// 日
						else if ("dd".equals(params[i])) {
								content = content.replace("{" + i + "}",
										DateFormatUtils.format(new Date(), "dd"));
						}
						// 返回码
						else if ("resultcode".equals(params[i])) {
								content = content.replace("{" + i + "}",
										resultcode);
						}
						// 用户账号
						else if ("userid".equals(params[i])) {
								content = content.replace("{" + i + "}", userid);
						} else if ("param1".equals(params[i])) {
							content = content.replace("{" + i + "}", param1);
						} else if ("param2".equals(params[i])) {
							content = content.replace("{" + i + "}", param2);
						} else if ("param3".equals(params[i])) {
							content = content.replace("{" + i + "}", param3);
						}
					}
				}

			}

		} catch (Exception e) {
			// The rethrow lets doProcess record the failure in that message's log entry.
			this.logger.error("获取短信内容出错，" + e.getMessage());
			throw e;
		}
		return content;
	}

	/**
	 * 检查当前时间是否该被捕获数据！
	 * @param mqSmsConf
	 * @return
	 * @throws ParseException 
	 */
	public boolean checkTime(final HashMap mqSmsConf) throws ParseException{
		// Returns true when the row should be skipped. SENDTIME holds two yyyyMMddHHmmss stamps
		// joined by '-', and both ends count as inside the window. A null or empty SENDTIME always
		// returns false, so the row is always eligible. An unparseable stamp throws ParseException
		// to the caller.
		String sendtime = (String) mqSmsConf.get("SENDTIME");
		if(StringUtils.isNotEmpty(sendtime)){
			long currentTime = System.currentTimeMillis();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String[] split = sendtime.split("-");
			long startTime = simpleDateFormat.parse(split[0]).getTime(); 
			long endTime = simpleDateFormat.parse(split[1]).getTime();
			if(currentTime<startTime || currentTime >endTime){
				//当前时间不在该数据需要抓取的时间内，返回
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 虚商短信发送接口
	 * 
	 * @return
	 */
	private String sendSMS(String userid, String contentid) {
		try {
			
			String smsid = "SMS_ID_PLACEHOLDER";
			String key = "SIGN_KEY_PLACEHOLDER";

			// The timestamp is in seconds, not milliseconds, because of the division by 1000.
			String timestamp = System.currentTimeMillis() / 1000L + "";
			String usermob = DesUtil.encode(userid, key);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int month = calendar.get(Calendar.MONTH) + 1;
			int date = calendar.get(Calendar.DATE);
			// Calendar.MONTH counts from 0, so adding 1 turns March's 2 into 3. The user id is
			// placed into the JSON without quotes.
			String vars = "{\"userid\":" + userid + ",\"month\":" + month
					+ ",\"date\":" + date + "}";
			// The signature is an SHA hash of the raw values, in this order, with the key
			// appended, then lowercased. URL encoding is done only afterwards, so the signed text
			// is the unencoded one.
			String sign = SHAUtil.shaEncode(smsid + usermob + timestamp + vars
					+ contentid + key).toLowerCase();

			usermob = URLEncoder.encode(usermob, "utf-8");
			contentid = URLEncoder.encode(contentid, "utf-8");
			vars = URLEncoder.encode(vars, "utf-8");
			
			String url = System.getProperty("xssms.url", "http://203.0.113.81:809/xsbusi/sms/send") + "?userid="
					+ usermob + "&smsid=" + smsid + "&timestamp=" + timestamp
					+ "&sign=" + sign + "&contentid=" + contentid + "&vars="
					+ vars;
			// Errors come back as a message string rather than being thrown, so doProcess stores
			// them as the result instead of taking its own exception path.
			return URLUtil.get(url);
		} catch (Exception e) {
			e.printStackTrace();
			return "虚商短信发送失败，" + e.getMessage();
		}
	}
	/**
	 * Shows how a missing key behaves. Concatenation gives the string "null", so the first line
	 * prints true, while the cast gives null, so the second prints false. StringUtils.isEmpty is
	 * true for null but false for "null".
	 */
	public static void main(String[] args) {
		HashMap objectObjectHashMap = new HashMap<Object, Object>();
		
		System.out.println("null".equals(objectObjectHashMap.get("22")+""));
		System.out.println("null".equals((String) objectObjectHashMap.get("22")));
		System.out.println(StringUtils.isEmpty((String) objectObjectHashMap.get("22")));
		System.out.println(StringUtils.isEmpty(objectObjectHashMap.get("22")+""));
	}
}
