/*
 * Builds a report document from the directory named by localpath in
 * /config/spfbEmailPicture.properties and writes it into that same directory. main runs WordJob,
 * not this class's execute.
 */
package com.meltano.process;

import com.meltano.process.job.spfbEmail.WordJob;
import com.meltano.process.service.spfbService.MakeWordService;
import com.meltano.process.util.DateUtil;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class Word {
	
	private String path;
	
	/**
	 * Fixed when the object is built, so a reused instance keeps stamping the first date.
	 */
	private String monthday=DateUtil.getDate("monthday");

	public static void main(String [] args) throws JobExecutionException{
		new WordJob().execute(null);
	}
	
	public void execute(JobExecutionContext context) throws JobExecutionException {	
		try {
		Properties pr=new Properties();
        InputStream in=Word.class.getResourceAsStream("/config/spfbEmailPicture.properties");
			pr.load(in);
			//本地图片存储路径
			path=pr.getProperty("localpath");
			MakeWordService makeWordService=new MakeWordService();
			// The path is concatenated directly with the file name, so localpath needs a trailing
			// separator.
			makeWordService.createDocContext(path,path+"视频风暴运营支撑情况日通报"+monthday+".doc");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
}
