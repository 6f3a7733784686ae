/*
 * Moves failed flow-package records through the HANDFLAG stages of TD_SUPPLEFLOW_RECORD. insert
 * copies qualifying failed calls from the call log table with flag '0', and getFaildata reads a
 * batch of '0' rows. updateHandleStatus then sets '1', getProductdata fills product details into a
 * FlowInfo, and updateHandleData stores the results with '2'. getInfoByProvince reads rows that
 * reached '2' on the previous day. Each call uses a fresh PreparedDBUtil on the net3g152
 * datasource; only insert rethrows errors, and the rest print them and return null or nothing.
 */
package com.meltano.process.dao.flowPort;

import com.meltano.process.bean.flowPort.FlowInfo;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

public class FlowGiveDao {
	
	/**
	 * Eager single instance; the private constructor makes getInstance the only way to obtain it.
	 */
	private static FlowGiveDao instance = new FlowGiveDao();

	private FlowGiveDao() {
	}
	
	public static FlowGiveDao getInstance(){
		return instance;
	}
	/**
	 * 获取失败数据
	 * @return
	 */
	public List<FlowInfo> getFaildata(){
		
		// Oracle applies rownum before ORDER BY, so at most 200 pending rows are picked first and
		// only those are sorted by id.
		String sql = "select id,userid from TD_SUPPLEFLOW_RECORD where HANDFLAG = '0' and rownum <= 200 order by id";
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		try {
			pdb.preparedSelect("net3g152", sql);
			
			return pdb.executePreparedForList(FlowInfo.class);
			
		} catch (SQLException e) {
			e.printStackTrace();
			// Callers get null on a SQL error and must check for it before iterating.
			return null;
		}
	}
	
	public void insert() throws SQLException {
		// NOT EXISTS on id stops repeated runs from copying a record twice. Only failed calls
		// (FAILSTATUS '1') of a fixed cpid, inserted after a fixed cutoff and without one specific
		// BSSDESC error text, are copied.
		String sql = "insert into TD_SUPPLEFLOW_RECORD  (id,userid,HANDFLAG,inserttime)" +
				" select id,userid,'0',sysdate from TD_TENCENT_RECORD" +
				" a where not exists(select 'x' from TD_SUPPLEFLOW_RECORD b where a.id =b.id )" +
				" and a.cpid ='changshi' and a.FAILSTATUS='1' and a.inserttime>to_date('20171111','yyyymmdd') " +
				"and (a.BSSDESC is null or a.BSSDESC!='[INDETERMINATE]Utility.cpp:207,12CRMException-300263: " +
				"TCS_ChangeServiceReg执行异常: [INDETERMINATE]TradeCheckTradeSuperLimit.cpp:465,12CRMException-300263: " +
				"特殊限制判断:已办理包月限速套餐做移网服务变更时不能办理非特定附加产品！$$$20019$$$')"; 
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			System.out.println(sql);
			pdb.preparedUpdate("net3g152", sql);
			pdb.executePrepared();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 修改处理状态（0:未处理1:处理中2:处理完成）
	 * @param id
	 */
	public void updateHandleStatus(String id){
		String sql = "update TD_SUPPLEFLOW_RECORD set HANDFLAG = '1' where id = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, id);
			pdb.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public FlowInfo getProductdata(FlowInfo flowinfo){
		
		String sql ="select PRODUCTID,PRODUCTPACKAGE,POSTAGE from TB_FLOWPRODUCT_INFO where EFFECTIVE = '0' and FLAG3G = ? and SUBSCRBTYPE = ? and PROVINCE = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, flowinfo.getFlag3g());
			pdb.setString(2, flowinfo.getSubscrbType());
			pdb.setString(3, flowinfo.getProvince());
			
			FlowInfo obj = pdb.executePreparedForObject(FlowInfo.class);
			
			// When no product matches, the passed object comes back with its product fields
			// untouched; null is returned only when the query throws.
			if(obj != null){
				flowinfo.setProductid(obj.getProductid());
				flowinfo.setProductPackage(obj.getProductPackage());
				flowinfo.setPostage(obj.getPostage());
			}
			return flowinfo;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 根据id修改流水信息
	 * @param info
	 */
	public void updateHandleData(FlowInfo info){
		
		// Placeholder order matters: CITY and CITYCODE follow HANDFLAG and UPDATETIME in the text,
		// so parameters 13 and 14 are the city fields and 15 is the id.
		String sql = "update TD_SUPPLEFLOW_RECORD set REPONSECODE = ?,REPONSEINFO = ?,PROVINCECODE = ?,PROVINCE = ?,"+
				"FLAG3G = ?,SUBSCRBTYPE = ?,BRANDNAME = ?,COMBONAME = ?,ARREARAGEFEEINFO = ?,PRODUCTID = ?,"+
				"PRODUCTPACKAGE = ?,POSTAGE = ?,HANDFLAG = '2',UPDATETIME = sysdate,CITY=?,CITYCODE=? where id = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, info.getReponseCode());
			pdb.setString(2, info.getReponseInfo());
			pdb.setString(3, info.getProvinceCode());
			pdb.setString(4, info.getProvince());
			pdb.setString(5, info.getFlag3g());
			pdb.setString(6, info.getSubscrbType());
			pdb.setString(7, info.getBrandName());
			pdb.setString(8, info.getComboName());
			pdb.setString(9, info.getArrearageFeeinfo());
			pdb.setString(10, info.getProductid());
			pdb.setString(11, info.getProductPackage());
			pdb.setString(12, info.getPostage());
			pdb.setString(13, info.getCity());
			pdb.setString(14, info.getCityCode());
			pdb.setString(15, info.getId());
			pdb.executePrepared();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据省份和网络类型获取用户信息
	 * @param province
	 * @param nettype
	 * @return
	 */
	public List<FlowInfo> getInfoByProvince(String province, String nettype){
		// Picks rows finished with flag '2' on the previous calendar day with response code
		// '0000'. Oracle treats substr position 0 as 1, so the first eight characters of id are
		// compared numerically against a fixed threshold.
		String sql = "select USERID,PROVINCECODE,CITYCODE,PRODUCTID,PRODUCTPACKAGE,POSTAGE from TD_SUPPLEFLOW_RECORD "+
				"where to_char(UPDATETIME,'yyyy/mm/dd') = to_char(sysdate-1,'yyyy/mm/dd') and HANDFLAG = '2' and PROVINCE = ? and FLAG3G = ? and REPONSECODE = '0000'  and substr(id,0,8) > 20171109";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, province);
			pdb.setString(2, nettype);
			
			return pdb.executePreparedForList(FlowInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
