/*
 * Pulls the current day's order-request files from a remote SFTP directory, parses their
 * pipe-separated lines into CapSftpFileBean objects and bulk-inserts them through CapSftpFileDao.
 * The no-argument processFiles connects and lists names matching the date plus the day or month
 * pattern. It then skips names already recorded for "cap_" plus the type and downloads the rest.
 * Each downloaded file is parsed with readLine, then its name is recorded, the remote copy is
 * deleted and the local copy is uploaded to the backup directory. readLine drops the header line,
 * and parseData keeps 13- or 11-field lines whose phone number passes isValid. bathaddCapStfpInfo
 * inserts the kept lines in chunks of 500. The fileType field is shared state stamped onto every
 * bean, so it must be set before parsing starts.
 */
package com.meltano.process.service.videoprocess;

import com.meltano.process.bean.videoprocess.CapSftpFileBean;
import com.meltano.process.dao.videoprocess.CapSftpFileDao;
import com.meltano.process.util.LogUtil;
import com.meltano.process.util.Sftp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * SFTP下载cap文件接口
 *
 */
public class CapSftpFileService {
	
	private static Logger logger = Logger.getLogger("capftpfilePorts");//--接口日志文件
	
	/**
	 * 第三方sftp服务器IP
	 */
	private String host;//第三方sftp服务器IP
	/**
	 * 第三方sftp服务器端口
	 */
	private int port;//第三方sftp服务器端口
	/**
	 * 第三方sftp服务器用户名
	 */
	private String user;//第三方sftp服务器用户名
	/**
	 * 第三方sftp服务器认证密码
	 */
	private String pwd;//第三方sftp服务器认证密码
	/**
	 * 第三方sftp服务器目录
	 */
	private String remotePath;//第三方sftp服务器目录
	/**
	 * 第三方sftp服务器备份目录
	 */
	private String remotePathBack;//第三方sftp服务器备份目录
	/**
	 * 下载到本地的sftp目录
	 */
	private String localPath;//下载到本地的sftp目录
	/**
	 * 日文件名称
	 */
	private static final String DAY_FILE_NAME = "*spOrderInfoDay*.REQ";//日文件名称
	/**
	 * 月文件名称
	 */
	private static final String MON_FILE_NAME = "*spOrderInfoMonth*.REQ";//月文件名称
	
	/**
	 * 文件类型：DAY=日文件；其他=月文件
	 */
	private String fileType;//DAY=日文件；其他=月文件
	
	/**
	 * 构造函数
	 */
	public CapSftpFileService() {
	}
	
	/**
	 * 构建实例
	 * @param host 第三方sftp服务器IP
	 * @param port 第三方sftp服务器端口
	 * @param user 第三方sftp服务器用户名
	 * @param pwd 第三方sftp服务器认证密码
	 * @param remotePath 第三方sftp服务器目录
	 * @param localPath 下载到本地的sftp目录
	 * @param remotePathBack 第三方sftp服务器备份目录
	 */
	public CapSftpFileService(String host, int port, String user, String pwd,  String fileType, String remotePath, String localPath, String remotePathBack) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.remotePath = remotePath;
		this.remotePathBack = remotePathBack;
		this.localPath = localPath;
		// A fileType of "DAY" selects the daily file pattern; any other value, including null,
		// selects the monthly one.
		this.fileType = fileType;
	}
	
	/**
	 * 外部接口处理cap程序调用
	 * @param fileType
	 * @param filename
	 * @param localfile
	 * @throws Exception
	 */
	public void processFiles(String fileType, String filename, File localfile) throws Exception {
		// Overwriting the field here is what makes parseData tag beans with this type; a missing
		// file is only logged, so callers get no exception.
		this.fileType = fileType;
		if (localfile.exists()) {
			readLine(filename, localfile);
		} else {
			logger.error(localfile + " 文件不存在");
		}
	}
	
	/**
	 * 获取当前时间
	 * @return
	 */
	private String getCurrDate() {
		// Produces eight digits (year, month, day) in the default time zone, which become the
		// prefix of the wildcard name passed to ls.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		return dateformat.format(new Date());
	}
	
	/**
	 * 下载第三方sftp服务器文件
	 */
	public void processFiles() throws Exception {
		Sftp sftp = null;
		try {
			sftp = new Sftp();
			sftp.connect(host, port, user, pwd);
			sftp.cd(remotePath);
			List<String> files = null;
			String qryFileName = "";
			// Both patterns are prefixed with the same daily date, so the month query also matches
			// only files whose names start with today's date.
			if("DAY".equals(fileType)) {//日文件
				qryFileName = getCurrDate() + DAY_FILE_NAME;
				files = sftp.ls(qryFileName);//获取匹配的文件名称集合
			} else {//月文件
				qryFileName = getCurrDate() + MON_FILE_NAME;
				files = sftp.ls(qryFileName);//获取匹配的文件名称集合
			}
			logger.info("文件类型=>" + fileType + "_FILE_NAME" + "，文件数量：" + files.size() + "，查询文件名：" + qryFileName);
			if(files != null && files.size() > 0) {
				for (String file : files) {//循环文件名称列表，依次下载文件到本地
					logger.info("文件名：" + file);
					// A file already recorded under "cap_" plus the type is skipped, and the
					// files listed after it are still processed.
					if(CapSftpFileDao.getInstance().hasExistsFile(file, "cap_"+fileType)) {
						logger.info("重复文件，不处理，" + file);
						continue;
					}
					// Each file gets its own try so one failure is logged and the loop moves on to
					// the next name.
					try {
						//下载文件到本地
						File localfile = new File(localPath + "/" + file);
						logger.info("下载远程文件：["+remotePath+"]"+file);
						sftp.download(file, localfile);
						//从服务器删除文件
						if(localfile.exists()) {
							readLine(file, localfile);
							
							logger.info("删除远程服务器文件，" + file);
							CapSftpFileDao.getInstance().addFileNameRec(file, "cap_"+fileType);
							sftp.delete(file);
							
							logger.info("上传文件到远程服务器备份目录，" + file);
							// The backup is uploaded from the local copy, because the remote
							// original has just been deleted.
							sftp.upLoadFile(localfile.getAbsolutePath(), remotePathBack);
						}
					} catch (Exception e) {
						e.printStackTrace();
						logger.info("处理文件出现异常，" + e.getMessage());
					} finally {
						logger.info("远程文件已处理完成：["+remotePath+"]"+file);
					}
				}
			}
		} finally {
			try {
				// Errors while disconnecting are swallowed so they cannot mask an exception from
				// the body.
				sftp.disconnect();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 逐行读取文件
	 * @param filename
	 * @param localfile
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private void readLine(String filename, File localfile) throws Exception {
		BufferedReader br = null;
		String line = null;
		// Counts every line read, including the header and rejected lines, so the logged total can
		// exceed the inserted count.
		int index = 0;
		int success = 0;
		List<CapSftpFileBean> beans = new ArrayList<CapSftpFileBean>();
		try {
			br = new BufferedReader(new FileReader(localfile));
			while((line = br.readLine()) != null) {//逐行读取
				// The first line of every file is treated as a header and never parsed.
				if(index == 0) {
					index++;
					continue;
				}
				index++;
				// The boolean result is unused; accepted rows reach the list through the shared
				// beans argument.
				if(parseData(filename, line, beans)) {//解析数据
				}
			}
			// The whole file is held in memory and inserted only after the last line is read.
			if(beans != null && beans.size() > 0) {
				success = bathaddCapStfpInfo(beans);//批量数据入库
			}			
		} catch(Exception e) {
			e.printStackTrace();
			logger.error(filename + " 解析文件或入库出现异常，" + e.getMessage());
			// Rethrowing lets the caller skip recording and deleting a file whose rows failed to
			// load.
			throw e;
		} finally {
			logger.error(filename + " 解析文件完成，数据条数：" + index + "，成功入库条数：" + success);
			if(br != null) try { br.close(); } catch(Exception e) {}
		}
	}
	
	/**
	 * 解析文件里面的每行数据
	 * @param line
	 * @return
	 */
	private boolean parseData(String filename, String line, List<CapSftpFileBean> beans) throws Exception {
		boolean result = false;
		CapSftpFileBean csfBean = null;
		// Blank lines are dropped without an error log, unlike malformed ones.
		if(line == null || "".equals(line)) return result;
		// With a limit of -1 trailing empty fields are kept, so a 13-field line whose last
		// fields are empty still comes back with 13.
		String[] lineArray = line.split("\\|", -1);//每一行有13个字段以“|”分割
		// A line such as "a|b|c" splits into 3 fields, matches neither shape and is logged as
		// invalid.
		if(lineArray != null && lineArray.length == 13) {
			csfBean = new CapSftpFileBean();
			csfBean.setTradeid(lineArray[0]);//业务流水号
			csfBean.setUpdatetype(lineArray[1]);//业务类型
			csfBean.setSerialnumber(lineArray[2]);//手机号码
			csfBean.setProductid(lineArray[3]);//电信侧产品编码
			csfBean.setSpproductid(lineArray[4]);//第三方产品编码
			csfBean.setAcceptdate(lineArray[5]);//业务发展时间
			csfBean.setStartdate(lineArray[6]);//生效时间
			csfBean.setEnddate(lineArray[7]);//失效时间
			csfBean.setModifytag(lineArray[8]);//预留
			csfBean.setSpid(lineArray[9]);//SPID
			csfBean.setInmodecode(lineArray[10]);//接入方式
			csfBean.setTradestaffid(lineArray[11]);//业务发展工号
			csfBean.setTradedepartid(lineArray[12]);//业务发展渠道编码
			csfBean.setFilename(filename);
			csfBean.setFiletype(fileType);
			
			if(!isValid(csfBean.getSerialnumber())) {//手机号码验证不合法
				logger.error("文件手机号码格式不合法=>" + csfBean.getSerialnumber() + "，filename=>" + filename);
				csfBean = null;
			}
		} else if(lineArray != null && lineArray.length == 11) {//每一行有11个字段以“|”分割，无工号和渠道编码
			csfBean = new CapSftpFileBean();
			csfBean.setTradeid(lineArray[0]);
			csfBean.setUpdatetype(lineArray[1]);
			csfBean.setSerialnumber(lineArray[2]);
			csfBean.setProductid(lineArray[3]);
			csfBean.setSpproductid(lineArray[4]);
			csfBean.setAcceptdate(lineArray[5]);
			csfBean.setStartdate(lineArray[6]);
			csfBean.setEnddate(lineArray[7]);
			csfBean.setModifytag(lineArray[8]);
			csfBean.setSpid(lineArray[9]);
			csfBean.setInmodecode(lineArray[10]);
			csfBean.setTradestaffid("");
			csfBean.setTradedepartid("");
			csfBean.setFilename(filename);
			csfBean.setFiletype(fileType);
			
			if(!isValid(csfBean.getSerialnumber())) {//手机号码验证不合法
				logger.error("文件手机号码格式不合法=>" + csfBean.getSerialnumber() + "，filename=>" + filename);
				csfBean = null;
			}
		} else {//数据格式不合法跳过
			logger.error("文件格式不合法" + line + "，filename=>" + filename);
		}
		if(csfBean != null) {
			beans.add(csfBean);
			result = true;
		}
		return result;
	}
	
	/**
	 * 每500条批量记录入库一次
	 * @param beans
	 * @return
	 * @throws Exception
	 */
	private int bathaddCapStfpInfo(List<CapSftpFileBean> beans) throws Exception {
		int succcount = 0;
		if(beans != null && beans.size() > 0) {
			try {
				int count = 0;//批处理入库数量计数
				// Trace for 1200 beans: count reaches 500 at i=499 and i=999, and each time a
				// batch is sent. The remaining 200 are sent after the loop, so succcount ends at
				// 1200.
				int subcount = 500;//一次批量数据入库数量
				List<CapSftpFileBean> tmpbeans = new ArrayList<CapSftpFileBean>();
				for (int i = 0; i < beans.size(); i++) {
					if(count < subcount) tmpbeans.add(beans.get(i));
					if(++count == subcount) {
						logger.error("批量提交数据subcount=>" + subcount);
						CapSftpFileDao.getInstance().bathaddCapStfpInfo(tmpbeans);
						// succcount adds the number of beans handed to the DAO, not the number of
						// rows the DAO reports.
						succcount += count;
						count = 0;
						tmpbeans = new ArrayList<CapSftpFileBean>();
					}
				}
				if(count > 0) {
					logger.error("批量提交数据count=>" + count);
					CapSftpFileDao.getInstance().bathaddCapStfpInfo(tmpbeans);
					succcount += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				// Runs in finally, so every parsed bean is logged even when an insert batch
				// throws.
				saveLog(beans);//保存日志文件
			}
		}
		return succcount;
	}
	
	/**
	 * 判断手机号码是否合法
	 * @param usermob
	 * @return
	 */
	private boolean isValid(String usermob) {
		// Length is checked before spaces and hyphens are stripped, so any such character makes
		// the stripped value too short for the pattern. The net rule is exactly 11 digits starting
		// with 1: "13812345678" passes, while "138-1234567" and "23812345678" fail.
		if(usermob != null && usermob.length() == 11) {
			usermob = usermob.replaceAll("[\\s-]","");
			if(usermob.matches(".*(1\\d{10}).*") == true){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 保存日志信息
	 * @param beans
	 */
	private void saveLog(List<CapSftpFileBean> beans) {
		if(beans != null && beans.size() > 0) {
			for(CapSftpFileBean bean:beans) {
				LogUtil.log(bean);
			}
		}
		
	}
	
	/**
	 * 保存日志信息
	 * @param csfBean
	 */
	@SuppressWarnings("unused")
	private void saveLog(CapSftpFileBean csfBean) {
		LogUtil.log(csfBean);
	}
	
	/**
	 * 构建Gson实例
	 */
	@SuppressWarnings("unused")
	private Gson getGson() {
		// Builds a Gson that writes null fields and leaves HTML characters unescaped.
		return new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	}
	
	/**
	 * 上传文件到远程sftp服务器
	 */
	public void uploadFileToRemote(String localFilePath){
		// Unlike the download flow, this uploads into remotePath itself rather than the backup
		// directory; failures are logged and not rethrown.
		Sftp sftp = null;
		try {
			sftp = new Sftp();
			sftp.connect(host, port, user, pwd);
			sftp.cd(remotePath);
			sftp.upLoadFile(localFilePath, remotePath);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(localFilePath+"，上传文件到远程服务器出现异常，" + e.getMessage());
		} finally {
			try {
				sftp.disconnect();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Runs only the local parsing path over every entry in a fixed directory, using a service
	 * built without connection settings and the "DAY" type.
	 */
	public static void main(String[] args) throws Exception {
		String path = "c:\\capfile";
		File file = new File(path);
		String[] files = file.list();
		for (int i = 0; i < files.length; i++) {
			System.out.println(files[i]);
			CapSftpFileService service = new CapSftpFileService();
			String fileType = "DAY";
			String filename = files[i];
			File localfile = new File(path+"\\"+files[i]);
			service.processFiles(fileType, filename, localfile);
		}
	}

}
