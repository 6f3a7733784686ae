/*
 * Finds which subscribers in each order-table partition hold a 5G brand and records them in a
 * staging table. execute asks the DAO for partition names and threadActive submits one Query5GData
 * task per partition to a thread pool. Each task reads the distinct active userids of its
 * partition, calls an HTTP query service once per user, walks the nested JSON reply and inserts
 * the userid when any returned entry has brand code 5G00. Tasks share only a CountDownLatch, used
 * to report how many partitions are still pending.
 */
package com.meltano.process.job.ftpUpload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.util.URLUtil;
import com.meltano.process.dao.ftpDao.FtbUploadMusicDao;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 调接口查询是否激活5G
 */
public class Query5GJob implements Job {
    /**
     * Logs go to the logger named kafkaMusic, not to one named after this class.
     */
    private static Logger logger = Logger.getLogger("kafkaMusic");

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        List<String> parList = FtbUploadMusicDao.getInstance().findOrderPar();
        threadActive(parList);
    }

    /**
     * <p>
     * 每个分区一个线程
     * </p>
     * 
     * @param parList
     */
    public void threadActive(List<String> parList) {
        // A null or empty partition list submits nothing.
        if (parList != null && parList.size() > 0) {

            // The latch starts at the partition count and each task counts down once; nothing
            // awaits it, so it only feeds the progress figure in each task's log line.
            CountDownLatch threadSignal = new CountDownLatch(parList.size());

            // The queue is unbounded, so at most 12 threads run and the other partitions wait in
            // the queue. The pool never grows toward the maximum (at least the 12 core threads, as
            // the pool requires), and CallerRunsPolicy is not reached while the queue accepts tasks.
            ExecutorService executorService = new ThreadPoolExecutor(12, Math.max(12, parList.size()), 10L, TimeUnit.MINUTES,
                    new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy());
            for (int i = 0; i < parList.size(); i++) {
                Query5GData activeData = new Query5GData(threadSignal, parList.size(), parList.get(i));
                executorService.execute(activeData);
            }
            // shutdown stops new submissions but does not wait, so execute returns while
            // partitions are still being queried.
            executorService.shutdown();
        }

    }

    class Query5GData implements Runnable {
        private CountDownLatch threadSignal;
        private Integer totalSize;
        private String parName;

        public Query5GData(CountDownLatch threadSignal, Integer totalSize, String parName) {
            this.threadSignal = threadSignal;
            this.totalSize = totalSize;
            this.parName = parName;
        }

        /**
         * Counts k for users inserted as 5G and j for users whose query failed or returned a
         * non-zero result code.
         */
        public void run() {
            List<String> activeList = findActiveList(parName);
            int k = 0;
            int j = 0;
            if (activeList != null && activeList.size() > 0) {
                for (String userid : activeList) {

                    String rspJson = null;
                    try {
                        // The service URL can be overridden with the qry5g.url system property;
                        // the userid is appended unencoded as a query parameter.
                        rspJson = URLUtil.get(System.getProperty("qry5g.url", "http://10.199.99.51:809/caporder/qry5g") + "?userid=" + userid);
                        JSONObject jsondata = JSONObject.parseObject(rspJson);
                        String code = jsondata.getString("resultcode");//获取判断状态码
                        String errorinfo = jsondata.getString("errorinfo");//获取错误信息
                        if ("0".equals(code)) {
                            JSONObject jsonObj = jsondata.getJSONObject("data");
                            if (jsonObj != null) {
                                // 继续获取内层对象
                                JSONObject bodyObj = (JSONObject) jsonObj.get("UNI_BSS_BODY");
                                JSONObject osrspObj = (JSONObject) bodyObj.get("QRY_USER_SERVICE_RSP");
                                JSONObject rspObj = (JSONObject) osrspObj.get("RSP");
                                if (rspObj != null && rspObj.get("DATA") != null) {
                                    JSONArray jsonArray = (JSONArray) rspObj.get("DATA");
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JSONObject obj = (JSONObject) jsonArray.get(i);
                                        // The break stops at the first 5G00 entry, so a user is
                                        // inserted at most once per query even with several
                                        // matching entries.
                                        if ("5G00".equals(obj.getString("BRAND_CODE"))) {
                                            insert(userid);
                                            k++;
                                            break;
                                        }
                                    }

                                }
                            }
                        } else {
                            logger.error(userid + "===查询三户失败===" + errorinfo);
                            j++;
                        }
                    } catch (Exception e) {
                        logger.info(userid + "===========三户查询失败");
                        j++;
                        e.printStackTrace();

                    }
                }
            }
            // Counted down after the loop, so an empty or null user list still releases its share
            // of the latch.
            threadSignal.countDown();
            // getCount gives partitions not yet finished; with 4 partitions, the second task to
            // finish logs 4/2.
            logger.info("分区名:" + parName + "活动数据线程" + totalSize + "/" + threadSignal.getCount() + "查询总数量" + (activeList == null ? 0 : activeList.size()) + "5G总量" + k + "失败量" + j);

        }

    }

    /**
     * <p>
     * 获取每个分区用户
     * </p>
     * 
     * @param parName
     * @return
     */
    public List<String> findActiveList(String parName) {
        // status '0' and the fixed spid list select the rows; group by userid makes each user
        // appear once, so the service is called once per user.
        String sql = "select  userid from net3g.td_order_relations partition(#) where status='0' and  spid in('1032','1006','101','1167','1018','1035','1026','36','10','99136071','99134241','99134243','954','1022','1023','979','1017','21156','6','1005','1027','1028','11','15','952','177','198','199','1192','99134254','99134255','141','142','143','144','145','1168','116','1174','1175','190','191','192','1178','1179','223','1186','1187','1193','99134253','170','173','175','176','200','201','243','244','245','246','165','166','167','168','169','160','161','162','163','164','172','174','178','1182','1183','202','203','204','205','206','207','208','209','210','211','212','213','214','215','216','217','218','219','220','221','222','1185','224','1029','1030','1191','1188','1189','1190','1194','1195','225','226','227','228','229','230','231','232','233','234','235','236','237','238','239','240','241','242')\ngroup by userid";
        // A partition name cannot be a bind variable, so it is spliced into the SQL text as a
        // quoted identifier.
        sql = sql.replace("#", FtbUploadMusicDao.partition(parName));
        PreparedDBUtil pdb = null;
        try {
            pdb = new PreparedDBUtil();
            pdb.preparedSelect("net3g152",sql);
            return pdb.executePreparedForList(String.class);
        } catch (SQLException e) {
            e.printStackTrace();
            // Returns null on a database error, and run treats that like an empty partition.
            return null;
        }
    }

    /**
     * <p>
     * 插入激活5G的用户
     * </p>
     * 
     * @param userid
     */
    public void insert(String userid) {
        // Each call inserts one row with no duplicate check; a failed insert is only printed, and
        // run has already counted the user in k.
        String sql = "insert into kczx.td_5g_temp(userid) values(?)";
        try {
            SQLExecutor.insertWithDBName("net3g152", sql, new Object[]{userid});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
