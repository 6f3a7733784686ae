/*
 * Pulls order files from an FTP server, loads them into the database, and writes reply files back
 * to the same server, with behaviour chosen by the type string given to the constructor.
 * parseFiles connects, lists the remote directory, downloads and deletes each matching file, then
 * sends it either to the type "3" set comparison or to a BatchImportTask; type "0" also records
 * file names in the database so repeats are skipped. fileUpload picks a DAO query by type and
 * passes the rows to write, which names a local file, fills it and uploads it. parseFile and
 * parseLine turn comma-separated lines into order rows, and saveLog logs each outcome.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.FtpDownloadFileInfo;
import com.meltano.process.bean.ftpBean.FtpOrderBean;
import com.meltano.process.dao.ftpDao.FtpOrderDao;
import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.util.FtpUtil;
import com.meltano.process.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

public class YkfileService {
	private static Logger logger = Logger.getLogger(YkfileService.class);
	/**
	 * Wildcard pattern that lists every remote file for all types except "4", which uses its own
	 * name pattern.
	 */
	private static final String FTP_FILE_NAME = "*";
	private FtpUtil ftpUtil;
	private String host;
	private int port;
	private String user;
	private String pwd;
	private boolean isPassive;
	private String remotePath;
	private String localPath;
	private String type;
	/**
	 * Static, so all instances share it; write turns it into a sequence suffix that cycles through
	 * 1 to 9.
	 */
	private static int fileCounter = 0; 
	
	public YkfileService(String host , int port , String user , String pwd , boolean isPassive , String type, String remotePath, String localPath) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.isPassive = isPassive;
		this.remotePath = remotePath;
		this.localPath = localPath;
		this.type = type;
	}
	
	public void parseFiles() throws Exception {
		ftpUtil	= new FtpUtil();
		try {
			ftpUtil.connect(host, port, user, pwd, isPassive);
			// Called with remotePath before listing, because list below receives only a name
			// pattern and no directory.
			ftpUtil.ls(remotePath);
			
			FTPFile[] ftpFiles = ftpUtil.list("4".equals(type)?"*YoukuTrafficOrder*.REQ":FTP_FILE_NAME);
			if("4".equals(type)){
				logger.error(new Date()+"_"+host+" ftp file count:"+ftpFiles.length);
			}
			// Returning here still runs the finally block, so the connection is closed even when
			// there is nothing to fetch.
			if (ftpFiles.length <=0) {
				return;
			}
			for (FTPFile ftpFile : ftpFiles) {

				File localFile 				= new File(localPath + "/" + ftpFile.getName());
				String ftpFileName = ftpFile.getName();
				//判断file是否存在.true:不下载此文件;false:执行下载
				if("0".equals(type)){
					// Type "0" checks the download table by file name, so a file already recorded
					// is left on the server and not imported again.
					List<FtpDownloadFileInfo> fileInfo = FtpOrderDao.getInstance().queryFtpFilename(ftpFileName);
					if(fileInfo!=null && fileInfo.size()>0){
						continue;
					}
					// Download comes before delete, so the remote copy is removed only once it has
					// been fetched; a later run then no longer lists it.
					ftpUtil.download(ftpFile.getName(), localFile);
					ftpUtil.delete(ftpFile.getName());
					//将文件名存入下载表中
					FtpOrderDao.getInstance().insertFtpFilename(ftpFileName,type);
				}else{
					ftpUtil.download(ftpFile.getName(), localFile);
					ftpUtil.delete(ftpFile.getName());
				}
				String fileName = localPath + "/" + localFile.getName();
				// 优酷文件单独解析
				if("3".equals(type)){
					parseYoukuData(fileName);
				}else{
					//最终文件入库
					try {
						BatchContext taskContext = new BatchContext();
						taskContext.setHeadSkip(false);
						taskContext.setProvince(type);
						BatchTask task = new BatchImportTask("txt",fileName,"",taskContext);
						task.doBatch();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// The exception is logged and swallowed, so callers see no failure despite the throws
			// clause.
			logger.error(e.getMessage(), e);
		} finally {
			try {
				ftpUtil.disconnect();
			} catch (Exception e) {};
		}
	}
	/**
	 * FileReader decodes with the platform default charset; each line is passed to parseLine and
	 * the reader is closed in finally.
	 */
	public void parseFile(File localFile) throws Exception {
		BufferedReader br 							= null;
		String line  								= null;
		try {
			br 										= new BufferedReader(new FileReader(localFile));
			int index 								= 0;
			while ((line = br.readLine()) != null) {
				//对每条数据进行入库
				parseLine(localFile.getName(), line);
			}
		} finally {
			if (br != null) {try {br.close();} catch (Exception e) {}}
		}
	}
	
	private void parseLine(String fileName,String line){
		if (StringUtils.isEmpty(line)) return;
		String userId								= null;
		int resultCode								= 0;
		// A limit of -1 keeps trailing empty fields, so "a,b," splits into three elements rather
		// than two.
		String[] values 							= line.split(",",-1);
		FtpOrderBean orderBean						= new FtpOrderBean();
		int updateType = 0;
		try {
			userId = getValue(values ,2 , "手机号");
			orderBean.setUserid("null".equals(userId)?"":userId);
			String orderDate 							= getValue(values ,7 , "订购时间");
			orderBean.setOrdertime(orderDate);
			final String inserttime = getValue(values ,2 , "插入时间");
			orderBean.setInserttime(inserttime);
			orderBean.setStatus(getValue(values ,3 , "状态"));
			orderBean.setType(getValue(values ,4 , "用户类型"));
			// Indexes 5, 7 and 8 are read directly, so a line with fewer than nine fields throws
			// an index exception; the catch below logs it as a failed row. A literal "null" field
			// is stored as an empty string.
			orderBean.setFilename("null".equals(values[5])?"":values[5]);
			orderBean.setSynctime("");
			orderBean.setChannel("null".equals(values[7])?"":values[7]);
			orderBean.setSquenceid("null".equals(values[8])?"":values[8]);
			
			resultCode = FtpOrderDao.getInstance().insertOrder(orderBean);
			// insertOrder returning 0 counts as success; any other code is logged as a failure
			// together with the raw line.
			if(resultCode==0){
				saveLog(orderBean,updateType , 0, "操作成功");
			}else{
				saveLog(orderBean,updateType , 1, "操作失败，参数为："+line);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			saveLog(orderBean,updateType , 1, "操作失败："+e.getMessage()+"，参数为："+line);
		}
	}
	
	/**
	 * An index past the end of the array counts as empty. When message is non-null, an empty value
	 * throws with that message, which parseLine then records as the failure text; otherwise the
	 * trimmed value is returned.
	 */
	private String getValue(String[] values ,int index,String message) throws Exception {
		String value 								= null;
		if (values != null && values.length > index) {
			value 									= values[index];
		}
		if (StringUtils.isEmpty(value)&&message!=null) {
			throw new Exception(message + "为空");
		}
		return value.trim();
	}

	/**
	 * Types "1", "5" and "2" query with 1, type "4" with 2; any other type leaves the list null,
	 * so nothing is written or uploaded.
	 */
	public void fileUpload(String infile) throws Exception{
		List<FtpOrderBean> list						= null;
		if("1".equals(type) || "5".equals(type) || "2".equals(type)){
			int tp = 1;
			list = FtpOrderDao.getInstance().queryProvinceBack(type,tp);
		}else if("3".equals(type)){
			list = FtpOrderDao.getInstance().queryOrder();
		}else if("4".equals(type)){
			int tp = 2;
			list = FtpOrderDao.getInstance().queryDqBack(type,tp);
		}else if("17wo".equals(type)){
			list = FtpOrderDao.getInstance().query17woBack();
		}else if("02".equals(type)){
			list = FtpOrderDao.getInstance().queryCqBack();
		}
		
		if(list != null && list.size() > 0){
			write(infile, list);
		}
	}
	
	private void write(String infile, List<FtpOrderBean> list) throws Exception{
		SimpleDateFormat matter			= new SimpleDateFormat("yyyyMMddHHmmss");
		String path 											= "";
		String fileName 										= "";
		if("1".equals(type) || "5".equals(type) || "2".equals(type)){
			// Suffix example: with fileCounter at 0, 0%9+1 gives 1 and format gives "0001"; after
			// nine calls the value wraps back to 1. A type-specific ending is appended next.
			fileName 												= "provinceorderbak" + matter.format(new Date()) + format(fileCounter++%9 + 1);
			if("1".equals(type)){
				fileName 												= fileName + "91.rsp";
			}else if("2".equals(type)){
				fileName 												= fileName + "83.rsp";
			}else if("5".equals(type)){
				fileName 												= fileName + "38.rsp";
			}
			path 													= infile + fileName;
			writeProvinceBackFile(path, list, true, "GB2312");
		}else if("02".equals(type)){
			fileName 												= "cqcallback" + matter.format(new Date()) + format(fileCounter++%9 + 1) + ".rsp";
			path 													= infile + fileName;
			// writeFile reopens the file in append mode for each row and writes one line per row.
			for(int i = 0; list != null && i < list.size(); i++){
				FtpOrderBean orders								= list.get(i);
				writeFile(path, orders, true, "GB2312");
			}
		}else if("3".equals(type)){
			// The name holds only the day, and writing appends, so runs on the same day add to one
			// file.
			matter			= new SimpleDateFormat("yyyyMMdd");
			fileName 												= "LTSPFB_" + matter.format(new Date()) + ".dst";
			path 													= infile + fileName;
			for(int i = 0; list != null && i < list.size(); i++){
				FtpOrderBean orders								= list.get(i);
				writeFile(path, orders, true, "GB2312");
			}
		}else if("17wo".equals(type)){
			fileName 												= "LTSPFB_ERRLIST_" + matter.format(new Date())
					+ format(fileCounter++%9 + 1) + ".dst";
			path 													= infile + fileName;
			for(int i = 0; list != null && i < list.size(); i++){
				FtpOrderBean orders								= list.get(i);
				writeFile(path, orders, true, "GB2312");
			}
		}else if("4".equals(type)){
			matter			= new SimpleDateFormat("yyyyMMdd"); 
			fileName 												= matter.format(new Date()) + "_5800_YoukuTrafficOrder_0002_0001.rsp";
			path 													= infile + fileName;
			// Append is false here, so a same-day rerun overwrites the file instead of adding to
			// it.
			writeProvinceBackFile(path, list, false, "GB2312");
		}
		
		// A separate connection is opened for the upload, using the four-argument connect without
		// the passive flag; the remote name matches the local file name.
		File uploadFile 									= new File(path);
		//上传到ftp
		FtpUtil ftp 										= new FtpUtil();
		try {
			ftp.connect(host, port, user, pwd);
			ftp.ls(remotePath);
			ftp.upload(uploadFile, remotePath, fileName);
		} finally {
			try {
				ftp.disconnect();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Left-pads to four digits, e.g. 7 becomes "0007"; values of 1000 or more return null, but
	 * callers only pass 1 to 9.
	 */
	private String  format(int i){
		String s = null;
		if(i < 10){
			s = "000" + i;
		}else if(i < 100){
			s = "00" + i;
		}else if(i < 1000){
			s = "0" + i;
		}
		return s;
	}
	
	/**
	 * Writes only the bean's user id followed by CRLF. Missing parent directories are created
	 * first, and I/O errors are rethrown unchecked.
	 */
	private void writeFile(String fileName, FtpOrderBean content, boolean append, String charset){
		if(fileName == null || "".equals(fileName)){
			return;
		}
		if(content == null || "".equals(content)){
			return;
		}
		if(charset == null){
			charset = "UTF-8";
		}
		File file 										= new File(fileName);
		//父目录不存在时，创建
		if(!file.getParentFile().exists()){
			 file.getParentFile().mkdirs();
		}
		OutputStreamWriter osw							= null;
		try {
			osw 										= new OutputStreamWriter(new FileOutputStream(fileName, append), charset);
				osw.write(content.getUserid());
				osw.write("\r\n");
				osw.flush();
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}  finally{
			if(osw != null){
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Type "4" writes a zero-padded row count, then pipe-separated lines; the other types write
	 * comma-separated lines. A ParseException from a time field is not caught here, so it leaves
	 * the method after a partial write.
	 */
	private void writeProvinceBackFile(String fileName, List<FtpOrderBean> content, boolean append, String charset) throws ParseException{
		if(fileName == null || "".equals(fileName)){
			return;
		}
		if(content == null || "".equals(content)){
			return;
		}
		if(charset == null){
			charset = "UTF-8";
		}
		File file 												= new File(fileName);
		//父目录不存在时，创建
		if(!file.getParentFile().exists()){
			 file.getParentFile().mkdirs();
		}
		OutputStreamWriter osw									= null;
		try {
			osw 												= new OutputStreamWriter(new FileOutputStream(fileName, append), charset);
			SimpleDateFormat sf1			= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sf2			= new SimpleDateFormat("yyyyMMddHHmmss");
			Date d = null;
			if("4".equals(type)){
				// Header line: the row count padded to ten digits by makeSeque.
				osw.write(makeSeque(content.size()));
				osw.write("\r\n");
			}
			for(FtpOrderBean bean : content){
				if("4".equals(type)){
					// Type "4" line layout: province code, net type code, user id, order id, time
					// and result, separated by pipes. A null time leaves that field empty.
					osw.write(bean.getProvinceCode() + "|" );
					osw.write(bean.getNettypeCode() + "|" );
					osw.write(bean.getUserid() + "|" );
					osw.write(bean.getOrderId() + "|" );
					if(bean.getOrdertime() == null){
						osw.write("|" );
					}else{
						// Converts the time from "yyyy-MM-dd HH:mm:ss" to "yyyyMMddHHmmss" by
						// parsing with sf1 and formatting with sf2.
						osw.write(sf2.format(sf1.parse(bean.getOrdertime())) + "|" );
					}
					if(bean.getResult() == null){
						osw.write("" );
					}else{
						osw.write(bean.getResult() );
					}
				}else{
					osw.write(bean.getUserid() + "," );
					String result = bean.getResult();
					// Any result other than "0", null included, is written as "1". The change is
					// made on the bean itself.
					if(!"0".equals(result)){
						bean.setResult("1");
					}
					osw.write(bean.getResult() + "," );
					if(bean.getOrdertime() == null){
						osw.write("," );
					}else{
						osw.write(sf2.format(sf1.parse(bean.getOrdertime())) + "," );
					}
					if(bean.getCanceltime() == null){
						osw.write("," );
					}else{
						// Cancel time uses the same conversion; a null value leaves the field
						// empty.
						osw.write(sf2.format(sf1.parse(bean.getCanceltime())) + "," );
					}
					osw.write(bean.getUpdatetype() + "," );
					osw.write((bean.getSquenceid()==null?"":bean.getSquenceid() ));
				}
				osw.write("\r\n");
			}
			osw.flush();
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}  finally{
			if(osw != null){
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 业务：优酷流量办理
	 * 功能：解析下载的文件,并且根据文件里的号码更新权限表里号码的结果
	 * 逻辑：如果文件大小为0，直接更新权限状态；
	 * 否则，取出权限表里的号码，同时取出下载文件里面的号码，按两者的交集和差集分别更新
	 * @param fileName
	 */
	private void parseYoukuData(String fileName){
		FileInputStream is = null;
		String line  								= "";
		try {
			File f = new File(fileName);
			//文件不存在时不处理
			if(!f.exists()){
				return;
			}
			if(f.length() > 0){
				is									= new FileInputStream(new File(fileName));
				// The downloaded file is read as UTF-8, and each line is taken as one phone number
				// without trimming.
				BufferedReader br		= new BufferedReader(new InputStreamReader(is,"UTF-8"));
				
				//权限表里的手机号码
				Set<String> map1												= new HashSet<String>();
				//下载文件里的手机号码
				Set<String> map2												= new HashSet<String>(); 
				List<FtpOrderBean> result						= FtpOrderDao.getInstance().queryPersimission();
				for(FtpOrderBean ft : result){
					map1.add(ft.getUserid());
				}
				
				while ((line = br.readLine()) != null) {
					map2.add(line);
				}
				
				//权限表和文件里都有的号码
				Set<String> set1									= new HashSet<String>();
				//只在权限表里的号码
				Set<String> set2 									= new HashSet<String>();
				//只在文件里的号码
				Set<String> set3 									= new HashSet<String>();	
				// Matches are removed from map2 as they are found, so whatever remains afterwards
				// is exactly the set of numbers that appear only in the file.
				for(String key : map1){
					if(map2.contains(key)){
						set1.add(key);
						map2.remove(key);
					}else{
						set2.add(key);
					}
				}
				set3															= map2;
				
				// Example: table {A, B} and file {B, C} give B the result "", A the result "0" and
				// C the result "1".
				for(String s1 : set1){
					FtpOrderDao.getInstance().updatePersimissionResult(s1, "");
				}
				for(String s2 : set2){
					FtpOrderDao.getInstance().updatePersimissionResult(s2, "0");
				}
				for(String s3 : set3){
					FtpOrderDao.getInstance().updatePersimissionResult(s3, "1");
				}
			}else{
				//空文件时整体更新权限状态
				FtpOrderDao.getInstance().updatePersimissionStatus();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (is != null) {try {is.close();} catch (Exception e) {}}
		}
	}
	
	/**
	 * Left-pads with zeros to ten characters, e.g. 42 becomes "0000000042"; a number already ten
	 * digits long gets no padding.
	 */
	private String makeSeque(int number){
		StringBuilder sb = new StringBuilder();
		int length = 10 - String.valueOf(number).length();
		for(int i =0;i<length;i++){
			sb.append("0");
		}
		return sb.append(number).toString();
	}
	
	/**
	 * Logs the message at debug level, then hands the original bean to LogUtil.log; be is filled
	 * but not passed on.
	 */
	private void saveLog(FtpOrderBean bean,int updateType ,int resultcode , String errorinfo) {
		logger.debug(errorinfo);
		FtpOrderBean be						= new FtpOrderBean();
		be.setSquenceid(bean.getSquenceid());
		be.setUserid(bean.getUserid());
		be.setChannel(bean.getChannel());
		be.setFilename(bean.getFilename());
		be.setInserttime(bean.getInserttime());
		be.setOrdertime(bean.getOrdertime());
		be.setStatus(bean.getStatus());
		be.setSynctime(bean.getSynctime());
		be.setType(bean.getType());
		LogUtil.log(bean);
	}
	
}
