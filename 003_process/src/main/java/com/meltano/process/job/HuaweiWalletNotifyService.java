/*
 * Sends one order row's result to that order's callback URL and records the outcome on the row.
 * run builds a JSON body from the row's columns. signByRSA produces the plain string to sign, and
 * run gets the signature by sending that string to the URL stored under "huaweinotify". The body
 * is POSTed to NOTIFYURL. signTimestamp is set in run before signByRSA is called, so the body and
 * the signed string carry the same timestamp. The finally block writes the outcome back whether or
 * not the call succeeded.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.dao.HuaweiWalletOrderDao;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.URLUtil;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 华为钱包订单回调线程
 */

class HuaweiWalletNotifyService implements Runnable {
    private static Logger logger = Logger.getLogger("HuaweiWalletNotify");
    private int totalSize;
    private CountDownLatch threadSignal;
    private HuaweiWalletOrderDao huaweiWalletOrderDao;
    private HashMap<String, String> data;
    /**
     * Set by run and read by signByRSA. Each task has its own instance, so one row's timestamp is
     * never seen by another row.
     */
    private String signTimestamp;

    /**
     * data is one row map from queryNotifyList, keyed by upper-case column names such as ID,
     * NOTIFYURL and NOTIFYCOUNT.
     */
    public HuaweiWalletNotifyService(int totalSize,
                                     CountDownLatch threadSignal, HashMap<String, String> data,
                                     HuaweiWalletOrderDao huaweiWalletOrderDao) {
        this.totalSize = totalSize;
        this.threadSignal = threadSignal;
        this.data = data;
        this.huaweiWalletOrderDao = huaweiWalletOrderDao;
    }

    public void run() {
        // These defaults are what gets written back when anything in the try block throws, so a
        // failed callback leaves the row at "8000" with the description "回调出错".
        String isnotify="8000";
        String returnCode="8000";
        String returnDesc="回调出错";
        HashMap<String, Object> logmap = new HashMap<>();
        HashMap<String, String> map = new HashMap<String, String>();
        logmap.put("data", data);
        // If NOTIFYCOUNT is missing or not a number, parseInt throws and this stays 0, so the
        // finally block stores a count of 1.
        int notifycount = 0;
        try {
            notifycount = Integer.parseInt(data.get("NOTIFYCOUNT"));//重新回调次数


            String spOrderNo = data.get("ID");//SP订单号
            String orderNo = data.get("ORDERNO");//华为钱包订单号
            String spid = data.get("HWSPID");//计费SPID
            String orderTime = data.get("ORDERTIME");//订购时间
            String rechargeTime = data.get("RECHARGETIME");//充值时间
            String status = data.get("STATUS");//订购结果
            String phoneNumber = data.get("USERID");//电话号码
            String productCode = data.get("SPID");//产品ID
            String productType = data.get("PRODUCTYPE");//product_type
            String faceValue = data.get("FACEVALUE");//订购面值
            String callbackParam1 = data.get("NOTIFYPARAM1");//透传参数1 回调
            String callbackParam2 = data.get("NOTIFYPARAM2");//透传参数2 回调
            String callbackParam3 = data.get("NOTIFYPARAM3");//透传参数3 回调
            String signType = data.get("SIGNTYPE");//签名加密类型
            // 14 digits at second precision. signByRSA signs this same timestamp.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // This must be assigned before signByRSA is called on the next lines, or the signed
            // string would fall back to a fresh clock reading.
            signTimestamp = timestamp;

            String notifyUrl = data.get("NOTIFYURL");//回调url地址
            logmap.put("url", notifyUrl);
            String signStr = signByRSA(data);
            logmap.put("签名原文signStr", signStr);

            map.put("spOrderNo", spOrderNo);
            map.put("orderNo", orderNo);
            map.put("spid", spid);
            map.put("orderTime", orderTime);
            map.put("rechargeTime", rechargeTime);
            map.put("status", status);
            map.put("phoneNumber", phoneNumber);
            map.put("productCode", productCode);
            map.put("productType", productType);
            map.put("faceValue", faceValue);
            map.put("callbackParam1", callbackParam1);
            map.put("callbackParam2", callbackParam2);
            map.put("callbackParam3", callbackParam3);
            map.put("signType", signType);
            map.put("timestamp", timestamp);
            String url = huaweiWalletOrderDao.getValue("huaweinotify");
            // The single-argument URLEncoder.encode uses the platform default charset. The
            // response body is taken as the signature exactly as returned.
            String sign = URLUtil.get(url + "?signStr=" + URLEncoder.encode(signStr));

            map.put("sign", sign);
            logmap.put("reqDate", map);
            Map headMap = new HashMap();
            headMap.put("certVersion", "0");
            // The requestId is the 14-digit timestamp followed by the first 7 hex characters of a
            // UUID with its hyphens removed, 21 characters in all.
            headMap.put("requestId", timestamp + UUID.randomUUID().toString().replaceAll("-", "").substring(0, 7));
            logmap.put("headle", headMap);
            String res = "";
            // The HTTPS sender is chosen whenever "https" appears anywhere in the URL, not only at
            // its start. A null NOTIFYURL throws here and the row keeps its "8000" defaults.
            if (notifyUrl.indexOf("https") != -1) {
                res = HttpInvoke.sendhttpsReq("POST", notifyUrl, JSON.toJSONString(map), headMap);
            } else {
                res = URLUtil.postJson(notifyUrl, JSON.toJSONString(map), 5000);
            }
            logmap.put("res", res);
            //{0：成功
            //其他：失败}
            JSONObject obj = JSON.parseObject(res);
            if ("0".equals(obj.getString("returnCode"))) {
                isnotify="0";//0=已回调
                returnCode="0";//返回码
                returnDesc="success";//返回描述
            }else{
                // isnotify stays "8000" in this branch. The full response body is stored as the
                // description, and the peer's own returnCode is stored as the code.
                returnCode=obj.getString("returnCode");//返回码
                returnDesc=res;//返回描述
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.info("回调出错：" + e);
        } finally {
            // The log line holds the row, the request body, the headers, the signing string and
            // the response, whatever step failed.
            logger.info(JSON.toJSONString(logmap));
            //修改回调状态和描述
            try {
                // The retry count is always written as the value read plus one, on success and on
                // failure alike.
                huaweiWalletOrderDao.updataQueryNotifyList(data.get("ID"), isnotify,notifycount+1,returnCode,returnDesc);
            } catch (SQLException throwables) {
                throwables.printStackTrace();
                logger.info("修改回调状态失败"+data.get("ID"));
            }
        }


    }



    /**
     * Returns the plain text to be signed, not a signature. Non-empty fields are joined as
     * key=value pairs in ASCII key order: callbackParam1 to 3, faceValue, orderNo, orderTime,
     * phoneNumber, productCode, productType, rechargeTime, spOrderNo, spid, status, timestamp.
     * signType is never included. For example, with only orderNo A, status 1 and timestamp T, the
     * result is "orderNo=A&status=1&timestamp=T".
     */
    public String signByRSA(HashMap<String, String> data){
        String str = "";
        String spOrderNo = data.get("ID");//SP订单号
        String orderNo = data.get("ORDERNO");//华为钱包订单号
        String spid = data.get("HWSPID");//计费SPID
        String orderTime = data.get("ORDERTIME");//订购时间
        String rechargeTime = data.get("RECHARGETIME");//充值时间
        String status = data.get("STATUS");//订购结果
        String phoneNumber = data.get("USERID");//电话号码
        String productCode = data.get("SPID");//产品ID
        String productType = data.get("PRODUCTYPE");//product_type
        String faceValue = data.get("FACEVALUE");//订购面值
        String callbackParam1 = data.get("NOTIFYPARAM1");//透传参数1
        String callbackParam2 = data.get("NOTIFYPARAM2");//透传参数2
        String callbackParam3 = data.get("NOTIFYPARAM3");//透传参数3
        // The timestamp sent in the request body, or the signing time if none has been set.
        String timestamp = signTimestamp != null ? signTimestamp : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // flag records whether one of the first four fields has already been written, so those
        // four get a leading "&" only after the first of them.
        boolean flag = false;
        if (!StringUtils.isEmpty(callbackParam1)) {
            str = str + "callbackParam1=" + callbackParam1 ;
            flag = true;
        }
        if (!StringUtils.isEmpty(callbackParam2)) {
            if(flag){
                str = str + "&callbackParam2=" + callbackParam2 ;
            }else{
                str = str + "callbackParam2=" + callbackParam2 ;
            }

            flag = true;
        }
        if (!StringUtils.isEmpty(callbackParam3)) {
            if(flag) {
                str = str + "&callbackParam3=" + callbackParam3;
            }else{
                str = str + "callbackParam3=" + callbackParam3;
            }
            flag = true;
        }
        // flag is not set here because every field from orderNo on always starts with "&".
        if (!StringUtils.isEmpty(faceValue)) {
            if(flag) {
                str = str + "&faceValue=" + faceValue;
            }else{
                str = str + "faceValue=" + faceValue;
            }

        }

        // When none of the first four fields is present, this "&" is the first character of the
        // string and is removed at the end.
        if (!StringUtils.isEmpty(orderNo)) {
            str = str + "&orderNo=" + orderNo;
        }
        if (!StringUtils.isEmpty(orderTime)) {
            str = str + "&orderTime=" + orderTime;
        }
        if (!StringUtils.isEmpty(phoneNumber)) {
            str = str + "&phoneNumber=" + phoneNumber;
        }
        if (!StringUtils.isEmpty(productCode)) {
            str = str + "&productCode=" + productCode;
        }
        if (!StringUtils.isEmpty(productType)) {
            str = str + "&productType=" + productType;
        }

        if (!StringUtils.isEmpty(rechargeTime)) {
            str = str + "&rechargeTime=" + rechargeTime;
        }


        if (!StringUtils.isEmpty(spOrderNo)) {
            str = str + "&spOrderNo=" + spOrderNo;
        }

        if (!StringUtils.isEmpty(spid)) {
            str = str + "&spid=" + spid;
        }

        if (!StringUtils.isEmpty(status)) {
            str = str + "&status=" + status;
        }
        if (!StringUtils.isEmpty(timestamp)) {
            str = str + "&timestamp=" + timestamp;
        }
        // Strips the one leading "&" that is left when no callback parameter and no faceValue came
        // first.
        if (str.startsWith("&")) {
            str = str.substring(1);
        }
        return  str;
    }
}
