/*
 * Quartz job that emails yesterday's membership-gift failure log. It reads recipients and an
 * output folder from a classpath properties file and has ErrorVipService export an Excel file for
 * that date. It then sends a fixed HTML greeting with the file attached. Failures while loading or
 * exporting are wrapped in JobExecutionException.
 */
package com.meltano.process.job.spfbEmail;

import com.meltano.process.service.spfbService.ErrorVipService;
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
public class VipErrorSendJob implements Job {
	private static Logger sendlog = Logger.getLogger("vipErrorsend");
	private Properties properties = new Properties();

	public static void main(String[] args) throws JobExecutionException {
		new VipErrorSendJob().execute(null);
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// The path starts at the classpath root. If the file is missing, in is null and load below
		// throws NullPointerException, which the catch wraps.
		InputStream in = MailattUtil.class.getResourceAsStream("/config/errorVipMail.properties");
		String subject = "";
		String recipient = "";
		String recipientAtt = "";
		String fileAddress = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// One day back from now, formatted as yyyyMMdd; this string names the export, the subject
		// and the attachment.
		Calendar beforeday = Calendar.getInstance();
		beforeday.add(Calendar.DATE, -1);
		Date dBefore = beforeday.getTime();
		String monthday = sdf.format(dBefore);
		try {
			properties.load(in);
			recipient = properties.getProperty("mail.recipient");
			recipientAtt = properties.getProperty("mail.recipientAtt");
			fileAddress = properties.getProperty("localpath");
			sendlog.info("开始查询后向赠送会员失败日志");
			ErrorVipService service = new ErrorVipService(fileAddress, monthday);
			service.selectAndtoExcel();
			// The subject is set only after the Excel export succeeds. After a failure, no mail
			// is sent.
			subject = monthday + "后向送会员失败";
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
		// The mail is sent only if loading and exporting succeeded.
		MailattUtil mail = new MailattUtil(true);
		File[] affix = new File[1];
		// localpath is joined directly to the date and name, so it must end with a separator.
		affix[0] = new File(fileAddress + monthday + "后向送会员失败" + ".xls");
		System.out.println(affix[0].getName());
		// Only the date varies in the body; &nbsp; entities indent the first line and <br> tags
		// break the lines.
		mail.doSendHtmlEmail(subject, "大家好! <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + monthday
				+ "后向赠送会员失败日志，详情见附件<br><br><br><br><br>" + "电子渠道事业部|示例信息技术有限公司<br>" + "地址：  示例市示例区示例路1号<br>",
				recipient, recipientAtt, affix);
		// Logged only after doSendHtmlEmail returns; an exception from sending skips it and leaves
		// execute.
		sendlog.info(monthday + "后向赠送会员失败日志发送成功");
	}

}
