/*
 * Reads SFTP connection settings and the local and remote paths from a classpath properties file
 * on every run. It then passes them to BoyuanSftpUpService to upload the local file, logging the
 * start, the finish and the elapsed seconds. Quartz never runs two instances of this job at once
 * because of DisallowConcurrentExecution.
 */
package com.meltano.process.job.videoprocess;

import com.meltano.process.service.videoprocess.BoyuanSftpUpService;
import com.frameworkset.util.FileUtil;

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
 * 日增量文件SFTP上传
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class BoyuanSftpUpJob implements Job {
    private static Logger logger = Logger.getLogger("boyuanSftpUpJob");

    private String host = "";
    private String port;
    private String user = "";
    private String pwd= "";
    private String remotePath = "";
    private String localPath = "";



    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        logger.info("铂源日增量文件上传开始处理==================");

        // Both ends are truncated to whole seconds, so a run from 1000.9 s to 1002.1 s prints 2.
        long starttime = System.currentTimeMillis()/1000;
        Properties pr = new Properties();
        InputStream in = BoyuanSftpUpJob.class.getResourceAsStream("/config/videoprocess/boyuansftpConfig.properties");

        try {
            pr.load(in);
            host = pr.getProperty("ip");
            port = pr.getProperty("port");
            user = pr.getProperty("user");
            pwd = pr.getProperty("pwd");
            // The configured upLocalFile is joined straight onto FileUtil.apppath, with no
            // separator added in between.
            localPath = FileUtil.apppath+pr.getProperty("upLocalFile");
            remotePath = pr.getProperty("remotePathBack");
            System.out.println(host+","+port);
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
        // If loading failed before the assignments, the fields keep their earlier values. A null
        // port then makes Integer.parseInt throw NumberFormatException here, outside any catch, so
        // the upload is skipped and the exception leaves execute.
        BoyuanSftpUpService service = new BoyuanSftpUpService(host,Integer.parseInt(port),user,pwd,remotePath,localPath);
        try {
            service.fileUpload(localPath);
        } catch (Exception e) {
            logger.error("解析文件失败",e);
        }

        logger.info("铂源日增量文件上传处理完成");
        System.out.println("耗时："+(System.currentTimeMillis()/1000 - starttime));
    }


}
