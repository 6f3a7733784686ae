/*
 * Quartz job that reads FTP settings and paths from the ftpAddress17wo properties resource and
 * uploads the configured local path with YkfileService. Each run refills the instance fields from
 * the file before the service is built from them. main invokes execute once with a null context,
 * which the method ignores.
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
 * 按 ftpAddress17wo 配置上传本地文件
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpUploadJob17wo implements Job {

    /**
     * Set from the properties keys on each run. A missing key leaves the field null.
     */
    private String ip;
    private String port;
    private String userName;
    private String pwd;

    private String localPath;
    private String remotePath;
    private String type;

    private static Logger logger = Logger.getLogger(FtpUploadJob17wo.class);

    public static void main(String[] args) throws JobExecutionException {
        new FtpUploadJob17wo().execute(null);
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        Properties pr = new Properties();
        // try-with-resources closes the stream. A missing resource makes load throw
        // NullPointerException, which the IOException handler does not catch.
        try (InputStream in = getClass().getResourceAsStream("/config/ftpAddress17wo.properties")) {
            pr.load(in);
            ip = pr.getProperty("ip");
            port = pr.getProperty("port");
            userName = pr.getProperty("username");
            pwd = pr.getProperty("pwd");
            localPath = pr.getProperty("localpath");
            remotePath = pr.getProperty("remotepath");
            type = pr.getProperty("type");


            System.out.println(ip + "," + port);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null or non-numeric port makes parseInt throw before the upload is attempted.
        YkfileService service = new YkfileService(ip, Integer.parseInt(port), userName, pwd,
                true, type, remotePath, localPath);
        try {
            // All upload exceptions are logged and swallowed here.
            service.fileUpload(localPath);

        } catch (Exception e) {
            logger.error("解析文件失败", e);
        }

    }

}
