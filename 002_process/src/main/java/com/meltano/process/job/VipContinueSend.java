/*
 * Quartz job that takes the users returned by VipContinueSendDao.queryContinueVipUser and stores a
 * VipContinuesend record for each, holding the user's fields and a pseudocode. It then writes the
 * pseudocodes, one per CRLF line, to a dated text file. execute runs phoneMd5 before phoneMd5file,
 * and each queries the DAO on its own. The annotations keep Quartz from running this job
 * definition twice at once and persist its job data. flowbusong and phoneFakefile are not called
 * by execute; they read phone numbers from a fixed local file.
 */
package com.meltano.process.job;

import com.meltano.process.bean.ftpBean.UserDetail;
import com.meltano.process.bean.ftpBean.VipContinuesend;
import com.meltano.process.bean.ftpBean.VipUser;
import com.meltano.process.dao.ftpDao.VipContinueSendDao;
import com.meltano.common.util.AESUtil;
import com.meltano.process.util.DesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class VipContinueSend implements Job {

	/**
	 * Key for the AES step of every pseudocode; the static DESkey below is shadowed by a local of
	 * the same name in each method that encodes.
	 */
	private static final String AESKEY="<AES_KEY>";
	private static String DESkey="<DES_KEY>";

	public static void main(String[] args) throws JobExecutionException {
		try {
			new VipContinueSend().execute(null);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		try {
			//手机号加密存库
			phoneMd5();
			//生成文件
			phoneMd5file();
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping reports the failure to Quartz; an exception in phoneMd5 means phoneMd5file
			// never runs.
			throw new JobExecutionException(e);
		}
	}


	/**
	 * 加密存库
	 * @throws Exception
	 */
	public void phoneMd5() throws Exception {

		List<UserDetail> buslist=VipContinueSendDao.getInstance().queryContinueVipUser();
		if(buslist!=null&&buslist.size()>0){
			SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM");
			for(UserDetail hand:buslist){


				// Each pseudocode is the DES-encoded output of the AES-encrypted userid, the same
				// two steps phoneMd5file uses.
				String DESkey = "<DES_KEY>";
				//扩展 进行AES加密
				String fakephone=AESUtil.encrypt(hand.getUserid(), AESKEY);
				//进行DES加密
				String desPhone = DesUtil.encode(fakephone, DESkey);

				VipContinuesend send=new VipContinuesend();
				send.setUserid(hand.getUserid());
				send.setProvince(hand.getProvince());
				send.setOrdertime(hand.getOrdertime());
				send.setCanceltime(hand.getCanceltime());
				send.setOrderstatus(hand.getOrderstatus());
				send.setOrderchannel(hand.getOrderchannel());
				send.setVipstatus(hand.getVipstatus());
				send.setViptime(hand.getViptime());
				send.setEndtime(hand.getEndtime());
				send.setOldcanceltime(hand.getOldcanceltime());
				send.setUsertype(hand.getUsertype());
				send.setEffectivetime(hand.getEffectivetime());
				send.setPseudocode(desPhone);
				// The note starts with the run's month/day, then gives year/month; each part calls
				// new Date() separately.
				send.setBak(dateFormat1.format(new Date())+"提取春节活动续送"+dateFormat2.format(new Date())+"会员");
				send.setActivetype("1");
				// One insert per user; an exception stops the loop and leaves the rows already
				// inserted.
				VipContinueSendDao.getInstance().insertVipsend(send);
			}
		}

	}


	/**
	 * 手机号加密生成文件
	 * @throws Exception
	 */
	public void phoneMd5file() throws Exception {
		List<VipUser> content=new ArrayList<VipUser>();
		// Queries again instead of reusing phoneMd5's list.
		List<UserDetail> buslist=VipContinueSendDao.getInstance().queryContinueVipUser();
		if(buslist!=null&&buslist.size()>0){
			for(UserDetail hand:buslist){
				String DESkey = "<DES_KEY>";
				//扩展 进行AES加密
				String fakephone=AESUtil.encrypt(hand.getUserid(), AESKEY);
				//进行DES加密
				String desPhone = DesUtil.encode(fakephone, DESkey);
				VipUser user=new VipUser();
				// The phone is kept on the bean, but only the pseudocode is written to the file.
				user.setPhone(hand.getUserid());
				user.setPseudocode(desPhone);
				content.add(user);
			}
		}

		if (content.size() != 0) {
			// The directory must end with a separator, since the file name is appended by plain
			// concatenation.
			String path = System.getProperty("vipcontinue.dir", "/kc/ftprocess/data/");
			// append is false, so a second run on the same day replaces that day's file.
			writeUserDetailFile(path,content,false,"GB2312");
		}
	}

	/**
	 * 写入文件
	 */
	private static void writeUserDetailFile(String path,List<VipUser> content,boolean append,String fileCode) {
		if (path == null || "".equals(path)) {
			return;
		}
		if (content == null || "".equals(content)) {
			return;
		}
		if (fileCode == null) {
			fileCode = "UTF-8";
		}
		File file = new File(path);
		// path 是输出文件所在目录
		if (file.exists() == false) {
			file.mkdirs();
		}
		OutputStreamWriter osw = null;
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
		// For a directory out/ this yields out/vipContiueSend_ plus the eight-digit yyyyMMdd run
		// date and .txt.
		path=path+"vipContiueSend_"+dateFormat.format(new Date())+".txt";
		try {
			osw = new OutputStreamWriter(new FileOutputStream(path, append), fileCode);
			for (VipUser bean : content) {
				osw.write(bean.getPseudocode());
				osw.write("\r\n");
			}
			osw.flush();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Rethrown unchecked so execute's catch turns it into a JobExecutionException.
			throw new RuntimeException(e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * 增量续送广东用户
	 */
	public void flowbusong() throws Exception {
		// For each phone line read from the fixed input file, looks up an existing record. When
		// one is found, it replaces the record's pseudocode and note and passes it to
		// insertVipsend. Lines without a record are skipped.
		BufferedReader fromFile = null;
		int i = 0;
		try {
			FileReader fr = new FileReader("/home/kc/testData/1213.txt");
			fromFile = new BufferedReader(fr);
			String line;
			String DESkey = "<DES_KEY>";
			while((line = fromFile.readLine()) != null){
				VipContinuesend detail=VipContinueSendDao.getInstance().queryVipcontinue(line);
				if(detail!=null){
					//扩展 进行AES加密
					String fakephone=AESUtil.encrypt(line, AESKEY);
					//进行DES加密
					String desPhone = DesUtil.encode(fakephone, DESkey);
					detail.setPseudocode(desPhone);
					detail.setBak("12月12号张三要求补送广东用户会员数");
					VipContinueSendDao.getInstance().insertVipsend(detail);
				}
			}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A missing input file, or a failed close below, ends the JVM with status 0.
				System.exit(0);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fromFile != null) {
						fromFile.close();
					}
				} catch (IOException e1) {
					System.exit(0);
				}
			}
		}

	/**
	 * Builds the same pseudocode file as phoneMd5file, but from phone lines in the fixed input
	 * file with no DAO query. A missing file throws before the try, and writing to the same dated
	 * name overwrites that day's file.
	 */
	public void phoneFakefile() throws Exception {
		List<VipUser> content=new ArrayList<VipUser>();

		FileReader fr = new FileReader("/home/kc/testData/1213.txt");
		BufferedReader fromFile = new BufferedReader(fr);
		try {
		String line;
		String DESkey = "<DES_KEY>";
		while((line = fromFile.readLine()) != null){
				VipUser user=new VipUser();
				//扩展 进行AES加密
				String fakephone=AESUtil.encrypt(line, AESKEY);
				//进行DES加密
				String desPhone = DesUtil.encode(fakephone, DESkey);
				user.setPhone(line);
				user.setPseudocode(desPhone);
				content.add(user);
		}
		} finally {
			fromFile.close();
		}

		if (content.size() != 0) {
			String path = System.getProperty("vipcontinue.dir", "/kc/ftprocess/data/");
			writeUserDetailFile(path,content,false,"GB2312");
		}
	}
}
