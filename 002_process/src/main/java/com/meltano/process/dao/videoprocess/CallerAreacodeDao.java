/*
 * Finds the area information for a phone-number prefix. Results come from the per-prefix cache of
 * CacheDaoTemplate, and queryByDB supplies misses from TB_CALLER_AREACODE. The class is used
 * through one shared instance.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.AreaInfo;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class CallerAreacodeDao extends CacheDaoTemplate {
	private static Logger log = Logger.getLogger(CallerAreacodeDao.class);
	
	private static CallerAreacodeDao instance = new CallerAreacodeDao();
	
	private CallerAreacodeDao(){}
	
	public static CallerAreacodeDao getInstance(){
		return instance;
	}
	/**
	 * 根据号段查询归属地信息
	 * @param callerHead
	 * @return
	 */
	public AreaInfo queryCallerAreacode(String callerHead) {
		try {
			// A prefix with no row gives an empty AreaInfo instead of null. The method returns
			// null only when getCache throws.
			AreaInfo callerArea = (AreaInfo)getCache(callerHead);
			if(callerArea == null){
				callerArea =  new AreaInfo();
			}
			return callerArea;
		} catch (Exception e) {
			log.error("查询用户号段信息失败", e);
		}
		return null;
	}

	@Override
	protected Object queryByDB(String callerHead) throws SQLException {
		// Errors are logged and give null, which the cache does not keep, so the lookup is retried
		// on the next call.
		PreparedDBUtil pdb = new PreparedDBUtil();
		AreaInfo areaInfo = null;
		// The selected columns are mapped onto AreaInfo properties of the same names, and the row
		// is matched on the exact CALLERHEAD value.
		String sql = "select CALLERHEAD,PROVINCE,PROVINCECODE,AREA,AREACODE,OPERATORS, STATUS "
				+ "from TB_CALLER_AREACODE where CALLERHEAD=?";
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, callerHead);
			areaInfo = pdb
					.executePreparedForObject(AreaInfo.class);
		} catch (Exception e) {
			log.error("查询用户号段信息失败", e);
		}
		return areaInfo;
	}
}
