/*
 * Reads activity configuration rows with status 0 from TB_ACTIVITY_CONFIG on the "net3g" pool,
 * both in bulk at startup and per lookup. loadCache fills the "ActivityConfigBean" cache under
 * keys of the form cpid_spid_province once the bean is built. findByCallerhead goes through a
 * separate Spring cache with the same key format, and findByCallerheadtype queries every time.
 * Times come back as yyyymmddhh24miss strings.
 */
package com.meltano.process.dao;

import com.meltano.common.dao.CacheableDao;
import com.meltano.common.support.cache.annotation.CacheName;
import com.meltano.process.bean.ActivityConfigBean;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheName("ActivityConfigBean")
public class ActivityConfigDao extends CacheableDao{

	/**
	 * Runs once after construction, so a SQLException here propagates out of bean initialisation.
	 * Here cancelendtime is endtime plus three months; both finders return endtime itself.
	 */
	@PostConstruct
	public void loadCache() throws SQLException{
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql = "select cpid,spid,to_char(begintime,'yyyymmddhh24miss') begintime,to_char(endtime,'yyyymmddhh24miss') endtime,"
			+ "to_char(add_months(endtime,3),'yyyymmddhh24miss') cancelendtime  ,activetype,province  from TB_ACTIVITY_CONFIG where status = 0 ";
		List<ActivityConfigBean> activityConfigBeans = pdb.executeSelectForList("net3g", sql, ActivityConfigBean.class);
		for(ActivityConfigBean activityConfigBean:activityConfigBeans){
			// For cpid "c1", spid "s1" and province "0" the key is "c1_s1_0". A later row with the
			// same three values replaces the earlier entry.
			this.addCache("ActivityConfigBean", activityConfigBean.getCpid()+"_"+activityConfigBean.getSpid()+"_"+activityConfigBean.getProvince(), activityConfigBean);
		}
	}
	
	@Cacheable(value="ActivityConfigProvinceBean", key="#cpid + '_' + #spid+ '_' + #province")
	public ActivityConfigBean findByCallerhead(String cpid,String spid,String province){
		PreparedDBUtil pdb = new PreparedDBUtil();
		// A province '0' row matches any caller province. Ordering by province descending decides
		// whether the '0' row or the province-specific row comes first. Database errors are
		// printed and turn into null.
		String sql  = "select cpid,spid,to_char(begintime,'yyyymmddhh24miss') begintime,to_char(endtime,'yyyymmddhh24miss') endtime,"
					  +"to_char(endtime,'yyyymmddhh24miss') cancelendtime ,activetype,province, activehandle from TB_ACTIVITY_CONFIG where cpid = ? and spid = ? and province in ('0',?) and status =0 order by province desc";
		try {
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, spid);
			pdb.setString(3, province);
			return pdb.executePreparedForObject(ActivityConfigBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	} 
	
	public ActivityConfigBean findByCallerheadtype(String cpid,String spid,String province,String activetype){
		PreparedDBUtil pdb = new PreparedDBUtil();
		// Adds an activetype filter and orders first by leveler descending, then by province
		// descending, so a higher leveler row comes ahead regardless of province.
		String sql  = "select cpid,spid,to_char(begintime,'yyyymmddhh24miss') begintime,to_char(endtime,'yyyymmddhh24miss') endtime,"
					  +"to_char(endtime,'yyyymmddhh24miss') cancelendtime ,activetype,province,vip,flow,canrepeat from TB_ACTIVITY_CONFIG where cpid = ? and spid = ? and province in ('0',?) and status =0  and activetype=?  order by leveler desc, province desc";
		try {
			pdb.preparedSelect("net3g", sql);
			pdb.setString(1, cpid);
			pdb.setString(2, spid);
			pdb.setString(3, province);
			pdb.setString(4, activetype);
			return pdb.executePreparedForObject(ActivityConfigBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
