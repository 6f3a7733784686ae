package com.meltano.process.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.stubs.http.HttpStandIn;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;
import com.sun.net.httpserver.HttpServer;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import com.meltano.process.dao.QueryPrmDataDao;

/**
 * The partner order-sync jobs, each run as the program runs it: from applicationContext.xml, Quartz
 * jobs fired through the scheduler (their own crons set far off), WyjAsyncOrderJob by its own
 * 10-second @Scheduled cron, on rows of the H2 pools (./data) put in here, against the HTTP stand-in
 * and the Redis queue stand-in.
 */
public class PartnerOrderSyncJobsTest {

	private static final String DB = "net3g";

	/**
	 * Each name gets a cron.<name> property in start, cleared again in stop; WyjAsyncOrderJob is
	 * not listed and keeps its own cron, which its test relies on.
	 */
	private static final String[] JOBS = { "JiYueOrderJob", "KcOrderJob", "PointShopSyncJob", "TaobSyncJob",
			"QueryCapOrderJob", "QueryPrmDataJob", "WotvAiqyJob" };

	private static HttpServer http;

	private static ClassPathXmlApplicationContext context;

	private static Scheduler scheduler;

	@BeforeClass
	public static void start() throws Exception {
		http = HttpStandIn.start(0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		for (String job : JOBS) {
			System.setProperty("cron." + job, "0 0 0 1 1 ? 2099");
		}
		System.setProperty("wotvaiqy.smsurl", base + "/smsbusi/sms/send");
		for (String[] row : new String[][] { { "mqReciveUrl", base + "/mq/recive" }, { "commonOrderUrl", base + "/videoif/" },
				{ "backBusiVipUrl", base + "/backbusi/vip" }, { "pointShopCallBackUrl", base + "/pointshop/callback" },
				{ "taobCallBackUrl", base + "/taobao/callback" }, { "queryCapOrderUrl", base + "/caporder/queryCap" },
				{ "cPrmParam", "'prmsp1'" }, { "prmSpid", "'prmsp1'" }, { "Numberlimit", "1860099,1860098" } }) {
			SQLExecutor.deleteWithDBName(DB, "delete from TB_DICTIONRY_INFO where name = ?", row[0]);
			SQLExecutor.insertWithDBName(DB, "insert into TB_DICTIONRY_INFO (name, value) values (?, ?)", row[0], row[1]);
		}
		// Area code for head 1860010, expected as the province of the pushed order.
		SQLExecutor.deleteWithDBName("sdk", "delete from TB_CALLER_AREACODE where callerhead = '1860010'");
		SQLExecutor.insertWithDBName("sdk", "insert into TB_CALLER_AREACODE (callerhead, province, area) values ('1860010', '北京', '北京')");
		// Clears relations and order logs of users under 1860010, so the orderchannel and
		// errorcode reads see this run only.
		for (String table : new String[] { "TD_ORDER_RELATIONS", "NET3G.TL_ORDER_LOG" }) {
			SQLExecutor.deleteWithDBName(DB, "delete from " + table + " where userid like '1860010%'");
		}
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		scheduler = context.getBean(Scheduler.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		http.stop(0);
		for (String job : JOBS) {
			System.clearProperty("cron." + job);
		}
		System.clearProperty("wotvaiqy.smsurl");
	}

	@Test
	public void jiYueOrderJobSavesTheOrderAndPushesTheRelation() throws Exception {
		// Maps jyprod1 to jysp1 of jycp1; the waiting row names only the product, yet the relation
		// is expected under jysp1.
		productConf("jysp1", "jyprod1", "jycp1");
		jiYueRow("jiyue00001", "18600100001", "jyprod1");
		scheduler.triggerJob(JobKey.jobKey("jiYueOrderJobDetail"));
		assertEquals("0", await("select resultcode from TD_JIYUE_ORDER_WAIT where id = ?", "0", "jiyue00001"));
		assertEquals("jypt", SQLExecutor.queryFieldWithDBName(DB, "select orderchannel from TD_ORDER_RELATIONS where userid = ? and spid = 'jysp1' and status = '0'", "18600100001"));
		MessagePipe pushed = null;
		MessageService messageService = context.getBean(MessageService.class);
		// Drains orderoffline in batches of 100 for up to 50 rounds and keeps only this user's
		// message; messages for other users are passed over.
		for (int i = 0; i < 50 && pushed == null; i++) {
			for (MessagePipe pipe : messageService.reciveBatchMessage("orderoffline", 100)) {
				pushed = "18600100001".equals(pipe.getBody().get("userid")) ? pipe : pushed;
			}
			Thread.sleep(pushed == null ? 100 : 0);
		}
		// spid comes from the product mapping and province from the sdk area code for 1860010.
		assertEquals("jysp1", pushed.getBody().get("spid"));
		assertEquals("北京", pushed.getBody().get("province"));
	}

	@Test
	public void kcOrderJobSavesTheOrder() throws Exception {
		productConf("kcsp1", "kcprod1", "kccp1");
		kcRow("kcorder0001", "18600100002", "kcprod1");
		scheduler.triggerJob(JobKey.jobKey("kcOrderJobDetail"));
		assertEquals("0", await("select resultcode from TD_KC_ORDER_WAIT where id = ?", "0", "kcorder0001"));
		// sjyyt is the channel kcRow puts on the waiting row; a relation under it and an order log
		// with errorcode '0' are expected.
		assertEquals("sjyyt", SQLExecutor.queryFieldWithDBName(DB, "select orderchannel from TD_ORDER_RELATIONS where userid = ? and spid = 'kcsp1' and status = '0'", "18600100002"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select errorcode from NET3G.TL_ORDER_LOG where userid = ? and spid = 'kcsp1'", "18600100002"));
	}

	@Test
	public void jiYueAndKcOrderJobsRefuseANumberOnTheBlacklist() throws Exception {
		// The userids begin with the Numberlimit heads 1860099 and 1860098; both jobs are fired
		// and each row is expected to end at resultcode '9010'.
		productConf("jysp2", "jyprod2", "jycp2");
		jiYueRow("jiyue00002", "18600990001", "jyprod2");
		productConf("kcsp2", "kcprod2", "kccp2");
		kcRow("kcorder0002", "18600980001", "kcprod2");
		scheduler.triggerJob(JobKey.jobKey("jiYueOrderJobDetail"));
		scheduler.triggerJob(JobKey.jobKey("kcOrderJobDetail"));
		assertEquals("9010", await("select resultcode from TD_JIYUE_ORDER_WAIT where id = ?", "9010", "jiyue00002"));
		assertEquals("9010", await("select resultcode from TD_KC_ORDER_WAIT where id = ?", "9010", "kcorder0002"));
	}

	@Test
	public void jiYueOrderJobFailsATencentOrderItCouldNotForward() throws Exception {
		productConf("84", "jyprod3", "tencent");
		jiYueRow("jiyue00003", "18600100008", "jyprod3");
		int port = http.getAddress().getPort();
		http.stop(0);
		try {
			scheduler.triggerJob(JobKey.jobKey("jiYueOrderJobDetail"));
			assertEquals("8000", await("select resultcode from TD_JIYUE_ORDER_WAIT where id = ?", "8000", "jiyue00003"));
		} finally {
			http = HttpStandIn.start(port);
		}
	}

	@Test
	public void pointShopSyncJobGivesTheVipAndCallsBack() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_BACKBUSI_CONF where cpid = 'pscp1'");
		// Config for pscp1/pssp1. The two order rows share id ps1 and order number pso1, and the
		// parameter row links to them by requestid psreq1.
		SQLExecutor.insertWithDBName(DB, "insert into TB_BACKBUSI_CONF (cpid, spid, status, pwd, busitype) values ('pscp1', 'pssp1', '0', 'pspwd123', '1')");
		for (String table : new String[] { "TD_BACKBUSI_ORDER_REC", "TD_POINTS_ORDER_REC" }) {
			SQLExecutor.deleteWithDBName(DB, "delete from " + table + " where id = 'ps1'");
		}
		SQLExecutor.insertWithDBName(DB, "insert into TD_BACKBUSI_ORDER_REC (id, userid, orderid, channel, cpid, spid, vipstatus, busitype, resultcode, retrycount, inserttime) "
				+ "values ('ps1', ?, 'pso1', 'CHSvideoD00', 'pscp1', 'pssp1', '1', '1', '1', 0, sysdate)", "18600100003");
		SQLExecutor.insertWithDBName(DB, "insert into TD_POINTS_ORDER_REC (id, userid, cpid, spid, orderno, resultcode, busitype, ordertime, requestid, vipstatus) "
				+ "values ('ps1', ?, 'pscp1', 'pssp1', 'pso1', '1', '1', sysdate, 'psreq1', '1')", "18600100003");
		SQLExecutor.deleteWithDBName(DB, "delete from TL_POINTS_INOUT_PARAMS where requestid = 'psreq1'");
		SQLExecutor.insertWithDBName(DB, "insert into TL_POINTS_INOUT_PARAMS (requestid) values ('psreq1')");
		scheduler.triggerJob(JobKey.jobKey("pointShopSyncJobDetail"));
		// The callback's response is stored on the parameter row; both order rows must then show
		// '0', vipstatus on one and resultcode on the other.
		assertEquals("0000", await("select cbresparams from TL_POINTS_INOUT_PARAMS where requestid = ?", "0000", "psreq1"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select vipstatus from TD_BACKBUSI_ORDER_REC where id = 'ps1'"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_POINTS_ORDER_REC where id = 'ps1'"));
	}

	@Test
	public void taobSyncJobOrdersAndCallsBack() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_CP_ACCOUNT_CONFIG where cpid = 'tbcp1'");
		// The cp account and the sp info tie tbsp1 to tbcp1; the activity row, with type '0' and
		// resultcode '1', should end with callbackres '0000' and resultcode '0'.
		SQLExecutor.insertWithDBName(DB, "insert into TB_CP_ACCOUNT_CONFIG (cpid, netpwd) values ('tbcp1', 'tbpwd123')");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SP_INFO where spid = 'tbsp1'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_SP_INFO (spid, cpid) values ('tbsp1', 'tbcp1')");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_TAOBAO_ACTIVITY_DATA where id = 'tb1'");
		SQLExecutor.insertWithDBName(DB, "insert into TD_TAOBAO_ACTIVITY_DATA (id, userid, orderid, channel, cpid, spid, type, resultcode) "
				+ "values ('tb1', ?, 'tbo1', 'tbcjhd', 'tbcp1', 'tbsp1', '0', '1')", "18600100004");
		scheduler.triggerJob(JobKey.jobKey("taobSyncJobDetail"));
		assertEquals("0000", await("select callbackres from TD_TAOBAO_ACTIVITY_DATA where id = ?", "0000", "tb1"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_TAOBAO_ACTIVITY_DATA where id = 'tb1'"));
	}

	@Test
	public void queryCapOrderJobStoresTheAnswer() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TL_QUERYCAP_ORDER where id = 'qc1'");
		// inserttime is 10 seconds in the past; status '2' and cnt 0 are expected to become '0'
		// and 1 after one query.
		SQLExecutor.insertWithDBName(DB, "insert into TL_QUERYCAP_ORDER (id, userid, cpid, spid, status, cnt, inserttime) values ('qc1', ?, 'qccp1', 'qcsp1', '2', 0, ?)",
				"18600100005", new Timestamp(System.currentTimeMillis() - 10000));
		scheduler.triggerJob(JobKey.jobKey("queryCapOrderJobDetail"));
		assertEquals("1", await("select cnt from TL_QUERYCAP_ORDER where id = ?", "1", "qc1"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select status from TL_QUERYCAP_ORDER where id = 'qc1'"));
	}

	@Test
	public void queryPrmDataJobWritesYesterdaysFigures() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_PRM_DATA where spid = 'prmsp1'");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SP_INFO where spid = 'prmsp1'");
		// Price 10 and a single relation, ordered at yesterday's midnight (trunc(sysdate) - 1).
		SQLExecutor.insertWithDBName(DB, "insert into TB_SP_INFO (spid, cpid, price) values ('prmsp1', 'prmcp1', 10)");
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, status, ordertime) values ('prm1', ?, 'prmcp1', 'prmsp1', '0', trunc(sysdate) - 1)", "18600100006");
		// DBA_TAB_PARTITIONS is a table in this pool; its TL_ORDER_LOG row is replaced by one
		// whose high value is a TO_DATE text.
		SQLExecutor.deleteWithDBName(DB, "delete from DBA_TAB_PARTITIONS where table_name = 'TL_ORDER_LOG'");
		// Starting from the 15th of a month, +1 month gives the next month's 15th and -1 day gives
		// its 14th, so the high value names the next month's first day.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		next.add(Calendar.DATE, -1);
		SQLExecutor.insertWithDBName(DB, "insert into DBA_TAB_PARTITIONS (table_owner, table_name, partition_name, high_value) values ('NET3G', 'TL_ORDER_LOG', 'P_NOW', ?)",
				"TO_DATE(' " + new SimpleDateFormat("yyyy-MM").format(next.getTime()) + "-01 00:00:00', 'SYYYY-MM-DD HH24:MI:SS')");
		// An order log row from yesterday with errorcode '0', for the same user and spid as the
		// relation.
		SQLExecutor.insertWithDBName(DB, "insert into NET3G.TL_ORDER_LOG (id, userid, spid, status, errorcode, inserttime) values ('prml1', ?, 'prmsp1', '0', '0', trunc(sysdate) - 1)", "18600100006");
		scheduler.triggerJob(JobKey.jobKey("queryPrmDataJobDetail"));
		// Now minus 86 400 000 ms (24 hours), in the yyyy-MM-dd form of the time column.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		// the running total of the order log, written by the job's last tasks
		assertEquals("1", await("select nub from TD_PRM_DATA where spid = ? and type = '2' and status = '3'", "1", "prmsp1"));
		// Expected nub per type and status: '0'/'0' on yesterday's date is 1, '1'/'4' is 10, and
		// '0'/'3' is 1.
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select nub from TD_PRM_DATA where spid = 'prmsp1' and type = '0' and status = '0' and time = ?", yesterday));
		assertEquals("10", SQLExecutor.queryFieldWithDBName(DB, "select nub from TD_PRM_DATA where spid = 'prmsp1' and type = '1' and status = '4'"));
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select nub from TD_PRM_DATA where spid = 'prmsp1' and type = '0' and status = '3'"));
	}

	@Test
	public void wotvAiqyJobSendsTheRemindersOnce() throws Exception {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		// Yesterday as yyyyMMdd, the logdate the SMS log row is expected under; old rows for that
		// date are deleted so the row found comes from this run.
		String logdate = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
		SQLExecutor.deleteWithDBName(DB, "delete from TL_WOTVAIQY_SMS_LOG where logdate = ?", logdate);
		// One receive row from yesterday's midnight. The log's userid is expected to include
		// 13800000001, a number not seeded in this class.
		SQLExecutor.insertWithDBName(DB, "insert into TD_WOTVAIQY_RECEIVEAD (inserttime) values (trunc(sysdate) - 1)");
		scheduler.triggerJob(JobKey.jobKey("wotvAiqyJobDetail"));
		assertEquals("0", await("select status from TL_WOTVAIQY_SMS_LOG where logdate = ?", "0", logdate));
		assertTrue(SQLExecutor.queryFieldWithDBName(DB, "select userid from TL_WOTVAIQY_SMS_LOG where logdate = ?", logdate).contains("13800000001"));
	}

	@Test
	public void wyjAsyncOrderJobPlacesTheOrderOnItsOwnCron() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_WYJ_ORDER_JOB where id = 'wyj1'");
		// Inserted a day back with resultcode '1'; no trigger follows, so await's limit must cover
		// the job's own rounds.
		SQLExecutor.insertWithDBName(DB, "insert into TD_WYJ_ORDER_JOB (id, userid, cpid, spid, channel, extend1, inserttime, resultcode) "
				+ "values ('wyj1', ?, 'wyjcp1', 'wyjsp1', 'kf', 'wyjsp1', sysdate - 1, '1')", "18600100007");
		assertEquals("0", await("select resultcode from TD_WYJ_ORDER_JOB where id = ?", "0", "wyj1"));
	}

	/**
	 * Delete by spid, then insert, so the service maps to exactly one product, with authstatus
	 * '0'.
	 */
	private static void productConf(String spid, String productid, String cpid) throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_INTENSIVE_PRODUCTID_CONF where spid = ?", spid);
		SQLExecutor.insertWithDBName(DB, "insert into TB_INTENSIVE_PRODUCTID_CONF (spid, productid, cpid, authstatus) values (?, ?, ?, '0')", spid, productid, cpid);
	}

	/** A new order waiting for JiYueOrderJob. */
	private static void jiYueRow(String id, String usermob, String productid) throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_JIYUE_ORDER_WAIT where id = ?", id);
		SQLExecutor.insertWithDBName(DB, "insert into TD_JIYUE_ORDER_WAIT (id, type, usermob, productid, ordertime, resultcode) "
				+ "values (?, '0', ?, ?, sysdate, '1')", id, usermob, productid);
	}

	/** A new order of channel sjyyt waiting for KcOrderJob. */
	private static void kcRow(String id, String usermob, String productid) throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_KC_ORDER_WAIT where id = ?", id);
		SQLExecutor.insertWithDBName(DB, "insert into TD_KC_ORDER_WAIT (id, type, usermob, productid, ordertime, channel, resultcode) "
				+ "values (?, '0', ?, ?, sysdate, 'sjyyt', '1')", id, usermob, productid);
	}

	/**
	 * Reads the field until it equals expected or 25 seconds pass; returns the last value.
	 */
	private static String await(String sql, String expected, String id) throws Exception {
		// The value read inside the condition is the one returned, so on timeout the assertion
		// shows the last value seen.
		String value = null;
		for (int i = 0; i < 125 && !expected.equals(value = SQLExecutor.queryFieldWithDBName(DB, sql, id)); i++) {
			Thread.sleep(200);
		}
		return value;
	}

	@Test
	public void queryPrmDataJobCountsNoMoneyForASpidWithoutRelations() throws Exception {
		// Calls the DAO directly, with no job. With every relation for prmsp0 removed, the month's
		// money must be Integer 0 rather than null; the spid is passed in single quotes.
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where spid = 'prmsp0'");
		assertEquals(Integer.valueOf(0), context.getBean(QueryPrmDataDao.class).getmonthMoney("'prmsp0'"));
	}
}
