/*
 * Builds multi-row Oracle inserts as strings and runs them on the "wo-video" datasource through
 * SQLExecutor, and reads synced orders back by trade id. Each insert method emits one SELECT ...
 * FROM DUAL per bean, joined with UNION ALL under a shared column list, so a whole list goes to
 * the database as one statement. Every bean value passes through escapeSql before being wrapped in
 * quotes. Insert failures are rethrown unchecked, while the query prints the error and returns
 * null. The class keeps no state beyond the instance returned by getInstance.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.ecbsyn.IpaddBean;
import com.meltano.process.bean.ecbsyn.UserOrder;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
* @Description: 将从收报文转换出来的订购信息插入到中间表以供查询
*/
public class InsertOrderDAO {
    /**
     * Created eagerly when the class loads; getInstance returns this same object on every call.
     */
    private static InsertOrderDAO insertOrderDAO  = new InsertOrderDAO();
    
    public static InsertOrderDAO getInstance(){
        return insertOrderDAO;
    }
    
    /**
     * 转义单引号，避免拼接SQL时值中的引号破坏语句
     */
    private static String escapeSql(Object value) {
    	// Doubling quotes keeps each value inside its own literal, e.g. O'Neil becomes O''Neil and
    	// is inserted as O'Neil. A null becomes empty text, so the literal emitted is ''.
    	return value == null ? "" : String.valueOf(value).replace("'", "''");
    }
    
    /**
     * 批量插入同步过来的订购信息
     */
    @Transactional
	public void insertOriginOrderList(List<UserOrder> list) {
    	// Column list only, with 24 columns; each appended SELECT must supply 24 expressions in
    	// this exact order. Note the mapping: userid fills SERIALNUMBER and netCode fills
    	// SERVICECLASSCODE.
    	String sql = "insert into TD_PRODUCT_ORDERSYN(ID, PROVINCECODE, SERIALNUMBER, SERVICECLASSCODE, ORDERSTATE, PRODUCTID, PRODUCTNAME, STARTDATE, ENDDATE, " +
		"TRADEID, ORDERDATE, DISCNTPRODUCTID, DISCNTPRODUCTNAME, DISCNTPACKAGEID, DISCNTPACKAGENAME, " + 
		"DISCNTORDERSTATE, DISCNTCODE, DISCNTNAME, DISCNTSTARTDATE, DISCNTENDDATE, origin, inserttime,CHANNELID,DICNTVALUE)";
		UserOrder userOrder = null;
		// With an empty list nothing is appended, and the statement sent is the bare column list.
		for (int i = 0;i < list.size();i++) {
			 userOrder = list.get(i);
			 // 第一行需要插入 select列，不需要union all
			 if (i == 0) {
				 // Date fields must be 14-digit text laid out as year, month, day, hour, minute,
				 // second, or to_date fails and the whole batch is rejected. INSERTTIME comes from
				 // the database clock via sysdate, not from the bean.
				 sql += " (SELECT '" + escapeSql(userOrder.getId()) + "'," +
				 		"'" + escapeSql(userOrder.getProvinceCode()) + "'," +
				 		"'" + escapeSql(userOrder.getUserid()) + "'," +
				 		"'" + escapeSql(userOrder.getNetCode()) + "',"
						+ "'" + escapeSql(userOrder.getOrderState()) + "'," +
								"'" + escapeSql(userOrder.getProductId()) + "'," +
								"'" + escapeSql(userOrder.getProductName()) + "'," +
								"to_date(" + "'" + escapeSql(userOrder.getEffectTime()) + "'" + ","+ "'yyyymmddhh24miss'),to_date(" + "'" + escapeSql(userOrder.getEndTime()) + "'" + "," + "'yyyymmddhh24miss'),"
						+ "'" + escapeSql(userOrder.getTradeId()) + "'," +
						"to_date(" + "'" + escapeSql(userOrder.getOrderTime()) + "'" + ","+ "'yyyymmddhh24miss'),\n"
						+ "" + "'" + escapeSql(userOrder.getDiscntProductid()) + "',"
						+ "'" + escapeSql(userOrder.getDiscntProductName()) + "'," +
						"'" + escapeSql(userOrder.getDiscntPackageid()) + "'," +
						"'" + escapeSql(userOrder.getDiscntPackageName()) + "'," + 
						"'" + escapeSql(userOrder.getDiscntOrderState()) + "',"+
						"'" + escapeSql(userOrder.getDiscntCode()) + "'," +
								"'" + escapeSql(userOrder.getDiscntName()) + "'," + 
								"to_date(" + "'" + escapeSql(userOrder.getDiscntStarttime()) + "'" + "," + "'yyyymmddhh24miss'),to_date(" + "'" + escapeSql(userOrder.getDiscntEndtime()) + "'" + "," + "'yyyymmddhh24miss'),"
				+ "'" + escapeSql(userOrder.getOrigin()) + "',sysdate," + "'" + escapeSql(userOrder.getChannelId()) + "'," + "'" + escapeSql(userOrder.getDiscntValue()) + "'  FROM DUAL)" ;

			 } else {
				 // Must stay identical to the first-row branch apart from the UNION ALL prefix.
				 // UNION ALL keeps duplicates, so two equal beans become two rows.
				 sql +=  " UNION ALL (SELECT '" + escapeSql(userOrder.getId()) + "'," +
					 		"'" + escapeSql(userOrder.getProvinceCode()) + "'," +
					 		"'" + escapeSql(userOrder.getUserid()) + "'," +
					 		"'" + escapeSql(userOrder.getNetCode()) + "',"
							+ "'" + escapeSql(userOrder.getOrderState()) + "'," +
									"'" + escapeSql(userOrder.getProductId()) + "'," +
									"'" + escapeSql(userOrder.getProductName()) + "'," +
									"to_date(" + "'" + escapeSql(userOrder.getEffectTime()) + "'" + ","+ "'yyyymmddhh24miss'),to_date(" + "'" + escapeSql(userOrder.getEndTime()) + "'" + ","+ "'yyyymmddhh24miss'),"
							+ "'" + escapeSql(userOrder.getTradeId()) + "'," +
							"to_date(" + "'" + escapeSql(userOrder.getOrderTime()) + "'" + ","+ "'yyyymmddhh24miss'),\n"
							+ "" + "'" + escapeSql(userOrder.getDiscntProductid()) + "',"
							+ "'" + escapeSql(userOrder.getDiscntProductName()) + "'," +
							"'" + escapeSql(userOrder.getDiscntPackageid()) + "'," +
							"'" + escapeSql(userOrder.getDiscntPackageName()) + "'," + 
							"'" + escapeSql(userOrder.getDiscntOrderState()) + "',"+
							"'" + escapeSql(userOrder.getDiscntCode()) + "'," +
									"'" + escapeSql(userOrder.getDiscntName()) + "'," + 
									"to_date(" + "'" + escapeSql(userOrder.getDiscntStarttime()) + "'" + "," + "'yyyymmddhh24miss'),to_date(" + "'" + escapeSql(userOrder.getDiscntEndtime()) + "'" +"," + "'yyyymmddhh24miss'),"
					+ "'" + escapeSql(userOrder.getOrigin()) + "',sysdate," + "'" + escapeSql(userOrder.getChannelId()) + "'," + "'" + escapeSql(userOrder.getDiscntValue()) + "'  FROM DUAL)" ;
			 }
		}
		 try {
			 // The whole list is one statement, so one bad value fails every row in it.
			 SQLExecutor.insertWithDBName("wo-video",sql);
		 } catch (SQLException e) {
			// Wraps the checked SQLException so callers see an unchecked failure.
			throw new RuntimeException(e);
		 }
	}
    
    /**
     * 批量插入渠道FTP订购信息
     */
    @Transactional
	public void insertFtpOrder(List<UserOrder> list) {
    	StringBuilder sb = new StringBuilder(); 
		// Twelve columns, each filled from a bean field rather than a same-named one. ORDERTIME
		// comes from discntStarttime, CANCELTIME from discntEndtime, SQUENCEID from tradeId and
		// PRODUCTID from productidFlag.
		sb.append("\t    insert into TD_CHANNEL_FTP_ORDER(ID, USERID, ORDERTIME, INSERTTIME, STATUS, TYPE, FILENAME, CHANNEL, SQUENCEID, CANCELTIME,PRODUCTID,UPDATETYPE)\n");
		UserOrder userOrder = null;
		for (int i = 0; i < list.size(); i++) {
			
			userOrder = list.get(i);
			if (i == 0) {
				// Dates here use a dash-and-colon layout ('yyyy-MM-dd hh24:mi:ss'), unlike the
				// 14-digit layout in insertOriginOrderList. Oracle format models ignore case, so
				// MM still means month.
				sb.append(" (SELECT '" + escapeSql(userOrder.getId()) + "'," + "'"
						+ escapeSql(userOrder.getUserid()) + "',to_date(" + "'"
						+ escapeSql(userOrder.getDiscntStarttime()) + "','yyyy-MM-dd hh24:mi:ss'),sysdate," + "'" + escapeSql(userOrder.getStatus()) + "'," + "'"
						+ escapeSql(userOrder.getType()) + "'," + "'"
						+ escapeSql(userOrder.getFilename()) + "'," + "'"
						+ escapeSql(userOrder.getChannel()) + "'," + "'"
						+ escapeSql(userOrder.getTradeId()) + "', to_date(" + "'" + escapeSql(userOrder.getDiscntEndtime()) + "','yyyy-MM-dd hh24:mi:ss'),\n"
						+ "\t      " + "'"
						+ escapeSql(userOrder.getProductidFlag())  + "',"
						+ "'"
						+ escapeSql(userOrder.getUpdateType()) + "'  FROM DUAL)"
						);

			} else {
				sb.append(" UNION ALL  (SELECT '" + escapeSql(userOrder.getId()) + "'," + "'"
						+ escapeSql(userOrder.getUserid()) + "',to_date(" + "'"
						+ escapeSql(userOrder.getDiscntStarttime()) + "','yyyy-MM-dd hh24:mi:ss'),sysdate," + "'" + escapeSql(userOrder.getStatus()) + "'," + "'"
						+ escapeSql(userOrder.getType()) + "'," + "'"
						+ escapeSql(userOrder.getFilename()) + "'," + "'"
						+ escapeSql(userOrder.getChannel()) + "'," + "'"
						+ escapeSql(userOrder.getTradeId()) + "', to_date(" + "'" + escapeSql(userOrder.getDiscntEndtime()) + "','yyyy-MM-dd hh24:mi:ss'),\n"
						+ "\t      " + "'"
						+ escapeSql(userOrder.getProductidFlag())  + "',"
						+ "'"
						+ escapeSql(userOrder.getUpdateType()) + "'  FROM DUAL)"
						);
			}
		}
		
		try {
			SQLExecutor.insertWithDBName("wo-video", sb.toString());
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
    }
    
    public List<UserOrder> queryOrderlist(List<UserOrder> list){
    	// Returning early avoids building "in (" with no placeholders, which the loop below would
    	// otherwise leave unclosed.
    	if (list.isEmpty()) {
    		return new ArrayList<UserOrder>();
    	}
    	String sql = "select PROVINCECODE ,SERIALNUMBER userid, SERVICECLASSCODE netCode, ORDERSTATE,PRODUCTID ,PRODUCTNAME ,to_char(STARTDATE,'yyyyMMddhh24miss') effectTime, to_char(ENDDATE,'yyyyMMddhh24miss') endTime, "
        		+ "TRADEID ,to_char(ORDERDATE,'yyyyMMddhh24miss') orderTime ,DISCNTPRODUCTID ,DISCNTPRODUCTNAME ,\n"
        		+ "DISCNTPACKAGEID ,DISCNTPACKAGENAME ,DISCNTORDERSTATE ,DISCNTCODE ,DISCNTNAME ,to_char(DISCNTSTARTDATE,'yyyyMMddhh24miss') discntStarttime,"
        		+ " to_char(DISCNTENDDATE,'yyyyMMddhh24miss') discntEndtime,CHANNELID from TD_PRODUCT_ORDERSYN where TRADEID in (";
        // Adds one placeholder per order, closing the list on the last one. For three orders, the
        // clause becomes "in (?,?,?)".
        for(int i=0;i<list.size();i++){
        	if(i==list.size()-1){
        		sql += "?)";
        	}else{
        		sql += "?,";
        	}
        }
        PreparedDBUtil pdb = new PreparedDBUtil();
        try {
            pdb.preparedSelect("wo-video", sql);
            for(int i=0;i<list.size();i++){
            	UserOrder order = list.get(i);
            	// Parameter indexes start at 1, so order i binds to position i + 1.
            	pdb.setObject(i + 1, order.getTradeId());
            }
            // The aliases reuse the field names that insertOriginOrderList reads, such as userid,
            // netCode and effectTime. Dates come back in the same 14-digit layout the insert
            // parses.
            return pdb.executePreparedForList(UserOrder.class);
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure this returns null rather than an empty list, so callers must handle both.
            return null;
        }
    }
    
    /**
     * 批量插入同步过来的ip地址段
     */
    public void insertIpAddress(List<IpaddBean> iplist) {
    	// Same UNION ALL batching as the order inserts, with four text columns per row.
    	String sql = "insert into TD_IPSYN_INFO(IP, IPBEGIN, IPEND, CPID) ";
    	IpaddBean ipaddBean;
    	for (int i = 0;i < iplist.size();i++) {
    		ipaddBean = iplist.get(i);
    		if (i == 0) {
    			sql += " (SELECT '" + escapeSql(ipaddBean.getIp()) + "'," +
    					"'" + escapeSql(ipaddBean.getIpbegin()) + "'," +
    					"'" + escapeSql(ipaddBean.getIpend()) + "'," +
    					"'" + escapeSql(ipaddBean.getCpid()) + "' FROM DUAL) ";
    		} else {
    			sql += " UNION ALL  (SELECT '" + escapeSql(ipaddBean.getIp()) + "'," +
    					"'" + escapeSql(ipaddBean.getIpbegin()) + "'," +
    					"'" + escapeSql(ipaddBean.getIpend()) + "'," +
    					"'" + escapeSql(ipaddBean.getCpid()) + "' FROM DUAL) ";
    		}
    	}
    	try {
    		SQLExecutor.insertWithDBName("wo-video", sql);
    	} catch (SQLException e) {
    		throw new RuntimeException(e);
    	}
    }
}
