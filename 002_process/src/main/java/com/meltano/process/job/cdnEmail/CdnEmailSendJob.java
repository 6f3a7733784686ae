/*
 * Quartz job that fetches the unsent CDN emails and marks them all in one batch status update. It
 * then sends each email as HTML and writes back a result code and message for every row that has a
 * recipient. getIds joins the row ids into the quoted, comma-separated list that the batch update
 * receives.
 */
package com.meltano.process.job.cdnEmail;

import com.meltano.process.bean.cdnEmail.CdnSendEmailBean;
import com.meltano.process.dao.cdnEmail.CdnPartnerDao;
import com.meltano.process.util.MailattUtil;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CdnEmailSendJob implements Job {
	private static Logger logger = Logger.getLogger(CdnEmailSendJob.class);

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		logger.info("cdn短信邮件JOB开始执行============" + new Date());
		List<CdnSendEmailBean> notSendEmails = queryCdnNotSendEmails();
		
		// This guard means batchUpdStatus never gets the empty string that getIds returns for an
		// empty list.
		if(notSendEmails != null && notSendEmails.size() > 0){
			//首先批量更新各条记录的状态
			CdnPartnerDao.getInstance().batchUpdStatus(getIds(notSendEmails));
			for(CdnSendEmailBean cdnSendEmailBean : notSendEmails){
				String resultcode = "1";
				// A row with a blank recipient was already part of the batch status update above,
				// but no send result is written back for it.
				if(cdnSendEmailBean.getRecipient() == null || cdnSendEmailBean.getRecipient().equals("")){//邮箱为空，则不进行更新
					continue;
				}
				MailattUtil mail = new MailattUtil(true);
				String result = mail.doSendHtmlEmailForResult(cdnSendEmailBean.getSubject(), cdnSendEmailBean.getContent(), cdnSendEmailBean.getRecipient(), null, null);
				// Only the exact text "success" from the mailer counts as sent, giving code 0;
				// null or any other message keeps code 1 and is stored as the result text.
				if(result != null && result.equals("success"))
					resultcode = "0";
					
				//回写邮件结果
				CdnPartnerDao.getInstance().updateEmailStatus(resultcode, result, cdnSendEmailBean.getId());
			}
		}
		logger.info("cdn短信邮件JOB结束============" + new Date());
	}
	
	/**
	 * 将记录的id转换为sql in格式
	 * @param dataList List<CdnSendEmailBean>
	 * @return String
	 */
	private String getIds(List<CdnSendEmailBean> dataList){
		// Each id is quoted and prefixed with a comma, then the leading comma is cut off. For
		// example, ids 5 and 7 give '5','7', and an empty list gives an empty string.
		String ids = "";
		if(dataList != null && dataList.size() > 0){
			for(CdnSendEmailBean emailBean : dataList){
				ids += ",'" + emailBean.getId() + "'";
			}
		}
		if(!"".equals(ids))
			ids = ids.substring(1);
		logger.info("ids=>" + ids);
		return ids;
	}
	
	/**
	 * 执行查询cdn未发的邮件
	 * @return List<CdnSendEmailBean>
	 */
	public List<CdnSendEmailBean> queryCdnNotSendEmails(){
		return CdnPartnerDao.getInstance().queryCdnNotSendEmails();
	}
}
