/*
 * Pulls every file from a remote FTP directory, removes each from the server once downloaded,
 * gunzips ".gz" files, and loads the records into the database through TransferDao. parseFiles
 * drives the loop with the connection settings stored by the constructor. XML files go through
 * getAssets, which uses a SAX ListHandler to build NP_INFO objects. Other files go through
 * parseRequest, which reads comma-separated lines. After a successful load the local file is
 * removed with deleteFile, and a file that took over five minutes causes the FTP session to be
 * reopened before the next one.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.NP_INFO;
import com.meltano.process.dao.ftpDao.TransferDao;
import com.meltano.process.util.EncodeUtils;
import com.meltano.process.util.GzUtil;
import com.meltano.process.util.UTF8FtpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;
import org.frameworkset.util.ResourceUtils;

public class TransferService {
    private static Logger logger = Logger.getLogger(TransferService.class);
    private static Logger transferlogger = Logger.getLogger("transfer");
    private static final String FILE_PATH_SEPARATOR = "/";
    private static final String FTP_FILE_NAME = "*";

    private UTF8FtpUtil ftpUtil;
    private GzUtil gzUtil;

    private String host;
    private int port;
    private String user;
    private String pwd;
    private boolean isPassive;
    private String localTransferPath;
    private String remoteTransferPath;


    /**
     * A fresh UTF8FtpUtil is built on each call, so the ftpUtil field holds a session only for one
     * run. Any exception from connecting or listing is logged and ends the whole run, and the
     * finally block disconnects regardless, swallowing errors from the disconnect.
     */
    public void parseFiles(){
        ftpUtil = new UTF8FtpUtil();
        FTPFile[] ftpFiles ;
        try{
            ftpUtil.connect(host,port,user,pwd,isPassive);
            logger.info("连接成功");
            ftpUtil.ls(this.remoteTransferPath);
            ftpFiles = ftpUtil.list(FTP_FILE_NAME);
            System.out.println(ftpFiles);
            FTPFile[] nfiles = ftpFiles.clone();

            // An empty listing disconnects here and skips the loop; the finally block then calls
            // disconnect a second time.
            if(nfiles.length <=0){
                ftpUtil.disconnect();
            }
            if(ftpFiles.length > 0){
                for(FTPFile ftpFile:nfiles){
                    long times = System.currentTimeMillis();
                    File localFile = new File(this.localTransferPath+"/"+ftpFile.getName());
                    ftpUtil.download(ftpFile.getName(),localFile);
                    transferlogger.info(ftpFile.getName()+"文件下载成功");
                    // The remote copy is deleted right after download and before any parsing, so a
                    // later unzip or load failure leaves the data only in localTransferPath.
                    ftpUtil.delete(ftpFile.getName());
                    String fileName = this.localTransferPath+"/"+localFile.getName();
                    if (fileName.endsWith(".gz")){//解压
                        gzUtil=new GzUtil();
                        try{
                            // The returned name replaces fileName, so the extension checks below
                            // test that name rather than the ".gz" one.
                            fileName=gzUtil.doUncompressFile(fileName);
                        }
                        catch (Exception e){
                            transferlogger.error(fileName+"201文件异常解压失败");
                            // On unzip failure the file is skipped, and so is the five-minute
                            // reconnect check at the end of the loop body.
                            continue;
                        }
                    }
                    transferlogger.info(fileName);
                    if (fileName.endsWith(".xml") || fileName.endsWith(".XML")){//xml文件入库
                        // A null result means the parse threw. An empty list still counts as
                        // loaded, and the local file is deleted.
                        List<NP_INFO> assets = getAssets(fileName,"NP_INFO");
                        if (assets != null){
                            if (assets.size() > 0){
                                TransferDao.getInstance().intoTransfer(assets);
                            }
                            transferlogger.info(fileName+"入库成功");
                            deleteFile(fileName);
                        }else {
                            transferlogger.error(fileName+"文件解析失败");
                        }
                    }else {//txt文件入库
                        try {
                            // parseRequest reports failure only by throwing RuntimeException. Its
                            // early returns for a missing file or a non-UTF-8 encoding come back
                            // normally, so such files are logged as loaded and deleted.
                            parseRequest(fileName);
                            transferlogger.info(fileName+"入库成功");
                            deleteFile(fileName);
                        }catch (RuntimeException e){
                            transferlogger.error(fileName+"入库失败", e);
                        }
                    }
                    // The session is reset when this file took over 300000 ms (5*60*1000). The ls
                    // is repeated so that later downloads and deletes, which use bare names,
                    // resolve against remoteTransferPath again.
                    if(System.currentTimeMillis() - times >5*60*1000){
                        ftpUtil.disconnect();
                        ftpUtil.connect(host,port,user,pwd,isPassive);
                        logger.info("连接成功");
                        ftpUtil.ls(this.remoteTransferPath);
                    }
                }
            }
        }catch (Exception e){
            logger.error(e.getMessage(),e);
        }finally {
            try{
                ftpUtil.disconnect();
            }catch (Exception e1){

            }
        }
    }

    /**
     * Reads a UTF-8 text file whose first line is a header and whose following lines are 12-field
     * comma records, turning each record into an NP_INFO. Records are written through TransferDao
     * in batches of at most 200000. Reading stops at the first empty line or at end of file. Files
     * not detected as UTF-8 are left unread.
     */
    public static void parseRequest(String pathname) {
        int allsize = 0;
        List<NP_INFO> responses = new ArrayList<NP_INFO>();
        if (pathname == null) {
            logger.info("文件名不能为空");
            return;
        }
        File file = new File(pathname);
        if (!file.exists()) {
            logger.info(pathname+"文件不存在");
            return;
        }
        try {
            String encode = EncodeUtils.getEncode(pathname);
            if (!encode.equals("UTF-8")) {
                new NP_INFO();
                return;
            }
        }
        catch (Exception e){
            logger.info("文件检测编码出错!"+e);
            return;
        }
        InputStreamReader reader = null;
        BufferedReader br = null;
        try {
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+file.getName());

            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            br = new BufferedReader(reader);
            String line ;
            int t1 = 0;
            int t2 = 0;

            line = br.readLine();

            String heads = null;
            // The header line is kept and logged as the total row count, but it is never compared
            // with the number of records read.
            if (line != null  && !"".equals(line)) {//要提取的数据行
                heads = line;
                logger.info("总计数据行数："+line);
                line = br.readLine();
                int size = 0;
                while (line != null && !"".equals(line)) {
                    NP_INFO response = new NP_INFO();
                    // trim strips leading and trailing padding, then every U+00A0 no-break space
                    // anywhere in the line is removed.
                    line = trim(line).replaceAll("\\u00A0", "");
                    // The limit of 12 makes the last field keep any further commas, so lines with
                    // more fields still pass. A line with fewer fields logs a format message, yet
                    // an NP_INFO carrying only HOME_NET is still added.
                    String[] vals = line.split(",", 12);
                    if (vals.length != 12) {
                        logger.info("文档格式异常");
                    }else {
                        response.setOPERATE_TYPE(vals[0]);
                        response.setSERVICE_NUM(vals[1]);
                        // The prefixes 003, 002 and 001 of the port-in and port-out codes map to
                        // three carrier labels. Any other prefix leaves the field unset.
                        if (vals[2].startsWith("003")){
                            response.setPORT_IN_ID("联通");
                        }else if (vals[2].startsWith("002")){
                            response.setPORT_IN_ID("移动");
                        }else if (vals[2].startsWith("001")){
                            response.setPORT_IN_ID("电信");
                        }
                        if (vals[3].startsWith("003")){
                            response.setPORT_OUT_ID("联通");
                        }else if (vals[3].startsWith("002")){
                            response.setPORT_OUT_ID("移动");
                        }else if (vals[3].startsWith("001")){
                            response.setPORT_OUT_ID("电信");
                        }
                        response.setHOME_NET(vals[4]);
                        response.setSERVICE_TYPE(vals[5]);
                        response.setNET_TYPE(vals[6]);
                        response.setREGION_CODE(vals[7]);
                        response.setPROVINCE_CODE(vals[8]);
                        response.setCITY_CODE(vals[9]);
                        response.setACTIVE_TIME(vals[10]);
                        response.setINACTIVE_TIME(vals[11]);
                    }
                    size++;
                    // HOME_NET from vals[4] is overwritten here. It becomes "1" if the port-in
                    // label is the 003 one, otherwise "0" if the port-out label is, otherwise "2".
                    // For example, vals[2]="002…" and vals[3]="003…" give "0".
                    if ("联通".equals(response.getPORT_IN_ID())){
                        response.setHOME_NET("1");
                    }else if ("联通".equals(response.getPORT_OUT_ID())){
                        response.setHOME_NET("0");
                    }else {
                        response.setHOME_NET("2");
                    }
                    responses.add(response);
                    // The 200000 flush bounds memory. For example, 450000 records give flushes of
                    // 200000 and 200000 here, then a final 50000 after the loop, with allsize
                    // ending at 450000.
                    if (responses.size()>=200000){
                        allsize += responses.size();
                        TransferDao.getInstance().intoTransfer(responses);
                        responses.clear();
                    }
                    line = br.readLine();
                }
            }
            if (responses != null  && responses.size() > 0 ) {
                allsize += responses.size();
                TransferDao.getInstance().intoTransfer(responses);
            }
            transferlogger.info("携号转网入库成功数量"+allsize);
            reader.close();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }finally {
            try {
                reader.close();
                br.close();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     * The character class also contains '*' and '|', so these are stripped from both ends along
     * with whitespace and full-width spaces. For example, " *a,b| " becomes "a,b". Null or empty
     * input gives "".
     */
    public static String trim(String s) {
        String result = "";
        if (null != s && !"".equals(s)) {
            result = s.replaceAll("^[　*| *| *|\\s*]*", "").replaceAll("[　*| *| *|\\s*]*$", "");
        }
        return result;
    }


    /**
     * The stored values are reused by every connect and reconnect in parseFiles. localTransferPath
     * is joined to remote file names with "/".
     */
    public TransferService(String host,
                           int port,
                           String user,
                           String pwd,
                           boolean isPassive,
                           String localTransferPath,
                           String remoteTransferPath){
        this.host = host;
        this.port = port;
        this.user = user;
        this.pwd = pwd;
        this.isPassive = isPassive;
        this.localTransferPath = localTransferPath;
        this.remoteTransferPath = remoteTransferPath;
    }

    //删除单个文件
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Parses the file with SAX, with external general and parameter entities and external DTD
     * loading switched off. It passes nodeName to ListHandler and returns that handler's
     * getassets() result. Any exception, including a missing file, yields null rather than an
     * empty list.
     */
    public static List<NP_INFO> getAssets(String filename,String nodeName){

        List<NP_INFO> assetList = null;
        try {
            File file = ResourceUtils.getFile(filename);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 不解析外部实体
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = spf.newSAXParser();
            ListHandler handler = new ListHandler(nodeName);
            parser.parse(new FileInputStream(file), handler);
            assetList = handler.getassets();
        } catch (Exception e) {
            return null;
        }
        return assetList;
    }


    /**
     * For a manual run, this unpacks a fixed local ".gz" file and feeds the result to
     * parseRequest. If unpacking fails, the original ".gz" name is still passed on.
     */
    public static void main(String[] args) {
         String fileName = "F:\\testgit1\\active-porcessclass\\C_I_99_BSDMCB_NPI_09_2021011718_0001_A_1_5510.gz";
        if (fileName.endsWith(".gz")){//解压
            GzUtil gzUtil = new GzUtil();
            try{
                fileName=gzUtil.doUncompressFile(fileName);
            }catch (Exception e){
                System.out.println(fileName+"201文件异常解压失败");
            }
        }
        System.out.println(fileName);
        parseRequest(fileName);
    }

}
