package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.UserDetail;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * User lists of one province for SpfbService. queryUserDetail (type 1) reads the video-storm
 * members of the wo-video pool (TD_PERMISSION_CONTROL, usertype 0, the province from the number's
 * first seven digits in TB_CALLER_AREACODE). The Tencent lists (types 2 to 8) come with the
 * Tencent jobs, which are not brought in yet: their sources are not known here.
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

	public List<UserDetail> queryTencentUser(String province) {
		throw notYet();
	}

	public List<UserDetail> queryTencentUnactiveUser(String province) {
		throw notYet();
	}

	public List<UserDetail> queryTencentFailUser(String province) {
		throw notYet();
	}

	public List<UserDetail> queryTencentFailUser() {
		throw notYet();
	}

	public List<UserDetail> queryTencentAugFailUser(String province) {
		throw notYet();
	}

	public List<UserDetail> queryQqvipList(String province) {
		throw notYet();
	}

	public List<UserDetail> queryUnicomList(String province) {
		throw notYet();
	}

	private static UnsupportedOperationException notYet() {
		return new UnsupportedOperationException("Tencent user lists come with the Tencent jobs");
	}
}
