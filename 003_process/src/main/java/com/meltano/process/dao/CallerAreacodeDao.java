package com.meltano.process.dao;

import com.meltano.common.dao.CacheableDao;
import com.meltano.common.support.cache.annotation.CacheName;
import com.meltano.process.bean.AreaInfo;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheName("AreaInfo")
public class CallerAreacodeDao extends CacheableDao {
	
	/**
	 * Loads every row into the "AreaInfo" cache, keyed by caller head, so that later
	 * findByCallerhead calls for those keys are answered without a query.
	 */
	public void loadCache() throws SQLException {
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select * from TB_CALLER_AREACODE ";
		List<AreaInfo> areaInfos = pdb.executeSelectForList("sdk", sql, AreaInfo.class);
		for(AreaInfo areaInfo:areaInfos ){
			addCache("AreaInfo", areaInfo.getCallerhead(), areaInfo);
		}
	}
    /**
     * The cache is keyed by callerhead, so the body, and its query, runs only on a cache miss. It
     * returns null when no row matches and throws an unchecked exception when the query fails.
     */
    @Cacheable(value="AreaInfo",key="#callerhead")
	public AreaInfo findByCallerhead(String callerhead){
    	System.out.println("从数据库读取数据");
    	PreparedDBUtil pdb = new PreparedDBUtil();
    	String sql = "select * from TB_CALLER_AREACODE where CALLERHEAD = ?";
    	try {
			pdb.preparedSelect("sdk", sql);
			pdb.setString(1, callerhead);
			return pdb.executePreparedForObject(AreaInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	
}
