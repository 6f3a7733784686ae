package com.meltano.process.job;

import static org.junit.Assert.assertEquals;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.stubs.http.HttpStandIn;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Kuaishou jobs of 003_process, each fired through its Quartz job in applicationContext.xml
 * against the H2 pool net3g (./data) and the HTTP stand-in.
 */
public class KuaishouJobsTest {

	private static final String DB = "net3g";

	private static HttpServer http;

	private static ClassPathXmlApplicationContext context;

	private static Scheduler scheduler;

	/**
	 * Six digits, year then month; flowMonth takes substring(4) as the month number, so '07'
	 * parses to 7.
	 */
	private static final String MONTH = new SimpleDateFormat("yyyyMM").format(new Date());

	@BeforeClass
	public static void start() throws Exception {
		http = HttpStandIn.start(0);
		// KuaiShouPushMQJob would push the pending rows these tests check
		System.setProperty("cron.KuaiShouPushMQJob", "0 0 0 1 1 ? 2099");
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		// Given as a system property, while the two URLs below are rows in the pool; all three are
		// in place before the context starts.
		System.setProperty("kuaishou.activeurl", base + "/rest/n/partner/cucc/callback/check/active");
		// These are updates, so the rows must already exist; a missing row stays missing.
		SQLExecutor.updateWithDBName(DB, "update TB_DICTIONRY_INFO set value = ? where name = 'shareCancelUrl'", base + "/shareorder/cancel");
		SQLExecutor.updateWithDBName(DB, "update TB_PROJINVOKEURL_CONF set invokeurl = ? where projname = 'shareorder' and invokename = 'selectallow'", base + "/shareorder/selectallow");
		// Deleted before inserting so a rerun does not meet a duplicate ksp1; the spid and spname
		// checks below depend on this row and its product id.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SP_INFO where spid = 'ksp1'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_SP_INFO (spid, spname, cptype) values ('ksp1', '快手大王卡', '1')");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SP_AOP_CONFIG where sp_id = 'ksp1'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_SP_AOP_CONFIG (sp_id, product_id) values ('ksp1', '51000001')");
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		scheduler = context.getBean(Scheduler.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		http.stop(0);
		// Cleared so another test class in the same JVM that builds the context does not inherit
		// the far-off cron.
		System.clearProperty("cron.KuaiShouPushMQJob");
	}

	/** A relation in force of service ksp1 whose id is also the user's first-month row id. */
	private static void relation(String id, String userid) throws Exception {
		// Matches on id or userid, so any earlier relation of the same user goes too and the job
		// sees only this one.
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where id = ? or userid = ?", id, userid);
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, ordertime, orderchannel, province, area) values (?, ?, 'kuaishou', 'ksp1', sysdate, 'ch1', '11', '110')", id, userid);
		// The month row is only deleted here; each caller inserts it with the columns its job
		// reads, and some callers insert none.
		SQLExecutor.deleteWithDBName(DB, "delete from TD_KUAISHOU_FIRSTMONTH where id = ?", id);
		// Push rows are keyed by serial_number, which holds the userid, so the push assertions see
		// only rows from this run.
		SQLExecutor.deleteWithDBName(DB, "delete from TD_KAFKA_KUAISHOU_PUSH where serial_number = ?", userid);
	}

	@Test
	public void kuaishouActivationStateJobStoresThePartnersAnswer() throws Exception {
		relation("ksa1", "18610000001");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_KUAISHOU_VALID_STATUS where orderid = 'ksa1'");
		// acticationstatus '1'; the job is expected to set it to '0' and to write a status row for
		// the order with resultcode '0', status '0' or '1' and updatetime set.
		SQLExecutor.insertWithDBName(DB, "insert into TD_KUAISHOU_FIRSTMONTH (id, userid, spid, acticationstatus) values ('ksa1', '18610000001', 'ksp1', '1')");
		scheduler.triggerJob(JobKey.jobKey("kuaishouActivationStateJobDetail"));
		assertEquals("0", await("select acticationstatus from TD_KUAISHOU_FIRSTMONTH where id = ?", "0", "ksa1"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_KUAISHOU_VALID_STATUS where orderid = 'ksa1'"));
		assertEquals("18610000001", SQLExecutor.queryFieldWithDBName(DB, "select userid from TD_KUAISHOU_VALID_STATUS where orderid = 'ksa1' and status in ('0', '1') and updatetime is not null"));
	}

	@Test
	public void kuaiShouActivationStateMonthJobStoresThePartnersAnswer() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_KUAISHOU_VALID_STATUS where orderid = 'ksm1'");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_KUAISHOU_VALID_CLIENT_REC where orderid = 'ksm1'");
		// A client record with resultcode '1'; the job should mark it '0' and write a status row
		// carrying channel ch1 and spid ksp1.
		SQLExecutor.insertWithDBName(DB, "insert into TD_KUAISHOU_VALID_CLIENT_REC (orderid, userid, spid, spname, ordertime, orderchannel, resultcode) values ('ksm1', '18610000002', 'ksp1', '快手大王卡', sysdate, 'ch1', '1')");
		scheduler.triggerJob(JobKey.jobKey("kuaiShouActivationStateMonthJobDetail"));
		assertEquals("0", await("select resultcode from TD_KUAISHOU_VALID_CLIENT_REC where orderid = ?", "0", "ksm1"));
		assertEquals("ch1", SQLExecutor.queryFieldWithDBName(DB, "select orderchannel from TD_KUAISHOU_VALID_STATUS where orderid = 'ksm1' and resultcode = '0' and spid = 'ksp1'"));
	}

	@Test
	public void kuaishouFlowMonthJobRecordsTheMonthsFlow() throws Exception {
		// The userid ends in 1024, which gives 1 MB for each unit of the month number.
		flowMonth("kuaishouFlowMonthJobDetail", "ksf1", "18610001024");
	}

	@Test
	public void kuaishouFlowMonthPart2JobRecordsTheMonthsFlow() throws Exception {
		// The userid ends in 2048, which gives 2 MB per unit of the month; in month 07 the
		// expected flowtotal is 14.
		flowMonth("kuaishouFlowMonthPart2JobDetail", "ksf2", "18610002048");
	}

	/**
	 * The stand-in's used flow is the userid's last four digits (1024 or 2048) times the month, in
	 * KB; the record holds it in MB.
	 */
	private void flowMonth(String job, String id, String userid) throws Exception {
		relation(id, userid);
		// Cleared so the flowtotal read below can only come from this run.
		SQLExecutor.deleteWithDBName(DB, "delete from NET3G.TD_ACTIVECLIENT_REC where userid = ?", userid);
		// flowcount 0, flowresultcode '1' and today's flowcalculatedate; the job is expected to
		// write flowresultinfo 'ok'.
		SQLExecutor.insertWithDBName(DB, "insert into TD_KUAISHOU_FIRSTMONTH (id, userid, spid, flowcount, flowresultcode, flowcalculatedate) values (?, ?, 'ksp1', 0, '1', sysdate)", id, userid);
		scheduler.triggerJob(JobKey.jobKey(job));
		assertEquals("ok", await("select flowresultinfo from TD_KUAISHOU_FIRSTMONTH where id = ?", "ok", id));
		// Traced for 18610001024 in month 07: substring(7) is '1024', 1024 / 1024 is 1, and times
		// 7 gives '7'.
		assertEquals(String.valueOf(Integer.parseInt(userid.substring(7)) / 1024 * Integer.parseInt(MONTH.substring(4))),
				SQLExecutor.queryFieldWithDBName(DB, "select flowtotal from NET3G.TD_ACTIVECLIENT_REC where userid = ? and activesrc = 'KSFLOW' and spname = '快手大王卡'", userid));
	}

	@Test
	public void kuaishouPushMonthJobQueuesTheMonthPush() throws Exception {
		relation("ksp1a", "18610000003");
		scheduler.triggerJob(JobKey.jobKey("kuaishouPushMonthJobDetail"));
		// The push row must name ksp1, with pushtype '2' and resultcode '1', and its pushmonth
		// must equal MONTH.
		assertEquals("ksp1", await("select spids from TD_KAFKA_KUAISHOU_PUSH where serial_number = ? and pushtype = '2' and resultcode = '1'", "ksp1", "18610000003"));
		assertEquals(MONTH, SQLExecutor.queryFieldWithDBName(DB, "select pushmonth from TD_KAFKA_KUAISHOU_PUSH where serial_number = '18610000003'"));
	}

	@Test
	public void kuaishouPushMonthNewJobQueuesTheMonthPushAndMovesTheRowOn() throws Exception {
		relation("ksn1", "18610000004");
		// resultcode '1' and calculatedate now; the job should queue a pushtype '2' row and move
		// calculatedate past now while resultcode stays '1'.
		SQLExecutor.insertWithDBName(DB, "insert into TD_KUAISHOU_FIRSTMONTH (id, userid, spid, resultcode, calculatedate) values ('ksn1', '18610000004', 'ksp1', '1', sysdate)");
		scheduler.triggerJob(JobKey.jobKey("kuaishouPushMonthNewJobDetail"));
		assertEquals("ksp1", await("select spids from TD_KAFKA_KUAISHOU_PUSH where serial_number = ? and pushtype = '2'", "ksp1", "18610000004"));
		// count(1) comes back as the string '1' once the row's calculatedate is later than
		// sysdate.
		assertEquals("1", await("select count(1) from TD_KUAISHOU_FIRSTMONTH where id = ? and resultcode = '1' and calculatedate > sysdate", "1", "ksn1"));
	}

	@Test
	public void kuaishouPushOrderJobQueuesTheOrderPush() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_KAFKA_KUAISHOU_PUSH where serial_number = '18610000005'");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_KUAISHOU_ORDER where id = 'kso1'");
		// status '1'; the job should set it to '0' and record a pushid that is the id of a
		// pushtype '1' row for this user and MONTH.
		SQLExecutor.insertWithDBName(DB, "insert into TD_KUAISHOU_ORDER (id, userid, spid, ordertime, status) values ('kso1', '18610000005', 'ksp1', sysdate, '1')");
		scheduler.triggerJob(JobKey.jobKey("kuaishouPushOrderJobDetail"));
		assertEquals("0", await("select status from TD_KUAISHOU_ORDER where id = ?", "0", "kso1"));
		String pushid = SQLExecutor.queryFieldWithDBName(DB, "select pushid from TD_KUAISHOU_ORDER where id = 'kso1'");
		assertEquals("18610000005", SQLExecutor.queryFieldWithDBName(DB, "select serial_number from TD_KAFKA_KUAISHOU_PUSH where id = ? and pushtype = '1' and pushmonth = ?", pushid, MONTH));
	}

	@Test
	public void kuaishouPushOrderNewJobQueuesTheOrderPushAndHandsTheRowToTheMonthPush() throws Exception {
		relation("kso2", "18610000006");
		// No calculatedate is set. The job should set realflag '1`, keep resultcode '1', give
		// calculatedate the day and time '01 00:30:01', and queue a pushtype '1' row.
		SQLExecutor.insertWithDBName(DB, "insert into TD_KUAISHOU_FIRSTMONTH (id, userid, spid, resultcode) values ('kso2', '18610000006', 'ksp1', '1')");
		scheduler.triggerJob(JobKey.jobKey("kuaishouPushOrderNewJobDetail"));
		assertEquals("1", await("select realflag from TD_KUAISHOU_FIRSTMONTH where id = ?", "1", "kso2"));
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_KUAISHOU_FIRSTMONTH where id = 'kso2' and to_char(calculatedate, 'dd hh24:mi:ss') = '01 00:30:01'"));
		assertEquals("ksp1", SQLExecutor.queryFieldWithDBName(DB, "select spids from TD_KAFKA_KUAISHOU_PUSH where serial_number = '18610000006' and pushtype = '1'"));
	}

	@Test
	public void orderKsPreJobCancelsAndLogs() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_KS_PRE where userid = '18610000007'");
		SQLExecutor.deleteWithDBName(DB, "delete from NET3G.TL_ORDER_LOG where userid = '18610000007'");
		// status '0', cancel_time a day back and no retries; the job should set status '2' and log
		// the order with errorcode '0' under its channel.
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_KS_PRE (userid, cpid, spid, status, cancel_time, retry_nub) values ('18610000007', 'kuaishou', 'ksp1', '0', sysdate - 1, 0)");
		scheduler.triggerJob(JobKey.jobKey("orderKsPreJobDetail"));
		assertEquals("2", await("select status from TD_ORDER_KS_PRE where userid = ?", "2", "18610000007"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select errorcode from NET3G.TL_ORDER_LOG where userid = '18610000007' and channel = 'kuaishou_h5'"));
	}

	@Test
	public void orderKsPreJobPutsARefusedCancelBackForARetry() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_KS_PRE where userid = '1861000'");
		SQLExecutor.deleteWithDBName(DB, "delete from NET3G.TL_ORDER_LOG where userid = '1861000'");
		// A seven-digit userid, for which the test expects the cancel to be refused with
		// result_code '1001': retry_nub rises to 1, status stays '0' and no order log row is
		// written.
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_KS_PRE (userid, cpid, spid, status, cancel_time, retry_nub) values ('1861000', 'kuaishou', 'ksp1', '0', sysdate - 1, 0)");
		scheduler.triggerJob(JobKey.jobKey("orderKsPreJobDetail"));
		assertEquals("1", await("select retry_nub from TD_ORDER_KS_PRE where userid = ?", "1", "1861000"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select status from TD_ORDER_KS_PRE where userid = '1861000' and result_code = '1001'"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select count(1) from NET3G.TL_ORDER_LOG where userid = '1861000'"));
	}

	/**
	 * Reads the field until it equals expected or 25 seconds pass; returns the last value.
	 */
	private static String await(String sql, String expected, String id) throws Exception {
		// Polls every 200 ms and stops on the first match. The value read inside the condition is
		// the one returned, so on timeout the assertion shows the last value seen.
		String value = null;
		for (int i = 0; i < 125 && !expected.equals(value = SQLExecutor.queryFieldWithDBName(DB, sql, id)); i++) {
			Thread.sleep(200);
		}
		return value;
	}
}
