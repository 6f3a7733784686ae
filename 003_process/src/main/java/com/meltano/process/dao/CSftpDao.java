/*
 * Loads yesterday's order relations for cpid 'changshi' from the net3g datasource and maps each
 * result row to a CSftpBean, one row per user.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.CSftpBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CSftpDao {
	
	public List<CSftpBean> queryByDay() throws SQLException {
		// The Oracle (+) outer join keeps every relation row even with no matching ordersyn row;
		// row_number per userid, ordered by rowid descending with nulls last, keeps one row per
		// user.
		String sql = "with tt as"
+" (select"
+" a.rowid rid,"
+" PROVINCECODE,"
+"userid,"
+"DISCNTCODE,"
+"DISCNTSTARTDATE ordertime,"
+"DISCNTENDDATE endtime,"
+"b.ORDERSTATUS,"
+"b.channelid,"
+"DISCNTPACKAGEID packageid,"
+"DISCNTPRODUCTID productid"
+" from (select *"
+" from wosdk.td_product_ordersyn"
+" where  ORIGIN !=3) a ,"
+" (select userid,orderchannel channelid,status ORDERSTATUS"
+" from td_order_relations"
+" where cpid ='changshi'"
+" and trunc(ordertime)=trunc(sysdate-1)"
+") b"
+" where a.SERIALNUMBER(+) =b.userid"
+") "
+" select rid,PROVINCECODE,userid,DISCNTCODE,ordertime,endtime,ORDERSTATUS,channelid,packageid,productid"
+" from (select tt.*, row_number() over (partition by userid order by rid desc nulls last) rn"
+"  from tt)"
+" where rn = 1";
		
		return  SQLExecutor.queryListWithDBName(CSftpBean.class ,"net3g" , sql);
	}
	
	public void queryByMonth(){
		String sql = "11";
	}
}
