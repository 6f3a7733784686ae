/*
 * Decides whether an SP may perform an operation type for a data source, using an in-memory copy
 * of every active row of TB_SP_OPERLIMIT_CONF grouped under "SPID#DATASRC". valiOperLimit asks
 * queryData for one group, and queryData goes through getCache. getCache reloads the whole table
 * through queryByDB and parseData when the copy is older than cacheTime minutes, empty or missing
 * the key. cacheData and lastUpdate are shared by all callers of the singleton and are changed
 * only inside the synchronized getCache and queryByDB.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.exception.VideoException;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BusiOperlimitConfDao {
	private static Logger log = Logger.getLogger(BusiOperlimitConfDao.class);
	
	private static BusiOperlimitConfDao instance = new BusiOperlimitConfDao();
	
	private BusiOperlimitConfDao(){}
	
	public static BusiOperlimitConfDao getInstance(){
		return instance;
	}
	
	/**
	 * Cache lifetime in minutes, compared with whole minutes from distanceByMinute.
	 */
	private long cacheTime = 5L;
	// 上次更新时间
	private Date lastUpdate = null;
	//缓存
	private final Map<String, List<HashMap>> cacheData = new HashMap<String, List<HashMap>>();
	
	
	/**
	 * 根据数据来源、业务办理类型、spid校验该spid类型下的该业务办理类型是否允许，受限时抛出异常
	 */
	public boolean valiOperLimit(String id, String updatetype, String spid, String datasrc)throws Exception{
		boolean haslimit = false;
		List<HashMap> dataList = queryData(spid,datasrc);
		if(dataList != null && dataList.size() >0){
			// Update types -1 and 1 are matched as OPERTYPE "0", and -2 and 2 as "1"; any other
			// value is compared as given. For example, "2" is blocked by a row with OPERTYPE "1".
			if("-1".equals(updatetype) || "1".equals(updatetype)){
				updatetype = "0";
			}else if("-2".equals(updatetype) || "2".equals(updatetype)){
				updatetype = "1";
			}
			for(HashMap tm : dataList){
				if(updatetype.equals(tm.get("OPERTYPE"))) {
						haslimit = true;
						break;
				}
			}
			// A match throws VideoException with code "1", so a normal return is always false.
			if(haslimit)
				throw new VideoException("1","流水号["+id+"]业务办理限制，不处理");
		}
		return haslimit;
	}
		
	 
	public List<HashMap> queryData(String spid,String datasrc){
		try {
			// For spid 99144186 and "CAP" the key is "99144186#CAP". Any exception gives null,
			// which valiOperLimit treats as no limit.
			return getCache(spid+"#"+datasrc);
		} catch (Exception e) {
			log.error("查询用户号段信息失败", e);
		}
		return null;
	}
	/**
	 * 取得缓存
	 * @return
	 */
	protected synchronized List<HashMap> getCache(String key)throws SQLException{
		List<HashMap> data = null;
		// A key with no configured rows is never stored, so each lookup of it reloads the whole
		// table.
		if ((isTimedout()) || (cacheData == null) || (cacheData.size() == 0)
				|| (cacheData.get(key) == null)) {
			log.info("缓存已过期，重新查询数据库");
			queryByDB(key);
		}else{
			log.info("使用缓存数据");
		}
		data = cacheData.get(key);
		log.info(key+"获取数据："+data);
		return data;
	}
	
	protected synchronized void queryByDB(String key)throws SQLException{
		// 更新时间赋值
		lastUpdate = new Date();
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "SELECT CPID,SPID,OPERTYPE,CHANNEL,DATASRC,IP FROM TB_SP_OPERLIMIT_CONF WHERE STATUS = '0' ";
		try {
			pdb.preparedSelect("net3g152", sql);
			List<HashMap> data = pdb.executePreparedForList(HashMap.class);
			parseData(data);
		} catch (Exception e) {
			log.error("查询信息失败",e);
		}
	}
	
	
	private void parseData(List<HashMap> data) {
		
		// A null result keeps the old cache; an empty result clears it. Rows are grouped by SPID#DATASRC, matching
		// the key built in queryData.
		if(data != null){
			cacheData.clear();
			for(HashMap tmpMap : data){
				if (cacheData
						.containsKey(tmpMap.get("SPID")+"#"+tmpMap.get("DATASRC"))) {
					cacheData.get(tmpMap.get("SPID")+"#"+tmpMap.get("DATASRC")).add(tmpMap);
				} else {
					List<HashMap> tmpList = new ArrayList<HashMap>();
					tmpList.add(tmpMap);
					cacheData.put(tmpMap.get("SPID")+"#"+tmpMap.get("DATASRC"), tmpList);
				}
				
			}
		}
	}
	
	/**
	 * 判断缓存是否已过期
	 * 
	 * @return
	 */
	private boolean isTimedout() {
		if (lastUpdate == null) {
			return true;
		} else if (distanceByMinute(new Date(), lastUpdate) < cacheTime) {
			return false;
		} else {
			return true;
		}
	}

	private long distanceByMinute(Date date1, Date date2) {
		return (date1.getTime() - date2.getTime()) / 1000 / 60;
	}
	
	public static void main(String[] args) {
		try {
			BusiOperlimitConfDao dao = BusiOperlimitConfDao.getInstance();
			// Runs one check with sample values and prints false, or prints the stack trace if the
			// operation is limited.
			System.out.println(dao.valiOperLimit("aaaaaaa", "1", "99144186", "CAP"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
