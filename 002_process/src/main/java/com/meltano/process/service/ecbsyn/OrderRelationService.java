/*
 * Pulls matching files from an FTP directory and processes each one locally according to flag.
 * Settings are copied from FtpContext in the constructor. parseFiles connects, lists the files
 * matching filename, downloads each one into localPath and deletes the remote copy. It then either
 * runs the order import pipeline ("orderFtp") or loads IP ranges into the database ("ipsyn"), and
 * any other flag only downloads and deletes. Errors are printed, not rethrown, and disconnect is
 * attempted in every case.
 */
package com.meltano.process.service.ecbsyn;

import com.meltano.process.bean.ecbsyn.FtpContext;
import com.meltano.process.bean.ecbsyn.IpaddBean;
import com.meltano.process.dao.videoprocess.InsertOrderDAO;
import com.meltano.process.util.FtpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class OrderRelationService {
	
	private String ip;
	private int port;
	private String username;
	private String pwd;
	private String remotePath;
	private String localPath;
	
	private FtpUtil ftpUtil;
	private String rule;
	private String separator;
	
	private String flag;
	
	private String filename;
	
	private String backfilePath;
	
	private String backlocalpath; 
	
	
	public OrderRelationService(FtpContext context){
		ip=context.getHost();
		port=context.getPort();
		username=context.getUser();
		pwd=context.getPassword();
		remotePath=context.getFtpDir();
		localPath=context.getLocalDir();
		rule=context.getRule();
		separator=context.getSeparator();
		flag=context.getFlag();
		filename=context.getFilename();
		backfilePath=context.getBackfilePath();
		backlocalpath=context.getBacklocalpath();
	}
	
	/**
	 * 解析文件
	 */
	public void parseFiles() throws Exception {
		ftpUtil = new FtpUtil();
		try{
			//连接ftp
			ftpUtil.connect(ip, port, username, pwd,true);
			ftpUtil.ls(remotePath);
			FTPFile[] ftpFiles = ftpUtil.list(filename);
			if(ftpFiles.length>0){
				for(FTPFile ftpFile:ftpFiles){
					File localFile = new File(localPath+"/"+ftpFile.getName());
					ftpUtil.download(ftpFile.getName(), localFile);
		    		// The remote file is deleted right after download, before processing, so a
		    		// processing failure leaves only the local copy.
		    		ftpUtil.delete(ftpFile.getName());
		    		
		    		String fileName=localPath+"/"+localFile.getName();
		    		if ("orderFtp".equals(flag)) {
			    		processFile(fileName);
					}else if ("ipsyn".equals(flag))
					{
						processIpfile(fileName);
					}
		    		
				}
			}
					
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				ftpUtil.disconnect();
			} catch (Exception e) {
			}
		}
		
	}
	
	
	/**
	 * 解析订单对应文件
	 * @param fileName
	 */
	private void processFile(String fileName) throws Exception
	{
	       BatchContext taskContext = new BatchContext();
	       taskContext.setHeadSkip(true);
           taskContext.setRule(rule);
           taskContext.setSeparator(separator);
		   taskContext.setBacklocalpath(backlocalpath);
           taskContext.setBackfilePath(backfilePath);
           // Replaces the extension with .RSP: "/in/ORD01.txt" gives "ORD01.RSP"; the last dot
           // must come after the last slash, or substring throws.
           taskContext.setBackfilename(fileName.substring(fileName.lastIndexOf("/")+1,fileName.lastIndexOf("."))+".RSP");
           BatchTask task = new BatchImportTask("changshi",fileName, "",taskContext);
           // Returns once all import workers finish; ExportTask may still be writing and uploading
           // the response file on its own thread.
           task.doBatch();
	}
	
	
	/**
	 * 解析包对应ipfile
	 * @param fileName
	 * @throws Exception
	 */
	private void processIpfile(String fileName) throws Exception{
		FileInputStream is = null;
	    String line = "";
	    File f = new File(fileName);
	    List<IpaddBean> iplist = new ArrayList<IpaddBean>();
	    if(f.exists())
	    {
	         is = new FileInputStream(new File(fileName));			
			 BufferedReader br = new BufferedReader(new InputStreamReader(is,"GB2312"));	
             try{
             InsertOrderDAO orderDao=InsertOrderDAO.getInstance();
		     while((line = br.readLine())!=null){
		  	   // Each line is "w.x.y.z|id": ip gets "w.x.y", ipbegin gets "z", ipend is fixed at
		  	   // 255 and cpid gets the id. A line without a dot or a '|' throws and stops
		  	   // processing.
		  	   String[] ipaddress = line.split("\\|");
		  	   IpaddBean ipbean = new IpaddBean();
		  	   ipbean.setIp(ipaddress[0].substring(0, ipaddress[0].lastIndexOf(".")));
		  	   ipbean.setIpbegin(ipaddress[0].substring(ipaddress[0].lastIndexOf(".")+1));
		  	   ipbean.setIpend("255");
		  	   ipbean.setCpid(ipaddress[1]);
		  	   
		  	   // The list is flushed when it already holds 1000 entries before the next add, so
		  	   // every insert but the last carries exactly 1000 rows; 2500 lines give inserts of
		  	   // 1000, 1000 and 500.
		  	   if(iplist.size()==1000){
		  		   orderDao.insertIpAddress(iplist);
		  		   iplist.clear();
		  	   }
		  	   
		  	   iplist.add(ipbean);
		  	   
		     }
		  
		     if(iplist.size()>0){
		  	 	orderDao.insertIpAddress(iplist);
		  	 	iplist.clear();
				}
		     }finally{
		    	 is.close();
		     }
	    }
		
		
	}
	
	
}
