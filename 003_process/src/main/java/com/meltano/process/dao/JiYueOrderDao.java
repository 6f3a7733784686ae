/*
 * Data access for the TD_JIYUE_ORDER_WAIT queue and related order, product and activity tables on
 * net3g. queryList returns rows at resultcode '1', the updataQueryList overloads write a new code
 * (optionally with errorinfo) and stamp updatetime, and updatalongdata returns rows stuck at '2'
 * to '1'. Other methods look up product mappings, active order relations, coupon activity config
 * and SMS products, and compute month-end dates through database date arithmetic. Most
 * PreparedDBUtil-based methods print a failure and return null; isOrder rethrows instead.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.OrderConfigBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class JiYueOrderDao {
	
    /**
     * 查询数据
     */
	public List<HashMap> queryList() throws SQLException {
	    // Times come back as yyyymmddhh24miss strings, and rows are taken in insert order.
	    String sql = " select id,type,usermob,productid,to_char(ordertime,'yyyymmddhh24miss') ordertime, to_char(canceltime,'yyyymmddhh24miss') canceltime, to_char(endtime,'yyyymmddhh24miss') endtime from TD_JIYUE_ORDER_WAIT where resultcode = '1' order by inserttime"; // sql拼接
        List<HashMap> hashMaps = SQLExecutor.queryListWithDBName(HashMap.class, "net3g",sql); // 执行方法
        return hashMaps;
    }
	

	/**
     * 修改数据
     */
	public void updataQueryList(String id,String resultcode) throws SQLException {
		String sql = "update TD_JIYUE_ORDER_WAIT set resultcode = ?,updatetime = sysdate where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql,resultcode,id);
    }
	
	public void updataQueryList(String id,String resultcode,String errorinfo) throws SQLException {
		String sql = "update TD_JIYUE_ORDER_WAIT set resultcode = ?,errorinfo = ?,updatetime = sysdate where id = ?";
		SQLExecutor.updateWithDBName("net3g",sql,resultcode,errorinfo,id);
    }
	
	public int updatalongdata()  throws SQLException {
	    // 1/24/30 of a day is 2 minutes; a row left at '2' longer than that since its last
	    // updatetime is reset to '1' with errorinfo set, so queryList returns it again. The
	    // affected row count is returned.
	    String sql = "update TD_JIYUE_ORDER_WAIT set resultcode = '1',errorinfo = '超时',updatetime = sysdate where resultcode = '2' and updatetime < sysdate-1/24/30";
	    Object res = SQLExecutor.updateWithDBName("net3g", sql);
	    return (Integer)res;
		
	}
	
	/**
     * 根据productid获取cpid、spid
     */
	public HashMap getCpSp(String productid) throws SQLException {
		String sql =" select cpid,spid,authstatus from tb_intensive_productid_conf where productid = ?";
		// Returns one row as a map of cpid, spid and authstatus for the given productid.
		return SQLExecutor.queryObjectWithDBName(HashMap.class, "net3g", sql, productid);
	}
	
	public int isOrder(String cpid,String spid,String userid) {
	    // Returns 0 when an active relation exists and 1 when none does. A failed query is passed on
	    // unchecked.
	    int isOrder = 1;
	    // A new PreparedDBUtil is created per call, so nothing is shared between calls.
	    PreparedDBUtil pdb = new PreparedDBUtil();
	    String sql = "select count(*) from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=? and status='0'";
	    try {
            pdb.preparedSelect("net3g", sql);
            pdb.setString(1, cpid);
            pdb.setString(2, spid);
            pdb.setString(3, userid);
            pdb.executePrepared();
            // getInt(0,0) reads the first column of the first row, which is the count.
            if (pdb.getInt(0,0) > 0)
                isOrder = 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
	    return isOrder;
	}
	
	public Date getLastYearDay(Date time) {
	    PreparedDBUtil pdb = new PreparedDBUtil();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // add_months(?,13) moves 13 months ahead, trunc(...,'MM') drops to the start of that
	    // month, and subtracting 1/24/60/60 of a day (one second) lands on the last second of the
	    // month before. An input in any March yields the last second of March of the following
	    // year.
	    String sql = "select TO_DATE(TO_CHAR(trunc(add_months(?,13),'MM') - 1/24/60/60,'yyyyMMddhh24miss'), 'yyyyMMddhh24miss') from dual";
	    try {
            pdb.preparedSelect("net3g", sql);
            pdb.setDate(1, time);
            // The first row is read as a string and parsed with the yyyy-MM-dd HH:mm:ss pattern;
            // any failure, a parse failure included, prints the trace and the method returns null.
            String endtime = pdb.executePreparedForList(String.class).get(0);
            return sdf.parse(endtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
	    return null;
	}
	
	public Date getLastYearDayFirst(Date time) {
	    PreparedDBUtil pdb = new PreparedDBUtil();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // Same arithmetic with 12 months: an input in any March yields the last second of February
	    // of the following year.
	    String sql = "select TO_DATE(TO_CHAR(trunc(add_months(?,12),'MM') - 1/24/60/60,'yyyyMMddhh24miss'), 'yyyyMMddhh24miss') from dual";
	    try {
            pdb.preparedSelect("net3g", sql);
            pdb.setDate(1, time);
            String endtime = pdb.executePreparedForList(String.class).get(0);
            return sdf.parse(endtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
	    return null;
	}
	
	public HashMap getCouponConfig(String spid) {
	    PreparedDBUtil pdb = new PreparedDBUtil();
	    String sql = "SELECT ID, CPID,SPID,TO_CHAR(STARTTIME,'YYYYMMDDHH24MISS') STARTTIME, TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME,ACTIVITYCODE,COUPONTYPE,REMARK,CHANNEL,EXTEND1 " +" from TB_ACPRODUCT_CONFIG "
	    		+ "where sysdate between STARTTIME and  ENDTIME and status = '0' and activitycode = 'telecomActivity' and spid = ? ";
	    try {
            pdb.preparedSelect("net3g", sql);
            pdb.setString(1, spid);
            List<HashMap> list = pdb.executePreparedForList(HashMap.class);
            // Only the first matching row is returned; an empty or null list gives null, as does a
            // SQLException.
            if (list != null && list.size() > 0) {
                return list.get(0);
            }else
                return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
	    return null;
	}
	
	public Date getFhcpEndtime(String userid,String cpid,String spid) {
	    PreparedDBUtil pdb = new PreparedDBUtil();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // There is no status filter here. The matched row's endtime is parsed, and a missing row
	    // or an unparseable value ends in the catch and returns null.
	    String sql = "select endtime from TD_ORDER_RELATIONS where userid = ? and cpid = ? and spid = ?";
	    try {
            String endtime = SQLExecutor.queryFieldWithDBName("net3g", sql, userid,cpid,spid);
            return sdf.parse(endtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
	    return null;
	}
	
	public List<String> querySendSmsProduct() {
	    PreparedDBUtil pdb = new PreparedDBUtil();
	    // Returns the spid of each status '0' row, or null on SQLException.
	    String sql = "select spid from tb_sendsms_product where status = '0' ";
        try {
            pdb.preparedSelect("net3g", sql);
            return pdb.executePreparedForList(String.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
	}
	
	//根据spid查询出vacproductid，即集约配置表中的productid
	 public OrderConfigBean findBySpid(String spid) {
	        PreparedDBUtil pdb = new PreparedDBUtil();
	        // The aliases vacproductid and type name the OrderConfigBean fields that the productid
	        // and authstatus columns map to; null is returned on SQLException.
	        String sql = "select cpid,spid,productid vacproductid,authstatus type from tb_intensive_productid_conf where spid = ?";
	        try {
	            pdb.preparedSelect("net3g", sql);
	            pdb.setString(1, spid);
	            return pdb.executePreparedForObject(OrderConfigBean.class);
	        } catch (SQLException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }


}
