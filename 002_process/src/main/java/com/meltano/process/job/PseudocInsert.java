/*
 * Quartz job that fills in user ids for stored pseudocodes. For each row from
 * VipContinueSendDao.queryPseudocode, the pseudocode is DES-decoded with DESkey and the result is
 * AES-decrypted with AESKEY. The plain value is then written back as userid through
 * updateByPseudocode.
 */
package com.meltano.process.job;

import com.meltano.process.bean.ftpBean.VipContinuesend;
import com.meltano.process.dao.ftpDao.VipContinueSendDao;
import com.meltano.common.util.AESUtil;
import com.meltano.process.util.DesUtil;
import com.meltano.process.util.FtpUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PseudocInsert implements Job {

	private static FtpUtil ftpUtil;
	private final static String AESKEY = "<AES_KEY>";
	private static String DESkey = "<DES_KEY>";

	/**
	 * Runs the job once; execute ignores its context, so null is accepted.
	 */
	public static void main(String[] args) throws JobExecutionException {
		new PseudocInsert().execute(null);
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		parseUserid();
	}
	
	/**
	 * Keeps the text before the first CRLF of a line, decrypts it the same way as parseUserid and
	 * inserts a new row. Empty lines are ignored and errors are only printed.
	 */
	private void parseLine(String fileName, String line) {
		if (StringUtils.isEmpty(line)) {
			return;
		}
		String[] values = line.split("\r\n", -1);
		try {
			// userid由pseudocode经DES、AES解密得到
			VipContinuesend send=new VipContinuesend();
			String code = values[0];
			send.setPseudocode(code);
			// Order matters: DES decoding comes first and yields the input that AESUtil then
			// decrypts.
			String fakephone = DesUtil.decode(code, DESkey);
			String phone=AESUtil.decrypt(fakephone, AESKEY);
			send.setUserid(phone);
			VipContinueSendDao.getInstance().insertPseudocode(send);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}
	
	private void parseUserid(){
		// Each row has its own try, so a row that fails to decrypt or update does not stop the
		// rows after it.
		try{
			List<VipContinuesend> vipList = VipContinueSendDao.getInstance().queryPseudocode();
			for (VipContinuesend vipsend : vipList) {
				try {
				// userid由pseudocode经DES、AES解密得到
				VipContinuesend send=new VipContinuesend();
				String psecode = vipsend.getPseudocode();
				String fakephone = DesUtil.decode(psecode, DESkey);
				String phone=AESUtil.decrypt(fakephone, AESKEY);
				send.setUserid(phone);
				send.setPseudocode(psecode);
				VipContinueSendDao.getInstance().updateByPseudocode(send);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

}
