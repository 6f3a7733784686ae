/*
 * Loads caller number-prefix records into the TB_CALLER_AREACODE_TMP staging table in the "net3g"
 * database, then fills in missing province codes from TB_CALLER_AREACODE. insertCallered runs the
 * steps in order: upsert the batch, check for status 2 or 3 rows lacking a province code, look up
 * codes by province name, and bulk-update those rows. Any failure is logged to the "callhead"
 * logger and ends the run early.
 */
package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.Province;
import com.meltano.process.bean.ftpBean.ProvinceAndArea;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class CallHeadDao {
	private static Logger logger = Logger.getLogger(TransferDao.class);
	private static Logger transferlogger = Logger.getLogger("callhead");
	private static CallHeadDao instance= new CallHeadDao();
	private CallHeadDao(){};
	public static CallHeadDao getInstance(){
		return instance;
	}
	
	public void insertCaller(List<ProvinceAndArea> bean){
		// The merge is keyed on callerhead, so a prefix that already exists is updated in place;
		// the area code gets a leading zero, e.g. 10 is stored as '010'.
		String sql = "merge into TB_CALLER_AREACODE_TMP a using (select #[callered] callerhead from dual) b on(a.callerhead=b.callerhead) " +
				"when matched then update set province=#[province],provincecode=#[provincecode],area=#[area],areacode=CONCAT('0',#[areacode]),operators=#[operators],status=#[flag] " +
				"when not matched then insert(callerhead, province,provincecode,area, areacode,operators,status) " +
				"VALUES (#[callered],#[province],#[provincecode],#[area],CONCAT('0',#[areacode]),#[operators],#[flag])";
		try {
			// Failures are logged and rethrown, so insertCallered stops before the
			// province-code step.
			SQLExecutor.insertBeans("net3g", sql, bean);
		} catch (Exception e) { 
			logger.error("保存号头地市信息失败",e);
			throw new RuntimeException(e);
		}  
		
		
	}
	public boolean haveChangeProvinceCode() throws SQLException{
		String sql="select count(*) from TB_CALLER_AREACODE_TMP where status in ('2','3') and  provincecode is null";
		String count=SQLExecutor.queryFieldWithDBName("net3g", sql);
		if (Integer.parseInt(count)>0) {
			return true;
		}
		return false;
	}
	public List<Province> queryProvince() throws SQLException {
		String sql = " select province,provincecode as provinceCode from TB_CALLER_AREACODE GROUP BY province,provincecode having province in " +
				"(select province from TB_CALLER_AREACODE_TMP GROUP BY PROVINCE,status,PROVINCECODE having status in ('2','3') and provincecode is null)";
		List<Province> list = SQLExecutor.queryListBeanWithDBName(Province.class,"net3g", sql, null);
		// An empty result becomes null, which insertCallered counts as a failed update.
		return list.size()>0? list : null;
		
	}

	public int updateCallProvince(List<Province> provinceAndAreas) throws SQLException {
		// Status 2 becomes 0 and status 3 stays 3, while both get the looked-up code.
		String sql = "update TB_CALLER_AREACODE_TMP set provincecode=nvl(#[provinceCode],''),status=(case when status='2' then '0' else '3' end) where  province=nvl(#[province],'') and status in ('2','3')";
			// Errors are turned into return code 1 rather than thrown.
			try {
				SQLExecutor.updateBeans("net3g", sql, provinceAndAreas);
				return 0;
			} catch (Exception e) {
				logger.error("更新号头省份编码失败",e);
				return 1;
			}

	}

	public void insertCallered(List<ProvinceAndArea> call) {
		try {
			if (call!=null&&call.size()>0) {
				insertCaller(call);
			}
			if (haveChangeProvinceCode()) {
				List<Province> province = queryProvince();
				if (province == null || updateCallProvince(province) != 0) {
					transferlogger.error("号头省份编码更新失败");
					return;
				}
			}
		} catch (Exception e) {
			transferlogger.error("号头信息入库失败",e);
			return;
		}
		// The logged count is the batch size, or 0 when the list is null.
		transferlogger.info("号头信息入库成功数量："+(call==null?0:call.size()));
	}

}
