/*
 * Downloads pipe-delimited text files of four types (PA, PO, MP, HSVIP) from an SFTP server,
 * parses each line into ActiveClientVipBean records, stores them in batches through
 * ActiveClientDao, and writes a per-type, per-day summary. downFiles connects, lists matching
 * files in a remote directory chosen by type and user, deletes remote files already recorded, and
 * downloads the rest into localFilePath, recording each one before deleting its remote copy.
 * parseFiles then reads each local file through readLine, parseData and bathaddStfpInfo, and moves
 * it to localFileBakPath. censusFtpRec later groups the download records by type and day and
 * compares them with the file count carried in each file name. The connection and path fields are
 * set only by the constructors and are shared by all of these steps.
 */
package com.meltano.process.service.activeClient;

import com.meltano.process.bean.activeClient.ActiveClientVipBean;
import com.meltano.process.bean.activeClient.ActiveClinetBean;
import com.meltano.process.bean.AreaInfo;
import com.meltano.process.dao.activeClient.ActiveClientDao;
import com.meltano.process.util.FileUtil;
import com.meltano.process.util.LogUtil;
import com.meltano.process.util.Sftp;
import com.meltano.process.util.videoprocess.ConfigUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * @description SFTP服务，从指定服务器下载PA、PO、MP、HSVIP类型的数据文件并解析入库
 * @file ActiveClinetSftpService.java
 * @package com.meltano.process.service.activeClient
 */
public class ActiveClinetSftpService {
	private static Logger logger = Logger.getLogger("activeclient");
	private String host = "";
	/**
	 * Stays 0 unless the eight-argument constructor is used, so only that constructor prepares
	 * downFiles and uploadFileToRemote.
	 */
	private int port;// sftp默认端口是22
	private String user = "";
	private String pwd = "";
	private String remotePath = "";
	private String remoteBakPath = "";
	private String localFilePath = "";
	private String localFileBakPath = "";
	/**
	 * The order sets the order in which downFiles visits the types; each entry becomes the glob
	 * "*<type>*.txt".
	 */
	private static String[] FILE_NAME_TYPE = new String[] { "PA", "PO", "MP", "HSVIP" };

	public ActiveClinetSftpService() {
	}

	/**
	 * 构造方法. 初始化对象时需要给定FTP服务器的连接信息及本地存储相关信息
	 * 
	 * @param host
	 *            FTP服务器IP地址
	 * @param port
	 *            FTP服务器的连接端口号
	 * @param user
	 *            FTP服务器登录的用户名
	 * @param pwd
	 *            FTP服务器登录密码
	 * @param remotePath
	 *            FTP服务器上关联的目录文件路径
	 * @param remoteBakPath
	 *            FTP服务器上关联的备份目录文件路径
	 * @param localFilePath
	 *            本地临时存放下载文件路径
	 * @param localFileBakPath
	 *            本地文件备份路径
	 */
	public ActiveClinetSftpService(String host, int port, String user, String pwd, String remotePath,
			String remoteBakPath, String localFilePath, String localFileBakPath){
		this.host = host;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.remotePath = remotePath;
		this.remoteBakPath = remoteBakPath;
		this.localFilePath = localFilePath;
		this.localFileBakPath = localFileBakPath;
	}

	/**
	 * Sets only the local directories, which is enough for parseFiles and processFiles but not for
	 * any SFTP call.
	 */
	public ActiveClinetSftpService(String localFilePath, String localFileBakPath){
		this.localFilePath = localFilePath;
		this.localFileBakPath = localFileBakPath;
	}

	/**
	 * Parses one given file without the DAO parse check or the move to the backup directory that
	 * parseFiles performs; exceptions from readLine reach the caller.
	 */
	public void processFiles(String fileType, String filename, File localfile) throws Exception{
		if (localfile.exists()){
			readLine(filename, localfile, fileType);
		} else {
			logger.error(localfile + " 文件不存在");
		}
	}

	/**
	 * 解析本地目录中的传输文件数据
	 * 
	 * @throws Exception
	 */
	public void parseFiles() throws Exception{
		logger.info("解析文件开始...");
		logger.info("localFilePath=>" + localFilePath);
		logger.info("localFileBakPath=>" + localFileBakPath);
		File file = new File(this.localFilePath);
		String[] files = file.list();
		// file.list() gives null when the path is not a readable directory, so null and empty both
		// end the run here.
		if (files == null || files.length == 0){
			logger.info("无文件处理，程序中止");
			return;
		}
		for (int i = 0; i < files.length; i++){
			try{
				String fileType = null;
				String filename = files[i];
				// PO is tested before PA, MP and HSVIP, so a name containing several tags takes
				// the first match, for example "X_PA_PO.txt" becomes PO.
				if (files[i].indexOf("PO") != -1){
					fileType = "PO";
				} else if (files[i].indexOf("PA") != -1){
					fileType = "PA";
				} else if (files[i].indexOf("MP") != -1){
					fileType = "MP";
				} else if (files[i].indexOf("HSVIP") != -1){
					fileType = "HSVIP";
				} else{
					logger.info("非指定文件，不解析");
				}
				// An empty lookup result means no record exists yet, so one is added. A stored "0"
				// skips reading, and any other value, including a new record, goes on to readLine.
				String fileparse = ActiveClientDao.getInstance().getDownFileParse(filename, fileType);
				if (StringUtils.isEmpty(fileparse)){
					ActiveClientDao.getInstance().addFileNameRec(filename, fileType);
				}
				if (!StringUtils.isEmpty(fileType) && !"0".equals(fileparse)){
					// 非解析文件不操作
					readLine(files[i], new File(this.localFilePath + "/" + files[i]), fileType);
				}
			} catch (Exception e){
				e.printStackTrace();
				logger.error("解析文件出现异常：" + files[i], e);
			} finally{
				try{
					logger.info("开始移动文件，localFilePath=>" + this.localFilePath + "/" + files[i] + "，localFileBakPath=>"
							+ this.localFileBakPath);
					// 完成后，将本地文件移动备份目录
					FileUtil.move(new File(this.localFilePath + "/" + files[i]), this.localFileBakPath);
					logger.info("移动文件完成：" + files[i]);
				} catch (Exception e){
					e.printStackTrace();
					logger.error("移动文件出现异常" + e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * Returns today's date as yyyyMMdd.
	 */
	private String getCurrDate(){
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		return dateformat.format(new Date());
	}

	/**
	 * 下载远程服务器文件
	 * 
	 * @throws Exception
	 */
	public void downFiles() throws Exception{
		logger.info("开始下载文件...");
		logger.info("remotePath=>" + this.remotePath);
		logger.info("remoteBakPath=>" + this.remoteBakPath);
		logger.info("localFilePath=>" + this.localFilePath);
		Sftp sftp = null;
		try{
			sftp = new Sftp();
			// 连接FTP并设置FTP参数
			sftp.connect(host, port, user, pwd);
			List<String> files = null;
			String qryFileName = "";
			String downPath = "";
			for (String fileType : FILE_NAME_TYPE){
				downPath = "";
				qryFileName = "*" + fileType + "*.txt";
				// For example, user "KC01" with type PO reads "/BY01/" plus remotePath, and the
				// other three types read "/HS01/" plus remotePath. Any other user reads BYtest or
				// HStest instead.
				if ("PO".equals(fileType)){
					if ("KC01".equals(user)){
						downPath = "BY01";
					} else{
						downPath = "BYtest";
					}
				} else{
					if ("KC01".equals(user)){
						downPath = "HS01";
					} else{
						downPath = "HStest";
					}
				}
				downPath = "/" + downPath + "/" + remotePath;
				logger.info("远程服务器目录=>" + downPath);
				sftp.cd(downPath, logger);
				files = sftp.ls(qryFileName);
				logger.info("文件类型=>" + fileType + "，文件数量：" + files.size() + "，查询文件名：" + qryFileName);
				if (files != null && files.size() > 0){
					for (String file : files){
						logger.info("文件名：" + file);
						// 判断是否已经下载解析
						if (ActiveClientDao.getInstance().hasExistsFile(file, fileType)){
							// 该文件已经下载，直接删除即可
							logger.info("重复文件，直接删除远程服务器文件，不下载，" + file);
							logger.info("开始删除远程服务器文件，" + file);
							sftp.delete(file);
							logger.info("删除远程服务器文件成功，" + file);
							continue;
						}
						try{
							File localfile = new File(this.localFilePath + "/" + file);
							logger.info("下载远程文件：[" + downPath + "]" + file);
							sftp.download(file, localfile, logger);
							// The record and the remote delete happen only if the local file
							// exists, so a failed download leaves the remote file for the next
							// run. An exception is logged and the loop moves on to the next file.
							if (localfile.exists()){
								// 入库并下载文件，下载完成后删除
								ActiveClientDao.getInstance().addFileNameRec(file, fileType);
								logger.info("删除远程服务器文件，" + file);
								sftp.delete(file);
							}
						} catch (Exception e){
							e.printStackTrace();
							logger.info(file + "处理文件出现异常，" + e.getMessage());
						} finally{
							logger.info("远程文件已处理完成：[" + downPath + "]" + file);
						}
					}
				}
			}
			return;
		} finally{
			try{
				// Disconnect errors are swallowed so they cannot hide an exception from the
				// download loop.
				sftp.disconnect();
			} catch (Exception e){
			}
		}
	}

	/**
	 * 读取文件的每行数据并进行解析入库
	 * 
	 * @param filename
	 *            文件名
	 * @param localfile
	 *            本地文件
	 * @param fileType
	 *            文件类型
	 * @throws Exception
	 */
	private void readLine(String filename, File localfile, String fileType) throws Exception{

		BufferedReader br = null;
		String line = null;
		// index counts every line read, including blank and rejected ones. success counts only the
		// beans passed to the batch insert.
		int index = 0;
		int success = 0;
		List<ActiveClientVipBean> beans = new ArrayList<ActiveClientVipBean>();
		try{
			br = new BufferedReader(new FileReader(localfile));
			while ((line = br.readLine()) != null){
				index++;
				parseData(filename, line, beans, fileType);
			}

			if (beans != null && beans.size() > 0){
				success = bathaddStfpInfo(beans);
				// The stored record count is index (all lines), not success, and it is written
				// only when at least one line produced a bean.
				ActiveClientDao.getInstance().updFtpRecCount(filename, fileType, index);
			}
		} catch (Exception e){
			e.printStackTrace();
			logger.error(filename + " 解析文件或入库出现异常，" + e.getMessage());
			// Rethrown so parseFiles logs the failure; the file is still moved by parseFiles'
			// finally block.
			throw e;
		} finally{
			logger.error(filename + " 解析文件完成，数据条数：" + index + "，成功入库条数：" + success);
			if (br != null){
				try{
					br.close();
				} catch (Exception e1){
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * @description 解析单行数据
	 * @return 是否解析成功
	 * @throws Exception
	 */
	private boolean parseData(String filename, String line, List<ActiveClientVipBean> beans, String fileType)
			throws Exception{
		boolean result = false;
		try{
			ActiveClientVipBean bean = null;
			/*
			 * HSVIP格式：时间 | 号码 | 省份 | 地市 | SP代码 | SP名称 | VIP名称
			 * PA、PO、MP格式：号码 | 日期
			 */
			if (line != null && !"".equals(line)){
				// String.split drops trailing empty fields, so an HSVIP line with an empty last
				// column yields six fields and is rejected as malformed.
				String[] lineArray = line.split("\\|");
				if ("HSVIP".equals(fileType) && lineArray != null && lineArray.length == 7){
					bean = new ActiveClientVipBean();
					bean.setActivetype("2");
					bean.setActivesrc(fileType);
					bean.setFtpfilename(filename);
					bean.setUserid(lineArray[1]);
					// The first eight characters of the time column become the day and the first
					// six the month. A shorter value throws, and the catch below drops the line.
					bean.setActiveday(lineArray[0].substring(0, 8));
					bean.setActivemonth(lineArray[0].substring(0, 6));
					bean.setActivetime(lineArray[0]);
					bean.setProvince(lineArray[2]);
					bean.setArea(lineArray[3]);
					bean.setSpid(lineArray[4]);
					bean.setSpname(lineArray[5]);
					bean.setVipname(lineArray[6]);
					// Province and area are looked up from the first seven digits of the number
					// only when the file left one of them empty.
					if (StringUtils.isEmpty(bean.getProvince()) || StringUtils.isEmpty(bean.getArea())){
						AreaInfo areacode = ConfigUtil
								.queryMobileHead(bean.getUserid().substring(0, 7));
						if (areacode != null){
							bean.setProvince(areacode.getProvince());
							bean.setArea(areacode.getArea());
						}
					}

				} else if (("PA".equals(fileType) || "PO".equals(fileType) || "MP".equals(fileType))
						&& lineArray != null && lineArray.length == 2){
					bean = new ActiveClientVipBean();
					// PA maps to "3", MP to "4" and PO to "5", while HSVIP lines use "2".
					bean.setActivetype("PA".equals(fileType) ? "3" : "MP".equals(fileType) ? "4" : "5");
					bean.setActivesrc(fileType);
					bean.setUserid(lineArray[0]);
					bean.setActiveday(lineArray[1]);
					bean.setActivemonth(lineArray[1].substring(0, 6));
					bean.setFtpfilename(filename);
					// The day is padded with "000000" so that these types carry a full time value
					// like HSVIP lines do.
					bean.setActivetime(lineArray[1] + "000000");
					AreaInfo areacode = ConfigUtil.queryMobileHead(bean.getUserid().substring(0, 7));
					if (areacode != null){
						bean.setProvince(areacode.getProvince());
						bean.setArea(areacode.getArea());
					}
				} else{
					logger.error("文件格式不合法" + line + "，filename=>" + filename);
				}

				// A bean whose number fails isValid is discarded, so the line adds nothing to
				// beans.
				if (null != bean && !isValid(bean.getUserid())){
					logger.error("文件手机号码格式不合法=>" + bean.getUserid() + "，filename=>" + filename);
					bean = null;
				}
				// 验证电话 判断是否是否合格
			}
			if (bean != null){
				beans.add(bean);
				result = true;
			}
		} catch (Exception e){
			e.printStackTrace();
			logger.error(filename + "=>" + line + "，解析文件出现异常，" + e.getMessage());
		}
		// Any exception for a line is logged and the line is skipped with false. readLine ignores
		// this value and relies on the beans list.
		return result;
	}

	/**
	 * @description 批量处理FTP下载的数据入库
	 * @param beans
	 * @return 入库条数
	 * @throws Exception
	 */
	private int bathaddStfpInfo(List<ActiveClientVipBean> beans) throws Exception{
		// Inserts in chunks of 500. For example, 1203 beans give calls of 500, 500 and then 203,
		// and the method returns 1203.
		int succcount = 0;
		if (beans != null && beans.size() > 0){
			try{
				int count = 0;
				int subcount = 500;
				List<ActiveClientVipBean> tmpbeans = new ArrayList<ActiveClientVipBean>();
				for (int i = 0; i < beans.size(); i++){
					if (count < subcount){
						tmpbeans.add(beans.get(i));
					}
					count++;
					if (count == subcount){
						// 批量提交
						logger.error("批量提交数据subcount=>" + subcount);
						ActiveClientDao.getInstance().bathaddStfpInfo(tmpbeans);
						succcount += count;
						count = 0;
						tmpbeans = new ArrayList<ActiveClientVipBean>();
					}
				}
				if (count > 0){
					logger.error("批量提交数据count=>" + count);
					ActiveClientDao.getInstance().bathaddStfpInfo(tmpbeans);
					succcount += count;
				}
			} catch (Exception e){
				e.printStackTrace();
				throw e;
			} finally{
				// Every bean is logged even when an insert throws, so the log can list rows that
				// never reached the database.
				saveLog(beans);
			}
		}
		return succcount;
	}

	private boolean isValid(String usermob){
		// The length check runs before stripping, so after stripping the value still needs eleven
		// digits. In practice only an 11-character value of "1" plus ten digits passes:
		// "12345678901" passes and "123-4567890" fails.
		if (null != usermob && usermob.length() == 11){
			usermob = usermob.replaceAll("[\\s-]", "");
			return usermob.matches(".*(1\\d{10}).*");
		} else{
			return false;
		}
	}

	private void saveLog(List<ActiveClientVipBean> beans){
		if (beans != null && beans.size() > 0){
			for (ActiveClientVipBean bean : beans){
				LogUtil.log(bean);
			}
		}
	}

	/**
	 * Single-bean variant of saveLog.
	 */
	private void saveLog(ActiveClientVipBean csfBean){
		LogUtil.log(csfBean);
	}

	private Gson getGson(){
		// Builds a Gson that writes null fields and leaves HTML characters unescaped.
		return new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	}

	/**
	 * 上传文件到远程服务器上
	 * 
	 * @param localFilePath
	 */
	public void uploadFileToRemote(String localFilePath){
		Sftp sftp = null;
		try{
			sftp = new Sftp();
			// 连接FTP并设置FTP参数
			sftp.connect(host, port, user, pwd);
			// Changes into remotePath before uploading. Errors are logged and not thrown, so the
			// caller cannot tell whether the upload worked.
			sftp.cd(remotePath);
			sftp.upLoadFile(localFilePath, remotePath);
		} catch (Exception e){
			e.printStackTrace();
			logger.error(localFilePath + "，上传文件到远程服务器出现异常，" + e.getMessage());
		} finally{
			try{
				if (sftp != null){
					sftp.disconnect();
				}
			} catch (Exception e){
			}
		}
	}

	/**
	 * 开始统计FTP下载文件的入库情况
	 */
	public void censusFtpRec(){
		try{
			Arrays.asList(FILE_NAME_TYPE);
			// 查询已下载文件的记录数据
			List<HashMap> dataList = ActiveClientDao.getInstance().getDownFileInfo();
			HashMap<String, List<HashMap>> parseMap = new HashMap<String, List<HashMap>>();
			List<String> typecallday = new ArrayList<String>();
			if (dataList != null && dataList.size() > 0){
				for (HashMap tmpMap : dataList){
					String collfilename = tmpMap.get("FILENAME").toString();
					String collday = collfilename.substring(0, 8);
					// Groups rows under "TYPE#day", where day is the first eight characters of the
					// file name. typecallday keeps the keys in first-seen order so summaries are
					// written in that order.
					if (parseMap.containsKey(tmpMap.get("TYPE") + "#" + collday)){
						parseMap.get(tmpMap.get("TYPE").toString() + "#" + collday).add(tmpMap);
					} else{
						List<HashMap> tmpList = new ArrayList<HashMap>();
						tmpList.add(tmpMap);
						parseMap.put(tmpMap.get("TYPE").toString() + "#" + collday, tmpList);
						typecallday.add(tmpMap.get("TYPE").toString() + "#" + collday);
					}
				}

				if (typecallday.size() > 0){
					for (String tmp : typecallday){
						List<HashMap> tmpList = parseMap.get(tmp);
						if (tmpList != null && tmpList.size() > 0){
							String collfilename = tmpList.get(0).get("FILENAME").toString();
							String collday = collfilename.substring(0, 8);
							String[] array = collfilename.split("_");
							String fileType = tmp.split("#")[0];
							// The third "_"-separated part of the file name is the expected file
							// count. For example, if it reads 3 and the group holds 3 rows, the
							// status starts as "0"; with 2 rows it stays "1" with a mismatch
							// message.
							String filetotal = array[2];
							String dbstatus = ActiveClientDao.getInstance().getCollStatus(fileType, collday);
							// A type and day whose stored status is already "0" is not summarized
							// again.
							if (dbstatus != null && "0".equals(dbstatus)){
								continue;
							}
							// collname为文件类型加上FTP_前缀
							String collname = "FTP_" + tmp.split("#")[0];
							String collstatus = "1";
							String colltype = fileType;
							String collinfo = "OK";
							int collcount = 0;
							if (tmpList.size() != Integer.parseInt(filetotal)){
								// 入库情况为0是成功，1为失败
								collinfo = "下载的文件个数与文件名标注文件个数不一致，标注文件个数=>" + filetotal + "，实际下载文件个数=>"
										+ tmpList.size();
							} else{
								collstatus = "0";
							}
							for (HashMap tmpMap : tmpList){
								collcount += Integer.parseInt(tmpMap.get("DATACOUNT").toString());
								// A single row with HASPARSE "1" overrides a count match and marks
								// the whole day "1".
								if ("1".equals(tmpMap.get("HASPARSE"))){
									collstatus = "1";
									collinfo = "解析未完成";
								}
							}
							ActiveClinetBean bean = new ActiveClinetBean();
							bean.setCollcount(collcount);
							bean.setCollday(collday);
							bean.setCollinfo(collinfo);
							bean.setCollname(collname);
							bean.setCollstatus(collstatus);
							bean.setColltype(colltype);
							// 查询数据库表总数
							bean.setDbcount(ActiveClientDao.getInstance().qryDbcount(collday, colltype));
							// 入库处理
							ActiveClientDao.getInstance().addCallRec(bean);
						}
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			logger.error("统计FTP下载数据量，添加到下载记录表出现异常，" + e.getMessage());
		}
	}

	/**
	 * Runs every file in a local directory through processFiles as HSVIP, using an instance with
	 * no paths set and backslash-joined file paths.
	 */
	public static void main(String[] args) throws Exception{
		String path = "c:\\active";
		File file = new File(path);
		String[] files = file.list();
		for (int i = 0; i < files.length; i++){
			System.out.println(files[i]);
			ActiveClinetSftpService service = new ActiveClinetSftpService();
			service.processFiles("HSVIP", files[i], new File(path + "\\" + files[i]));
		}
	}
}
