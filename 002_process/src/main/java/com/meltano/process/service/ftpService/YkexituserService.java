/*
 * parseFiles runs one pull-and-import pass over the server directory, using the connection
 * settings, province type and two paths fixed by the constructor. Each downloaded file gets its
 * own BatchContext and BatchImportTaskExituser. The connection is closed in a finally block
 * whatever happens.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.util.FtpUtil;

import java.io.File;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/**
 * Downloads every file under remotePath, imports each one as "txt" with type passed as the
 * province, and deletes the server copy once it is imported.
 */
public class YkexituserService {
    private static Logger logger = Logger.getLogger(YkexituserService.class);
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
    private static int j = 0;

    public YkexituserService(String host, int port, String user,
                            String pwd, boolean isPassive,String type,String remotePath,String localPath) {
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
        ftpUtil = new FtpUtil();
        try{
            ftpUtil.connect(host,port,user,pwd,isPassive);
            ftpUtil.ls(this.remotePath);
            FTPFile[] ftpFiles = ftpUtil.list(FTP_FILE_NAME);
            if(ftpFiles.length > 0){
                for(FTPFile ftpFile:ftpFiles){
                    // localPath is concatenated with the file name without a separator, so it must
                    // end with one. For example, "/data/in/" and "u.txt" give "/data/in/u.txt".
                    File localFile = new File(this.localPath+""+ftpFile.getName());
                    ftpUtil.download(ftpFile.getName(),localFile);
                    String fileName = this.localPath+""+localFile.getName();
                    // A failed import is logged and the loop goes on to the next file; that
                    // file's server copy is kept.
                    try {
                        // The context is rebuilt per file, so no settings carry over between
                        // imports.
                        BatchContext taskContext = new BatchContext();
                        taskContext.setHeadSkip(false);
                        taskContext.setProvince(this.type);
                        BatchTask task = new BatchImportTaskExituser("txt", fileName, "", taskContext);
                        task.doBatch();
                        ftpUtil.delete(ftpFile.getName());
                    } catch (Exception e) {
                        logger.error("Import failed for " + fileName, e);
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
}
