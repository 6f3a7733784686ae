/*
 * Drains up to 500 queued SMS requests per run from the "cssms" queue, but only when the
 * dictionary value "recivemq" is "0", and turns each request into one templated SMS sent over
 * HTTP. For each message, doProcess fills in a missing province from the number prefix and picks a
 * template configuration by trying looser and looser match tiers. It then builds the template
 * variables and calls sendSMS. After a reply with resultcode "0" it updates the wait info and
 * hands off to sendCancelYxSms, which runs only for busiTypes containing "cancel_succ": it asks a
 * remote preference interface through invokeCancelyx for a preferred cpid, checks subscriptions
 * and the contract period, builds variables with matchParam and sends a second SMS through the
 * same sendSMS. Every outcome is reduced to a resultcode and errorinfo pair and logged as one
 * record.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.dao.CallerAreacodeDao;
import com.meltano.process.dao.CommonDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.MqSmsTempConfDao;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.SHAUtil;
import com.meltano.process.util.WriteLogUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Quartz job annotations; the class holds no per-run state in fields, only the injected DAOs, the
 * queue service and the logger.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CShandleSmsTempJob {

	/**
	 * Log category "cssms", the same name as the queue read in doProcess; both the per-message
	 * records and the marketing follow-up records are written here.
	 */
	private  Logger logger = Logger.getLogger("cssms");
	
	@Autowired
	private MqSmsTempConfDao mqSmsConfDao;
	
	@Autowired
	private DictionaryDao dictionaryDao;
	
	@Autowired
	private CallerAreacodeDao callerAreacodeDao;
	
	@Autowired
	private CommonDao commonDao;
	
	@Autowired
	private MessageService messageService;
	
	/**
	 * Turns null or empty message values into "", so later equals and isEmpty checks get a string
	 * instead of null.
	 */
	private String  getMessageParam(String str){
		if(StringUtils.isEmpty(str)){
			return "";
		}
		return str;
	}
	/**
	 * Turns null or empty into a single space, so a template variable built from a missing value
	 * is sent as " " rather than empty or null.
	 */
	private String fullNullStr(String str){
		if(StringUtils.isEmpty(str)){
			return " ";
		}
		return str;
	}
	
	/**
	 * Builds a fixed sample body with the fields doProcess reads; its busiType "cancel_succ" would
	 * also lead into sendCancelYxSms.
	 */
	private MessagePipe getTestMessagePipe(){
		MessagePipe mp = new MessagePipe();
		mp.addBody("userid", "13800000000");
		mp.addBody("cpid", "youtu");
		mp.addBody("spid", "1167");
		mp.addBody("busiType", "cancel_succ");
		mp.addBody("channel", "boyuan");
		mp.addBody("subchannel", "1234567890");
		mp.addBody("province", "湖南");
		return mp;
	}
	/**
	 * Processes one batch; a failure inside a message is caught for that message, so later
	 * messages in the batch still run.
	 */
	public void doProcess() throws Exception {
		WriteLogUtil.writeLong("业务短信CShandleSmsTempJob开始执行", logger,
				"CShandleSmsTempJob");
		// The whole job is skipped unless the dictionary key "recivemq" holds exactly "0"; a null
		// value also skips it.
		if ("0".equals(this.dictionaryDao.getValue("recivemq"))) {
			// Takes at most 500 messages per run; a null or empty batch ends the run with nothing
			// logged per message.
			List<MessagePipe> list = this.messageService.reciveBatchMessage("cssms", 500);

		    if ((list != null) && (list.size() > 0))
		    {
		      logger.info("CShandleSmsTempJob短信需要发送的条数：" + list.size());
		      for (MessagePipe messagePipe : list)
		      {
		    	 String resultcode = "";
		    	 String errorinfo = "";  
		    	 // Collects the request body and each decision for this message; the finally block
		    	 // writes it as one JSON log line with the result code.
		    	 HashMap logmap = new HashMap();
		    	 logmap.put("job", "CShandleSmsTempJob");
		    	 logmap.put("mqbody", messagePipe.getBody());
		    	 String spid = (String) messagePipe.getBody().get("spid");
		    	 String cpid = messagePipe.getBody().get("cpid") + "";
		    	 String userid = (String) messagePipe.getBody().get("userid");
		    	 String times = (String) messagePipe.getBody().get("times");
		    	 String style = (String) messagePipe.getBody().get("style");
		    	 // Optional fields pass through getMessageParam, so a missing busiType, channel,
		    	 // subchannel, province or param becomes "", while spid, userid, times and style
		    	 // can stay null.
		    	 String busiType = this.getMessageParam((String) messagePipe.getBody().get("busiType"));
		    	 String channel = this.getMessageParam((String) messagePipe.getBody().get("channel"));
		    	 String subchannel = this.getMessageParam((String) messagePipe.getBody().get("subchannel"));
		    	 String province = this.getMessageParam((String) messagePipe.getBody().get("province"));
		    	 String param1 = this.getMessageParam((String) messagePipe.getBody().get("param1"));
		    	 String param2 = this.getMessageParam((String) messagePipe.getBody().get("param2"));
		    	 String param3 = this.getMessageParam((String) messagePipe.getBody().get("param3"));
		    	 String staffid = this.getMessageParam((String) messagePipe.getBody().get("staffid"));
		    	 try{
			        // A literal "null" string also counts as missing. The province is then looked
			        // up from the first seven digits of userid, e.g. "13800000000" looks up
			        // "1380000". A userid shorter than seven characters, or no area row, ends the
			        // message with code 8000.
			        if (StringUtils.isEmpty(province) || "null".equals(province)) {
			        	AreaInfo areaInfo = this.callerAreacodeDao.findByCallerhead(userid.substring(0, 7));
			        	province = areaInfo.getProvince();
			        	logmap.put("province", province);
			        }
			        // busiType is checked only after the province lookup, so a message missing
			        // both fails with 9007 only if that lookup succeeded.
			        if (StringUtils.isEmpty(busiType)) {
			        	throw new BusinessException("9007","参数busiType为空",new String[0]);
			        }
			        
			        //匹配短信模板
			        HashMap mqsmsconf = null;
			        List<HashMap> confList = mqSmsConfDao.getConfListBySpid(spid, busiType);
			        // No configuration rows for this spid and busiType ends the message with 9001.
			        if ((confList == null) || (confList.size() == 0)) {
			          throw new BusinessException("9001","sp产品短信发送无配置",new String[0]);
			        }
			        // 匹配业务类型、省份
			        String confbusitype = "";
			        // Six tiers follow, from most to least specific. Each scans confList in order
			        // and takes the first row whose match fields fit and whose send window
			        // contains now. Example: a row with this busiType and the message's province
			        // wins over a channel row even when the channel row comes first in the list.
			        if (mqsmsconf == null) {
			          for (HashMap tmphm : confList) {
			            confbusitype = tmphm.get("BUSITYPE").toString();
			            if ((confbusitype.equals(busiType)) && (tmphm.get("PROVINCE") != null) &&tmphm.get("PROVINCE").equals(province)) {
			              // A row that matches but is outside its window is skipped with a
			              // valitime note, and the scan goes on to later rows and tiers.
			              if (!this.valisendtime(tmphm)) {
			                logmap.put("valitime", "当前时间不在配置范围内");
			              } else {
			                mqsmsconf = tmphm;
			                break;
			              }
			            }
			          }
			        }
			        //匹配业务类型、渠道、子渠道
			        if (mqsmsconf == null) {
			          for (HashMap tmphm : confList) {
			            confbusitype = tmphm.get("BUSITYPE").toString();
			            // Tier two: busiType plus both CHANNEL and SUBCHANNEL equal to the
			            // message's channel and subchannel.
			            if ((confbusitype.equals(busiType)) && (tmphm.get("CHANNEL") != null)
			                && (tmphm.get("CHANNEL").equals(channel)) && (tmphm.get("SUBCHANNEL") != null)
			                && (tmphm.get("SUBCHANNEL").equals(subchannel))) {
			              if (!this.valisendtime(tmphm)) {
				                logmap.put("valitime", "当前时间不在配置范围内");
			              } else {
			                mqsmsconf = tmphm;
			                break;
			              }
			            }
			          }
			        }
			        //匹配业务类型、渠道
			        if (mqsmsconf == null) {
			          for (HashMap tmphm : confList) {
			            confbusitype = tmphm.get("BUSITYPE").toString();
			            // Tier three: channel matches and the row leaves SUBCHANNEL null, so a row
			            // that names a subchannel is never used as a channel-only match.
			            if ((confbusitype.equals(busiType)) && (tmphm.get("CHANNEL") != null)
			                && (tmphm.get("CHANNEL").equals(channel)) && (tmphm.get("SUBCHANNEL") == null)) {
			              if (!this.valisendtime(tmphm)) {
				                logmap.put("valitime", "当前时间不在配置范围内");
			              } else {
			                mqsmsconf = tmphm;
			                break;
			              }
			            }
			          }
			        }
			        //匹配业务类型、时间
			        if (mqsmsconf == null) {
			          for (HashMap tmphm : confList) {
			            confbusitype = tmphm.get("BUSITYPE").toString();
			            // Tier four: a generic row (no province, channel or subchannel) that sets
			            // a start or end time; it is preferred over an untimed generic row from
			            // tier five.
			            if ((confbusitype.equals(busiType)) && (tmphm.get("PROVINCE") == null)
			                && (tmphm.get("SUBCHANNEL") == null) && (tmphm.get("CHANNEL") == null)&&((tmphm.get("STARTTIME") != null) || (tmphm.get("ENDTIME") != null))) {
			              if (!this.valisendtime(tmphm)) {
				                logmap.put("valitime", "当前时间不在配置范围内");
			              } else {
			                mqsmsconf = tmphm;
			                break;
			              }
			            }
			          }
			        }
			        //匹配业务类型
			        if (mqsmsconf == null) {
			          for (HashMap tmphm : confList) {
			            confbusitype = tmphm.get("BUSITYPE").toString();
			            // Tier five: any generic row; only its own window, if set, is checked.
			            if ((confbusitype.equals(busiType)) && (tmphm.get("PROVINCE") == null)
			                && (tmphm.get("SUBCHANNEL") == null) && (tmphm.get("CHANNEL") == null)) {
			              if (!this.valisendtime(tmphm)) {
				                logmap.put("valitime", "当前时间不在配置范围内");
			              } else {
			                mqsmsconf = tmphm;
			                break;
			              }
			            }
			          }
			        }
			        // Last resort: any row with this busiType, whatever its province or channel,
			        // as long as its window contains now.
			        if (mqsmsconf == null) {
				          for (HashMap tmphm : confList) {
				            confbusitype = tmphm.get("BUSITYPE").toString();
				            if ((confbusitype.equals(busiType))) {
				              if (!this.valisendtime(tmphm)) {
				                logmap.put("valitime", "当前时间不在配置范围内");
				              } else {
				                mqsmsconf = tmphm;
				                break;
				              }
				            }
				          }
				        }
			        // No row passed any tier, for example because every candidate was outside its
			        // window; the valitime note then stays in the log record.
			        if ((mqsmsconf == null) || (mqsmsconf.size() == 0)) {
			          	throw new BusinessException("9003","sp产品无对应业务短信配置",new String[0]);
			        }
			        // Dropped once a row is chosen, so a window note left by a skipped row does
			        // not appear on a successful record.
			        logmap.remove("valitime");
			        String smstempid = (String)mqsmsconf.get("SMSTEMPID");
			        if (StringUtils.isEmpty(smstempid)) {
			          throw new BusinessException("9006","无模板ID配置",new String[0]);
			        }
			        logmap.put("mqsmsconf", mqsmsconf);
			        
			        //匹配短信参数
			        String[] smsparamsArray = mqsmsconf.get("PARAMS").toString().split("\\|");
			        // PARAMS lists template variable names. PARAMSMAPP, or MQPARAMSMAPP when that
			        // is set, gives an entry at the same index; both are split on "|". A mapping
			        // with fewer entries than PARAMS throws an index error, which ends the message
			        // with 8000.
			        String[] smsparamsmappArray = mqsmsconf.get("PARAMSMAPP").toString().split("\\|");
			        String mqparamsmapp = (String)mqsmsconf.get("MQPARAMSMAPP");
			        if (!StringUtils.isEmpty(mqparamsmapp)) {
			          smsparamsmappArray = mqparamsmapp.split("\\|");
			        }
			        HashMap<String,String> invokeparams = new HashMap();
			        String param = "";
			        // For param1-3, spname, price, cpname, maxflow and expdate, a mapping entry
			        // equal to the variable name means take the value from the message or the
			        // config row; any other entry is used as a literal. Example: PARAMS
			        // "param1|spname" with PARAMSMAPP "param1|VIP" sends param1 from the message
			        // and spname as "VIP".
			        for (int i = 0; i < smsparamsArray.length; i++) {
			          param = smsparamsArray[i];
			          if ("param1".equals(param))
			          {
			            if (!param.equals(smsparamsmappArray[i])) {
			              invokeparams.put(param, smsparamsmappArray[i]);
			            } else {
			              invokeparams.put(param, this.fullNullStr(param1));
			            }
			          }
			          else if ("param2".equals(param))
			          {
			            if (!param.equals(smsparamsmappArray[i])) {
			              invokeparams.put(param, smsparamsmappArray[i]);
			            } else {
			              invokeparams.put(param, this.fullNullStr(param2));
			            }
			          }
			          else if ("param3".equals(param))
			          {
			            if (!param.equals(smsparamsmappArray[i])) {
			              invokeparams.put(param, smsparamsmappArray[i]);
			            } else {
			              invokeparams.put(param, this.fullNullStr(param3));
			            }
			          }
			          else if ("oriuserid".equals(param))
			          {
			            // The raw number, unmasked, ignoring the mapping entry.
			            invokeparams.put(param, userid);
			          }
			          else if ("userid".equals(param))
			          {
			            // Masks the middle digits: "13800000000" becomes "138****0000". This needs
			            // at least seven characters, or the message ends with 8000.
			            String fulluserid = userid.substring(0, 3) + "****" + userid.substring(7);
			            invokeparams.put(param, fulluserid);
			          }
			          else if ("mm".equals(param))
			          {
			            // Current month and day from the job's clock, two digits each; the mapping
			            // entry is ignored.
			            invokeparams.put(param, DateFormatUtils.format(new Date(), "MM"));
			          }
			          else if ("dd".equals(param))
			          {
			            invokeparams.put(param, DateFormatUtils.format(new Date(), "dd"));
			          }
			          else if ("spname".equals(param))
			          {
			            if (!param.equals(smsparamsmappArray[i])) {
			              invokeparams.put(param, smsparamsmappArray[i]);
			            } else {
			              invokeparams.put(param, (String)mqsmsconf.get("SPNAME"));
			            }
			          }
			          else if ("price".equals(param))
			          {
			            if (!param.equals(smsparamsmappArray[i])) {
			              invokeparams.put(param, smsparamsmappArray[i]);
			            } else {
			              invokeparams.put(param, (String)mqsmsconf.get("PRICE"));
			            }
			          }
			          else if ("cpname".equals(param))
			          {
			            if (!param.equals(smsparamsmappArray[i])) {
			              invokeparams.put(param, smsparamsmappArray[i]);
			            } else {
			              // SMSCPNAME from the chosen row, or a single space when it is empty.
			              invokeparams.put(param, this.fullNullStr((String)mqsmsconf.get("SMSCPNAME")));
			            }
			          }
			          else if ("maxflow".equals(param))
			          {
			            if (!param.equals(smsparamsmappArray[i])) {
			              invokeparams.put(param, smsparamsmappArray[i]);
			            } else {
			              // MAXFLOW is divided by 1024 with integer division, e.g. "2048" gives
			              // "2" and "1500" gives "1". A non-numeric value is sent unchanged after
			              // the parse error is printed.
			              String maxflow = (String)mqsmsconf.get("MAXFLOW");
			              if (!StringUtils.isEmpty(maxflow)) {
				              try
				              {
				                maxflow = Integer.parseInt(maxflow) / 1024 + "";
				              }
				              catch (Exception e)
				              {
				                e.printStackTrace();
				              }
			              }
			              invokeparams.put(param, maxflow);
			            }
			          }
			          else if (param.indexOf("expdate") != -1)
			          {
			            if (!param.equals(smsparamsmappArray[i])) {
			              invokeparams.put(param, smsparamsmappArray[i]);
			            } else if (param.split("-").length == 2)
			            {
			              SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			              // The number after the dash is a span in days that includes today, so
			              // "expdate-30" adds 29 days and gives today's date, a dash, and the date
			              // 29 days later, both as yyyy年MM月dd日.
			              int day = Integer.parseInt(param.split("-")[1]);
			              day--;
			              Date currdate = new Date();
			              Calendar ca = Calendar.getInstance();
			              ca.setTime(currdate);
			              // Field 5 is Calendar.DATE, so this moves the end date forward by day
			              // days.
			              ca.add(5, day);
			              Date enddate = ca.getTime();
			              invokeparams.put(param, sdf.format(new Date()) + "-" + sdf.format(enddate));
			            }
			            else
			            {
			              invokeparams.put(param, DateFormatUtils.format(new Date(), "yyyyMMdd"));
			            }
			          }
			          else
			          {
			            // Unknown names use the mapping entry itself as the value, with an empty
			            // entry sent as a single space.
			            invokeparams.put(param, this.fullNullStr(smsparamsmappArray[i]));
			          }
			        }
			        // The map is serialized once for the log and again as the vars argument to
			        // sendSMS; both strings come from the same map.
			        logmap.put("invokeparams", JsonUtil.objectToJson(invokeparams));
			        if ((invokeparams != null) && (invokeparams.size() > 0))
			        {
			          logmap.put("smstype", "sms117");
			          // Uses the "sms117" interface configuration inside sendSMS.
			          String sendres = sendSMS(userid, smstempid, JsonUtil.objectToJson(invokeparams),"sms117");
			          logmap.put("sendres", sendres);
			          // Only resultcode "0" in the JSON reply counts as sent; anything else ends as
			          // 9099, or 8000 for a reply that is not JSON, before the wait info is updated.
			          if (!"0".equals(JSONObject.parseObject(sendres).getString("resultcode"))) {
			            throw new BusinessException("9099", "发送短信失败，" + sendres, new String[0]);
			          }
			          // Runs only after a successful send; the dictionary value huashengpushhour
			          // is passed to the DAO unchanged.
			          String huashengpushhour = this.dictionaryDao.getValue("huashengpushhour");
			          boolean updhuasheng = this.mqSmsConfDao.updHuaShengWaitInfo(userid, spid, busiType, huashengpushhour);
			          logmap.put("updhuasheng", Boolean.valueOf(updhuasheng));
			          // sendCancelYxSms catches its own exceptions and logs on its own, so its
			          // outcome does not change this message's resultcode.
			          sendCancelYxSms(userid, spid, busiType);
			        }
			        // Also reached when the variable map is empty; then no SMS is sent, but the
			        // message is still recorded as OK.
			        resultcode = "0";
			        errorinfo = "OK";
			        
		    	 }catch(Exception e){
			       	  // A BusinessException supplies its own code and message; any other
			       	  // exception, such as a null pointer from a missing field, becomes 8000 with
			       	  // the exception's message.
			       	  if (e instanceof BusinessException) {
			              resultcode = ((BusinessException)e).getCode();
			              errorinfo = ((BusinessException)e).getMessage();
			            }
			            else {
			              e.printStackTrace();
			              resultcode = "8000";
			              errorinfo = e.getMessage();
			            }
		    	 }finally{
		    		 // Runs for success and failure alike, giving one log line per message.
		    		 logmap.put("resultcode", resultcode);
		    		 logmap.put("errorinfo", errorinfo);
		    		 logger.info(JsonUtil.objectToJson(logmap));
		    	 }
		        
		      } 
		    }
        }
	}
	
	/**
	 * Checks the current time against the row's STARTTIME and ENDTIME, compared as yyyyMMddHHmmss
	 * numbers and inclusive at both ends. An empty bound is open, so a row with neither bound
	 * always passes. A non-numeric bound throws NumberFormatException, which ends the message with
	 * 8000.
	 */
	private boolean valisendtime(HashMap mqsmsconf){
		boolean res = true;
        String sendstarttime = (String)mqsmsconf.get("STARTTIME");
        String sendendtime = (String)mqsmsconf.get("ENDTIME");
        // Bounds must also be 14-digit yyyyMMddHHmmss values for the numeric comparison to order
        // them correctly.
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
	 * Sends one templated SMS through the HTTP interface configured for smstype and returns the
	 * raw reply. Any failure, including a missing configuration (9011), is caught and its message
	 * is returned instead, so callers notice errors only when they parse the reply.
	 */
	private String sendSMS(String userid,String tempid,String params,String smstype){
		String res = "";
		try {
			// PARAM1 holds a JSON object with SMSID, PWD, METHOD, TIMEOUT in seconds and TLS.
			HashMap confhm = this.commonDao.getInvokeUrlInfo("common", smstype, "2"); 
		      if ((confhm == null) || (confhm.size() == 0)) {
		          throw new BusinessException("9011", "无短信接口配置信息",new String[0]);
		        }
		      
		      String invokeurl = confhm.get("INVOKEURL").toString();
		      JSONObject params1 = JSONObject.parseObject((String)confhm.get("PARAM1"));
		      String smsid = params1.getString("SMSID");
		      String key = params1.getString("PWD");
		      String method = params1.getString("METHOD");
		      int timeout = params1.getInteger("TIMEOUT").intValue();
		      String tls = params1.getString("TLS");
		      
		      String contentid = tempid;
		      // Unix time in seconds, as a decimal string.
		      String timestamp = (System.currentTimeMillis() / 1000L)+"";
		      // The number is DES-encoded with PWD, and the same PWD is appended last in the
		      // signed string.
		      String usermob = DesUtil.encode(userid, key);
		      String vars = params;
		      // The SHA signature covers smsid, the encoded number, timestamp, vars, template id
		      // and key, joined without separators, using the values before URL encoding; encoding
		      // first would change the signed text.
		      String sign = SHAUtil.shaEncode(smsid + usermob + timestamp + vars + contentid + key).toLowerCase();
		      usermob = URLEncoder.encode(usermob, "utf-8");
		      vars = URLEncoder.encode(vars, "utf-8");
		      
		      String url = invokeurl + "?userid=" + usermob + "&smsid=" + smsid + "&timestamp=" + timestamp + "&sign=" + sign + "&contentid=" + contentid + "&vars=" + vars;			
		      // TIMEOUT is converted from seconds to milliseconds, e.g. 10 becomes 10000.
		      res = HttpInvoke.sendhttpsReqAll(method, url, null, null, timeout * 1000, tls);
		}catch (Exception e) {
			e.printStackTrace();
			res = e.getMessage();
		}
		
		return res;
	}
	
	/**
	 * Entry point that creates an instance and runs one batch.
	 */
	public static void main(String[] args) throws Exception{
		CShandleSmsTempJob job = new CShandleSmsTempJob();
		job.doProcess();
	}

	/**
	 * Marketing follow-up after a cancellation; it returns at once unless busitype contains
	 * "cancel_succ", and it catches every Exception itself. Each failed check throws a coded
	 * BusinessException, which the catch turns into a resultcode and errorinfo. A record is saved
	 * and logged only when a marketing configuration exists for the busitype.
	 */
	private void sendCancelYxSms(String userid,String spid,String busitype){
		if(busitype.indexOf("cancel_succ")==-1){
			return;
		}
		String resultcode = "5000";
		String errorinfo = "";
		String phcpid = "";
		String hyspid = "";
		HashMap<String,Object> logmap = new HashMap<String,Object>();
		HashMap<String,String> vargs = null;
		try {
			List<HashMap> dataList = mqSmsConfDao.qryCancelYxConf(busitype);
			if(dataList==null || dataList.size()==0){
				throw new BusinessException("9002","业务类型【" +busitype+ "】无营销配置",new String[0]);
			}
			// Set only after the configuration check, so the finally block skips saving and
			// logging when there is no configuration (9002).
			logmap.put("hasconf", "0");
			logmap.put("userid", userid);
			logmap.put("busitype", busitype);
			String res = invokeCancelyx(userid, logmap);
			JSONObject resobj = JSONObject.parseObject(res);
			// The preferred cpid is taken from data only when code is 200 and success is true;
			// otherwise phcpid stays empty and 9019 follows.
			if(resobj.get("code")!=null && resobj.getInteger("code")==200 && resobj.getBoolean("success")){
				phcpid = resobj.getString("data");
			}
			if(StringUtils.isEmpty(phcpid)){
				throw new BusinessException("9019","柏源接口无偏好CP返回",new String[0]);
			}
			
			// Looks for current subscriptions to the preferred cpid; when that lookup is empty,
			// "mangtv" and "mangtv16" are each tried as the other's alternative.
			List<HashMap> relList = commonDao.qryRealByUserid(userid, phcpid, null, "2");
			if(relList==null || relList.size()==0){
				if("mangtv".equals(phcpid)){
					relList = commonDao.qryRealByUserid(userid, "mangtv16", null, "2");
				}else if("mangtv16".equals(phcpid)){
					relList = commonDao.qryRealByUserid(userid, "mangtv", null, "2");
				}
			}
			if(relList!=null && relList.size()>0){
				Iterator<HashMap> it = relList.iterator();
				HashMap hm = null;
				HashMap backconf = null;
				// Subscriptions whose SPID has a back-business configuration are removed and not
				// counted. If any other subscription remains, the user already has that cpid and
				// no marketing SMS is sent (9013).
				while(it.hasNext()){
					hm = it.next();
					backconf = commonDao.qryBackBusiBySpid((String)hm.get("SPID"));
					if(backconf!=null && backconf.size()>0){
						logger.info("后向产品不参与统计=>"+hm.get("SPID"));
						it.remove();
					}
				}
				if(relList!=null && relList.size()>0){
					throw new BusinessException("9013","已有【"+phcpid+"】订购关系",new String[0]);
				}
			}
			
			HashMap cancelyxconf = null;
			// The first configuration row whose PHCPID equals the preferred cpid supplies the
			// contract product HYSPID and the template.
			for(HashMap tmp:dataList){
				if(phcpid.equals(tmp.get("PHCPID"))){
					cancelyxconf = tmp;
					break;
				}
			}
			if(cancelyxconf==null){
				throw new BusinessException("9009","偏好CP无模板配置【"+phcpid+"】",new String[0]);
			}
			
			logmap.put("cancelyxconf", cancelyxconf);
			hyspid = cancelyxconf.get("HYSPID").toString();
			HashMap hymap = commonDao.qryHyProduct(hyspid);
			if(hymap==null || hymap.size()==0){
				throw new BusinessException("9014","合约产品【"+hyspid+"】无有效期配置",new String[0]);
			}
			// MONTH is the contract length, passed to hasRetryOrder below.
			int month = Integer.parseInt(hymap.get("MONTH").toString());
			//需要判断合约订购产品是否到期
			relList = commonDao.qryRealByUserid(userid, null, hyspid, null);
			if(relList!=null && relList.size()>0){
				boolean hasRetryOrder = mqSmsConfDao.hasRetryOrder(userid, hyspid, month); 
				if(!hasRetryOrder){
					throw new BusinessException("9015","上次订购合约产品的合约期未到期，hyspid【"+hyspid+"】，month【"+month+"】",new String[0]);
				}
			}
			// Variables come from matchParam; an empty map ends with 9008.
			vargs = matchParam(cancelyxconf, userid);
			logmap.put("营销模板参数", vargs);
			if(vargs==null || vargs.size()==0){
				throw new BusinessException("9008","退订营销短信无模板参数匹配",new String[0]);
			}
			String smstempid = (String)cancelyxconf.get("SMSTEMPID");
			logmap.put("营销模板ID", smstempid);
			logmap.put("smstype", "smsjh");
			// Uses the "smsjh" interface configuration. A reply with resultcode "0" counts as
			// success, and any other JSON reply gives 9099.
			String smsres = this.sendSMS(userid, smstempid, JsonUtil.objectToJson(vargs), "smsjh");
			logmap.put("发送营销短信响应报文", smsres);
			JSONObject smsresobj = JSONObject.parseObject(smsres);
			if("0".equals(smsresobj.getString("resultcode"))){
				resultcode = "0";
				errorinfo = "ok";
			}else{
				resultcode = "9099";
				errorinfo = "发送短信失败，"+smsres;
			}
		} catch (Exception e) {
			if (e instanceof BusinessException) {
		      resultcode = ((BusinessException)e).getCode();
		      errorinfo = ((BusinessException)e).getMessage();
		    }
		    else {
		    	e.printStackTrace();
		      resultcode = "8000";
		      errorinfo = e.getMessage();
		    }
		}finally{
			// Saves a marketing record only when a configuration was found. OUTPARAMS is the raw
			// preference reply stored by invokeCancelyx, or null if that call never returned.
			if("0".equals(logmap.get("hasconf"))){
				logmap.put("resultcode", resultcode);
			    logmap.put("errorinfo", errorinfo);
			    try{
			    	HashMap<String,String> params = new HashMap<String,String>();
			    	params.put("HYSPID", hyspid);
			    	// A failing spinfo lookup or save is caught here, so the log line below is
			    	// still written, with the error under addCancelyxRec.
			    	params.put("SPNAME", commonDao.qrySpinfoBySpid(spid).get("SPNAME")+"");
			    	params.put("PHCPID", phcpid);
			    	params.put("USERID", userid);
			    	params.put("RESULTCODE", resultcode);
			    	params.put("ERRORINFO", errorinfo);
			    	params.put("BUSITYPE", busitype);
			    	params.put("SPID", spid);
			    	params.put("VARGS",vargs==null?null:vargs.toString());
			    	params.put("OUTPARAMS",(String)logmap.get("invokeres"));
			    	boolean flag = mqSmsConfDao.addCancelyxRec(params); 
			    	logmap.put("addCancelyxRec", flag);
			    }catch(Exception e){
			    	e.printStackTrace();
			    	logmap.put("addCancelyxRec", "false "+e.getMessage());
			    }
			    logger.info(logmap);
			}
		}
	}
	
	/**
	 * Builds the marketing template variables. oriuserid gets the raw number, userid gets the
	 * masked form such as "138****0000", and every other name takes the mapping entry at its
	 * index, or a single space when that entry is empty. PARAMS, PARAMSMAPP and MQPARAMSMAPP are
	 * read the same way as in doProcess.
	 */
	private HashMap<String,String> matchParam(HashMap mqsmsconf,String userid){
		//匹配sp产品后向发送短信产品的模板参数
	    String[] smsparamsArray = mqsmsconf.get("PARAMS").toString().split("\\|");
	    String[] smsparamsmappArray = mqsmsconf.get("PARAMSMAPP").toString().split("\\|");
	    String mqparamsmapp = (String)mqsmsconf.get("MQPARAMSMAPP");
	    if (!StringUtils.isEmpty(mqparamsmapp)) {
	      smsparamsmappArray = mqparamsmapp.split("\\|");
	    }
	    HashMap<String,String> invokeparams = new HashMap<String,String>();
	    String param = "";
	    for (int i = 0; i < smsparamsArray.length; i++) {
	      param = smsparamsArray[i];
	      if ("oriuserid".equals(param))
	      {
	        invokeparams.put(param, userid);
	      }
	      else if ("userid".equals(param))
	      {
	        String fulluserid = userid.substring(0, 3) + "****" + userid.substring(7);
	        invokeparams.put(param, fulluserid);
	      }
	      else {
	            invokeparams.put(param, this.fullNullStr(smsparamsmappArray[i]));
	       }
	    }
	    return invokeparams;
	}

	/**
	 * Calls the preference interface configured under activeprocess/foreigngetCpid with a JSON
	 * body holding the number, and returns the raw reply. Every failure leaves as a
	 * BusinessException: 9012 when there is no configuration, otherwise 8000 wrapping the original
	 * message, so sendCancelYxSms can read a code.
	 */
	private String invokeCancelyx(String userid,HashMap<String,Object> logmap) throws Exception{
		String res = "";
		try {
			HashMap confhm = this.commonDao.getInvokeUrlInfo("activeprocess", "foreigngetCpid", "1"); 
			if ((confhm == null) || (confhm.size() == 0)) {
		          throw new BusinessException("9012", "无柏源接口配置信息",new String[0]);
		    }
			logmap.put("invokeconf", confhm);
		    String url = confhm.get("INVOKEURL").toString();
		    // PARAM1 is a JSON object that supplies METHOD, TIMEOUT in seconds, TLS, CONTENTTYPE
		    // and DESPWD, among other keys.
		    JSONObject params1 = JSONObject.parseObject((String)confhm.get("PARAM1"));
		    String method = params1.getString("METHOD");
		    int timeout = params1.getInteger("TIMEOUT").intValue();
		    String tls = params1.getString("TLS");
		    String contentttype = params1.getString("CONTENTTYPE");
			String channel =params1.getString("CHANNEL");
			String despwd = params1.getString("DESPWD");
			Map reqProperty = new HashMap();   
	        reqProperty.put("Content-type", contentttype);      
	        
	        JSONObject content = new JSONObject();
	        // With an empty DESPWD the number is sent as is; otherwise it is DES-encoded with that
	        // key.
	        if(StringUtils.isEmpty(despwd)){
	        	content.put("phone", userid);
	        }else{
	        	content.put("phone", DesUtil.encode(userid, despwd));
	        }
	        logmap.put("invokeparams", userid + "=>" +content.toJSONString());
		    res = HttpInvoke.sendhttpsReqAll(method, url, content.toJSONString(), reqProperty, timeout * 1000, tls);
		    // Stored in logmap so the caller's finally block can save it as OUTPARAMS.
		    logmap.put("invokeres", res);
		    return res;
		}catch(Exception e){
			if(e instanceof BusinessException){
				throw e;
			}else{
				e.printStackTrace();
				throw new BusinessException("8000","调柏源用户偏好接口出现异常，"+e.getMessage(),new String[0]);
			}
		}
	}
}
