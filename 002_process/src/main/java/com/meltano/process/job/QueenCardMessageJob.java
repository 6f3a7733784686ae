/*
 * Monthly Quartz job that builds a spreadsheet of phone numbers with their provinces, uploads it
 * over FTP and mails it as an attachment. execute loads the FTP settings from a classpath
 * properties file into instance fields, then takes the rows from getKafkaQueenCardMsg. It keeps
 * only the numbers that pass qryEcb, writes them with creatExcel to a dated .xls file under
 * localPath, uploads that file and passes the same name to sendEmail. Each stage catches and logs
 * its own failure, so the upload and the mail are still attempted after an earlier stage fails.
 */
package com.meltano.process.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meltano.process.bean.QueenCardBean;
import com.meltano.process.exception.BusinessException;
import com.meltano.process.util.FtpUtil;
import com.meltano.process.util.QueenCardMailattUtil;
import com.meltano.process.util.URLUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/*
 * 
 * @PersistJobDataAfterExecution:
 * 每次调用execute()后，更新JobDetail中的JobDataMap数据
 * @DisallowConcurrentExecution:
 * 该标记表明，该方法要以同步的方式去实现对方法中数据的存取，即同时只能调用一个方法
 * 
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class QueenCardMessageJob implements Job {

    /**
     * Connection settings and directories, filled by execute on every run; creatExcel, the upload
     * and sendEmail all read localPath from here, so execute must load them first.
     */
    private String ip;
    private String port;
    private String userName;
    private String pwd;
    private String localPath;
    private String remotePath;
    private String type;
    private static Logger log = Logger.getLogger(QueenCardMessageJob.class);

    /**
     * Runs one pass outside the scheduler; execute never reads its context, so null is accepted.
     */
    public static void main(String[] args) throws JobExecutionException {
        new QueenCardMessageJob().execute(null);

    }

    /**
     * Calls the HTTP endpoint stored under ecbUrl, passing the number as userid and a timeout read
     * from ecbTimeout. The method returns normally only when resultCode is "0" or "10003". Any
     * other code throws BusinessException: 9016 when errorInfo contains the arrears text,
     * otherwise 9017. NumberUtils.toInt yields 0 for a missing or non-numeric timeout. Transport
     * errors and a null reply are also wrapped as 9017, so callers see only BusinessException from
     * the check itself.
     */
    private void qryEcb(String userid) throws Exception {
        String result = null;
        try {
            result = URLUtil.get(
                    getValue("ecbUrl") + "?userid=" + userid + "&cpid=queenCard&spid=0000",
                    NumberUtils.toInt(getValue("ecbTimeout")));
        } catch (Exception e) {
            throw new BusinessException("9017", "查询是否欠费出现异常，" + e.getMessage());
        }
        if (result == null) {
            throw new BusinessException("9017", "查询是否欠费失败，返回信息为空");
        }
        log.info("三户查询结果=>" + result);
        JSONObject obj = JSON.parseObject(result);
        // Codes are compared as strings, so a success code must arrive as a JSON string to match.
        if (!"0".equals(obj.get("resultCode")) && !"10003".equals(obj.get("resultCode"))) {
            String errorInfo = obj.get("errorInfo").toString();
            if (errorInfo.contains("欠费")) {
                throw new BusinessException("9016", "手机号码欠费");
            }
            throw new BusinessException("9017", "系统繁忙，请稍后再试");
        }
    }

    /**
     * 
     * 功能描述 根据key获取配置表的值，
     * 
     * @return String
     */
    public String getValue(String name) throws SQLException {
        System.out.println("查询数据库");
        String sql = "select value from TB_DICTIONRY_INFO where name = ?";
        return SQLExecutor.queryFieldWithDBName("net3g", sql, new Object[] { name });
    }

    /**
     * 获取kafka队列的手机号
     * 
     * @return
     */
    public List<QueenCardBean> getKafkaQueenCardMsg() {
        // The first seven characters of each number are matched against CALLERHEAD to find a
        // province; Oracle treats a SUBSTR start of 0 as 1. Only numbers in the whitelist table
        // are kept, and two provinces are excluded. A number with no matching prefix is dropped as
        // well, because its null province fails the NOT IN test. GROUP BY collapses repeated log
        // rows into one row per number and province.
        String sql = "SELECT \n" +
                " A.SERIALNUMBER,\n" +
                " B.PROVINCE \n" +
                "FROM NET3G.TL_KAFKA_QUEENCARD_LOG A LEFT JOIN NET3G.TB_CALLER_AREACODE B \n" +
                "ON SUBSTR(A.SERIALNUMBER,0,7)=B.CALLERHEAD \n" +
                "WHERE B.PROVINCE NOT IN('北京','湖南') \n" +
                "AND A.SERIALNUMBER IN ( select userid from TD_WHITE_QUNENN_ONE_LIST  )\n" +
                "GROUP BY A.SERIALNUMBER,B.PROVINCE\n" +
                "ORDER BY A.SERIALNUMBER";
        PreparedDBUtil pdb = new PreparedDBUtil();
        try {
            log.info("女王卡每月信息采集JOB启动111");
            pdb.preparedSelect("net3g", sql);
            log.info("女王卡每月信息采集JOB启动222");
            // Result columns are mapped by name onto QueenCardBean fields.
            List<QueenCardBean> list = pdb.executePreparedForList(QueenCardBean.class);
            log.info("女王卡每月信息采集JOB启动333");
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            log.info("查询kafka数据失败" + e.getMessage());
        }
        return null;

    }

    /**
     * Writes a header row, then one data row per bean, and returns only the file name, in the form
     * yyyyMMdd.xls. A run on the same day overwrites the earlier file. An empty list still
     * produces a file with just the header.
     */
    public String creatExcel(List<QueenCardBean> list, String path) throws IOException {
        HSSFWorkbook wb = new HSSFWorkbook();// 创建工作簿
        // 创建工作表
        HSSFSheet sheet = wb.createSheet();
        HSSFRow row = sheet.createRow(0);
        // 创建单元格
        HSSFCell cell = row.createCell(0);
        cell.setCellValue("用户号码");
        cell = row.createCell(1);
        cell.setCellValue("省份");
        int index = 0;
        int k = 0;
        for (int i = 0; i < list.size(); i++) {
            // A new sheet starts when (i+1) is a multiple of 65535. For example, i=65534 opens
            // "stud1" and that bean goes to its row 1. The first sheet therefore holds 65534 data
            // rows, and each later sheet holds up to 65535 rows after its header, which stays
            // within the 65536-row limit of the .xls format.
            if ((i + 1) % 65535 == 0) {// 每65535条数据新建一个工作表
                index++;// 表示新加了几个
                sheet = wb.createSheet("stud" + index);
                row = sheet.createRow(0);
                row.createCell(0).setCellValue("用户号码");
                row.createCell(1).setCellValue("省份");
                k = 0;// 当加入新的比如stud1后把k置为0，下一次添加从一开始
                System.out.println("添加sheet");
            }
            // k counts the data rows on the current sheet; the +1 skips the header row.
            HSSFRow row1 = sheet.createRow(k + 1);
            QueenCardBean queenCardBean = list.get(i);
            // 创建Excel单元格
            row1.createCell(0).setCellValue(queenCardBean.getSerialnumber());
            row1.createCell(1).setCellValue(queenCardBean.getProvince());
            k++;
        }
        // 生成excel文件
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String time = dateFormat.format(new Date());
        String filename = time + ".xls";
        String excelName = "/" + time + ".xls";
        FileOutputStream os = new FileOutputStream(path + excelName);
        try {
            wb.write(os);
            os.flush();
        } finally {
            os.close();
        }
        return filename;

    }

    /**
     * The run proceeds in a fixed order: load settings, query, verify each number, write Excel,
     * upload, then mail. fileName stays "" if creatExcel fails, and the later steps still run with
     * that value.
     */
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String fileName = "";
        Properties pr = new Properties();
        try (InputStream in = QueenCardMessageJob.class.getResourceAsStream("/config/queenCard.properties")) {
            pr.load(in);
            this.ip = pr.getProperty("ip");
            this.port = pr.getProperty("port");
            this.userName = pr.getProperty("username");
            this.pwd = pr.getProperty("pwd");
            this.localPath = pr.getProperty("localpath");
            this.remotePath = pr.getProperty("remotepath");
        } catch (IOException e) {
            e.printStackTrace();
        }
        log.info("女王卡每月信息采集JOB启动");
        List<QueenCardBean> list = getKafkaQueenCardMsg();
        if (list == null) {
            list = new ArrayList<>();
        }
        List<QueenCardBean> checkList = new ArrayList<>();
        // Each number is checked on its own; a failure of any kind just leaves that number out, so
        // one bad reply cannot stop the batch.
        for (QueenCardBean queenCardBean : list) {
            try {
                qryEcb(queenCardBean.getSerialnumber());
                checkList.add(queenCardBean);
                log.info(queenCardBean.getSerialnumber() + "三户验证成功");
            } catch (Exception e) {
                e.printStackTrace();
                log.info(queenCardBean.getSerialnumber() + "三户验证失败");
            }
        }
        log.info("总数据量" + checkList.size());
        try {
            fileName = creatExcel(checkList, localPath);
            log.info("女王卡JOB生成Excel文件名为:" + fileName);
        } catch (IOException e) {
            e.printStackTrace();
            log.info("女王卡每月提醒短信生成excel失败" + e.getMessage());
        }
        // The directory is listed before upload; disconnect runs in finally, so the connection is
        // released even when connect or the upload throws.
        FtpUtil ftpUtil = new FtpUtil();
        try {
            ftpUtil.connect(ip, Integer.parseInt(port), userName, pwd, false);
            InputStream is = new FileInputStream(localPath + fileName);
            ftpUtil.ls(remotePath);
            ftpUtil.upload(is, remotePath, fileName);
            log.info(remotePath);
            log.info("FPT上传女王卡每月采集数据成功");
        } catch (Exception e) {
            e.printStackTrace();
            log.info("FPT上传女王卡每月采集数据失败" + e.getMessage());
        } finally {
            try {
                ftpUtil.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The mail is sent whether or not the upload succeeded; its exceptions are logged only.
        try {
            sendEmail(fileName);
            log.info("邮件发送成功");
        } catch (Exception e) {
            e.printStackTrace();
            log.info("邮件发送失败");
        }

    }

    /**
     * Reads the recipients (mail.recipient) and the copy list (mail.recipientAtt) from
     * queenCardEmailInfo.properties. It then sends a fixed subject and HTML body with one
     * attachment, the file at localPath plus filename, so it relies on execute having set
     * localPath. The stream is closed in finally even if loading fails, and IOExceptions go back
     * to execute.
     */
    private void sendEmail(String filename) throws IOException {
        InputStream in = QueenCardMailattUtil.class.getResourceAsStream("/config/queenCardEmailInfo.properties");
        String subject = "女王卡当月短信提醒明细";
        String recipient = "";
        String recipientAtt = "";
        Properties properties = new Properties();
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        recipient = properties.getProperty("mail.recipient"); 
        recipientAtt = properties.getProperty("mail.recipientAtt");
        log.info("接收人"+recipient);
        log.info("抄送人"+recipientAtt);
        QueenCardMailattUtil mail = new QueenCardMailattUtil(true);
        File[] affix = new File[1];;
        affix[0]= new File(localPath+filename);
        mail.doSendHtmlEmail(subject,
                "您好! <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;女王卡提醒短信本月发送明细，详情见附件<br><br><br><br><br>电子渠道事业部|示范数码集团<br>地址：  示例城示范街1号<br>",
                recipient, recipientAtt, affix);
        log.info("女王卡每月短信提醒详情发送成功");
    }
}
