/*
 * Reads up to 500 messages per run from the "sms5g" queue, and only while the dictionary flag
 * recivemq is "0". For each message with a grant-success busiType or style 7, it asks a
 * user-service endpoint for the user's records. If any record has brand code 5G00, it sends a
 * fixed notice SMS through a channel SMS endpoint. Each message is handled on its own: errors are
 * logged and the loop moves on, and a summary line is always logged. The Quartz annotations stop
 * overlapping runs.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 5G用户提示短信发送
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CShandleSms5GJob {
	/**
	 * The "sms5g" logger gets the per-message trace and summary JSON; the class logger gets
	 * progress and errors.
	 */
	private Logger logger = Logger.getLogger("sms5g");
    private Logger log = Logger.getLogger(CShandleSms5GJob.class);

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private MessageService messageService;

    /**
     * DES key used to encrypt the userid sent to the SMS endpoint.
     */
    private static final String KEY = "changeme";

    public void doProcess() throws Exception {
        log.info("超时，生效短信job开始执行");
        if("0".equals(dictionaryDao.getValue("recivemq"))){
        List<MessagePipe> list = messageService.reciveBatchMessage("sms5g",500);
            if(list!=null &&  list.size()>0){
                log.info("超时，5g生效短信需要发送："+list.size());
                log.info("5g号码");
                for(MessagePipe messagePipe :list){
                    String result="";
                    String resultcode = (String)messagePipe.getBody().get("result");
                    String userid = (String)messagePipe.getBody().get("userid");
                    String times = (String)messagePipe.getBody().get("times");
                    String busiType = (String)messagePipe.getBody().get("busiType");
                    // toInt yields 0 for a missing or non-numeric style, so such messages match
                    // only through busiType.
                    int style = NumberUtils.toInt((String)messagePipe.getBody().get("style"));
                    boolean bool=false;
                    String content="";
                    logger.info(userid+"==="+busiType+"===="+style);
                    try{
                        // contains() matches tran_succ, tran_succ2, tran_succ3 and qc_tran_succ
                        // alike, the busiTypes posted by BackBusiVipSynService. A null busiType
                        // throws here and is caught below.
                        if(busiType.contains("tran_succ")||style==7){
                            // The qry5g.url system property overrides the built-in endpoint.
                            String rspJson = URLUtil.get(System.getProperty("qry5g.url", "http://10.199.99.51:809/caporder/qry5g")+"?userid="+userid);
                            JSONObject jsondata = JSONObject.parseObject(rspJson);
                            String code = jsondata.getString("resultcode");
                            String errorinfo = jsondata.getString("errorinfo");
                            // A non-"0" query code only logs the error; no SMS is sent for this
                            // message.
                            if(!"0".equals(code))
                                log.error(userid+"===查询三户失败==="+errorinfo);
                            else{
                                JSONObject jsonObj = jsondata.getJSONObject("data");
                                if(jsonObj!=null){
                                    // Walks data.UNI_BSS_BODY.QRY_USER_SERVICE_RSP.RSP.DATA; a
                                    // missing level before RSP throws, which is caught below.
                                    JSONObject bodyObj = (JSONObject)jsonObj.get("UNI_BSS_BODY");
                                    JSONObject osrspObj = (JSONObject)bodyObj.get("QRY_USER_SERVICE_RSP");
                                    JSONObject rspObj = (JSONObject)osrspObj.get("RSP");
                                    if(rspObj!=null&&rspObj.get("DATA")!=null){
                                        JSONArray jsonArray = (JSONArray)rspObj.get("DATA");
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            JSONObject obj = (JSONObject) jsonArray.get(i);
                                            logger.info(userid+"=============="+obj.getString("BRAND_CODE"));
                                            // The first 5G00 record sets the flag and content and
                                            // stops the scan.
                                            if("5G00".equals(obj.getString("BRAND_CODE"))){
                                                bool=true;
                                                content="【中国联通】5G用户您好，XX、XX省的联通5G网络当前加速建设中，如您漫游到以上省分定向流量可能无法正常使用，给您带来的不便敬请谅解";
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if(StringUtils.isNotEmpty(content)&&bool){
                            // The userid is DES-encrypted with KEY and URL-encoded, the content is
                            // URL-encoded as UTF-8, and the call waits 2000 ms. The cssms.url
                            // property overrides the endpoint.
                            result=URLUtil.get(System.getProperty("cssms.url", "http://10.199.99.147:8092/videoif/channelSmsSend.do")+"?userid="+URLEncoder.encode(DesUtil.encode(userid, KEY),"utf-8")+"&content="+URLEncoder.encode(content, "UTF-8")+"&channel=cssms",2000);
                        }
                    }catch (Exception e){
                        log.error(userid+"短信发送失败",e);
                    }finally {
                        // Logged for every message; result stays empty when no SMS was sent or the
                        // send failed.
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("userid",userid);
                        map.put("style",style+"");
                        map.put("result",result);
                        map.put("times",times);
                        map.put("busiType",busiType);
                        logger.info(JsonUtil.objectToJson(map));
                    }
                }
            }
        }
    }
}
