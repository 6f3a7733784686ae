/*
 * Loads every TB_SQL_JOB row with status 0 from the "wo-video" data source as SQLJobBean objects,
 * through one shared instance. A query failure is logged and null is returned in place of a list.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.SQLJobBean;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class SQLJobDao {
    private static Logger logger = Logger.getLogger(SQLJobDao.class);

    private static SQLJobDao instance = new SQLJobDao();

    private SQLJobDao() {
    }

    public static SQLJobDao getInstance() {
        return instance;
    }

    public List<SQLJobBean> queryAllJob() {
        PreparedDBUtil pdb = new PreparedDBUtil();
        String sql = "select * from TB_SQL_JOB where status = 0";
        try {
            // Selects all columns, so the mapping to SQLJobBean depends on the column names
            // matching its properties.
            return pdb.executeSelectForList("wo-video", sql, SQLJobBean.class);
        } catch (SQLException e) {
            logger.error("查询报表采集脚本失败", e);
            return null;
        }
    }

}
