/*
 * Builds a pipe-delimited text file of order records fetched from the DAO and sends it to a remote
 * SFTP directory. The constructor stores the connection settings and paths. fileUpload queries the
 * records, appends them to a dated file under the given directory, closes it, then calls up to
 * connect and upload. Upload failures are logged with a result code and rethrown.
 */
package com.meltano.process.service.videoprocess;

import com.meltano.process.bean.videoprocess.JiYueSftpFileBean;
import com.meltano.process.dao.videoprocess.BoyuanSftpDao;
import com.meltano.process.util.Sftp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * sftp 上传文件
 *
 */
public class BoyuanSftpUpService {
	private static Logger logger = Logger.getLogger("jiYueSftpUploadFileJob");
	private String host;
    private int port;
    private String user;
    private String pwd;
    private String remotePath;
    private String localPath;
	private static int j=0;
	
	public BoyuanSftpUpService(String host,int port,String user,String pwd,String remotePath,String localPath){
		this.host = host;
	    this.port = port;
	    this.user = user;
	    this.pwd = pwd;
	    this.remotePath = remotePath;
	    this.localPath = localPath;
	}

	public void fileUpload(String infile) throws Exception {
		// Start time in whole seconds, used only for the elapsed-time figures in the upload logs.
		long starttime = System.currentTimeMillis()/1000;
        Date date = new Date();
        SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd");
        // The name changes only with the day, so repeated runs on the same day target one file;
        // with the append-mode writer below, their rows accumulate.
        String fileName = "103_countinue_order_cancel_" + matter.format(date) + "_001.txt";
        
		List<JiYueSftpFileBean> list = BoyuanSftpDao.getInstance().queryKcFtpOrders();
		
		String path = infile + File.separator + fileName;
		File file = new File(path);
		// Creates any missing directories so that opening the FileWriter does not fail.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(path, true));
		
		if(list!=null && list.size()>0){
			for(JiYueSftpFileBean bean : list){
				// A null cancel or end time still writes its separator, so every row has the same
				// field count and ends with a pipe before CRLF.
				writer.write(bean.getSerialid() + "|"
					+bean.getType() + "|"
					+bean.getUsermob() + "|"
					+bean.getProductid() + "|"
					+bean.getOrdertime() + "|"
					+(bean.getCanceltime()==null?"|":(bean.getCanceltime() + "|"))
					+bean.getStarttime() + "|"
					+(bean.getEndtime()==null?"|":(bean.getEndtime() + "|"))
					+bean.getChannel() + "|"
					+(bean.getStaffid()==null?"":bean.getStaffid()) + "|"
					+"\r\n"
				);
			}
		}
		// The file is flushed and closed before the upload, so the transfer reads complete
		// content.
		writer.flush();
		writer.close();
		
		Thread.sleep(100);
		
		String resultcode = "0";
  		String errorinfo = "上传成功";
  		
		// Upload errors are logged here and rethrown, so callers see the failure.
		try{
			logger.info("开始上传: "+ path + "耗时："+(System.currentTimeMillis()/1000 - starttime));
			up(path);
			logger.info("上传结束: "+ path + "耗时："+(System.currentTimeMillis()/1000 - starttime));
		}catch(Exception e){
			e.printStackTrace();
			resultcode = "8000";
			errorinfo = e.getMessage();
			logger.error("上传失败: " + path + " resultcode=" + resultcode + " errorinfo=" + errorinfo, e);
			throw e;
		}
        
	}
	
	/**
	 * Opens a new SFTP session with the stored credentials on each call and sends the local file
	 * to remotePath.
	 */
	private void up(String path) throws Exception{
		Sftp sftp = new Sftp();
		sftp.connect(host, port, user, pwd);
		
		sftp.upLoadFile(path,remotePath);
	}

}
