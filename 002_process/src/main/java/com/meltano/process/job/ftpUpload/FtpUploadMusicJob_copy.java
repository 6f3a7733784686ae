/*
 * Quartz job with the same download-then-upload sequence as the music job, driven by
 * FtbUploadMusicService_copy and the same music properties. execute reads the settings into
 * locals, downloads, then uploads tables 1, 2 and 3 with the elapsed time logged between steps.
 * main is separate: it builds the original FtbUploadMusicService from the same file and runs only
 * its download. Nothing is kept between runs.
 */
package com.meltano.process.job.ftpUpload;

import com.meltano.process.exception.BusinessException;
import com.meltano.process.service.ftpService.FtbUploadMusicService;
import com.meltano.process.service.ftpService.FtbUploadMusicService_copy;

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
public class FtpUploadMusicJob_copy implements Job {

    /**
     * Shares the "kafkaMusic" category with FtpUploadMusicJob, so the two jobs' lines land in the
     * same log output.
     */
    private static Logger logger = Logger.getLogger("kafkaMusic");

    /**
     * Same flow as FtpUploadMusicJob but built on FtbUploadMusicService_copy. The download runs
     * first, then uploads 1, 2 and 3. Each upload catches only BusinessException, so other
     * exceptions end the run.
     */
    @Override
    public void execute(JobExecutionContext jobExecutionContext) {

        Properties pr = new Properties();
        // The resource is found through the class literal, and its absolute path gives the same
        // result as getClass() would. A missing resource leads to a NullPointerException from
        // load, which is not caught.
        try (InputStream in = FtpUploadMusicJob_copy.class.getResourceAsStream("/config/music.properties")) {
            pr.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Absent keys yield null and are passed through as is. The tw-prefixed keys are a second
        // ip, port, user, password and local path.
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

        // All thirteen values are passed in the same order as for FtbUploadMusicService, so the
        // two constructors line up argument for argument.
        FtbUploadMusicService_copy ftbUploadMusicService = new FtbUploadMusicService_copy(ip, port, userName, pwd, localPath, remotePath,
                twip, twport, twuserName, twpwd, twlocalpath, cqSpid, cwSpid);
        try {
            // Any download failure is only logged, so the uploads below still run.
            ftbUploadMusicService.downloadExcelAll();
        } catch (Exception e) {
            logger.error("拓维FTP文件下载出现错误==========" + e.getMessage());
            e.printStackTrace();
        }

        // Start times are taken back to back. Each logged difference is the length of one upload,
        // for example 2500 minus 1000 gives 1500 ms.
        long regStartTime = System.currentTimeMillis();
        try {
            ftbUploadMusicService.ftbUpload("1");
        } catch (BusinessException e) {
            logger.info("上传注册信息表数据发生错误:" + e.getMessage());
            e.printStackTrace();
        }
        long orderStartTime = System.currentTimeMillis();
        // Logged after the catch, so a time is written even when upload 1 threw BusinessException.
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
            // Reached only if upload 3 returns normally, so a failed third upload has no timing
            // line.
            logger.info("上传活跃用户信息表数据所用时间===========" + (System.currentTimeMillis() - activeStartTime));
        } catch (BusinessException e) {
            logger.info("上传活跃用户信息表数据发生错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Manual entry point that reads the same configuration but uses FtbUploadMusicService, not the
     * copy. It runs only downloadExcelAll and never uploads.
     */
    public static void main(String[] args) {
        InputStream in = FtpUploadMusicJob_copy.class.getResourceAsStream("/config/music.properties");
        Properties pr = new Properties();
        try {
            // A missing resource makes in null, and load then throws NullPointerException, which
            // this catch does not handle.
            pr.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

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
        // The values are parsed the same way as in execute. A download failure is logged through
        // the shared static logger.
        FtbUploadMusicService ftbUploadMusicService = new FtbUploadMusicService(ip, port, userName, pwd, localPath, remotePath,
                twip, twport, twuserName, twpwd, twlocalpath, cqSpid, cwSpid);
        try {
            ftbUploadMusicService.downloadExcelAll();
        } catch (Exception e) {
            logger.error("拓维FTP文件下载出现错误==========" + e.getMessage());
            e.printStackTrace();
        }
    }
}
