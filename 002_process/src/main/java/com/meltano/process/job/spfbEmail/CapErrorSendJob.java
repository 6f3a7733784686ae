/*
 * Quartz job that builds yesterday's CAP error report and mails it. execute reads recipients and
 * an output directory from a properties file. It then has ErrorCapService query the errors and
 * write them out, takes the HTML category summary it returns as the mail body, and attaches a zip
 * named from the directory and date. Any failure before sending becomes a JobExecutionException,
 * so no mail goes out.
 */
package com.meltano.process.job.spfbEmail;

import com.meltano.process.service.spfbService.ErrorCapService;
import com.meltano.process.util.MailattUtil;

import java.io.File;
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
public class CapErrorSendJob implements Job {
    private static Logger logger = Logger.getLogger("capErrorSend");
    /**
     * Per instance; values from each load are added to those already held.
     */
    private Properties properties = new Properties();

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        InputStream in = MailattUtil.class.getResourceAsStream("/config/errorCapMail.properties");
        String subject = "",recipient = "",recipientAtt = "",fileAddress = "";
        String sendHtml = "";
        SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMdd");//设置日期格式
        //得到昨天时间
        Calendar beforeday = Calendar.getInstance();//这样可以获取当前时间
        // Yesterday, formatted yyyyMMdd, names both the report and the attachment.
        beforeday.add(Calendar.DATE, -1);//前一天
        Date dBefore = beforeday.getTime();
        String monthday=sdf.format(dBefore);
        try {
            properties.load(in);
            recipient = properties.getProperty("mail.recipient");
            recipientAtt = properties.getProperty("mail.recipientAtt");
            fileAddress = properties.getProperty("localpath");
            System.out.println("fileAddress : " + fileAddress);
            logger.info("fileAddress : " + fileAddress);
            logger.info("开始查询cap每日错误数据清单");
            // The service gets the same directory and date that are later used to build the
            // attachment path.
            ErrorCapService service = new ErrorCapService(fileAddress,monthday);
            service.selectAndtoExcel();
            // Called after selectAndtoExcel; the returned HTML becomes the mail body.
            sendHtml = service.getTypeCensus();
            subject = monthday + "日CAP错误数据分类统计";
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(monthday + "每日错误数据清单生成失败", e);
            // Wrapping the error marks the run failed in Quartz and skips the send below.
            throw new JobExecutionException(e);
        } finally {
            // The close is in finally so the stream is released on both the success and the error
            // path; a close error is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        MailattUtil mail = new MailattUtil(true);
        // The path is the directory followed by the date and a fixed suffix with no separator
        // added, so localpath must end with one.
        File[] affix = {new File(fileAddress+monthday+"cap错误数据清单"+".zip")};
        System.out.println(affix[0].getName());
        mail.doSendHtmlEmail(subject, sendHtml, recipient, recipientAtt,affix);
        logger.info(monthday+"每日错误数据清单发送成功");
    }
}
