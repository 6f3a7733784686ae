/*
 * Handles one queued points-shop order on a worker thread. It loads the order record by the queued
 * row's ID and rejects it if the user holds a conflicting product. It then works out a new end
 * time and, depending on the row's BUSITYPE, calls the remote VIP gift service, writes an order,
 * or both. The finally block of run counts down the shared latch, writes status and result back to
 * both order tables and adds an order log entry. It then queues a success SMS, and calls the
 * partner back when the order succeeded or its retries are used up.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.util.DesUtil;
import com.meltano.common.util.MD5;
import com.meltano.process.util.URLUtil;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.PointShopMqBean;
import com.meltano.process.bean.PointShopOrderBean;
import com.meltano.process.dao.BackBusiVipAsynDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.PointShopDao;
import com.meltano.process.util.HttpInvoke;
import com.meltano.process.util.JsonUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Each instance processes exactly one queued row (busimap) and must be given the latch the
 * dispatching code waits on, since run counts it down once when it finishes.
 */
class PointShopSynService implements Runnable {
    private static Logger log = Logger.getLogger("pointshop");
    private int totalSize;
    /**
     * Counted down at the start of run's finally block, before the result writes, SMS and
     * callback, so a waiter on the latch can resume while those are still in progress.
     */
    private CountDownLatch threadSignal;
    /**
     * Queued row; run reads its ID, BUSITYPE and RETRYCOUNT keys, and ID is also used directly
     * when no order record could be loaded.
     */
    private HashMap busimap;
    private DictionaryDao dictionaryDao;
    private BackBusiVipAsynDao asyndao;
    private PointShopDao pointShopDao;

    public PointShopSynService(int totalSize, CountDownLatch threadSignal, HashMap busimap, BackBusiVipAsynDao asyndao, DictionaryDao dictionaryDao, PointShopDao pointShopDao) {
        this.totalSize = totalSize;
        this.threadSignal = threadSignal;
        this.busimap = busimap;
        this.asyndao = asyndao;
        this.dictionaryDao = dictionaryDao;
        this.pointShopDao = pointShopDao;
    }

    public void run() {
        long startime = System.currentTimeMillis();

        Map logMap = new HashMap();
        // Stays "-1" only until the try block ends; it becomes "0" on success or the exception's
        // code otherwise, and later decides whether the SMS and callback happen.
        String resultCode = "-1";
        String resultInfo = "";
        PointShopOrderBean psoBean = null;
        logMap.put("data", this.busimap);
        try {
            // A missing ID key makes toString throw, which the generic catch turns into code 8000
            // with psoBean still null.
            psoBean = this.pointShopDao.getOrderRec(this.busimap.get("ID").toString());
            if (psoBean == null) {
                throw new BusinessException("9071", new StringBuilder().append("积分商城订购记录表无对应订单信息，订单流水号：").append(this.busimap.get("ID")).toString(), new String[0]);
            }
            // A non-empty SPID means a conflicting product; vipstatus 4 is set before throwing so
            // the finally block persists it.
            String huchiSpid = checkMutual(psoBean);
            if (!"".equals(huchiSpid)) {
                psoBean.setVipstatus("4");
                throw new BusinessException("9003", "已办理互斥业务", new String[0]);
            }
            String busiType = this.busimap.get("BUSITYPE").toString();
            // Computed before any status is changed, so a failure here leaves vipstatus as loaded
            // from the record.
            String newEndtime = getEndTime(psoBean);
            // These in-progress values are what updSendVipStatus writes to both tables in the
            // branches below; the final values replace them in finally.
            psoBean.setVipstatus("2");
            psoBean.setResultCode("2");
            psoBean.setResultInfo("处理中");
            // BUSITYPE 1 only gifts the VIP, 2 only places the order (after writing vipstatus 4),
            // and 3 gifts and then places the order with the new end time.
            if ("1".equals(busiType)) {
                invokeSendVip(psoBean);
                psoBean.setVipstatus("0");
            } else if ("2".equals(busiType)) {
                psoBean.setVipstatus("4");
                this.pointShopDao.updSendVipStatus(psoBean, "TD_BACKBUSI_ORDER_REC");
                this.pointShopDao.updSendVipStatus(psoBean, "TD_POINTS_ORDER_REC");

                psoBean.setEndtime(newEndtime);
                psoBean.setOrderchannel(psoBean.getAppId());
                this.pointShopDao.order(psoBean);
            } else if ("3".equals(busiType)) {
                invokeSendVip(psoBean);
                psoBean.setVipstatus("0");
                psoBean.setEndtime(newEndtime);
                psoBean.setOrderchannel(psoBean.getAppId());
                this.pointShopDao.order(psoBean);
            } else {
                psoBean.setVipstatus("5");
                throw new BusinessException("8000", "业务类型有误", new String[0]);
            }
            resultCode = "0";
            resultInfo = "成功";
        } catch (Exception e) {
            e.printStackTrace();
            // Business exceptions keep their own code and message; anything else becomes code 8000
            // with the exception message appended.
            if ((e instanceof BusinessException)) {
                resultInfo = ((BusinessException)e).getMessage();
                resultCode = ((BusinessException)e).getCode();
            } else {
                resultCode = "8000";
                resultInfo = new StringBuilder().append("系统错误，").append(e.getMessage()).toString();
            }
        } finally {
            this.threadSignal.countDown();
            // Elapsed milliseconds as text; only the TD_BACKBUSI_ORDER_REC update receives it.
            String time = new StringBuilder().append(System.currentTimeMillis() - startime).append("").toString();
            try {
                // Both tables get at most the first 250 characters, so a 300-character message is
                // stored cut to 250.
                if ((resultInfo != null) && (resultInfo.length() > 250)) {
                    resultInfo = resultInfo.substring(0, 250);
                }
                if (psoBean != null) {
                    psoBean.setResultCode(resultCode);
                    psoBean.setResultInfo(resultInfo);
                    this.pointShopDao.updSendVipRes(psoBean.getVipstatus(), psoBean.getResultCode(), psoBean.getResultInfo(), psoBean.getId(), "TD_BACKBUSI_ORDER_REC", time);

                    this.pointShopDao.updSendVipRes(psoBean.getVipstatus(), psoBean.getResultCode(), psoBean.getResultInfo(), psoBean.getId(), "TD_POINTS_ORDER_REC", null);
                    saveOrderLog(psoBean);
                } else {
                    this.pointShopDao.updSendVipRes("5", resultCode, resultInfo, (String)this.busimap.get("ID"), "TD_BACKBUSI_ORDER_REC", time);
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.error(new StringBuilder().append("更新数据出现异常，").append(psoBean != null ? psoBean.getUserid() : this.busimap.get("ID")).append(", resultCode:").append(resultCode).append(", resultInfo:").append(resultInfo).toString());
            }
            // A "0" result requires a loaded record, so psoBean is non-null whenever the SMS is
            // queued.
            if ("0".equals(resultCode)) {
                inserSmstMq(psoBean);
            }
            String bcstatus = "";
            try {
                // Retry limit comes from the dictionary and defaults to 3 when empty.
                String trycountconf = this.dictionaryDao.getValue("vipasyntrycount");
                String trycount = this.busimap.get("RETRYCOUNT").toString();
                if (StringUtils.isEmpty(trycountconf)) {
                    trycountconf = "3";
                }

                // Calls back on success or on the last allowed attempt: RETRYCOUNT 2 with limit 3
                // gives 3 >= 3 and calls back, while RETRYCOUNT 1 gives 2 < 3 and does not. A
                // non-numeric count throws and leaves bcstatus empty.
                if (("0".equals(resultCode)) || (Integer.parseInt(trycount) + 1 >= Integer.parseInt(trycountconf))) {
                    bcstatus = callBack(this.busimap.get("ID").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            logMap.put("data2", psoBean);
            logMap.put("reusltCode", resultCode);
            logMap.put("resultInfo", resultInfo);
            logMap.put("bcstatus", bcstatus);
            log.info(JsonUtil.objectToJson(logMap));
        }
    }

    /**
     * Writes the in-progress status to both tables, then gifts the VIP. It returns "0" only when
     * the service or the stored back status confirms success; otherwise it sets vipstatus 5 and
     * throws 9070.
     */
    private String invokeSendVip(PointShopOrderBean psoBean)
            throws Exception {
        this.pointShopDao.updSendVipStatus(psoBean, "TD_BACKBUSI_ORDER_REC");
        this.pointShopDao.updSendVipStatus(psoBean, "TD_POINTS_ORDER_REC");
        String sendVipRes = sendVip(psoBean);
        if ("9070".equals(sendVipRes)) {
            psoBean.setVipstatus("5");
            throw new BusinessException("9070", "赠送会员超时", new String[0]);
        }

        if (!"0".equals(sendVipRes)) {
            // Any non-zero reply other than 9070, including null from a reply with no resultcode
            // field, is rechecked against the status stored for this order ID.
            sendVipRes = this.pointShopDao.getBackVipstatus(psoBean.getId());
        }

        if (!"0".equals(sendVipRes)) {
            psoBean.setVipstatus("5");
            throw new BusinessException("9070", "赠送会员超时", new String[0]);
        }
        return sendVipRes;
    }

    /**
     * Writes one order log row from the bean's final state; log write failures are only logged so
     * they cannot affect the order result.
     */
    private void saveOrderLog(PointShopOrderBean noBean) {
        OrderLog orderLog = new OrderLog();
        orderLog.setApptype("2");
        orderLog.setArea(noBean.getArea());
        orderLog.setChannel(noBean.getOrderchannel());
        orderLog.setOrderstatus(0);
        orderLog.setStatus(0);
        orderLog.setCpid(noBean.getCpid());
        orderLog.setIsexperience(0);
        orderLog.setOrdertype("0");
        orderLog.setProvince(noBean.getProvince());
        orderLog.setSpid(noBean.getSpid());
        orderLog.setErrorcode(noBean.getResultCode());
        orderLog.setErrorinfo(noBean.getResultInfo());
        // The log is skipped unless the trimmed userid is exactly 11 characters, is not the text
        // "null", and an end time is set.
        if (((noBean.getUserid() == null) || ("null".equals(noBean.getUserid().trim())) || (noBean.getUserid().trim().length() != 11) || (noBean.getEndtime() == null))) {
            return;
        }
        orderLog.setUserid(noBean.getUserid().trim());
        try {
            this.pointShopDao.addOrderLog(orderLog);
        } catch (Exception e) {
            log.error(new StringBuilder().append("orderId: ").append(noBean.getId()).append(", 添加日志出现异常，").append(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns a map whose hasEffect flag is true when the user's existing order for this cpid/spid
     * ends at or after the database's current time, along with that order row (or null).
     */
    private Map hasEffect(PointShopOrderBean psoBean)
            throws Exception {
        Map reMap = new HashMap();
        boolean hasEffect = false;
        Map currOrderInfo = null;
        String currentTime = this.pointShopDao.currTime();

        currOrderInfo = this.pointShopDao.findByUserAndSpid(psoBean.getUserid(), psoBean.getCpid(), psoBean.getSpid());
        // Both times are parsed as longs and compared numerically, so they must share the same
        // digit layout; a non-numeric value throws out of run's try block.
        if ((currOrderInfo != null) && (Long.parseLong(currOrderInfo.get("ENDTIME").toString()) >= Long.parseLong(currentTime))) {
            hasEffect = true;
        }
        reMap.put("hasEffect", Boolean.valueOf(hasEffect));
        reMap.put("currOrderInfo", currOrderInfo);
        return reMap;
    }

    /**
     * Returns the SPID of a conflicting active relation, or "" when the product has no MUTEX list
     * or no conflict is found.
     */
    private String checkMutual(PointShopOrderBean psoBean)
            throws Exception {
        String huchiSpid = "";
        boolean result = false;
        String spid = psoBean.getSpid();
        List spList = this.pointShopDao.findSpInfo(spid);
        if ((spList == null) || (spList.size() <= 0) || (((HashMap)spList.get(0)).get("MUTEX") == null) || (StringUtils.isEmpty(((HashMap)spList.get(0)).get("MUTEX").toString()))) {
            return huchiSpid;
        }

        // MUTEX holds comma-separated SPIDs; the pieces are not trimmed individually, so only
        // exact text matches are found.
        String[] mutexSpids = ((HashMap)spList.get(0)).get("MUTEX")
                .toString()
                .trim()
                .split(",");
        List<HashMap> list = this.pointShopDao.findOrderRelaAll(psoBean.getUserid());
        if ((list != null) && (list.size() > 0)) {
            for (String mutexSpid : mutexSpids) {
                for (HashMap hm : list) {
                    // A relation conflicts when its SPID is present, differs from the ordered
                    // SPID, equals the current mutex SPID and its STATUS is not "2". For example,
                    // with MUTEX "A,B" and a relation with SPID B and STATUS 1, the result is "B".
                    if ((hm.get("SPID") == null) || (hm.get("SPID").equals(spid)) || (!hm.get("SPID").equals(mutexSpid)) || ("2".equals(hm.get("STATUS")))) continue;
                    huchiSpid = new StringBuilder().append(hm.get("SPID")).append("").toString();
                    result = true;
                    // This leaves only the inner loop, so a match for a later mutex entry
                    // overwrites an earlier one.
                    break;
                }
            }
        }
        return huchiSpid;
    }

    /**
     * Calls the gift service and returns its resultcode. It returns "3" if anything fails before
     * the reply is parsed, and null if the reply lacks resultcode, since the equals call then
     * throws after the assignment.
     */
    private String sendVip(PointShopOrderBean orderBean)
            throws Exception {
        String resultcode = "3";
        try {
            String vipurl = this.dictionaryDao.getValue("backBusiVipUrl");
            String timestamp = new StringBuilder().append(System.currentTimeMillis() / 1000L).append("").toString();
            String id = orderBean.getId();
            String userid = orderBean.getUserid();
            String orderid = orderBean.getOrderNo();
            String cpid = orderBean.getCpid();
            String spid = orderBean.getSpid();
            String pwd = "";
            List confList = this.pointShopDao.getBackBusiConf(cpid, spid);
            // PWD from the first config row is both the DES key for the userid and the last part
            // of the signed text; an empty config list throws and yields "3".
            pwd = ((HashMap)confList.get(0)).get("PWD").toString();
            userid = DesUtil.encode(userid, pwd);
            // The signature is the lowercase MD5 of orderid, encrypted userid, seconds timestamp
            // and PWD joined in that order; the service must build the same string to check it.
            String signature = MD5.MD5Encode(new StringBuilder().append(orderid).append(userid).append(timestamp).append(pwd).toString());

            signature = signature.toLowerCase();
            // Only the encrypted userid is URL-encoded; the other values are appended as they are.
            vipurl = new StringBuilder().append(vipurl).append("?userid=").append(URLEncoder.encode(userid, "utf-8")).append("&id=").append(id).append("&orderid=").append(orderid).append("&cpid=").append(cpid).append("&spid=").append(spid).append("&timestamp=").append(timestamp).append("&signature=").append(signature).append("&apptype=2").toString();
            log.info(new StringBuilder().append("vipurl: ").append(vipurl).toString());
            String result = URLUtil.get(vipurl, 30000);
            log.info(new StringBuilder().append("赠送会员结果=> userid: ").append(userid).append(", orderid: ").append(orderBean.getOrderNo()).append(" , result: ").append(result).toString());
            Map map = JsonUtil.jsonToMap(result);
            resultcode = (String)map.get("resultcode");
            if (resultcode.equals("0")) {
                log.info("赠送成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error(new StringBuilder().append("id=>").append(orderBean.getId()).append("=>").append("userid: ").append(orderBean.getUserid()).append("赠送会员失败，").append(e).toString());
        }
        return resultcode;
    }

    /**
     * Reports the order's outcome to the partner. It returns "0" when the response body is exactly
     * "0000", "1" for any other reply or a missing record, and "2" on an exception; the exchange
     * is then stored against the record's requestId.
     */
    private String callBack(String id)
    {
        String bcstatus = "1";

        String cbReqParams = "";
        String cbRspParams = "";
        String requestId = "";
        try {
            // The record is reloaded, so it sees the result code that run's finally block has just
            // written.
            PointShopOrderBean bean = this.pointShopDao.getOrderRec(id);
            TreeMap orderOutObj = null;
            if (bean != null) {
                requestId = bean.getRequestId();
                // TreeMap keeps the payload's keys in sorted order.
                orderOutObj = new TreeMap();
                orderOutObj.put("account", bean.getUserid());
                orderOutObj.put("orderId", bean.getId());
                orderOutObj.put("finishTime", bean.getFinishTime());
                orderOutObj.put("goodsCode", bean.getSpid());
                orderOutObj.put("orderNo", bean.getOrderNo());
                orderOutObj.put("orderTime", bean.getOrderTime());
                String orderStatus = "3";
                String reusltCode = bean.getResultCode();
                // Result codes 1 or 2 map to order status 1, code 0 maps to 2, and any other code
                // maps to 3 and adds the failure text.
                if (("1".equals(reusltCode)) || ("2".equals(reusltCode)))
                {
                    orderStatus = "1";
                } else if ("0".equals(reusltCode))
                    orderStatus = "2";
                else {
                    orderOutObj.put("failDesc", bean.getResultInfo());
                }
                orderOutObj.put("orderStatus", orderStatus);
            }
            if (orderOutObj != null) {
                String callBackUrl = this.dictionaryDao.getValue("pointShopCallBackUrl");
                cbReqParams = JsonUtil.objectToJson(orderOutObj);
                log.info(new StringBuilder().append("===========回调地址：").append(callBackUrl).toString());
                log.info(new StringBuilder().append("===========回调请求参数：").append(cbReqParams).toString());
                cbRspParams = HttpInvoke.sendHttpByPost("POST", callBackUrl, cbReqParams, getProperty());

                log.info(new StringBuilder().append("============回调响应参数:").append(cbRspParams).toString());

                if ("0000".equals(cbRspParams))
                    bcstatus = "0";
            }
            else {
                cbRspParams = "回调接口时未找到订购信息";
                log.error(new StringBuilder().append("订单流水号=>").append(id).append("=>requestId=>").append(requestId).append("，回调接口时未找到订购信息").toString());
            }
        } catch (Exception e) {
            bcstatus = "2";
            e.printStackTrace();
            log.error(new StringBuilder().append("订单流水号=>").append(id).append("=>requestId=>").append(requestId).append("，回调接口出现异常，").append(e.getMessage()).toString());

            cbRspParams = new StringBuilder().append("返回报文: ").append(cbRspParams).append("，回调异常，").append(e.getMessage()).toString();
        } finally {
            // The response is cut to 250 characters here and then to 100 in addParamsByCb, so at
            // most 100 characters are stored.
            if ((cbRspParams != null) && (cbRspParams.length() > 250)) {
                cbRspParams = cbRspParams.substring(0, 250);
            }
            log.info(new StringBuilder().append("订单流水号=>").append(id).append("=>requestId=>").append(requestId).append("=>cbReqParams: ").append(cbReqParams).append(", cbRspParams=>").append(cbRspParams).toString());

            // Runs even on failure or a missing record; the requestId is then empty when the
            // record was not found.
            addParamsByCb(cbReqParams, cbRspParams, requestId);
        }
        return bcstatus;
    }

    /**
     * Stores the callback request and the response, cut to 100 characters, keyed by requestId;
     * failures are only logged.
     */
    private void addParamsByCb(String cbReqParams, String cbRspParams, String requestId)
    {
        try {
            if ((cbRspParams != null) && (cbRspParams.length() > 100)) {
                cbRspParams = cbRspParams.substring(0, 100);
            }
            this.pointShopDao.updParamsByCb(cbReqParams, cbRspParams, requestId);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(new StringBuilder().append("requestId: ").append(requestId).append(", 更新callBack状态出现异常，").append(e.getMessage()).toString());
        }
    }

    /**
     * Converts a message map to a PointShopMqBean by serialising it to JSON and parsing it back.
     */
    public PointShopMqBean transBean(Map<String, Object> body) {
        String jsonStr = JsonUtil.objectToJson(body);
        return JsonUtil.jsonToBean(jsonStr, PointShopMqBean.class);
    }

    /**
     * Posts a fixed "tran_succ" cssms message for the user, cpid and spid to the dictionary's
     * mqReciveUrl; it does nothing for a null bean, and errors are printed without being rethrown.
     */
    public void inserSmstMq(PointShopOrderBean psoBean) {
        try {
            if (psoBean != null) {
                Map<String, String> map = new HashMap();
                map.put("userid", psoBean.getUserid());
                map.put("cpid", psoBean.getCpid());
                map.put("spid", psoBean.getSpid());
                map.put("result", "0");
                map.put("channel", "");
                map.put("style", "0000");
                map.put("times", "");
                map.put("orderType", "");
                map.put("type", "cssms");
                map.put("busiType", "tran_succ");
                log.info(JsonUtil.objectToJson(map));
                String mqReciveUrl = this.dictionaryDao.getValue("mqReciveUrl");
                URLUtil.post(mqReciveUrl, JsonUtil.objectToJson(map));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header map for the callback POST so the JSON body is sent with a UTF-8 JSON content type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map getProperty()
    {
        Map reqProperty = new HashMap();
        reqProperty.put("Content-type", "application/json;charset=UTF-8");
        return reqProperty;
    }

    /**
     * Uses the stored back end time when it is exactly 14 characters. Otherwise it asks the DAO
     * for NETDAYS days from now, or from the still-effective current order's ENDTIME. It returns
     * "" when the config's own BUSITYPE is neither 2 nor 3.
     */
    @SuppressWarnings("rawtypes")
    private String getEndTime(PointShopOrderBean bean)
            throws Exception {
        String endtime = this.pointShopDao.getBackEndtime(bean.getId());
        if ((endtime == null) || ("null".equals(endtime)) || (endtime.length() != 14)) {
            endtime = "";
        }
        String currEndtime;
        if ("".equals(endtime)) {
            currEndtime = "";
            Map reMap = hasEffect(bean);
            if (((Boolean)reMap.get("hasEffect")).booleanValue()) {
                Map currOrderInfo = (Map)reMap.get("currOrderInfo");
                currEndtime = (String)currOrderInfo.get("ENDTIME");
            }
            List confList = this.pointShopDao.getBackBusiConf(bean.getCpid(), bean.getSpid());
            HashMap confHm = (HashMap)confList.get(0);
            // This BUSITYPE comes from the back-business config row, not from the queued row, so
            // the two can differ.
            if (("2".equals(confHm.get("BUSITYPE"))) || ("3".equals(confHm.get("BUSITYPE")))) {
                if ((currEndtime == null) || ("".equals(currEndtime)))
                    endtime = this.pointShopDao.currParamDay(new StringBuilder().append(confHm.get("NETDAYS")).append("").toString());
                else {
                    endtime = this.pointShopDao.endtimeParamDay(new StringBuilder().append(confHm.get("NETDAYS")).append("").toString(), currEndtime);
                }
            }
        }
        return endtime;
    }
}
