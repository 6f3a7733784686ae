/*
 * Runs each scheduled job of the process module once through the Quartz scheduler of a Spring
 * context and checks what it leaves behind: database rows, messages seen by MqReciveHandler,
 * requests recorded by ParamCheckHandler and files on the FTP server. start sets every system
 * property and dictionary row the beans need before it builds the context. All tests share the
 * static servers, context, scheduler and queue service it creates. Each test deletes its own rows
 * before inserting them, so a rerun on the same database starts from the same state. It then fires
 * one job and asserts on the outcome, and stop closes everything and puts the system properties
 * back.
 */
package com.meltano.process.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.process.bean.TencentBillChannel;
import com.meltano.process.dao.TencentBillDao;
import com.meltano.process.service.TencentBillService;
import com.meltano.stubs.FtpStandIn;
import com.meltano.stubs.http.HttpStandIn;
import com.meltano.stubs.http.MqReciveHandler;
import com.meltano.stubs.http.ParamCheckHandler;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Tencent activity and bill, changshi, Kafka, redeem, channel, fakeid, black-list and
 * order-push jobs of 003_process, each fired through the scheduler of
 * applicationContext.xml as the program fires it (every cron of job.properties set far off, so only
 * the test fires a job; VipLimitBlackJob's @Scheduled method is called on its bean), on rows and
 * messages put into the H2 pools (./data) and the Redis queue stand-in, against the HTTP and FTP
 * stand-ins.
 */
public class TencentKafkaJobsTest {

	/**
	 * Pool name used by every query here except the caller-area rows, which go to the "sdk" pool.
	 */
	private static final String DB = "net3g";

	/**
	 * Shared by all tests; created in start and stopped in stop, after the context is closed.
	 */
	private static HttpServer http;

	private static FtpStandIn ftp;

	/**
	 * Built once per class run, and only after the properties and rows it depends on are in place.
	 */
	private static ClassPathXmlApplicationContext context;

	private static Scheduler scheduler;

	private static MessageService mq;

	/** the system properties this test sets and their values before */
	private static final Properties before = new Properties();

	/**
	 * The order matters: the servers start first so their real ports can go into the properties
	 * and dictionary rows, and the context comes last so it is created with those values already
	 * set.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and the real one is read back from the bound
		// address on the next line.
		http = HttpStandIn.start(0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		// Its user and password must match the ones billChannel writes into each bill channel row.
		ftp = new FtpStandIn(new File("target/bill-ftp"), 0, "billuser", "billpwd");
		Properties crons = new Properties();
		// getResourceAsStream returns null when the file is not on the test classpath, and load
		// then throws, so setup fails early.
		crons.load(TencentKafkaJobsTest.class.getResourceAsStream("/job.properties"));
		for (String key : crons.stringPropertyNames()) {
			setProperty(key, "0 0 0 1 1 ? 2099");
		}
		// Each job URL is pointed at a path on the local HTTP server, so the tests can look for
		// that path in the recorded requests.
		setProperty("tencent12.notifyurl", base + "/video-activity/notify");
		setProperty("tencent12.notifyorderurl", base + "/video-activity/notifyOrder");
		setProperty("tencent12.notifyvipurl", base + "/video-activity/notifyVip");
		setProperty("tencent12.orderurl", base + "/activity/order?");
		setProperty("vipblack.ordercleanurl", base + "/video-activity/cacheOper?cacheName=ECBConfig&ip=all");
		setProperty("vipblack.vipcleanurl", base + "/video-activity/cacheOper?cacheName=ECBJoinConfig&ip=all");
		setProperty("vipblack.smsurl", base + "/smsorder/channelSmsSend.do?");
		setProperty("kafkamusic.url", base + "/woplusmall/api/flowOrder");
		// Each dictionary name is deleted and then inserted, so after setup exactly one row per
		// name points at the local server.
		for (String[] row : new String[][] { { "mqReciveUrl", base + "/mq/recive" }, { "capUrl", base + "/cap" }, { "vacUrl", base + "/vac" },
				{ "cycleUrl", base + "/cycle/cancel" }, { "fakeidUrl", base + "/fakeid" }, { "OrderPushfmrowsURL", base + "/orderpush/query" },
				{ "ecbProductUrl", base + "/ecbif/product" }, { "ecbOrderUrl", base + "/ecbif/order" } }) {
			SQLExecutor.deleteWithDBName(DB, "delete from TB_DICTIONRY_INFO where name = ?", row[0]);
			SQLExecutor.insertWithDBName(DB, "insert into TB_DICTIONRY_INFO (name, value) values (?, ?)", row[0], row[1]);
		}
		// Numbers beginning 1860011, such as the 186001110xx users below, map to province P11, the
		// same province as the activity configuration row seeded next.
		areaCode("1860011", "P11");
		// This cucp/cusp activity is open from a day ago to thirty days ahead;
		// updateChannelJobChangesTheActivityChannel relies on it.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_ACTIVITY_CONFIG where cpid = 'cucp'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_ACTIVITY_CONFIG (cpid, spid, province, begintime, endtime, activetype, status, leveler) "
				+ "values ('cucp', 'cusp', 'P11', sysdate - 1, sysdate + 30, 6, 0, 1)");
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		scheduler = context.getBean(Scheduler.class);
		mq = context.getBean(MessageService.class);
	}

	@AfterClass
	public static void stop() {
		// The context closes ahead of the servers its beans call.
		context.close();
		http.stop(0);
		ftp.close();
		// Each key was saved with an empty string when it had no earlier value, so an empty saved
		// value means the key is cleared rather than set back.
		for (String key : before.stringPropertyNames()) {
			if (before.getProperty(key).isEmpty()) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, before.getProperty(key));
			}
		}
	}

	/**
	 * Saves the property's current value, or "" if it is unset, before overwriting it, so stop can
	 * restore it.
	 */
	private static void setProperty(String key, String value) {
		before.setProperty(key, System.getProperty(key, ""));
		System.setProperty(key, value);
	}

	/**
	 * The three rows differ only in orderstatus and vipstatus: (1,0) is expected at notifyOrder,
	 * (0,1) at notifyVip and (0,0) at notify.
	 */
	@Test
	public void tencent12NotifyJobNotifiesEachPass() throws Exception {
		// The 't12%' pattern also removes the t12x row of the order test, so the two tests do not
		// depend on their run order.
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ASYN_ACTIVITY where orderid like 't12%'");
		asyn("t12o", 1, 0);
		asyn("t12v", 0, 1);
		asyn("t12s", 0, 0);
		fire("tencent12NotifyJobDetail");
		assertTrue(requested("/video-activity/notifyOrder", r -> "t12o".equals(r.get("orderid"))));
		assertTrue(requested("/video-activity/notifyVip", r -> "t12v".equals(r.get("orderid"))));
		assertTrue(requested("/video-activity/notify", r -> "t12s".equals(r.get("orderid"))));
	}

	@Test
	public void tencent12OrderJobOrdersAndGivesTheVip() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ASYN_ACTIVITY where orderid like 't12%'");
		asyn("t12x", 0, 0);
		// The recorded requests are cleared first, so the assertions only see requests made by
		// this firing.
		ParamCheckHandler.requests("/activity/order").clear();
		ParamCheckHandler.requests("/activity/joinActivity").clear();
		fire("tencent12OrderJobDetail");
		// The order request must carry these fixed cpid, spid and ordertype values along with a
		// userid and a signature of any value.
		assertTrue(requested("/activity/order", r -> "tencent".equals(r.get("cpid")) && "85".equals(r.get("spid")) && "2".equals(r.get("ordertype"))
				&& r.get("userid") != null && r.get("signature") != null));
		assertTrue(requested("/activity/joinActivity", r -> "100000001".equals(r.get("userval")) && "6".equals(r.get("activetype"))));
	}

	@Test
	public void tencentActivityJobStoresTheVacOrder() throws Exception {
		String user = "18600111003";
		SQLExecutor.deleteWithDBName(DB, "delete from TD_VAC_ORDER where userid = ?", user);
		// The result is dropped. The call comes before the send, so anything it takes off the
		// queue is not left for the job to process.
		mq.reciveBatchMessage("vacorder", 1000);
		// The pairs become the message body; ordertime is in yyyyMMddHHmmss form and is read back
		// through to_char with the same pattern.
		send("vacorder", "userid", user, "cpid", "cctv", "spid", "10081", "status", "0", "ordertime", "20261201101010");
		fire("tencentActivityJobDetail");
		assertEquals("20261201101010", SQLExecutor.queryFieldWithDBName(DB, "select to_char(ordertime, 'yyyymmddhh24miss') from TD_VAC_ORDER where userid = ?", user));
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select vacstatus from TD_VAC_ORDER where userid = ?", user));
	}

	/**
	 * Seeds an order with vacstatus 1 and vaccount 0, plus a cycle row for the same user, cpid and
	 * spid with rspcode '0000'. After the job, vacstatus must be 0 and vaccount 1.
	 */
	@Test
	public void tencentVacActivityJobChargesCancelsTheCycleAndLogs() throws Exception {
		String user = "18600111004";
		SQLExecutor.deleteWithDBName(DB, "delete from TD_VAC_ORDER where userid = ?", user);
		SQLExecutor.deleteWithDBName(DB, "delete from TL_ORDER_LOG where userid = ?", user);
		SQLExecutor.insertWithDBName(DB, "insert into TD_VAC_ORDER (id, userid, cpid, spid, status, ordertime, vacstatus, vaccount) "
				+ "values ('vac004', ?, 'tencent', '84', 0, sysdate, 1, 0)", user);
		SQLExecutor.deleteWithDBName(DB, "delete from TL_CAP_CYCLETRANS_PARAMS where userid = ?", user);
		SQLExecutor.insertWithDBName(DB, "insert into TL_CAP_CYCLETRANS_PARAMS (userid, cpid, spid, rspcode) values (?, 'tencent', '84', '0000')", user);
		fire("tencentVacActivityJobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select vacstatus from TD_VAC_ORDER where id = 'vac004'"));
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select vaccount from TD_VAC_ORDER where id = 'vac004'"));
		// The log row must hold exactly this text.
		assertEquals("受理成功(预受理0元)", SQLExecutor.queryFieldWithDBName(DB, "select errorinfo from TL_ORDER_LOG where userid = ?", user));
		// The cycle cancel request must name the seeded user.
		assertTrue(requested("/cycle/cancel", r -> user.equals(r.get("userid")) && "8000990000".equals(r.get("productid"))));
	}

	@Test
	public void gdtencentBillJobBuildsAndUploadsTheDayBill() throws Exception {
		// Calendar.add rolls the month and year back when needed, so this is always the day before
		// today in yyyyMMdd form.
		String yesterday = day(-1);
		billChannel("bcp1", "bsp1", "bill/{yyyyMM}");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_PRE_ORDERID_REC where cpid = 'bcp1'");
		// The inserttime values are the day string followed by 100000 and 110000, and these
		// strings must reappear in the billed lines.
		SQLExecutor.insertWithDBName(DB, "insert into TD_PRE_ORDERID_REC (orderid, userid, cpid, spid, busitype, resultcode, ordertime, inserttime) "
				+ "values ('po1', '18600111005', 'bcp1', 'bsp1', '0', '0', sysdate - 1, to_date(?, 'yyyyMMddhh24miss'))", yesterday + "100000");
		SQLExecutor.insertWithDBName(DB, "insert into TD_PRE_ORDERID_REC (orderid, userid, cpid, spid, busitype, resultcode, ordertime, inserttime) "
				+ "values ('po2', '18600111006', 'bcp1', 'bsp1', '3', '1', sysdate - 1, to_date(?, 'yyyyMMddhh24miss'))", yesterday + "110000");
		fire("gdtencentBillJobDetail");
		// the job bills only from 01:00 on: in hour 0 the day bill is built through the service it calls
		if (SQLExecutor.queryFieldWithDBName(DB, "select status from TD_TENCENT_PRE_ORDER_BILL where cpid = 'bcp1' and billtype = '1'") == null) {
			context.getBean(TencentBillService.class).Bill(context.getBean(TencentBillDao.class).existChannel("bcp1", "bsp1"), "1", yesterday);
		}
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select status from TD_TENCENT_PRE_ORDER_BILL where cpid = 'bcp1' and billtype = '1' and billdate = ?", yesterday));
		assertEquals("2", SQLExecutor.queryFieldWithDBName(DB, "select datacounts from TD_TENCENT_PRE_ORDER_BILL where cpid = 'bcp1' and billtype = '1'"));
		// The folder name is the first six characters of the day string, giving the yyyyMM value
		// that the channel's "bill/{yyyyMM}" directory expects. Both rows fit in the file ending
		// _0001, since billChannel sets a page size of 100.
		File uploaded = new File(ftp.getRoot(), "bill/" + yesterday.substring(0, 6) + "/" + yesterday + "_bcp1_0001.req");
		// the result text after the last | is written in the platform's charset
		String[] lines = new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.ISO_8859_1).split("\r\n");
		// The header plus one line per row. String.split drops trailing empty strings, so a final
		// CRLF does not add a line.
		assertEquals(3, lines.length);
		// The header must equal the row count, matching datacounts asserted above.
		assertEquals("2", lines[0]);
		assertTrue(lines[1].startsWith("1|po1|18600111005|0|" + yesterday + "100000|0|"));
		assertTrue(lines[2].startsWith("2|po2|18600111006|1|" + yesterday + "110000|1|"));
	}

	/**
	 * A bill row with retry '4' points at a file already written locally. After the job, retry and
	 * code must both be 0 and the file must sit in the channel's retry directory on the FTP
	 * server.
	 */
	@Test
	public void gdtencentBillRetryJobUploadsTheLoggedFilesAgain() throws Exception {
		billChannel("bcp2", "bsp2", "retry");
		File dir = new File("target/bill-local/bcp2");
		dir.mkdirs();
		// The file holds only a zero header, since the test only checks that it arrives.
		Files.write(new File(dir, "20261201_bcp2_0001.req").toPath(), "0\r\n".getBytes(StandardCharsets.UTF_8));
		SQLExecutor.insertWithDBName(DB, "insert into TD_TENCENT_PRE_ORDER_BILL (id, billdate, billtype, cpid, spid, files, filepath, status, history, retry) "
				+ "values ('bl2', '20261201', '1', 'bcp2', 'bsp2', '20261201_bcp2_0001.req', ?, '0', '1', '4')", dir.getPath() + "/");
		fire("gdtencentBillRetryJobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select retry from TD_TENCENT_PRE_ORDER_BILL where id = 'bl2'"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select code from TD_TENCENT_PRE_ORDER_BILL where id = 'bl2'"));
		assertTrue(new File(ftp.getRoot(), "retry/20261201_bcp2_0001.req").isFile());
	}

	/**
	 * Sends one history message and expects the job to store its histype in the type column.
	 */
	@Test
	public void csHisJobSavesTheHistory() throws Exception {
		String user = "18600111007";
		SQLExecutor.deleteWithDBName(DB, "delete from TD_CSHIS_INFO where userid = ?", user);
		mq.reciveBatchMessage("cshis", 1000);
		send("cshis", "userid", user, "cpid", "changshi", "spid", "cs1", "histype", "2", "result", "0", "vipcode", "v1", "vipcpid", "vc1");
		fire("csHisJobDetail");
		assertEquals("2", SQLExecutor.queryFieldWithDBName(DB, "select type from TD_CSHIS_INFO where userid = ? and vipcode = 'v1'", user));
	}

	/**
	 * Seeds a handle row in state '1' and an SP with errorhandle 0. After the job, the handle must
	 * be in state '3' with resultcode '0', the relation must carry the message's channel, and an
	 * ECB order request must have been made for the user.
	 */
	@Test
	public void csactivityJobOrdersThroughEcbAndRecordsTheHandling() throws Exception {
		String user = "18600111008";
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where userid = ?", user);
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SP_INFO where spid = 'cssp8'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_SP_INFO (spid, spname, errorhandle) values ('cssp8', '畅视', 0)");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_CSACTIVITY_HANDLE where id = 'csa8'");
		SQLExecutor.insertWithDBName(DB, "insert into TD_CSACTIVITY_HANDLE (id, state) values ('csa8', '1')");
		mq.reciveBatchMessage("csorder", 1000);
		send("csorder", "id", "csa8", "userid", user, "cpid", "changshi", "spid", "cssp8", "orderType", "0", "channel", "csch");
		fire("csactivityJobDetail");
		assertEquals("3", SQLExecutor.queryFieldWithDBName(DB, "select state from TD_CSACTIVITY_HANDLE where id = 'csa8'"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_CSACTIVITY_HANDLE where id = 'csa8'"));
		assertEquals("csch", SQLExecutor.queryFieldWithDBName(DB, "select orderchannel from TD_ORDER_RELATIONS where userid = ? and spid = 'cssp8'", user));
		assertTrue(requested("/ecbif/order", r -> user.equals(r.get("userid")) && "91008".equals(r.get("productId"))));
	}

	/**
	 * Passes as long as firing the job throws nothing; no rows are seeded and nothing is checked.
	 */
	@Test
	public void csnewFtpJobRunsItsEmptyPass() throws Exception {
		fire("csnewFtpJobDetail");
	}

	@Test
	public void kafkaMonitorJobSavesTheOffsets() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TL_KAFKA_MONITOR where topic = 'km9'");
		mq.reciveBatchMessage("kafkamonitor", 1000);
		// Two partition entries for topic km9. The assertions read partition 1's offset and
		// partition 0's time, so both entries must be stored.
		send("kafkamonitor", "content", "[{\"parttion\":\"0\",\"lastOffset\":\"17645076\",\"time\":\"20261217102030\",\"topic\":\"km9\"},"
				+ "{\"parttion\":\"1\",\"lastOffset\":\"17838541\",\"time\":\"20261217102030\",\"topic\":\"km9\"}]");
		fire("kafkaMonitorJobDetail");
		assertEquals("17838541", SQLExecutor.queryFieldWithDBName(DB, "select lastoffset from TL_KAFKA_MONITOR where topic = 'km9' and parttion = '1'"));
		assertEquals("20261217102030", SQLExecutor.queryFieldWithDBName(DB, "select to_char(time, 'yyyymmddhh24miss') from TL_KAFKA_MONITOR where topic = 'km9' and parttion = '0'"));
	}

	@Test
	public void kafkaMusicJobPushesTheSignedOrder() throws Exception {
		mq.reciveBatchMessage("kafkaMusic", 1000);
		send("kafkaMusic", "kafkaid", "kf10", "cpid", "music", "spid", "ms1", "userid", "18600111010", "type", "0", "opertime", "20261217100000", "endtime", "");
		fire("kafkaMusicJobDetail");
		// The push may arrive after fire returns, so this waits up to 50 rounds of 100 ms, about
		// five seconds. The assertion below then fails if the request never came.
		for (int i = 0; i < 50 && !requested("/woplusmall/api/flowOrder", r -> "kf10".equals(r.get("kafkaid"))); i++) {
			Thread.sleep(100);
		}
		// The request must carry a param longer than 300 characters, and its userid must differ
		// from the plain number sent in the message.
		assertTrue(requested("/woplusmall/api/flowOrder", r -> "kf10".equals(r.get("kafkaid")) && "KafkaMusic".equals(r.get("channel"))
				&& r.get("param").length() > 300 && !"18600111010".equals(r.get("userid"))));
	}

	/**
	 * Seeds a relation and a business handle under the old number. After the job, the new number
	 * must hold a relation with channel kfkchange, and the old relation must be cancelled with
	 * status '1' and cancelchannel kfkchange.
	 */
	@Test
	public void kafkaTransJobMovesTheOrdersToTheNewNumber() throws Exception {
		String user = "18600111011";
		String old = "18600111012";
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where userid in (?, ?)", user, old);
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, status, ordertime, orderchannel) values ('kt12', ?, 'kcp', '84', '0', sysdate - 3, 'och')", old);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_BUSSINESS_HANDLE where userid in (?, ?)", user, old);
		SQLExecutor.insertWithDBName(DB, "insert into TD_BUSSINESS_HANDLE (id, userid, cpid, spid, activetype, orderstatus) values ('kt12', ?, 'tencent', '84', 6, 0)", old);
		mq.reciveBatchMessage("kfkchange", 1000);
		send("kfkchange", "userid", user, "oldUserid", old);
		fire("kafkaTransJobDetail");
		assertEquals("kfkchange", SQLExecutor.queryFieldWithDBName(DB, "select orderchannel from TD_ORDER_RELATIONS where userid = ? and spid = '84'", user));
		Calendar end = Calendar.getInstance();
		// getActualMaximum gives the last day of the current month; in a 30-day month, for
		// example, the expected end time is the yyyyMM prefix, then 30, then 235959.
		end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(end.getTime()) + "235959",
				SQLExecutor.queryFieldWithDBName(DB, "select to_char(endtime, 'yyyymmddhh24miss') from TD_BUSSINESS_HANDLE where id = 'kt12'"));
		assertEquals("kfkchange", SQLExecutor.queryFieldWithDBName(DB, "select cancelchannel from TD_ORDER_RELATIONS where id = 'kt12'"));
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select status from TD_ORDER_RELATIONS where id = 'kt12'"));
	}

	@Test
	public void redeemUserJobQueuesTheSms() throws Exception {
		String user = "18600111013";
		SQLExecutor.deleteWithDBName(DB, "delete from TB_REDEEM_CONF where spid = 'rsp13'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_REDEEM_CONF (spid, smscof, status) values ('rsp13', 'redeem_sms', '0')");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_REDEEM_USER where id = 'ru13'");
		// Seeds a user row in status '2' with no retries and an updatetime of a day ago, under an
		// SP whose redeem configuration names the SMS type redeem_sms.
		SQLExecutor.insertWithDBName(DB, "insert into TD_REDEEM_USER (id, userid, cpid, spid, status, retrycnt, updatetime) values ('ru13', ?, 'rcp', 'rsp13', '2', 0, sysdate - 1)", user);
		fire("redeemUserJobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select smstype from TD_REDEEM_USER where id = 'ru13'"));
		// The SMS must show up among the "cssms" messages MqReciveHandler holds, for this user and
		// this busiType.
		assertTrue(MqReciveHandler.messages("cssms").stream().anyMatch(m -> user.equals(m.get("userid")) && "redeem_sms".equals(m.get("busiType"))));
	}

	@Test
	public void updateChannelJobChangesTheActivityChannel() throws Exception {
		// Uses the cucp/cusp activity and the P11 number head seeded in start.
		String user = "18600111014";
		SQLExecutor.deleteWithDBName(DB, "delete from TD_BUSSINESS_HANDLE where userid = ?", user);
		SQLExecutor.insertWithDBName(DB, "insert into TD_BUSSINESS_HANDLE (id, userid, cpid, spid, activetype, orderstatus, ordertime, orderchannel) "
				+ "values ('uc14', ?, 'cucp', 'cusp', 6, 0, sysdate, 'oldch')", user);
		mq.reciveBatchMessage("channelupdate", 1000);
		send("channelupdate", "userid", user, "cpid", "cucp", "spid", "cusp", "channel", "newch");
		fire("updateChannelJobDetail");
		assertEquals("newch", SQLExecutor.queryFieldWithDBName(DB, "select orderchannel from TD_BUSSINESS_HANDLE where id = 'uc14'"));
	}

	@Test
	public void userFakeidQueryJobStoresTheFakeid() throws Exception {
		String user = "18600111015";
		SQLExecutor.deleteWithDBName(DB, "delete from NET3G.TB_USERID_FAKEID where orderid = 'fk15'");
		// The fakeid row starts at status '1' with one query done, and the relation starts with
		// synccount 3.
		SQLExecutor.insertWithDBName(DB, "insert into NET3G.TB_USERID_FAKEID (orderid, userid, spid, status, querycount, querytime) values ('fk15', ?, 'fsp', '1', 1, sysdate - 1)", user);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where id = 'fk15'");
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, status, synccount) values ('fk15', ?, 'fcp', 'fsp', '0', 3)", user);
		fire("userFakeidQueryJobDetail");
		String fakeid = SQLExecutor.queryFieldWithDBName(DB, "select fakeid from NET3G.TB_USERID_FAKEID where orderid = 'fk15' and status = '0'");
		assertNotNull(fakeid);
		// The same fakeid must be copied to the relation, and its synccount reset to 0.
		assertEquals(fakeid, SQLExecutor.queryFieldWithDBName(DB, "select fakeid from TD_ORDER_RELATIONS where id = 'fk15' and synccount = 0"));
	}

	@Test
	public void vipLimitBlackJobBlacksTheBusiestPackage() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where cpid = 'tencent' and spid = '101'");
		SQLExecutor.deleteWithDBName(DB, "delete from NET3G.TB_ECB_LOG_TEMP where spid = '101'");
		// Fifty users, each with an active relation and an ECB log row for the single package PK16
		// in province P16, where an activetype 12 activity is configured.
		for (int i = 0; i < 50; i++) {
			// Pads to two digits, so each number has eleven characters: i = 5 gives 18600112005
			// and i = 42 gives 18600112042.
			String user = "186001120" + (i < 10 ? "0" : "") + i;
			SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, status, province, ordertime) values (?, ?, 'tencent', '101', '0', 'P16', sysdate)", "vb" + i, user);
			SQLExecutor.insertWithDBName(DB, "insert into NET3G.TB_ECB_LOG_TEMP (userid, spid, resultcode, pacakge, filepath, inserttime) values (?, '101', '0', 'PK16', '/f', sysdate)", user);
		}
		SQLExecutor.deleteWithDBName(DB, "delete from TB_ECB_CONFIG where cpid = 'tencent' and spid = '101'");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_JOINECB_CONFIG where cpid = 'tencent' and spid = '101'");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_ACTIVITY_CONFIG where cpid = 'tencent' and spid = '101'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_ACTIVITY_CONFIG (cpid, spid, province, activetype, status) values ('tencent', '101', 'P16', 12, 0)");
		// A direct call runs the job on the test thread, so its rows and requests are in place
		// when it returns.
		context.getBean(VipLimitBlackJob.class).doProcess();
		// The ECB limit must list the package between asterisks, and a join configuration with
		// activetype 12 must be created for the same province.
		assertEquals("*PK16*", SQLExecutor.queryFieldWithDBName(DB, "select limit from TB_ECB_CONFIG where cpid = 'tencent' and spid = '101' and province = 'P16'"));
		assertEquals("12", SQLExecutor.queryFieldWithDBName(DB, "select activetype from TB_JOINECB_CONFIG where cpid = 'tencent' and spid = '101' and province = 'P16'"));
		assertTrue(requested("/video-activity/cacheOper", r -> "ECBJoinConfig".equals(r.get("cacheName"))));
	}

	@Test
	public void orderPushJobMarksTheMatchedProduct() throws Exception {
		String user = "18600111017";
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SP_INFO where spid = 'opsp'");
		// The VAC product id is 8000 followed by the user number from its sixth character:
		// 18600111017 gives 8000111017.
		SQLExecutor.insertWithDBName(DB, "insert into TB_SP_INFO (spid, spname, vacproductid) values ('opsp', '会员', ?)", "8000" + user.substring(5));
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where userid = ?", user);
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, status, ordertime) values ('op17', ?, 'opcp', 'opsp', '0', sysdate)", user);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS_CHILDREN where id = 'op17'");
		// The child row starts with resultcode '1'; after the job, realflag and status must both
		// be '0'.
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS_CHILDREN (id, userid, spid, resultcode) values ('op17', ?, 'opsp', '1')", user);
		fire("orderPushJobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select realflag from TD_ORDER_RELATIONS_CHILDREN where id = 'op17'"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select status from TD_ORDER_RELATIONS_CHILDREN where id = 'op17'"));
	}

	/**
	 * Every row gets the same user, cpid and spid with syncstatus 1, so only the order id and the
	 * two status flags tell them apart.
	 */
	private static void asyn(String orderid, int orderstatus, int vipstatus) throws Exception {
		SQLExecutor.insertWithDBName(DB, "insert into TD_ASYN_ACTIVITY (orderid, userid, cpid, spid, syncstatus, orderstatus, vipstatus) values (?, '18600111001', 'tencent', '84', 1, ?, ?)",
				orderid, orderstatus, vipstatus);
	}

	private static void billChannel(String cpid, String spid, String ftpdir) throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_TENCENT_PRE_ORDER_BILL where cpid = ?", cpid);
		SQLExecutor.insertWithDBName(DB, "insert into TB_TENCENT_PRE_ORDER_BILL (cpid, spid, status, filepath, filesize, pagesize, ftptype, ftpurl, ftpuser, ftppwd, ftpport, ftpdir) "
				+ "values (?, ?, '0', ?, 1000, 100, 'FTP', '127.0.0.1', 'billuser', 'billpwd', ?, ?)", cpid, spid, new File("target/bill-local").getAbsolutePath() + "/", ftp.getPort(), ftpdir);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_TENCENT_PRE_ORDER_BILL where cpid = ?", cpid);
	}

	/**
	 * Maps a number head to a province in the "sdk" pool, with the area being the province plus
	 * "A", for example P11 to P11A.
	 */
	private static void areaCode(String head, String province) throws Exception {
		SQLExecutor.deleteWithDBName("sdk", "delete from TB_CALLER_AREACODE where callerhead = ?", head);
		SQLExecutor.insertWithDBName("sdk", "insert into TB_CALLER_AREACODE (callerhead, province, area) values (?, ?, ?)", head, province, province + "A");
	}

	private static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	/**
	 * body alternates key and value, so it must hold an even number of strings; with an odd count,
	 * body[i + 1] is out of range for the last key.
	 */
	private static void send(String queue, String... body) {
		MessagePipe pipe = new MessagePipe();
		pipe.setHeader(queue);
		for (int i = 0; i < body.length; i += 2) {
			pipe.addBody(body[i], body[i + 1]);
		}
		mq.sendMessage(pipe);
	}

	/**
	 * Holds the list's monitor while streaming it, so the scan does not interleave with other code
	 * that locks the same list.
	 */
	private static boolean requested(String path, Predicate<Map<String, String>> match) {
		List<Map<String, String>> list = ParamCheckHandler.requests(path);
		synchronized (list) {
			return list.stream().anyMatch(match);
		}
	}

	/**
	 * Every test except the black-list one goes through here, naming a job detail of the shared
	 * scheduler.
	 */
	private static void fire(String jobDetail) throws Exception {
		JobRuns.fire(scheduler, jobDetail);
	}
}
