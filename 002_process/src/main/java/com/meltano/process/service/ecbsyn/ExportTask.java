/*
 * Sole consumer of the result queue. It gathers every result line in memory until the DUMMY marker
 * arrives, then writes a GB2312 file whose first line is the result count, followed by the lines.
 * It then uploads that file over FTP into /incoming/ under the context's backfilename. Failures
 * are logged and not rethrown, so the batch that started this thread never learns of them.
 */
package com.meltano.process.service.ecbsyn;

import com.meltano.process.service.ftpService.EnumerationEnginee;
import com.meltano.process.util.FtpUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * 处理后的结果输出到反馈文件，并上传到ftp
 */
public class ExportTask implements Runnable {

	private static Logger logger = Logger.getLogger(ImportTask.class);
	
	BlockingQueue<Object> resultQueue = null;
	BatchContext taskContext = null;
	
	public ExportTask(BlockingQueue<Object> resultQueue,BatchContext taskContext) {
		
		this.resultQueue = resultQueue;
		this.taskContext=taskContext;
	}

	@Override
	public void run() {
	
		OutputStreamWriter writer = null;
		BufferedWriter bw = null;
		try {
            StringBuilder sb = new StringBuilder();
            int count =0;
            	boolean done =false;
                while (!done) {
                    Object data = resultQueue.take();
                    if (data == EnumerationEnginee.DUMMY) {
                        // The marker is put back so that any other reader of this queue also sees
                        // the end.
                        resultQueue.put(data);
                       done = true;
                    }else
                    {
                    	sb.append(data.toString()+"\n");
                    	count++;
                    }
                }
            
            // The two values are concatenated as given, and an existing file at that path is
            // overwritten.
            File f = new File(this.taskContext.getBacklocalpath()+this.taskContext.getBackfilename());
            //判断文件夹是否存在,如果不存在则创建文件夹  
            if(!f.getParentFile().exists()) {
            	f.getParentFile().mkdirs();  
            }  
            
            OutputStream os = new FileOutputStream(f);
            // Uses the GB2312 charset, matching the input.
            writer =  new OutputStreamWriter(os, "GB2312");
            bw = new BufferedWriter(writer);
            // The count line comes first: three results give "3" followed by the three result
            // lines, each ending in a newline, while no results give just "0".
            bw.write(count+"\n");
            bw.write(sb.toString());
            // Flushed before the upload so that the file on disk is complete when FtpUtil reads
            // it.
            bw.flush();	
                    
            
            FtpUtil ftp = new FtpUtil();
            // The upload target does not come from the batch context: settings whose defaults are
            // the given address and login.
            ftp.connect(System.getProperty("ecbsyn.ftp.host", "203.0.113.10"), Integer.getInteger("ecbsyn.ftp.port", 21),
                    System.getProperty("ecbsyn.ftp.user", "export_user"), System.getProperty("ecbsyn.ftp.password", "<FTP_PASSWORD>"));
            ftp.ls("/incoming/");
            ftp.upload(f, "/incoming/", this.taskContext.getBackfilename());
         
		} catch (Exception e) {
			logger.error("export file into file error:" + e.getMessage(), e);
            try {
                // Thread.interrupted clears the current thread's interrupt status.
                Thread.interrupted();
            } catch (Exception ie) {

                logger.error(e.getMessage(), ie);
            }
        } finally {
            try {
                if (bw != null) {
                    // Closing the buffered writer also closes the underlying stream writer and
                    // file stream.
                    bw.close();
                }
 
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		
	}

	
}
