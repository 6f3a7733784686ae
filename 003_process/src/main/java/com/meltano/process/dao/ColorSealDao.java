package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;

import org.springframework.stereotype.Component;

/**
 * Records of the colour-ring rights pushes (ColorSealPushMQJob) in TD_COLORSEAL_ORDER_REC: a row
 * is added before the push and gets the push's result code and info after it.
 */
@Component
public class ColorSealDao {

	public String getNo() throws SQLException {
		String sql = " SELECT TO_CHAR(SYSDATE,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval ID FROM DUAL";
		return SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[]{});
	}

	public void addOrderRec(HashMap map) throws SQLException {
		String sql = " INSERT INTO TD_COLORSEAL_ORDER_REC(ID, USERID, CPID, SPID, ORDERID, ORDERTYPE, INTERFACE, ISREVERSE, CHANNEL, INSERTTIME) "
				+ " VALUES(#[id], #[userid], #[cpid], #[spid], #[orderid], #[ordertype], #[interface], #[isreverse], #[channel], SYSDATE) ";
		SQLExecutor.insertBean("net3g", sql, map);
	}

	public void update(HashMap map) throws SQLException {
		String sql = " UPDATE TD_COLORSEAL_ORDER_REC SET RESULTCODE = #[resultcode], RESULTINFO = #[resultinfo], UPDATETIME = SYSDATE WHERE ID = #[id] ";
		SQLExecutor.updateBean("net3g", sql, map);
	}
}
