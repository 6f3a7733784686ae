/*
 * Works a queue table, TD_ORDER_DEVEUPLOAD_WAIT, in the net3g data source. queryList picks the
 * rows to handle, updataQueryList and updata write back a row's resultcode, and updExecTimeout
 * returns rows stuck in state '2' to '1'. The lookups in tb_sp_info, TB_CHANNEL_ORG and
 * TB_CHANNEL_ORG_BOYUAN supply names for a row, and insertBeans writes the enriched record to
 * TD_order_deveupload_log. Each method runs one statement with no shared state.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.DeveuploadBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DeveuploadDao {

	/***
	 * 取待处理数据：resultcode为1的，或未成功且处理次数小于6的，按插入时间排序
	 */
	public List<HashMap> queryList()throws SQLException{
		// Code '1' is always picked; any other code except '0' is retried while insertcount is
		// below 6, so a row at 6 stays put. Dates and insertcount come back as strings.
		String sql = " select id,userid,spid,province,area,to_char(ordertime,'yyyymmddhh24miss') ordertime,orderchannel,orderchannel2,to_char(insertcount) "
				+ "insertcount from TD_ORDER_DEVEUPLOAD_WAIT where resultcode = '1' or (resultcode <> '0' and insertcount < 6) order by inserttime";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql);
	}
	
	public void updataQueryList(String id,String resultcode)throws SQLException{
		String sql = "update TD_ORDER_DEVEUPLOAD_WAIT set resultcode = ?,updatetime = sysdate where id = ?";
		SQLExecutor.updateWithDBName("net3g", sql, resultcode,id);
	}
	
	/***
	 * 把状态为2且超过10分钟未更新的记录重新置回1，以便重新执行
	 */
	public int updExecTimeout(){
		int res = 0;
		// sysdate-1/24/6 is one day divided by 144, that is ten minutes ago; a null updatetime
		// never compares true, so such a row stays in '2'.
		String sql = "update TD_ORDER_DEVEUPLOAD_WAIT set resultcode = '1' where resultcode = '2' and updatetime < sysdate-1/24/6";
		try {
			Object obj = SQLExecutor.updateWithDBName("net3g", sql, (Object[]) null);
			// Returns the updated-row count; on SQLException the trace is printed and 0 is
			// returned, the same as when nothing matched.
			res = (Integer) obj;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public List<HashMap> querySpinfo(String spid)throws SQLException{
		String sql = "select spname,vacproductid from tb_sp_info where spid = ?";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, spid);
	}
	
	public List<HashMap> queryChannel2(String channel)throws SQLException{
		String sql = "select SUBCHANNELNAME,CHANNELTYPE from TB_CHANNEL_ORG_BOYUAN where SUBCHANNELCODE = ?";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql,channel);
	}
	
	public List<HashMap> queryChannel(String channel)throws SQLException{
		String sql = "select name,belong_to belongto from TB_CHANNEL_ORG where id = ?";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql,channel);
	}
	
	public void insertBeans(DeveuploadBean bean)throws SQLException{
		// The id is the current yyyymmddHH24MISS timestamp followed by the next SEQ_COMMON6 value;
		// the bean's ordertime must be text in 'yyyy/mm/dd hh24:mi:ss' form or to_date fails.
		String sql ="insert into TD_order_deveupload_log (id,channel,userid,busiunit,province,area,prodname,prodprmid,prodnoprmid," +
				"ordertime,orderchannelid,orderchannelname,orderchannelkind) values(to_char(sysdate,'yyyymmddHH24MISS')||SEQ_COMMON6.NEXTVAL," +
				"?,?,?,?,?,?,?,?,to_date(?,'yyyy/mm/dd hh24:mi:ss'),?,?,?)";
		SQLExecutor.insertWithDBName("net3g", sql, bean.getChannel(),bean.getUserid(),bean.getBusiunit(),bean.getProvince(),bean.getArea(),
				bean.getProdname(),bean.getProdprmid(),bean.getProdnoprmid(),bean.getOrdertime(),bean.getOrderchannelid(),
				bean.getOrderchannelname(),bean.getOrderchannelkind());
	}
	
	public void updata(String id,String resultcode,String resultinfo,int insertcount)throws SQLException{
		String sql = "update TD_ORDER_DEVEUPLOAD_WAIT set resultcode = ?,resultinfo = ?,insertcount = ?,updatetime = sysdate where id = ?";
		SQLExecutor.updateWithDBName("net3g", sql, resultcode,resultinfo,insertcount,id);
	}
}
