/*
 * Checks whether a user is whitelisted (type 0) either for all cpids through the '0' entry or for
 * the given cpid.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class WhiteDao {

    public boolean isWhiteUser(String userid, String cpid) throws SQLException {

        String sql = "select count(userid) from TB_BLACKWHITE_LIST where userid=? and (cpid='0' or cpid=?) and type=0";
        // A null or non-numeric count falls back to 0, which means not whitelisted.
        int cnt = NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, userid, cpid), 0);
        if (cnt > 0) {
            return true;
        } else {
            return false;
        }
    }
}
