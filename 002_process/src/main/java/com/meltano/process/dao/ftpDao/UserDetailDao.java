package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.UserDetail;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * User lists of one province for SpfbService. queryUserDetail (type 1) reads the video-storm
 * members of the wo-video pool (TD_PERMISSION_CONTROL, usertype 0, the province from the number's
 * first seven digits in TB_CALLER_AREACODE). The Tencent lists (types 2 to 8) read the net3g152
 * pool: the activity users of TD_BUSSINESS_HANDLE and the failed flow gifts of TD_TENCENT_RECORD.
 */
public class UserDetailDao {

	private static UserDetailDao instance = new UserDetailDao();

	private UserDetailDao() {
	}

	public static UserDetailDao getInstance() {
		return instance;
	}

	public List<UserDetail> queryUserDetail(String province) throws SQLException {
		String sql = "select b.province, a.userid, to_char(a.ordertime,'yyyy-MM-dd hh24:mi:ss') ordertime, a.channel orderchannel"
				+ " from TD_PERMISSION_CONTROL a join TB_CALLER_AREACODE b on substr(a.userid,1,7) = b.callerhead"
				+ " where a.usertype = 0 and b.province = ? order by a.ordertime";
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("wo-video", sql);
		pdb.setString(1, province);
		return pdb.executePreparedForList(UserDetail.class);
	}

	/** Type 2: the province's Tencent activity users whose order is in force (orderstatus 0). */
	public List<UserDetail> queryTencentUser(String province) throws SQLException {
		return list("select province, userid, to_char(ordertime,'yyyy-MM-dd hh24:mi:ss') ordertime, orderchannel, cpid, activetype"
				+ " from TD_BUSSINESS_HANDLE where province = ? and orderstatus = 0 order by ordertime", province);
	}

	/** Type 3: the province's users who have not taken the activity's VIP (activitystatus 2). */
	public List<UserDetail> queryTencentUnactiveUser(String province) throws SQLException {
		return list("select province, userid, to_char(ordertime,'yyyy-MM-dd hh24:mi:ss') ordertime, orderchannel"
				+ " from TD_BUSSINESS_HANDLE where province = ? and activitystatus = 2 order by ordertime", province);
	}

	/** Type 4: the province's failed flow gifts (failstatus '1') of today. */
	public List<UserDetail> queryTencentFailUser(String province) throws SQLException {
		return failList(" and b.province = ? and to_char(a.updatetime,'yyyyMMdd') = ?", province, today());
	}

	/** The failed flow gifts of today, all provinces. */
	public List<UserDetail> queryTencentFailUser() throws SQLException {
		return failList(" and to_char(a.updatetime,'yyyyMMdd') = ?", today());
	}

	/** Type 5: the province's failed flow gifts of 18 to 31 August (the list's file name). */
	public List<UserDetail> queryTencentAugFailUser(String province) throws SQLException {
		return failList(" and b.province = ? and to_char(a.updatetime,'MMdd') between ? and ?", province, "0818", "0831");
	}

	/** Type 7: the province's users given the QQ VIP (vipstatus 0). */
	public List<UserDetail> queryQqvipList(String province) throws SQLException {
		return list("select province, userid, to_char(ordertime,'yyyy-MM-dd hh24:mi:ss') ordertime, to_char(endtime,'yyyy-MM-dd hh24:mi:ss') endtime"
				+ " from TD_BUSSINESS_HANDLE where province = ? and vipstatus = 0 order by ordertime", province);
	}

	/** Type 8: the province's users whose order is in force and ends after now. */
	public List<UserDetail> queryUnicomList(String province) throws SQLException {
		return list("select province, userid, to_char(ordertime,'yyyy-MM-dd hh24:mi:ss') ordertime, to_char(endtime,'yyyy-MM-dd hh24:mi:ss') endtime"
				+ " from TD_BUSSINESS_HANDLE where province = ? and orderstatus = 0 and endtime > sysdate order by ordertime", province);
	}

	/** Failed flow gifts of TD_TENCENT_RECORD (net3g152), the province from the number's first seven digits. */
	private List<UserDetail> failList(String where, String... params) throws SQLException {
		return list("select a.userid, b.province, to_char(a.updatetime,'yyyy-MM-dd hh24:mi:ss') updatetime, a.orderid, a.reponsecode,"
				+ " a.reponseinfo, a.bssdesc, a.cpid, a.activetype from TD_TENCENT_RECORD a join TB_CALLER_AREACODE b"
				+ " on substr(a.userid,1,7) = b.callerhead where a.failstatus = '1'" + where + " order by a.updatetime", params);
	}

	private List<UserDetail> list(String sql, String... params) throws SQLException {
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect("net3g152", sql);
		for (int i = 0; i < params.length; i++) {
			pdb.setString(i + 1, params[i]);
		}
		return pdb.executePreparedForList(UserDetail.class);
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
