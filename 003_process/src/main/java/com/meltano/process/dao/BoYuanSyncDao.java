/*
 * Feeds a sync loop. findSyncData fetches pending TD_BAOYUAN_SYNC_ORDER rows with their price,
 * updateBoYuan records each attempt, and insertBoYuanLogBean keeps one log row per attempt. Each
 * update adds one to synccnt and the fetch keeps only rows below 4, so a row is tried at most four
 * times while its status stays '1' or '3'.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.BoYuanBean;
import com.meltano.process.bean.BoYuanLogBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class BoYuanSyncDao {
	
	/**
	 * 查询同步数据
	 * @return
	 * @throws SQLException
	 */
	public List<BoYuanBean> findSyncData() throws SQLException
	{
		// The inner join drops orders whose spid has no tb_sp_info row. rownum < 100 caps a batch
		// at 99 rows in no set order.
		String sql = "select t.* ,s.PRICE from TD_BAOYUAN_SYNC_ORDER t join  tb_sp_info s on  t.spid=s.spid where "
				+ " STATUS in ('1','3') and  SYNCCNT<4 and rownum < 100";
		return SQLExecutor.queryListWithDBName(BoYuanBean.class, "net3g", sql, new Object[]{});
	}
	
	public void updateBoYuan(BoYuanBean bean) throws SQLException
	{
		// synccnt is incremented in SQL, so the bean does not need to carry the count.
		String sql = "update  TD_BAOYUAN_SYNC_ORDER  t set t.SYNCTIME=to_date(#[synctime],'yyyymmddhh24miss'),"
				+ "t.status=#[status], t.synccnt=t.synccnt+1,t.inputparams=#[inputparams], t.outparams=#[outparams]  where t.id=#[id] ";
		SQLExecutor.updateBean("net3g", sql, bean);
	}

	public void insertBoYuanLogBean(BoYuanLogBean bean) throws SQLException
	{
		// The log id is a timestamp followed by the next SEQ_COMMON6 value.
		String sql = "insert into TL_BAOYUAN_SYNC_ORDER_LOG(id,syncid,userid,cpid,spid,type,synctime,inputtime,inputparams,outparams,inputparamsback)"
				+ "  values(to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[syncid],#[userid],#[cpid],  #[spid],#[type],to_date(#[synctime],'yyyymmddhh24miss')"
				+ ",to_date(#[inputtime],'yyyymmddhh24miss'),#[inputparams],#[outparams],#[inputparamsback])";
		SQLExecutor.insertBean("net3g", sql, bean);
	}
}
