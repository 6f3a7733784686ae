/*
 * Reads up to 500 messages from the kafkaMusic queue on each run and pushes each one to a partner
 * HTTP endpoint on a thread pool. For a new message, generateParams DES-encodes the userid, adds
 * timestamp and channel, signs the fields with MD5 and stores an RSA-encrypted query string under
 * param. A message that already carries param is sent as it is. Each KafkaMusicEntity posts the
 * whole map as JSON. On an empty reply, a non-zero resultcode or an exception, it passes the map
 * to insertMusicMq, which puts it back on the queue with a sendcont counter. All tasks share one
 * CountDownLatch, which is used only to report progress in their log lines.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSONObject;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.dao.KafkaMusicDao;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.RsaUtils;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 音乐公司订购关系
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KafkaMusicJob {
    private static Logger logger = Logger.getLogger("KafkaMusic");
    private static Logger log = Logger.getLogger(KafkaMusicJob.class);
    @Autowired
    private KafkaMusicDao kafkaMusicDao;
    @Autowired
    private MessageService messageService;

    public void doProcess() throws Exception {
        log.info(Thread.currentThread().getName() + "KafkaMusicJob音乐公司订购关系推送定时任务开始");
        long beginTime = System.currentTimeMillis();
        // One run handles at most 500 messages, and a null or empty batch skips the whole send
        // step.
        List<MessagePipe> list = messageService.reciveBatchMessage("kafkaMusic", 500);
        if (list != null && list.size() > 0) {
            // The kafkamusic.url system property overrides the endpoint, and the literal is used
            // when that property is not set.
            String url = System.getProperty("kafkamusic.url", "http://music-partner.example/woplusmall/api/flowOrder");
            logger.info("音乐公司订购关系请求接口" + url);
            logger.info("音乐公司订购关系数据:" + list);
            // Counts one per received message, and each task counts it down once; the remaining
            // count gives the progress figure in each task's log line.
            CountDownLatch threadSignal = new CountDownLatch(list.size());
            // The queue is unbounded, and ThreadPoolExecutor adds threads beyond the core size
            // only when its queue is full, so at most 12 tasks run at once and the caller-runs
            // policy applies only to a rejected task.
            ExecutorService executorService = new ThreadPoolExecutor(12, 16, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
            for (MessagePipe messagePipe : list) {
                Map<String, Object> params = messagePipe.getBody();
                logger.info("转换前的参数:" + params);
                try {
                    Object param = params.get("param");
                    // A non-empty param means an earlier run built this message and insertMusicMq
                    // put it back, so it is not signed or encrypted again.
                    if (param == null || "".equals(param)) {
                        params = generateParams(params);
                        logger.info("转换后的参数:" + JSONObject.toJSONString(params));
                    }
                } catch (Exception e) {
                    logger.info("参数转换发生错误========" + e.getMessage());
                    e.printStackTrace();
                    params = null;
                }
                if (params != null && params.size() > 0) {
                    KafkaMusicEntity kafkaMusicEntity = new KafkaMusicEntity(list.size(), params, threadSignal, url);
                    executorService.execute(kafkaMusicEntity);
                }
            }
            // shutdown lets the queued tasks finish but accepts no new ones; doProcess returns
            // without waiting for them.
            executorService.shutdown();
        }
        log.info(Thread.currentThread().getName() + "KuaishouPushMonthJob月初快手流量未耗尽定时任务完成，耗时：" + (System.currentTimeMillis() - beginTime) / 1000 + " 秒");
    }

    /**
     * Changes and returns the same map; the steps run in this order because the signature and the
     * param string read the encoded userid, the normalized type and the timestamp set above them.
     */
    public Map<String, Object> generateParams(Map<String, Object> params) throws Exception {
        String userid = String.valueOf(params.get("userid"));
        // The plain userid is DES-encoded with a fixed key, and the encoded value replaces it in
        // the map before signing.
        String encode = DesUtil.encode(userid, "SIGN_KEY_PLACEHOLDER");
        params.put("timestamp", System.currentTimeMillis());
        params.put("channel", "KafkaMusic");
        String type = params.get("type") + "";
        // A numeric type that renders as a floating value, such as 0.0, becomes 0 or 1; any other
        // text is kept unchanged.
        if ("0.0".equals(type)) {
            params.put("type", "0");
        } else if ("1.0".equals(type)) {
            params.put("type", "1");
        }
        params.put("userid", encode);
        // A missing endtime or opertime becomes an empty string, so the concatenations below do
        // not contain the text null.
        params.put("endtime", params.get("endtime") == null ? "" : params.get("endtime"));
        params.put("opertime", params.get("opertime") == null ? "" : params.get("opertime"));
        // A non-string opertime throws ClassCastException here, and doProcess catches it and drops
        // the message.
        String opertime = (String) params.get("opertime");
        // The signature is the MD5 of opertime, endtime, kafkaid, cpid, spid, encoded userid,
        // type, channel and timestamp, in that fixed order, followed by the fixed key.
        params.put("signature", MD5.MD5Encode(opertime + params.get("endtime") + params.get("kafkaid") + params.get("cpid") + params.get("spid") + params.get("userid") + params.get("type") + params.get("channel") + params.get("timestamp") + "SIGN_KEY_PLACEHOLDER"));
        logger.info("md5加密参数:" + params.get("opertime") + params.get("endtime") + params.get("kafkaid") + params.get("cpid") + params.get("spid") + params.get("userid") + params.get("type") + params.get("channel") + params.get("timestamp"));
        // Keys are joined in alphabetical order, signature included, and the string is then
        // RSA-encrypted with the embedded public key using the platform default charset.
        String param = "channel=" + params.get("channel") + "&cpid=" + params.get("cpid") + "&endtime=" + params.get("endtime") + "&kafkaid=" + params.get("kafkaid") + "&opertime=" + params.get("opertime") + "&signature=" + params.get("signature") + "&spid=" + params.get("spid") + "&timestamp=" + params.get("timestamp") + "&type=" + params.get("type") + "&userid=" + params.get("userid");
        logger.info("param拼接参数" + param);
        params.put("param", RsaUtils.encryptWithPublicKey(param, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAg2a0gTu0AukDz0QD1PLV5lYy9POeapXlZOvwkK52cS71IM9GJecmVlzlHUlpfxLuIkikCy7SPnVb9Py9G6zXQQ4B/1YKmgPobW3ATy+fPnNX1f86D41t00TO5WWiBIkQFh99Q7iWERgkEsMYVfd4mxDUqiqdV5FiY1EYbDUlHOdqhwqI1zYxiYjAD9ZqoD9nQ6/X9RXrrXxQLbJIjJ30vevV0oxMCpBqRFvIhfrCSv6TNp+A2r65Z44gQtUfToXVq0bRHC7ZKQW3u+00GbT5wQUpW3UiN1w655cQRezgJXqxkZxoOBhRFll+u0A2JS/DvXH+rtS9JnyogwklWhTG2QIDAQAB", Charset.defaultCharset()));
        return params;
    }

    /**
     * One task per message: url and params drive the request, while totalSize and the shared latch
     * serve only the progress log.
     */
    class KafkaMusicEntity implements Runnable {
        private int totalSize;
        private Map<String, Object> params;
        private CountDownLatch threadSignal;
        private String url;

        public KafkaMusicEntity(int totalSize, Map<String, Object> params, CountDownLatch threadSignal, String url) {
            this.totalSize = totalSize;
            this.params = params;
            this.threadSignal = threadSignal;
            this.url = url;
        }

        @Override
        public void run() {
            long startime = System.currentTimeMillis();
            Map<String, Object> logMap = new HashMap<String, Object>();
            // The JSON body is the whole params map, including param and any sendcont retry
            // counter.
            String data = JSONObject.toJSONString(params);
            //返回数据
            String result = "";
            String resultCode = "";
            String msg = "";
            try {
                result = HttpInvoke.sendHttpByPost("POST", url, data, getReqProperty());
                String code = "";
                // Only a reply whose resultcode is the string 0 counts as success; an empty reply
                // or any other code requeues the message.
                if (StringUtils.isNotEmpty(result)) {
                    Map<String, String> map = JSONObject.parseObject(result, Map.class);
                    code = map.get("resultcode");
                    if (!"0".equals(code)) {
                        logger.info("音乐侧订购关系请求失败,重新推入队列");
                        insertMusicMq(params);
                    }
                } else {
                    logger.info("音乐侧订购关系请求失败,重新推入队列");
                    insertMusicMq(params);
                }
                resultCode = code;
                msg = "音乐公司订购关系对接流程无问题";
            } catch (Exception e) {
                // The code 8000 marks an exception in the job log, and the message is requeued as
                // it is for a failed reply.
                resultCode = "8000";
                msg = "音乐公司订购关系对接出现异常=============" + e.getMessage();
                e.printStackTrace();
                insertMusicMq(params);
            } finally {
                // Counting down in finally keeps the progress count right whether the call
                // succeeded, failed or threw.
                threadSignal.countDown();
                logMap.put("jobname", "KafkaMusic");
                logMap.put("resultcode", resultCode);
                logMap.put("errorinfo", msg);
                logMap.put("time", (System.currentTimeMillis() - startime) + "");
                // Reads as total/finished: with 3 messages, if no other task has finished yet, the
                // first task to get here sees a count of 2 and logs 3/1.
                logMap.put("count", totalSize + "/" + (totalSize - threadSignal.getCount()));
                logMap.put("result", result);
                logMap.put("data", data);
                logger.info("音乐公司订购关系对接日志" + JsonUtil.objectToJson(logMap));
            }
        }

        /**
         * Builds the headers for each request: a millisecond timestamp, sign as the MD5 hex of
         * that timestamp plus a fixed key, and a nonce; Math.random() lies in [0,1), so the nonce
         * runs from 1 to 200000.
         */
        public Map<String, String> getReqProperty() {
            Map<String, String> map = new HashMap<String, String>();
            String timestamp = System.currentTimeMillis() + "";
            String key = "HEADER_KEY_PLACEHOLDER";
            String sign = DigestUtils.md5Hex(timestamp + key);
            String nonce = (long) Math.floor(Math.random() * 200000 + 1) + "";
            map.put("timestamp", timestamp);
            map.put("sign", sign);
            map.put("nonce", nonce);
            map.put("Content-Type", "application/json");
            map.put("charset", "utf-8");
            return map;
        }
    }

    /**
     * 推入kafkaMusic队列
     */
    public void insertMusicMq(Map reqBean) {
        // sendcont counts requeues, and a missing value counts as 0; a message whose counter is 3
        // is dropped, so one message is requeued at most three times (0 to 1, 1 to 2, 2 to 3).
        try {
            String sendcont = (String) reqBean.get("sendcont");
            if (StringUtils.isEmpty(sendcont)) {
                sendcont = "0";
            }
            if ("3".equals(sendcont)) {
                return;
            }
            MessagePipe mpipe = new MessagePipe();
            // Uses the same queue name that doProcess reads, so a later run picks up the retry
            // with param already set.
            mpipe.setHeader("kafkaMusic");
            mpipe.addBody("kafkaid", reqBean.get("kafkaid"));
            mpipe.addBody("cpid", reqBean.get("cpid"));
            mpipe.addBody("channel", reqBean.get("channel"));
            mpipe.addBody("opertime", reqBean.get("opertime"));
            mpipe.addBody("endtime", reqBean.get("endtime"));
            mpipe.addBody("type", reqBean.get("type"));
            mpipe.addBody("userid", reqBean.get("userid"));
            mpipe.addBody("spid", reqBean.get("spid"));
            mpipe.addBody("timestamp", reqBean.get("timestamp"));
            mpipe.addBody("signature", reqBean.get("signature"));
            mpipe.addBody("param", reqBean.get("param"));
            // A non-numeric sendcont makes parseInt throw; the catch below only logs the error, so
            // the message is not requeued.
            mpipe.addBody("sendcont", Integer.parseInt(sendcont) + 1 + "");
            messageService.sendMessage(mpipe);
        } catch (Exception e) {
            logger.error("添加音乐公司订购关系队列推送出现异常，" + e.getMessage());
            e.printStackTrace();
        }
    }
}
