/*
 * processFiles keeps one Sftp connection for the whole run. For each .txt file it checks
 * CapSftpFileDao under kc_day, downloads, parses with readLines, batch-inserts, records the name,
 * then deletes the remote file. Because the name is recorded before the delete, a file whose
 * delete fails is skipped as a duplicate next time.
 */
package com.meltano.process.service.videoprocess;

import com.meltano.process.bean.videoprocess.JiYueSftpFileBean;
import com.meltano.process.dao.videoprocess.BoyuanSftpDao;
import com.meltano.process.dao.videoprocess.CapSftpFileDao;
import com.meltano.process.util.Sftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * SFTP下载集约平台日增量文件: each new file of the remote folder is downloaded, its lines
 * (serialid|type|usermob|productid|ordertime|canceltime|starttime|endtime|channel|staffid, times
 * yyyy-mm-dd hh24:mi:ss, the layout BoyuanSftpUpService writes) go into TD_KC_FTPSYNC_ORDER, and
 * the file is recorded and deleted from the server.
 */
public class KcSftpDowmloadFileService {

	private static Logger logger = Logger.getLogger(KcSftpDowmloadFileService.class);
	/**
	 * Tag under which file names are both checked and recorded, so only earlier kc_day records
	 * mark a file as done.
	 */
	private static final String FILE_TYPE = "kc_day";
	private String host;
	private int port;
	private String user;
	private String pwd;
	private String remotePath;
	private String localPath;

	public KcSftpDowmloadFileService(String host, int port, String user, String pwd, String remotePath, String localPath) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.remotePath = remotePath;
		this.localPath = localPath;
	}

	public void processFiles() throws Exception {
		Sftp sftp = new Sftp();
		try {
			sftp.connect(host, port, user, pwd);
			sftp.cd(remotePath);
			// Makes the download folder exist before the first download.
			new File(localPath).mkdirs();
			for (String file : sftp.ls("*.txt")) {
				// A duplicate is neither downloaded nor deleted, so it stays on the server.
				if (CapSftpFileDao.getInstance().hasExistsFile(file, FILE_TYPE)) {
					logger.info("重复文件，不处理，" + file);
					continue;
				}
				File localfile = new File(localPath + "/" + file);
				sftp.download(file, localfile);
				List<JiYueSftpFileBean> beans = readLines(file, localfile);
				// An empty or wholly malformed file skips the insert but is still recorded and
				// deleted.
				if (beans.size() > 0) {
					BoyuanSftpDao.getInstance().bathaddKcStfpInfo(beans);
				}
				CapSftpFileDao.getInstance().addFileNameRec(file, FILE_TYPE);
				sftp.delete(file);
				logger.info(file + " 解析文件完成，入库条数：" + beans.size());
			}
		} finally {
			// Any exception ends the loop; later files wait for the next run, while disconnect
			// still happens.
			sftp.disconnect();
		}
	}

	private List<JiYueSftpFileBean> readLines(String filename, File localfile) throws Exception {
		List<JiYueSftpFileBean> beans = new ArrayList<JiYueSftpFileBean>();
		// FileReader decodes with the platform's default charset.
		BufferedReader br = new BufferedReader(new FileReader(localfile));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				// The -1 limit keeps trailing empty fields: "a|b|c|d|e|f|g|h|i|" gives 10 values
				// with it, 9 without, so a blank staffid still passes.
				String[] v = line.split("\\|", -1);
				// Lines with more than 10 fields are accepted and the extra fields ignored.
				if (v.length < 10) {
					logger.error("文件格式不合法" + line + "，filename=>" + filename);
					continue;
				}
				JiYueSftpFileBean bean = new JiYueSftpFileBean();
				bean.setFilename(filename);
				bean.setSerialid(v[0]);
				bean.setType(v[1]);
				bean.setUsermob(v[2]);
				bean.setProductid(v[3]);
				bean.setOrdertime(v[4]);
				bean.setCanceltime(v[5]);
				bean.setStarttime(v[6]);
				bean.setEndtime(v[7]);
				bean.setChannel(v[8]);
				bean.setStaffid(v[9]);
				beans.add(bean);
			}
		} finally {
			br.close();
		}
		return beans;
	}
}
