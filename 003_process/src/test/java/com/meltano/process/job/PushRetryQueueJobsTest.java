package com.meltano.process.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.stubs.http.HttpStandIn;
import com.meltano.stubs.http.MqReciveHandler;
import com.meltano.stubs.http.ParamCheckHandler;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The push and retry queue jobs, each fired through the scheduler of applicationContext.xml as the
 * program fires it, on messages put on the Redis queues (MessageService stand-in) and rows of the
 * H2 pool net3g (./data), against the HTTP stand-in. Their own crons are set far off so only the
 * test fires them.
 */
public class PushRetryQueueJobsTest {

	/**
	 * Pool name passed to every SQLExecutor call in this class.
	 */
	private static final String DB = "net3g";

	/**
	 * Capitalised job names used only to build the cron.<name> property keys; fire uses the bean
	 * name, which differs only in its lower-case first letter, e.g. ReciveSendVipMQJob and
	 * reciveSendVipMQJob.
	 */
	private static final String[] JOBS = { "ReciveSendVipMQJob", "VipRetryMQJob", "YoutuVipMQJob", "DouyinRetryMQJob",
			"MangtvPushMQJob", "ChangshiPushMQJob", "ColorSealPushMQJob", "KuaiShouPushMQJob", "PointShopMQJob", "PushTwMQJob" };

	/**
	 * Started on a port the system picks; that port goes into every dictionary URL below.
	 */
	private static HttpServer http;

	/**
	 * Created last in start, after all properties and rows exist.
	 */
	private static ClassPathXmlApplicationContext context;

	private static Scheduler scheduler;

	private static MessageService messageService;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 asks for any free port, which the next line reads back.
		http = HttpStandIn.start(0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		for (String job : JOBS) {
			// A cron whose only firing lies far in the future means a job runs only when a test
			// calls fire; it must be set before the context is built below.
			System.setProperty("cron." + job, "0 0 0 1 1 ? 2099");
		}
		String[][] dictionary = { { "recivemq", "0" }, { "giveVipUrl", base + "/vip/give" }, { "mqReciveUrl", base + "/mq/recive" },
				{ "backBusiVipUrl", base + "/backbusi/vip" }, { "vipRetryCallBackUrl", base + "/vipretry/callback" },
				{ "pointShopCallBackUrl", base + "/pointshop/callback" }, { "shareOrderUrl", base + "/shareorder/order" },
				{ "colorsealNotify", base + "/colorseal/notify" }, { "colorsealSet", base + "/colorseal/set" },
				{ "colorsealdefaultring", "ring01" }, { "mangtvpushurl", base + "/mangtv/push" }, { "mangtvpushpwd", "mgpwd123" },
				{ "csmakeupviporderurl", base + "/csmakeup/order" }, { "douyinurl", base + "/douyin/push" },
				{ "douyindespwd", "dypwd123" }, { "youtuVipUrlAddr", base + "/youtu/vip" }, { "youtuVipEndtime", "20991231235959" },
				{ "pushTwhxUrl", base + "/tw/push" }, { "kuaishouPushUrl", base + "/kuaishou/push" } };
		for (String[] row : dictionary) {
			// Deleting before inserting keeps exactly one row per name, so reruns on the same
			// ./data files don't pile up duplicates.
			SQLExecutor.deleteWithDBName(DB, "delete from TB_DICTIONRY_INFO where name = ?", row[0]);
			SQLExecutor.insertWithDBName(DB, "insert into TB_DICTIONRY_INFO (name, value) values (?, ?)", row[0], row[1]);
		}
		for (String table : new String[] { "TD_ORDER_RELATIONS", "TD_ORDER_SENDVIP_REC", "TD_BACKBUSI_ORDER_REC", "TD_POINTS_ORDER_REC",
				"TL_BACKORDER_SHARE_PARMS", "TD_CSMAKEUP_ORDER_REC", "TD_COLORSEAL_ORDER_REC", "TL_ORDER_LOG" }) {
			// Removes rows left by earlier runs for the test users; like '1860006%' covers
			// 18600060001 through 18600060010.
			SQLExecutor.deleteWithDBName(DB, "delete from " + table + " where userid like '1860006%'");
		}
		// Back-business config for cpid pcp: spid psp3 (busitype 3, netdays 31) serves the vip
		// retry tests and psp1 (busitype 1) the point-shop test.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_BACKBUSI_CONF where cpid = 'pcp'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_BACKBUSI_CONF (cpid, spid, status, pwd, hasfh, hasshare, busitype, netdays) values ('pcp', 'psp3', '0', 'bbpwd123', '1', '1', '3', 31)");
		SQLExecutor.insertWithDBName(DB, "insert into TB_BACKBUSI_CONF (cpid, spid, status, pwd, hasfh, hasshare, busitype, netdays) values ('pcp', 'psp1', '0', 'bbpwd123', '1', '1', '1', 31)");
		// Channel pch, used as channel or orderchannel by the seeded orders.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_CHANNEL_ORG where id = 'pch'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_CHANNEL_ORG (id, password, status) values ('pch', 'chpwd123', 0)");
		// Built after the seeding so its beans see the system properties and rows from the start.
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		scheduler = context.getBean(Scheduler.class);
		messageService = context.getBean(MessageService.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		http.stop(0);
		for (String job : JOBS) {
			// Clearing the cron properties keeps them from reaching later test classes in the same
			// JVM.
			System.clearProperty("cron." + job);
		}
	}

	@Test
	public void reciveSendVipMQJobTopsUpTheVip() throws Exception {
		// Send-VIP config for pcp/psv with channel '*', reseeded here since only this test uses
		// it.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_ORDER_SENDVIP_CONF where cpid = 'pcp'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_ORDER_SENDVIP_CONF (id, cpid, spid, channel, vipid, viptype, vippwd, sendtype, status) "
				+ "values ('pc1', 'pcp', 'psv', '*', 'vip1', '1', 'vippwd', '0', '0')");
		// Order relation whose userid, cpid, spid and channel match the message sent next.
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, ordertime, orderchannel) values ('psv1', ?, 'pcp', 'psv', sysdate, 'pch')", "18600060001");
		// The message body holds a JSON string under data plus an mqname field.
		send("ordersendvip", "data", "{\"userid\":\"18600060001\",\"cpid\":\"pcp\",\"spid\":\"psv\",\"orderType\":\"0\",\"channel\":\"pch\",\"province\":\"11\",\"area\":\"110\"}",
				"mqname", "orderoffline");
		fire("reciveSendVipMQJob");
		// The job runs on a scheduler thread that the test can't join, so the result row is polled
		// for up to 10 seconds.
		assertEquals("0", await("select resultcode from TD_ORDER_SENDVIP_REC where userid = ?", "0", "18600060001"));
	}

	@Test
	public void vipRetryMQJobGivesTheVipOrdersAndSharesIt() throws Exception {
		// Inserted a day back (sysdate - 1) with vipstatus 5 and resultcode 9070; the next test
		// uses the same shape inserted at sysdate.
		SQLExecutor.insertWithDBName(DB, "insert into TD_BACKBUSI_ORDER_REC (id, userid, orderid, channel, cpid, spid, province, area, vipstatus, busitype, resultcode, inserttime) "
				+ "values ('pvr1', ?, 'po1', 'pch', 'pcp', 'psp3', '11', '110', '5', '3', '9070', sysdate - 1)", "18600060002");
		send("vipretry", "id", "pvr1", "orderid", "po1", "userid", "18600060002");
		fire("vipRetryMQJob");
		assertEquals("0", await("select resultcode from TD_BACKBUSI_ORDER_REC where id = ?", "0", "pvr1"));
		// Concatenation checks two columns in one query: "01" means vipstatus 0 and retrycount 1.
		assertEquals("01", SQLExecutor.queryFieldWithDBName(DB, "select vipstatus || retrycount from TD_BACKBUSI_ORDER_REC where id = 'pvr1'"));
		// Only a relation ending more than 29 days out matches; the psp3 config row carries
		// netdays 31.
		assertEquals("pch", SQLExecutor.queryFieldWithDBName(DB, "select orderchannel from TD_ORDER_RELATIONS where userid = '18600060002' and spid = 'psp3' and endtime > sysdate + 29"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select errorcode from TL_BACKORDER_SHARE_PARMS where userid = '18600060002'"));
		// The callback request is picked out by orderid po1 and must report resultcode 0.
		assertEquals("0", request("/vipretry/callback", "orderid", "po1").get("resultcode"));
	}

	@Test
	public void vipRetryMQJobSendsAnOrderYoungerThanTwoMinutesBack() throws Exception {
		// Inserted at sysdate, so the test expects the message to go back to the queue receiver
		// and resultcode to stay 9070.
		SQLExecutor.insertWithDBName(DB, "insert into TD_BACKBUSI_ORDER_REC (id, userid, orderid, channel, cpid, spid, vipstatus, busitype, resultcode, inserttime) "
				+ "values ('pvr2', ?, 'po2', 'pch', 'pcp', 'psp3', '5', '3', '9070', sysdate)", "18600060003");
		send("vipretry", "id", "pvr2", "orderid", "po2", "userid", "18600060003");
		fire("vipRetryMQJob");
		// posted matches on userid, so other vipretry messages the receiver got don't interfere.
		assertEquals("pvr2", posted("vipretry", "18600060003").get("id"));
		assertEquals("9070", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_BACKBUSI_ORDER_REC where id = 'pvr2'"));
	}

	@Test
	public void pointShopMQJobGivesTheVipAndCallsTheShopBack() throws Exception {
		// Point order and back-business record share id pps1 and orderno no1, both starting at
		// resultcode 1.
		SQLExecutor.insertWithDBName(DB, "insert into TD_POINTS_ORDER_REC (id, userid, cpid, spid, orderno, resultcode, busitype, requestid, appid, ordertime) "
				+ "values ('pps1', ?, 'pcp', 'psp1', 'no1', '1', '1', 'rq1', 'app1', sysdate)", "18600060004");
		SQLExecutor.insertWithDBName(DB, "insert into TD_BACKBUSI_ORDER_REC (id, userid, orderid, cpid, spid, vipstatus, busitype, resultcode) values ('pps1', ?, 'no1', 'pcp', 'psp1', '1', '1', '1')", "18600060004");
		SQLExecutor.deleteWithDBName(DB, "delete from TL_POINTS_INOUT_PARAMS where requestid = 'rq1'");
		// Params row for requestid rq1, whose cbresparams is expected to become 0000.
		SQLExecutor.insertWithDBName(DB, "insert into TL_POINTS_INOUT_PARAMS (requestid) values ('rq1')");
		send("pointShop", "orderId", "pps1", "orderNo", "no1", "requestId", "rq1");
		fire("pointShopMQJob");
		assertEquals("0000", await("select cbresparams from TL_POINTS_INOUT_PARAMS where requestid = ?", "0000", "rq1"));
		// "00" is resultcode 0 followed by vipstatus 0, checked on both tables.
		assertEquals("00", SQLExecutor.queryFieldWithDBName(DB, "select resultcode || vipstatus from TD_POINTS_ORDER_REC where id = 'pps1'"));
		assertEquals("00", SQLExecutor.queryFieldWithDBName(DB, "select resultcode || vipstatus from TD_BACKBUSI_ORDER_REC where id = 'pps1'"));
	}

	@Test
	public void youtuVipMQJobGivesTheVipToAnOrderInForce() throws Exception {
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, ordertime) values ('pyt1', ?, 'youtu', '1167', sysdate)", "18600060005");
		send("youtuvip", "userid", "18600060005", "cpid", "youtu", "spid", "1167", "sendcont", "1");
		fire("youtuVipMQJob");
		// The request is found by channel youtu and must carry activetype 27.
		assertEquals("27", request("/youtu/vip", "channel", "youtu").get("activetype"));
	}

	@Test
	public void douyinRetryMQJobPushesTheData() throws Exception {
		// data holds a header and a JSON part separated by |||.
		send("douyinretry", "data", "head|||{\"a\":\"1\"}", "filename", "f1.txt");
		fire("douyinRetryMQJob");
		// A null value takes the latest /douyin/push request; only the presence of a signature
		// parameter is checked.
		assertNotNull(request("/douyin/push", "params", null).get("signature"));
	}

	@Test
	public void mangtvPushMQJobPushesTheOrder() throws Exception {
		send("mangtvpush", "userid", "18600060006", "orderchannel", "mgch", "spid", "msp", "cpid", "mcp", "ordertime", "20260101000000");
		fire("mangtvPushMQJob");
		// Found by the message's orderchannel mgch, carried as channel; spid must come through
		// unchanged.
		assertEquals("msp", request("/mangtv/push", "channel", "mgch").get("spid"));
	}

	@Test
	public void changshiPushMQJobOrdersTheMemberAndKeepsTheRecord() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_CSMAKEUP_PROD_CONF where spid = 'csp'");
		// Product config mapping spid csp to muspid mu1, which the order record is expected to
		// keep.
		SQLExecutor.insertWithDBName(DB, "insert into TB_CSMAKEUP_PROD_CONF (spid, status, cpid, muspid, vspid, vcpid, vpwd) values ('csp', '0', 'ccp', 'mu1', 'vs1', 'vc1', 'cspwd123')");
		send("changshicj", "userid", "18600060007", "spid", "csp", "province", "11", "area", "110", "type", "0");
		fire("changshiPushMQJob");
		assertEquals("0", await("select viprecode from TD_CSMAKEUP_ORDER_REC where userid = ?", "0", "18600060007"));
		assertEquals("mu1", SQLExecutor.queryFieldWithDBName(DB, "select muspid from TD_CSMAKEUP_ORDER_REC where userid = '18600060007'"));
	}

	@Test
	public void colorSealPushMQJobSendsTheRightsAndSetsTheRing() throws Exception {
		send("colorSeal", "userid", "18600060008", "cpid", "ccp", "spid", "clsp", "orderid", "co1", "status", "0", "orderchannel", "clch",
				"ordertime", "20260101000000");
		fire("colorSealPushMQJob");
		assertEquals("0", await("select resultcode from TD_COLORSEAL_ORDER_REC where userid = ?", "0", "18600060008"));
		// ring01 is the dictionary's colorsealdefaultring; the set request must carry the
		// message's spid.
		assertEquals("clsp", request("/colorseal/set", "ringid", "ring01").get("spid"));
	}

	@Test
	public void kuaiShouPushMQJobPushesThePendingRow() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_KAFKA_KUAISHOU_PUSH where id = 'pks1'");
		// No message is sent: the row itself, with resultcode 1, is the pending push, and it is
		// expected to reach 0.
		SQLExecutor.insertWithDBName(DB, "insert into TD_KAFKA_KUAISHOU_PUSH (id, serial_number, pushtype, spids, pushmonth, resultcode) values ('pks1', '18600060009', '1', 'ksp1', '202601', '1')");
		fire("kuaiShouPushMQJob");
		assertEquals("0", await("select resultcode from TD_KAFKA_KUAISHOU_PUSH where id = ?", "0", "pks1"));
	}

	@Test
	public void pushTwMQJobPushesTheBackProduct() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_FORONTBACK_RELA_CONFIG where cpid = 'twcp'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_FORONTBACK_RELA_CONFIG (cpid, fspid, hspid, status) values ('twcp', 'fsp', 'hsp', 0)");
		// /tw/push requests recorded by earlier tests stay in the list, so the count before
		// sending is the baseline.
		int before = ParamCheckHandler.requests("/tw/push").size();
		send("twhx", "userid", "18600060010", "kcSpid", "fsp", "kcCpid", "twcp");
		fire("pushTwMQJob");
		// Passes as soon as any /tw/push request exists; the count comparison below is what shows
		// this run added one.
		assertNotNull(request("/tw/push", "params", null));
		assertTrue(ParamCheckHandler.requests("/tw/push").size() > before);
	}

	private static void fire(String bean) throws Exception {
		// Job details are keyed as bean name plus Detail in the default group; triggerJob runs the
		// job once on a scheduler thread and returns without waiting, which is why every check
		// polls.
		scheduler.triggerJob(JobKey.jobKey(bean + "Detail"));
	}

	/**
	 * kv alternates key and value; an odd length throws ArrayIndexOutOfBoundsException on the last
	 * key. The header names the queue.
	 */
	private static void send(String queue, String... kv) {
		MessagePipe pipe = new MessagePipe();
		pipe.setHeader(queue);
		for (int i = 0; i < kv.length; i += 2) {
			pipe.addBody(kv[i], kv[i + 1]);
		}
		messageService.sendMessage(pipe);
	}

	/**
	 * The parameters of the last request to the stand-in's path whose parameter name has the value
	 * (value null: any request), waiting up to 10 seconds; null if none came.
	 */
	private static Map<String, String> request(String path, String name, String value) throws InterruptedException {
		List<Map<String, String>> list = ParamCheckHandler.requests(path);
		// 100 rounds of 100 ms give the 10-second limit.
		for (int i = 0; i < 100; i++) {
			synchronized (list) {
				// Scans from newest to oldest, so the latest match wins.
				for (int j = list.size() - 1; j >= 0; j--) {
					if (value == null || value.equals(list.get(j).get(name))) {
						return list.get(j);
					}
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** The message of the user that the queue-receiving stand-in got for the type, waiting up to 10 seconds. */
	private static Map<String, String> posted(String type, String userid) throws InterruptedException {
		List<Map<String, String>> list = MqReciveHandler.messages(type);
		for (int i = 0; i < 100; i++) {
			synchronized (list) {
				// Scans oldest first, so the first message for the user is returned.
				for (Map<String, String> message : list) {
					if (userid.equals(message.get("userid"))) {
						return message;
					}
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Reads the field until it equals expected or 10 seconds pass; returns the last value. */
	private static String await(String sql, String expected, String id) throws Exception {
		String value = null;
		// The field is read before each sleep; value keeps the last read, which is null if the row
		// never appears, so the caller's assertEquals shows what was found.
		for (int i = 0; i < 100 && !expected.equals(value = SQLExecutor.queryFieldWithDBName(DB, sql, id)); i++) {
			Thread.sleep(100);
		}
		return value;
	}

	@Test
	public void colorSealPushMQJobSendsTheSubchannel() throws Exception {
		// Its own spid, orderid and channel, so the notify request found by spid clsp9 can't be
		// one from the other color seal test.
		send("colorSeal", "userid", "18600060009", "cpid", "ccp", "spid", "clsp9", "orderid", "co9", "status", "0", "orderchannel", "clch9",
				"ordertime", "20260101000000");
		fire("colorSealPushMQJob");
		// The notify request's subchannel must equal the message's orderchannel.
		assertEquals("clch9", request("/colorseal/notify", "spid", "clsp9").get("subchannel"));
	}
}
