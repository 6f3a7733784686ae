/*
 * Quartz job that reads FTP connection settings and the back-file local and remote paths from the
 * dqftpDownAddress properties resource, then passes them to YkfileService to upload the local
 * directory. The settings live in instance fields that execute fills at the start of each run.
 * main runs one pass with a null context, which execute never reads. The two annotations stop
 * Quartz from running two instances of this job at the same time.
 */
package com.meltano.process.job.ftpUpload;

import com.meltano.process.service.ftpService.YkfileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 按 dqftpDownAddress 配置上传本地回传文件
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpUploadDqBack implements Job {

    /**
     * Filled from the properties file on each run. Port stays a string until it is parsed for the
     * service constructor.
     */
    private String ip;
    private String port;
    private String userName;
    private String pwd;

    private String localPath;
    private String remotePath;
    private String type;

    private static Logger logger = Logger.getLogger(FtpUploadDqBack.class);

    public static void main(String[] args) throws JobExecutionException {
        new FtpUploadDqBack().execute(null);
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        Properties pr = new Properties();
        // try-with-resources closes the stream after loading. Only IOException is caught, so if
        // the resource is missing, load(null) throws NullPointerException out of execute.
        try (InputStream in = getClass().getResourceAsStream("/config/dqftpDownAddress.properties")) {
            pr.load(in);
            ip = pr.getProperty("ip");
            port = pr.getProperty("port");
            userName = pr.getProperty("username");
            pwd = pr.getProperty("pwd");
            localPath = pr.getProperty("backLocalpath");
            remotePath = pr.getProperty("remotepathBack");
            type = pr.getProperty("type");


            System.out.println(ip + "," + port);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs outside any try block. If the port key is absent or not numeric,
        // Integer.parseInt throws NumberFormatException and execute ends before any upload starts.
        YkfileService service = new YkfileService(ip, Integer.parseInt(port), userName, pwd,
                true, type, remotePath, localPath);
        try {
            // Every exception from the upload is logged and swallowed, so Quartz records the run
            // as completed.
            service.fileUpload(localPath);

        } catch (Exception e) {
            logger.error("解析文件失败", e);
        }

    }

}
