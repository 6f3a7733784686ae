/*
 * Caches channel-order configuration from the "sdk" pool in the "OrderConfigBean" cache. loadCache
 * runs once after construction and stores each row with status 0 under its vacproductid.
 * findByProductid reads that cache with the same key, so preloaded products need no query, and any
 * other product is queried and then cached by Spring. findBySpid uses the same cache, keyed by
 * spid.
 */
package com.meltano.process.dao;

import com.meltano.common.dao.CacheableDao;
import com.meltano.common.support.cache.annotation.CacheName;
import com.meltano.process.bean.OrderConfigBean;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * 订购配置缓存dao
 *
 */
@Component
@CacheName(value = "OrderConfigBean")
public class OrderConfigDao extends CacheableDao {
	
	@PostConstruct
	public void loadCache() throws SQLException {
		PreparedDBUtil pdb= new PreparedDBUtil();
		String sql = "select * from TB_CHANNELORDER_CONFIG where status = 0 ";
		List<OrderConfigBean> orderConfigBeans = pdb.executeSelectForList("sdk", sql, OrderConfigBean.class);
		for(OrderConfigBean orderConfigBean:orderConfigBeans) {
			this.addCache("OrderConfigBean", orderConfigBean.getVacproductid(), orderConfigBean);
		}
	}
	
	@Cacheable( value = "OrderConfigBean", key = "#vacproductid")
	public  OrderConfigBean findByProductid(String vacproductid) {
		
		PreparedDBUtil pdb= new PreparedDBUtil();
		String sql = "select * from TB_CHANNELORDER_CONFIG where vacproductid = ? and status = 0";
		try {
			pdb.preparedSelect("sdk", sql);
			pdb.setString(1, vacproductid);
			return pdb.executePreparedForObject(OrderConfigBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	

	
	/**
	 * Reads the intensive product table instead, aliasing productid to vacproductid and authstatus
	 * to type so the row fills OrderConfigBean. Returns null on SQL failure.
	 */
	@Cacheable(value = "OrderConfigBean", key = "#spid")
	public OrderConfigBean findBySpid(String spid) {
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		String sql = "select cpid,spid,productid vacproductid,authstatus type from tb_intensive_productid_conf where spid = ?";
		
		try {
			pdb.preparedSelect("sdk", sql);
			pdb.setString(1, spid);
			
			return pdb.executePreparedForObject(OrderConfigBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
