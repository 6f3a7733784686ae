/*
 * Finds users for a monthly SMS from VIP rows dated the 1st or 2nd of last month that still have
 * an active, uncancelled order. It also logs sends and send results. queryUsersList picks one of
 * two queries by type and binds the window from getDate. The save methods return false on failure.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.MonthlyOrderSmsBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class MonthlyOrderSmsDao {
	/**
	 * VIP rows without fh ids, for sps with isfchpro '0', joined to active orders on userid, cpid
	 * and spid, plus the sp name; the two ? are the window start and end.
	 */
	public static String sql="select t.*,b.spname from \n"
			+"(select a.* from \n"
			+"(select userid,spid,cpid from TD_BUSSINESS_HANDLE \n"
			+"where fhcpid is null \n"
			+"and fhspid is null\n"
			+"and viptime between to_date(?,'yyyy-mm-dd hh24:mi:ss')\n"
			+"and to_date(?,'yyyy-mm-dd hh24:mi:ss')\n"
			+"and spid in (select spid from tb_vip_sp_info where isfchpro = '0')\n"
			+"and vipstatus = '0')a,\n"
			+"(select userid,spid,cpid\n"
			+"from td_order_relations \n"
			+"where status = '0'\n"
			+"and canceltime IS NULL\n"
			+"and spid in (select spid from tb_vip_sp_info where isfchpro = '0'))b\n"
			+"where a.userid = b.userid and a.cpid = b.cpid and a.spid = b.spid)t,\n"
			+"tb_sp_info b where t.spid = b.spid\n";
	/**
	 * Rows with fhcpid/fhspid are matched to active orders for those ids among sps with isfchpro
	 * '1'; both sides are grouped to drop duplicates, and the fh ids are returned as spid and
	 * cpid.
	 */
	public static String fhSql="select t.userid, t.fhspid spid, t.fhcpid cpid,b.spname from\n"
			+"(select a.userid,a.fhspid,a.fhcpid from \n"
			+"(select b.userid,b.fhspid,b.fhcpid from TD_BUSSINESS_HANDLE b\n"
			+"where b.fhcpid is not null \n"
			+"and b.fhspid is not null\n"
			+"and b.viptime between to_date(?,'yyyy-mm-dd hh24:mi:ss')\n"
			+"and to_date(?,'yyyy-mm-dd hh24:mi:ss')\n"
			+"and b.vipstatus = '0'\n"
			+"group by userid,fhspid,fhcpid )a,\n"
			+"(select t.userid,t.spid,t.cpid\n"
			+"from td_order_relations t\n"
			+"where t.status = '0'\n"
			+"and t.canceltime IS NULL\n"
			+"and t.spid in (select spid from tb_vip_sp_info where isfchpro = '1')\n"
			+"group by t.userid,t.spid,t.cpid) b\n"
			+"where a.fhcpid = b.cpid and a.fhspid = b.spid and a.userid = b.userid) t,\n"
			+"tb_sp_info b where t.fhspid = b.spid";
	

	public List<MonthlyOrderSmsBean>queryUsersList(String type) throws SQLException{
		System.out.println("======getUserListStart======");
		Map dateMap = getDate();
		// Any type other than "0", including null, keeps this plain query.
		String daoSql = sql;
		if("0".equals(type)){//type为"0"时查询带赠送方(fhcpid/fhspid)的记录
			daoSql = fhSql;
		}
		String startDay = dateMap.get("startDay").toString();
		String endDay = dateMap.get("endDay").toString();
		// With getDate's days the window runs from last month's 1st at 00:00:00 to its 2nd at
		// 23:59:59.
		List<MonthlyOrderSmsBean> beans = SQLExecutor.queryListWithDBName(MonthlyOrderSmsBean.class, "net3g", daoSql, 
				new Object[]{startDay+" 00:00:00",endDay+" 23:59:59"});
		System.out.println("======getUserListEnd======");
		return beans;
	}
	
	public boolean saveInfo(MonthlyOrderSmsBean bean){
    	// This local sql hides the static field of the same name. sendmonth comes from the bean,
    	// not the clock.
    	String sql="insert into tb_send_monthly_sms_log(userid,spid,cpid,sendmonth,INSERTTIME,CONTEXT) \n"
    			+"values(#[userid],#[spid],#[cpid],#[sendmonth],sysdate,#[context])";
    	try {
			SQLExecutor.insertBean("net3g", sql, bean);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean saveSendCaseLog(MonthlyOrderSmsBean bean){
		String sql = "insert into tb_send_monthly_case_log(userid,spid,cpid,resultcode,errorinfo,sendmonth,inserttime) \n"
				+ "values(#[userid],#[spid],#[cpid],#[resultcode],#[errorinfo],#[sendmonth],sysdate)";
		try {
			SQLExecutor.insertBean("net3g", sql, bean);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//上月1日和2日
	public Map getDate(){
		// The month is stepped back before the day is set: on the 31st, the month step first
		// clamps to the previous month's last day, then DAY_OF_MONTH gives its 1st and 2nd. Both
		// are yyyy-MM-dd strings.
		Map<String, String> resultMap = new HashMap<String, String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DAY_OF_MONTH,1);
		String startDay = format.format(cal.getTime());
		resultMap.put("startDay", startDay);
		cal.set(Calendar.DAY_OF_MONTH,2);
		String endDay = format.format(cal.getTime());
		resultMap.put("endDay", endDay);
		return resultMap;
	}
}
