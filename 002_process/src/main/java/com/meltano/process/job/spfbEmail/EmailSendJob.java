/*
 * Quartz job that mails a daily video-campaign report document. It first reads per-channel order
 * totals and stops unless the 手网短厅 channel reports a new-order count other than empty or "0".
 * Otherwise it loads recipients and then the attachment directory from two properties files into
 * one Properties object. It then sends an HTML mail with the dated .doc file attached. The
 * annotations keep Quartz from overlapping runs.
 */
package com.meltano.process.job.spfbEmail;

import com.meltano.process.bean.spfbEmail.CanalsOrderData;
import com.meltano.process.dao.spfbDao.SpfbDataDao;
import com.meltano.process.util.DateUtil;
import com.meltano.process.util.MailattUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * <p>
 * 视频风暴邮件主动推送
 * </p>
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class EmailSendJob implements Job {
    /**
     * Both property files are loaded into this one object, so a key present in both takes the
     * value from the second file.
     */
    private Properties properties = new Properties();

	public static void main(String[] args) throws JobExecutionException {
        /*
         * 测试函数
         */
        EmailSendJob job = new EmailSendJob();
        job.execute(null);
    }

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
        // The query runs before any file is read, so the gate below costs no config loading.
        List<CanalsOrderData> canalsData = SpfbDataDao.getInstance().queryCanalsTotal();
      
        /**
         * 指定手网短厅起调,无新增发起调则不发送
         */
        String dayAdd = "";
        // Only the first row whose channel equals 手网短厅 is used.
        for(CanalsOrderData canals : canalsData){
            String province = canals.getCanals();
            if("手网短厅".equals(province)) {
                dayAdd = canals.getDayAdd();
                break;
            }
        }
        // No matching row, or a day count of "0", ends the run without sending.
        if("".equals(dayAdd)||"0".equals(dayAdd)){
            return;
        }
        String subject = "",recipient = "",recipientAtt = "",fileAddress = "";
        String monthday = DateUtil.getDate("monthday");
        String monthandday = DateUtil.getDate("monthandday");
        InputStream in = MailattUtil.class.getResourceAsStream("/config/mailInfo.properties");
        InputStream inatt = MailattUtil.class.getResourceAsStream("/config/spfbEmailPicture.properties");
        try {
            properties.load(in);
            subject = "视频风暴活动支撑截止到" + monthandday + "运行情况通报";

            recipient = properties.getProperty("mail.recipient");
            recipientAtt = properties.getProperty("mail.recipientAtt");
            // Loaded after recipients are read, so overlapping keys cannot change them.
            properties.load(inatt);
            fileAddress = properties.getProperty("localpath");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close on one still lets the other
            // close.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inatt != null) inatt.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        MailattUtil mail = new MailattUtil(true);
        //设置邮件的附件
        File[] affix = {new File(fileAddress+"视频风暴运营支撑情况日通报"+monthday+".doc")};
        mail.doSendHtmlEmail(subject, "各位领导，大家好! <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;视频风暴活动支撑截止到" + monthandday +
                "运行情况通报，详情见附件" +
                "<br><br><br><br>王明<br>示例部门|示例公司<br>地址：  示例市示例路1号<br>电话：  00000000000<br>邮箱：  contact@mail.example", recipient, recipientAtt,affix);
    }
}
