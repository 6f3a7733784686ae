/*
 * Quartz job that reads the x-prefixed FTP settings and back-file paths from the cqFtpAddress
 * properties resource and uploads the local back directory through YkfileService. Instance fields
 * carry the settings from the load step to the service constructor within one run. main runs
 * execute once with a null context.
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
 * 按 cqFtpAddress 配置上传本地回传文件
 *
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpUploadOfflineCqBack implements Job{

    /**
     * Filled on each run. ip, port, user, password and remote path come from x-prefixed keys,
     * while the local path and type use unprefixed keys.
     */
    private String ip;
    private String port;
    private String userName;
    private String pwd;

    private String localPath;
    private String remotePath;
    private String type;

    private static Logger logger = Logger.getLogger(FtpUploadOfflineCqBack.class);
    public static void main(String[] args) throws JobExecutionException {
        new FtpUploadOfflineCqBack().execute(null);
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        Properties pr = new Properties();
        // try-with-resources closes the stream. A missing resource makes load throw
        // NullPointerException, which escapes the IOException handler.
        try (InputStream in = getClass().getResourceAsStream("/config/cqFtpAddress.properties")){
            pr.load(in);
            ip = pr.getProperty("xip");
            port = pr.getProperty("xport");
            userName = pr.getProperty("xusername");
            pwd = pr.getProperty("xpwd");
            localPath = pr.getProperty("backLocalpath");
            remotePath = pr.getProperty("xremotepathBack");
            type = pr.getProperty("type");
        }catch (IOException e){
            e.printStackTrace();
        }
        // A missing or non-numeric xport makes parseInt throw NumberFormatException here, before
        // any upload.
        YkfileService service = new YkfileService(ip, Integer.parseInt(port), userName, pwd,
                true, type, remotePath, localPath);
        try {
            // Upload failures are logged and swallowed, so Quartz sees a normal finish.
            service.fileUpload(localPath);

        } catch (Exception e) {
            logger.error("解析文件失败", e);
        }
    }

}
