/*
 * Loads FTP settings from /config/youkuftpDownAddress.properties into fields, then connects and
 * lists remote files matching crm_inter_log_*.txt. Each match is downloaded into the local
 * directory and deleted from the server. The local copy is then passed to a
 * BatchImportTaskExituser for import. If loading the settings fails, the fields stay null and the
 * later connect fails into the logged catch. The connection is closed in the finally block that
 * follows the processing.
 */
package com.meltano.process;

import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.service.ftpService.BatchImportTaskExituser;
import com.meltano.process.service.ftpService.BatchTask;
import com.meltano.process.util.FtpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 从FTP下载接口日志文件并解析入库
 *
 */

public class YoukuCrmdown {
    private static Logger logger = Logger.getLogger(YoukuCrmdown.class);

    private String ip;
    private String port;
    private String userName;
    private String pwd;
    private String localPath;
    private String remotePath;
    private String type;

    public static void main(String[] args) throws JobExecutionException {
        new YoukuCrmdown().execute(null);
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        Properties pr = new Properties();
        InputStream in = YoukuCrmdown.class.getResourceAsStream("/config/youkuftpDownAddress.properties");
        try {
            pr.load(in);
            ip = pr.getProperty("ip");
            port = pr.getProperty("port");
            userName = pr.getProperty("username");
            pwd = pr.getProperty("pwd");
            // The local and remote directories come from the x-prefixed keys, not localpath and
            // remotepath.
            localPath = pr.getProperty("xlocalpath");
            remotePath = pr.getProperty("xremotepath");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    // Close errors are ignored because the properties have already been read.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        FtpUtil ftpUtil = new FtpUtil();
        try {
            ftpUtil = new FtpUtil();
            try {
                ftpUtil.connect(ip, Integer.parseInt(port), userName, pwd, true);
                ftpUtil.ls(remotePath);
                // Every interface log waiting on the server is fetched; an empty result skips
                // everything.
                FTPFile[] ftpFiles = ftpUtil.list("crm_inter_log_*.txt");
                if (ftpFiles.length > 0) {
                    for (FTPFile ftpFile : ftpFiles) {
                        // localpath is concatenated with the remote name, so it must end with a
                        // path separator.
                        File localFile = new File(localPath + ftpFile.getName());
                        ftpUtil.download(ftpFile.getName(), localFile);
                        // The server copy is removed before the import runs, so after a failed
                        // import the file survives only locally.
                        ftpUtil.delete(ftpFile.getName());
                        // This resolves to the same path as localFile, because localFile's name is
                        // the remote file's name.
                        String fileName = localPath + localFile.getName();
                        {
                            try {
                                BatchContext taskContext = new BatchContext();
                                taskContext.setHeadSkip(false);
                                taskContext.setProvince(type);
                                BatchTask task = new BatchImportTaskExituser("txt", fileName, "", taskContext);
                                // An import error is printed only for this file, and the loop
                                // continues with the next download.
                                task.doBatch();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            } finally {
                try {
                    // Disconnect errors are swallowed so that they do not hide an earlier failure
                    // that was already logged.
                    ftpUtil.disconnect();
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            logger.error("解析文件失败", e);
        }


    }
}
