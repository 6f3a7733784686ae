/*
 * Offers static lookups for caller area and CP account data on top of data-access singletons,
 * which are fetched once when the class loads.
 */
package com.meltano.process.util.videoprocess;

import com.meltano.process.bean.AreaInfo;
import com.meltano.process.bean.videoprocess.CpAccountBean;
import com.meltano.process.dao.videoprocess.CallerAreacodeDao;
import com.meltano.process.dao.videoprocess.CpAccountDao;
import com.meltano.process.dao.videoprocess.OrderDao;
import com.meltano.process.dao.videoprocess.SpDao;

/**
 * @classDescription 配置文件获取工具类
 */
public class ConfigUtil {
	
	private static SpDao spDao = SpDao.getInstance();
	private static OrderDao orderDao = OrderDao.getInstance();
	private static CpAccountDao cpAccountDao = CpAccountDao.getInstance();
	
	
	/***
	 * 
	 * 查询归属地
	 * @param callerHead
	 */
	public static AreaInfo queryMobileHead(String callerHead) {
		AreaInfo areaInfo = CallerAreacodeDao.getInstance().queryCallerAreacode(callerHead);
		// A null from the DAO becomes an empty AreaInfo, so this method never returns null.
		if (areaInfo == null) {
			areaInfo = new AreaInfo();
		}
		return areaInfo;

	}
	
	/**
	 * 
	 * 查询CP账号信息
	 */
	public static CpAccountBean queryCpAccount(String cpid) {
		// Returns the DAO result as is; VideoTool.mobileDecode uses it directly.
		return cpAccountDao.queryCpAccount(cpid);
	}
	
}
