/*
 * Finds yesterday's VIP orders that TD_BACKBUSI_ORDER_REC records as successful while TL_VIP_LOG
 * holds a non-zero result for them. The rows are returned as ErrorVipData, or null when there are
 * none.
 */
package com.meltano.process.dao.spfbDao;

import com.meltano.process.bean.spfbEmail.ErrorVipData;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

public class ErrorVipDao {
	
	private static ErrorVipDao instance = new ErrorVipDao();
	
	private ErrorVipDao(){
		
	}
	
	public static ErrorVipDao getInstance(){
		return instance;
	}
	
	public List<ErrorVipData> queryErrorData() throws SQLException{
		
		// The inner query keeps VIPSTATUS '3', RESULTCODE '0' and BUSITYPE 1 or 3 outside the two
		// excluded channels, and DECODE turns BUSITYPE into its label text. The outer join matches
		// each orderid to a log REQUESTID whose resultcode is not '0'.
		String sql="select a.*,b.resultcode,b.errorinfo from (SELECT id,userid,orderid,channel, cpid, spid, vipstatus,"
				+" DECODE(BUSITYPE,'1','纯会员','3','会员+免流') busitype, TO_CHAR(INSERTTIME,'YYYY-MM-DD HH24:mi:ss')as inserttime"
				+" FROM net3g.TD_BACKBUSI_ORDER_REC WHERE INSERTTIME >= TO_DATE(TO_CHAR(SYSDATE-1,'YYYYMMDD'),'YYYYMMDD')\n"
				+"AND INSERTTIME <TO_DATE(TO_CHAR(SYSDATE,'YYYYMMDD'),'YYYYMMDD')\n"
				+"AND CHANNEL NOT IN ('CHSvideoD00','shanghaiqy') \n"
				+"AND VIPSTATUS  = '3'\n"
				+"AND RESULTCODE = '0' \n"
				+"AND (BUSITYPE = '1' OR BUSITYPE = '3')\n"
				+"ORDER BY INSERTTIME )a join net3g.TL_VIP_LOG b on a.orderid=b.REQUESTID  and b.resultcode!='0' ";
		List<ErrorVipData> list=SQLExecutor.queryList(ErrorVipData.class, sql, null);
		return list.size()>0?list:null;
	}

}
