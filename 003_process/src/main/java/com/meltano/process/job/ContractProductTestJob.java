/*
 * Runs a scheduled batch that acts only inside a monthly window. It walks twenty hash partitions
 * one after another and fetches up to a configurable number of contract-product rows from each. It
 * marks those rows in one batch update and hands every row to a ContractProductTestJobService task
 * on a fresh thread pool. Each pool is shut down and awaited before a short pause and the next
 * partition. A failure inside one partition is logged and does not stop the later ones. Date
 * helpers decide the window and format months.
 */
package com.meltano.process.job;

import com.meltano.process.dao.ContractProductDao;
import com.meltano.process.dao.DictionaryDao;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ContractProductTestJob {

	private static Logger logger =  Logger.getLogger("contractpush");
	
	@Autowired
	private ContractProductDao contractProductDao;

	@Autowired
	private DictionaryDao dictionaryDao;

	public void doProcess() throws Exception {
		
		System.out.println(new Date() + "-----------------------------------------------");
		
		logger.info(new Date() + "-----------------------------------------------");
		
		
		//首先判断是否在业务时间
		Date nowDate = new Date();
		// Outside day 25 08:00:00 to day 29 19:50:00 of the current month, the job returns before
		// logging its start or touching the database.
		if (!getBetweenTime(nowDate)) {
			return;
		}
		
		logger.info(Thread.currentThread().getName()+"ContractProductJob合约产品定时任务开始");
		
		
		long beginTime = System.currentTimeMillis();
		
	    // Batch size per partition is 800 unless dictionary key contractfmrows holds an integer;
	    // an unparsable value such as "8a0" also falls back to 800.
	    int rows = 800;
		String contractfmrows = dictionaryDao.getValue("contractfmrows");
		if (!StringUtils.isEmpty(contractfmrows)) {
			try {
				rows = Integer.parseInt(contractfmrows);
			}catch(Exception e) {
				rows = 800;
			}
		}
		
		
		// newDate is only written to the log on the next line.
		String newDate = getStepMonth(nowDate,-5);//当前日期往前5个月
		logger.info("当前日期往前推5个月是："+newDate);
		
		
	    //以HASHcode分的代表hash分表的区间
	   	String partition = "T_HASH_P";
	   	// Builds T_HASH_P01 to T_HASH_P20: i = 7 gets a zero pad to P07, while i = 12 is appended
	   	// as P12.
	   	for (int i = 1; i <= 20; i++) {
	   		// Reset on each pass; without it the suffixes would pile up, e.g. T_HASH_P01 followed
	   		// by T_HASH_P0102.
	   		partition = "T_HASH_P";
	       	try {
	       		if (i< 10) {
	       			partition += "0"+i;
	       		}else {
	       			partition += i;
	       		}
	       		
	       		List<HashMap> list = contractProductDao.getContractProductByPart(partition,rows,"202108");
	       		logger.info(partition+",用户数："+(list!=null?list.size():"0"));
				if (list != null && list.size() > 0) {
	    			 
	    			 logger.info(partition+",去重复前用户数："+list.size());
	    			 logger.info(partition+",去重复后用户数："+list.size());
	    			 // All fetched IDs are updated in one call, as the quoted comma list from
	    			 // getIds, before any task starts.
	    			 contractProductDao.batchUpdSyncStatus(getIds(list));
	    			 
					// Every task of this partition shares one push month in yyyyMM form, taken
					// from the current time.
					String pushmonth = new SimpleDateFormat("yyyyMM" ).format(new Date());
					//共享数据，多线程，构造CountDownLatch对象
			        CountDownLatch threadSignal=new  CountDownLatch(list.size());      
			    
			        //创建等待任务的线程池
			        ExecutorService executorService = new ThreadPoolExecutor(30, 40, 10, TimeUnit.MINUTES, new LinkedBlockingQueue(),new ThreadPoolExecutor.CallerRunsPolicy());  
	    			 
			        // Each row becomes one task; with the unbounded LinkedBlockingQueue the pool
			        // stays at its 30 core threads, and the caller-runs policy applies only if the
			        // pool rejects work.
			        for (HashMap hm :list) {
			        	ContractProductTestJobService task = new ContractProductTestJobService(list.size(), threadSignal, hm,pushmonth,dictionaryDao,contractProductDao);
			        	executorService.execute(task); 
			        }
			        
			        // shutdown lets queued tasks finish; awaitTermination returns after at most
			        // five minutes whether or not they have, and the loop then moves on.
			        executorService.shutdown();
					try {
						executorService.awaitTermination(5, TimeUnit.MINUTES);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
	       	}catch (Exception e) {
	       		// An exception in one partition is logged here and the loop continues with the
	       		// next partition.
	       		logger.info(partition+"，执行出现异常，"+e.getMessage());
	       		e.printStackTrace();
	       	}
	   		   	
	   		Thread.sleep(100);
		}
	   	
		logger.info(Thread.currentThread().getName()+
				"ContractProductJob合约产品定时任务完成，耗时："+(System.currentTimeMillis()-beginTime)/1000+" 秒");
		
		
	}
	
	
	/**
	 * Joins the ID values as quoted items: IDs 5 and 9 give ",'5','9'", and substring(1) drops the
	 * leading comma to "'5','9'"; an empty or null list gives an empty string.
	 */
	private String getIds(List<HashMap> dataList) {
		String ids = "";
		if (dataList != null && dataList.size() > 0) {
			for (HashMap tmphm: dataList) {
				ids+=",'"+tmphm.get("ID")+"'";
			}
		}
		if (!"".equals(ids)) {
			ids = ids.substring(1);
		}
		logger.info("ids=>"+ids);
		return ids;
	}
	
	/**
	 * Keeps the first row for each USERID, CPID and SPID triple and skips later ones; the NUL
	 * separator keeps user "1" with CPID "23" apart from user "12" with CPID "3". A null USERID
	 * throws on toString.
	 */
	private List<HashMap> paraseData(List<HashMap> dataList) {
		List<HashMap> reDataList = new ArrayList<HashMap>();
		HashMap<String,List> tmpMap = new HashMap<String,List>();
		for (HashMap dataMap : dataList) {
			if (tmpMap.containsKey(dataMap.get("USERID").toString()+"\0"+dataMap.get("CPID")+"\0"+dataMap.get("SPID"))) {
				logger.info("重复数据，"+dataMap.get("USERID")+dataMap.get("CPID")+dataMap.get("SPID"));
				continue;
			}
			
			reDataList.add(dataMap);
			List tmpList = new ArrayList();
			tmpList.add(dataMap.get("SPID"));
			tmpMap.put(dataMap.get("USERID").toString()+"\0"+dataMap.get("CPID")+"\0"+dataMap.get("SPID"), tmpList);
		}
		return reDataList;
	}
	
	
	//获得步进几月后的日期，month为负数表示 几月前
	public String getStepMonth(Date sourceDate,int month){
		// Calendar.add rolls the year as needed: stepping -5 from a time in March lands on October
		// of the year before, returned as yyyyMM.
		DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMM" );
		Calendar c = Calendar.getInstance();
		c.setTime(sourceDate); //设置日历时间为指定日期
		c.add(Calendar.MONTH, month); //在日历的月份上加month个月
		return DATE_FORMAT.format(c.getTime());
	}
	
	public String getNowDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	
	/**
	 * 判断指定时间是否在当月25日08:00:00至29日19:50:00之间
	 * 
	 * @param nowTime 当前时间
	 * @return 判断结果
	 */
	public static boolean getBetweenTime(Date nowTime) {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM");
		
		try {
			// Both bounds reuse the year and month of nowTime, so the window moves with each
			// month; both are parsed in the default time zone.
			Date startTime = format.parse(format1.format(nowTime) + "-25 08:00:00");
			Date endTime = format.parse(format1.format(nowTime) + "-29 19:50:00");
			return isEffectiveDate(nowTime, startTime, endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only on a parse failure, which makes doProcess skip its run.
		return false;
	}
	
	/**
	 * 判断时间是否在时间段内
	 * @param nowTime 当前时间
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return 判断结果
	 */
	public static boolean isEffectiveDate(Date nowTime, Date startTime, Date endTime) {
		// Both bounds count as inside, so a time exactly at 19:50:00 on day 29 returns true here,
		// while after and before below are strict.
		if (nowTime.getTime() == startTime.getTime()
				|| nowTime.getTime() == endTime.getTime()) {
			return true;
		}
		Calendar date = Calendar.getInstance();
		date.setTime(nowTime);
		Calendar begin = Calendar.getInstance();
		begin.setTime(startTime);
		Calendar end = Calendar.getInstance();
		end.setTime(endTime);
		if (date.after(begin) && date.before(end)) {
			return true;
		} else {
			return false;
		}
	}
	

}
