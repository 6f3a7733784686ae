/*
 * Scans one local directory for .xlsx reports, turns each report's rows into text lines whose
 * fields are split by byte 0x01, compresses that text, and uploads the compressed file and its MD5
 * digest over SFTP. upload drives the whole pass. It reads connection and path settings from a
 * properties resource and opens one SFTP session for every file. For each matching file it reads
 * the sheet through ImportExcel, picks a row formatter by the file-name prefix, and then calls
 * exoprtZip and uploadFtp twice. A file failure is logged and the loop moves on to the next file.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.exception.BussinessException;
import com.meltano.process.util.BZipUtils;
import com.meltano.process.util.ImportExcel;
import com.meltano.process.util.SftpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds no instance state besides the static logger. Each upload call reads its own settings and
 * opens its own session, so separate calls share nothing but that logger.
 */
public class FtpUploadZTService {

	private static Logger logger = Logger.getLogger("kafkaMusic");
	
	/**
	 * Runs a single upload pass on a fresh instance. A BussinessException from a bad port setting
	 * ends the program.
	 */
	public static void main(String[] args) throws BussinessException {
		FtpUploadZTService ftpUploadZTService = new FtpUploadZTService();
		ftpUploadZTService.upload();
	}
	
	/**
	 *文件上传
	 * @throws BussinessException
	 */
	public void upload() throws BussinessException{
		// Settings come from /config/zt.properties. They supply the SFTP host, port and
		// credentials, plus the local scan directory, the local output prefix and the remote base
		// path.
		Properties pr = new Properties();
        // Object.class has no class loader of its own, so this lookup goes to the system class
        // loader, and the leading slash resolves the name from the class-path root.
        InputStream in = Object.class.getResourceAsStream("/config/zt.properties");
        try {
            // A load IOException is only printed and the method carries on. The Properties object
            // then stays empty, so every getProperty below returns null.
            pr.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // These three locals live outside the loop and are reused by every file, which is why
        // dataList is reset to null at the start of each file.
        List dataList = null;
        FileInputStream fis = null;
        FileWriter fileWriter=null;
		String ip = pr.getProperty("ip");
		String port = pr.getProperty("port");
		String userName = pr.getProperty("username");
		String pwd = pr.getProperty("pwd");
		// filePath is the directory that gets scanned. zipPath and remotepath are used as string
		// prefixes: zipPath is joined straight onto file names below, so it must carry its own
		// trailing separator.
		String filePath = pr.getProperty("filePath");
		String zipPath = pr.getProperty("zipPath");
		String remotepath = pr.getProperty("remotepath");

		File fileDir = new File(filePath);
		SftpUtil sftp = null;
		try {
			// Only a port that does not parse as an int is caught here, and it becomes a
			// BussinessException with code 8000. Any other exception from the constructor or from
			// login leaves upload before the loop starts.
			sftp = new SftpUtil(userName, pwd, ip, Integer.parseInt(port));
			sftp.login();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			logger.info("sftp服务器连接失败"+e.getMessage());
			throw new BussinessException("8000","sftp服务器连接失败"+e.getMessage());
		}
		// This outer try/finally makes logout run after the loop ends, and also after the early
		// return when the directory is missing.
		try {
		if (!fileDir.exists()) {
			logger.info("该目录不存在");
			return;
		}
		// Entries are visited in the order listFiles returns them. Subdirectories are skipped and
		// never searched.
		File[] files = fileDir.listFiles();
		for (File file : files) {
			if (!file.isDirectory()) {
				String fileName = file.getName();
				System.out.println(fileName);
				// Only names ending in ".xlsx" with at least 21 characters are processed. The match is exact
				// and case-sensitive, so ".XLSX" and ".xls" files are left where they are.
				if (fileName.endsWith(".xlsx") && fileName.length() >= 21){
                    // The name is cut at its last dot. For "CDBCWDWAL02001A123456_x.xlsx" this
                    // gives "CDBCWDWAL02001A123456_x". The text file is then
                    // zipPath+"CDBCWDWAL02001A123456_x.txt", the compressed file is
                    // zipPath+"CDBCWDWAL02001A123456_x" with no extension, and the digest file is
                    // zipPath+"CDBCWDWAL02001A123456_x.MD5".
                    String zipFileName = fileName.substring(0,fileName.lastIndexOf("."));
                    String filePathOld = zipPath+zipFileName+".txt";
                    String zipFilePath = zipPath+zipFileName;
                    String md5FilePth = zipFilePath+".MD5";
                    // The remote subfolder is cut from fixed positions in the name. Characters 3
                    // to 4 give the first level, and characters 15 to 20, with "20" in front, give
                    // the second. For "CDBCWDWAL02001A123456_x.xlsx" this gives "CW" and
                    // "20123456", so sftpPath is "CW/20123456". A name needs at least 21
                    // characters; a shorter one is skipped by the check above.
                    String sftpNewPath = fileName.substring(3,5);
                    String sftpOldPath = fileName.substring(15,21);
                    String sftpOldPath1 =  "20"+ sftpOldPath;
                    String sftpPath = sftpNewPath+"/"+sftpOldPath1;
					try {
						// A new stream is opened for each file and closed in the finally block at
						// the end of that file's iteration.
						fis = new FileInputStream(file);
						// This reset means a name that matches no branch below gets a null
						// dataList, instead of reusing the lines from the previous file.
						dataList = null;
						//提供数据
						if (fileName.startsWith("CDBCWDWAL02001A")||fileName.startsWith("CDBCQDWAL02001A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 12, 2, ".xlsx");
							dataList = cwData2001(data);
						}
						if (fileName.startsWith("CDBCWDWAL02002A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 15, 2, ".xlsx");
							dataList = cwData2002(data);
						}
						if (fileName.startsWith("CDBCWDWAL02003A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 16, 2, ".xlsx");
							dataList = cwData2003(data);
						}
						if (fileName.startsWith("CDBCWDWAL02004A")||fileName.startsWith("CDBCQDWAL02004A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 7, 2, ".xlsx");
							dataList = cwData2004(data);
						}
						if (fileName.startsWith("CDBCWDWAL02005A")||fileName.startsWith("CDBCQDWAL02005A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 4, 2, ".xlsx");
							dataList = cwData2005(data);
						}
						if (fileName.startsWith("CDBCWDWAL02006A")||fileName.startsWith("CDBCQDWAL02006A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 8, 2, ".xlsx");
							dataList = cwData2006(data);
						}
						if (fileName.startsWith("CDBCWDWAL02007A")||fileName.startsWith("CDBCQDWAL02007A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 9, 2, ".xlsx");
							dataList = cwData2007(data);
						}
						if (fileName.startsWith("CDBCWDWAL02013A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 16, 2, ".xlsx");
							dataList = cwData2013(data);
						}
						if (fileName.startsWith("CMBCWDWAL02014A")||fileName.startsWith("CMBCQDWAL02014A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 10, 2, ".xlsx");
							dataList = cwData2014(data);
						}
						if (fileName.startsWith("CMBCWDWAL02015A")||fileName.startsWith("CMBCQDWAL02015A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 12, 2, ".xlsx");
							System.out.println(data);
							dataList = cwData2015(data);
						}
						if (fileName.startsWith("CMBCWDWAL02016A")||fileName.startsWith("CMBCQDWAL02016A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 12, 2, ".xlsx");
							dataList = cwData2016(data);
						}
						if (fileName.startsWith("CMBCWDWAL02017A")||fileName.startsWith("CMBCQDWAL02017A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 12, 2, ".xlsx");
							dataList = cwData2017(data);
						}
						// These four checks use contains rather than startsWith, so the code can
						// sit anywhere in the name. Names with the HD code reuse the same two
						// formatters as the QD code.
						if (fileName.contains("CDBCQDWAL02002A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 15, 2, ".xlsx");
							dataList = cqData2002(data);
						}
						if (fileName.contains("CDBCQDWAL02003A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 16, 2, ".xlsx");
							dataList = cqData2003(data);
						}
						if (fileName.contains("CDBCHDWAL02002A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 15, 2, ".xlsx");
							dataList = cqData2002(data);
						}
						if (fileName.contains("CDBCHDWAL02003A")){
							List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis, 16, 2, ".xlsx");
							dataList = cqData2003(data);
						}

						// If no branch matched, dataList is still null. exoprtZip then creates the
						// text file and throws a NullPointerException while iterating it. The
						// catch below handles this, so the file is logged as failed and kept.
						exoprtZip(filePathOld, zipFilePath, dataList);

						// An IOException while hashing or writing the digest is only logged. The
						// uploads below still run, and they then depend on whatever .MD5 file is
						// on disk.
						try {
							//使用DigestUtils类下的md5Hex计算压缩文件的MD5值，返回String类型结果
                            FileInputStream zipIn = new FileInputStream(zipFilePath);
                            String md5Hex;
                            try {
                                // The digest covers the compressed bytes, not the .txt file.
                                // md5Hex returns 32 lowercase hex characters.
                                md5Hex = DigestUtils.md5Hex(zipIn);
                            } finally {
                                zipIn.close();
                            }
                            logger.info("文件MD5的值"+md5Hex);
                            // The digest file holds only the hex string, with no line break. Any
                            // earlier file at that path is overwritten.
                            fileWriter=new FileWriter(new File(md5FilePth));
                            fileWriter.write(md5Hex);
                        } catch (IOException e) {
							logger.info("生成MD5文件失败=========="+fileName);
                            e.printStackTrace();
                        } finally {
                            fileWriter.close();
                        }
						//sftp上传md5 文件
						uploadFtp(sftp,md5FilePth,sftpPath,zipFileName+".MD5",remotepath);
						//sftp 上传数据压缩文件
						uploadFtp(sftp,zipFilePath,sftpPath,zipFileName,remotepath);
						// uploadFtp throws on an upload error, so this delete runs only when
						// both uploads succeed.
						file.delete();
						logger.info(fileName+"上传成功");
					} catch (Exception e) {
						e.printStackTrace();
						logger.info(fileName+"=========="+e.getMessage());
						logger.info(fileName+"上传失败");
					}finally {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		} finally {
			sftp.logout();
		}
	}

	/**
	 * Formats rows from CDBCQDWAL02003A and CDBCHDWAL02003A files. It uses the same 15 keys in the
	 * same order as cwData2003, so its output lines have the same layout.
	 */
	private List cqData2003(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		// new String(b) decodes with the platform default charset. Under any ASCII-compatible
		// charset this yields the single character U+0001.
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		// A null or empty sheet yields an empty list. exoprtZip still writes it as an empty text
		// file, which is then compressed, hashed and uploaded like any other.
		if (data!=null&&data.size()>0){
			for (LinkedHashMap<String,String> twDatum:data) {
				// StringUtils.isEmpty is true both for a missing key (null) and for "", and either
				// case becomes a single space. Every line therefore keeps 15 fields and 14
				// separators. A value of only spaces passes through unchanged.
				String dataStr = (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("PRM_Info_Id"))?" ":twDatum.get("PRM_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Name"))?" ":twDatum.get("Commodity_Info_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Description"))?" ":twDatum.get("Commodity_Info_Description"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Department"))?" ":twDatum.get("Commodity_Info_Department"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Unit"))?" ":twDatum.get("Commodity_Info_Unit"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Type"))?" ":twDatum.get("Commodity_Info_Type"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Ordering_Interface"))?" ":twDatum.get("Commodity_Info_Ordering_Interface"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Fee"))?" ":twDatum.get("Commodity_Info_Fee"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Stock"))?" ":twDatum.get("Commodity_Info_Stock"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Settlement_Type"))?" ":twDatum.get("Commodity_Info_Settlement_Type"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_State"))?" ":twDatum.get("Commodity_Info_State"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Add_Time"))?" ":twDatum.get("Commodity_Info_Add_Time"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Delete_Time"))?" ":twDatum.get("Commodity_Info_Delete_Time"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Formats rows from CDBCQDWAL02002A and CDBCHDWAL02002A files. It uses the same 14 product
	 * keys in the same order as cwData2002.
	 */
	private List cqData2002(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0){
			for (LinkedHashMap<String,String> twDatum:data) {
				// Fields are joined in this fixed key order, not in the map's own order, so a
				// sheet with extra or reordered columns still produces the same layout.
				String dataStr = (StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Name"))?" ":twDatum.get("Product_Info_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Description"))?" ":twDatum.get("Product_Info_Description"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Department"))?" ":twDatum.get("Product_Info_Department"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Unit"))?" ":twDatum.get("Product_Info_Unit"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Cooperation_Mode"))?" ":twDatum.get("Product_Info_Cooperation_Mode"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Type"))?" ":twDatum.get("Product_Info_Type"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_User_Target"))?" ":twDatum.get("Product_Info_User_Target"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Cycle"))?" ":twDatum.get("Product_Info_Cycle"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Category"))?" ":twDatum.get("Product_Info_Category"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Intellectual_Property"))?" ":twDatum.get("Product_Info_Intellectual_Property"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_State"))?" ":twDatum.get("Product_Info_State"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Add_Time"))?" ":twDatum.get("Product_Info_Add_Time"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Delete_Time"))?" ":twDatum.get("Product_Info_Delete_Time"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 11-field lines for the 02017A reports (CMBCWD and CMBCQD prefixes). The fields are
	 * monthly partner user counts followed by commodity, product, province and partner-type keys.
	 */
	private List cwData2017(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0) {
			for (LinkedHashMap<String,String> twDatum:data) {
				// Both Prov and Prov_Name are written here, as two separate fields. An empty value
				// in either one becomes a space like any other field.
				String dataStr = (StringUtils.isEmpty(twDatum.get("Management_Partner_User_Id"))?" ":twDatum.get("Management_Partner_User_Id"))+str+(StringUtils.isEmpty(twDatum.get("Management_Partner_User_Month"))?" ":twDatum.get("Management_Partner_User_Month"))+
						str+(StringUtils.isEmpty(twDatum.get("Partner_Info_Id"))?" ":twDatum.get("Partner_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Management_Partner_User_Add_Visit"))?" ":twDatum.get("Management_Partner_User_Add_Visit"))+
						str+(StringUtils.isEmpty(twDatum.get("Management_Partner_User_Add_Regist"))?" ":twDatum.get("Management_Partner_User_Add_Regist"))+str+(StringUtils.isEmpty(twDatum.get("Management_Partner_User_Add_Pay"))?" ":twDatum.get("Management_Partner_User_Add_Pay"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("Prov"))?" ":twDatum.get("Prov"))+str+(StringUtils.isEmpty(twDatum.get("Prov_Name"))?" ":twDatum.get("Prov_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("Partner_Type_Name"))?" ":twDatum.get("Partner_Type_Name"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 11-field lines for the 02016A reports. The three added-count keys come before the
	 * three ALL keys, and Prov_Name is the last field.
	 */
	private List cwData2016(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0) {
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("Management_User_Id"))?" ":twDatum.get("Management_User_Id"))+str+(StringUtils.isEmpty(twDatum.get("Management_User_Month"))?" ":twDatum.get("Management_User_Month"))+
						 str+(StringUtils.isEmpty(twDatum.get("Management_User_Add_Visit"))?" ":twDatum.get("Management_User_Add_Visit"))
						+str+(StringUtils.isEmpty(twDatum.get("Management_User_Add_Regist"))?" ":twDatum.get("Management_User_Add_Regist"))+str+(StringUtils.isEmpty(twDatum.get("Management_User_Add_Pay"))?" ":twDatum.get("Management_User_Add_Pay"))+
						str+(StringUtils.isEmpty(twDatum.get("Management_User_ALL_Visit"))?" ":twDatum.get("Management_User_ALL_Visit"))+str+(StringUtils.isEmpty(twDatum.get("Management_User_ALL_Regist"))?" ":twDatum.get("Management_User_ALL_Regist"))+
						str+(StringUtils.isEmpty(twDatum.get("Management_User_ALL_Pay"))?" ":twDatum.get("Management_User_ALL_Pay"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Prov_Name"))?" ":twDatum.get("Prov_Name"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 10-field lines for the 02015A reports. Each line ends with the inner fee and then the
	 * out fee, after Partner_Type_Name.
	 */
	private List cwData2015(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0) {
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Id"))?" ":twDatum.get("Management_Partner_Settlement_Id"))+str+(StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Month"))?" ":twDatum.get("Management_Partner_Settlement_Month"))+
						str+(StringUtils.isEmpty(twDatum.get("Partner_Info_Id"))?" ":twDatum.get("Partner_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Fee"))?" ":twDatum.get("Management_Partner_Settlement_Fee"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("Prov_Name"))?" ":twDatum.get("Prov_Name"))+str+(StringUtils.isEmpty(twDatum.get("Partner_Type_Name"))?" ":twDatum.get("Partner_Type_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Inner_Fee"))?" ":twDatum.get("Management_Partner_Settlement_Inner_Fee"))+str+(StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Out_Fee"))?" ":twDatum.get("Management_Partner_Settlement_Out_Fee"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 9-field lines for the 02014A reports. It has no Partner_Info_Id, unlike the partner
	 * variant cwData2015.
	 */
	private List cwData2014(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0) {
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("Management_Settlement_Id"))?" ":twDatum.get("Management_Settlement_Id"))+str+(StringUtils.isEmpty(twDatum.get("Management_Settlement_Month"))?" ":twDatum.get("Management_Settlement_Month"))+
						str+(StringUtils.isEmpty(twDatum.get("Management_Settlement_Income_Fee"))?" ":twDatum.get("Management_Settlement_Income_Fee"))+str+(StringUtils.isEmpty(twDatum.get("Management_Settlement_Pay_Fee"))?" ":twDatum.get("Management_Settlement_Pay_Fee"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("Prov_Name"))?" ":twDatum.get("Prov_Name"))+str+(StringUtils.isEmpty(twDatum.get("Management_Settlement_Inner_Fee"))?" ":twDatum.get("Management_Settlement_Inner_Fee"))+
						str+(StringUtils.isEmpty(twDatum.get("Management_Settlement_Out_Fee"))?" ":twDatum.get("Management_Settlement_Out_Fee"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 15-field lines for CDBCWDWAL02013A files. Free-text keys such as
	 * User_Complaint_Content are copied as they are, so a value that itself contains the 0x01
	 * character would shift the fields after it.
	 */
	private List cwData2013(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0) {
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("User_Complaint_Id"))?" ":twDatum.get("User_Complaint_Id"))+str+(StringUtils.isEmpty(twDatum.get("User_Pay_Id"))?" ":twDatum.get("User_Pay_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("User_Visit_Product_Channel"))?" ":twDatum.get("User_Visit_Product_Channel"))+str+(StringUtils.isEmpty(twDatum.get("User_Visit_Product_Developer"))?" ":twDatum.get("User_Visit_Product_Developer"))+
						str+(StringUtils.isEmpty(twDatum.get("User_Complaint_Type"))?" ":twDatum.get("User_Complaint_Type"))+str+(StringUtils.isEmpty(twDatum.get("User_Complaint_Refund_Fee"))?" ":twDatum.get("User_Complaint_Refund_Fee"))+
						str+(StringUtils.isEmpty(twDatum.get("User_Complaint_Time"))?" ":twDatum.get("User_Complaint_Time"))+str+(StringUtils.isEmpty(twDatum.get("User_Complaint_Account"))?" ":twDatum.get("User_Complaint_Account"))+
						str+(StringUtils.isEmpty(twDatum.get("User_Complaint_Source"))?" ":twDatum.get("User_Complaint_Source"))+str+(StringUtils.isEmpty(twDatum.get("User_Complaint_Content"))?" ":twDatum.get("User_Complaint_Content"))+
						str+(StringUtils.isEmpty(twDatum.get("User_Complaint_State"))?" ":twDatum.get("User_Complaint_State"))+str+(StringUtils.isEmpty(twDatum.get("Prov_Name"))?" ":twDatum.get("Prov_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("City_Name"))?" ":twDatum.get("City_Name"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 8-field lines for the 02007A reports. The rate id comes first and the start and end
	 * times come last.
	 */
	private List cwData2007(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0) {
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_Id"))?" ":twDatum.get("Settlement_Fixed_Rate_Id"))+str+(StringUtils.isEmpty(twDatum.get("Partner_Info_Id"))?" ":twDatum.get("Partner_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("Settlement_Rate"))?" ":twDatum.get("Settlement_Rate"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_Cost"))?" ":twDatum.get("Settlement_Fixed_Rate_Cost"))+str+(StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_State"))?" ":twDatum.get("Settlement_Fixed_Rate_State"))+
						str+(StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_Start_Time"))?" ":twDatum.get("Settlement_Fixed_Rate_Start_Time"))+str+(StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_End_Time"))?" ":twDatum.get("Settlement_Fixed_Rate_End_Time"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 7-field lines for the 02006A reports, one line per row of the sheet.
	 */
	private List cwData2006(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0) {
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("Settlement_Commodity_Partner_Connection_Id"))?" ":twDatum.get("Settlement_Commodity_Partner_Connection_Id"))+str+(StringUtils.isEmpty(twDatum.get("Partner_Info_Id"))?" ":twDatum.get("Partner_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Settlement_Type"))?" ":twDatum.get("Settlement_Type"))+
						str+(StringUtils.isEmpty(twDatum.get("Settlement_Commodity_Partner_Connection_State"))?" ":twDatum.get("Settlement_Commodity_Partner_Connection_State"))+str+(StringUtils.isEmpty(twDatum.get("Settlement_Commodity_Partner_Connection_Start_Time"))?" ":twDatum.get("Settlement_Commodity_Partner_Connection_Start_Time"))+
						str+(StringUtils.isEmpty(twDatum.get("Settlement_Commodity_Partner_Connection_End_Time"))?" ":twDatum.get("Settlement_Commodity_Partner_Connection_End_Time"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 3-field lines for the 02005A reports. For a row with Partner_Type_Id "7", an empty
	 * Partner_Type_Name and Partner_Info_Id "P1", the line is "7", U+0001, a space, U+0001, "P1".
	 */
	private List cwData2005(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0) {
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("Partner_Type_Id"))?" ":twDatum.get("Partner_Type_Id"))+str+(StringUtils.isEmpty(twDatum.get("Partner_Type_Name"))?" ":twDatum.get("Partner_Type_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("Partner_Info_Id"))?" ":twDatum.get("Partner_Info_Id"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 6-field lines for the 02004A reports, with the partner id first and its start and end
	 * values last.
	 */
	private List cwData2004(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0) {
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("Partner_Info_Id"))?" ":twDatum.get("Partner_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Partner_Info_Name"))?" ":twDatum.get("Partner_Info_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("Partner_Info_Tax_Number"))?" ":twDatum.get("Partner_Info_Tax_Number"))+str+(StringUtils.isEmpty(twDatum.get("Partner_Info_Type"))?" ":twDatum.get("Partner_Info_Type"))+
						str+(StringUtils.isEmpty(twDatum.get("Partner_Info_Start"))?" ":twDatum.get("Partner_Info_Start"))+str+(StringUtils.isEmpty(twDatum.get("Partner_Info_End"))?" ":twDatum.get("Partner_Info_End"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 15-field commodity lines for CDBCWDWAL02003A files. cqData2003 repeats this exact key
	 * list for the QD and HD names.
	 */
	private List cwData2003(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0){
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id"))?" ":twDatum.get("Commodity_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("PRM_Info_Id"))?" ":twDatum.get("PRM_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Name"))?" ":twDatum.get("Commodity_Info_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Description"))?" ":twDatum.get("Commodity_Info_Description"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Department"))?" ":twDatum.get("Commodity_Info_Department"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Unit"))?" ":twDatum.get("Commodity_Info_Unit"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Type"))?" ":twDatum.get("Commodity_Info_Type"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Ordering_Interface"))?" ":twDatum.get("Commodity_Info_Ordering_Interface"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Fee"))?" ":twDatum.get("Commodity_Info_Fee"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Stock"))?" ":twDatum.get("Commodity_Info_Stock"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Settlement_Type"))?" ":twDatum.get("Commodity_Info_Settlement_Type"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_State"))?" ":twDatum.get("Commodity_Info_State"))+str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Add_Time"))?" ":twDatum.get("Commodity_Info_Add_Time"))+
						str+(StringUtils.isEmpty(twDatum.get("Commodity_Info_Delete_Time"))?" ":twDatum.get("Commodity_Info_Delete_Time"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Builds 14-field product lines for CDBCWDWAL02002A files. cqData2002 repeats this exact key
	 * list for the QD and HD names.
	 */
	private List cwData2002(List<LinkedHashMap<String,String>> data) {
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0){
			for (LinkedHashMap<String,String> twDatum:data) {
				String dataStr = (StringUtils.isEmpty(twDatum.get("Product_Info_Id"))?" ":twDatum.get("Product_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Name"))?" ":twDatum.get("Product_Info_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Description"))?" ":twDatum.get("Product_Info_Description"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Department"))?" ":twDatum.get("Product_Info_Department"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Unit"))?" ":twDatum.get("Product_Info_Unit"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Cooperation_Mode"))?" ":twDatum.get("Product_Info_Cooperation_Mode"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Type"))?" ":twDatum.get("Product_Info_Type"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_User_Target"))?" ":twDatum.get("Product_Info_User_Target"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Cycle"))?" ":twDatum.get("Product_Info_Cycle"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Category"))?" ":twDatum.get("Product_Info_Category"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Intellectual_Property"))?" ":twDatum.get("Product_Info_Intellectual_Property"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_State"))?" ":twDatum.get("Product_Info_State"))+
						str+(StringUtils.isEmpty(twDatum.get("Product_Info_Add_Time"))?" ":twDatum.get("Product_Info_Add_Time"))+str+(StringUtils.isEmpty(twDatum.get("Product_Info_Delete_Time"))?" ":twDatum.get("Product_Info_Delete_Time"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}

	/**
	 * Uploads one local file under remotepath and dir with the given remote name. Errors are
	 * logged with fileName and rethrown as a RuntimeException.
	 */
	public void uploadFtp(SftpUtil sftp ,String zipPath,String dir,String fileName,String remotepath){
		try {
			// zipPath here can be any local file, and upload passes both the digest file and the
			// compressed file through this method. fileName is only the remote name and is also
			// used in the error log.
			InputStream is = new FileInputStream(zipPath);
			// remotepath is the configured base and dir is the subfolder cut from the source file
			// name. How the two are joined on the server is left to SftpUtil.
			sftp.upload(remotepath, dir, fileName, is);
		} catch (Exception e) {
			logger.info("上传到ftp服务器发生错误========type:"+fileName+"============"+e.getMessage());
			e.printStackTrace();
			// Checked failures are wrapped as unchecked, which fits this signature having no
			// throws clause. The caller's catch (Exception) still receives them.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes dataList to filePath one record per line, then compresses it with BZipUtils into
	 * zipPath. A write or compression failure is reported to the caller.
	 */
	public void exoprtZip(String filePath,String zipPath,List dataList) throws BussinessException{
		File file = new File(filePath);
		// The parent directories are created first so that FileWriter can open the file even when
		// the output folder does not exist yet.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();//创建该文件的路径目录
		}
		// This is "\n" on Unix-like systems and "\r\n" on Windows. Every record, including the
		// last, ends with it, so N records produce N separators.
		String line = System.getProperty("line.separator");//换行标识
		FileWriter fileWriter=null;
		try {
			// FileWriter truncates any earlier file with this name and encodes with the platform
			// default charset.
			fileWriter = new FileWriter(file);
			for (Object str : dataList) {
				// The cast requires every element to be a String, which holds for all of the
				// formatters here since they return List<String>.
				fileWriter.write((String) str);
				fileWriter.write(line); //末行加入换行
			}
		} catch (IOException e) {
			// A write failure is logged and reported, and compression does not run.
			logger.info("导出到本地发生错误======================="+e.getMessage());
			e.printStackTrace();
			throw new BussinessException("8000","导出到本地发生错误");
		}finally {
			try {
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Logged after the writer is closed, so the count matches the lines now in the file.
		logger.info("数据量:"+dataList.size()+"文件路径"+filePath);
		try {
			// Turns the text file into the file at zipPath, which upload later hashes and sends.
			// The third argument is passed through unchanged. Any failure becomes code 8000 with a
			// message distinct from the write failure.
			BZipUtils.compress(file, zipPath, true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BussinessException("8000","文件压缩失败");
		}
	}

	/**
	 * Formats rows from CDBCWDWAL02001A and CDBCQDWAL02001A files into 11-field lines. The fields
	 * are the SP, CP, business-type, business and product keys, with PRM_Info_Id first and
	 * PRM_Info_Product_Fee last.
	 */
	public List cwData2001(List<LinkedHashMap<String,String>> data) throws BussinessException{
		List<String> twDataList = new ArrayList<String>();
		byte[] b = {1};//0x01作为字段分隔符
		String str = new String(b);
		if (data!=null&&data.size()>0){
			for (LinkedHashMap<String,String> twDatum:data) {
				// As in the other formatters, a missing or empty key becomes a single space. A row
				// with no matching keys at all still yields a line of 11 spaces joined by 10
				// separators.
				String dataStr = (StringUtils.isEmpty(twDatum.get("PRM_Info_Id"))?" ":twDatum.get("PRM_Info_Id"))+str+(StringUtils.isEmpty(twDatum.get("PRM_Info_SP_Id"))?" ":twDatum.get("PRM_Info_SP_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("PRM_Info_SP_Name"))?" ":twDatum.get("PRM_Info_SP_Name"))+str+(StringUtils.isEmpty(twDatum.get("PRM_Info_CP_Id"))?" ":twDatum.get("PRM_Info_CP_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("PRM_Info_CP_Name"))?" ":twDatum.get("PRM_Info_CP_Name"))+str+(StringUtils.isEmpty(twDatum.get("PRM_Info_Business_Type_Id"))?" ":twDatum.get("PRM_Info_Business_Type_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("PRM_Info_Business_Type_Name"))?" ":twDatum.get("PRM_Info_Business_Type_Name"))+str+(StringUtils.isEmpty(twDatum.get("PRM_Info_Business_Id"))?" ":twDatum.get("PRM_Info_Business_Id"))+
						str+(StringUtils.isEmpty(twDatum.get("PRM_Info_Product_Id"))?" ":twDatum.get("PRM_Info_Product_Id"))+str+(StringUtils.isEmpty(twDatum.get("PRM_Info_Product_Name"))?" ":twDatum.get("PRM_Info_Product_Name"))+
						str+(StringUtils.isEmpty(twDatum.get("PRM_Info_Product_Fee"))?" ":twDatum.get("PRM_Info_Product_Fee"));
				twDataList.add(dataStr);
			}
		}
		return twDataList;
	}
}
