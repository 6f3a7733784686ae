/*
 * Retries a VIP grant for one queued record held in vipmap, then reports the outcome. run() first
 * marks the record as in progress, then calls sendVip(), which signs and sends the grant request
 * and reads the JSON reply. Its finally block counts down the shared latch and writes the final
 * status and elapsed time. It then calls callBack() to notify the callback URL and, on success,
 * inserSmstMq() to post SMS messages. Every helper reads the same vipmap keys (ID, USERID,
 * ORDERID, CHANNEL, CPID, SPID, RETRYCOUNT), so these keys must be present.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.dao.BackBusiVipAsynDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 *
 *任务逻辑 调用赠送接口重试
 */
class BackBusiVipSynService implements Runnable {

    private static Logger log = Logger.getLogger("backbusivipsyn");

    /**
     * Used only to build the "count" progress field in the final log line.
     */
    private int totalSize = 0; // 共多少个用户

    /**
     * Shared with the code that starts these tasks; each run() counts it down once, in its finally
     * block.
     */
    private java.util.concurrent.CountDownLatch threadSignal; // 执行倒计时对象

    private HashMap vipmap;

    private DictionaryDao dictionaryDao;

    private BackBusiVipAsynDao asyndao;

    public BackBusiVipSynService(int totalSize,CountDownLatch threadSignal,HashMap vipmap,BackBusiVipAsynDao asyndao,DictionaryDao dictionaryDao){
        this.totalSize = totalSize;
        this.threadSignal = threadSignal;
        this.vipmap = vipmap;
        this.asyndao = asyndao;
        this.dictionaryDao = dictionaryDao;
    }
    @Override
    public void run() {

        long startime = System.currentTimeMillis();
        Map logMap = new HashMap();
        // ID is read before the try block, so a record without ID throws before the status update,
        // countdown or callback.
        String id = vipmap.get("ID").toString();
        logMap.put("vipmap",vipmap);
        // Defaults hold if no reply is parsed: vipsendcode "3" is the stored status for any
        // outcome other than a confirmed grant.
        String resultcode = "-1";
        String errorinfo = "";
        String vipsendcode = "3";

        try {
            // 更新处理中状态
            asyndao.updVipSendStatus(id);

            //重试赠送
            HashMap<String,String> remap = sendVip();
            //赠送会员成功
            if("0".equals(remap.get("vipsendcode"))){
                resultcode = "0";
                vipsendcode = "0";
                errorinfo = "赠送成功";
            }else{
                // A non-zero reply code goes to the callback unchanged, and the stored status
                // stays "3".
                resultcode = remap.get("vipsendcode");
                errorinfo = remap.get("vipsendinfo");
            }
        } catch (Exception e) {
            // The return still runs the finally block, which reports the code set here: "9070" for
            // a timeout or "9002" for other failures raised by sendVip().
            if(e instanceof BusinessException){
                errorinfo=((BusinessException) e).getMessage();
                resultcode=((BusinessException) e).getCode();
                return;
            } else {
                e.printStackTrace();
                resultcode="8000";
                errorinfo="处理数据出现异常，"+e.getMessage();
                return;
            }
        } finally {

            // Counting down first releases the waiting caller even if the status update, callback
            // or logging below throws.
            threadSignal.countDown();
            //记录日志
            String time = (System.currentTimeMillis() - startime) + "";
            try {
                // This overload stores the final status and elapsed milliseconds; a failure here
                // is only logged, so the callback still runs.
                asyndao.updVipSendStatus(id,vipsendcode,time);
            } catch (Exception e) {
                log.error(vipmap.get("USERID") + "更新赠送会员结果出现异常，" + e.getMessage());
            }
            //通知sp
            callBack(resultcode,errorinfo);
            inserSmstMq(resultcode);

                logMap.put("resultcode",resultcode);
                logMap.put("errorinfo",errorinfo);
                logMap.put("time",time);
                // If the latch started at totalSize, then with totalSize 10 and 7 left after this
                // countdown, this logs "10/3".
                logMap.put("count",totalSize + "/" + (totalSize - threadSignal.getCount()));
                log.info(JsonUtil.objectToJson(logMap));

        }
    }

    /**
     * 赠送成功时推送发送成功短信的消息
     *
     */
    private void inserSmstMq(String resultcode){

        try {
            // SMS messages go out only for a successful grant, "0".
            if(!"0".equals(resultcode))
            {
                return;
            }

            String userid = vipmap.get("USERID").toString();
            // User ids that are not 11 characters long get no SMS.
            if(userid==null||userid.length()!=11)
            {
                return;
            }

            String channel = vipmap.get("CHANNEL").toString();
            String cpid = vipmap.get("CPID").toString();
            String spid = vipmap.get("SPID").toString();

            Map<String,String> map = new HashMap<String,String>();

            map.put("userid", userid);
            map.put("cpid", cpid);
            map.put("spid", spid);
            map.put("result", "0");
            map.put("channel", "");
            map.put("style", "0000");
            map.put("times", "");
            map.put("orderType", "");
            map.put("type", "cssms");
            map.put("busiType", "tran_succ");
            // Channel TX20_twback_qc sends one message with busiType qc_tran_succ; every other
            // channel sends three, tran_succ, tran_succ2 and tran_succ3, by changing and reposting
            // the same map.
            if("TX20_twback_qc".equals(channel)){
                map.put("busiType", "qc_tran_succ");
            }

            String mqReciveUrl = dictionaryDao.getValue("mqReciveUrl");

            URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));

            if(!"TX20_twback_qc".equals(channel)){
                map.put("busiType", "tran_succ2");
                URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
            }

            if(!"TX20_twback_qc".equals(channel)){
                map.put("busiType", "tran_succ3");
                URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
            }
        }
        catch ( Exception e) {
            // Any failure here, including a missing vipmap key, is only logged, so run() still
            // writes its summary log.
            e.printStackTrace();
            log.info(vipmap.get("ID") + "，发送成功短信失败");
        }
    }

    /**
     * 重试赠送
     * @return
     * @throws Exception
     */
    private HashMap<String,String> sendVip() throws Exception {
        HashMap<String,String> remap = new HashMap<String, String>();
        String vipsendcode = "3";
        String vipsendinfo = "赠送失败";
        try {

            String vipurl = dictionaryDao.getValue("backBusiVipUrl");
            String timestamp = System.currentTimeMillis() / 1000L + "";
            String userid = vipmap.get("USERID").toString();
            String orderid = vipmap.get("ORDERID").toString();
            String channel = vipmap.get("CHANNEL").toString();
            String cpid = vipmap.get("CPID").toString();
            String spid = vipmap.get("SPID").toString();

            String pwd="";

            // Only the first config row for this cpid/spid is used; an empty list throws and is
            // reported as "9002".
            List<HashMap> confList = asyndao.getBackBusiConf(cpid,spid);

            pwd= confList.get(0).get("PWD").toString();

            // A HASFH value of "0" switches to the group grant URL; equals matches only the String
            // "0".
            if("0".equals(confList.get(0).get("HASFH")))
            {
                vipurl = dictionaryDao.getValue("backBusiGroupVipUrl");
            }

            // The signature covers the DES-encrypted userid, not the plain one: lowercase MD5 of
            // orderid + encrypted userid + timestamp in seconds + pwd.
            userid = DesUtil.encode(userid, pwd);
            String signature = MD5.MD5Encode(orderid + userid + timestamp + pwd);
            signature = signature.toLowerCase();
            vipurl += "?userid=" + URLEncoder.encode(userid,"utf-8")
                    + "&orderid=" + orderid + "&cpid=" + cpid + "&spid=" + spid
                    + "&timestamp=" + timestamp + "&signature=" + signature 
                    + "&apptype=" + "2";

            log.info("vipurl: "+vipurl);
            // The GET waits at most 30000 ms; a timeout is recognised below by its message text.
            String result = URLUtil.get(vipurl,30000);
            log.info("赠送会员重试结果=> userid: "+userid+", orderid: "+orderid+" , result: "+result);
            Map map = JsonUtil.jsonToMap(result);
            // Appending "" turns a missing key into the text "null", which is not "0" and so
            // counts as a failure.
            vipsendcode = map.get("resultcode") +"";
            vipsendinfo = map.get("errorinfo") +"";
        } catch (Exception e) {
            e.printStackTrace();
            log.error("userid: " + vipmap.get("USERID") + "赠送会员失败，" + e);
            if(e.getMessage()!=null && e.getMessage().indexOf("TimeoutException")!=-1){
                throw new BusinessException("9070", "赠送会员超时", new String[0]);
            }
            throw new BusinessException("9002", "赠送会员未成功", new String[0]);
        }

        remap.put("vipsendcode",vipsendcode);
        remap.put("vipsendinfo",vipsendinfo);
        return remap;
    }

    /**
     * 回调接口
     * @param resultcode
     * @param resultinfo
     * @return  接口调用结果  0：成功，1：失败  2 调用接口异常
     */
    private String callBack(String resultcode,String resultinfo){
        String res = "1";
        try {
            String trycountconf = dictionaryDao.getValue("vipasyntrycount");
            String trycount = vipmap.get("RETRYCOUNT").toString();
            String userid = vipmap.get("USERID").toString();
            String orderid = vipmap.get("ORDERID").toString();
            String channel = vipmap.get("CHANNEL").toString();
            String id = vipmap.get("ID").toString();
            //若调用接口失败，判断处理次数是否已达约定次数，或是否已重试赠送成功
            if(!"0".equals(resultcode)){
                // A failure gets no callback while retries remain: with RETRYCOUNT "1" and a
                // configured count of "3", 1+1 < 3 returns null; with "2", 3 < 3 is false, so the
                // callback goes out.
                if((Integer.parseInt(trycount)+1)<Integer.parseInt(trycountconf))/*有剩余赠送次数*/{
                    return null;
                }
                // On the last attempt, an earlier grant recorded for the order by getVipSendRes is
                // reported as success "0"/"OK".
                if(!"0".equals(resultcode)&&asyndao.getVipSendRes(orderid)){
                    resultcode = "0";
                    resultinfo = "OK";
                }
            }
            //userid加密
            HashMap channelInfo = asyndao.getChannelPwdByChannel(channel);
            // The callback userid is encrypted with the channel's own password, not the cp
            // password used in sendVip().
            String pwd = channelInfo.get("PASSWORD")+"";
            userid = DesUtil.encode(userid, pwd);
            //userid编码
            userid = URLEncoder.encode(userid,"utf-8");

            String vipRetryCallBackUrl = dictionaryDao.getValue("vipRetryCallBackUrl");
            vipRetryCallBackUrl += "?orderid=" + orderid
                    + "&resultcode=" + resultcode
                    + "&resultinfo=" + URLEncoder.encode(resultinfo,"utf-8")
                    +"&userid=" +userid;
            log.info("===========回调地址："+vipRetryCallBackUrl);
            // HTTPS GET over TLSv1.2 with a 60000 ms timeout; any exception, including a reply
            // without JSON, makes the result "2".
            String result = HttpInvoke.sendhttpsReq("GET",vipRetryCallBackUrl,"",null,60000,"TLSv1.2");
            log.info("回调通知接口返回信息=>userid: "+userid+", orderid: "+orderid+", result: "+result);

            Map map = JsonUtil.jsonToMap(result);
            res = (String)map.get("result");

        } catch (Exception e) {
            res = "2";
            e.printStackTrace();
            log.error("id=>" + vipmap.get("ID") + "，回调接口出现异常，" + e.getMessage());
        }
        return res;
    }

}
