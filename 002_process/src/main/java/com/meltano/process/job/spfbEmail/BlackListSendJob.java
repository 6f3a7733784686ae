/*
 * Quartz job that emails a zipped SMS blacklist file as an attachment. Each run reads the
 * recipients and the local directory from a classpath properties file. It also builds a subject
 * from yesterday's date, then sends an HTML mail through MailattUtil with blacklist.zip from that
 * directory attached.
 */
package com.meltano.process.job.spfbEmail;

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

/**
 * <p>
 * 短信黑名单邮件发送
 * </p>
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class BlackListSendJob implements Job {
        private static Logger sendlog = Logger.getLogger("blackListSend");
        /**
         * Held per instance; each load adds to any keys already present.
         */
        private Properties properties = new Properties();

        public static void main(String[] args) throws JobExecutionException {
            /*
	         * 测试函数
	         */
           new BlackListSendJob().execute(null);

        }

        public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
            System.out.println("【初始化BlackListSendJob】");
            sendlog.info("【初始化BlackListSendJob】");
            InputStream in = MailattUtil.class.getResourceAsStream("/config/blackListSend.properties");
            String subject = "",recipient = "",recipientAtt = "",fileAddress = "";
            SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMdd");//设置日期格式
            //得到昨天时间
            Calendar beforeday = Calendar.getInstance();
            // Steps back one calendar day, so a run on the first of a month stamps the previous
            // month's last day.
            beforeday.add(Calendar.DATE, -1);
            Date dBefore = beforeday.getTime();
            String monthday=sdf.format(dBefore);
            // try-with-resources closes the stream; a null stream makes load throw, which the
            // catch turns into a job failure.
            try (in) {
                properties.load(in);
                recipient = properties.getProperty("mail.recipient");
                recipientAtt = properties.getProperty("mail.recipientAtt");
                fileAddress = properties.getProperty("localpath");
                subject = monthday+"短信黑名单";
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrowing aborts the run before any mail is built.
                throw new JobExecutionException(e);
            }
            MailattUtil mail = new MailattUtil(true);
            // localpath is concatenated directly, so it must end with a path separator.
            File[] affix = {new File(fileAddress+"blacklist.zip")};
            System.out.println(affix[0].getName());
            mail.doSendHtmlEmail(subject, "大家好! <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+monthday+"最新短信黑名单，详情见附件" +
                    "<br><br><br><br><br>示例部门|示例公司<br>地址：  示例市示例路1号<br>", recipient, recipientAtt,affix);
            // Logged only after doSendHtmlEmail returns without throwing.
            sendlog.info(monthday+"短信黑名单月报发送成功");
        }
	}
