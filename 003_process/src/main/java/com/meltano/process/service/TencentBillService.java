/*
 * Builds reconciliation request files from order records for one channel, uploads them by FTP or
 * SFTP, and records each run in a bill log. Bill checks the type ("1" needs an 8-character period,
 * "2" a 6-character one) and skips periods that already have a log. It then runs createFile and
 * ftpFile and saves a log whose status is 0 on success, 1 when building failed and 2 when the
 * upload failed. BillRetry3 rebuilds and re-uploads for an existing log, saves a new log and
 * passes the old id to updatetBillLog. BillRetry4 only re-sends the files named in the log.
 * createFile pages through the DAO via the day or month helpers.
 */
package com.meltano.process.service;

import com.meltano.process.bean.TencentBillChannel;
import com.meltano.process.bean.TencentBillLResult;
import com.meltano.process.bean.TencentBillLog;
import com.meltano.process.bean.TencentBillOrder;
import com.meltano.process.dao.TencentBillDao;
import com.meltano.process.util.ftp.FtpUtil;
import com.meltano.process.util.ftp.SFtpUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TencentBillService {

	private static Logger logger=Logger.getLogger(TencentBillService.class);
	
	/**
	 * A shared yyyyMMdd format that the four query helpers use both to parse periods and to format
	 * query bounds.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	
	@Autowired
	private TencentBillDao dao;
	
	
	public void Bill(TencentBillChannel ch,String billtype,String datestr){
		if("1".equals(billtype)){
			// A day run needs an 8-character period such as yyyyMMdd. Any other value is logged
			// and ignored, and no bill log is written.
			if(datestr==null||"".equals(datestr.trim())||datestr.trim().length()!=8){
				logger.info(">>>对账账期异常");
				return;
			}
		}else if("2".equals(billtype)){
			if(datestr==null||"".equals(datestr.trim())||datestr.trim().length()!=6){
				logger.info(">>>对账账期异常");
				return;
			}
		}else{
			logger.info(">>>对账类型异常");
			return;
		}
		
		if("1".equals(billtype)||"2".equals(billtype)){//日对、月对
			// If a log already exists for this period, type, cpid and spid, Bill does nothing
			// further. Runs that need repeating go through BillRetry3 or BillRetry4.
			TencentBillLog log=dao.existBillLog(datestr, billtype, ch.getCpid(), ch.getSpid());
			if(log==null){//不存在
				TencentBillLResult flagFiles=createFile(ch, billtype, datestr);
				String filenames=flagFiles.getFilenames();
				String filepath=flagFiles.getFilepath();
				String billstatus="0";
				String code="";
				String info="";
				// Status 1 marks a failed build and skips the upload. The upload runs only at
				// status 0 and changes the status to 2 if it fails; the upload's code and info are
				// stored in either case.
				if(flagFiles.isResult()){
					billstatus="0";
				}else{
					billstatus="1";
				}
				if("0".equals(billstatus)){
					TencentBillLResult flag=ftpFile(ch, filepath, filenames,datestr);
					code=flag.getCode();
					info=flag.getInfo();
					if(!flag.isResult()){
						billstatus="2";
					}
				}
				
				log=new TencentBillLog();
				// The id is the current time to the millisecond followed by a random number.
				// (Math.random()*9+1)*1000 lies in [1000, 10000), so the appended int is 1000 to
				// 9999.
				log.setId(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())+String.valueOf((int)((Math.random()*9+1)*1000)));
				log.setBilldate(datestr);
				log.setBilltype(billtype);
				log.setCpid(ch.getCpid());
				log.setSpid(ch.getSpid());
				log.setDatacounts(flagFiles.getCounts());
				log.setFilecounts(flagFiles.getFiles());
				log.setFiles(filenames);
				log.setFilepath(filepath);
				log.setResultcode(code);
				log.setErrorinfo(info);
				log.setStatus(billstatus);
				dao.saveBillLog(log);
			}
		}
		
	}
	
	public void BillRetry3(TencentBillChannel ch,TencentBillLog log){

		if(log==null){
			return;
		}
		String billtype=log.getBilltype();
		String datestr=log.getBilldate();
		if("1".equals(billtype)){
			if(datestr==null||"".equals(datestr.trim())||datestr.trim().length()!=8){
				logger.info(">>>对账账期异常");
				return;
			}
		}else if("2".equals(billtype)){
			if(datestr==null||"".equals(datestr.trim())||datestr.trim().length()!=6){
				logger.info(">>>对账账期异常");
				return;
			}
		}else{
			logger.info(">>>对账类型异常");
			return;
		}
		if("1".equals(billtype)||"2".equals(billtype)){//日对、月对
				TencentBillLResult flagFiles=createFile(ch, billtype, datestr);
				String filenames=flagFiles.getFilenames();
				String filepath=flagFiles.getFilepath();
				String billstatus="0";
				String code="";
				String info="";
				if(flagFiles.isResult()){
					billstatus="0";
				}else{
					billstatus="1";
				}
				if("0".equals(billstatus)){
					TencentBillLResult flag=ftpFile(ch, filepath, filenames,datestr);
					code=flag.getCode();
					info=flag.getInfo();
					if(!flag.isResult()){
						billstatus="2";
					}
				}
				
				TencentBillLog nlog=new TencentBillLog();
				nlog.setId(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())+String.valueOf((int)((Math.random()*9+1)*1000)));
				nlog.setBilldate(datestr);
				nlog.setBilltype(billtype);
				nlog.setCpid(ch.getCpid());
				nlog.setSpid(ch.getSpid());
				nlog.setDatacounts(flagFiles.getCounts());
				nlog.setFilecounts(flagFiles.getFiles());
				nlog.setFiles(filenames);
				nlog.setFilepath(filepath);
				nlog.setResultcode(code);
				nlog.setErrorinfo(info);
				nlog.setStatus(billstatus);
				dao.saveBillLog(nlog);
				// The new log is saved first, and only then does updatetBillLog receive the
				// original log's id.
				dao.updatetBillLog(log.getId());
		}
	}
	
	public void BillRetry4(TencentBillChannel ch,TencentBillLog log){
		
		if(log==null){
			return;
		}
		String billtype=log.getBilltype();
		String datestr=log.getBilldate();
		if("1".equals(billtype)){
			if(datestr==null||"".equals(datestr.trim())||datestr.trim().length()!=8){
				logger.info(">>>对账账期异常");
				return;
			}
		}else if("2".equals(billtype)){
			if(datestr==null||"".equals(datestr.trim())||datestr.trim().length()!=6){
				logger.info(">>>对账账期异常");
				return;
			}
		}else{
			logger.info(">>>对账类型异常");
			return;
		}
		if("1".equals(billtype)||"2".equals(billtype)){//日对、月对
			// Only logs with status 0 or 1 are re-sent. The stored path and names are used without
			// rebuilding any file, and the same log row is updated with status 0 or 2 and the new
			// code and info.
			if("0".equals(log.getStatus())||"1".equals(log.getStatus())){
				String billstatus="0";
				String code="";
				String info="";
					TencentBillLResult flag=ftpFile(ch, log.getFilepath(), log.getFiles(),datestr);
					code=flag.getCode();
					info=flag.getInfo();
					if(!flag.isResult()){
						billstatus="2";
					}
				dao.updatetBillLogFtp(log.getId(),billstatus,code,info);
			}
		}
	}
	
	
	public TencentBillLResult createFile(TencentBillChannel ch,String billtype,String datestr){
		TencentBillLResult res=new TencentBillLResult();
		res.setResult(true);
		
		String FILE_PATH=ch.getFilepath();
		int FILE_SISE=ch.getFilesize();
		int PAGE_SISE=ch.getPagesize();
		String filenames="";
		
		// Files go under the channel's base path, then cpid_spid, then the period's first six
		// characters, for example base + "c1_s1/" + yyyyMM + "/". The base path is joined
		// directly, so it must end with a separator.
		String filepath=FILE_PATH+ch.getCpid()+"_"+ch.getSpid()+"/"+datestr.substring(0, 6)+"/";
		File filedir=new File(filepath);
		if(!filedir.exists()){
			filedir.mkdirs();
		}
		
		int counts=0;
		int files=0;
		BufferedWriter out=null;
		try{
			if("1".equals(billtype)){//日对
				counts=countForDay(ch.getCpid(), ch.getSpid(), datestr);
			}else{
				counts=countForMonth(ch.getCpid(), ch.getSpid(), datestr);
			}
			// The count helpers return -1 when parsing or the DAO call throws. Turning that into
			// an exception sends control to the catch, which marks the result as failed.
			if(counts<0){
				throw new Exception(">>>记录总数查询失败");
			}
			logger.info(new StringBuilder(">>>记录总数").append(counts).toString());
			
			if(counts>0){
				// Ceiling division: 2500 records with a file size of 1000 give 2 + 1 = 3 files.
				files=(counts%FILE_SISE==0?0:1) +counts/FILE_SISE;//文件数量
				for(int k=1;k<=files;k++){
					// The last four characters of "0000"+k pad the number to four digits, so k=7
					// gives "0007" and k=12345 gives "2345".
					String sortno="0000"+k;
					String filename=new StringBuilder(datestr).append("_").append(ch.getCpid())
							.append("_").append(sortno.substring(sortno.length()-4, sortno.length()))
							.append(".req").toString();
					
					// Builds the comma-separated list of all file names that ftpFile and the bill
					// log use.
					filenames=new StringBuilder(filenames.length()>=1?filenames+",":"").append(filename).toString();
					File file = new File(new StringBuilder(filepath).append(filename).toString());
					
					// A file that already has this name is renamed with a millisecond suffix
					// before the new file is created, so earlier output stays on disk.
					if(file.exists()){
						file.renameTo(new File(new StringBuilder(filepath).append(filename).append(".").append((new Date().getTime())).toString()));
					}
					file.createNewFile();
					logger.info(new StringBuilder(">>>生成文件：").append(filename).toString());
					int filecount=0;
					// The last file takes the remainder. With 2500 records and a file size of
					// 1000, file 3 gets 2500 - 2000 = 500.
					if((counts-(k-1)*FILE_SISE)>=FILE_SISE){
						filecount=FILE_SISE;
					}else{
						filecount=counts-(k-1)*FILE_SISE;
					}
					out = new BufferedWriter(new FileWriter(file));
					// Each file starts with a header line that holds the total record count for
					// the whole period, not the count in that file.
					out.write(new StringBuilder(String.valueOf(counts)).append("\r\n").toString());
					
					if(filecount>0){
						int pages=(filecount%PAGE_SISE==0?0:1) +filecount/PAGE_SISE;//页数
						for(int i=1;i<=pages;i++){
							List<TencentBillOrder> bills=new ArrayList<TencentBillOrder>();
							if("1".equals(billtype)){//日对
								// Page numbers run across files: ((k-1)*FILE_SISE)/PAGE_SISE pages
								// come before file k. With a file size of 1000 and a page size of
								// 100, file 2 starts at page 11.
								bills=pageQueryForDay(ch.getCpid(), ch.getSpid(), datestr, (i+(k-1)*FILE_SISE/PAGE_SISE), PAGE_SISE);
							}else{
								bills=pageQueryForMonth(ch.getCpid(), ch.getSpid(), datestr, (i+(k-1)*FILE_SISE/PAGE_SISE), PAGE_SISE);
							}
							// A null page means the helper caught a parse or DAO error, and that
							// fails the whole build.
							if(bills==null){
								throw new Exception(">>>分页查询失败");
							}
							if(bills!=null&&bills.size()>0){
								// Row numbers also run across pages and files. File 2, page 3,
								// with sizes 1000 and 100, starts at 1000 + 200 + 1 = 1201. Fields
								// are separated by pipes, null fields are written as empty, and
								// each line ends with CRLF.
								int y=(k-1)*FILE_SISE+(i-1)*PAGE_SISE;
								for(TencentBillOrder bo:bills){
									y++;
									StringBuffer sb=new StringBuffer();
									sb.append(y).append("|");
									sb.append(bo.getOrderid()==null?"":bo.getOrderid()).append("|");
									sb.append(bo.getUserid()==null?"":bo.getUserid()).append("|");
									sb.append(bo.getBusitype()==null?"":bo.getBusitype()).append("|");
									sb.append(bo.getOptime()==null?"":bo.getOptime()).append("|");
									sb.append(bo.getResultcode()==null?"":bo.getResultcode()).append("|");
									sb.append(bo.getResultinfo()==null?"":bo.getResultinfo());
									sb.append("\r\n");
									
									out.write(sb.toString());
								}
							}
						}
					}
					out.flush();
					out.close();
				}
			}else{
				String filename=new StringBuilder(datestr).append("_").append(ch.getCpid())
					.append("_0001").append(".req").toString();
				filenames=filename;
				files=1;
				File file = new File(new StringBuilder(filepath).append(filename).toString());
				if(file.exists()){
					file.renameTo(new File(new StringBuilder(filepath).append(filename).append(".").append((new Date().getTime())).toString()));
				}
				file.createNewFile();
				logger.info(new StringBuilder(">>>生成文件：").append(filename).toString());
				out = new BufferedWriter(new FileWriter(file));
				out.write(new StringBuilder(String.valueOf(counts)).append("\r\n").toString());

				out.flush();
				out.close();
			}
		}catch(Exception e){
			// A failure only sets the result to false. The count, file count, path and names built
			// so far are still returned and end up in the log.
			logger.info(">>>对账文件生成失败");
			res.setResult(false);
			if(out!=null){
				try{
					out.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		res.setCounts(counts);
		res.setFiles(files);
		res.setFilepath(filepath);
		res.setFilenames(filenames);
		
		return res;
	}
	
	public TencentBillLResult ftpFile(TencentBillChannel ch,String filepath,String filenames,String datestr){
		TencentBillLResult res=new TencentBillLResult();
		boolean flag=false;
		String code="";
		String info="";
		logger.info(new StringBuilder(">>>目录：").append(filepath).toString());
		logger.info(new StringBuilder(">>>文件列表：").append(filenames).toString());
		// The protocol is chosen case-insensitively from the channel's ftptype. Any other value
		// returns false with code 9999.
		if("ftp".equalsIgnoreCase(ch.getFtptype())){
			FtpUtil util=new FtpUtil();
			String ftppath=ch.getFtpdir();
			if(ftppath!=null&&!"".equals(ftppath)){
				// The "{yyyyMM}" placeholder in the remote directory is replaced with the period's
				// first six characters, so day and month runs of one month share a directory.
				ftppath=ftppath.replace("{yyyyMM}", datestr.substring(0, 6));
			}
			flag=util.UpBillFiles(ch.getFtpurl(), ch.getFtpuser(), ch.getFtppwd(), ch.getFtpport(), ftppath, filepath, filenames);
			code=util.getErrorcode();
			info=util.getErrorinfo();
		}else if("sftp".equalsIgnoreCase(ch.getFtptype())){
			SFtpUtil util=new SFtpUtil();
			String ftppath=ch.getFtpdir();
			if(ftppath!=null&&!"".equals(ftppath)){
				ftppath=ftppath.replace("{yyyyMM}", datestr.substring(0, 6));
			}
			flag=util.UpBillFiles(ch.getFtpurl(), ch.getFtpuser(), ch.getFtppwd(), ch.getFtpport(), ftppath, filepath, filenames);
			code=util.getErrorcode();
			info=util.getErrorinfo();
		}else{
			code="9999";
			info="FTP配置异常";
		}
		res.setResult(flag);
		res.setCode(code);
		res.setInfo(info);
		
		return res;
	}

	
	public List<TencentBillOrder> pageQueryForDay(String cpid,String spid,String datestr, int pageno,int pagesize){
		try{
			// The day window runs from the given day to the following day, both formatted as
			// yyyyMMdd. Calendar carries the date over month and year ends.
			Date date = sdf.parse(datestr);
			String starttime=sdf.format(date);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, 1);
			
			String endtime=sdf.format(cal.getTime());
			return dao.pageQuery(cpid, spid, starttime, endtime, pageno, pagesize);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	public int countForDay(String cpid,String spid,String datestr){
		try{
			Date date = sdf.parse(datestr);
			String starttime=sdf.format(date);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, 1);
			
			String endtime=sdf.format(cal.getTime());

			return dao.counts(cpid, spid, starttime, endtime);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// -1 signals failure to createFile, which rejects negative counts.
		return -1;
		
	}
	
	public List<TencentBillOrder> pageQueryForMonth(String cpid,String spid,String monthstr, int pageno,int pagesize){
		try{
			
			// The month helpers pass null as the start and the first day of the next month as the
			// end. The date is the period plus "01", moved one month forward by Calendar, so
			// December rolls into January.
			Date date = sdf.parse(monthstr+"01");
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MONTH, 1);
			
			String endtime=sdf.format(cal.getTime());

			return dao.pageQuery(cpid, spid, null, endtime, pageno, pagesize);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	public int countForMonth(String cpid,String spid,String monthstr){
		try{
			
			Date date = sdf.parse(monthstr+"01");
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MONTH, 1);
			
			String endtime=sdf.format(cal.getTime());

			
			return dao.counts(cpid, spid, null, endtime);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return -1;
	}
	
	
	public static void main(String[] args){
		
	}
	
}
