/*
 * Drains up to 500 messages from the "mangtvpush" queue and forwards each one to a partner
 * endpoint as a signed JSON POST, logging one result line per message. doProcess checks the
 * "recivemq" dictionary switch, pulls the batch, turns each message body into a Map with transBean
 * and passes it to handleOrder. handleOrder times execpush and logs its outcome. execpush reads
 * the key and URL from the dictionary, encrypts the user id, builds the signature and request
 * body, and turns the partner reply into a resultcode/resultinfo pair. Messages are handled one
 * after another on the job thread.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @ClassName:MangtvPushMQJob
 * @Description:接收指定渠道订购芒果15和16元要推送给合作方推送消息队列JOB
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class MangtvPushMQJob {
    
    private Logger logger = Logger.getLogger("mangtvpush");
    
    @Autowired
    private DictionaryDao dictionaryDao;
    
    @Autowired
    private MessageService messageService;
    
    public void doProcess() throws Exception {

        logger.info("接收指定渠道订购芒果15和16元要推送给合作方推送消息队列JOB启动");
        
        // Only the exact string "0" turns reception on; any other stored value logs that reception
        // is stopped, and the run ends without touching the queue.
        String recivemqflag = dictionaryDao.getValue("recivemq");// 是否接收消息
        if (recivemqflag.equals("0")) {//接收
            long beginTime = System.currentTimeMillis();
            //获取消息队列最多500条
            List<MessagePipe> list = messageService.reciveBatchMessage("mangtvpush",500);
            
            logger.info("接收消息队列花费时间：" + (System.currentTimeMillis() - beginTime));

            // All bodies are converted before any is pushed, so an exception from transBean on any
            // message leaves doProcess before a single message of the batch is sent.
            List<Map> dataList = new ArrayList<Map>();
            Map reqBean = null;
            for (MessagePipe messagePipe : list) {
                reqBean = transBean(messagePipe.getBody());
                dataList.add(reqBean);
            }
            // An empty batch writes no count line and makes no pushes.
            if(dataList != null && dataList.size() > 0){
                logger.info("待处理数据条数：" + dataList.size());
                for (Map reqBeanTemp : dataList) {
                    handleOrder(reqBeanTemp);
                }
            }
        }else{
            logger.info("停止接收队列消息");
        }

    }

    public void handleOrder(Map reqBean) {
        Map logMap = new HashMap();
        logMap.put("data", reqBean);
        long starttime = System.currentTimeMillis();
        String resultCode = "-1";
        String resultInfo = "";
        try {
            Map<String, String> reMap = execpush(reqBean);
            // Any code other than "0" is passed on as received, including null when the reply had
            // no resultcode; "0" is logged with the fixed success text.
            if (!"0".equals(reMap.get("resultcode"))) {
                resultCode = reMap.get("resultcode");
                resultInfo = reMap.get("resultinfo");
            } else {
                resultCode = "0";
                resultInfo = "成功";
            }
        } catch (Exception e) {
            if (e instanceof BusinessException) {
                resultInfo = ((BusinessException) e).getMessage();
                resultCode = ((BusinessException) e).getCode();
                // These returns do not skip the finally block, so each call writes exactly one
                // JSON log line holding the elapsed ms, the code and the info.
                return;
            } else {
                e.printStackTrace();
                resultCode = "8000";
                resultInfo = "系统错误，" + e.getMessage();
                return;
            }
        }finally{
            logMap.put("time", System.currentTimeMillis() - starttime);
            logMap.put("reusltCode", resultCode);
            logMap.put("resultInfo", resultInfo);
            logger.info(JsonUtil.objectToJson(logMap));
        }
    }

    
    private Map<String, String> execpush(Map reqBean) {
        Map<String, String> reMap = new HashMap<String, String>();
        String resultcode = "-1";
        String resultinfo = "";
        try {
            int timeout = 30 * 1000;
          //获取密钥
            String pwd = dictionaryDao.getValue("mangtvpushpwd");

            String invokeUrl = dictionaryDao.getValue("mangtvpushurl");//从配置中获取芒果推送链接
            String userid = (String) reqBean.get("userid");
            // The partner receives the DES-encrypted id, keyed with mangtvpushpwd, while the log
            // lines below still show the plain id from reqBean.
            userid = DesUtil.encode(userid, pwd);
            String channel = (String) reqBean.get("orderchannel");
            String spid = (String) reqBean.get("spid");
            String cpid = (String) reqBean.get("cpid");
            String ordertime = (String) reqBean.get("ordertime");
            // Whole Unix seconds as a string, e.g. 12345678 ms gives "12345".
            String timestamp = System.currentTimeMillis() / 1000 + "";
            // MD5 over the encrypted userid, cpid, spid, channel, ordertime, timestamp and key,
            // joined in that order with no separators; changing the order or the set of fields
            // changes the signature.
            String signature = MD5.MD5Encode(userid + cpid + spid + channel + ordertime + timestamp + pwd);
            //请求体
            JSONObject reqJson = new JSONObject();
            reqJson.put("userid", userid);
            reqJson.put("channel", channel);
            reqJson.put("spid", spid);
            reqJson.put("cpid", cpid);
            reqJson.put("ordertime", ordertime);
            reqJson.put("timestamp", timestamp);
            reqJson.put("signature", signature);
            String paramsJson = reqJson.toJSONString();
            logger.info("invokeUrl: " + invokeUrl+"，paramsJson： " + paramsJson);
            String result = "";
            // URLs starting with "https" go through the HTTPS sender and all others through the
            // plain HTTP one, both with the 30-second timeout and the JSON header from
            // getProperty.
            if (invokeUrl.startsWith("https")) {
                result = HttpInvoke.sendhttpsReq("POST",invokeUrl, paramsJson, getProperty(), timeout);
            }else{
                result = HttpInvoke.sendHttpByPost("POST",invokeUrl, paramsJson, getProperty(), timeout);
            }
            logger.info("调接口返回结果=> userid: " + reqBean.get("userid")+" , result: " + result);
            // The reply's "errorinfo" field becomes resultinfo; if the reply cannot be read as a
            // map, the exception lands in the catch below and is reported as code 8000 with its
            // message.
            Map<?, ?> map = JsonUtil.jsonToMap(result);
            resultcode = (String) map.get("resultcode");
            resultinfo = (String) map.get("errorinfo");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("userid: "+reqBean.get("userid") + "推送消息失败，" + e);
            resultcode = "8000";
            resultinfo = e.getMessage();
        }
        reMap.put("resultcode", resultcode);
        reMap.put("resultinfo", resultinfo);
        return reMap;
    }

    /**
     * Serializes the message body to JSON and parses it back as a Map, so handleOrder reads values
     * in the form JsonUtil produces.
     */
    public Map transBean(Map<String, Object> body)  {
        String jsonStr = JsonUtil.objectToJson(body);
        return JsonUtil.jsonToBean(jsonStr, Map.class);
    }   
    

    /**
     * @Title: getProperty
     * @Description: 获取请求头
     * @return
     */
    private static Map getProperty() {
        // Header map shared by both HTTP senders; it declares a UTF-8 JSON body.
        Map reqProperty = new HashMap();
        reqProperty.put("Content-type",
                "application/json;charset=UTF-8");
        return reqProperty;
    }
    
}
