/*
 * Validates next-month-effective subscription orders and cancellations for a NetOrderBean and
 * records the outcome. replaceSameVacSpid and replaceSpid can rewrite the bean's cpid and spid
 * from JSON maps kept in the dictionary, and hasNextMonthBusi checks a switch plus a configuration
 * query for a spid. process loads the user's formal relation row and intermediate-table row, lets
 * channelReplace adjust channels, then walks a decision tree on status and timestamps. That tree
 * either writes to the intermediate table, cancels the formal order, or throws a coded
 * BusinessException. Its finally block attempts an order log through saveLog and writes one
 * summary log line.
 */
package com.meltano.process.service;

import com.alibaba.fastjson.JSONObject;
import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.NetOrderBean;
import com.meltano.process.bean.OrderLog;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.NetOrderDao;
import com.meltano.process.dao.NextMonthEffectDao;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class NextMonthEffectService {
	/**
	 * Writes to the logger named nextMonthEffect, so all messages from this class go to one
	 * category.
	 */
	private static Logger log = Logger.getLogger("nextMonthEffect");

	@Autowired
	private NextMonthEffectDao nextMonthEffectDao;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private NetOrderDao netOrderDao;
	
	/**
	 * Replaces the spid unconditionally when it appears as a key in the dictionary JSON. The value
	 * is split on #: the first piece becomes cpid and the second becomes spid. For example,
	 * {"A":"C1#S2"} turns spid A into cpid C1 and spid S2.
	 */
	public void replaceSameVacSpid(NetOrderBean netOrderBean) throws Exception{
		String spids = dictionaryDao.getValue("sameVacproductidRepSpids");
		// An empty or whitespace-only dictionary value turns the replacement off.
		if(StringUtils.isEmpty(spids) || spids.trim().length() == 0){
			return;
		}
		JSONObject jsonSpids = JSONObject.parseObject(spids);
		String replaceSpid = jsonSpids.getString(netOrderBean.getSpid());
		if(!StringUtils.isEmpty(replaceSpid)){
			log.info("相同计费点SPID替换=>" + netOrderBean.getUserid()  + "替换前" + netOrderBean.getCpid() + ":" + netOrderBean.getSpid());
			netOrderBean.setCpid(replaceSpid.split("#")[0]);
			netOrderBean.setSpid(replaceSpid.split("#")[1]);
			log.info("相同计费点SPID替换=>" + netOrderBean.getUserid()  + "替换后" + netOrderBean.getCpid() + ":" + netOrderBean.getSpid());
		}
	}
	
	public void replaceSpid(NetOrderBean netOrderBean) throws Exception{
		String spids = dictionaryDao.getValue("nextMonthEffectRepSpids");
		if(StringUtils.isEmpty(spids) || spids.trim().length() == 0){
			return;
		}
		JSONObject jsonSpids = JSONObject.parseObject(spids);
		// yyyyMM strings compared as integers put months in order, because the year digits come
		// first.
		String currmonth = DateFormatUtils.format(new Date(), "yyyyMM");
		String replaceSpid = jsonSpids.getString(netOrderBean.getSpid());
		if(!StringUtils.isEmpty(replaceSpid)){
			boolean res = false;
			// Status "0" is an order and is judged by its ordertime; any other status is judged by
			// its canceltime. The swap happens only when that month is strictly after the current
			// month.
			if("0".equals(netOrderBean.getStatus())){
				String ordermonth = DateFormatUtils.format(netOrderBean.getOrdertime(), "yyyyMM");
				if(Integer.parseInt(ordermonth) > Integer.parseInt(currmonth)){
					res = true;
				}
			}else{
				String cancelmonth = DateFormatUtils.format(netOrderBean.getCanceltime(), "yyyyMM");
				if(Integer.parseInt(cancelmonth) > Integer.parseInt(currmonth)){
					res = true;
				}
			}
			if(res){
				log.info("次月生效SPID替换=>" + netOrderBean.getUserid()  + "替换前" + netOrderBean.getCpid() + ":" + netOrderBean.getSpid());
				netOrderBean.setCpid(replaceSpid.split("#")[0]);
				netOrderBean.setSpid(replaceSpid.split("#")[1]);
				log.info("次月生效SPID替换=>" + netOrderBean.getUserid()  + "替换后" + netOrderBean.getCpid() + ":" + netOrderBean.getSpid());
			}
		}
	}
	
	/**
	 * A switch value of exactly "off" returns false without querying. Any other value, including
	 * null, falls through, and the result is true when qryAopConf returns at least one row for the
	 * spid.
	 */
	public boolean hasNextMonthBusi(String spid) throws Exception{
		boolean res = false;
		String nextMonthBusiSwitch = dictionaryDao.getValue("nextMonthBusiSwitchSjyyt");
		if("off".equals(nextMonthBusiSwitch)){
			return res;
		}
		List<HashMap> dataList = nextMonthEffectDao.qryAopConf(spid);
		if(dataList != null && dataList.size() > 0){
			res = true;
		}
		 
		return res;
	}
	
	public void process(NetOrderBean orderBean) throws Exception{
		// Fixed to "CAP", so every !"H5" guard in process passes.
		String operchannel = "CAP";
		// Collects both looked-up rows, the bean and the result, for the single info line written
		// in finally.
		HashMap logMap = new HashMap();
		String errorcode = "";
		String errorinfo = "";
		try{
			// Only the first row of each query is used; an empty or null result leaves the map
			// null.
			List<HashMap> orderProList = nextMonthEffectDao.findOrderRela(orderBean);
			HashMap orderProMap = null;
			if(orderProList != null && orderProList.size() > 0){
				orderProMap = orderProList.get(0);
			}
			List<HashMap> orderNmaList = nextMonthEffectDao.qryNmaOrder(orderBean);
			HashMap orderNmaMap = null;
			if(orderNmaList != null && orderNmaList.size() > 0){
				orderNmaMap = orderNmaList.get(0);
			}
			logMap.put("orderProMap", orderProMap);
			logMap.put("orderNmaMap", orderNmaMap);
			//判断渠道逻辑是否有值改变，没有就不更新
			channelReplace(orderBean, orderProMap);
			if("0".equals(orderBean.getStatus())){
				//重复订购检查
				if(orderProMap != null && "0".equals(orderProMap.get("STATUS"))){
					throw new BusinessException("9050", "您已订购，请不要重复订购！", new String[0]);
				}
				// Timestamps below are compared numerically with Long.parseLong. A null or
				// non-numeric value throws NumberFormatException, which is reported as 8000.
				orderBean.setEffecttime(nextMonthEffectDao.getEffecttime(orderBean.getOrdertimestr()));
				//中间表处理
				if(orderNmaMap == null || orderNmaMap.size() == 0){
					if(orderProMap != null && orderProMap.size() != 0){
						if(!"H5".equals(operchannel)){
							if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderProMap.get("CANCELTIME"))){
								throw new BusinessException("9052", "订购失败，订购时间小于或等于本地退订时间", new String[0]);
							}else{
								orderBean.setSyncstatus("1");
								nextMonthEffectDao.nmaOrder(orderBean);
							}
						}
					}else{
						if(!"H5".equals(operchannel)){
							orderBean.setSyncstatus("1");
							nextMonthEffectDao.nmaOrder(orderBean);
						}
					}
				}else{
					// An intermediate order row with SYNCSTATUS "0" can be superseded by a later
					// order. The new order must be after the row's ORDERTIME and, if a formal row
					// exists, after the formal CANCELTIME. Any other SYNCSTATUS is rejected with
					// 9054 or 9056.
					if("0".equals(orderNmaMap.get("STATUS"))){
						if(orderProMap != null && orderProMap.size() > 0){
							if("0".equals(orderNmaMap.get("SYNCSTATUS"))){
								if(!"H5".equals(operchannel)){
									if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderNmaMap.get("ORDERTIME")) 
											|| Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderProMap.get("CANCELTIME"))){
										throw new BusinessException("9053", "订购失败，订购时间小于或等于本地退订时间或者小于或等于中间表订购时间。", new String[0]);
									}else{
										orderBean.setSyncstatus("1");
										nextMonthEffectDao.nmaOrder(orderBean);
									}
								}
							}else{
								//中间表已经同步标识，本地已订购
								throw new BusinessException("9054", "订购失败，用户中间表已订购且暂未同步到正式表", new String[0]);
							}
						}else{
							if("0".equals(orderNmaMap.get("SYNCSTATUS"))){
								if(!"H5".equals(operchannel)){
									if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderNmaMap.get("ORDERTIME"))){
										throw new BusinessException("9055", "订购失败，订购时间小于或等于中间表订购时间。", new String[0]);
									}else{
										orderBean.setSyncstatus("1");
										nextMonthEffectDao.nmaOrder(orderBean);
									}
								}
							}else{
								//中间表已经同步标识，本地未订购
								throw new BusinessException("9056", "订购失败，用户中间表已订购且暂未同步到正式表。", new String[0]);
							}
						}
					}else{
						// The intermediate row holds a cancel. The new order must be after its
						// CANCELTIME and, when a formal row exists, also after the formal
						// CANCELTIME.
						if(!"H5".equals(operchannel)){
							if(orderProMap != null && orderProMap.size() > 0){
								if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderNmaMap.get("CANCELTIME"))
										|| Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderProMap.get("CANCELTIME"))){
									throw new BusinessException("9057", "订购失败，订购时间小于或等于中间表退订时间或者小于或等于正式表的退订时间。", new String[0]);
								}else{
									orderBean.setSyncstatus("1");
									nextMonthEffectDao.nmaOrder(orderBean);
								}
							}else{
								if(Long.parseLong(orderBean.getOrdertimestr()) <= Long.parseLong((String) orderNmaMap.get("CANCELTIME"))){
									throw new BusinessException("9058", "订购失败，订购时间小于或等于中间表退订时间。", new String[0]);
								}else{
									orderBean.setSyncstatus("1");
									nextMonthEffectDao.nmaOrder(orderBean);
								}
							}
						}
					}
				}
			}else{
				//退定
				orderBean.setEndtime(nextMonthEffectDao.getEndtime(orderBean.getCanceltimestr()));
				// When the formal row is active, the cancel must come after its ORDERTIME. The
				// formal order is then cancelled directly with syncstatus "5", which makes saveLog
				// skip its log.
				if(orderProMap != null && "0".equals(orderProMap.get("STATUS"))){
					if(!"H5".equals(operchannel)){
						if(Long.parseLong(orderBean.getCanceltimestr()) <= Long.parseLong((String) orderProMap.get("ORDERTIME"))){
							throw new BusinessException("9059", "退订失败，退订时间小于或等于本地订购时间", new String[0]);
						}else{
							orderBean.setSyncstatus("5");
							orderBean.setStatus("1");
							orderBean.setOrderstatus(NetOrderBean.VAC_CANCEL_ORDER);
							netOrderDao.cancelOrder(orderBean);
						}
					}
				}else{
					// When the formal row is not active, only an intermediate order row can be
					// cancelled, and the result goes through nmaCancel with syncstatus "4". An
					// intermediate cancel row gives 9062. Having no intermediate row gives 9063 or
					// 9064, depending on whether a formal row exists.
					if(orderNmaMap != null && orderNmaMap.size() > 0){
						if("0".equals(orderNmaMap.get("STATUS"))){
							if(orderProMap != null && orderProMap.size() > 0){
								if(!"H5".equals(operchannel)){
									if(Long.parseLong(orderBean.getCanceltimestr()) <= Long.parseLong((String) orderNmaMap.get("ORDERTIME")) 
											|| Long.parseLong(orderBean.getCanceltimestr()) <= Long.parseLong((String) orderProMap.get("CANCELTIME"))){
										throw new BusinessException("9060", "退订失败，退订时间小于或等于中间表的订购时间或者小于正式订购关系表的退订时间。", new String[0]);
									}else{
										orderBean.setSyncstatus("4");
										nextMonthEffectDao.nmaCancel(orderBean);
									}
								}
							}else{
								if(!"H5".equals(operchannel)){
									if(Long.parseLong(orderBean.getCanceltimestr()) <= Long.parseLong((String) orderNmaMap.get("ORDERTIME"))){
										throw new BusinessException("9061", "退订失败，退订时间小于或等于中间表订购时间。", new String[0]);
									}else{
										orderBean.setSyncstatus("4");
										nextMonthEffectDao.nmaCancel(orderBean);
									}
								}
							}
						}else{
							throw new BusinessException("9062", "退订失败，本地表非订购状态且中间表无订购。", new String[0]);
						}
					}else{
						if(orderProMap != null && orderProMap.size() > 0){
							throw new BusinessException("9063", "退订失败，正式订购关系表已退订或已失效。", new String[0]);
						}else{
							throw new BusinessException("9064", "退订失败，正式订购关系表及中间表无订购。", new String[0]);
						}
					}
				}
			}
			// Reached only when no branch threw, so a success is logged with code "0".
			errorcode = "0";
			errorinfo = "ok";
		}catch (Exception e) {
			// A BusinessException keeps its own code and message, and anything else becomes 8000.
			// Both kinds are rethrown after the codes are set so that finally can log them.
			if(e instanceof BusinessException){
				errorcode = ((BusinessException)e).getCode();
				errorinfo = ((BusinessException)e).getMessage();
			}else{
				e.printStackTrace();
				errorcode = "8000";
				errorinfo = "处理出现异常，" + e.getMessage();
				log.error(orderBean.getUserid() + "出现异常" + e.getMessage(), e);
			}
			throw e;
		}finally{
			// A failure in saveLog is only appended to errorinfo, so it never replaces the
			// exception already propagating.
			try{
				saveLog(orderBean, errorcode, errorinfo);
			}catch(Exception e){
				e.printStackTrace();
				errorinfo += "，写日志出现异常，" + e.getMessage();
			}
			try{
				// Serializing the bean is guarded separately so the summary line is still written
				// if it fails.
				logMap.put("orderBean", JSONObject.toJSON(orderBean));
			}catch(Exception e){
				e.printStackTrace();
			}
			logMap.put("errorcode", errorcode);
			logMap.put("errorinfo", errorinfo);
			log.info("NextMonthEffectService=>" + logMap);
		}
	}

	/**
	 * Acts only when a formal row exists. An order against an active row with orderchannel sjyyt
	 * calls orderUpdate. An order against an inactive row does the same only if the order time is
	 * strictly before the formal CANCELTIME, and then also logs 9096.
	 */
	private void channelReplace(NetOrderBean orderBean, HashMap orderProMap) {
		if(orderProMap == null || orderProMap.size() == 0){
			return;
		}
		try{
			if("0".equals(orderBean.getStatus())){//订购
				if("0".equals(orderProMap.get("STATUS"))){
					if("sjyyt".equals(orderBean.getOrderchannel())){
						try{
							netOrderDao.orderUpdate(orderBean);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}else{
					if("sjyyt".equals(orderBean.getOrderchannel())
							&& Long.parseLong(orderBean.getOrdertimestr()) < Long.parseLong((String)orderProMap.get("CANCELTIME"))){
						//正式表已退订，并且手厅的订购时间小于本地退订时间，订购渠道更新为sjyyt
						netOrderDao.orderUpdate(orderBean);
						saveNetLog(orderBean, "9096", "[手厅订购渠道覆盖]已退订，且手厅订购时间小于退订时间，订购渠道更新为sjyyt", "1");
					}
				}
			}else{
				//退订
				if(!"0".equals(orderProMap.get("STATUS"))){
					if("sjyyt".equals(orderBean.getCancelchannel())){
						netOrderDao.cancelUpdate(orderBean);
					}
				}else{
					if("sjyyt".equals(orderBean.getCancelchannel())
							&& Long.parseLong(orderBean.getCanceltimestr()) < Long.parseLong((String)orderProMap.get("ORDERTIME"))){
						//正式表已订购，并且手厅的退订时间小于本地订购时间，退订渠道更新为sjyyt
						if(orderProMap.get("CANCELCHANNEL") != null){
							netOrderDao.cancelUpdate(orderBean);
							saveNetLog(orderBean, "9097", "[手厅退订渠道覆盖]已订购，且手厅退订时间小于订购时间，退订渠道更新为sjyyt", "2");
						}
					}
				}
			}
		}catch(Exception e){
			// Any failure here, including a timestamp parse error, is printed and swallowed.
			e.printStackTrace();
		}
	}
	
	/**
	 * ordertype "1" logs the order channel; any other value logs the cancel channel. A non-numeric
	 * status makes Integer.valueOf throw before anything is written. The log goes through
	 * netOrderDao, not the intermediate-table DAO.
	 */
	public void saveNetLog(NetOrderBean orderInfo, String errorcode, String errorinfo, String ordertype) throws SQLException{
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype(orderInfo.getApptype());
		orderLog.setChannel(ordertype.equals("1")?orderInfo.getOrderchannel():orderInfo.getCancelchannel());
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
		netOrderDao.addOrderLog(orderLog);
	}
	
	/**
	 * Writes to the intermediate-table log through addNmaOrderLog, and always records the order
	 * channel, even for cancels.
	 */
	public void saveLog(NetOrderBean orderBean, String errorcode, String errorinfo) throws SQLException{
		if("5".equals(orderBean.getSyncstatus())){
			//本地主动退定不记录日志
			return;
		}
		OrderLog orderLog = new OrderLog();
		orderLog.setApptype(orderBean.getApptype());
		orderLog.setArea(orderBean.getArea());
		orderLog.setChannel(orderBean.getOrderchannel());
		orderLog.setOrderstatus(orderBean.getOrderstatus());
		// parseInt throws on a null or non-numeric status. The exception surfaces as a log failure
		// in process.
		orderLog.setStatus(Integer.parseInt(orderBean.getStatus()));
		orderLog.setCpid(orderBean.getCpid());
		orderLog.setIsexperience(orderBean.getIsexperience());
		orderLog.setOrdertype("" + orderBean.getOrdertype());
		orderLog.setProvince(orderBean.getProvince());
		orderLog.setArea(orderBean.getArea());
		orderLog.setSpid(orderBean.getSpid());
		orderLog.setUserid(orderBean.getUserid());
		orderLog.setErrorcode(errorcode);
		orderLog.setErrorinfo(errorinfo);
		nextMonthEffectDao.addNmaOrderLog(orderLog);
	}
}
