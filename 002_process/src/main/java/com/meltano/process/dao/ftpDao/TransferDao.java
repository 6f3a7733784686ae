/*
 * Inserts a batch of NP_INFO beans into TD_NP_INFO through the singleton's intoTransfer. Each bean
 * property is bound to its placeholder, and INSERTTIME is set from the database's sysdate.
 */
package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.NP_INFO;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

/**
 * Number-portability records of the transfer files (TD_NP_INFO).
 */
public class TransferDao {
	/**
	 * Created eagerly when the class loads; the private constructor makes it the only instance.
	 */
	private static TransferDao instance = new TransferDao();

	private TransferDao() {
	}

	public static TransferDao getInstance() {
		return instance;
	}

	public void intoTransfer(List<NP_INFO> list) throws SQLException {
		String sql = "insert into TD_NP_INFO (OPERATE_TYPE, SERVICE_NUM, PORT_IN_ID, PORT_OUT_ID, HOME_NET, SERVICE_TYPE, NET_TYPE, REGION_CODE, PROVINCE_CODE, CITY_CODE, ACTIVE_TIME, INACTIVE_TIME, INSERTTIME) "
				+ "values (#[OPERATE_TYPE], #[SERVICE_NUM], #[PORT_IN_ID], #[PORT_OUT_ID], #[HOME_NET], #[SERVICE_TYPE], #[NET_TYPE], #[REGION_CODE], #[PROVINCE_CODE], #[CITY_CODE], #[ACTIVE_TIME], #[INACTIVE_TIME], sysdate)";
		// Runs on the net3g pool and throws any SQLException to the caller. Each #[NAME]
		// placeholder, such as #[SERVICE_NUM], has to match an NP_INFO property name.
		SQLExecutor.insertBeans("net3g", sql, list);
	}
}
