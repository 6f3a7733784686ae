/*
 * Provides two queries on the "net3g" data source through one shared instance. The first collects
 * whitelisted subscriber numbers from a log table along with the province found from each number's
 * leading digits. The second fetches this job's own enabled schedule row. Both return null on
 * failure.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.QuartzJobBean;
import com.meltano.process.bean.QueenCardBean;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class QueenCardMessageDao {
    private static Logger log = Logger.getLogger(QueenCardMessageDao.class);
    private static QueenCardMessageDao instance = new QueenCardMessageDao();

    private QueenCardMessageDao() {
    }

    public static QueenCardMessageDao getInstance() {
        return instance;
    }

    /**
     * 从kafka表查询客户信息
     */
    public List<QueenCardBean> getKafkaQueenCardMsg() {
        // The join matches the first seven characters of SERIALNUMBER to CALLERHEAD; Oracle treats
        // a SUBSTR start of 0 as 1. Numbers with no area match have a NULL province, and NOT IN
        // yields unknown for NULL, so those rows drop out. GROUP BY removes duplicate
        // number/province pairs.
        String sql="SELECT \n" +
                " A.SERIALNUMBER,\n" +
                " B.PROVINCE \n" +
                "FROM NET3G.TL_KAFKA_QUEENCARD_LOG A LEFT JOIN NET3G.TB_CALLER_AREACODE B \n" +
                "ON SUBSTR(A.SERIALNUMBER,0,7)=B.CALLERHEAD \n" +
                "WHERE B.PROVINCE NOT IN('北京','湖南') \n" +
                "AND A.SERIALNUMBER IN ( select userid from TD_WHITE_QUNENN_ONE_LIST  )\n" +
                "GROUP BY A.SERIALNUMBER,B.PROVINCE\n" +
                "ORDER BY A.SERIALNUMBER";
        PreparedDBUtil pdb = new PreparedDBUtil();
        try {
            // These three info lines mark progress before the prepare, after the prepare and after
            // the execute, which shows which step failed.
            log.info("女王卡每月信息采集JOB启动111");
            pdb.preparedSelect("net3g", sql);
            log.info("女王卡每月信息采集JOB启动222");
            // Maps SERIALNUMBER and PROVINCE columns onto QueenCardBean properties.
            List<QueenCardBean> list = pdb.executePreparedForList(QueenCardBean.class);
            log.info("女王卡每月信息采集JOB启动333");
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            log.info("查询kafka数据失败"+e.getMessage());
            return null;
        }
    }

    /**
     * 获取女王卡定时任务信息
     */
    public List<QuartzJobBean> getJob() {
        // Compares status with the string '0' and selects all columns; rows map to QuartzJobBean
        // on the "net3g" pool, not the "wo-video" pool that QuartzJobDao uses.
        String sql = "select * from TB_QUARTZ_FTPJOB where status= '0' and name = 'QueenCardMessageJob'";

        PreparedDBUtil pdb = new PreparedDBUtil();
        try {
            pdb.preparedSelect("net3g", sql);
            return pdb.executePreparedForList(QuartzJobBean.class);
        } catch (SQLException e) {
            log.error("获取女王卡定时任务信息失败", e);
            return null;
        }
    }

}
