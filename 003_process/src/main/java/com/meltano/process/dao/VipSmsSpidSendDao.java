/*
 * Manages VIP SMS sends per spid. Pending records are read in batches from one partition, claimed
 * by setting RESULTCODE '2', and given a final result only while still claimed. A send log per
 * user, config and month prevents sending twice, and each send is recorded there. Config lookups
 * are cached by confid through Spring's cache.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
public class VipSmsSpidSendDao {

	public void addSendLog(HashMap<String, String> params) throws SQLException {

		// 登记发送记录
		String sql = " INSERT INTO TL_VIP_SMSSPID_SEND_LOG ( ID, USERID, CONFID, SENDMONTH, COLLECTID, INSERTTIME ) "
				+ "  VALUES ( TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS')||SEQ_CHANNEL_ORG.NEXTVAL,  #[USERID], #[CONFID], #[SENDMONTH], #[COLLECTID], SYSDATE )";
		// The map keys must be the uppercase USERID, CONFID, SENDMONTH and COLLECTID to fill the
		// #[...] placeholders.
		SQLExecutor.insertBean("net3g", sql, params);
	}

	public List<HashMap> getDataByPart(String partition, int rows, String currmonth) throws SQLException {

		// The partition name is put into the SQL text, not bound. ROWNUM < rows returns at most
		// rows minus one records, so rows 100 yields up to 99. Only result codes '1', '9055' and
		// '9054' are picked.
		String sql = new StringBuilder(" SELECT * FROM ( SELECT * FROM TD_VIP_SMSSPID_REC PARTITION(").append(partition)
				.append(") WHERE COLLECTMONTH = ? AND RESULTCODE IN ( '1','9055','9054' ) ) WHERE ROWNUM < ?  ")
				.toString();
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g", sql);
		pdb.setString(1, currmonth);
		pdb.setInt(2, rows);
		return pdb.executePreparedForList(HashMap.class);

	}

	public boolean updExecRes(String id, String resultcode, String errorinfo) throws SQLException {

		boolean res = false;
		// The RESULTCODE = '2' guard writes a result only to a record that updExecing claimed, so
		// it returns false for an unclaimed or already-finished ID.
		String sql = "UPDATE TD_VIP_SMSSPID_REC SET RESULTCODE = ? , RESULTINFO = ? , UPDTIME = SYSDATE WHERE ID = ? AND RESULTCODE = '2' ";
		int rows = (Integer) SQLExecutor.updateWithDBName("net3g", sql, resultcode, errorinfo, id);
		if (rows > 0) {
			res = true;
		}
		return res;
	}

	public boolean updExecing(String id) throws SQLException {

		String sql = "UPDATE TD_VIP_SMSSPID_REC SET RESULTCODE = '2' , UPDTIME = SYSDATE WHERE ID = ?  ";
		int rows = (Integer) SQLExecutor.updateWithDBName("net3g", sql, id);
		if (rows > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Caching takes effect only through the Spring proxy; main builds the object with new, so both
	 * of its calls query the database.
	 */
	@Cacheable(value = "vipsmsspidconf", key = "#confid")
	public HashMap getVipsmsspidconf(String confid) throws SQLException {

		String sql = "SELECT * FROM TB_VIP_SMSSPID_CONF WHERE STATUS = '0' AND ID = ? ";
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g", sql);
		pdb.setString(1, confid);
		return pdb.executePreparedForObject(HashMap.class);
	}

	public boolean hasAlreadySend(String userid, String confid, String sendmonth) throws SQLException {

		String sql = "SELECT COUNT(1) CNT FROM TL_VIP_SMSSPID_SEND_LOG WHERE USERID = ? AND CONFID = ? AND SENDMONTH = ? ";
		// A count above zero means this user already has a send logged for that config and month.
		int cnt = SQLExecutor.queryObjectWithDBName(Integer.class, "net3g", sql, userid, confid, sendmonth);
		if (cnt > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void main(String[] args) throws SQLException {
		VipSmsSpidSendDao dao = new VipSmsSpidSendDao();
		System.out.println(dao.getVipsmsspidconf("20220406101954000001"));
		System.out.println(dao.getVipsmsspidconf("20220406101954000001"));
	}

}
