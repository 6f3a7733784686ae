/*
 * Reconciles a channel's daily order file with stored orders over SFTP and answers it with a reply
 * file. parseFiles connects and gathers yesterday's REQ file plus the files of bills the DAO
 * reports as failed. For each file it downloads it, parses it with parseRequest, stores the valid
 * records through CheckOrderDao, compares them, then writes a CRLF reply with writefile and
 * uploads it. Each handled file, and a missing REQ file, yields one PointsBill with counts and
 * status, and the finally block logs and stores them all, even after an error. The constructor
 * with arguments supplies the connection and path settings that parseFiles reads.
 */
package com.meltano.process.service.ftpService;

import com.alibaba.fastjson.JSON;
import com.meltano.process.bean.ftpBean.CheckResponse;
import com.meltano.process.bean.ftpBean.PointsBill;
import com.meltano.process.dao.ftpDao.CheckOrderDao;
import com.meltano.process.util.EncodeUtils;
import com.meltano.process.util.Sftp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class CheckAccountService {
    private static Logger logger = Logger.getLogger(CheckAccountService.class);

    /**
     * Named log category "checkaccount": it receives the JSON of each batch of bills from
     * parseFiles and the messages from parseRequest.
     */
    private static Logger checkaccountlogger = Logger.getLogger("checkaccount");

    private static final String FILE_PATH_SEPARATOR = "/";
    /**
     * Exchanged names are this prefix + channel + "_" + a yyyyMMdd day + ".REQ" for downloads or
     * ".RSP" for replies.
     */
    private static final String FTP_FILE_NAME = "JFSC_ZC_";
    private String channel;

    /**
     * Created anew by each parseFiles call and disconnected in its finally block.
     */
    private Sftp ftpUtil;
    private String host;
    private int    port;
    private String user;
    private String pwd;
    private boolean isPassive;
    private String localPath;
    private String remoteDownPath;
    private String remoteUploadPath;
    private String type;

    public void parseFiles(){
        List<CheckResponse> defaultresponse = new ArrayList<>();
        int requestcount = 0;
        int diffsize = 0;
        int successSize = 0;
        int failsize = 0;
        List<PointsBill> pointsBillList = new ArrayList<>();
        ftpUtil = new Sftp();
        try {
            ftpUtil.connect(host, port, user, pwd);
            logger.info("连接成功");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Moves the formatter's own calendar back one day, so yesterday is the previous day's
            // yyyyMMdd; add rolls months and years, so a run on the first of a month yields the
            // last day of the month before.
            Calendar cal = simpleDateFormat.getCalendar();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            String yesterday = simpleDateFormat.format(cal.getTime());
            ftpUtil.cd(remoteDownPath);
            //分别获取下载的REQ文件及已失败入库表中需重新进行对账的文件
            String billfile = FTP_FILE_NAME + channel  + "_"+yesterday +".REQ";

            // The listing for yesterday's expected name supplies this run's REQ files; ftpFiles is
            // kept apart from ftpfileList because only it decides the missing-file case below.
            List<String> ftpFiles = ftpUtil.ls(billfile);
            String outname = FTP_FILE_NAME + channel  + "_"+yesterday +".RSP";
            System.out.println(ftpFiles);
            List<String> ftpfileList = new ArrayList<>();
            if(ftpFiles != null && ftpFiles.size() > 0){
                for (String file : ftpFiles){
                    ftpfileList.add(file);
                }
            }
            // Failed bills are retried: each one's loadbillfile is listed again, and only its
            // first match, if any, joins the work list.
            List<PointsBill> pointsBills = CheckOrderDao.getInstance().queryFail();
            if(pointsBills != null && pointsBills.size() > 0){
                for (PointsBill pointsBill : pointsBills){
                    System.out.println(pointsBill.getLoadbillfile());
                    List<String> files = ftpUtil.ls(pointsBill.getLoadbillfile());
                    if(files != null && files.size() > 0){
                        ftpfileList.add(files.get(0));
                    }
                }
            }

            //如果获取文件为空
            if(ftpFiles == null || ftpFiles.size() <= 0){
                // Without yesterday's REQ file, an F001 reply is still written and uploaded under
                // yesterday's RSP name with head "0|0|0", since every counter is still zero, and a
                // bill with status "2" is recorded; retried files below are processed regardless.
                logger.error(new Date() + "_" + host + " ftp file count is " + (ftpFiles == null ? 0 : ftpFiles.size()));
                PointsBill bill = new PointsBill();
                bill.setBillstatus("2");
                bill.setChannel(channel);
                bill.setErrorcode("F001");
                bill.setErrorinfo("在对账时间未能获取到积分商城上传的文件");
                failsize = 0;
                bill.setLoadpath(remoteDownPath);
                bill.setLoadbillfile(billfile);
                bill.setLoadresfile(outname);
                bill.setUploadpath(remoteUploadPath);
                CheckResponse response = new CheckResponse();
                response.setCode("F001");
                defaultresponse.add(response);

                //按照上述规则生成应答文件
                String head = successSize + "|" + diffsize + "|" + failsize;
                //写入RSP文件
                String localwritename = localPath + "/" + outname;
                localwritename = writefile(localwritename,head,defaultresponse);
                //将RSP文件上传
                ftpUtil.upLoadFile(localwritename,remoteUploadPath);
                bill.setResultdate(format.format(new Date()));
                pointsBillList.add(bill);
            }

            // With nothing to process, the connection is closed here; the loop then runs zero
            // times and the finally block calls disconnect again, swallowing any error.
            if(ftpfileList == null || ftpfileList.size() <= 0){
                ftpUtil.disconnect();
            }
            //循环对账文件
            for (String ftpfilename : ftpfileList){
                // Counters and the reply list are reset per file, so each RSP head and bill
                // describe only that file.
                failsize = 0;
                successSize = 0;
                diffsize = 0;
                requestcount = 0;
                List<CheckResponse> responseResult = new ArrayList<>();
                PointsBill bill = new PointsBill();
                bill.setBillstatus("2");
                bill.setChannel(channel);
                bill.setLoadpath(remoteDownPath);
                bill.setLoadbillfile(ftpfilename);
                bill.setUploadpath(remoteUploadPath);

                File localFile = new File(localPath + "/"+ftpfilename);
                ftpUtil.download(remoteDownPath, ftpfilename, localFile);
                bill.setLoaddate(format.format(new Date()));
                String fileName = localPath + "/" + localFile.getName();

                logger.info("已下载对账文件至本地："+fileName);
                //解析下载下来的文件
                List<CheckResponse> requests = new ArrayList<>();
                try {
                        // A parse exception leaves requests empty, so the file gets a single F001
                        // reply and zero counts; a null return, for a missing file, also skips the
                        // block below.
                        requests = parseRequest(fileName);
                }catch (Exception e){
                    bill.setErrorcode("F001");
                    bill.setErrorinfo("文件解析错误");
                    CheckResponse response = new CheckResponse();
                    response.setCode("F001");
                    responseResult.add(response);
                }
                if(requests != null && requests.size() > 0) {
                    requestcount = requests.size();
                    failsize = 0;
                    for (CheckResponse requesta : requests) {
                        // parseRequest returns a lone F002 entry when the encoding check fails; it
                        // is echoed in the reply and marks the bill but adds to no counter.
                        if(requesta.getCode() != null && requesta.getCode().equals("F002")){
                            bill.setErrorcode("F002");
                            bill.setErrorinfo("文件编码错误");
                            responseResult.add(requesta);
                        }
                        // F100 marks a malformed header or record line; each one is echoed and
                        // counted as a failure.
                        if (requesta.getCode() != null && requesta.getCode().equals("F100")) {
                            failsize = failsize + 1;
                            responseResult.add(requesta);
                        }
                    }
                    // Drops every entry equal to one already reported, so only records with
                    // neither code go on to storage.
                    requests.removeAll(responseResult);
                    // Only when a valid record remains is the bill marked "0" and successSize read
                    // for the file's day; otherwise the bill keeps status "2" and a success count
                    // of zero.
                    if (requests != null && requests.size() > 0) {
                        //把记录解析入库
                        CheckOrderDao.getInstance().intoRequest(requests);
                        // Takes the text between the path's last '_' and ".REQ": for
                        // .../JFSC_ZC_<channel>_<yyyyMMdd>.REQ that is the day, which selects the
                        // stored records compared and counted below.
                        String time = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.indexOf(".REQ"));
                        CheckResponse requestTime = new CheckResponse();
                        requestTime.setOrderTime(time);
                        //查询入库的记录
                        List<CheckResponse> responses = CheckOrderDao.getInstance().compare(requestTime);
                        if (responses != null && responses.size() > 0) {
                            responseResult.addAll(responses);
                            List<CheckResponse> successF105 = new ArrayList<>();
                            //与库内记录比对以生成应答状态码
                            for (CheckResponse response : responses) {
                                response.setChannel(channel);
                                // An F104 result whose order status is "3" becomes F105 and is
                                // then removed from both lists, so it shows up neither in the
                                // reply nor among the differences.
                                if(response.getCode().equals("F104") && response.getOrderStatus().equals("3")){
                                    response.setCode("F105");
                                    successF105.add(response);
                                }
                            }
                            // What remains in responses after this is the difference set; its size
                            // becomes diffsize and its entries go to intoBillErrror.
                            responseResult.removeAll(successF105);
                            responses.removeAll(successF105);

                            //将差异数据入差异表
                            diffsize = responses.size();
                            //差异记录入误单
                            CheckOrderDao.getInstance().intoBillErrror(responses);

                        }
                        //更新对账状态为对账已完成
                        bill.setBillstatus("0");

                        //获取下发成功的指令数量
                        successSize = CheckOrderDao.getInstance().successCount(time);

                    }
                }

                //生成本地应答文件
                String writefilename = ftpfilename.replace("REQ","RSP");
                // writefilename swaps every "REQ" in the remote name for "RSP", so the reply keeps
                // the request's name with the new extension.
                String localwritename = localPath+"/"+writefilename;
                String remotewritename = remoteUploadPath + "/" + writefilename;



                //按照上述规则生成应答文件
                int errorsize = failsize + diffsize;
                // The error count is malformed lines plus differences: with 2 F100 lines and 3
                // compare results, one of which became F105, diffsize is 2, errorsize is 4 and the
                // head reads S|2|4 for S successes.
                String head = successSize + "|" + diffsize + "|" + errorsize;
                bill.setCounts(requestcount);
                bill.setSuccesscounts(successSize);
                bill.setDiffcounts(diffsize);
                bill.setErrorcounts(errorsize);

                //写入RSP文件
                localwritename = writefile(localwritename,head,responseResult);
                bill.setLoadresfile(writefilename);
                //将RSP文件上传
                ftpUtil.upLoadFile(localwritename,remoteUploadPath);
                bill.setResultdate(format.format(new Date()));
                pointsBillList.add(bill);
            }

        } catch (Exception e) {
            // Any exception ends the loop, so later files are neither processed nor billed; bills
            // already built are still stored by the finally block.
            logger.error(e.getMessage(), e);
        } finally {
            // Bills are logged as JSON and stored even after an error. A failure to store them is
            // logged; one to disconnect is swallowed.
            try {
                checkaccountlogger.info(JSON.toJSON(pointsBillList));
                CheckOrderDao.getInstance().intoBill(pointsBillList);
            }catch (Exception e){
                logger.error(e.getMessage(), e);
            }
            try {
                ftpUtil.disconnect();
            }catch (Exception e){

            }
        }

    }

    /**
     *
     * 解析REQ文件
     *
     * @param pathname 文件路径 以"/"分隔
     * @return list 记录集合
     */
    public List<CheckResponse> parseRequest(String pathname){
        List<CheckResponse> responses = new ArrayList<>();
        // A null path or a missing file returns null rather than a list; parseFiles treats that
        // like an empty file.
        if (pathname == null) {
            checkaccountlogger.info("文件名不能为空");
            return null;
        }
        File file = new File(pathname);
        if (!file.exists()) {
            checkaccountlogger.info(pathname+"文件不存在");
            return null;
        }
        try {
            String encode = EncodeUtils.getEncode(pathname);
            // Only the exact name "UTF-8" from EncodeUtils passes; any other result, or an
            // exception during detection, gives a one-entry F002 list with an empty result, and no
            // line is read.
            if(!encode.equals("UTF-8")) {
                CheckResponse response = new CheckResponse();
                response.setCode("F002");
                response.setResult("");
                responses.add(response);
                return responses;
            }
        }catch (Exception e){
            checkaccountlogger.info("文件检测编码出错!"+e);
            CheckResponse response = new CheckResponse();
            response.setCode("F002");
            response.setResult("");
            responses.add(response);
            return responses;
        }
        BufferedReader br  = null;
        InputStreamReader reader = null;
        try {
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+file.getName());
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            br = new BufferedReader(reader);
            int t1 = 0;
            int t2 = 0;
            String line = br.readLine();
            // The first line is the header and must split into exactly three '|' fields, or an
            // F100 entry is added; the body is still read. An empty or missing first line gives an
            // empty list.
            if (line != null && !"".equals(line)) {
                String[] heads = line.split("\\|");
                if (heads.length != 3) {
                    CheckResponse response = new CheckResponse();
                    response.setCode("F100");
                    response.setResult("0");
                    responses.add(response);
                }
                line = br.readLine();
                int size = 0;
                // Reading stops at end of file or at the first empty line, so lines after a blank
                // line are ignored; each line read yields one entry.
                while (line != null && !"".equals(line)) {
                    CheckResponse response = new CheckResponse();
                    line = trim(line);
                    // Java's \s does not match U+00A0, so trim leaves non-breaking spaces, and
                    // this removes them everywhere in the line, inside fields too.
                    line = line.replaceAll("\\u00A0","");
                    // Limit 7 keeps any further '|' in the last field: "a|b|c|d|e|f|g|h" gives
                    // finish time "g|h"; fewer than seven fields gives F100 with result "0".
                    String[] vals = line.split("\\|", 7);
                    if (vals.length != 7) {
                        response.setCode("F100");
                        response.setResult("0");
                    } else {
                        response.setOrderNo(vals[0]);
                        response.setOrderId(vals[1]);
                        response.setOrderTime(vals[2]);
                        response.setGoodsCode(vals[3]);
                        response.setOrderStatus(vals[4]);
                        response.setAccount(vals[5]);
                        response.setFinishTime(vals[6]);
                    }
                    size += 1;
                    responses.add(response);
                    line = br.readLine();
                }

            }
            reader.close();
            br.close();
        } catch (Exception e) {
            // Read errors are rethrown unchecked; parseFiles catches them and answers F001.
            throw new IllegalStateException(e);
        }   finally {
                try {
                    reader.close();
                    br.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
        }
        return responses;
    }



    /**
     * Null or empty input gives "". Spaces, full-width spaces and other whitespace are stripped at
     * both ends; a '*' or an empty last field's '|' stays.
     */
    public static String trim(String s) {
        String result = "";
        if (null != s && !"".equals(s)) {
            result = s.replaceAll("^[　 \\s]*", "").replaceAll("[　 \\s]*$", "");
        }
        return result;
    }


    /**
     * Overwrites the file with the head, then one toString line per response, all ending in CRLF.
     * Returns the given name, or throws if writing failed.
     */
    public String writefile(String filename,String head,List<CheckResponse> responses){
        BufferedWriter out = null ;
        int line = 0;
        try {
            File writename = new File(filename);
            // Missing parent directories are created, so a new localPath works.
            if(!writename.getParentFile().exists()){
                writename.getParentFile().mkdirs();
            }
            if(!writename.exists()) {
                writename.createNewFile(); // 创建新文件
            }
            // FileWriter truncates any existing file and encodes with the platform default
            // charset.
            out = new BufferedWriter(new FileWriter(writename));
            out.write(head + "\r\n");
            if(responses != null && responses.size() > 0){
                for (CheckResponse checkResponse : responses){
                    line++;
                    out.write(checkResponse.toString() + "\r\n"); // \r\n即为换行
                    if(line >= 1000) {
                        out.flush();//每1000条数据写入一次
                        line = 0;
                    }
                }
            }
        }catch (IOException e) {
            throw new UncheckedIOException(e);
        }finally {
            try {
                out.flush();
                out.close(); // 最后记得关闭文件
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return filename;
    }

    public CheckAccountService(){

    }

    /**
     * parseFiles needs every value set here; the no-argument constructor leaves them unset, which
     * suits parseRequest and writefile because neither reads a field.
     */
    public CheckAccountService(String host, int port, String user, String pwd,  boolean isPassive,String localPath, String remoteDownPath,String remoteUploadPath,String channel){
        this.host = host;
        this.port = port;
        this.user = user;
        this.pwd = pwd;
        this.isPassive = isPassive;
        this.localPath = localPath;
        this.remoteDownPath = remoteDownPath;
        this.remoteUploadPath = remoteUploadPath;
        this.channel = channel;

    }
    /**
     * Parses one local REQ file with a no-argument instance and prints the entries; nothing is
     * connected or stored.
     */
    public static void main(String [] args) throws Exception{
        String filename = "F:\\kc-dq-work\\JFSC_ZC_ZXcsdepart_20190806(2).REQ";
        CheckResponse requests = new CheckResponse();
        List<CheckResponse> responses = new ArrayList<>();
        CheckAccountService checkAccountService= new CheckAccountService();
        List<CheckResponse> requests1 = new ArrayList<>();
        requests1 = checkAccountService.parseRequest(filename);
        System.out.println(requests1);


    }

}
