/*
 * Quartz job that builds an FtpContext from ftpConfig.properties and passes it to
 * OrderRelationService to parse order-relation files. The properties are loaded once per instance
 * in the constructor. On every execute, paramInit copies the connection, directory, parsing and
 * backup settings into the context and sets the file pattern to *ProductOrderRelation*.REQ.
 */
package com.meltano.process.job.videoprocess;

import com.meltano.process.bean.ecbsyn.FtpContext;
import com.meltano.process.service.ecbsyn.OrderRelationService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class FtpOrderRelation implements Job {

    private final Properties config = new Properties();
    public FtpOrderRelation() {
        try (InputStream in = FtpOrderRelation.class.getResourceAsStream("/config/videoprocess/ftpConfig.properties")) {
            // An IOException while reading leaves config empty or partly filled, and the job is
            // still created.
            config.load(in);
        } catch (IOException e) {
            e.printStackTrace();

        }
    }
    public Properties getConfig() {
        return config;
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext)
        throws JobExecutionException {
        // paramInit runs outside the try, so a missing or non-numeric port makes Integer.valueOf
        // throw out of execute, while failures from the service are only printed.
        FtpContext context = paramInit();
        try {
            OrderRelationService orderService = new OrderRelationService(context);
            orderService.parseFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 参数初始化
     * @return
     */
    private FtpContext paramInit() {
        FtpContext context = new FtpContext();
        context.setHost(config.getProperty("ip"));
        context.setPort(Integer.valueOf(config.getProperty("port")));
        context.setUser(config.getProperty("username"));
        context.setPassword(config.getProperty("pwd"));
        context.setLocalDir(config.getProperty("localpath"));
        context.setFtpDir(config.getProperty("remotepath"));
        context.setRule(config.getProperty("rule"));
        context.setSeparator(config.getProperty("separator"));
        context.setFlag(config.getProperty("flag"));
        context.setFilename("*ProductOrderRelation*.REQ");
        context.setBackfilePath(config.getProperty("backpath"));
        context.setBacklocalpath(config.getProperty("backlocalpath"));
        return context;
    }

}
