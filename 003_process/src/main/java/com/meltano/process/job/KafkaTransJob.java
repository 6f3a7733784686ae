/*
 * Moves a subscriber's orders and records from an old number to a new one, using number-change
 * messages read from the kfkchange queue. doProcess runs only when the dictionary value recivemq
 * is 0. It takes up to 500 messages, turns each body into a KfkChangeNumBean through a JSON round
 * trip and passes the list to handle. For each change where the old number has orders, handle
 * copies them to the new number with order and cancels the active old ones with cancnel. For
 * orders with spid 84, it also moves activity data and checks the VAC subscription. Each step
 * writes result codes into a map, and handle logs that map as one JSON line per change.
 */
package com.meltano.process.job;

import com.meltano.process.bean.KfkChangeNumBean;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.bean.VacOrder;
import com.meltano.process.bean.VacOrderItem;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KfkChangeNumDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.process.util.VacUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KafkaTransJob {
	private static Logger logger=Logger.getLogger(KafkaTransJob.class);
	private static Logger log=Logger.getLogger("kfkchange");
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private MessageService messageService;
	@Autowired
	private KfkChangeNumDao KfkChangeNumDao;
	
	public void doProcess() throws Exception{
		// Any value other than 0 leaves the queue unread for this run.
		if(dictionaryDao.getValue("recivemq").equals("0")){
			logger.info("接收kafka换号job启动");
			long beginTime=System.currentTimeMillis();
			List<MessagePipe> list=messageService.reciveBatchMessage("kfkchange", 500);
			logger.info("接收kafka换号花费时间："+(System.currentTimeMillis()-beginTime));
			List<KfkChangeNumBean> listPipe=new ArrayList<KfkChangeNumBean>();
			for(MessagePipe messagePipe:list){
				KfkChangeNumBean kfkChangeNumBean=transBean(messagePipe.getBody());
				listPipe.add(kfkChangeNumBean);
			}
			handle(listPipe);
		}else{
			logger.info("停止接收kafka换号job");
		}
	}
	
	/**
	 * Each change is handled on its own: an exception is logged and the loop goes on, and the
	 * finally block logs whatever the map holds so far.
	 */
	public void handle(List<KfkChangeNumBean> listPipe){
		for(KfkChangeNumBean kfkChangeNumBean:listPipe){
			 Map<String, Object> logMap=new HashMap<String, Object>();
			 logMap.put("userid", kfkChangeNumBean.getUserid());
			 logMap.put("oldUserid", kfkChangeNumBean.getOldUserid());
			try {
				List<NetOrderBean> oldlist=KfkChangeNumDao.queryByUserid(kfkChangeNumBean.getOldUserid());
				logMap.put("oldlist", oldlist.size()+"");
				if(oldlist!=null&&oldlist.size()>0){
					 List<Map<String, Object>> orderlist=order(kfkChangeNumBean,oldlist);
					 logMap.put("neworder", orderlist);
				    List<Map<String, Object>> cancellist=cancnel(oldlist);
					logMap.put("oldcancel", cancellist);
					// handActivity and vacQuery run once for every old order with spid 84, so with
					// several such orders the later results replace the earlier ones in the log
					// map.
					for(NetOrderBean netOrderBean:oldlist){
						if(netOrderBean.getSpid().equals("84")){
							Map<String, Object> activityMap=handActivity(kfkChangeNumBean);
							logMap.put("activityinfo", activityMap);
							Map<String, Object> vacmap=vacQuery(kfkChangeNumBean.getUserid());
							logMap.put("vacHasOrder", vacmap);
						}
					}
				}
			} catch (Exception e) {
				logger.error("", e);
			}finally{
				log.info(JsonUtil.objectToJson(logMap));
			}
		}
	}
	
	
	/**
	 * Looks up the new number's VAC orders and sets vac to 0 when the fixed product item is
	 * present, 1 when it is absent, and 3 when the query throws.
	 */
	public Map<String, Object> vacQuery(String userid){
		Map<String, Object> logmap=new HashMap<String, Object>();
		try {
			VacOrder vacOrder=VacUtil.query(userid);
			VacOrderItem vacOrderItem=vacOrder.getItem("8000652500");
			if(vacOrderItem!=null){
				logmap.put("vac", "0");
			}else{
				logmap.put("vac", "1");
			}
		} catch (Exception e) {
			logger.error("", e);
			logmap.put("vac", "3");
		}
		return logmap;
	}
	
	/**
	 * The map keys show how far the migration got: each copy step adds its flag only after it
	 * returns, so a failure leaves the later keys absent.
	 */
	public Map<String, Object> handActivity(KfkChangeNumBean kfkChangeNumBean){
		Map<String, Object> map=new HashMap<String, Object>();
		try {
			OrderBean newOrderBean=KfkChangeNumDao.existUser(kfkChangeNumBean.getUserid());
			// 新号码已有未过期的活动记录时不做迁移
			if(newOrderBean!=null&&NumberUtils.toLong(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"))<=NumberUtils.toLong(newOrderBean.getEndtime())){
				return map;
			}
			copyUsermsg(kfkChangeNumBean);
			map.put("usermsg", "0");
			copyVacMsg(kfkChangeNumBean);
			map.put("vaccontrol", "0");
			copygGiveVipMsg(kfkChangeNumBean);
			map.put("vipcontrol", "0");
			OrderBean orderBean=KfkChangeNumDao.existUser(kfkChangeNumBean.getOldUserid());
			// If the old number has an activity record, it is copied to the new number when the
			// new number has none; otherwise updateAcative is called with the old and new record
			// ids.
			if(orderBean!=null){
				if(newOrderBean==null){
				   copyActivityMsg(kfkChangeNumBean,orderBean.getId());
				}else{
					KfkChangeNumDao.updateAcative(orderBean.getId(), newOrderBean.getId());
				}
				map.put("activity", "0");
				// The old record is cancelled only when its orderstatus is 0; a cancelActivity
				// value of 1 records that it was left alone.
				if(orderBean.getOrderstatus().equals("0")){
					cancelActivity(orderBean.getId());
					map.put("cancelActivity", "0");
				}else{
					map.put("cancelActivity", "1");
				}
			}else{
				map.put("activity", "1");
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		return map;
	}

	public void cancelActivity(String id) throws SQLException{
		KfkChangeNumDao.cancelActivity(id);
	}

	/**
	 * These copy helpers pass the new number first and the old number second to the DAO.
	 */
	public void copyUsermsg(KfkChangeNumBean kfkChangeNumBean) throws Exception{
		KfkChangeNumDao.copyUserMsg(kfkChangeNumBean.getUserid(), kfkChangeNumBean.getOldUserid());
	}
	public void copyVacMsg(KfkChangeNumBean kfkChangeNumBean) throws Exception{
		KfkChangeNumDao.copyVacMsg(kfkChangeNumBean.getUserid(), kfkChangeNumBean.getOldUserid());
	}
	public void copygGiveVipMsg(KfkChangeNumBean kfkChangeNumBean) throws Exception{
		KfkChangeNumDao.copyGiveVipMsg(kfkChangeNumBean.getUserid(), kfkChangeNumBean.getOldUserid());
	}
    /**
     * Takes the id of the old number's activity record rather than the old number itself.
     */
    public void copyActivityMsg(KfkChangeNumBean kfkChangeNumBean,String id) throws Exception{
    	KfkChangeNumDao.copyActivityMsg(kfkChangeNumBean.getUserid(),id);
	}
	/**
	 * Cancels only orders with status 0 and adds one entry per old order, with result 0 for
	 * cancelled, 1 for skipped and 3 for a failure.
	 */
	public  List<Map<String, Object>> cancnel(List<NetOrderBean> oldlist){
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		for(NetOrderBean netOrderBean:oldlist){
			Map<String, Object> logMap=new HashMap<String, Object>();
			logMap.put("cpid", netOrderBean.getCpid());
			logMap.put("spid", netOrderBean.getSpid());
			try {
				if(netOrderBean.getStatus().equals("0")){
					// Must be set before addlog, which with type 1 records the cancel channel and
					// orderstatus 5.
					netOrderBean.setCancelchannel("kfkchange");
					KfkChangeNumDao.cancelOrder(netOrderBean.getId());
					addlog(netOrderBean,"0","","1");
					logMap.put("result", "0");
				}else{
					logMap.put("result", "1");
				}
			} catch (Exception e) {
				logger.error("", e);
				logMap.put("result", "3");
			}finally{
				
				list.add(logMap);
				
			}
		}
		return list;
	}
	
	
	
	/**
	 * Copies each old order to the new number unless the new number already holds an order with
	 * the same spid, which gives orderresult 2. A copy of an inactive old order is stored as
	 * cancelled (1), a copy of an active one as ordered (0), and 3 marks a failure.
	 */
	public List<Map<String, Object>> order(KfkChangeNumBean kfkChangeNumBean,List<NetOrderBean> oldlist) throws Exception{
				List<NetOrderBean> newlist=KfkChangeNumDao.queryByUserid(kfkChangeNumBean.getUserid());
				List<Map<String, Object>>  loglist=new ArrayList<Map<String,Object>>();
				for(NetOrderBean netOrderBean:oldlist){
					Map<String, Object> logMap=new HashMap<String, Object>();
					logMap.put("cpid", netOrderBean.getCpid());
					logMap.put("spid", netOrderBean.getSpid());
					try {
						boolean hasOrder=true;
							// The loop does not stop at the first match, but any match is enough
							// to skip the copy.
							if(newlist!=null&&newlist.size()>0){
								for(NetOrderBean newUserNetOrderBean:newlist){
									if(netOrderBean.getSpid().equals(newUserNetOrderBean.getSpid())){
										logMap.put("orderresult", "2");
										hasOrder=false;
									}
								}
							}
							if(hasOrder){
								NetOrderBean newNetOrderBean=new NetOrderBean();
								// Commons BeanUtils takes the destination first, so the readable
								// properties of the old order land on the new bean before the
								// lines below override userid, channel and status.
								BeanUtils.copyProperties(newNetOrderBean, netOrderBean);
								newNetOrderBean.setUserid(kfkChangeNumBean.getUserid());
								newNetOrderBean.setOrderchannel("kfkchange");
								newNetOrderBean.setOrderstatus(NetOrderBean.VAC_ORDER);
								logMap.put("orderresult", "0");
								if(!netOrderBean.getStatus().equals("0")){
									newNetOrderBean.setCancelchannel("kfkchange");
									newNetOrderBean.setOrderstatus(NetOrderBean.VAC_CANCEL_ORDER);
									logMap.put("orderresult", "1");
								}
								KfkChangeNumDao.order(newNetOrderBean);
								// Passing the old order's status as the log type makes addlog
								// write an order entry (3, orderchannel) for status 0 and a cancel
								// entry (5, cancelchannel) for any other status.
								addlog(newNetOrderBean,"0","",netOrderBean.getStatus());
							}
					} catch (Exception e) {
						logger.error("", e);
						logMap.put("orderresult", "3");
					}finally{
						
					  loglist.add(logMap);
					}
				}
				return loglist;
	}
	
	
	/**
	 * Cancels every order in the list, with no status check and no order log.
	 */
	public  void activity(List<NetOrderBean> oldlist) throws Exception{
		for(NetOrderBean netOrderBean:oldlist){
			KfkChangeNumDao.cancelOrder(netOrderBean.getId());
		}
	}
	
	
	
	/**
	 * Serializes the body to JSON and parses it back, so map keys bind to KfkChangeNumBean
	 * properties by name.
	 */
	public  KfkChangeNumBean transBean(Map<String, Object> body){
		String jsonStr=JsonUtil.objectToJson(body);
		return (KfkChangeNumBean)JsonUtil.jsonToBean(jsonStr, KfkChangeNumBean.class);
	}
	
	  /**
	   * A type of 0 means an order and any other value a cancel; type must parse as an integer,
	   * because it is also stored as the log status.
	   */
	  public  void addlog(NetOrderBean netOrderBean,String resultcode,String errorinfo,String type) throws Exception{
	    	
					OrderLog orderLog=new OrderLog();
					orderLog.setUserid(netOrderBean.getUserid());
					orderLog.setArea(netOrderBean.getArea());
					orderLog.setProvince(netOrderBean.getProvince());
					orderLog.setErrorcode(resultcode);
					orderLog.setErrorinfo(errorinfo);
					orderLog.setOrderstatus(type.equals("0")?3:5);
					orderLog.setChannel(type.equals("0")?netOrderBean.getOrderchannel():netOrderBean.getCancelchannel());
					orderLog.setCpid(netOrderBean.getCpid());
					orderLog.setSpid(netOrderBean.getSpid());
					orderLog.setStatus(Integer.valueOf(type));
					KfkChangeNumDao.addOrderLog(orderLog);
				
	    }
}
