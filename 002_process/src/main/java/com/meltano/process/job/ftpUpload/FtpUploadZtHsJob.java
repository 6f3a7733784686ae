/*
 * Quartz job that reads connection and path settings from the music properties resource and runs
 * the download pass of FtbUploadZtHsService. It uses the same file as the music jobs but reads
 * twremotepath in addition and skips localpath and the spid keys. The job keeps no fields, and a
 * download failure is only logged.
 */
package com.meltano.process.job.ftpUpload;

import com.meltano.process.service.ftpService.FtbUploadZtHsService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 按 music 配置下载并转存FTP文件
 */

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpUploadZtHsJob implements Job {

    /**
     * Logs under the "uploadCs" category, apart from the music jobs that read the same properties
     * file.
     */
    private static Logger logger = Logger.getLogger("uploadCs");

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {

        Properties pr = new Properties();
        // A missing resource makes load throw NullPointerException, which the IOException handler
        // does not catch.
        try (InputStream in = getClass().getResourceAsStream("/config/music.properties")) {
            pr.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ip = pr.getProperty("ip");
        String port = pr.getProperty("port");
        String userName = pr.getProperty("username");
        String pwd = pr.getProperty("pwd");
        String twremotepath = pr.getProperty("twremotepath");
        String remotePath = pr.getProperty("remotepath");
        String twlocalpath = pr.getProperty("twlocalpath");
        String twip = pr.getProperty("twip");
        String twport = pr.getProperty("twport");
        String twuserName = pr.getProperty("twusername");
        String twpwd = pr.getProperty("twpwd");

        // All eleven values are passed as strings. A missing key arrives as null.
        FtbUploadZtHsService ftbUploadZtHsService = new FtbUploadZtHsService(ip, port, userName, pwd, remotePath,
                twip, twport, twuserName, twpwd, twlocalpath, twremotepath);
        try {
            // Every download exception is logged and printed, and execute then returns normally.
            ftbUploadZtHsService.downloadExcelAll();

        } catch (Exception e) {
            logger.error("拓维FTP文件下载出现错误==========" + e.getMessage());
            e.printStackTrace();
        }
    }

}
