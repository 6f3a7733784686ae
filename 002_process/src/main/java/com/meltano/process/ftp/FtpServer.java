/*
 * Wraps one Commons Net FTPClient around the host, port and credentials of an FtpContext, to list,
 * download and delete remote files. connect opens a session and logs in only when no live
 * connection exists. Every operation first calls check, which reconnects on demand, so callers may
 * skip connect. disconnect drops the client so that the next call builds a fresh one. The client
 * sits in a field shared by all methods without any locking.
 */
package com.meltano.process.ftp;

import com.meltano.process.bean.ecbsyn.FtpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * ftp服务器操作类
 */
public class FtpServer
{

    private static Logger logger = Logger.getLogger(FtpServer.class);

    private FtpContext ftpContext; // ftp配置数据

    /**
     * Null before the first connect and after disconnect; connect rebuilds it whenever it is null
     * or no longer connected.
     */
    private FTPClient ftpClient; // ftp客户端

    public FtpServer(FtpContext ftpContext)
    {
        this.ftpContext = ftpContext;
    }

    public void connect() throws Exception
    {
        // Calling connect on a live connection does nothing, so repeated calls reuse the same
        // session.
        if (ftpClient == null || !ftpClient.isConnected())
        {
            ftpClient = new FTPClient();
            // Data transfers wait at most 120000 ms, two minutes, for data; GBK is the encoding
            // for commands and file names on the control channel.
            ftpClient.setDataTimeout(120000); // 设置数据传输超时时间
            ftpClient.setControlEncoding("GBK");
            ftpClient.enterLocalPassiveMode();

            logger.debug("连接FTP服务器=>" + ftpContext.getHost() + ":" + ftpContext.getPort() + "...");

            try
            {
                ftpClient.connect(ftpContext.getHost(), ftpContext.getPort()); // 创建一个连接
                
                logger.debug("连接成功");

                logger.debug("登录FTP服务器...");
                ftpClient.login(ftpContext.getUser(), ftpContext.getPassword());
                logger.debug(ftpClient.getReplyString());

                // 判断响应码是否是成功(2xx）
                if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
                {
                    // A login that did not end with a 2xx reply closes the socket and fails with
                    // an exception, whether or not the disconnect itself succeeds.
                    try
                    {
                        ftpClient.disconnect();
                    }
                    catch (Exception e)
                    {
                        logger.error(ftpContext.getHost() + " Connection failed");
                        throw new Exception("连接服务器失败");
                    }
                    logger.error(ftpContext.getHost() + " Connection failed");
                    throw new Exception("连接服务器失败");
                }
                // 设置等待超时时间
                
            
                ftpClient.setSoTimeout((70 * 1000));

            }
            catch (SocketException e)
            {
                // Socket and I/O errors are printed and then rethrown to the caller.
                e.printStackTrace();
                logger.debug(ftpContext.getHost() + " Connection timed out");
                // The failed client stays in the field but is not connected, so the next check
                // tries a fresh connect.
                throw e;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    public void disconnect() throws Exception
    {
        if (ftpClient != null && ftpClient.isConnected())
        {
            ftpClient.disconnect();
        }
        logger.debug("断开FTP连接");
        // Clearing the field makes the next check build a new client and log in again.
        ftpClient = null;
    }

    /**
     * 下载文件
     * 
     * @param remoteDir 远程文件路径(绝对路径)
     * @param localDir 本地文件路径(绝对路径)
     * @throws Exception
     */
    public void download(String remoteDir, File localDir) throws Exception
    {
        logger.debug("开始下载文件：" + remoteDir + "=>" + localDir);
        check();
        ftpClient.enterLocalPassiveMode();

        // localDir must carry a parent directory, because getParentFile gives null for a bare file
        // name.
        if (!localDir.getParentFile().exists())
        {
            localDir.getParentFile().mkdirs();
        }
        OutputStream os = null;
        try
        {
            os = new FileOutputStream(localDir);
            
            ftpClient.setBufferSize(8 * 1024);

            // 下载文件
            if (!ftpClient.retrieveFile(remoteDir, os))
            {
                // On a failed transfer the stream is closed and set to null first, so the finally
                // block skips it. The partial local file is then deleted before the IOException
                // carries the server's reply.
                os.close();
                os = null;
                localDir.delete();
                throw new IOException("文件[" + remoteDir + "]下载失败：" + ftpClient.getReplyString());
            }
            logger.debug("文件[" + remoteDir + "]下载完成");
            System.out.println("文件[" + remoteDir + "]下载完成");
        }
        finally
        {
            if (os != null)
            {
                os.flush();
                os.close();
            }
        }
    }

    /**
     * 删除远程服务器上文件
     * 
     * @param remotePath
     * @throws Exception
     */
    public void removeFiles(String remotePath) throws Exception
    {
        logger.debug("删除文件：" + remotePath);
        check();
        // 删除文件
       ftpClient.deleteFile(remotePath);
    }

    
    private void check() throws Exception
    {
        if (ftpClient == null || !ftpClient.isConnected())
        {
            logger.warn("服务器已断开");
            logger.debug("尝试重新连接服务器");
            connect();
        }
        if (!ftpContext.isPassive())
        {
            ftpClient.enterLocalPassiveMode();
        }
    }
    
    public FTPFile[] list(String path) throws Exception
    {
        logger.debug("开始获取文件列表");
        check();
        ftpClient.enterLocalPassiveMode();
        FTPFile[] ftpFiles = null;
        // A null or empty path is sent as an empty string, so the listing refers to the server's
        // current working directory, which ls can change.
        if (StringUtils.isEmpty(path))
        {
            ftpFiles = ftpClient.listFiles("", new FileFtpFilter());
        }
        else
        {
            ftpFiles = ftpClient.listFiles(path, new FileFtpFilter());
        }
        logger.debug("总共有" + ftpFiles.length + "个文件");
        System.out.println("文件个数：" + ftpFiles.length);
        return ftpFiles;
    }
    
    /**
     * Changes the server's working directory for later calls that use relative paths. The reply is
     * logged, but a failed change raises no exception.
     */
    public void ls(String path) throws Exception
    {
        logger.debug("改变服务器路径：" + path);
        check();
        ftpClient.enterLocalPassiveMode();
        // Remote verification is off, so data connections from a host address other than the
        // control connection's are accepted.
        ftpClient.setRemoteVerificationEnabled(false);
        ftpClient.changeWorkingDirectory(path);
        // 查看服务器端返回的状态码
        logger.debug(ftpClient.getReplyString());
        
    }
    
    /**
     * Keeps only entries the listing parser marked as regular files, so directories and symbolic
     * links are left out of list results.
     */
    private static class FileFtpFilter implements FTPFileFilter{

        @Override
        public boolean accept(FTPFile file)
        {
            return file.isFile();
        }
        
    }
}
