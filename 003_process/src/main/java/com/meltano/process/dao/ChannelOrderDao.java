package com.meltano.process.dao;

import com.meltano.process.bean.ChannelOrderBean;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * The channel order records (TD_CHANNEL_FTP_ORDER, written by 002's FTP download jobs with status
 * 1) that ChannelOrderJob turns into order relations, and the lookups ChannelOrderService makes
 * for them.
 */
@Component
public class ChannelOrderDao {

	private static Logger logger = Logger.getLogger(ChannelOrderDao.class);

	/**
	 * The waiting records (status 1), oldest first, at most 1000; null when the query fails.
	 */
	public List<ChannelOrderBean> queryNeedDo() {
		String sql = "select id, userid, productid, updatetype, type, to_char(ordertime,'yyyymmddhh24miss') ordertime, "
				+ "to_char(canceltime,'yyyymmddhh24miss') canceltime from TD_CHANNEL_FTP_ORDER where status = ? order by inserttime";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("wo-video", sql, 0L, 1000);
			pdb.setString(1, "1");
			return pdb.executePreparedForList(ChannelOrderBean.class);
		} catch (Exception e) {
			logger.error("查询渠道订购数据失败", e);
			return null;
		}
	}

	public void updatestatus(String id, String status) {
		updatestatus(id, status, null);
	}

	/**
	 * Writes the record's result code (status) and, when given, its result text.
	 */
	public void updatestatus(String id, String status, String resultinfo) {
		String sql = "update TD_CHANNEL_FTP_ORDER set status = ?, resultinfo = nvl(?, resultinfo), synctime = sysdate where id = ?";
		try {
			SQLExecutor.updateWithDBName("wo-video", sql, status, resultinfo, id);
		} catch (SQLException e) {
			logger.error(id + "更新渠道订购状态失败", e);
		}
	}

	/**
	 * Returns 0 when an active (status '0') relation exists and 1 when none does.
	 */
	public int isOrder(String cpid, String spid, String userid) {
		String sql = "select count(*) from TD_ORDER_RELATIONS where cpid=? and spid=? and userid=? and status='0'";
		try {
			return Integer.parseInt(SQLExecutor.queryFieldWithDBName("net3g", sql, cpid, spid, userid)) > 0 ? 0 : 1;
		} catch (Exception e) {
			logger.error("查询用户是否已订购失败", e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The relation's end time; null when there is none.
	 */
	public Date getFhcpEndtime(String userid, String cpid, String spid) {
		String sql = "select to_char(endtime,'yyyymmddhh24miss') from TD_ORDER_RELATIONS where userid = ? and cpid = ? and spid = ?";
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(SQLExecutor.queryFieldWithDBName("net3g", sql, userid, cpid, spid));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The active telecom activity of the spid (STARTTIME, ENDTIME as yyyyMMddHHmmss text); null when
	 * there is none.
	 */
	@SuppressWarnings("rawtypes")
	public HashMap getCouponConfig(String spid) {
		String sql = "SELECT SPID, TO_CHAR(STARTTIME,'YYYYMMDDHH24MISS') STARTTIME, TO_CHAR(ENDTIME,'YYYYMMDDHH24MISS') ENDTIME "
				+ " from TB_ACPRODUCT_CONFIG where status = '0' and activitycode = 'telecomActivity' and spid = ? ";
		try {
			List<HashMap> list = SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, spid);
			return list != null && list.size() > 0 ? list.get(0) : null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<String> querySendSmsProduct() throws SQLException {
		String sql = "select spid from tb_sendsms_product where status = '0'";
		return SQLExecutor.queryListWithDBName(String.class, "net3g", sql);
	}

	/**
	 * The last second of the month twelve months after the month of time.
	 */
	public Date getLastYearDay(Date time) {
		return lastSecond(time, 13);
	}

	/**
	 * The last second of the month eleven months after the month of time.
	 */
	public Date getLastYearDayFirst(Date time) {
		return lastSecond(time, 12);
	}

	private Date lastSecond(Date time, int months) {
		String sql = "select TO_CHAR(trunc(add_months(?,?),'MM') - 1/24/60/60,'yyyyMMddhh24miss') from dual";
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(SQLExecutor.queryFieldWithDBName("net3g", sql, new java.sql.Timestamp(time.getTime()), months));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
