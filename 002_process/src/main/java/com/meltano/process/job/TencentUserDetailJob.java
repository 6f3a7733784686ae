/*
 * Quartz job that runs SpfbService.fileUpload for the type configured under tencentType. Each run
 * reads the FTP host, port, credentials and local and remote directories from
 * spfbUserDetailAddress.properties, builds the service and passes it the local directory.
 * Exceptions raised by the service are logged and suppressed, and an IOException while loading the
 * properties is only printed, so the scheduler sees no failure from either.
 */
package com.meltano.process.job;

import com.meltano.process.service.ftpService.SpfbService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/*
 * 
 * @PersistJobDataAfterExecution:
 * 每次调用execute()后，更新JobDetail中的JobDataMap数据
 * @DisallowConcurrentExecution:
 * 该标记表明，该方法要以同步的方式去实现对方法中数据的存取，即同时只能调用一个方法
 * 
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class TencentUserDetailJob implements Job {

    /**
     * Reassigned from the properties file every time execute runs.
     */
    private String ip;
    private String port;
    private String userName;
    private String pwd;
    private String localPath;
    private String remotePath;
    private String type;
    private static Logger logger = Logger.getLogger(TencentUserDetailJob.class);

    public TencentUserDetailJob() {

    }

    /**
     * Single manual run; the null context is never dereferenced.
     */
    public static void main(String[] args) throws JobExecutionException {
        new TencentUserDetailJob().execute(null);

    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        Properties pr = new Properties();
        try (InputStream in = TencentUserDetailJob.class.getResourceAsStream("/config/spfbUserDetailAddress.properties")) {
            pr.load(in);
            this.ip = pr.getProperty("ip");
            this.port = pr.getProperty("port");
            this.userName = pr.getProperty("username");
            this.pwd = pr.getProperty("pwd");
            this.localPath = pr.getProperty("localpath");
            this.remotePath = pr.getProperty("remotepath");
            // The type key is what distinguishes this job from the sibling jobs that read the same
            // properties file.
            this.type = pr.getProperty("tencentType");
            // parseInt fails with an unchecked NumberFormatException when port is absent or not
            // numeric, and that exception is not caught here.
            SpfbService spfb = new SpfbService(ip,Integer.parseInt(port),userName,pwd,remotePath,localPath,type);
            try {
                spfb.fileUpload(localPath);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("解析文件失败",e);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    

   
}
