/*
 * Runs a scheduled SMS push only on the 25th of each month, from 10:00 to 19:50. It first reads a
 * row limit from the dictionary. It then walks twenty partitions, T_HASH_P01 to T_HASH_P20,
 * passing each one the row limit and the month five back. Each partition's rows are deduplicated
 * by user, CPID and SPID, their IDs go to batchUpdSyncStatus, and every row then becomes a
 * ContractProductService task on a new thread pool. An exception in one partition is logged and
 * the loop goes on to the next, and the Quartz annotations keep two runs of this job from
 * overlapping.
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

/**
 * 
 * @description :合约产品推送
 */

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ContractProductJob  {
    
	/**
	 * ContractProductService writes to this same named logger, so both classes' lines share one
	 * log.
	 */
	private static Logger logger = Logger.getLogger("contractpush");
	
	@Autowired
    private ContractProductDao contractProductDao;
	@Autowired
    private DictionaryDao dictionaryDao;
	
	public void doProcess() throws Exception {
		
		// 判断是否在需要执行的时间段，不是则退出
		Date nowDate = new Date();
		
		// The single nowDate is used both for this window check and for the five-month offset
		// below, so both see the same instant.
		if(!getBetweenTime(nowDate)) {
			return;
		}
		
		logger.info(Thread.currentThread().getName()+"ContractProductJob合约产品定时任务开始");
	    long beginTime = System.currentTimeMillis();
	    
	    // 获取处理数据的行数 
	    int rows = 800;
	    String contractfmrows = dictionaryDao.getValue("contractfmrows");
		if(!StringUtils.isEmpty(contractfmrows)) {
			try {
				// A missing or empty dictionary value keeps 800, "500" gives 500, and a
				// non-numeric value such as "abc" fails to parse and falls back to 800.
				rows = Integer.parseInt(contractfmrows);
			}catch(Exception e) {
				rows = 800;
			}
		}
		
	    // The result is a yyyyMM month, e.g. a July run yields February of the same year.
	    String newDate = getStepMonth(nowDate, -5);
	    logger.info("当前日期往前推5个月是："+newDate);

		String partition = "T_HASH_P";
		
	    for(int i=1; i<=20; i++) {
	    	// The prefix is reset on every pass, so the suffix is never appended to the previous
	    	// partition's name.
	    	partition = "T_HASH_P";
	    	try {
	    		// 获取要处理的数据
	    		if(i < 10) {
	    			// Single digits get a leading zero, so i=3 gives T_HASH_P03 and i=12 gives
	    			// T_HASH_P12.
	    			partition = partition+"0"+i;
		    	}else {
		    		partition = partition+i;
		    	}
			    List<HashMap> list = contractProductDao.getContractProductByPart(partition, rows, newDate);
			    
			    logger.info(partition+",用户数："+(list!=null?list.size():"0"));
			    
			    // An empty or null partition is skipped before any pool is created, so later code
			    // always sees a non-empty list.
			    if(list == null || list.size() <=0) {
			    	continue;
			    }else {
			    	logger.info(partition+",去重复前用户数："+list.size());
			    	// Deduplication runs before the IDs are collected, so only the first row for
			    	// each user, CPID and SPID is passed to the status update and pushed.
			    	list = paraseData(list);
			    	logger.info(partition+",去重复后用户数："+list.size());
			    	// 更新数据
				    contractProductDao.batchUpdSyncStatus(getIds(list));	
			    }
	    	
		    
				// 创建线程池
				  String pushmonth = new SimpleDateFormat("yyyyMM").format(new Date());
				  // The latch is sized to the deduplicated list, and each task counts it down once
				  // in its finally block.
				  final CountDownLatch threadSignal = new CountDownLatch(list.size());
				  // With an unbounded queue the pool stays at its 30 core threads; the 40 maximum
				  // and CallerRunsPolicy only matter when a task is rejected, which here happens
				  // only after shutdown.
				  ExecutorService executorService = new ThreadPoolExecutor(30, 40, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
				  for(HashMap hm:list) {
					  ContractProductService task = new ContractProductService(list.size(), threadSignal, hm, pushmonth, dictionaryDao, contractProductDao);
					  executorService.execute(task);
				  }
				  // shutdown still lets the queued tasks finish, and no new tasks are accepted.
				  executorService.shutdown();
				
				  try{
					  // This waits at most 5 minutes; once that time passes, the loop moves on to
					  // the next partition even if tasks from this one are still running.
					  executorService.awaitTermination(5, TimeUnit.MINUTES);
				  }catch (InterruptedException e) {
						e.printStackTrace();
				  }
				}catch(Exception e) {
					logger.info(partition+"，执行出现异常，"+e.getMessage());
					e.printStackTrace();
				}
	  }
	  logger.info(Thread.currentThread().getName()+"ContractProductJob合约产品定时任务完成，耗时："+(System.currentTimeMillis() - beginTime)/1000+" 秒");
	}
	
	/**
	 * 获取要更新状态的ids
	 * @param dataList
	 * @return
	 */
	  private String getIds(List<HashMap> dataList) {
		  String ids = "";
		  if(dataList != null && dataList.size() >0) {
	  			for(HashMap tmphm:dataList) {
	  				// For IDs 7 and 9 the loop builds ",'7','9'", and substring(1) then yields
	  				// "'7','9'"; an empty or null list returns "".
	  				ids += ",'"+tmphm.get("ID")+"'";
	  			}
	  		}
	  		
	  		if(!"".equals(ids)) {
		  		ids = ids.substring(1);
		  	}
	  		
	  		logger.info("ids=>"+ids);
	  		
	  		return ids;
	   }
			  
	 /**
		 * 数据去重处理
		 * @param dataList
		 * @return
		 */
		private List<HashMap> paraseData(List<HashMap> dataList){
			List<HashMap> reDataList = new ArrayList<HashMap>();
			
			HashMap<String, List> tmpMap = new HashMap<String, List>();
			for(HashMap dataMap : dataList) {
				// The key joins the three values with NUL, so a USERID and CPID of "12" and "3"
				// cannot collide with "1" and "23". The first occurrence is kept, later ones are
				// logged and dropped, and the input order is preserved. USERID must not be null
				// because of toString.
				if(tmpMap.containsKey(dataMap.get("USERID").toString() + "\0" + dataMap.get("CPID") + "\0" + dataMap.get("SPID"))) {
					logger.info("重复数据，"+dataMap.get("USERID") + dataMap.get("CPID")+dataMap.get("SPID"));
					continue;
				}
				reDataList.add(dataMap);
				List tmpList = new ArrayList();
				tmpList.add(dataMap.get("SPID"));
				tmpMap.put(dataMap.get("USERID").toString() + "\0" + dataMap.get("CPID") + "\0" + dataMap.get("SPID"), tmpList);
			}
			
		  return reDataList;
		}
	   
     /**
	  * 
	  * @Description : 获取相对给定日期偏移若干个月的月份（yyyyMM）
	  */
	   public String getStepMonth(Date sourceDate, int month) { 
		   DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMM");
	       Calendar c = Calendar.getInstance(); 
	       c.setTime(sourceDate); 
	       // Calendar.add rolls over the year, so a source month of March with -5 gives October of
	       // the previous year.
	       c.add(Calendar.MONTH, month); 
	       return DATE_FORMAT.format(c.getTime()); 
	   }
	   
	   /**
		 * 获取日期相关
		 * @param date
		 * @return
		 */
	    public   String getNowDate(Date date) {
	    	
	        SimpleDateFormat format        = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        return   format.format(date);
	    }
	    
	    /**
		  * 判断是否满足时间段
		  */
		  public static boolean getBetweenTime(Date nowTime) {
		    	
			  SimpleDateFormat format        = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			  SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM");  
		       try { 
		        // The 25th of the current month is built by formatting yyyy-MM and appending the
		        // day and time; a parse failure makes the method return false.
		        Date startTime = format.parse(format1.format(nowTime) + "-25 10:00:00");  
		        Date endTime = format.parse(format1.format(nowTime) + "-25 19:50:00");  
		        
		        return isEffectiveDate(nowTime, startTime, endTime);   
		     
		       } catch (ParseException e) {   
		            e.printStackTrace(); 
		       } 
			return false ;
		   }
		  
		   
		  /**
		  * 判断是否在这个时间段类
		  */
		  public static boolean isEffectiveDate(Date nowTime, Date startTime, Date endTime) {
			    // Both endpoints count through exact millisecond equality, because the
			    // after/before checks below are strict: 10:00:00.000 is inside, while 19:50:00.001
			    // is outside.
			    if (nowTime.getTime() == startTime.getTime()  
			            || nowTime.getTime() == endTime.getTime()) {   
			    	return true;   
			    }   
		       
			   Calendar date = Calendar.getInstance();   
		       date.setTime(nowTime);  
		       // 设置开始时间  
		       Calendar begin = Calendar.getInstance();   
		       begin.setTime(startTime); 
		       // 设置结束时间  
		       Calendar end = Calendar.getInstance();  
		       end.setTime(endTime); 
		        
		        // 处于开始时间之后，和结束时间之前的判断  
		    	if (date.after(begin) && date.before(end)) {   
		    		return true;   
		    	} else {	  
		    		return false;   
		     	} 
		    }
	
}
