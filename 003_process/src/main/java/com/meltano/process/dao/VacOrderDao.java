/*
 * Tracks td_vac_order rows that need a follow-up attempt. insert, order and cancel leave a row
 * pending (vacstatus 1, vaccount 0, empty vactime). query() finds pending rows whose wait has
 * passed, and update records each attempt's status and count with the current time. The
 * three-argument query looks up one row by cpid, spid and userid and returns its times as
 * yyyymmddhh24miss strings.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.TencentVacOrderBean;
import com.meltano.process.util.JsonUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class VacOrderDao {
	public void insert(TencentVacOrderBean bean) throws SQLException {
		// The id is a 14-digit timestamp plus the next SEQ_COMMON6 value; a null canceltime in the
		// bean gives a null column.
		String sql = "insert into td_vac_order (id,userid,cpid,spid,ordertime,canceltime,status,vacstatus,vaccount,inserttime,vactime) values(to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval,#[userid],#[cpid],#[spid],to_date(#[ordertime],'yyyymmddhh24miss'),to_date(#[canceltime],'yyyymmddhh24miss'),#[status],1,0,sysdate,'')";
		SQLExecutor.insertBean("net3g", sql, bean);
	}

	public void order(String ordertime, String id) throws SQLException {
		// Re-ordering clears canceltime and resets the attempt state, so query() picks the row up
		// at once.
		String sql = "update td_vac_order set ordertime=to_date(?,'yyyymmddhh24miss'),canceltime='',status=0,vacstatus=1,vaccount=0,inserttime=sysdate,vactime='' where id=?";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[] { ordertime, id });
	}

	public void cancel(String canceltime, String id) throws SQLException {
		String sql = "update td_vac_order set canceltime=to_date(?,'yyyymmddhh24miss'),status=1,vacstatus=1,vaccount=0,inserttime=sysdate,vactime='' where id=?";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[] { canceltime, id });
	}

	public TencentVacOrderBean query(String cpid, String spid, String userid) throws SQLException {
		String sql = "select id,userid,cpid,spid,status,to_char(ordertime,'yyyymmddhh24miss') ordertime, to_char(canceltime,'yyyymmddhh24miss') canceltime,vacstatus,vaccount from td_vac_order where cpid =? and spid=? and userid=?";
		return (TencentVacOrderBean) SQLExecutor.queryObjectWithDBName(TencentVacOrderBean.class, "net3g", sql,
				new Object[] { cpid, spid, userid });
	}

	public List<TencentVacOrderBean> query() {
		// The wait grows linearly. A row is due when never tried or when more than 30*vaccount
		// seconds have passed since vactime; after the second attempt, for example, that is 60
		// seconds. Rows with vaccount above 5 are no longer picked.
		String sql = "select id,userid,cpid,spid,status,to_char(ordertime,'yyyymmddhh24miss') ordertime, to_char(canceltime,'yyyymmddhh24miss') canceltime,vacstatus,vaccount from td_vac_order where vacstatus=1 and  vaccount <=5 and (vactime is null or (sysdate-vactime)*24*60*60>30*vaccount)";
		PreparedDBUtil pdb = new PreparedDBUtil();

		try {
			// Reads at most 500 due rows; on failure it prints the stack trace and returns null.
			return pdb.executeSelectForList("net3g", sql, 0L, 500, TencentVacOrderBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void update(String id, String vaccount, String vacstatus) throws SQLException {
		// vactime=sysdate restarts the wait that query() measures; the caller supplies the new
		// count and status.
		String sql = "update td_vac_order set vacstatus=?,vactime=sysdate,vaccount=? where id =?";
		SQLExecutor.updateWithDBName("net3g", sql, new Object[] { vacstatus, vaccount, id });
	}

	public static void main(String[] args) throws SQLException {
		// Inserts a sample row through the net3g pool and prints the due rows as JSON.
		VacOrderDao dao = new VacOrderDao();
		TencentVacOrderBean bean = new TencentVacOrderBean();
		bean.setUserid("13000000000");
		bean.setCpid("tencent");
		bean.setSpid("84");
		bean.setStatus("0");
		bean.setOrdertime("20180412135959");
		dao.insert(bean);
		System.out.println(JsonUtil.objectToJson(dao.query()));
	}
}
