/*
 * Reads the scheduled-job rows whose status is 0 from the "wo-video" data source as QuartzJobBean
 * objects, through one shared instance. A SQLException is logged and turned into a null result, so
 * callers must check for null before using the list.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.QuartzJobBean;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class QuartzJobDao {
    private static Logger logger = Logger.getLogger(QuartzJobDao.class);

    private static QuartzJobDao instance = new QuartzJobDao();

    private QuartzJobDao() {
    }

    public static QuartzJobDao getInstance() {
        return instance;
    }

    /**
     * 查询所有启用的定时任务
     */
    public List<QuartzJobBean> getAllJob() {
        PreparedDBUtil pdb = new PreparedDBUtil();
        String sql = "select name, cronexpression, jobclass from TB_QUARTZ_FTPJOB where status = 0";
        try {
            return pdb.executeSelectForList("wo-video", sql, QuartzJobBean.class);
        } catch (SQLException e) {
            logger.error("查询定时任务失败", e);
            // Null, not an empty list, tells the caller the query failed.
            return null;
        }
    }

    public static void main(String[] args) {
        System.out.println(QuartzJobDao.getInstance().getAllJob());
    }
}
