/*
 * Places one subscription order for a row through the order.do endpoint and stores the outcome. It
 * reads the CP password for the row's CPID and uses it to DES-encode the user id in the GET URL.
 * The endpoint base comes from the "commonOrderUrl" config key. Status becomes "1" only when the
 * response's resultcode is "0", and "2" otherwise. The finally block writes the status and the raw
 * response to the row, whatever happened.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.dao.HuaweiWalletOrderDao;
import com.meltano.process.util.DesUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 华为钱包订购线程
 */

class HuaweiWalletOrderService implements Runnable {
    private static Logger logger = Logger.getLogger("HuaweiWalletOrder");
    private int totalSize;
    private CountDownLatch threadSignal;
    private HuaweiWalletOrderDao huaweiWalletOrderDao;
    private HashMap<String, String> data;

    public HuaweiWalletOrderService(int totalSize,
                                    CountDownLatch threadSignal, HashMap<String, String> data,
                                    HuaweiWalletOrderDao huaweiWalletOrderDao) {
        this.totalSize = totalSize;
        this.threadSignal = threadSignal;
        this.data = data;
        this.huaweiWalletOrderDao = huaweiWalletOrderDao;
    }

    public void run() {
        String result = null;
        // "2" stays in place on any exception and on any non-zero resultcode.
        String status = "2";
        HashMap<String, Object> logmap = new HashMap<String, Object>();
        logmap.put("data", data);
        String cpid = data.get("CPID");
        String spid = data.get("SPID");
        String channel = data.get("CHANNEL");
        String type = data.get("TYPE");
        String userid = data.get("USERID");
        String token = data.get("TOKEN");
        String access = "1";
        // The timestamp is in whole seconds since the epoch.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        try {
            String pwd = huaweiWalletOrderDao.getPwd(cpid);
            String signStr = cpid + spid + userid + type + channel + timestamp + pwd;
            MD5.MD5Encode(signStr);
            String url = huaweiWalletOrderDao.getValue("commonOrderUrl");
            // Only userid is DES-encoded with the CP password, and it is then URL-encoded as UTF-8.
            // token is URL-encoded as UTF-8; spid and channel are appended as they are.
            String urlStr = url + "order.do?userid=" + URLEncoder.encode(DesUtil.encode(userid, pwd), "UTF-8") + "&cpid=" + cpid
                    +"&token="+URLEncoder.encode(token, "UTF-8")+"&spid="+spid+"&channel="+channel+"&apptype=2" ;
            logmap.put("url", urlStr);


            // result stays null if this call throws, and null is then what the finally block
            // stores.
            result =URLUtil.get(urlStr, 60000);
            logmap.put("result", result);
            JSONObject obj= JSONObject.fromObject(result);
            // json-lib's getString throws when resultcode is absent. That lands in the catch block
            // and leaves the status at "2".
            if("0".equals(obj.getString("resultcode"))){
                status = "1";
            }


        } catch (Exception e) {
            e.printStackTrace();
            logger.info("调videoif订购接口出错，userid: " + userid + ",cpid: " + cpid + ",spid: " + spid + "错误信息: " + e);
        } finally {
            try {
                // The row is updated before the log line is written, so a failed update is logged
                // ahead of the request details.
                huaweiWalletOrderDao.updataQueryNotifydata(data.get("ID"), status,result);
            } catch (Exception throwables) {
                throwables.printStackTrace();
                logger.info("订购结果入库失败" + throwables.getMessage());
            }

            logger.info(JSON.toJSONString(logmap));
        }


    }
}
