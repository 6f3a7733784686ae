/*
 * Quartz job that downloads files from five remote hosts by creating one ViplogService per host
 * and calling its downFile. It first loads the shared settings (user name, password, remote path
 * and local path) from /config/viplog.properties on the classpath. The loop then takes each host
 * from the property "host"+i for i from 0 to 4. The first host uses port0 and the other four use
 * port1.
 */
package com.meltano.process.job.viplog;

import com.meltano.process.service.flowPort.ViplogService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DownloadViplogJob implements Job{	

	/**
	 * Fields hold the settings for the current host and are overwritten on each loop pass.
	 */
	private String host;
	private String port;
	private String userName;
	private String pwd;
	private String remotePath;
	private String localPath;
	
	public static void main(String[] args) throws JobExecutionException {
		// Runs the job once outside a scheduler; execute never reads its context, so null is
		// accepted.
		new DownloadViplogJob().execute(null);
	}
	
	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		InputStream in = DownloadViplogJob.class.getResourceAsStream("/config/viplog.properties");
		Properties pr = new Properties();
		try {
			pr.load(in);
			userName = pr.getProperty("username");
			pwd = pr.getProperty("pwd");
			localPath = pr.getProperty("localpath");
			remotePath = pr.getProperty("remotepath");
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
		
		for(int i=0;i<5;i++){
			if(i==0){
				port = pr.getProperty("port0");
			}else{
				port = pr.getProperty("port1");
			}
			host =  pr.getProperty("host"+i);
			ViplogService viplog = new ViplogService(host,port,userName,pwd,remotePath,localPath);
			viplog.downFile();
		}
		
	}

}
