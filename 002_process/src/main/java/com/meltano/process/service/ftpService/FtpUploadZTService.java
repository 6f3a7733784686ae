/*
 * Turns spreadsheet workbooks from a local folder into text files of joined fields, compresses
 * each one, and sends the compressed file and its MD5 hex digest to an SFTP server. upload reads
 * the connection settings and folders from a classpath properties file and opens one SftpUtil
 * session. It then walks the folder's .xlsx files, and the marker text in each name picks the
 * numbers passed to ImportExcel and the private mapper that turns each row map into a line.
 * exoprtZip writes those lines to a .txt file and compresses it through BZipUtils; upload then
 * hashes the result, writes a .MD5 file, uploads both and deletes the source workbook. A failure
 * in one file is logged and the loop moves on to the next.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.exception.BusinessException;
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
 * Has no instance fields, so each call to upload is a complete, independent pass; main simply
 * creates a fresh instance for one run.
 */
public class FtpUploadZTService {

    /**
     * Static logger under the name kafkaMusic; progress and failure messages go here, while stack
     * traces go to standard error.
     */
    private static Logger logger = Logger.getLogger("kafkaMusic");

    /**
     * Runs one pass over the folder; a BusinessException from connecting ends it.
     */
    public static void main(String[] args) throws BusinessException {
        FtpUploadZTService ftpUploadZTService = new FtpUploadZTService();
        ftpUploadZTService.upload();
    }

    /**
     * Runs one synchronous pass: load settings, connect, convert and upload each regular .xlsx
     * file directly in the folder, then log out. A port that does not parse as a number is
     * reported as BusinessException code 8000; exceptions inside the per-file try are logged and
     * the loop continues with the next file.
     */
    public void upload() throws BusinessException{
        //获取配置文件地址
        Properties pr = new Properties();
        // The leading slash resolves the name from the classpath root.
        InputStream in = FtpUploadZTService.class.getResourceAsStream("/config/zt.properties");
        // A load failure is only printed and the pass goes on, so any key that was not read comes
        // back as null from getProperty below.
        try {
            pr.load(in);//加载文件， Properties 表示了一个持久的属性集
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These locals outlive each loop iteration: dataList is reset per file, fis is reopened
        // per file and closed in the per-file finally, and fileWriter is reassigned each time an
        // MD5 file is written.
        List dataList = null;
        FileInputStream fis = null;
        FileWriter fileWriter = null;

        //获取配置文件信息
        String ip = pr.getProperty("ip");
        String port = pr.getProperty("port");
        String userName = pr.getProperty("username");
        String pwd = pr.getProperty("pwd");
        // filePath is the folder scanned for workbooks. zipPath is used as a plain string prefix,
        // so it must end with a path separator: zipPath "/out/" and base name "A" give
        // "/out/A.txt", while "/out" would give "/outA.txt".
        String filePath = pr.getProperty("filePath");
        String zipPath = pr.getProperty("zipPath");
        // remotepath is the base directory for every SftpUtil.upload call; the subdirectory under
        // it comes from each file name.
        String remotepath = pr.getProperty("remotepath");

        File fileDir  = new File(filePath);
        // Declared outside the connect try so the outer finally can log out of this same session.
        SftpUtil sftp = null;

        //连接sftp服务器
        try {
            // The port text is parsed here: "22" works, while "abc" raises NumberFormatException,
            // which becomes BusinessException before any file is touched.
            sftp = new SftpUtil(userName, pwd, ip, Integer.parseInt(port));
            // Only NumberFormatException is converted below; anything else login throws leaves
            // this method directly, before the outer try, so no logout is attempted for it.
            sftp.login();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            logger.info("sftp服务器连接失败"+e.getMessage());
            // Code 8000 is the same code exoprtZip uses for its export and compression errors.
            throw new BusinessException("8000","sftp服务器连接失败"+e.getMessage());
        }

        // Everything after a successful login sits in this try, so the finally runs on every exit,
        // including the early return for a missing folder and any exception not caught per file.
        try {
        //判断文件路劲是否存在
        if(!fileDir.exists()){
            logger.info("该目录不存在");
            // Returning here still passes through the outer finally, so the session opened above
            // is closed.
            return;
        }

        // listFiles guarantees no order, so files are converted and uploaded in whatever order the
        // file system returns them.
        File[] files = fileDir.listFiles();

        for(File file: files){
            // Subfolders are skipped and not searched; only entries directly inside the folder are
            // considered.
            if(!file.isDirectory()){
                String fileName = file.getName();

                // Prints every regular file name to standard output, before the suffix test.
                System.out.println(fileName);
                // The suffix test is case-sensitive, so names ending in ".XLSX" or ".xls" are left
                // untouched in the folder.
                if(fileName.endsWith(".xlsx")){

                    // Base name without the extension, used for the local .txt, the compressed
                    // file, the .MD5 file and both remote names; only the last dot is cut, so
                    // "AB.v1.xlsx" gives "AB.v1".
                    String zipFileName = fileName.substring(0,fileName.lastIndexOf("."));
                    String filePathOld = zipPath+zipFileName+".txt";
                    // The compressed output has no extension of its own and is uploaded under the
                    // bare base name.
                    String zipFilePath = zipPath+zipFileName;
                    String md5FilePth=zipFilePath+".MD5";
                    // The remote subfolder comes from fixed character positions in the name. For
                    // the made-up name "CDBCWDWAL02001A123456.xlsx", characters 3 to 4 give "CW"
                    // and characters 15 to 20 give "123456", so sftpPath is "CW/20123456". These
                    // cuts run before the per-file try, so names need at least 21 characters; a
                    // shorter .xlsx name throws out of the loop and ends the pass through the
                    // outer finally.
                    String sftpNewPath = fileName.substring(3,5);
                    String sftpOldPath = "20"+fileName.substring(15,21);
                    String sftpPath = sftpNewPath+"/"+sftpOldPath;
                    try {
                        // Reset so a list from the previous file is never reused. If no marker
                        // below matches, dataList stays null, exoprtZip fails while looping over
                        // it, the catch below logs that, and the workbook stays in the folder.
                        dataList = null;
                        // One stream per file is handed to whichever marker branch matches. The
                        // branches are separate ifs rather than else-ifs, so every marker is
                        // tested and the last matching one sets dataList.
                        fis = new FileInputStream(file);
                        // CDBCWDWAL02001A
                        if(fileName.contains("CDBCWDWAL02001A")){
                             // Each marker pairs a workbook layout with its own mapper. The
                             // numbers passed to ImportExcel differ per marker, so a new marker
                             // needs its own values alongside its mapper.
                             List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,12,2,".xlsx");
                             dataList = cwData2001(data);
                        }
                        // CDBCWDWAL02002A
                        if(fileName.contains("CDBCWDWAL02002A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
                            dataList = cwData2002(data);
                        }
                        // CDBCWDWAL02003A
                        if(fileName.contains("CDBCWDWAL02003A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,16,2,".xlsx");
                            dataList = cwData2003(data);
                        }
                        // CDBCWDWAL02004A
                        if(fileName.contains("CDBCWDWAL02004A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,7,2,".xlsx");
                            dataList = cwData2004(data);
                        }
                        // CDBCWDWAL02005A
                        if(fileName.contains("CDBCWDWAL02005A")){
                            List<LinkedHashMap<String,String>> data =ImportExcel.getBankListByExcel(fis,4,2,".xlsx");
                            dataList = cwData2005(data);
                        }
                        // CDBCWDWAL02006A
                        if(fileName.contains("CDBCWDWAL02006A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,8,2,".xlsx");
                            dataList = cwData2006(data);
                        }
                        // CDBCWDWAL02007A
                        if(fileName.contains("CDBCWDWAL02007A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,9,2,".xlsx");
                            dataList = cwData2007(data);
                        }
                        // CDBCWDWAL02013A
                        if(fileName.contains("CDBCWDWAL02013A")){
                            List<LinkedHashMap<String,String>> data =ImportExcel.getBankListByExcel(fis,16,2,".xlsx");
                            dataList = cwData2013(data);
                        }
                        // CMBCWDWAL02014A
                        if(fileName.contains("CMBCWDWAL02014A")){
                            // The CMB markers differ from the CDB ones only in their first
                            // letters; characters 3 to 4 are still "CW", so their output lands in
                            // the same remote folder family.
                            List<LinkedHashMap<String,String>> data =ImportExcel.getBankListByExcel(fis,10,2,".xlsx");
                            dataList = cwData2014(data);
                        }
                        // CMBCWDWAL02015A
                        if(fileName.contains("CMBCWDWAL02015A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,12,2,".xlsx");
                            // For this marker only, the whole parsed row list is also printed to
                            // standard output.
                            System.out.println(data);
                            dataList = cwData2015(data);
                        }
                        // CMBCWDWAL02016A
                        if(fileName.contains("CMBCWDWAL02016A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,12,2,".xlsx");
                            dataList = cwData2016(data);
                        }
                        // CMBCWDWAL02017A
                        if(fileName.contains("CMBCWDWAL02017A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,12,2,".xlsx");
                            dataList = cwData2017(data);
                        }
                        //-----------------------------------------------
                        // CDBCQDWAL02002A
                        if(fileName.contains("CDBCQDWAL02002A")){
                            // For CDBCQD names, characters 3 to 4 give "CQ", so these files go
                            // under a CQ remote folder.
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
                            dataList = cqData2002(data);
                        }
                        // CDBCQDWAL02003A
                        if(fileName.contains("CDBCQDWAL02003A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,16,2,".xlsx");
                            dataList = cqData2003(data);
                        }

                        //-----------------------------------------------
                        // CDBCHDWAL02002A
                        if(fileName.contains("CDBCHDWAL02002A")){
                            // The CDBCHD markers reuse the two CQ mappers, so their lines have the
                            // same fields; only the remote folder differs, "CH" from characters 3
                            // to 4.
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,15,2,".xlsx");
                            dataList = cqData2002(data);
                        }
                        // CDBCHDWAL02003A
                        if(fileName.contains("CDBCHDWAL02003A")){
                            List<LinkedHashMap<String,String>> data = ImportExcel.getBankListByExcel(fis,16,2,".xlsx");
                            dataList = cqData2003(data);
                        }
                        // A compression failure throws BusinessException to the catch below. In
                        // that case no MD5 is written, nothing is uploaded and the source is kept.
                        exoprtZip(filePathOld,zipFilePath,dataList);

                        // The hash is taken from the compressed file, not the .txt, so the .MD5
                        // content matches the bytes uploaded under zipFileName.
                        try {
                            String md5Hex;
                            // try-with-resources closes the hash stream before the MD5 file is
                            // written and before the compressed file is reopened for upload.
                            try (InputStream md5SrcIn = new FileInputStream(zipFilePath)) {
                                md5Hex = DigestUtils.md5Hex(md5SrcIn);
                            }
                            logger.info("文件MD5的值" +md5Hex);
                            // Writes only the 32 lowercase hex characters, with no file name or
                            // newline, to the .MD5 file beside the compressed one.
                            fileWriter=new FileWriter(new File(md5FilePth));
                            fileWriter.write(md5Hex);
                        } catch (IOException e) {
                            // A hash or write failure is only logged here. The upload step then
                            // tries to open the .MD5 file; if it does not exist, that open fails
                            // and the workbook is not deleted.
                            logger.info("生成MD5文件失败==========" + fileName);
                            e.printStackTrace();
                        }finally {
                            // Closing flushes the FileWriter buffer; the MD5 text must reach disk
                            // before the same file is reopened for upload.
                            fileWriter.close();
                        }

                        // An upload error goes to the catch below, so the delete is reached only
                        // when both uploads arrived. The .MD5 file is sent
                        // first, then the data file, both with sftpPath as the directory under
                        // remotepath.
                        try (InputStream md5UpIn = new FileInputStream(md5FilePth);
                             InputStream zipUpIn = new FileInputStream(zipFilePath)) {
                            // try-with-resources closes both upload streams after the two uploads,
                            // before the source is deleted.
                            sftp.upload(remotepath,sftpPath,zipFileName+".MD5",md5UpIn);
                            sftp.upload(remotepath,sftpPath,zipFileName,zipUpIn);
                        }
                        // Removing the workbook is what stops the next pass from converting and
                        // uploading it again; this method deletes none of the files it wrote under
                        // zipPath.
                        file.delete();
                        logger.info(fileName + "上传成功");

                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.info(fileName + "==========" + e.getMessage());
                        logger.info(fileName + "上传失败");
                    } finally {
                        try {
                            // Closed for each file whether processing succeeded or not, so only
                            // one workbook stream is open at a time.
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        } finally {
            // One SFTP session serves every file and is closed only after the pass ends.
            sftp.logout();
        }
    }

    /**
     * Builds one line per row from fifteen keys, in the order shown, joined by a one-character
     * separator made from the byte 1 decoded with the platform charset. A key that is missing or
     * maps to an empty string becomes a single space, so every line keeps fifteen fields. The keys
     * and their order match cwData2003, so both markers produce the same line layout.
     */
    private List cqData2003(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        // Built anew on each call; every mapper here builds the same separator the same way, so
        // all output files share it.
        String str = new String(b);
        // Null or empty input returns an empty list, which exoprtZip still writes as an empty .txt
        // file that is compressed and uploaded.
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                // StringUtils.isEmpty is true for both null and "", but not for " ". A row with
                // Commodity_Info_Id "C1", Product_Info_Id "" and no other keys gives "C1" followed
                // by fourteen separator-and-space pairs.
                String dataStr = (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_Id")) ? " " : twDatum.get("PRM_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Name")) ? " " : twDatum.get("Commodity_Info_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Description")) ? " " : twDatum.get("Commodity_Info_Description")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Department")) ? " " : twDatum.get("Commodity_Info_Department")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Unit")) ? " " : twDatum.get("Commodity_Info_Unit")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Type")) ? " " : twDatum.get("Commodity_Info_Type")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Ordering_Interface")) ? " " : twDatum.get("Commodity_Info_Ordering_Interface")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Fee")) ? " " : twDatum.get("Commodity_Info_Fee")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Stock")) ? " " : twDatum.get("Commodity_Info_Stock")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Settlement_Type")) ? " " : twDatum.get("Commodity_Info_Settlement_Type")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_State")) ? " " : twDatum.get("Commodity_Info_State")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Add_Time")) ? " " : twDatum.get("Commodity_Info_Add_Time")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Delete_Time")) ? " " : twDatum.get("Commodity_Info_Delete_Time"));
                twDataList.add(dataStr);
            }
        }

        return twDataList;
    }

    /**
     * Same joining rule as cqData2003, over fourteen product keys, and its output matches
     * cwData2002 field for field. For example, Product_Info_Id "P9" with every other key empty
     * gives "P9" followed by thirteen separator-and-space pairs.
     */
    private List cqData2002(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Name")) ? " " : twDatum.get("Product_Info_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Description")) ? " " : twDatum.get("Product_Info_Description")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Department")) ? " " : twDatum.get("Product_Info_Department")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Unit")) ? " " : twDatum.get("Product_Info_Unit")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Cooperation_Mode")) ? " " : twDatum.get("Product_Info_Cooperation_Mode")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Type")) ? " " : twDatum.get("Product_Info_Type")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_User_Target")) ? " " : twDatum.get("Product_Info_User_Target")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Cycle")) ? " " : twDatum.get("Product_Info_Cycle")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Category")) ? " " : twDatum.get("Product_Info_Category")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Intellectual_Property")) ? " " : twDatum.get("Product_Info_Intellectual_Property")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_State")) ? " " : twDatum.get("Product_Info_State")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Add_Time")) ? " " : twDatum.get("Product_Info_Add_Time")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Delete_Time")) ? " " : twDatum.get("Product_Info_Delete_Time"));
                twDataList.add(dataStr);
            }
        }

        return twDataList;
    }

    /**
     * Maps 02017A rows to eleven fields, from Management_Partner_User_Id to Partner_Type_Name,
     * with ten separators between them. Each missing or empty value becomes a space, so the field
     * positions stay fixed.
     */
    private List cwData2017(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);

        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Management_Partner_User_Id")) ? " " : twDatum.get("Management_Partner_User_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Partner_User_Month")) ? " " : twDatum.get("Management_Partner_User_Month")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_Id")) ? " " : twDatum.get("Partner_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Partner_User_Add_Visit")) ? " " : twDatum.get("Management_Partner_User_Add_Visit")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Partner_User_Add_Regist")) ? " " : twDatum.get("Management_Partner_User_Add_Regist")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Partner_User_Add_Pay")) ? " " : twDatum.get("Management_Partner_User_Add_Pay")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Prov")) ? " " : twDatum.get("Prov")) + str +
                        (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " " : twDatum.get("Prov_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Type_Name")) ? " " : twDatum.get("Partner_Type_Name"));
                twDataList.add(dataStr);
            }
        }

        return twDataList;
    }

    /**
     * Eleven fields per line. Unlike cwData2017, there is no Partner_Info_Id or Partner_Type_Name;
     * the three ALL values follow the three Add values, and Prov_Name comes last.
     */
    private List cwData2016(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Management_User_Id")) ? " " : twDatum.get("Management_User_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_User_Month")) ? " " : twDatum.get("Management_User_Month")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_User_Add_Visit")) ? " " : twDatum.get("Management_User_Add_Visit")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_User_Add_Regist")) ? " " : twDatum.get("Management_User_Add_Regist")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_User_Add_Pay")) ? " " : twDatum.get("Management_User_Add_Pay")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_User_ALL_Visit")) ? " " : twDatum.get("Management_User_ALL_Visit")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_User_ALL_Regist")) ? " " : twDatum.get("Management_User_ALL_Regist")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_User_ALL_Pay")) ? " " : twDatum.get("Management_User_ALL_Pay")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " " : twDatum.get("Prov_Name"));
                twDataList.add(dataStr);
            }
        }
        return twDataList;
    }

    /**
     * Ten fields per line. Fee values such as Management_Partner_Settlement_Fee are copied as the
     * text the reader produced, with no number formatting or arithmetic.
     */
    private List cwData2015(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Id")) ? " " : twDatum.get("Management_Partner_Settlement_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Month")) ? " " : twDatum.get("Management_Partner_Settlement_Month")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_Id")) ? " " : twDatum.get("Partner_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Fee")) ? " " : twDatum.get("Management_Partner_Settlement_Fee")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " " : twDatum.get("Prov_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Type_Name")) ? " " : twDatum.get("Partner_Type_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Inner_Fee")) ? " " : twDatum.get("Management_Partner_Settlement_Inner_Fee")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Partner_Settlement_Out_Fee")) ? " " : twDatum.get("Management_Partner_Settlement_Out_Fee"));
                twDataList.add(dataStr);
            }
        }
        return twDataList;
    }

    /**
     * Nine fields per line: the settlement id and month, income and pay fees, commodity and
     * product ids, province name, then inner and out fees, each blank one replaced by a space.
     */
    private List cwData2014(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Management_Settlement_Id")) ? " " : twDatum.get("Management_Settlement_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Settlement_Month")) ? " " : twDatum.get("Management_Settlement_Month")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Settlement_Income_Fee")) ? " " : twDatum.get("Management_Settlement_Income_Fee")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Settlement_Pay_Fee")) ? " " : twDatum.get("Management_Settlement_Pay_Fee")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " " : twDatum.get("Prov_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Settlement_Inner_Fee")) ? " " : twDatum.get("Management_Settlement_Inner_Fee")) + str +
                        (StringUtils.isEmpty(twDatum.get("Management_Settlement_Out_Fee")) ? " " : twDatum.get("Management_Settlement_Out_Fee"));
                twDataList.add(dataStr);
            }
        }
        return twDataList;
    }

    /**
     * Fifteen fields per line, from User_Complaint_Id to City_Name. A missing complaint content
     * still occupies its slot as a single space, so City_Name stays the last field.
     */
    private List cwData2013(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("User_Complaint_Id")) ? " " : twDatum.get("User_Complaint_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Pay_Id")) ? " " : twDatum.get("User_Pay_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Visit_Product_Channel")) ? " " : twDatum.get("User_Visit_Product_Channel")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Visit_Product_Developer")) ? " " : twDatum.get("User_Visit_Product_Developer")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Complaint_Type")) ? " " : twDatum.get("User_Complaint_Type")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Complaint_Refund_Fee")) ? " " : twDatum.get("User_Complaint_Refund_Fee")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Complaint_Time")) ? " " : twDatum.get("User_Complaint_Time")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Complaint_Account")) ? " " : twDatum.get("User_Complaint_Account")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Complaint_Source")) ? " " : twDatum.get("User_Complaint_Source")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Complaint_Content")) ? " " : twDatum.get("User_Complaint_Content")) + str +
                        (StringUtils.isEmpty(twDatum.get("User_Complaint_State")) ? " " : twDatum.get("User_Complaint_State")) + str +
                        (StringUtils.isEmpty(twDatum.get("Prov_Name")) ? " " : twDatum.get("Prov_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("City_Name")) ? " " : twDatum.get("City_Name"));
                twDataList.add(dataStr);
            }
        }
        return twDataList;
    }

    /**
     * Eight fields per line, the fixed-rate id first and its start and end times last; the
     * empty-to-space rule keeps the count at eight.
     */
    private List cwData2007(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_Id")) ? " " : twDatum.get("Settlement_Fixed_Rate_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_Id")) ? " " : twDatum.get("Partner_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Settlement_Rate")) ? " " : twDatum.get("Settlement_Rate")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_Cost")) ? " " : twDatum.get("Settlement_Fixed_Rate_Cost")) + str +
                        (StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_State")) ? " " : twDatum.get("Settlement_Fixed_Rate_State")) + str +
                        (StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_Start_Time")) ? " " : twDatum.get("Settlement_Fixed_Rate_Start_Time")) + str +
                        (StringUtils.isEmpty(twDatum.get("Settlement_Fixed_Rate_End_Time")) ? " " : twDatum.get("Settlement_Fixed_Rate_End_Time"));
                twDataList.add(dataStr);
            }
        }

        return twDataList;
    }

    /**
     * Seven fields per line for the 02006A layout, in the order shown, joined the same way as the
     * other mappers.
     */
    private List cwData2006(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Settlement_Commodity_Partner_Connection_Id")) ? " " : twDatum.get("Settlement_Commodity_Partner_Connection_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_Id")) ? " " : twDatum.get("Partner_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Settlement_Type")) ? " " : twDatum.get("Settlement_Type")) + str +
                        (StringUtils.isEmpty(twDatum.get("Settlement_Commodity_Partner_Connection_State")) ? " " : twDatum.get("Settlement_Commodity_Partner_Connection_State")) + str +
                        (StringUtils.isEmpty(twDatum.get("Settlement_Commodity_Partner_Connection_Start_Time")) ? " " : twDatum.get("Settlement_Commodity_Partner_Connection_Start_Time")) + str +
                        (StringUtils.isEmpty(twDatum.get("Settlement_Commodity_Partner_Connection_End_Time")) ? " " : twDatum.get("Settlement_Commodity_Partner_Connection_End_Time"));
                twDataList.add(dataStr);
            }
        }

        return twDataList;
    }

    /**
     * Three fields per line. Partner_Type_Id "7", Partner_Type_Name "" and a missing
     * Partner_Info_Id give "7", separator, space, separator, space: a line of five characters.
     */
    private List cwData2005(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Partner_Type_Id")) ? " " : twDatum.get("Partner_Type_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Type_Name")) ? " " : twDatum.get("Partner_Type_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_Id")) ? " " : twDatum.get("Partner_Info_Id"));
                twDataList.add(dataStr);
            }
        }
        return twDataList;
    }

    /**
     * Six fields per line, from Partner_Info_Id to Partner_Info_End, with a space for each value
     * that is missing or empty.
     */
    private List cwData2004(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Partner_Info_Id")) ? " " : twDatum.get("Partner_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_Name")) ? " " : twDatum.get("Partner_Info_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_Tax_Number")) ? " " : twDatum.get("Partner_Info_Tax_Number")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_Type")) ? " " : twDatum.get("Partner_Info_Type")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_Start")) ? " " : twDatum.get("Partner_Info_Start")) + str +
                        (StringUtils.isEmpty(twDatum.get("Partner_Info_End")) ? " " : twDatum.get("Partner_Info_End"));
                twDataList.add(dataStr);
            }
        }
        return twDataList;
    }

    /**
     * Fifteen commodity fields per line, with the same keys and order as cqData2003, so the CW and
     * CQ commodity files share one layout.
     */
    private List cwData2003(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Commodity_Info_Id")) ? " " : twDatum.get("Commodity_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_Id")) ? " " : twDatum.get("PRM_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Name")) ? " " : twDatum.get("Commodity_Info_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Description")) ? " " : twDatum.get("Commodity_Info_Description")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Department")) ? " " : twDatum.get("Commodity_Info_Department")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Unit")) ? " " : twDatum.get("Commodity_Info_Unit")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Type")) ? " " : twDatum.get("Commodity_Info_Type")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Ordering_Interface")) ? " " : twDatum.get("Commodity_Info_Ordering_Interface")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Fee")) ? " " : twDatum.get("Commodity_Info_Fee")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Stock")) ? " " : twDatum.get("Commodity_Info_Stock")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Settlement_Type")) ? " " : twDatum.get("Commodity_Info_Settlement_Type")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_State")) ? " " : twDatum.get("Commodity_Info_State")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Add_Time")) ? " " : twDatum.get("Commodity_Info_Add_Time")) + str +
                        (StringUtils.isEmpty(twDatum.get("Commodity_Info_Delete_Time")) ? " " : twDatum.get("Commodity_Info_Delete_Time"));
                twDataList.add(dataStr);
            }
        }
        return twDataList;
    }

    /**
     * Fourteen product fields per line, the same keys and order as cqData2002, which the CQ and CH
     * product markers use.
     */
    private List cwData2002(List<LinkedHashMap<String,String>> data) {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0) {
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("Product_Info_Id")) ? " " : twDatum.get("Product_Info_Id")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Name")) ? " " : twDatum.get("Product_Info_Name")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Description")) ? " " : twDatum.get("Product_Info_Description")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Department")) ? " " : twDatum.get("Product_Info_Department")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Unit")) ? " " : twDatum.get("Product_Info_Unit")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Cooperation_Mode")) ? " " : twDatum.get("Product_Info_Cooperation_Mode")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Type")) ? " " : twDatum.get("Product_Info_Type")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_User_Target")) ? " " : twDatum.get("Product_Info_User_Target")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Cycle")) ? " " : twDatum.get("Product_Info_Cycle")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Category")) ? " " : twDatum.get("Product_Info_Category")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Intellectual_Property")) ? " " : twDatum.get("Product_Info_Intellectual_Property")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_State")) ? " " : twDatum.get("Product_Info_State")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Add_Time")) ? " " : twDatum.get("Product_Info_Add_Time")) + str +
                        (StringUtils.isEmpty(twDatum.get("Product_Info_Delete_Time")) ? " " : twDatum.get("Product_Info_Delete_Time"));
                twDataList.add(dataStr);
            }
        }

        return twDataList;
    }

    /**
     * Uploads one local file to dir under remotepath, named fileName, over a session that is
     * already logged in. Any failure, including a missing local file, is logged with the name and
     * swallowed, so the caller gets no signal.
     */
    public void uploadFtp(SftpUtil sftp, String zipPath, String dir, String fileName,String remotepath){
        try {
            InputStream is = new FileInputStream(zipPath);
            sftp.upload(remotepath,dir,fileName,is);
        } catch (Exception e) {
            logger.info("上传到ftp服务器发生错误========type:"+fileName+"============"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes each list entry as one line of the .txt file at filePath, then compresses that file
     * to zipPath through BZipUtils. Entries are cast to String, so the list must hold only
     * strings, as every mapper here returns. The platform charset and line separator are used:
     * three entries give three lines, each ending in the separator, and an empty list gives an
     * empty file that is still compressed.
     */
    public void exoprtZip(String filePath,String zipPath,List dataList) throws BusinessException {
        File file = new File(filePath);

        // Creates any missing parent folders of the .txt path, so the zipPath folder need not
        // exist beforehand.
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }

        String  line = System.getProperty("line.separator");
        FileWriter fileWriter = null;
        try{
            // Opening replaces any .txt left by an earlier pass under the same base name.
            fileWriter = new FileWriter(file);
            for(Object str:dataList){
                fileWriter.write((String)str);
                fileWriter.write(line);
            }
        }catch(IOException e){
            // Write errors are logged and thrown, as code 8000, so nothing partial is compressed.
            // A compression failure below is thrown the same way.
            logger.info("导出到本地发生错误======================="+e.getMessage());
            e.printStackTrace() ;
            throw new BusinessException("8000","导出到本地发生错误"+e.getMessage());
        } finally {
            try {
                // Closing flushes the buffered lines, which must be on disk before compression
                // reads the file; that is why compression comes after this finally.
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Logs the number of lines written and the .txt path for each exported file.
        logger.info("数据量:"+dataList.size()+"文件路径"+filePath);

        try {
            // Reads the closed .txt and writes the compressed output at zipPath. Any exception,
            // checked or not, becomes BusinessException 8000 with a fixed message, and its cause
            // appears only in the printed stack trace.
            BZipUtils.compress(file,zipPath,true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("8000","文件压缩失败");
        }


    }

    /**
     * Public, unlike the other mappers, but built the same way: eleven PRM_Info keys in order,
     * with a space for each missing or empty one. A row where only PRM_Info_Id is "X1" gives "X1"
     * plus ten separator-and-space pairs, 22 characters in all.
     */
    public List cwData2001(List<LinkedHashMap<String,String>> data) throws BusinessException {
        List<String> twDataList = new ArrayList<>();
        byte b[] = new byte[1];
        b[0] = 0x1;
        String str = new String(b);
        if(data!=null && data.size()>0){
            for(LinkedHashMap<String, String> twDatum : data) {
                String dataStr = (StringUtils.isEmpty(twDatum.get("PRM_Info_Id"))?" ":twDatum.get("PRM_Info_Id"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_SP_Id"))?" ":twDatum.get("PRM_Info_SP_Id"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_SP_Name"))?" ":twDatum.get("PRM_Info_SP_Name"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_CP_Id"))?" ":twDatum.get("PRM_Info_CP_Id"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_CP_Name"))?" ":twDatum.get("PRM_Info_CP_Name"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_Business_Type_Id"))?" ":twDatum.get("PRM_Info_Business_Type_Id"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_Business_Type_Name"))?" ":twDatum.get("PRM_Info_Business_Type_Name"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_Business_Id"))?" ":twDatum.get("PRM_Info_Business_Id"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_Product_Id"))?" ":twDatum.get("PRM_Info_Product_Id"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_Product_Name"))?" ":twDatum.get("PRM_Info_Product_Name"))+str+
                        (StringUtils.isEmpty(twDatum.get("PRM_Info_Product_Fee"))?" ":twDatum.get("PRM_Info_Product_Fee"));
                twDataList.add(dataStr);
            }
        }

        return twDataList;
    }
}
