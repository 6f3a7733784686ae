/*
 * Handles subscribe (status "0") and cancel requests for products whose billing takes effect next
 * month, using a staging table alongside the formal order-relation table. Two dictionary-driven
 * JSON maps can rewrite an order's cpid and spid, and hasNextMonthBusi reports whether a product
 * has rows from the DAO's qryAopConf. process reads the formal row and the staging row, and picks
 * a branch from their STATUS, SYNCSTATUS and time columns. Each branch either writes to staging,
 * cancels in the formal table or throws VideoException. The finally block of process writes every
 * outcome to the "nextMonthEffect" logger, and to the log table unless syncstatus is "5".
 */
package com.meltano.process.service.videoprocess;

import com.alibaba.fastjson.JSONObject;
import com.meltano.process.bean.videoprocess.OrderBean;
import com.meltano.process.bean.videoprocess.OrderLog;
import com.meltano.process.dao.videoprocess.DictionaryDao;
import com.meltano.process.dao.videoprocess.NextMonthEffectDao;
import com.meltano.process.dao.videoprocess.OrderDao;
import com.meltano.process.exception.VideoException;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

public class NextMonthEffectService {

  private static Logger log = Logger.getLogger("nextMonthEffect");

  /**
   * Shared instance created when the class loads and returned by getInstance; the service holds no
   * per-request state, so one instance serves all callers.
   */
  private static NextMonthEffectService instance = new NextMonthEffectService();

  public static NextMonthEffectService getInstance() {
    return instance;
  }
  /**
   * Fetched once per service instance and reused by every method, including saveLog.
   */
  private NextMonthEffectDao nextMonthEffectDao = NextMonthEffectDao.getInstance();
  /**
   * 替换计费点
   * @param orderBean
   * @throws Exception
   */
  public void replaceSameVacSpid(OrderBean orderBean) throws Exception {
    // The dictionary value is a JSON object keyed by the order's current spid, each value written
    // as "cpid#spid"; e.g. {"A":"C1#S2"} turns an order with spid A into cpid C1, spid S2, and
    // other spids are left untouched.
    String spids = DictionaryDao.getInstance().getValue("sameVacproductidRepSpids");
    //key=>spid,value=>cpid#spid
    if (!StringUtils.isEmpty(spids) && spids.trim().length() != 0) {
      JSONObject jsonSpids = JSONObject.parseObject(spids);
      String replaceSpid = jsonSpids.getString(orderBean.getSpid());
      if (!StringUtils.isEmpty(replaceSpid)) {
        log.info("相同计费点SPID替换=>" + orderBean.getUserid() + "替换前" + orderBean.getCpid() + ":" + orderBean.getSpid());
        // The mapped value must hold a "#" with the cpid before it and the spid after it; both
        // parts are taken from the same string, so the pair always changes together.
        orderBean.setCpid(replaceSpid.split("#")[0]);
        orderBean.setSpid(replaceSpid.split("#")[1]);
        log.info("相同计费点SPID替换=>" + orderBean.getUserid() + "替换后" + orderBean.getCpid() + ":" + orderBean.getSpid());
      }
    }
  }


  /**
   * 替换计费点
   * @param orderBean
   * @param accept_time
   * @param start_date
   * @throws Exception
   */
  public void replaceSpid(OrderBean orderBean,Date accept_time,Date start_date) throws Exception {
    // Same "cpid#spid" map format as replaceSameVacSpid but a separate dictionary key, and the
    // rewrite only happens when the order and effect months straddle the current month.
    String spids = DictionaryDao.getInstance().getValue("nextMonthEffectRepSpids");
    //key=>spid,value=>cpid#spid
    if (!StringUtils.isEmpty(spids) && spids.trim().length() != 0) {
      JSONObject jsonSpids = JSONObject.parseObject(spids);
      // Months are compared as yyyyMM integers, which keeps calendar order across years: 202312 <
      // 202401. The current month comes from the system clock at call time.
      String currmonth = DateFormatUtils.format(new Date(), "yyyyMM");

      String replaceSpid = jsonSpids.getString(orderBean.getSpid());
      if (!StringUtils.isEmpty(replaceSpid)) {
        boolean res = false;
        // Subscribe and cancel branches apply the same test. Example with current month 202405:
        // accepted in 202405 and starting 202406 matches the first case; accepted 202404 and
        // starting 202405 matches the second; accepted and starting both in 202405 matches
        // neither, so the spid stays.
        if ("0".equals(orderBean.getStatus())) { //0 订购 1退订
          String ordermonth = DateFormatUtils.format(accept_time, "yyyyMM");
          String effectmonth = DateFormatUtils.format(start_date, "yyyyMM");
          //本月订购，次月生效
          if (Integer.parseInt(ordermonth) == Integer.parseInt(currmonth) && Integer.parseInt(effectmonth) > Integer.parseInt(currmonth)) {
            res = true;
          } else if (Integer.parseInt(effectmonth) == Integer.parseInt(currmonth) && Integer.parseInt(ordermonth) < Integer.parseInt(currmonth)) {
            //上月订购，本月生效
            res = true;
          }
        } else {
          String cancelmonth = DateFormatUtils.format(accept_time, "yyyyMM");
          String effectmonth = DateFormatUtils.format(start_date, "yyyyMM");
          if (Integer.parseInt(cancelmonth) == Integer.parseInt(currmonth) && Integer.parseInt(effectmonth) > Integer.parseInt(currmonth)) {
            res = true;
          } else if (Integer.parseInt(effectmonth) == Integer.parseInt(currmonth)
              && Integer.parseInt(cancelmonth) < Integer.parseInt(currmonth)) {
            res = true;
          }
        }
        if (res) {
          log.info("次月生效SPID替换=>" + orderBean.getUserid() + "替换前" + orderBean.getCpid() + ":" + orderBean.getSpid());
          orderBean.setCpid(replaceSpid.split("#")[0]);
          orderBean.setSpid(replaceSpid.split("#")[1]);
          log.info("次月生效SPID替换=>" + orderBean.getUserid() + "替换后" + orderBean.getCpid() + ":" + orderBean.getSpid());
        }
      }
    }
  }

  /**
   * Only the exact dictionary value "off" disables the check; a missing or any other value goes on
   * to the configuration query, and any returned row makes the result true.
   */
  public boolean hasNextMonthBusi(OrderBean orderBean) throws Exception {
    boolean res = false;
    String nextMonthBusiSwitch = DictionaryDao.getInstance().getValue("nextMonthBusiSwitch");
    if ("off".equals(nextMonthBusiSwitch)) {
      return res;
    }
    List<HashMap> dataList = nextMonthEffectDao.qryAopConf(orderBean);
    if (dataList != null && dataList.size() > 0) {
      res = true;
    }
    return res;
  }

  /**
   * 推送次月生效
   */
  public  void process(OrderBean orderBean)throws Exception{

    // Any channel other than the two FTP names is treated as the default CAP channel.
    String operchannel="CAP";//默认是cap方式
    if("jyptftp".equals(orderBean.getChannel())){
      operchannel="jyptftp";
    }else if("kcftp".equals(orderBean.getChannel())){
      operchannel="kcftp";
    }
    // Collects the looked-up rows, the final order state and the result so the finally block can
    // write one summary log line.
    HashMap logMap = new HashMap();
    String errorcode = "";
    String errorinfo = "";
    try{
      // Only the first row of each query is used; no rows leaves the map null, which the branches
      // treat the same as an empty map.
      List<HashMap> orderProList =  nextMonthEffectDao.findOrderRela(orderBean);
      HashMap orderProMap =null;
      if(orderProList!=null&&orderProList.size()>0) {
        orderProMap = orderProList.get(0);
      }
      List<HashMap>   orderNmaList = nextMonthEffectDao.qryNmaOrder(orderBean);
      HashMap orderNmaMap = null;
      if(orderNmaList!=null&&orderNmaList.size()>0) {
        orderNmaMap = orderNmaList.get(0);
      }
      logMap.put("orderProMap", orderProMap);
      logMap.put("orderNmaMap", orderNmaMap);
      //订购
      if("0".equals(orderBean.getStatus())) {
        // A formal row already in subscribed state rejects any new subscription before the staging
        // table is consulted.
        if(orderProMap!=null&&"0".equals(orderProMap.get("STATUS"))){
          throw new VideoException("1", "您已订购，请不要重复订购！");
        }
        // No staging row: with no formal row the order goes straight to staging with syncstatus
        // "1"; with a formal row, which here is not subscribed, the new order time must be
        // strictly later than its CANCELTIME, so equal times are rejected.
        if(orderNmaMap==null||orderNmaMap.size()==0){//中间表无数据
          
          if(orderProMap==null||orderProMap.size()==0) {
            if(!"H5".equals(operchannel)) {
              orderBean.setSyncstatus("1");//设置中间表订购状态
              nextMonthEffectDao.nmaOrder(orderBean);
              errorinfo = "正式表无数据， 中间表无数据，添加订购关系到中间表";
            }
          }else{
            if(!"H5".equals(operchannel)) {
              if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderProMap.get("CANCELTIME"))){
                throw new VideoException("1", "订购失败，订购时间小于或等于本地退订时间");
              }
              orderBean.setSyncstatus("1");//设置中间表订购状态
              nextMonthEffectDao.nmaOrder(orderBean);
              errorinfo = "正式表为退订状态，此次订购时间大于正式表的退订时间，添加订购关系到中间表";
            }
          }
        }else{
          // Staging row subscribed: its SYNCSTATUS must be "0", otherwise it has not reached the
          // formal table yet and the request fails; then the order time must exceed the staging
          // ORDERTIME and, when a formal row exists, its CANCELTIME too.
          if("0".equals(orderNmaMap.get("STATUS"))){
            if(orderProMap!=null&&orderProMap.size()>0){
              if(!"0".equals(orderNmaMap.get("SYNCSTATUS"))) {
                throw new VideoException("1", "订购失败，用户中间表已订购且暂未同步到正式表");
              }
              if(!"H5".equals(operchannel)) {
                if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderNmaMap.get("ORDERTIME"))||
                    Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderProMap.get("CANCELTIME"))){
                  throw new VideoException("1", "订购失败，订购时间小于或等于本地退订时间或者小于或等于中间表订购时间。");
                }
                orderBean.setSyncstatus("1");
                nextMonthEffectDao.nmaOrder(orderBean);
                errorinfo = "正式表为退订状态，中间表有数据且已同步，此次订购时间是否大于中间表的订购时间且大于订购关系表的退订时间，更新中间表为订购状态";
              }
            }else{
              if(!"0".equals(orderNmaMap.get("SYNCSTATUS"))) {
                throw new VideoException("1", "订购失败，用户中间表已订购且暂未同步到正式表。");
              }
              if(!"H5".equals(operchannel)) {
                if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderNmaMap.get("ORDERTIME"))){
                  throw new VideoException("1", "订购失败，订购时间小于或等于中间表订购时间。");
                }
                orderBean.setSyncstatus("1");
                nextMonthEffectDao.nmaOrder(orderBean);
                errorinfo = "正式表无数据，中间表有数据且已同步，此次订购时间是否大于中间表的订购时间，更新中间表为订购状态";
              }
            }
          }else{
            // Staging row cancelled: the order time must exceed the staging CANCELTIME, and also
            // the formal CANCELTIME when a formal row exists.
            if(!"H5".equals(operchannel)) {
              if(orderProMap!=null&&orderProMap.size()>0){
                if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderNmaMap.get("CANCELTIME"))||
                    Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderProMap.get("CANCELTIME"))){
                  throw new VideoException("1", "订购失败，订购时间小于或等于中间表退订时间或者小于或等于正式表的退订时间。");
                }
                orderBean.setSyncstatus("1");
                nextMonthEffectDao.nmaOrder(orderBean);
                errorinfo = "正式表是退订状态，中间表为退订状态，此次订购时间是否大于中间表的退订时间且大于订购关系表的退订时间，更新中间表为订购状态";
              }else{
                if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderNmaMap.get("CANCELTIME"))){
                  throw new VideoException("1", "订购失败，订购时间小于或等于中间表退订时间或者小于或等于正式表的退订时间。");
                }
                orderBean.setSyncstatus("1");//设置中间表订购状态
                nextMonthEffectDao.nmaOrder(orderBean);
                errorinfo = "正式表无数据， 中间表为退订且此次订购时间是否大于中间表的退订时间，更新中间表为订购状态";
              }
            }
          }
        }
      }else{//退订，需要退订到中间表
        // Computed before any check, so the bean carries the end time even when the cancellation
        // is then rejected and logged.
        orderBean.setEndtime(nextMonthEffectDao.getEndtime(orderBean.getCanceltimestr()));
        // A subscribed formal row is cancelled in the formal table directly instead of staging;
        // syncstatus "5" makes saveLog skip the log table for this path.
        if(orderProMap!=null&&"0".equals(orderProMap.get("STATUS"))){
          if(!"H5".equals(operchannel)) {
            if(Long.parseLong(orderBean.getCanceltimestr())<=Long.parseLong((String) orderProMap.get("ORDERTIME"))){//退订时间小于等于本地定购时间
              throw new VideoException("1", "退订失败，退订时间小于或等于本地订购时间");
            }else{
              orderBean.setSyncstatus("5");//同步状态为5时不写日志
              orderBean.setStatus("1");//退订状态
              orderBean.setOrderstatus(OrderBean.VAC_CANCEL_ORDER);//退订到正式表后，正式表的状态
              OrderDao.getInstance().cancelOrder(orderBean);
              errorinfo = "正式订购关系表为订购状态，正式订购关系表执行退订";
            }
          }
        }else{
          // Otherwise a subscribed staging row is required; the two messages only tell apart
          // whether a formal row exists.
          if(orderNmaMap==null||orderNmaMap.size()<=0){
            if(orderProMap==null||orderProMap.size()<=0){
              throw new VideoException("1", "退订失败，正式订购关系表及中间表无订购。");
            }else{
              throw new VideoException("1", "退订失败，正式订购关系表已退订或已失效。");
            }
          }else{
            if(!"0".equals(orderNmaMap.get("STATUS"))){
              throw new VideoException("1", "退订失败，本地表非订购状态且中间表无订购。");
            }else{
              // The cancel time must be strictly later than the staging ORDERTIME and, with a
              // formal row, its CANCELTIME; staging is then cancelled with syncstatus "4".
              if(orderProMap!=null&&orderProMap.size()>0){
                if(!"H5".equals(operchannel)) {
                  if(Long.parseLong(orderBean.getCanceltimestr()) <= Long.parseLong((String) orderNmaMap.get("ORDERTIME"))||
                      Long.parseLong(orderBean.getCanceltimestr()) <= Long.parseLong((String) orderProMap.get("CANCELTIME"))){
                    throw new VideoException("1", "退订失败，退订时间小于或等于中间表的订购时间或者小于正式订购关系表的退订时间。");
                  }else{
                    orderBean.setSyncstatus("4");
                    nextMonthEffectDao.nmaCancel(orderBean);
                    errorinfo = "正式订购关系表为退订或失效状态，中间表为订购状态，中间表执行退订";
                  }
                }
              }else{
                if(!"H5".equals(operchannel)) {
                  if(Long.parseLong(orderBean.getCanceltimestr()) <= Long.parseLong((String) orderNmaMap.get("ORDERTIME"))){
                    throw new VideoException("1", "退订失败，退订时间小于或等于中间表订购时间。");
                  }else{
                    orderBean.setSyncstatus("4");
                    nextMonthEffectDao.nmaCancel(orderBean);
                    errorinfo = "正式订购关系表无订购数据， 中间表为订购状态，中间表执行退订";
                  }
                }
              }

            }
          }
        }
      }
      // Reached only when no branch threw, so "0" marks success in both the log table and the
      // summary line.
      errorcode = "0";
    } catch (Exception e) {
        // A VideoException keeps its own code and message; any other exception is recorded as
        // "8000". Both are rethrown after the finally block logs them, so the caller still sees
        // the failure.
        if (e instanceof VideoException) {
            errorcode = ((VideoException) e).getErrorcode();
            errorinfo = ((VideoException) e).getMessage();
        } else {
            e.printStackTrace();
            errorcode = "8000";
            errorinfo = "处理出现异常，"+e.getMessage();
            log.error(orderBean.getUserid() + "出现异常" + e.getMessage(), e);
        }
        throw e;
    } finally {
        // Runs on success and failure; a saveLog error is caught so it cannot replace the original
        // exception, and is appended to errorinfo so it appears in the summary line.
        try {
            saveLog(orderBean, errorcode, errorinfo);
        } catch (Exception e1) {
            e1.printStackTrace();
            errorinfo = errorinfo + "，写日志出现异常，"+e1.getMessage();
        }
        try {
            // Guarded separately so a serialization error cannot stop the summary line from being
            // written.
            logMap.put("orderBean", JSONObject.toJSON(orderBean));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        logMap.put("errorcode", errorcode);
        logMap.put("errorinfo", errorinfo);
        log.info("NextMonthEffectService=>" + logMap);
    }
  
  }
  /**
   * 记录日志
   * @param orderBean
   * @param errorcode
   * @param errorinfo
   * @throws SQLException
   */
  public void saveLog(OrderBean orderBean, String errorcode, String errorinfo) throws SQLException {
    // In process only the formal-table cancellation sets "5"; those requests are not written to
    // the log table.
    if("5".equals(orderBean.getSyncstatus())) {
      return;
    }
    OrderLog orderLog = new OrderLog();
    orderLog.setApptype(orderBean.getApptype());
    orderLog.setArea(orderBean.getArea());
    orderLog.setChannel(orderBean.getChannel());
    orderLog.setOrderstatus(orderBean.getOrderstatus());
    // status must be a numeric string; on the formal cancellation path it has been set to "1",
    // otherwise it is the caller's value.
    orderLog.setStatus(Integer.parseInt(orderBean.getStatus()));
    orderLog.setCpid(orderBean.getCpid());
    orderLog.setIsexperience(orderBean.getIsexperience());
    orderLog.setOrdertype(orderBean.getOrdertype() + "");
    orderLog.setProvince(orderBean.getProvince());
    orderLog.setArea(orderBean.getArea());
    orderLog.setSpid(orderBean.getSpid());
    orderLog.setUserid(orderBean.getUserid());
    orderLog.setErrorcode(errorcode);
    orderLog.setErrorinfo(errorinfo);
    nextMonthEffectDao.addNmaOrderLog(orderLog);
  }
  
  
  
}
