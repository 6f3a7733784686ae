/*
 * Turns one pending row into a DeveuploadBean and inserts it. The product name and product IDs
 * come from querySpinfo, the channel name and kind come from a channel lookup, and the remaining
 * fields come from the row itself. Whatever the outcome, the row's result is written back through
 * updata with its insert count raised by one, and the whole context is logged as one map.
 */
package com.meltano.process.job;

import com.meltano.process.bean.DeveuploadBean;
import com.meltano.process.dao.DeveuploadDao;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * DeveuploadJob submits one instance per pending row to its pool.
 */
class DeveuploadService implements Runnable {
	private static Logger logger = Logger.getLogger("deveuploadlog");

	private DeveuploadDao deveuploadDao;
	private HashMap<String, String> data;

	public DeveuploadService(DeveuploadDao deveuploadDao, HashMap<String, String> data) {
		this.deveuploadDao = deveuploadDao;
		this.data = data;
	}

	@Override
	public void run() {
		
		// These defaults report success; only the catch block below replaces them.
		String resultcode = "0";
		String resultinfo ="成功";
		String id = data.get("ID");
		String insertcount = data.get("INSERTCOUNT");
		HashMap<String, Object> logmap = new HashMap<String, Object>();
		logmap.put("data", data);
		try {
			String spid = data.get("SPID");
			
			String channel="kc";
			String userid = data.get("USERID");
			// 目前都是畅视事业部
			String busiunit = "畅视事业部";
			String province = data.get("PROVINCE");
			String area = data.get("AREA");
			String orderchannel = data.get("ORDERCHANNEL");
			String orderchannel2 = data.get("ORDERCHANNEL2");
			
			String prodname = "";
			String prodprmid = "";
			String prodnoprmid = "";
			String orderchannelid = "";
			String orderchannelname = "";
			String orderchannelkind = "";
			String ordertime = data.get("ORDERTIME");
			
			// 获取产品基本数据
			List<HashMap> list = deveuploadDao.querySpinfo(spid);
			logmap.put("spdata", list);
			if(list != null && list.size()>0) {
				HashMap spinfo = list.get(0);
				prodname = (String)spinfo.get("SPNAME");
				prodprmid = (String)spinfo.get("VACPRODUCTID");
				// commons-lang isEmpty is true for null or "", so a product without VACPRODUCTID
				// stores its SPID as prodnoprmid; this applies only when an SP row was found.
				if(StringUtils.isEmpty(prodprmid)) {
					prodnoprmid = spid;
				}
			}
			
			// 获取渠道信息
		 	if(!StringUtils.isEmpty(orderchannel2)) {
		 		// ORDERCHANNEL2 takes precedence over ORDERCHANNEL, and the chosen code becomes
		 		// orderchannelid even when no lookup matches.
		 		orderchannelid = orderchannel2;
		 		List<HashMap> list1 = deveuploadDao.queryChannel2(orderchannel2);
		 		logmap.put("channeldata", list1);
				if(list1 != null && list1.size()>0) {
					HashMap tmphm = list1.get(0);
					orderchannelname = (String)tmphm.get("SUBCHANNELNAME");
					orderchannelkind = (String)tmphm.get("CHANNELTYPE");
				}else {
					// When no sub-channel matches, the same code is looked up as a top-level
					// channel, which reads NAME and BELONGTO instead.
					list1 = deveuploadDao.queryChannel(orderchannel2);
			 		if(list1 != null && list1.size()>0) {
						HashMap tmphm = list1.get(0);
						orderchannelname = (String)tmphm.get("NAME");
						orderchannelkind = (String)tmphm.get("BELONGTO");
					}
				}
			}else if(!StringUtils.isEmpty(orderchannel)) {
				orderchannelid = orderchannel;
				List<HashMap> list1 = deveuploadDao.queryChannel(orderchannel);
				logmap.put("channeldata", list1);
				if(list1 != null && list1.size()>0) {
					HashMap tmphm = list1.get(0);
					orderchannelname = (String)tmphm.get("NAME");
					orderchannelkind = (String)tmphm.get("BELONGTO");
				}
			}
			
			// 处理数据
			DeveuploadBean bean = new DeveuploadBean();
			
			bean.setChannel(channel);
			bean.setUserid(userid);
			bean.setBusiunit(busiunit);
			bean.setProvince(province);
			bean.setArea(area);
			bean.setProdname(prodname);
			bean.setProdprmid(prodprmid);
			bean.setProdnoprmid(prodnoprmid);
			bean.setOrderchannelid(orderchannelid);
			bean.setOrderchannelname(orderchannelname);
			bean.setOrderchannelkind(orderchannelkind);
			bean.setOrdertime(ordertime);
			
			logmap.put("bean", bean);
			
			// 数据插入
			deveuploadDao.insertBeans(bean);
			
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure before the insert stores 8000 with the exception message as its info.
			resultcode = "8000";
			resultinfo = e.getMessage();
		}finally {
			logmap.put("resultcode", resultcode);
			logmap.put("resultinfo", resultinfo);
			
			// An INSERTCOUNT of "2" is stored as 3; a null or non-numeric count throws
			// NumberFormatException, which is caught below and logged as an update failure.
			try {
				// 将数据更新至结果表
				deveuploadDao.updata(id, resultcode, resultinfo, Integer.parseInt(insertcount)+1);
			}catch(Exception e) {
				e.printStackTrace();
				logger.error("id: "+id+"修改失败："+e.getMessage());
			}
			
			// The whole map, with the row, lookups, bean and result, goes to the log through its
			// toString.
			logger.info(logmap);
		}
	}

}
