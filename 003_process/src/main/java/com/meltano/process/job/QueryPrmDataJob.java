/*
 * Records daily user, net-gain, spending and order statistics for each configured spid, writing
 * each figure as one row through insertPrm. doProcess reads the comma-separated "cPrmParam"
 * dictionary value and runs five queries and inserts per entry, plus a last-month net gain on the
 * first of the month. It then reads "prmSpid" and records daily and monthly order counts per entry
 * against a single name from getParName. Last, totalPrmOrder starts one PrmOrderBean task per name
 * from getParNameList on a thread pool; each task writes cumulative order totals for every prmSpid
 * entry.
 */
package com.meltano.process.job;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.service.QueryPrmDataService;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class QueryPrmDataJob{

	/**
	 * Output goes to the logger configured under the name "queryPrm", not to a logger named after
	 * this class.
	 */
	private static Logger logger = Logger.getLogger("queryPrm");
	@Autowired
	private QueryPrmDataService queryPrmDataService;
	@Autowired
	private DictionaryDao dictionaryDao;
	/**
	 * 查询C+PRM前向产品新的用户量数据
	 */
	public void doProcess() throws Exception {
		System.out.println("查询C+PRM前向产品用户量数据开始启动");
		// Both formatters are local to this call, so no other thread uses them.
		SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfMonth = new SimpleDateFormat("yyyy-MM");
		// Every daily, monthly and total row below is stamped with the day before the run,
		// formatted as yyyy-MM-dd.
		String yesterday = sdfDay.format(DateUtils.addDays(new Date(),-1));
		String spidStr = dictionaryDao.getValue("cPrmParam");
		logger.info("spid===="+spidStr);
		// A null or empty value ends the run with code 9001 before any row is written.
		if(StringUtils.isEmpty(spidStr)){
			logger.info("字典表未配置spid");
			throw new BusinessException("9001","字典表未配置SPID");
		}
		// Only the whole string is trimmed; each entry is passed to the queries as written, while
		// the insert calls strip single quotes from it.
		String [] spidList = spidStr.trim().split(",");
		for (String spid: spidList) {
			logger.info("=======开始查询");
			//查询昨日新增数据量
			Integer dayNum = queryPrmDataService.getDayNub(spid);
			logger.info("昨天新增数据量:======"+dayNum);
			// The two code arguments pair the scope with the measure: the first is "0" for a day,
			// "1" for a month and "2" for a total; the second is "0" for user counts, "1" for net
			// gain, "3" for orders and "4" for money.
			queryPrmDataService.insertPrm(dayNum,yesterday,"0","0",spid.replaceAll("'",""));
			//获取当月新增用户数据量
			Integer monthNub = queryPrmDataService.geMonthNub(spid);
			logger.info("获取当月新增用户数据量:======"+monthNub);
			queryPrmDataService.insertPrm(monthNub,yesterday,"1","0",spid.replaceAll("'",""));
			//查询当前全部用户存量
			Integer total =  queryPrmDataService.geTotal(spid);
			logger.info("当前用户存量:======"+total);
			queryPrmDataService.insertPrm(total,yesterday,"2","0",spid.replaceAll("'",""));
			//获取日取消数据，计算日净增
			Integer cancelNub =  queryPrmDataService.getDayCancel(spid);
			// Net gain is new users minus cancellations, so 120 new and 30 cancelled gives 90; it
			// goes negative when cancellations exceed new users.
			Integer addNub = dayNum-cancelNub;
			logger.info("获取昨天日净增:==="+addNub);
			queryPrmDataService.insertPrm(addNub,yesterday,"0","1",spid.replaceAll("'",""));
			//查询月消费金额
			Integer monthMoney = queryPrmDataService.getmonthMoney(spid);
			queryPrmDataService.insertPrm(monthMoney,yesterday,"1","4",spid.replaceAll("'",""));
			//每月1日计算上月净增
			if(sdfDay.format(new Date()).endsWith("01")){
				Integer lastMonthNub = queryPrmDataService.getLastMonthNub(spid);
				Integer lastMonthCancel = queryPrmDataService.getLastMonthCancel(spid);
				// For example, 200 new users and 50 cancellations last month give 150.
				Integer lastMonth = lastMonthNub-lastMonthCancel;
				logger.info("获取上月净增:==="+lastMonth);
				// This row is stamped with the previous month as yyyy-MM, not with yesterday's
				// date.
				queryPrmDataService.insertPrm(lastMonth,sdfMonth.format(DateUtils.addMonths(new Date(), -1)),"1","1",spid.replaceAll("'",""));
			}
		}
		//查询2元包用户量
		String prmSpidStr = dictionaryDao.getValue("prmSpid");
		logger.info("prmSpid========="+prmSpidStr);
		// This check runs after the first loop, so a missing value still leaves the rows above
		// written but skips every order count.
		if(StringUtils.isEmpty(prmSpidStr)){
			logger.info("字典表未配置2元包产品Spid");
			throw new BusinessException("9001","字典表未配置2元包产品Spid");
		}
		String [] parSpidList = prmSpidStr.trim().split(",");
		// One name is fetched once and used for every entry here; the cumulative totals use the
		// full name list instead.
		String parName = queryPrmDataService.getParName();
		for (String prmSpid: parSpidList) {
			Integer orderNubDay = queryPrmDataService.getOrderNubDay(prmSpid,parName);
			queryPrmDataService.insertPrm(orderNubDay,yesterday,"0","3",prmSpid.replaceAll("'",""));
			logger.info("昨日订购量==========="+orderNubDay);
			Integer orderNubMonth = queryPrmDataService.getorderNubMonth(prmSpid,parName);
			queryPrmDataService.insertPrm(orderNubMonth,yesterday,"1","3",prmSpid.replaceAll("'",""));
			logger.info("当月订购量==========="+orderNubMonth);
		}
		// Passes the raw comma string; each task splits it again.
		totalPrmOrder(prmSpidStr,yesterday);
	}
	/**
	 * 统计2元包累计订购量
	 */
	public void totalPrmOrder(String prmSpid,String yesterday) throws  SQLException{
		List<String> parNameList = queryPrmDataService.getParNameList();
		CountDownLatch threadSignal = new CountDownLatch(parNameList.size());
		// The work queue is unbounded, so the pool never starts more than its 12 core threads, and
		// excess tasks wait in the queue.
		ExecutorService executorService = new ThreadPoolExecutor(12, 16,
				10, TimeUnit.MINUTES,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.CallerRunsPolicy());
		for (String parName:parNameList) {
			PrmOrderBean  prmOrderBean = new PrmOrderBean(parNameList.size(),threadSignal,parName,prmSpid,yesterday);
			executorService.execute(prmOrderBean);
		}
		// shutdown lets queued tasks finish but does not wait for them, so this method returns
		// while totals may still be inserting.
		executorService.shutdown();
	}
	/**
	 * Non-static inner class, so each task reaches the enclosing job's queryPrmDataService; it
	 * handles one name across all prmSpid entries.
	 */
	class PrmOrderBean implements Runnable {
		private Integer totalSize;
		private CountDownLatch threadSignal;
		private String parName;
		private String spid;
		private String yesterday;

		public PrmOrderBean(Integer totalSize, CountDownLatch threadSignal, String parName, String spid,String yesterday) {
			this.totalSize = totalSize;
			this.threadSignal = threadSignal;
			this.parName = parName;
			this.spid = spid;
			this.yesterday = yesterday;
		}
		@Override
		public void run() {
			try {
				String[] spidList = spid.trim().split(",");
				for(String spidPrm:spidList){
					Integer orderTotal = queryPrmDataService.getOrderTotal(spidPrm,parName);
					// totalSize minus the latch count is the number of tasks already finished;
					// with 10 names and 7 still pending, the log shows 10/3.
					logger.info(parName+"==="+totalSize+"/"+(totalSize-threadSignal.getCount())+
							"==="+spidPrm+"===查询出的数据量=="+orderTotal);
					queryPrmDataService.insertOrderPrm(orderTotal,yesterday,"2","3",spidPrm.replaceAll("'",""));
				}
			} catch (SQLException e) {
				logger.info(parName+"====出错==="+e.getMessage());
				e.printStackTrace();
			} finally {
				threadSignal.countDown();
			}
		}
	}
}
