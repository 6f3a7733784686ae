/*
 * Quartz job that loads the hsbackward properties, builds FtbUploadZtHsBackWardService with two
 * sets of FTP settings and the tw remote and local paths, and runs its download pass. All values
 * are locals, so runs share no state. Errors from the download are logged under the
 * "uploadHsBackWard" category and not rethrown, so Quartz always sees a normal finish. Overlapping
 * runs are blocked by @DisallowConcurrentExecution.
 */
package com.meltano.process.job.ftpUpload;

import com.meltano.process.service.ftpService.FtbUploadZtHsBackWardService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 华盛后向数据处理
 */

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpUploadZtHsBackWardJob implements Job {

    /**
     * A named category, so this job's messages can be routed apart from the other jobs' output.
     */
    private static Logger logger = Logger.getLogger("uploadHsBackWard");

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {

        // The stream is opened before the try so that the finally block can close it. If it is
        // null, load throws NullPointerException, which propagates after the finally block skips
        // the close.
        InputStream in = getClass().getResourceAsStream("/config/hsbackward.properties");
        Properties pr = new Properties();
        logger.info("------华盛后向数据处理job启动------");
        try {
            pr.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // No local path key is read besides twlocalpath. A missing key gives null, which is passed
        // to the service unchanged.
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

        // Ports are passed as strings, and any parsing happens inside the service.
        FtbUploadZtHsBackWardService ftbUploadZtHsBackWardService = new FtbUploadZtHsBackWardService(ip, port, userName, pwd, remotePath,
                twip, twport, twuserName, twpwd, twlocalpath, twremotepath);
        try {
            // Only the download pass runs here. Every exception is logged with its message and
            // printed.
            ftbUploadZtHsBackWardService.downloadExcelAll();

        } catch (Exception e) {
            logger.error("华盛后向FTP文件下载出现错误==========" + e.getMessage());
            e.printStackTrace();
        }
    }

}
