/*
 * Quartz job that loads the music properties, builds FtbUploadMusicService with two sets of
 * connection settings and two spid values, and runs one download pass followed by three numbered
 * uploads. All values are local to execute, so runs share nothing through fields. Each step's
 * elapsed time is logged, so slow tables can be found in the log. Concurrent runs are blocked by
 * @DisallowConcurrentExecution.
 */
package com.meltano.process.job.ftpUpload;

import com.meltano.process.exception.BusinessException;
import com.meltano.process.service.ftpService.FtbUploadMusicService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 音乐包数据下载及上传处理
 */

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpUploadMusicJob implements Job {

    /**
     * A named logger rather than a class logger, so output goes wherever the "kafkaMusic" category
     * is configured. The copy job logs under the same name.
     */
    private static Logger logger = Logger.getLogger("kafkaMusic");

    /**
     * Runs the download first, then uploads tables 1, 2 and 3 in that order. Each step catches its
     * own error, so one failed step does not stop the next. An upload exception other than
     * BusinessException still ends the run.
     */
    @Override
    public void execute(JobExecutionContext jobExecutionContext) {

        Properties pr = new Properties();
        // Only IOException is handled. If the resource is missing, load(null) throws
        // NullPointerException and the job ends before any FTP work.
        try (InputStream in = getClass().getResourceAsStream("/config/music.properties")) {
            pr.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Keys missing from the file come back null and are passed to the service unchanged. The
        // tw-prefixed keys form a second set of ip, port, user, password and local path.
        String ip = pr.getProperty("ip");
        String port = pr.getProperty("port");
        String userName = pr.getProperty("username");
        String pwd = pr.getProperty("pwd");
        String localPath = pr.getProperty("localpath");
        String remotePath = pr.getProperty("remotepath");
        String twlocalpath = pr.getProperty("twlocalpath");
        String twip = pr.getProperty("twip");
        String twport = pr.getProperty("twport");
        String twuserName = pr.getProperty("twusername");
        String twpwd = pr.getProperty("twpwd");
        String cqSpid = pr.getProperty("cqspid");
        String cwSpid = pr.getProperty("cwspid");

        // Port values stay strings here. Parsing them is left to the service.
        FtbUploadMusicService ftbUploadMusicService = new FtbUploadMusicService(ip, port, userName, pwd, localPath, remotePath,
                twip, twport, twuserName, twpwd, twlocalpath, cqSpid, cwSpid);
        try {
            // Catching Exception means a failed download still lets the three uploads run, on
            // whatever files are already present.
            ftbUploadMusicService.downloadExcelAll();
        } catch (Exception e) {
            logger.error("拓维FTP文件下载出现错误==========" + e.getMessage());
            e.printStackTrace();
        }

        // Each start time is taken after the previous step finishes, so each logged duration
        // covers one upload. For example, a start of 1000 and a next start of 4000 log 3000 ms.
        long regStartTime = System.currentTimeMillis();
        try {
            ftbUploadMusicService.ftbUpload("1");
        } catch (BusinessException e) {
            logger.info("上传注册信息表数据发生错误:" + e.getMessage());
            e.printStackTrace();
        }
        long orderStartTime = System.currentTimeMillis();
        // This is logged after the catch, so a time is written even when upload 1 failed.
        logger.info("上传注册信息表数据所用时间===========" + (orderStartTime - regStartTime));
        try {
            ftbUploadMusicService.ftbUpload("2");
        } catch (BusinessException e) {
            logger.info("上传订购信息表数据发生错误:" + e.getMessage());
            e.printStackTrace();
        }
        long activeStartTime = System.currentTimeMillis();
        logger.info("上传订购信息表数据所用时间===========" + (activeStartTime - orderStartTime));
        try {
            logger.info("上传活跃用户信息表开始===================");
            ftbUploadMusicService.ftbUpload("3");
            // Unlike the first two steps, the third step's time is logged only when its upload
            // succeeds.
            logger.info("上传活跃用户信息表数据所用时间===========" + (System.currentTimeMillis() - activeStartTime));
        } catch (BusinessException e) {
            logger.info("上传活跃用户信息表数据发生错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

}
