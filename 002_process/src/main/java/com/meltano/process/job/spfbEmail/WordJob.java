/*
 * Quartz job that reads an output folder from a classpath properties file and asks MakeWordService
 * to build a .doc report there, named with monthday. IOException and DocumentException are wrapped
 * in JobExecutionException.
 */
package com.meltano.process.job.spfbEmail;

import com.meltano.process.service.spfbService.MakeWordService;
import com.meltano.process.util.DateUtil;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class WordJob implements Job {
	private String path;
	/**
	 * Computed when the instance is created, not on each execute, so a reused instance keeps its
	 * creation date.
	 */
	private String monthday = DateUtil.getDate("monthday");

	public static void main(String[] args) throws JobExecutionException {
		new WordJob().execute(null);
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			Properties pr = new Properties();		
			try (InputStream in = WordJob.class.getResourceAsStream("/config/spfbEmailPicture.properties")) {
				pr.load(in);
			}
			path = pr.getProperty("localpath");
			MakeWordService makeWordService = new MakeWordService();
			// The folder is passed alone and also joined to the file name, so localpath must end
			// with a separator.
			makeWordService.createDocContext(path, path + "视频风暴运营支撑情况日通报" + monthday + ".doc");
		} catch (IOException e) {
			throw new JobExecutionException(e);
		} catch (DocumentException e) {
			throw new JobExecutionException(e);
		}
	}

}
