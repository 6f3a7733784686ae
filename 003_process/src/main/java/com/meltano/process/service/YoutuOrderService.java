/*
 * Processes one order event for a user in a configured activity. getOrderInfo condenses the user's
 * order and cancel messages inside the activity window into a status, times and channels on the
 * incoming bean. handle then inserts or updates the user's activity record, carrying VIP state
 * over from the stored record and a flow-grant flag from setFlowstatus. After that, the flow-grant
 * record is inserted or updated when the order time falls in the configured grant window; outside
 * it, a cancellation can still update a grant record until a configured expiry time. getOrderInfo
 * must run before setFlowstatus and hasActivityDate, because they read the ordertime and
 * orderstatus it writes.
 */
package com.meltano.process.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.ActivityConfigBean;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.YoutuActiveDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring creates one shared instance with the DAOs below injected. No per-call state is kept in
 * fields, and the methods work on the OrderBean passed in, which handle and getOrderInfo change in
 * place.
 */
@Component
public class YoutuOrderService {

    /**
     * Errors that the helpers below catch and swallow are written here with the user id, after
     * their stack trace is printed.
     */
    private Logger log = Logger.getLogger("recivemq");

    @Autowired
    private YoutuActiveDao youtuActiveDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private ActivityConfigDao activityConfigDao;

    /**
     * 业务处理方法
     *
     * @param orderBean 订单信息
     *
     * @throws Exception 异常信息
     */
    public void handle( OrderBean orderBean ) throws Exception {

        // 查询用户记录
        OrderBean activityOrderBean = this.youtuActiveDao.existUser(orderBean.getUserid(), orderBean.getCpid(), orderBean.getSpid(), "" + orderBean.getActiveType());

        // 不存在用户记录，保存用户记录信息
        if(activityOrderBean == null) {

            // 获取用户的订单数据 order信息
            orderBean = getOrderInfo(orderBean);

            // 设置是否允许赠送流量标记
            orderBean = setFlowstatus( orderBean, activityOrderBean );

            // 获取用户开通记录ID
            String id = this.youtuActiveDao.getId();

            // 设置用户开通记录信息
            orderBean.setId( id );

            // 保存用户开通记录信息
            this.youtuActiveDao.insertBeans( orderBean );

        }
        // 存在用户记录，更新用户记录信息
        else {
            // 获取用户的订单数据 order信息
            orderBean = getOrderInfo(orderBean);

            // 获取用户的会员数据 vip信息
            OrderBean vipOrderBean = getVipInfo(activityOrderBean);

            // Only the VIP status and time come from getVipInfo, because the other fields were
            // just rebuilt from the order messages. The stored record's id is then copied so the
            // update carries it.
            orderBean.setVipstatus(vipOrderBean.getVipstatus());
            orderBean.setViptime(vipOrderBean.getViptime());

            // 设置用户开通记录信息
            orderBean.setId( activityOrderBean.getId() );

            // 设置是否允许赠送流量标记
            orderBean = setFlowstatus( orderBean, activityOrderBean );

            // 更新开通记录
            this.youtuActiveDao.update( orderBean );
        }

        // 判断用户的订购时间，是否在赠送流量时间段内 flowSendStartTime 、flowSendEndTime
        if( hasActivityDate( orderBean ) ) {

            // 查询是否存在流量赠送记录
            OrderBean flowBean = this.youtuActiveDao.existFlowRec( orderBean );

            // 不存在赠送记录，订购状态为0，直接保存赠送记录信息
            if( flowBean == null && "0".equals(orderBean.getOrderstatus())) {

                // 保存流量赠送记录信息
                this.youtuActiveDao.insertFlowRec( orderBean );
            }
            // 不存在赠送记录，赠送流量标记为1，直接保存赠送记录信息
            else if( flowBean == null && "1".equals(orderBean.getFlowstatus())) {

                // 保存流量赠送记录信息
                this.youtuActiveDao.insertFlowRec( orderBean );
            }

            //存在赠送记录，orderstatus="1"把赠送记录置为退订1
            else if( flowBean != null && "0".equals(flowBean.getOrderstatus()) && "1".equals( orderBean.getOrderstatus() ) ) {

                // 获取赠送记录唯一ID
                orderBean.setId( flowBean.getId() );

                // 更新流量赠送记录信息
                this.youtuActiveDao.updateFlowRec( orderBean );
            }
        }
        // 不在赠送时间段内，更新过期的赠送记录
        else {
            // Errors inside are logged and swallowed, so handle finishes even if this late update
            // fails; the returned value is ignored.
            this.updateExpireFlowRec( orderBean );
        }
    }

    /**
     * 不在赠送时间段内，判断是否存在过期流量赠送记录，如果存在，更新该赠送记录
     *
     * @param orderBean 订单信息
     *
     * @return 固定为false
     */
    private boolean updateExpireFlowRec( OrderBean orderBean ) {

        boolean result = false;

        // Only cancellations are considered. The current time is formatted as a 14-digit
        // yyyyMMddHHmmss number and the configured expiry for the spid is subtracted from it. A
        // difference of zero or less means the expiry has not passed, so the stored expiry must
        // use the same 14-digit layout. An empty or missing expiry skips the update.
        try {

            // 订购状态为"1"，退订的用户
            if("1".equals( orderBean.getOrderstatus() )) {

                // 获取系统时间
                Date date = new Date();

                // 获取流量赠送过期时间
                String flowOverTime = this.getConfTime(orderBean.getSpid(), "3");

                // 系统时间未超过流量赠送过期时间时，更新赠送记录
                if(flowOverTime != null && !"".equals(flowOverTime.trim())
                    && (NumberUtils.toLong( DateFormatUtils.format( date, "yyyyMMddHHmmss" ) ) - NumberUtils.toLong( flowOverTime.trim() ) <= 0) ) {

                    // 查询是否存在流量赠送记录
                    OrderBean flowBean = this.youtuActiveDao.existExpireFlowRec( orderBean );

                    // The grant record's id overwrites the bean's id, which held the user record
                    // id. The user record was already saved in handle, so only the grant update
                    // uses this id.
                    if(flowBean != null) {

                        // 获取流量唯一赠送ID
                        orderBean.setId( flowBean.getId() );

                        // 更新流量赠送记录
                        this.youtuActiveDao.updateFlowRec( orderBean );
                    }
                }
            }
        } catch(Exception e) {
            // Any failure here, including an SQLException from getConfTime or the DAO, stops at
            // this point and never reaches handle.
            e.printStackTrace();
            this.log.info(orderBean.getUserid() + ": errorinfo=>活动过期后，用户退订时更新记录数据出现异常，" + e.getMessage());
        }

        // Nothing assigns true, so the result is always false.
        return result;
    }

    /**
     * 判断是否在赠送流量活动期限内
     *
     * @param orderBean 订单信息
     *
     * @return 订购时间在活动期限内返回true
     */
    private boolean hasActivityDate( OrderBean orderBean ) {

        boolean result = false;

        // An SQLException from the dictionary is rethrown unchecked. Other failures, such as a
        // non-numeric configured time, are logged and give false.
        try {

            // 获取系统时间
            Date date = new Date();

            // 获取赠送流量开始时间 flowSendStartTime
            String flowStartTime = this.getConfTime(orderBean.getSpid(), "1");

            // 获取赠送流量结束时间  flowSendEndTime
            String flowEndTime = this.getConfTime(orderBean.getSpid(), "2");

            // Both bounds must be configured for the spid; if either is missing or blank, the
            // order counts as outside the window.
            if( (flowStartTime != null && !"".equals(flowStartTime.trim()))
                && (flowEndTime != null && !"".equals(flowEndTime.trim())) ) {

                flowEndTime = flowEndTime.trim();

                // The order time goes through NumberUtils.toLong, which yields 0 for a null or
                // non-numeric value. Both ends are inclusive, so an order time equal to the end
                // time still counts.
                flowStartTime = flowStartTime.trim();

                // 判断订购时间是否位于赠送流量活动期限内
                if( NumberUtils.toLong( orderBean.getOrdertime() ) >= Long.parseLong(flowStartTime)
                    && NumberUtils.toLong( orderBean.getOrdertime() ) <= Long.parseLong(flowEndTime) ) {

                    result = true;
                }
            }
        } catch(SQLException e) {
            // handle lets this propagate, but setFlowstatus catches it in its generic handler and
            // keeps the flag it had already set.
            throw new IllegalStateException(e);
        } catch(Exception e) {
            e.printStackTrace();
            this.log.info(orderBean.getUserid() + ": errorinfo=>判断是否在赠送流量活动期内出现异常，" + e.getMessage());
        }

        return result;
    }

    /**
     * 获取配制的时间信息
     *
     * @param spid   业务代码
     * @param type   类型
     *
     * @return 指定的配制时间
     * @throws SQLException  异常信息
     */
    private String getConfTime( String spid, String type ) throws SQLException {

        // The result is an empty string when the type is not 1, 2 or 3, the dictionary entry is
        // empty, or no item has the spid.
        String res = "";

        String data = "";

        // Type 1 selects the grant start, type 2 the grant end, and type 3 the expiry used for
        // cancellations after the window.
        if("1".equals(type)) {
            data = this.dictionaryDao.getValue("flowSendStartTime");
        }else if("2".equals(type)) {
            data = this.dictionaryDao.getValue("flowSendEndTime");
        }else if("3".equals(type)) {
            data = this.dictionaryDao.getValue("flowSendOverTime");
        }

        if( null != data && !"".equals(data) ) {

            // Example: the value "S1,A|S2,B" with spid S2 splits into "S1,A" and "S2,B". The
            // second item's first field matches, so B is returned untrimmed, and callers trim it.
            String[] array = data.split("\\|");

            // 遍历赠送流量配置
            for( String conf : array ) {

                // SPID一致
                if( spid.equals( conf.split(",")[0] ) ) {

                    // 赠送流量配置时间
                    res = conf.split(",")[1];

                    // The first matching item wins, so a repeated spid later in the list is
                    // ignored.
                    break;
                }
            }
        }
        return res;
    }

    /**
     * 设置是否允许赠送流量标记
     *
     * @param orderBean             订单信息
     * @param activityOrderBean     用户信息
     *
     * @return 订单信息
     * @throws BusinessException    异常信息
     */
    private OrderBean setFlowstatus( OrderBean orderBean, OrderBean activityOrderBean ) throws BusinessException {
        // The flag starts at 8, or at the stored record's own flag for an existing user, so a
        // stored 1 is kept. Each branch below can only set it to 1, and outside the grant window
        // the flag stays as set here.
        try{
            // 设置用户是否赠送流量状态，默认为8
            orderBean.setFlowstatus("8");

            if(activityOrderBean!=null ){
                orderBean.setFlowstatus(activityOrderBean.getFlowstatus());
            }

            // 判断当前操作的订单时间，是否位于赠送流量时间段内
            if( this.hasActivityDate( orderBean ) ) {

                // 赠送流量开始时间 flowSendStartTime
                String flowStartTime = this.getConfTime(orderBean.getSpid(), "1");

                // 赠送流量结束时间  flowSendEndTime
                String flowEndTime = this.getConfTime(orderBean.getSpid(), "2");

                // The bounds are fetched again because some branches compare only the first six
                // characters of each time. The length checks below guard those substring calls.
                if( flowStartTime != null ) {
                    flowStartTime = flowStartTime.trim();
                }

                if(flowEndTime != null) {
                    flowEndTime = flowEndTime.trim();
                }

                // A new user with an active order gets the flag at once. A new user whose records
                // are all cancellations needs the order time's six-character prefix between the
                // start and end prefixes: with prefixes 100001 and 100003, an order prefix of
                // 100002 passes. An existing user still flagged 8 qualifies on an active order. On
                // a cancellation, that user also needs a stored order prefix before the start
                // prefix and a new order prefix inside the range.
                if(activityOrderBean == null && "0".equals(orderBean.getOrderstatus())) {

                    // 设置用户是否赠送流量状态，0 不需要赠送 1 需要赠送
                    orderBean.setFlowstatus("1");
                }
                // 首次开通 且开通时间在时间段内
                else if(activityOrderBean == null && "1".equals( orderBean.getOrderstatus() )
                    && flowStartTime != null && flowStartTime.length() > 6
                    && flowEndTime != null && flowEndTime.length() > 6
                    && orderBean.getOrdertime() != null && orderBean.getOrdertime().length() > 6
                    && Integer.parseInt( orderBean.getOrdertime().substring(0, 6)) >= Integer.parseInt(flowStartTime.substring(0, 6))
                    && Integer.parseInt( orderBean.getOrdertime().substring(0, 6)) <= Integer.parseInt(flowEndTime.substring(0, 6))) {

                    // 设置用户是否赠送流量状态，0 不需要赠送 1 需要赠送
                    orderBean.setFlowstatus("1");
                }
                // 退订 退订时间在赠送时间段内
                else if(activityOrderBean != null && "8".equals(activityOrderBean.getFlowstatus())
                    && "1".equals( orderBean.getOrderstatus() ) && flowStartTime != null
                    && flowStartTime.length() > 6 && flowEndTime != null && flowEndTime.length() > 6
                    && activityOrderBean.getOrdertime() != null && activityOrderBean.getOrdertime().length() > 6
                    && Integer.parseInt(activityOrderBean.getOrdertime().substring(0, 6)) < Integer.parseInt(flowStartTime.substring(0, 6))
                    && orderBean.getOrdertime() != null && orderBean.getOrdertime().length() > 6
                    && Integer.parseInt(orderBean.getOrdertime().substring(0, 6)) >= Integer.parseInt(flowStartTime.substring(0, 6))
                    && Integer.parseInt(orderBean.getOrdertime().substring(0, 6)) <= Integer.parseInt(flowEndTime.substring(0, 6))) {

                    // 设置用户是否赠送流量状态，0 不需要赠送 1 需要赠送
                    orderBean.setFlowstatus("1");
                }
                // 已有用户记录且流量状态为8，当前订购状态为0
                else if(activityOrderBean != null && "8".equals(activityOrderBean.getFlowstatus())
                    && "0".equals(orderBean.getOrderstatus())) {

                    // 设置用户是否赠送流量状态，0 不需要赠送 1 需要赠送
                    orderBean.setFlowstatus("1");
                }
            }

        } catch(Exception e) {
            // On failure the bean is returned with the flag as set so far, so handle still saves
            // the record.
            e.printStackTrace();
            this.log.info(orderBean.getUserid() + ": errorinfo=>设置赠送流量信息出现异常，" + e.getMessage());
        }

        return orderBean;
    }

    /**
     * 获取vip信息
     *
     * @param activityOrderBean     用户信息
     *
     * @return 订单信息
     * @throws BusinessException    异常信息
     */
    private OrderBean getVipInfo( OrderBean activityOrderBean) throws BusinessException {
        // A new bean holds only the VIP status and time; the caller copies just these two fields.
        OrderBean orderBean = new OrderBean();

        // The stored values are kept unless the stored VIP time's first six characters are not the
        // current yyyyMM. The other case that changes them is when both the stored time and
        // vipcontime fall in the current month.
        String vipstatus = activityOrderBean.getVipstatus();
        String viptime = activityOrderBean.getViptime();
        if(StringUtils.isEmpty(viptime)){
            vipstatus= activityOrderBean.getVipstatus();
            viptime= activityOrderBean.getViptime();
        }else if(NumberUtils.toLong( viptime.substring(0,6) ) == NumberUtils.toLong( DateFormatUtils.format(new Date(), "yyyyMM") )){
            // When both the stored VIP time and vipcontime are in the current month, the status
            // becomes 0 and vipcontime becomes the VIP time.
            if(activityOrderBean.getVipcontime()!=null&&NumberUtils.toLong( activityOrderBean.getVipcontime().substring(0,6) ) ==  NumberUtils.toLong( DateFormatUtils.format(new Date(), "yyyyMM") )){
                vipstatus="0";
                viptime= activityOrderBean.getVipcontime();
            }else{
                vipstatus= activityOrderBean.getVipstatus();
                viptime= activityOrderBean.getViptime();
            }
        }else{
            // NumberUtils.toLong turns a non-numeric prefix into 0, which counts as an earlier
            // month. An earlier month sets status 2 with an empty time, unless vipcontime is in
            // the current month.
            if(NumberUtils.toLong( viptime.substring(0,6) ) < NumberUtils.toLong( DateFormatUtils.format(new Date(), "yyyyMM") )){
                if(activityOrderBean.getVipcontime()!=null&&NumberUtils.toLong( activityOrderBean.getVipcontime().substring(0,6) ) ==  NumberUtils.toLong( DateFormatUtils.format(new Date(), "yyyyMM") )){
                    vipstatus= activityOrderBean.getVipstatus();
                    viptime= activityOrderBean.getViptime();
                }else{
                    vipstatus="2";
                    viptime="";
                }
            }else{
                // A stored VIP time in a later month than now propagates out of handle before the
                // user record is updated.
                throw new BusinessException("8010","viptime数据异常");
            }
        }
        orderBean.setVipstatus(vipstatus);
        orderBean.setViptime(viptime);
        return orderBean;
    }

    /**
     * 获取订单信息
     *
     * @param orderBean     用户信息
     *
     * @return 订单信息
     * @throws BusinessException    异常信息
     */
    public OrderBean getOrderInfo( OrderBean orderBean ) throws Exception {
        //查询该用户订购有门户渠道正式报文
        List<NetOrderBean> list = this.youtuActiveDao.findOrder( orderBean.getCpid(), orderBean.getUserid(), orderBean.getSpid() );

        // Status 0 marks an order and status 1 a cancellation; records with any other status are
        // dropped.
        List<NetOrderBean> orderlist = new ArrayList<NetOrderBean>() ;//订购数据
        List<NetOrderBean> cancellist = new ArrayList<NetOrderBean>() ;//退订数据

        //根据cpid,spid,渠道，activeType获取各个活动时间配置

        ActivityConfigBean activityConfigBean = this.activityConfigDao.findByCallerheadtype(orderBean.getCpid(), orderBean.getSpid(),
                orderBean.getProvince(), orderBean.getActiveType() + "");

        if(list!=null&&list.size()>0){
            //过滤出在规定的时间范围内的 订购数据和退订数据
            for(NetOrderBean netOrderBean:list) {
                // Only records whose order time lies between the activity's begin and end time,
                // both inclusive, are kept. That configuration is chosen by cpid, spid, province
                // and activeType.
                if (NumberUtils.toLong(netOrderBean.getOrdertimestr()) >= NumberUtils.toLong(activityConfigBean.getBegintime())
                        && NumberUtils.toLong(netOrderBean.getOrdertimestr()) <= NumberUtils.toLong(activityConfigBean.getEndtime())) {

                    //订购记录
                    if(netOrderBean.getStatus().equals("0")){
                        orderlist.add(netOrderBean);
                    }
                    //退订记录
                    else if(netOrderBean.getStatus().equals("1")){
                        cancellist.add(netOrderBean);
                    }
                }
            }
        }

        // Every field starts empty, so any value a case does not set is written back to the bean
        // as an empty string.
        String orderstatus=""; //1 有退订无订购 0有订购
        String ordertime="";
        String endtime="";
        String canceltime="";
        String orderchannel="";
        String cancelchannel="";
        String effectivetime="";

        //有订购无退订
        if(orderlist.size()>0&&cancellist.size()==0){
            // Only orders: the status is 0, and the earliest order time is kept with that record's
            // channel and effective time.
            orderstatus="0";
            //取最早渠道的订购时间为前推时间
            for(NetOrderBean netOrderBean:orderlist) {
                if(StringUtils.isEmpty(ordertime)){
                    ordertime=netOrderBean.getOrdertimestr();
                }
                // Because the test is <=, a later record with an equal time replaces an earlier
                // one. With order times 300, 200, 200, the third record is chosen. The first
                // record always passes, since its time was just copied.
                if(NumberUtils.toLong(netOrderBean.getOrdertimestr())<=NumberUtils.toLong(ordertime)){
                    ordertime=netOrderBean.getOrdertimestr();
                    orderchannel=netOrderBean.getOrderchannel();
                    effectivetime=netOrderBean.getEffecttimestr();
                }
            }
        }
        //有退订无订购 取最早渠道的订购时间为前推时间 取最晚渠道的退订时间为结束时间 订购状态置为1
        else if(cancellist.size()>0&&orderlist.size()==0){
            // Only cancellations: the status is 1. The order side takes the earliest order time,
            // while the cancel side takes the latest cancel time with that record's end time and
            // cancel channel, so the two sides may come from different records.
            orderstatus="1";
            //获取最早渠道的订购时间为前推时间 ,最晚渠道的退订时间为结束时间
            for(NetOrderBean netOrderBean:cancellist) {
                // The first record seeds every field, so both comparisons below have a starting
                // value.
                if(StringUtils.isEmpty(ordertime)){
                    ordertime=netOrderBean.getOrdertimestr();
                    canceltime=netOrderBean.getCanceltimestr();//以第一条退订记录作为初始值
                    cancelchannel=netOrderBean.getCancelchannel();
                    orderchannel=netOrderBean.getOrderchannel();

                    endtime=netOrderBean.getEndtimestr();
                    effectivetime=netOrderBean.getEffecttimestr();
                }
                //获取最早渠道的订购时间为前推时间
                if(NumberUtils.toLong(netOrderBean.getOrdertimestr())<=NumberUtils.toLong(ordertime)){
                    ordertime=netOrderBean.getOrdertimestr();
                    orderchannel=netOrderBean.getOrderchannel();
                    effectivetime=netOrderBean.getEffecttimestr();
                }
                //取最晚渠道的退订时间为结束时间
                if(NumberUtils.toLong(netOrderBean.getCanceltimestr())>=NumberUtils.toLong(canceltime)){
                    // With cancel times 500, 700, 600, the second record supplies canceltime,
                    // endtime and cancelchannel.
                    canceltime=netOrderBean.getCanceltimestr();
                    endtime=netOrderBean.getEndtimestr();
                    cancelchannel=netOrderBean.getCancelchannel();
                }
            }
        }
        //有订购有退订 取全部订购和退订记录中最早的订购时间
        else if(cancellist.size()>0&&orderlist.size()>0){
            // When orders and cancellations are both present, the status is 0, and end time,
            // cancel time and cancel channel stay empty.
            orderstatus="0";
            orderBean.setCancelchannel(cancelchannel);

            // This loop scans the whole query result instead of the filtered lists, so the
            // earliest order time can come from a record outside the activity window.
            for(NetOrderBean netOrderBean:list) {
                if(netOrderBean.getStatus().equals("0")||netOrderBean.getStatus().equals("1")){
                    if(StringUtils.isEmpty(ordertime)){
                        ordertime=netOrderBean.getOrdertimestr();
                        effectivetime=netOrderBean.getEffecttimestr();
                    }
                    if(NumberUtils.toLong(netOrderBean.getOrdertimestr())<=NumberUtils.toLong(ordertime)){
                        ordertime=netOrderBean.getOrdertimestr();
                        orderchannel=netOrderBean.getOrderchannel();
                        effectivetime=netOrderBean.getEffecttimestr();
                    }
                }
            }
        }
        else{
            // Also reached when the query returns nothing or no record lies within the window,
            // which makes handle fail before writing anything.
            throw new BusinessException("8010","order数据异常");
        }

        //设置订单信息
        orderBean.setEndtime(endtime);
        orderBean.setCanceltime(canceltime);

        orderBean.setOrderstatus(orderstatus);
        orderBean.setOrdertime(ordertime);
        orderBean.setOrderchannel(orderchannel);
        orderBean.setCancelchannel(cancelchannel);
        orderBean.setEffectivetime(effectivetime);
        // The same bean that was passed in is returned, now holding the condensed order data.
        return orderBean;
    }
}
