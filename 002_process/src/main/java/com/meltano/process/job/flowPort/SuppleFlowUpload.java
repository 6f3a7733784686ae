/*
 * Quartz job that uploads each file in the current day's encrypath folder under the flow-fail base
 * directory to the FTP server's /incoming/ directory. Quartz will not run two instances of this
 * job at once, and the job ends quietly when the folder is absent.
 */
package com.meltano.process.job.flowPort;

import com.meltano.process.util.FtpUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class SuppleFlowUpload implements Job {
	private static final String LOCALPATH = "{0}/encrypath/";
	private static final String FTPURL = "10.199.99.164";
	private static final int FTPPORT = 21;
	private static final String FTPUSER = "demo_ftp";
	private static final String FTPPWD = "<FTP_PASSWORD>";
	private static final String FTPPATH = "/incoming/";
	
	public static void main (String args[]) throws JobExecutionException{
		
		new SuppleFlowUpload().execute(null);
		
	}
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		String time = df.format(new Date());
		
		// The base directory comes from the suppleflow.dir system property, else the default; {0}
		// becomes the yyyyMMdd day, giving base + day + /encrypath/.
		File localFile = new File(System.getProperty("suppleflow.dir", "/kc/ftprocess/flowfail/") + LOCALPATH.replace("{0}", time));
		File[] fileNamesPath = localFile.listFiles();  
		// the directory may not exist when no files were generated today
		if (fileNamesPath == null) {
			return;
		}
		for (File file : fileNamesPath) {
			uploadFile(file, file.getName());
		}
	}
	
	/**
	 * Opens a new FTP connection per file, with host, port, user and password each overridable by
	 * system properties; any failure is printed, so the loop goes on to the next file.
	 */
	public void uploadFile(File f,String name){
		FtpUtil ftp = new FtpUtil();
		
		try {
			ftp.connect(System.getProperty("suppleflow.ftp.host", FTPURL), Integer.getInteger("suppleflow.ftp.port", FTPPORT),
					System.getProperty("suppleflow.ftp.user", FTPUSER), System.getProperty("suppleflow.ftp.password", FTPPWD));
			ftp.ls("/incoming/");
			ftp.upload(f,"/incoming/", name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
