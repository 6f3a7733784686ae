/*
 * Quartz job that emails yesterday's order-error report. It reads recipients and an output folder
 * from a classpath properties file, and has ErrorOrderService export an Excel file for that date
 * and build an HTML summary. It then mails that summary with the Excel file attached.
 */
package com.meltano.process.job.spfbEmail;

import com.meltano.process.service.spfbService.ErrorOrderService;
import com.meltano.process.util.MailattUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class OrderErrorSendJob implements Job {
	private static Logger sendlog = Logger.getLogger("orderErrorsend");
	private Properties properties = new Properties();

	/**
	 * Runs one execution by hand; execute never reads its context, so null is accepted.
	 */
	public static void main(String[] args) throws JobExecutionException {
		new OrderErrorSendJob().execute(null);
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		InputStream in = MailattUtil.class.getResourceAsStream("/config/errorOrderMail.properties");
		String subject = "";
		String recipient = "";
		String recipientAtt = "";
		String fileAddress = "";
		String sendHtml = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Yesterday's date as yyyyMMdd names the report, the subject and the attachment;
		// Calendar.add rolls back across month and year boundaries.
		Calendar beforeday = Calendar.getInstance();
		beforeday.add(Calendar.DATE, -1);
		Date dBefore = beforeday.getTime();
		String monthday = sdf.format(dBefore);
		try {
			// A missing resource leaves in null, so Properties.load throws NullPointerException,
			// which the catch below wraps, so no mail is sent.
			properties.load(in);
			recipient = properties.getProperty("mail.recipient");
			recipientAtt = properties.getProperty("mail.recipientAtt");
			fileAddress = properties.getProperty("localpath");
			sendlog.info("开始查询订购错误日志");
			ErrorOrderService service = new ErrorOrderService(fileAddress, monthday);
			service.selectAndtoExcel();
			sendHtml = service.getTypeCensus();
			subject = monthday + "订购错误日志";
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobExecutionException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		MailattUtil mail = new MailattUtil(true);
		
		File[] affix = new File[1];
		// localpath is joined without a separator, so it must end with one.
		affix[0] = new File(fileAddress + monthday + "订购错误日志" + ".xls");
		System.out.println(affix[0].getName());
		
		mail.doSendHtmlEmail(subject, sendHtml, recipient, recipientAtt, affix);
		sendlog.info(monthday + "能力平台订购快手错误日志发送成功");
	}

}
