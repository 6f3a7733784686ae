/*
 * Picks the producer that reads an import file into the given blocking queue. The choice is made
 * by matching `type` exactly against two literals. Any other value returns null, and callers treat
 * null as "nothing to import". A null `type` throws NullPointerException, because `equals` is
 * called on it.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.service.ftpService.EnumerationEnginee;

import java.util.concurrent.BlockingQueue;

/**
 * 枚举处理工厂类，实例化不同的枚举处理子类
 */
public class EnumerationEngineeFactory {

    /**
     * 初始化枚举处理类
     * 
     * @param queue
     *            队列
     * @param type
     *            类型。youtu或flowbusend
     * @param fileName
     *            文件路径
     * @param colNames
     *            字段解析字符串
     * @param skipHeader
     *            是否跳过表头
     * @param taskContext
     *            参数信息
     * 
     * @return 枚举处理类实例，类型不支持时为null
     */
    public static EnumerationEnginee getInstance(BlockingQueue<Object> queue, String type,
            String fileName, String colNames, boolean skipHeader,
            BatchContext taskContext) {
        EnumerationEnginee task = null;
        // The match is case-sensitive, so "Youtu" is not accepted and the method falls through to
        // the null result.
        if (type.equals("youtu")) {
            task = new YoutuEnumerationEnginee(queue, fileName,colNames,skipHeader, taskContext);
            return task;
        }
        if (type.equals("flowbusend")) {
            task = new FlowBuSendEnumerationEnginee(queue, fileName,colNames,skipHeader, taskContext);
            return task;
        }
        // `task` is still null here, so an unsupported type reaches the caller as null rather than
        // as an exception.
        return task;
    }
}
