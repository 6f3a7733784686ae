/*
 * Inserts Kafka partition offset snapshots into TL_KAFKA_MONITOR.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.MirrorBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class KafkaDao {
    
    /**
     * lastOffset保存
     */
	public void save(MirrorBean bean) throws SQLException {
		// Each #[...] placeholder takes the bean property of that name; time must be a
		// yyyymmddhh24miss string.
		String sql = "insert into TL_KAFKA_MONITOR(PARTTION,lastOffset,TIME,topic) values(#[parttion],#[lastOffset],to_date(#[time],'yyyymmddhh24miss'),#[topic])";
		SQLExecutor.insertBean("net3g",sql,bean);
	}
}
