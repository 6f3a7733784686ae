package com.meltano.process.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.common.support.cache.EhCacheManager;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.stubs.http.HttpStandIn;
import com.meltano.stubs.http.HuaweiSignHandler;
import com.meltano.stubs.http.IntensiveSyncHandler;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The jobs of 003_process's start, each run as the program runs it: from applicationContext.xml,
 * Quartz jobs fired through the scheduler, @Scheduled jobs by their own 10-second cron, against the
 * H2 pools (./data) and the HTTP stand-in.
 */
public class JoinedJobsTest {

	/**
	 * Pool name passed to every SQLExecutor call here; the jobs must read and write the same pool
	 * for the polled columns to change.
	 */
	private static final String DB = "net3g";

	private static HttpServer http;

	private static String base;

	private static ClassPathXmlApplicationContext context;

	private static Scheduler scheduler;

	@BeforeClass
	public static void start() throws Exception {
		http = HttpStandIn.start(0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		// Set before the context is built; syncOfficalJobFiresOnItsOverriddenCron expects the
		// trigger to carry exactly this every-second expression.
		System.setProperty("cron.SyncOfficalJob", "0/1 * * * * ?");
		System.setProperty("mango3js.smsurl", base + "/smsbusi/sms/send");
		// These are updates, not inserts, so they change only rows that already exist; a missing
		// row leaves its URL untouched.
		SQLExecutor.updateWithDBName(DB, "update TB_DICTIONRY_INFO set value = ? where name = 'huaweinotify'", base + "/huawei/sign");
		SQLExecutor.updateWithDBName(DB, "update TB_DICTIONRY_INFO set value = ? where name = 'commonOrderUrl'", base + "/videoif/");
		// Built last, once every property and row set above is in place.
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		scheduler = context.getBean(Scheduler.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		http.stop(0);
	}

	@Test
	public void syncOfficalJobFiresOnItsOverriddenCron() throws Exception {
		CronTrigger trigger = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("syncOfficalJobTrigger"));
		assertEquals("0/1 * * * * ?", trigger.getCronExpression());
		// A span of 2.5 seconds contains at least two whole-second boundaries, so a one-second
		// cron must have fired by then.
		Thread.sleep(2500);
		// The trigger is fetched again because the one read above is an earlier snapshot;
		// getPreviousFireTime stays null until the first fire.
		assertNotNull(scheduler.getTrigger(trigger.getKey()).getPreviousFireTime());
	}

	@Test
	public void cleanCaheJobClearsTheDictionaryCache() throws Exception {
		// Deleted first so a row left by an earlier run does not duplicate the name.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_DICTIONRY_INFO where name = 'cleanCaheTest'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_DICTIONRY_INFO (name, value) values ('cleanCaheTest', ?)", "1");
		// Reading through the DAO puts the value in the Dictionary cache, and the next assertion
		// proves it is there before the job runs.
		context.getBean(DictionaryDao.class).getValue("cleanCaheTest");
		EhCacheManager cacheManager = context.getBean(EhCacheManager.class);
		assertNotNull(cacheManager.getCache("Dictionary").get("cleanCaheTest"));
		scheduler.triggerJob(JobKey.jobKey("cleanCaheJobDetail"));
		// Polls up to 50 times at 200 ms, 10 seconds in all, and leaves as soon as the entry is
		// gone.
		for (int i = 0; i < 50 && cacheManager.getCache("Dictionary").get("cleanCaheTest") != null; i++) {
			Thread.sleep(200);
		}
		assertNull(cacheManager.getCache("Dictionary").get("cleanCaheTest"));
	}

	@Test
	public void activeMango3JSJobSendsTheSms() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from NET3G.TD_BUSSINESS_HANDLE_MANGO3JS where userid = ?", "18600000004");
		// The row has an inserttime five days back and smsstatus '1'; the test waits for the job
		// to turn smsstatus into '0'.
		SQLExecutor.insertWithDBName(DB, "insert into NET3G.TD_BUSSINESS_HANDLE_MANGO3JS (userid, inserttime, smsstatus) values (?, sysdate - 5, '1')", "18600000004");
		scheduler.triggerJob(JobKey.jobKey("activeMango3JSJobDetail"));
		assertEquals("0", await("select smsstatus from NET3G.TD_BUSSINESS_HANDLE_MANGO3JS where userid = ?", "0", "18600000004"));
	}

	@Test
	public void intensiveSyncOrderJobSyncsTheOrder() throws Exception {
		intensiveSyncRow("/intensive/syncOrder", "ist1", "18600000005");
		scheduler.triggerJob(JobKey.jobKey("intensiveSyncOrderJobDetail"));
		assertEquals("0000", await("select resultcode from TD_INTENSIVE_SYNCORDER_WAIT where id = ?", "0000", "ist1"));
		assertTrue(SQLExecutor.queryFieldWithDBName(DB, "select resultdata from TD_INTENSIVE_SYNCORDER_WAIT where id = 'ist1'").contains("\"usermob\":\"18600000005\""));
	}

	@Test
	public void intensiveSyncOrderJobPostsEachOrderOnce() throws Exception {
		AtomicInteger posts = new AtomicInteger();
		HttpHandler sync = new IntensiveSyncHandler();
		// A path of its own, so posts counts only this test's row and not calls made to
		// /intensive/syncOrder.
		http.createContext("/intensive/syncOnce", exchange -> {
			posts.incrementAndGet();
			sync.handle(exchange);
		});
		intensiveSyncRow("/intensive/syncOnce", "ist2", "18600000015");
		JobRuns.fire(scheduler, "intensiveSyncOrderJobDetail");
		assertEquals("0000", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_INTENSIVE_SYNCORDER_WAIT where id = 'ist2'"));
		assertEquals(1, posts.get());
	}

	@Test
	public void channelOrderAsynJobPushesTheRelation() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_CHANNEL_SYNC_CONF where spid = 'spc1'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_CHANNEL_SYNC_CONF (spid, invokeurl, pwd, method, timeout, status) values ('spc1', ?, 'pwd12345', 'POST', 10, '0')", base + "/channel/orderSync");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_CHANNEL_SYNC_REC where id = 'cst1'");
		// The row starts with retrycount 0 and resultcode '1'; after one push the test expects
		// resultcode '0' and retrycount 1.
		SQLExecutor.insertWithDBName(DB, "insert into TD_CHANNEL_SYNC_REC (id, userid, orderid, channel, cpid, spid, type, retrycount, ordertime, inserttime, resultcode) values ('cst1', ?, 'o1', 'ch1', 'cp1', 'spc1', '1', 0, sysdate, sysdate, '1')", "18600000006");
		scheduler.triggerJob(JobKey.jobKey("channelOrderAsynJobDetail"));
		assertEquals("0", await("select resultcode from TD_CHANNEL_SYNC_REC where id = ?", "0", "cst1"));
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select retrycount from TD_CHANNEL_SYNC_REC where id = 'cst1'"));
	}

	@Test
	public void huaweiWalletOrderJobPlacesTheOrder() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_CP_ACCOUNT_CONFIG where cpid = 'hwcp'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_CP_ACCOUNT_CONFIG (cpid, netpwd) values ('hwcp', 'hwpwd123')");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_HUAWEI_ORDER_REC where id = 'hwo1'");
		SQLExecutor.insertWithDBName(DB, "insert into TD_HUAWEI_ORDER_REC (id, cpid, spid, channel, userid, token, type, status, ordertime) values ('hwo1', 'hwcp', 'sp1', 'ch1', ?, 'tk1', '1', '3', sysdate)", "18600000007");
		// No triggerJob here: the job runs on its own schedule, and await's limit must cover its
		// rounds.
		assertEquals("1", await("select status from TD_HUAWEI_ORDER_REC where id = ?", "1", "hwo1"));
	}

	@Test
	public void huaweiWalletNotifyJobNotifiesTheCp() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_HUAWEI_ORDER_REC where id = 'hwn1'");
		SQLExecutor.insertWithDBName(DB, "insert into TD_HUAWEI_ORDER_REC (id, orderno, hwspid, spid, userid, status, ordertime, rechargetime, facevalue, notifyparam1, notifyurl, isnotify, notifycount) "
				+ "values ('hwn1', 'no1', 'hwsp', 'sp1', ?, '1', sysdate, sysdate, '10', 'p1', ?, '1', 0)", "18600000008", base + "/huawei/notify");
		assertEquals("0", await("select isnotify from TD_HUAWEI_ORDER_REC where id = ?", "0", "hwn1"));
		// One notify attempt: notifycount goes from 0 to 1 while isnotify goes from '1' to '0'.
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select notifycount from TD_HUAWEI_ORDER_REC where id = 'hwn1'"));
	}

	@Test
	public void huaweiWalletNotifyJobSignsACallbackWithoutPassThroughValues() throws Exception {
		List<String> signed = new CopyOnWriteArrayList<String>();
		HttpHandler sign = new HuaweiSignHandler();
		http.removeContext("/huawei/sign");
		http.createContext("/huawei/sign", exchange -> {
			// Takes the raw query after its leading 'signStr=' and URL-decodes it as UTF-8, so the
			// query must start with that parameter.
			signed.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("signStr=".length()), StandardCharsets.UTF_8));
			sign.handle(exchange);
		});
		SQLExecutor.deleteWithDBName(DB, "delete from TD_HUAWEI_ORDER_REC where id = 'hwn2'");
		// Unlike hwn1, this row sets neither notifyparam1 nor facevalue; the signed string is then
		// expected to begin directly with orderNo.
		SQLExecutor.insertWithDBName(DB, "insert into TD_HUAWEI_ORDER_REC (id, orderno, hwspid, spid, userid, status, ordertime, rechargetime, notifyurl, isnotify, notifycount) "
				+ "values ('hwn2', 'no2', 'hwsp', 'sp1', ?, '1', sysdate, sysdate, ?, '1', 0)", "18600000009", base + "/huawei/notify");
		assertEquals("0", await("select isnotify from TD_HUAWEI_ORDER_REC where id = ?", "0", "hwn2"));
		// Other rows may be signed in the same run, so this row's string is picked by spOrderNo;
		// get throws if none was signed.
		String signStr = signed.stream().filter(s -> s.contains("spOrderNo=hwn2")).findFirst().get();
		assertTrue(signStr, signStr.startsWith("orderNo=no2&"));
	}

	/**
	 * Points the intensive platform's config at path of the HTTP stand-in and puts a row to sync.
	 */
	private static void intensiveSyncRow(String path, String id, String userid) throws Exception {
		// Deleted before insert so exactly one config row points at the given path; the two
		// callers pass different paths.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_PROJINVOKEURL_CONF where projname = 'actvieprocess' and invokename = 'intensiveSyncOrder'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_PROJINVOKEURL_CONF (projname, invokename, invokeurl, param1, status) values ('actvieprocess', 'intensiveSyncOrder', ?, ?, '0')",
				base + path, "{\"cpid\":\"cp1\",\"busiid\":\"b1\",\"aespwd\":\"aeskey\",\"channel\":\"ch1\"}");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_INTENSIVE_SYNCORDER_WAIT where id = ?", id);
		// A fresh row: syncount 0 and resultcode '1', which the tests wait to see become '0000'.
		SQLExecutor.insertWithDBName(DB, "insert into TD_INTENSIVE_SYNCORDER_WAIT (id, userid, spid, ordertime, syncount, resultcode) values (?, ?, 'sp1', sysdate, 0, '1')", id, userid);
	}

	/**
	 * Reads the field until it equals expected or 25 seconds pass; returns the last value.
	 */
	private static String await(String sql, String expected, String id) throws Exception {
		// value is assigned inside the loop condition, so the string returned is the one last
		// compared. A missing row or null column never equals expected, so polling goes on; a
		// match returns at once without a sleep.
		String value = null;
		for (int i = 0; i < 125 && !expected.equals(value = SQLExecutor.queryFieldWithDBName(DB, sql, id)); i++) {
			Thread.sleep(200);
		}
		return value;
	}
}
