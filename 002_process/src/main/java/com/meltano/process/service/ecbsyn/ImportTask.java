/*
 * Worker loop shared by all import threads. Each pass takes up to 1000 orders from the input
 * queue, looks them up in the database with one query, and matches them by trade id. Orders with
 * no stored match are inserted and reported, orders whose stored copy differs by equals are only
 * reported, and equal ones produce nothing. Each report is a line on the result queue, and the
 * latch counts down when the thread leaves, whether normally or after an error.
 */
package com.meltano.process.service.ecbsyn;

import com.meltano.process.bean.ecbsyn.UserOrder;
import com.meltano.process.dao.videoprocess.InsertOrderDAO;
import com.meltano.process.service.ftpService.EnumerationEnginee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * 订单多线程队列处理 
 */
public class ImportTask implements Runnable {
    private static Logger logger = Logger.getLogger(ImportTask.class);
    private BatchContext taskContext = null;
    private CountDownLatch threadSignal = null;
    
    BlockingQueue<Object> queue = null;
    BlockingQueue<Object> resultQueue = null;


    public ImportTask(BlockingQueue<Object> queue,BlockingQueue<Object> resultQueue,
        BatchContext taskContext, CountDownLatch threadSignal) {
    	
    	this.taskContext = taskContext;
        this.threadSignal = threadSignal;
        this.queue = queue;
        this.resultQueue = resultQueue;
    }

    public void run() {
        boolean done = false;
        try {
        	 while (!done) {
				 List<UserOrder> list = new LinkedList<UserOrder>();
			        for (int i = 0; i < 1000; i++) {  //当超过1000 或 为数组的最后一条记录时触发 
			            Object data = queue.take();
			            if (data == EnumerationEnginee.DUMMY) {
			                // Putting the marker back lets each of the other threads sharing this
			                // queue also take it and stop.
			                queue.put(data);
			                done = true;
			                break;
			            }
			            list.add((UserOrder) data);
			        }
			        
					if(list!=null && list.size()>0)
					{
						List<UserOrder> newDbList = new ArrayList<UserOrder>();
				        InsertOrderDAO orderDao = InsertOrderDAO.getInstance();
				        System.out.println("查询开始");
				        List<UserOrder> orderlistInter = orderDao.queryOrderlist(list);
				        System.out.println("查询结束");
				        Map<String,UserOrder> userOrderMap = new HashMap<String,UserOrder>();
				        for(UserOrder userOrder:orderlistInter){
				        	// If the query returns two orders with one trade id, the later one
				        	// wins in the map.
				        	userOrderMap.put(userOrder.getTradeId(), userOrder);
				        }
				        for(int i=0;i<list.size();i++){
				        
				        	UserOrder fileUserOrder = list.get(i);
				        	UserOrder dbUserOrder = userOrderMap.get(fileUserOrder.getTradeId());
				        	if(dbUserOrder==null){
				        		newDbList.add(fileUserOrder);
				        		resultQueue.put(parseResult(fileUserOrder));
				        	}else if (!fileUserOrder.equals(dbUserOrder)) {
								String result = parseResult(fileUserOrder);
								resultQueue.put(result);
							}
				    		
				    	}
					
				        if (newDbList != null && newDbList.size() > 0) {
				            // New orders are written to two tables, in this order, once per batch
				            // of at most 1000.
				            orderDao.insertOriginOrderList(newDbList);
				            orderDao.insertFtpOrder(newDbList);
				        }
								
					}
					 
					
			     }        
  
            
        } catch (Exception e) {
			logger.error("import file into db error:" + e.getMessage(), e);
            try {
                Thread.interrupted();
            } catch (Exception ie) {

            }

            try {
                // On any error the end marker is pushed to both queues, so the other workers and
                // ExportTask stop instead of waiting.
                queue.put(EnumerationEnginee.DUMMY);
                resultQueue.put(EnumerationEnginee.DUMMY);
                done = true;
            } catch (Exception ex) {

            }
		} finally {
            this.threadSignal.countDown();
        }
    }

    private String parseResult(UserOrder fileUserOrder) {
		
    	// A result line is the fixed prefix plus the raw input line: raw "A|B" gives "F100,1,A|B".
    	return "F100,1,"+fileUserOrder.getErrorRecord();
	}
}
