package com.meltano.process;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * TB_SQL_JOB rows inserted by hand are scheduled as SQLJob at start: a statement row changes the
 * table it names, a procedure row (isprocedure 1) calls the procedure of its name; a row with a bad
 * cron, and a TB_QUARTZ_FTPJOB row whose class doesn't load, are skipped while the others run.
 */
public class SQLJobSchedulingTest extends SchedulerTestSupport {

	private static final String DB = "wo-video";

	/** Body of the H2 procedure T_SQLJOB_PROC: what a stored procedure of the pool would do. */
	public static void probeProcedure(Connection conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("insert into t_sqljob_probe (note) values ('procedure')")) {
			ps.executeUpdate();
		}
	}

	@Before
	public void rows() throws Exception {
		update(DB, "create table if not exists t_sqljob_probe (note varchar2(50))");
		update(DB, "delete from t_sqljob_probe");
		update(DB, "create alias if not exists T_SQLJOB_PROC for 'com.meltano.process.SQLJobSchedulingTest.probeProcedure'");
		update(DB, "delete from TB_SQL_JOB where name in ('testSqlStatement', 'T_SQLJOB_PROC', 'testBadCron')");
		update(DB, "delete from TB_QUARTZ_FTPJOB where name = 'testNoSuchClass'");
		update(DB, "insert into TB_SQL_JOB (name, sql, isprocedure, cronexpression, dbname, status) values (?, ?, ?, ?, ?, 0)",
				"testSqlStatement", "insert into t_sqljob_probe (note) values ('statement')", 0, "0 0 3 * * ?", DB);
		update(DB, "insert into TB_SQL_JOB (name, sql, isprocedure, cronexpression, dbname, status) values (?, ?, ?, ?, ?, 0)",
				"T_SQLJOB_PROC", null, 1, "0 0 3 * * ?", DB);
		update(DB, "insert into TB_SQL_JOB (name, sql, isprocedure, cronexpression, dbname, status) values (?, ?, ?, ?, ?, 0)",
				"testBadCron", "delete from t_sqljob_probe", 0, "every day", DB);
		update(DB, "insert into TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status) values (?, ?, ?, 0)",
				"testNoSuchClass", "0 0 3 * * ?", "com.meltano.process.NoSuchJob");
	}

	@Test
	public void statementRowChangesItsTable() throws Exception {
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.SQLJOB_GROUP, "testSqlStatement"));
		assertEquals(1, count(DB, "select count(*) from t_sqljob_probe where note = ?", "statement"));
	}

	@Test
	public void procedureRowCallsItsProcedure() throws Exception {
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.SQLJOB_GROUP, "T_SQLJOB_PROC"));
		assertEquals(1, count(DB, "select count(*) from t_sqljob_probe where note = ?", "procedure"));
	}

	@Test
	public void badRowsAreSkippedOthersScheduled() throws Exception {
		int scheduled = SchedulerMain.scheduleAll(scheduler);
		assertFalse(scheduler.checkExists(SchedulerMain.jobKey(SchedulerMain.SQLJOB_GROUP, "testBadCron")));
		assertFalse(scheduler.checkExists(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, "testNoSuchClass")));
		assertTrue(scheduler.checkExists(SchedulerMain.jobKey(SchedulerMain.SQLJOB_GROUP, "testSqlStatement")));
		assertTrue(scheduler.checkExists(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, "ftpConnectTest")));
		assertEquals(scheduled, scheduler.getJobKeys(org.quartz.impl.matchers.GroupMatcher.anyJobGroup()).size());
	}
}
