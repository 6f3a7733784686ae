/*
 * Reads a local text file as GB2312, optionally skips its first line, turns each non-empty line
 * into a UserOrder with FtpFileParser, and puts it on the shared queue. The raw line is stored on
 * the order so that ImportTask can echo it in the result file. run always appends the DUMMY marker
 * afterwards, even when the file is missing or parsing fails, so the worker threads can finish.
 */
package com.meltano.process.service.ecbsyn;

import com.meltano.process.bean.ecbsyn.UserOrder;
import com.meltano.process.service.ftpService.EnumerationEnginee;
import com.meltano.process.util.videoprocess.FtpFileParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

public class ChangshiEnumerationEnginee extends EnumerationEnginee {
	private static Logger logger = Logger
			.getLogger(ChangshiEnumerationEnginee.class);
	public ChangshiEnumerationEnginee(BlockingQueue<Object> queue,
			String fileName, String colNames,boolean skipHeader, BatchContext taskContext){
       super( queue,fileName, colNames, skipHeader,taskContext);
	}
 
	
	  public void enumerate(String fileName, String strKeys)
	            throws Exception
	    {
	        FileInputStream is = null;
		    String a_line = "";
		    int i = 0;	
		    try{
		        File f = new File(fileName);
		        
		        if(f.exists())
		        {
		            is = new FileInputStream(new File(fileName));			
				    BufferedReader br = new BufferedReader(new InputStreamReader(is,"GB2312"));
					
					if(this.skipHeader)
						br.readLine();
			        while((a_line = br.readLine()) != null) 
			        {  
			        	  if(!"".equals(a_line)){
						
							        UserOrder order = null;
								    FtpFileParser fileParser=new FtpFileParser();
								    
								   	order=fileParser.parseLine(a_line, this.taskContext,fileName);
								    order.setErrorRecord(a_line);
									
				                    // Blocks while the queue is full, which holds reading to the
				                    // workers' pace.
				                    queue.put(order);
				                    i++;
			        	 }
		        	 }
			     
		         }
		    }catch(Exception  e){
		    	// Any failure, including a bad line, ends enumeration here; orders already queued
		    	// are still processed.
		    	logger.error(e.getMessage(), e);
		    	return;
		    	
		    }finally {
	            try {
	                if (is != null) {
	                    is.close();
	                    is = null;
	                }
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	            System.err.println("解析数据完成: " + fileName);
	        }
	        
	    }

	
	  public void run()
	    {
	        try 
	        { 
	            enumerate(fileName, colNames); 
	        } 
	        catch (Exception e) 
	        {
	        	 e.printStackTrace();
	        }
	        finally
	        {
	            // The end marker is queued in finally, so the consumers stop whether enumerate
	            // returned normally or threw.
	            try 
	            { queue.put(DUMMY); } 
	            catch (Exception e)
	            { e.printStackTrace();}
	        }
	    }
}
