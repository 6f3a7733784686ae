/*
 * Pulls number-prefix workbooks for three operators from an FTP server, expands their cells into
 * individual number prefixes and stores them through CallHeadDao. parseFiles opens one shared FTP
 * connection, then calls DoHead once per operator directory. DoHead downloads every listed file
 * and hands each .xls/.xlsx file to ExcelPaser. ExcelPaser joins each data cell onto the prefix
 * held by the most recent header row. DoHead and ExcelPaser read the shared ftpUtil field, so
 * DoHead only works after parseFiles has connected.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.ProvinceAndArea;
import com.meltano.process.dao.ftpDao.CallHeadDao;
import com.meltano.process.util.GzUtil;
import com.meltano.process.util.PoiUtils;
import com.meltano.process.util.UTF8FtpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

public class MNPfileService {
	private static Logger logger = Logger.getLogger(MNPfileService.class);
	private static Logger transferlogger = Logger.getLogger("callhead");
	private static final String FILE_PATH_SEPARATOR = "/";
	private static final String FTP_FILE_NAME = "*";
	private String FTP_UNICOM_PATH;
	private String FTP_MOBILE_PATH;
	private String FTP_TELECOM_PATH;
	private UTF8FtpUtil ftpUtil;
	private GzUtil gzUtil;
	private String host;
	private int port;
	private String user;
	private String pwd;
	private boolean isPassive;
	private String localHeadPath;
	private String remoteHeadPath;
	private String type;

	public void parseFiles() {
		// A new client is created on every run, so repeated calls never reuse an earlier
		// connection.
		ftpUtil = new UTF8FtpUtil();
		try {
			ftpUtil.connect(host, port, user, pwd, isPassive);
			logger.info("连接成功");
			transferlogger.info("联通号头文件开始入库");
			// Each remote and local directory is the base path joined with the operator's sub-path
			// by plain concatenation, so any separators must already be in the configured values.
			DoHead(remoteHeadPath+FTP_UNICOM_PATH, localHeadPath+FTP_UNICOM_PATH, "联通");
			transferlogger.info("移动号头文件开始入库");
			DoHead(remoteHeadPath+FTP_MOBILE_PATH, localHeadPath+FTP_MOBILE_PATH, "移动");
			transferlogger.info("电信号头文件开始入库");
			DoHead(remoteHeadPath+FTP_TELECOM_PATH, localHeadPath+FTP_TELECOM_PATH, "电信");
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}finally{
			try {
				// Errors while disconnecting are swallowed so they cannot hide the first error
				// logged above.
				ftpUtil.disconnect();
			} catch (Exception e2) {
			}
		}
	}

	public void DoHead(String remotePath,String localpath,String operator) throws Exception{
		/*
		 *远程路径，及本地的对应目录
		 */
		ftpUtil.ls(remotePath);
		System.out.println("改变路径"+remotePath);
		// Lists "*" in the remote directory selected by the ls call above.
		FTPFile[] ftpUnicomHeadFiles = ftpUtil.list(FTP_FILE_NAME);
		FTPFile[] nfiles = ftpUnicomHeadFiles.clone();
		System.out.println(ftpUnicomHeadFiles);
		File localDir = new File(localpath + FILE_PATH_SEPARATOR);
		for (int i = 0; i < nfiles.length; i++) {
			FTPFile ftpFile = nfiles[i];
			//下载到本地
			File localFile = new File(localpath + FILE_PATH_SEPARATOR + ftpFile.getName());
			// Listed names come from the server, so any name that resolves outside localDir, such
			// as "../x.xlsx", is skipped before it is downloaded.
			if (!isInsideDir(localDir, localFile)) {
				transferlogger.info("文件名不在本地目录内，跳过：" + ftpFile.getName());
				continue;
			}
			ftpUtil.download(ftpFile.getName(), localFile);
			String fileName = localpath + FILE_PATH_SEPARATOR + localFile.getName();
			transferlogger.info(fileName);
			// Files of other types are still downloaded but never parsed or stored.
			if(fileName.endsWith(".xlsx")|| fileName.endsWith(".xls")){
				List<ProvinceAndArea> list = ExcelPaser(fileName,operator);
				if(list != null && list.size()>0){
					CallHeadDao.getInstance().insertCallered(list);
				}
				transferlogger.info(fileName+"入库成功"+ list.size());
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and links. A separator is appended to the base
	 * so that a sibling such as "/data/headX" does not pass as inside "/data/head".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * excellxsl..解析文件，根据MNP号码一一对应去匹配
	 * @param filename
	 * @param operator
	 * @throws Exception
	 */
	public  List<ProvinceAndArea> ExcelPaser(String filename,String operator) throws Exception {
		List<ProvinceAndArea> allinfo =PoiUtils.importunicom2List(filename);
		ProvinceAndArea Head = null;
		List<ProvinceAndArea> result = new ArrayList<ProvinceAndArea>();
		for (int j = 0; j < allinfo.size(); j++) {
			ProvinceAndArea provinceAndArea = allinfo.get(j);
			// Rows whose province starts with "省" are header rows. Their columns hold the prefix
			// for each column of the data rows that follow, so a header row must come before any
			// data row.
			if(provinceAndArea.getProvince().startsWith("省")){
				Head = provinceAndArea;
				System.out.println(Head);
			}else{
				// Only columns 1 to 10 are read. Empty cells are skipped.
				for(int i = 1;i<=10;i++){
					if(provinceAndArea.getColumn(i)!=null&&!provinceAndArea.getColumn(i).isEmpty()){
						String column1 = provinceAndArea.getColumn(i);
						String colunmheadfour =Head.getColumn(i);
						if(colunmheadfour.contains("H1H2H3")){
							// Strips the "H1H2H3" marker, leaving only the digits that each cell
							// value is appended to.
							colunmheadfour = colunmheadfour.replaceAll("H1H2H3","");
						}
						String[] coumn1s = null;
						//再次进行号段切分
						if(column1.contains(",")||column1.contains("、")||column1.contains("-")){
							ProvinceAndArea callered;
							// Commas take priority over "、". A cell with only "-", such as
							// "100-199", splits into a single token that is then treated as a
							// range.
							coumn1s = column1.contains(",")?column1.split(","):column1.split("、");
							for (String n :coumn1s) {
								if(n.length()>3){
									if(!n.contains("-")){
										/*
										 *长度超过3且不是范围的号段不入库
										 */
									}else{
										/*
										 * 号段范围，起止位数相同时逐个展开
										 */
										String[] arr = n.split("-");
										if(arr.length == 1){
											// A token such as "12-" splits into one part, so the
											// whole token is appended, dash included.
											callered = new ProvinceAndArea(provinceAndArea.getProvince(), provinceAndArea.getArea(),provinceAndArea.getAreacode(), colunmheadfour+n, operator,(colunmheadfour+n).length() ==7?"2":"3");
											result.add(callered);
										}else if(arr.length ==2){
											String start = arr[0];
											String end = arr[1];
											// Only ranges whose ends have the same width are
											// expanded. Otherwise the row is logged and skipped.
											if (start.length()==end.length()) {
												int arr1 = Integer.parseInt(start);
												int arr2 = Integer.parseInt(end);
												for (int k = arr1; k <= arr2; k++) {
													String bb = "0000" + k;
													// Zero-pads each value back to the width of the
													// start. For example, "0050-0052" gives k = 50, 51
													// and 52, and bb = "000050" keeps the last four
													// digits, "0050".
													String call = bb.substring(bb.length() - start.length(), bb.length());
													// The last argument is "2" when the joined prefix
													// has 7 characters and "3" otherwise. For example,
													// "1561" + "234" gives 7 characters, so "2".
													callered = new ProvinceAndArea(provinceAndArea.getProvince(), provinceAndArea.getArea(),provinceAndArea.getAreacode(), colunmheadfour + call, operator,(colunmheadfour+call).length() == 7 ? "2" : "3");
													result.add(callered);
												}
											} else {
												transferlogger.info("号段范围异常"+provinceAndArea+"号头" + Head.getColumn(i)+"范围"+arr);
											}
										}else{
											System.out.println(colunmheadfour+column1);
										}
									}
								}else if(n.length()<=3){
									callered = new ProvinceAndArea(provinceAndArea.getProvince(), provinceAndArea.getArea(),provinceAndArea.getAreacode(), colunmheadfour + n, operator,(colunmheadfour+n).length() == 7 ? "2" : "3");
									result.add(callered);
								}
							}
						}else{
							ProvinceAndArea callered;
							/*
							 * 单个号段
							 */
							if(column1.length()<=3){
								callered = new ProvinceAndArea(provinceAndArea.getProvince(), provinceAndArea.getArea(),provinceAndArea.getAreacode(), colunmheadfour + column1, operator,(colunmheadfour+column1).length() == 7 ? "2" : "3");
								result.add(callered);
							}
						}
					}
				}
			}
		}
		for(int f = 0;f<result.size() ;f++){
			ProvinceAndArea andArea = result.get(f);
			if(StringUtils.isEmpty(andArea.getCallered())||StringUtils.isEmpty(andArea.getProvince())||StringUtils.isEmpty(andArea.getArea())){
				result.remove(andArea);
				// Steps f back so the element that shifted into slot f is checked next.
				f--;
			}
		}
		return result;
	}

	public MNPfileService() {
	}

	public MNPfileService(
			String fTP_UNICOM_PATH,
			String fTP_MOBILE_PATH,
			String fTP_TELECOM_PATH,
			String host,
			int port,
			String user,
			String pwd,
			boolean isPassive,
			String localHeadPath,
			String remoteHeadPath) {
		FTP_UNICOM_PATH = fTP_UNICOM_PATH;
		FTP_MOBILE_PATH = fTP_MOBILE_PATH;
		FTP_TELECOM_PATH = fTP_TELECOM_PATH;
		this.host = host;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.isPassive = isPassive;
		this.localHeadPath = localHeadPath;
		this.remoteHeadPath = remoteHeadPath;
	}

	/**
	 * Runs only the workbook parser on a local file and prints the row count, without any FTP or
	 * DAO step.
	 */
	public static void main(String[] args) throws Exception {
		MNPfileService service = new MNPfileService();
		List<ProvinceAndArea> call = service.ExcelPaser("F:\\home\\kc\\ftprocess\\data\\transfer\\hcode\\unicom\\10.中国联通GSM网156号码汇总表2019年第一批.xlsx", "联通");
		System.out.println(call.size());
	}
}
