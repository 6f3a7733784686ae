/*
 * Writes a list of YkExituser log records into tl_crminterlog on the "wo-video" pool through one
 * shared instance. Each bean's fields fill one row, and createtime is set by the database.
 */
package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.YkExituser;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class YkexituserDao {
	
	private static Logger logger = Logger.getLogger(YkexituserDao.class);
    private static YkexituserDao instance = new YkexituserDao();
    
    private YkexituserDao()
    {
    	
    }
    
    public static YkexituserDao getInstance()
    {
    	return instance;
    }
    
	public void insertInfo(List<YkExituser> list) {
		
		int i=0;
		PreparedDBUtil pdb = new PreparedDBUtil();
		String sql="insert into tl_crminterlog (" +
				       "id,create_date , phone_number, log_type, log_time, request_data, response_data, createtime, bak1, bak2,bak3,bak4,bak5,FILENAME" +
					") values (" +
					"?,to_date(?,'yyyy-MM-dd,hh24:mi:ss'),?,?,?,?,?,sysdate,?,?,?,?,?,?)";
		try {
			// A null or empty list makes no database call at all.
			if(list!=null&&list.size()>0){
	        	
	        	// all rows are written in one batch
	        	for(YkExituser bean:list){
		        pdb.preparedInsert("wo-video", sql);
		        // Thirteen placeholders are filled in column order, and createtime is skipped
		        // because it is sysdate in the SQL.
		        pdb.setString(1, bean.getId());
            	pdb.setString(2, bean.getCreate_date());
            	pdb.setString(3, bean.getPhone_number());
            	pdb.setString(4, bean.getLog_type());
            	pdb.setString(5, bean.getLog_time());
            	pdb.setString(6, bean.getRequest_data());
            	pdb.setString(7, bean.getResponse_data());
            	pdb.setString(8, bean.getBak1());
            	pdb.setString(9, bean.getBak2());
            	pdb.setString(10, bean.getBak3());
            	pdb.setString(11, bean.getBak4());
            	pdb.setString(12, bean.getBak5());
            	pdb.setString(13, bean.getFileName());
        		pdb.addPreparedBatch();
	        	}
	        	pdb.executePreparedBatch();
			}
		} catch (Exception e) {
			// The exception is logged and not rethrown, so the caller gets no sign that the rows
			// were not written.
			logger.error("保存优酷激活失败用户信息日志失败",e);
		}
		
	}

}
