/*
 * Processes one VAC order or cancel notification for a user. handle turns the incoming
 * VacOrderBean into a NetOrderBean, runs a province restriction check, then routes to order or
 * cancel by orderstatus. Both paths compare the user's stored records for spid 84 and 101 (status
 * values and order or cancel stamps) and reject conflicts with BusinessException codes. Otherwise
 * they either write the main order, activity, billing-period and MQ data, or divert to the
 * pre-order table. Errors become codes that handle records in an order log row and a JSON log line
 * before returning 0 or 1.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.VacOrderBean;
import com.meltano.process.bean.VipAccountBean;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.NetOrderDao;
import com.meltano.process.dao.PreOrderDao;
import com.meltano.process.dao.VacActiveDao;
import com.meltano.process.dao.VacSyncOrderDao;
import com.meltano.process.dao.WhiteDao;
import com.meltano.process.util.CapUtil;
import com.meltano.process.util.EcbUtils;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.URLUtil;
import com.meltano.process.util.VacUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TencentVacOrderService {
    /**
     * Receives the one-line JSON outcome records written by handle, preOrder and preCancel; the
     * type field tells them apart (0 from handle, 2 from preOrder, 1 from preCancel).
     */
    private Logger logger = Logger.getLogger("tencentvacorder");
    /**
     * Class logger used for stack traces keyed by user id and for billing-period failures.
     */
    private Logger log = Logger.getLogger(TencentVacOrderService.class);
    @Autowired
    private VacSyncOrderDao vacSyncOrderDao;
    @Autowired
    private NetOrderDao netOrderDao;
    @Autowired
    private WhiteDao whiteDao;
    @Autowired
    private ActivityConfigDao activityConfigDao;
    @Autowired
    private VacActiveDao vacActiveDao;
    @Autowired
    private PreOrderDao preOrderDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    /**
     * Supplies the billing-period lookup, direction type and VipAccount insert used by
     * handAccount.
     */
    @Autowired
    private ComOrderService comOrderService ;

    /**
     * Entry point for one notification; returns 0 when no exception reached it and 1 otherwise.
     * BusinessException codes and messages pass through as errorcode and errorinfo, and any other
     * exception becomes code 8000. Orderstatus values other than 0 and 1 do nothing after the
     * province check and still return 0.
     */
    public int handle(VacOrderBean vacOrderBean) {
        String errorcode = "0";
        String errorinfo = "";
        NetOrderBean netOrderBean = null;
        // Set to 1 only when order diverted to preOrder, which already wrote its own log row. If
        // preOrder fails, the assignment never completes and this stays 0, so both rows are
        // written.
        int savelog = 0;

        try {
            // Built before check so the finally block has cpid, spid and the channel for the log
            // row. If date parsing fails here, netOrderBean stays null, no log row is saved and
            // the JSON line lacks cpid and spid.
            netOrderBean = getNetOrderInfo(vacOrderBean);
            check(vacOrderBean);
            if (vacOrderBean.getOrderstatus().equals("0")) {
                savelog = order(netOrderBean, vacOrderBean);
            } else if (vacOrderBean.getOrderstatus().equals("1")) {
                cancel(netOrderBean, vacOrderBean);
            }
        } catch (Exception e) {
            if (e instanceof BusinessException) {
                errorcode = ((BusinessException)e).getCode();
                errorinfo = e.getMessage();
            } else {
                errorcode = "8000";
                errorinfo = "系统错误";
            }

            this.log.error(vacOrderBean.getUserid(), e);
        } finally {
            try {
                if (savelog == 0 && netOrderBean != null) {
                    this.saveNetLog(netOrderBean, errorcode, errorinfo);
                }
            } catch (SQLException e) {
                this.log.error(vacOrderBean.getUserid(), e);
            }

            Map<String, String> map = new HashMap();
            map.put("userid", vacOrderBean.getUserid());
            map.put("orderstatus", vacOrderBean.getOrderstatus());
            map.put("ordertype", vacOrderBean.getOrdertype());
            if (netOrderBean != null) {
                map.put("cpid", netOrderBean.getCpid());
                map.put("spid", netOrderBean.getSpid());
            }

            map.put("errorcode", errorcode);
            map.put("errorinfo", errorinfo);
            map.put("type", "0");
            this.logger.info(JsonUtil.objectToJson(map));
        }

        return errorcode.equals("0") ? 0 : 1;
    }

    /**
     * Province gate, applied only to orders (orderstatus 0) that carry a province. Ordertypes 0, 1
     * and 2 each map to their own product code for canOrder, and a true answer rejects with 9069.
     * Other ordertypes and all cancels pass without a lookup.
     */
    public void check(VacOrderBean vacOrderBean) throws SQLException, BusinessException {
        if (StringUtils.isNotEmpty(vacOrderBean.getProvince()) && vacOrderBean.getOrderstatus().equals("0")) {
            if (vacOrderBean.getOrdertype().equals("1")) {
                if (this.vacSyncOrderDao.canOrder(vacOrderBean.getProvince(), "8000652500")) {
                    throw new BusinessException("9069", vacOrderBean.getProvince() + "省份被限制", new String[0]);
                }
            } else if (vacOrderBean.getOrdertype().equals("2")) {
                if (this.vacSyncOrderDao.canOrder(vacOrderBean.getProvince(), "8000656500")) {
                    throw new BusinessException("9069", vacOrderBean.getProvince() + "省份被限制", new String[0]);
                }
            } else if (vacOrderBean.getOrdertype().equals("0") && this.vacSyncOrderDao.canOrder(vacOrderBean.getProvince(), "8000650900")) {
                throw new BusinessException("9069", vacOrderBean.getProvince() + "省份被限制", new String[0]);
            }
        }

    }

    /**
     * Validates an order against the user's stored records and applies it. Returns 1 when the
     * request was diverted to preOrder, with nothing written to the main order table, and 0 when
     * the full order path ran. Every rejection is a BusinessException that handle turns into the
     * result code. NumberUtils.toLong yields 0 for null or non-numeric stamps, so a missing cancel
     * stamp never blocks an order.
     */
    public int order(NetOrderBean netOrderBean, VacOrderBean vacOrderBean) throws Exception {
        boolean ispre = false;
        // An incoming spid of 84 is refused outright, so the ordertype 0 lookup below, which uses
        // the incoming spid, never reads the 84 record.
        if ("84".equals(netOrderBean.getSpid())) {
            throw new BusinessException("9719", "84产品订购不处理", new String[0]);
        } else {
            NetOrderBean orderBeanfor84;
            NetOrderBean orderBeanfor101;
            // Ordertype 0 compares the record for spid 101 with the record for the incoming spid,
            // which is held in orderBeanfor84. When neither exists, no check applies and the order
            // goes ahead.
            if (vacOrderBean.getOrdertype().equals("0")) {
                orderBeanfor101 = this.netOrderDao.findOrder(netOrderBean.getCpid(), "101", netOrderBean.getUserid());
                orderBeanfor84 = this.netOrderDao.findOrder(netOrderBean.getCpid(), netOrderBean.getSpid(), netOrderBean.getUserid());
                if (orderBeanfor101 != null && orderBeanfor84 == null) {
                    if (orderBeanfor101.getStatus().equals("0")) {
                        throw new BusinessException("9710", "重复订购", new String[0]);
                    }

                    if (orderBeanfor101.getStatus().equals("1")) {
                        throw new BusinessException("9711", "已有有效包月订购，按次不处理", new String[0]);
                    }

                    // Example: a stored cancel stamp of 500 against an incoming order stamp of 400
                    // throws 9902; with 400 against 500 the order proceeds.
                    if (orderBeanfor101.getStatus().equals("2") && NumberUtils.toLong(orderBeanfor101.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                        throw new BusinessException("9902", "vac订购时间早于本地退订时间", new String[0]);
                    }
                } else if (orderBeanfor101 == null && orderBeanfor84 != null) {
                    if (orderBeanfor84.getStatus().equals("0")) {
                        throw new BusinessException("9901", "vac重复订购", new String[0]);
                    }

                    if ((orderBeanfor84.getStatus().equals("1") || orderBeanfor84.getStatus().equals("2")) && NumberUtils.toLong(orderBeanfor84.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                        throw new BusinessException("9902", "vac订购时间晚于本地退订时间", new String[0]);
                    }
                } else if (orderBeanfor101 != null && orderBeanfor84 != null) {
                    if (orderBeanfor84.getStatus().equals("2") && orderBeanfor101.getStatus().equals("0")) {
                        throw new BusinessException("9710", "重复订购", new String[0]);
                    }

                    if (orderBeanfor84.getStatus().equals("2") && orderBeanfor101.getStatus().equals("1")) {
                        throw new BusinessException("9711", "已有有效包月订购，按次不处理", new String[0]);
                    }

                    if (orderBeanfor84.getStatus().equals("2") && orderBeanfor101.getStatus().equals("2")) {
                        if (NumberUtils.toLong(orderBeanfor101.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr()) || NumberUtils.toLong(orderBeanfor84.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                            throw new BusinessException("9902", "vac订购时间早于本地退订时间", new String[0]);
                        }
                    } else {
                        if (orderBeanfor84.getStatus().equals("0") && orderBeanfor101.getStatus().equals("2")) {
                            throw new BusinessException("9901", "vac重复订购", new String[0]);
                        }

                        if (!orderBeanfor84.getStatus().equals("1") || !orderBeanfor101.getStatus().equals("2")) {
                            throw new BusinessException("8001", "数据异常", new String[0]);
                        }

                        if (NumberUtils.toLong(orderBeanfor84.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                            throw new BusinessException("9902", "vac订购时间晚于本地退订时间", new String[0]);
                        }
                    }
                }
            } else if (vacOrderBean.getOrdertype().equals("1") || vacOrderBean.getOrdertype().equals("2")) {
                if (vacOrderBean.getOrdertype().equals("1")) {
                    throw new BusinessException("9718", "0元预受理产品不订购", new String[0]);
                }

                orderBeanfor84 = this.netOrderDao.findOrder(netOrderBean.getCpid(), "84", netOrderBean.getUserid());
                orderBeanfor101 = this.netOrderDao.findOrder(netOrderBean.getCpid(), "101", netOrderBean.getUserid());
                if (orderBeanfor84 != null && orderBeanfor101 == null) {
                    if (orderBeanfor84.getStatus().equals("0")) {
                        throw new BusinessException("9713", "已有按次订购，0元包月重复订购", new String[0]);
                    }

                    // An 84 record in status 1 diverts the request to the pre-order table after
                    // the same stamp check. ispre then skips the whole write block below and makes
                    // handle skip its own log row.
                    if (orderBeanfor84.getStatus().equals("1")) {
                        if (NumberUtils.toLong(orderBeanfor84.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                            throw new BusinessException("9902", "vac包月订购时间早于按次本地退订时间", new String[0]);
                        }

                        ispre = true;
                        this.preOrder(netOrderBean);
                    } else if (orderBeanfor84.getStatus().equals("2") && NumberUtils.toLong(orderBeanfor84.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                        throw new BusinessException("9902", "vac订购时间早于本地退订时间", new String[0]);
                    }
                } else if (orderBeanfor84 == null && orderBeanfor101 != null) {
                    if (orderBeanfor101.getStatus().equals("0")) {
                        throw new BusinessException("9714", "已包月订购，重复订购", new String[0]);
                    }

                    if ((orderBeanfor101.getStatus().equals("1") || orderBeanfor101.getStatus().equals("2")) && NumberUtils.toLong(orderBeanfor101.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                        throw new BusinessException("9902", "vac订购时间早于本地退订时间", new String[0]);
                    }
                } else if (orderBeanfor84 != null && orderBeanfor101 != null) {
                    if (orderBeanfor84.getStatus().equals("2") && !orderBeanfor101.getStatus().equals("2")) {
                        if (orderBeanfor101.getStatus().equals("0")) {
                            throw new BusinessException("9714", "已包月订购，重复订购", new String[0]);
                        }

                        if (orderBeanfor101.getStatus().equals("1") && NumberUtils.toLong(orderBeanfor101.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                            throw new BusinessException("9902", "vac订购时间早于本地退订时间", new String[0]);
                        }
                    } else if (orderBeanfor84.getStatus().equals("2") && orderBeanfor101.getStatus().equals("2")) {
                        if (NumberUtils.toLong(orderBeanfor101.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr()) || NumberUtils.toLong(orderBeanfor84.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                            throw new BusinessException("9902", "包月订购时间早于本地退订时间", new String[0]);
                        }
                    } else {
                        if (orderBeanfor84.getStatus().equals("2") || !orderBeanfor101.getStatus().equals("2")) {
                            throw new BusinessException("8001", "数据异常", new String[0]);
                        }

                        if (orderBeanfor84.getStatus().equals("0")) {
                            throw new BusinessException("9713", "已有按次订购，0元包月重复订购", new String[0]);
                        }

                        if (orderBeanfor84.getStatus().equals("1")) {
                            if (NumberUtils.toLong(orderBeanfor84.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                                throw new BusinessException("9902", "vac包月订购时间早于按次本地退订时间", new String[0]);
                            }

                            ispre = true;
                            this.preOrder(netOrderBean);
                        } else if (orderBeanfor84.getStatus().equals("2") && NumberUtils.toLong(orderBeanfor84.getCanceltimestr()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                            throw new BusinessException("9902", "vac订购时间早于本地退订时间", new String[0]);
                        }
                    }
                }
            }

            // Write order: main order row, SMS message, billing period, activity table and, for
            // ordertype 0 only, the order MQ message. handAccount and the MQ posts swallow their
            // own failures. activite can still throw after the order row and messages are done,
            // and that error becomes handle's result.
            if (!ispre) {
                if (vacOrderBean.getOrdertype().equals("1")) {
                    EcbUtils.queryEcb(netOrderBean.getCpid(), netOrderBean.getSpid(), netOrderBean.getProvince(), netOrderBean.getUserid());
                    this.vac(netOrderBean, "1");
                }

                this.netOrderDao.order(netOrderBean);
                this.inserSmstMq(netOrderBean, "0");
                this.handAccount(netOrderBean);
                this.activite(netOrderBean);
                if (vacOrderBean.getOrdertype().equals("0") && vacOrderBean.getOrderstatus().equals("0")) {
                    this.inserOrderMq(netOrderBean, "0");
                }
            }

            return ispre ? 1 : 0;
        }
    }

    /**
     * Cancels against the stored 84 and 101 records, with 9716 when neither exists in a status
     * other than 2. An active 84 record is handled first; the 101 record is checked only when the
     * 84 record is absent or in status 2. The ispre branch hands off to preCancel and writes
     * nothing to the main tables.
     */
    public void cancel(NetOrderBean netOrderBean, VacOrderBean vacOrderBean) throws Exception {
        boolean ispre = false;
        boolean needvaccancel = false;
        NetOrderBean orderBeanfor84 = this.netOrderDao.findOrder(netOrderBean.getCpid(), "84", netOrderBean.getUserid());
        NetOrderBean orderBeanfor101 = this.netOrderDao.findOrder(netOrderBean.getCpid(), "101", netOrderBean.getUserid());
        if (orderBeanfor84 != null && !orderBeanfor84.getStatus().equals("2") || orderBeanfor101 != null && !orderBeanfor101.getStatus().equals("2")) {
            if (orderBeanfor84 != null && !orderBeanfor84.getStatus().equals("2")) {
                if (orderBeanfor84.getStatus().equals("0")) {
                    // For ordertype 2 the pre-order row is cancelled too, with isgo 1 so its
                    // failure does not stop this cancel. It runs with the incoming spid, before
                    // the spid is switched below.
                    if (vacOrderBean.getOrdertype().equals("2")) {
                        this.preCancel(netOrderBean, 1);
                    }

                    // From here the cancel, the activity update and the messages all act on spid
                    // 84, whatever spid arrived.
                    netOrderBean.setSpid("84");
                    // Equal stamps also reject: order 400 with cancel 400 throws 9902, while
                    // cancel 401 passes.
                    if (NumberUtils.toLong(orderBeanfor84.getOrdertimestr()) >= NumberUtils.toLong(netOrderBean.getCanceltimestr())) {
                        throw new BusinessException("9902", "vac退订时间早于本地订购时间", new String[0]);
                    }

                    needvaccancel = true;
                } else {
                    // An 84 record in any status other than 0 and 2 means only the pre-order row
                    // is cancelled. isgo 0 lets that failure propagate to handle.
                    ispre = true;
                    this.preCancel(netOrderBean, 0);
                }
            } else if (orderBeanfor101 != null && !orderBeanfor101.getStatus().equals("2")) {
                // The 101 record must be in status 0 here; any other status rejects with 9902.
                if (!orderBeanfor101.getStatus().equals("0")) {
                    throw new BusinessException("9902", "本地已退订", new String[0]);
                }

                if (NumberUtils.toLong(orderBeanfor101.getOrdertimestr()) >= NumberUtils.toLong(netOrderBean.getCanceltimestr())) {
                    throw new BusinessException("9902", "vac退订时间早于本地订购时间", new String[0]);
                }
            }

            this.logger.info("没进入");
            // For ordertype 1 the CAP cancel runs first, so a gateway failure throws before any
            // local table changes.
            if (!ispre) {
                if (vacOrderBean.getOrdertype().equals("1")) {
                    this.logger.info("走cap退订====" + vacOrderBean);
                    this.cancel(netOrderBean);
                }

                this.logger.info("本地退订");
                this.netOrderDao.cancelOrder(netOrderBean);
                this.cancelActivite(netOrderBean);
                this.inserSmstMq(netOrderBean, "1");
                // The order MQ cancel message is sent only for ordertype 2, and only when the 84
                // record was the one cancelled.
                if (vacOrderBean.getOrdertype().equals("2") && needvaccancel) {
                    this.inserOrderMq(netOrderBean, "1");
                }
            }

        } else {
            throw new BusinessException("9716", "退订请求，无订购不处理", new String[0]);
        }
    }

    /**
     * Calls the CAP gateway with fixed service codes to cancel the subscription for the current
     * cpid, spid and user, and turns its JSON reply into success or a BusinessException. Only a
     * resultcode of 0 returns normally. A null reply or a missing resultcode leaves -1, which
     * raises the service-unavailable message; any other code is thrown with the gateway's
     * errorinfo appended.
     */
    public String cancel(NetOrderBean netOrderBean) throws Exception {
        String result = "-1";
        String errorinfo = "cap退订失败";
        if (!this.whiteDao.isWhiteUser(netOrderBean.getUserid(), "tencent")) {
            String resJson = CapUtil.cap(netOrderBean.getCpid(), netOrderBean.getSpid(), netOrderBean.getUserid(), "88226", "8000656500", "1", "", "", "", "");
            logger.info("调AP返回结果："+resJson);
            if (resJson != null) {
                Map map = JsonUtil.jsonToMap(resJson);
                result = map.get("resultcode") != null ? map.get("resultcode").toString() : "-1";
                errorinfo = map.get("errorinfo") != null ? map.get("errorinfo").toString() : "cap退订失败";
            }
        }

        if (!result.equals("0")) {
            if (result.equals("-1")) {
                throw new BusinessException(result, "cap退订失败:接口调用失败，服务暂不可用", new String[0]);
            }

            throw new BusinessException(result, "cap退订失败:" + errorinfo, new String[0]);
        }

        return result;
    }

    /**
     * Charges or cancels through VacUtil for users not on the whitelist; whitelisted users skip
     * the call and count as success. Type 1 also accepts 1200 and type 2 accepts 1201 as success.
     * Example: type 1 with reply 1201 is thrown with code 1201. Any exception from the whitelist
     * lookup or the VacUtil call is replaced by 9715, and the original exception is not kept.
     */
    public void vac(NetOrderBean netOrderBean, String type) throws Exception {
        String result = "0";

        try {
            if (!this.whiteDao.isWhiteUser(netOrderBean.getUserid(), "tencent")) {
                result = VacUtil.vac(netOrderBean.getUserid(), "88226", "8000656500", type);
                if (result.equals("1200") && type.equals("1")) {
                    result = "0";
                } else if (result.equals("1201") && type.equals("2")) {
                    result = "0";
                }
            }
        } catch (Exception e) {
            throw new BusinessException("9715", "vac操作异常", new String[0]);
        }

        if (!result.equals("0")) {
            throw new BusinessException(result, "vac计费失败", new String[0]);
        }
    }

    /**
     * Writes the pre-order row for a diverted order and always records the outcome as a log row
     * under channel vacpreorder and a JSON line of type 2. It rejects with 9905 when the pre-order
     * row is already ordered, and with 9907 when the new order stamp is earlier than the stored
     * pre-order cancel stamp. The exception is rethrown after its code is captured.
     */
    public void preOrder(NetOrderBean netOrderBean) throws Exception {
        String errorcode = "0";
        String errorinfo = "";

        try {
            NetOrderBean preOrderBean = this.preOrderDao.existUser(netOrderBean.getUserid(), netOrderBean.getCpid(), netOrderBean.getSpid());
            if (preOrderBean != null && preOrderBean.getStatus().equals("0") && netOrderBean.getStatus().equals("0")) {
                throw new BusinessException("9905", "腾讯20元产品，已预订购", new String[0]);
            }

            if (preOrderBean != null && preOrderBean.getStatus().equals("1") && netOrderBean.getStatus().equals("0") && NumberUtils.toLong(netOrderBean.getOrdertimestr()) < NumberUtils.toLong(preOrderBean.getCanceltimestr())) {
                throw new BusinessException("9907", "腾讯20元产品，预订购晚于本地预退订", new String[0]);
            }

            this.preOrderDao.order(netOrderBean);
        } catch (Exception e) {
            if (e instanceof BusinessException) {
                errorcode = ((BusinessException)e).getCode();
                errorinfo = e.getMessage();
            } else {
                errorcode = "8000";
                errorinfo = "系统错误";
            }

            throw e;
        } finally {
            // The channel is switched only for the log row; afterwards it is set to vac, not to
            // the value it had before.
            netOrderBean.setOrderchannel("vacpreorder");
            this.saveNetLog(netOrderBean, errorcode, errorinfo);
            netOrderBean.setOrderchannel("vac");
            Map<String, String> map = new HashMap();
            map.put("userid", netOrderBean.getUserid());
            if (netOrderBean != null) {
                map.put("cpid", netOrderBean.getCpid());
                map.put("spid", netOrderBean.getSpid());
            }

            map.put("errorcode", errorcode);
            map.put("errorinfo", errorinfo);
            map.put("type", "2");
            this.logger.info(JsonUtil.objectToJson(map));
        }

    }

    /**
     * Cancels the pre-order row for the incoming cpid, spid and user. It rejects with 9905 when no
     * row exists or the row is already cancelled, and with 9907 when the cancel stamp is earlier
     * than the stored order stamp. Example: order stamp 500 with cancel stamp 499 throws 9907,
     * while 500 passes.
     */
    public void preCancel(NetOrderBean netOrderBean, int isgo) throws Exception {
        String errorcode = "0";
        String errorinfo = "";

        try {
            NetOrderBean preOrderBean = this.preOrderDao.existUser(netOrderBean.getUserid(), netOrderBean.getCpid(), netOrderBean.getSpid());
            if (preOrderBean == null) {
                throw new BusinessException("9905", "无预订购，不能退订", new String[0]);
            }

            if (preOrderBean != null && preOrderBean.getStatus().equals("1") && netOrderBean.getStatus().equals("1")) {
                throw new BusinessException("9905", "腾讯20元产品，已预退订", new String[0]);
            }

            if (preOrderBean != null && preOrderBean.getStatus().equals("0") && netOrderBean.getStatus().equals("1") && NumberUtils.toLong(netOrderBean.getCanceltimestr()) < NumberUtils.toLong(preOrderBean.getOrdertimestr())) {
                throw new BusinessException("9907", "腾讯20元产品，预退订早于本地预订购", new String[0]);
            }

            this.preOrderDao.cancel(netOrderBean);
        } catch (Exception e) {
            if (e instanceof BusinessException) {
                errorcode = ((BusinessException)e).getCode();
                errorinfo = e.getMessage();
            } else {
                errorcode = "8000";
                errorinfo = "系统错误";
            }

            // with isgo != 0 the failure is only logged
            if (isgo == 0) {
                throw e;
            }
        } finally {
            // "vacprecancel" is used for the log row, then the received cancel channel is restored.
            String cancelchannel = netOrderBean.getCancelchannel();
            netOrderBean.setCancelchannel("vacprecancel");
            this.saveNetLog(netOrderBean, errorcode, errorinfo);
            netOrderBean.setCancelchannel(cancelchannel);
            Map<String, String> map = new HashMap();
            map.put("userid", netOrderBean.getUserid());
            if (netOrderBean != null) {
                map.put("cpid", netOrderBean.getCpid());
                map.put("spid", netOrderBean.getSpid());
            }

            map.put("errorcode", errorcode);
            map.put("errorinfo", errorinfo);
            map.put("type", "1");
            this.logger.info(JsonUtil.objectToJson(map));
        }

    }

    /**
     * Maps the notification onto a NetOrderBean. Orderstatus 0 becomes status 0 with the order
     * time and order channel; any other value becomes status 1 with the cancel time and cancel
     * channel, so only one of the two times is set. The time must match yyyyMMddHHmmss or
     * DateUtils.parseDate throws, which handle reports as 8000 with no log row. Channels vac and
     * vacnewfile both become vac, and others are kept.
     */
    public NetOrderBean getNetOrderInfo(VacOrderBean vacOrderBean) throws Exception {
        NetOrderBean netOrderBean = new NetOrderBean();
        netOrderBean.setUserid(vacOrderBean.getUserid());
        netOrderBean.setCpid(vacOrderBean.getCpid());
        netOrderBean.setSpid(vacOrderBean.getSpid());
        netOrderBean.setProvince(vacOrderBean.getProvince());
        netOrderBean.setArea(vacOrderBean.getArea());
        netOrderBean.setChannel2(vacOrderBean.getChannel2());
        netOrderBean.setStaffid(vacOrderBean.getStaffid());
        netOrderBean.setDepartid(vacOrderBean.getDepartid());
        if (vacOrderBean.getOrderstatus().equals("0")) {
            netOrderBean.setStatus("0");
            netOrderBean.setOrdertime(DateUtils.parseDate(vacOrderBean.getOrdertime(), new String[]{"yyyyMMddHHmmss"}));
            if (!"vacnewfile".equals(vacOrderBean.getChannel()) && !"vac".equals(vacOrderBean.getChannel())) {
                netOrderBean.setOrderchannel(vacOrderBean.getChannel());
            } else {
                netOrderBean.setOrderchannel("vac");
            }

            netOrderBean.setOrderstatus(NetOrderBean.VAC_ORDER);
        } else {
            netOrderBean.setStatus("1");
            netOrderBean.setCanceltime(DateUtils.parseDate(vacOrderBean.getCanceltime(), new String[]{"yyyyMMddHHmmss"}));
            if (!"vacnewfile".equals(vacOrderBean.getChannel()) && !"vac".equals(vacOrderBean.getChannel())) {
                netOrderBean.setCancelchannel(vacOrderBean.getChannel());
            } else {
                netOrderBean.setCancelchannel("vac");
            }

            netOrderBean.setOrderstatus(NetOrderBean.VAC_CANCEL_ORDER);
        }

        return netOrderBean;
    }

    /**
     * Records the order in the activity table, keyed by cpid, spid, user and an activity type (11
     * for spid 101, 6 otherwise, matching getBusBean), and throws 9030 when no activity config
     * matches. A new user gets an inserted row. An existing row must be cancelled (orderstatus not
     * 0), with a cancel stamp not later than the new order stamp; it is then updated in place,
     * keeping its vip fields.
     */
    public void activite(NetOrderBean netOrderBean) throws Exception {
        ActivityConfigBean activityConfigBean = this.activityConfigDao.findByCallerhead(netOrderBean.getCpid(), netOrderBean.getSpid(), "");
        if (activityConfigBean == null) {
            throw new BusinessException("9030", "非活动产品或者活动结束", new String[0]);
        } else {
            OrderBean oldbean = this.vacActiveDao.existUser(netOrderBean.getUserid(), netOrderBean.getCpid(), netOrderBean.getSpid(), netOrderBean.getSpid().equals("101") ? "11" : "6");
            if (oldbean == null) {
                this.vacActiveDao.insertBeans(this.getBusBean(netOrderBean, (OrderBean) null));
            } else {
                if (oldbean.getOrderstatus().equals("0")) {
                    throw new BusinessException("9031", "腾讯20元产品,活动表已订购", new String[0]);
                }

                if (NumberUtils.toLong(oldbean.getCanceltime()) > NumberUtils.toLong(netOrderBean.getOrdertimestr())) {
                    throw new BusinessException("9032", "腾讯20元产品,活动表退订>订购", new String[0]);
                }

                netOrderBean.setId(oldbean.getId());
                this.vacActiveDao.update(this.getBusBean(netOrderBean, oldbean));
            }

        }
    }

    /**
     * Creates one billing-period row per user, product and month, where the month is the first six
     * characters of the order stamp. An existing row for that month skips creation, and only
     * status 0 creates one. isfirstmonth is 1 when the product's direction type is 3, else empty.
     * Every exception, including a null or short order stamp, is printed and logged and never
     * reaches order.
     */
    private void handAccount(NetOrderBean netOrderBean) throws Exception {
        try {
            OrderBean orderBean = getBusBean(netOrderBean, null);
            String monthtime = orderBean.getOrdertime().substring(0,6);
            Integer count = comOrderService.findAccount(orderBean.getUserid(),orderBean.getSpid(),orderBean.getCpid(),orderBean.getActiveType(),monthtime);
            if (count > 0){
                logger.info("该月已生成账期数据"+orderBean.getUserid()+"=="+orderBean.getSpid()+"=="+monthtime);
            }else if (netOrderBean.getStatus().equals("0")){
                logger.info("订购生成账期开始"+orderBean.getUserid());
                String directype = comOrderService.getDirectype(orderBean.getSpid());
                VipAccountBean vipaccount = new VipAccountBean();
                vipaccount.setActivitytype(orderBean.getActiveType()+"");
                vipaccount.setUserid(orderBean.getUserid());
                vipaccount.setCpid(orderBean.getCpid());
                vipaccount.setSpid(orderBean.getSpid());
                vipaccount.setIsfirstmonth(("3".equals(directype) ? "1" : ""));
                vipaccount.setMonthtime(monthtime);
                comOrderService.insertVipAccount(vipaccount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("生成账期失败"+netOrderBean+"==>"+e.getMessage());
            log.info("生成账期失败"+netOrderBean+"==>"+e.getMessage());
        }
    }

    /**
     * Marks the activity row cancelled, rejecting with 9030 for no activity config, 9035 for no
     * row, 9031 when already cancelled and 9032 when the stored order stamp is later than the
     * cancel stamp. Example: stored 500 with cancel 499 throws 9032, while 500 passes. No old bean
     * is passed, so vip fields are not set on the update bean.
     */
    public void cancelActivite(NetOrderBean netOrderBean) throws Exception {
        ActivityConfigBean activityConfigBean = this.activityConfigDao.findByCallerhead(netOrderBean.getCpid(), netOrderBean.getSpid(), "");
        if (activityConfigBean == null) {
            throw new BusinessException("9030", "非活动产品或者活动结束", new String[0]);
        } else {
            OrderBean oldbean = this.vacActiveDao.existUser(netOrderBean.getUserid(), netOrderBean.getCpid(), netOrderBean.getSpid(), netOrderBean.getSpid().equals("101") ? "11" : "6");
            if (oldbean == null) {
                throw new BusinessException("9035", "腾讯20元产品,活动表无订购", new String[0]);
            } else if (oldbean.getOrderstatus().equals("1")) {
                throw new BusinessException("9031", "腾讯20元产品,活动表已退订", new String[0]);
            } else if (NumberUtils.toLong(oldbean.getOrdertime()) > NumberUtils.toLong(netOrderBean.getCanceltimestr())) {
                throw new BusinessException("9032", "腾讯20元产品,活动表订购>退订", new String[0]);
            } else {
                netOrderBean.setId(oldbean.getId());
                this.vacActiveDao.cancelUpdate(this.getBusBean(netOrderBean, (OrderBean)null));
            }
        }
    }

    /**
     * Copies the net order into an activity OrderBean. The id comes from the net order, so callers
     * copy it from the existing row first. Activity type is 11 for spid 101 and 6 otherwise, and
     * vip status and time are copied only when an old row is given.
     */
    public OrderBean getBusBean(NetOrderBean netOrderBean, OrderBean oldbean) {
        OrderBean bean = new OrderBean();
        bean.setId(netOrderBean.getId());
        bean.setUserid(netOrderBean.getUserid());
        bean.setCpid(netOrderBean.getCpid());
        bean.setSpid(netOrderBean.getSpid());
        bean.setProvince(netOrderBean.getProvince());
        bean.setArea(netOrderBean.getArea());
        bean.setOrdertime(netOrderBean.getOrdertimestr());
        bean.setChannel(netOrderBean.getOrderchannel());
        bean.setCanceltime(netOrderBean.getCanceltimestr());
        if (netOrderBean.getSpid().equals("101")) {
            bean.setActiveType(11);
        } else {
            bean.setActiveType(6);
        }

        if (oldbean != null) {
            bean.setVipstatus(oldbean.getVipstatus());
            bean.setViptime(oldbean.getViptime());
        }

        return bean;
    }

    /**
     * Posts an order (type 0) or cancel message as JSON to the URL stored under dictionary key
     * mqReciveUrl. Failures are printed and swallowed, so the caller continues.
     */
    public void inserOrderMq(NetOrderBean netOrderBean, String type) {
        try {
            Map<String, String> map = new HashMap();
            map.put("userid", netOrderBean.getUserid());
            map.put("cpid", netOrderBean.getCpid());
            map.put("spid", netOrderBean.getSpid());
            if (type.equals("0")) {
                map.put("status", "0");
                map.put("ordertime", netOrderBean.getOrdertimestr());
                map.put("channel", netOrderBean.getOrderchannel());
            } else {
                map.put("status", "1");
                map.put("canceltime", netOrderBean.getCanceltimestr());
                map.put("channel", netOrderBean.getCancelchannel());
            }

            map.put("type", "vacorder");
            URLUtil.post(this.dictionaryDao.getValue("mqReciveUrl"), JsonUtil.objectToJson(map));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the SMS notice message to the same URL, but only for one fixed cpid. Type 0 sends
     * style 7 with tran_succ, and anything else sends style 8 with cancel_succ; failures are
     * printed and swallowed.
     */
    public void inserSmstMq(NetOrderBean netOrderBean, String type) {
        try {
            if (netOrderBean.getCpid().equals("tencent")) {
                Map<String, String> map = new HashMap();
                map.put("userid", netOrderBean.getUserid());
                map.put("cpid", netOrderBean.getCpid());
                map.put("spid", netOrderBean.getSpid());
                map.put("result", "0");
                map.put("channel", "");
                if (type.equals("0")) {
                    map.put("style", "7");
                    map.put("busiType", "tran_succ");
                } else {
                    map.put("style", "8");
                    map.put("busiType", "cancel_succ");
                }

                map.put("times", "");
                map.put("orderType", "");
                map.put("type", "cssms");
                map.put("staffid", netOrderBean.getStaffid());
                URLUtil.post(this.dictionaryDao.getValue("mqReciveUrl"), JsonUtil.objectToJson(map));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts one order log row; status must be numeric for Integer.valueOf, and getNetOrderInfo
     * only ever sets 0 or 1. Status 0 logs the order channel and anything else the cancel channel.
     * That is why preOrder changes the order channel and preCancel the cancel channel to get their
     * own channel into the row. SQLExceptions propagate to the caller.
     */
    public void saveNetLog(NetOrderBean orderInfo, String errorcode, String errorinfo) throws SQLException {
        OrderLog orderLog = new OrderLog();
        orderLog.setApptype(orderInfo.getApptype());
        orderLog.setOrderstatus(orderInfo.getOrderstatus());
        orderLog.setStatus(Integer.valueOf(orderInfo.getStatus()));
        orderLog.setCpid(orderInfo.getCpid());
        orderLog.setIsexperience(orderInfo.getIsexperience());
        orderLog.setOrdertype(orderInfo.getOrdertype());
        orderLog.setProvince(orderInfo.getProvince());
        orderLog.setArea(orderInfo.getArea());
        orderLog.setSpid(orderInfo.getSpid());
        orderLog.setUserid(orderInfo.getUserid());
        orderLog.setErrorcode(errorcode);
        orderLog.setErrorinfo(errorinfo);
        if (orderInfo.getStatus().equals("0")) {
            orderLog.setChannel(orderInfo.getOrderchannel());
        } else {
            orderLog.setChannel(orderInfo.getCancelchannel());
        }

        this.netOrderDao.addOrderLog(orderLog);
    }
}
