/*
 * Reads a user's discount orders for one discount value from TD_PRODUCT_ORDERSYN on the sdk
 * database, mapping the aliased columns onto DiscntInfo.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.DiscntInfo;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ChangshiDao {
    
    
    public List<DiscntInfo> queryDiscntInfo(String userid,String discntValue) throws SQLException{
    	// row_number partitioned by DISCNTCODE and ordered by inserttime descending, filtered to
    	// rn = 1, keeps only the latest record per discount code, and only from ORIGIN '1' or '2'.
    	String sql = "SELECT *  FROM (  SELECT  SERIALNUMBER userid, DISCNTCODE discntid,DISCNTSTARTDATE ordertime, DISCNTENDDATE endtime,DISCNTORDERSTATE TYPE,row_number() over(partition by DISCNTCODE order by inserttime desc) rn " +
            " FROM TD_PRODUCT_ORDERSYN WHERE SERIALNUMBER = ? and dicntvalue=? AND ORIGIN IN ('1','2')) where rn =1";
    	return SQLExecutor.queryListWithDBName(DiscntInfo.class, "sdk", sql, new Object[]{userid,discntValue});
    }
	 

}
