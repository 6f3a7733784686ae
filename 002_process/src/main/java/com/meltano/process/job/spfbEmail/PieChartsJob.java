/*
 * Quartz job that reads an output folder from a classpath properties file and has
 * ShapesCreatorService draw one chart with drawbt and two with drawzzt, for the "province" and
 * "canvals" keys.
 */
package com.meltano.process.job.spfbEmail;

import com.meltano.process.service.spfbService.ShapesCreatorService;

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
public class PieChartsJob implements Job {
	private String shapesPath;

	public static void main(String[] args) throws JobExecutionException {
		new PieChartsJob().execute(null);
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try (InputStream in = PieChartsJob.class.getResourceAsStream("/config/spfbEmailPicture.properties")) {
			Properties pr = new Properties();
			pr.load(in);
			shapesPath = pr.getProperty("localpath");
		} catch (IOException e) {
			e.printStackTrace();
		}
		ShapesCreatorService shapes = new ShapesCreatorService(shapesPath);
		shapes.drawbt();
		shapes.drawzzt("province");
		shapes.drawzzt("canvals");
	}

}
