package com.meltano.process.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.stubs.http.HttpStandIn;
import com.meltano.stubs.http.MqReciveHandler;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The order-queue jobs, each fired through the scheduler of applicationContext.xml as the program
 * fires it, on messages put on the Redis queues (MessageService stand-in) and rows of the H2 pools
 * (./data), against the HTTP stand-in. Their own crons are set far off so only the test fires them.
 */
public class OrderQueueJobsTest {

	private static final String DB = "net3g";

	/**
	 * Each name becomes a cron.<name> property in start; stop clears the same list so a later
	 * class in the JVM gets the configured crons.
	 */
	private static final String[] JOBS = { "ReciveMQJob", "ReciveMQJob2", "ReciveOfflineMQJob", "ReciveOnlineMQJob",
			"ReciveWaitMQJob", "ValidateJob", "VacMQJob", "ReciveSendVipMQJob" };

	private static HttpServer http;

	private static ClassPathXmlApplicationContext context;

	private static Scheduler scheduler;

	/**
	 * Taken from the context, so tests send to and read from the same queues the jobs poll.
	 */
	private static MessageService messageService;

	@BeforeClass
	public static void start() throws Exception {
		http = HttpStandIn.start(0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		for (String job : JOBS) {
			System.setProperty("cron." + job, "0 0 0 1 1 ? 2099");
		}
		// Deleted then inserted, so each name has exactly one row whatever an earlier run left;
		// recivemq is set to '0'.
		for (String[] row : new String[][] { { "recivemq", "0" }, { "giveVipUrl", base + "/vip/give" },
				{ "mqReciveUrl", base + "/mq/recive" } }) {
			SQLExecutor.deleteWithDBName(DB, "delete from TB_DICTIONRY_INFO where name = ?", row[0]);
			SQLExecutor.insertWithDBName(DB, "insert into TB_DICTIONRY_INFO (name, value) values (?, ?)", row[0], row[1]);
		}
		// Area code for number head 1860005 in the sdk pool; the handle row for 18600050001 is
		// expected to carry its province.
		SQLExecutor.deleteWithDBName("sdk", "delete from TB_CALLER_AREACODE where callerhead = '1860005'");
		SQLExecutor.insertWithDBName("sdk", "insert into TB_CALLER_AREACODE (callerhead, province, area) values ('1860005', '北京', '北京')");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_ACTIVITY_CONFIG where cpid like 'qcp%'");
		// Three activity configs, one per cp/sp pair, each active from 30 days before now to 30
		// days after.
		for (String cpsp : new String[] { "qcp1,qsp1", "qcp2,qsp2", "qcp3,qsp3" }) {
			SQLExecutor.insertWithDBName(DB, "insert into TB_ACTIVITY_CONFIG (cpid, spid, province, begintime, endtime, activetype, status) "
					+ "values (?, ?, '0', sysdate - 30, sysdate + 30, 1, 0)", (Object[]) cpsp.split(","));
		}
		SQLExecutor.deleteWithDBName(DB, "delete from TB_ORDER_SENDVIP_CONF where cpid like 'qcp%'");
		// qcp1 gets a send-VIP config with channel 'WP_*', VIP account fields and sendtype '0';
		// qcp3 gets channel '*' and sendtype '1'; qcp2 gets none.
		SQLExecutor.insertWithDBName(DB, "insert into TB_ORDER_SENDVIP_CONF (id, cpid, spid, channel, vipid, viptype, vippwd, sendtype, status) "
				+ "values ('qc1', 'qcp1', 'qsp1', 'WP_*', 'vip1', '1', 'vippwd', '0', '0')");
		SQLExecutor.insertWithDBName(DB, "insert into TB_ORDER_SENDVIP_CONF (id, cpid, spid, channel, sendtype, status) "
				+ "values ('qc3', 'qcp3', 'qsp3', '*', '1', '0')");
		// Clears every table a test here writes for users under 1860005, so the polled columns
		// start without earlier values.
		for (String table : new String[] { "TD_BUSSINESS_HANDLE", "TD_ORDER_RELATIONS", "TD_ORDER_SENDVIP_REC", "TD_BUSSHANDLE_WAIT", "TD_VIP_ACCOUNT" }) {
			SQLExecutor.deleteWithDBName(DB, "delete from " + table + " where userid like '1860005%'");
		}
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		scheduler = context.getBean(Scheduler.class);
		messageService = context.getBean(MessageService.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		http.stop(0);
		for (String job : JOBS) {
			System.clearProperty("cron." + job);
		}
	}

	@Test
	public void reciveMQJobJoinsTheActivityAndTopsUpTheVip() throws Exception {
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, status, ordertime, orderchannel) "
				+ "values ('qr1', ?, 'qcp1', 'qsp1', '0', sysdate, 'WP_a')", "18600050001");
		// With the relation above in place, the job should write a handle row with orderstatus '0'
		// and a send-VIP record that reaches resultcode '0'.
		send("order", order("18600050001", "qcp1", "qsp1", "0", now()));
		scheduler.triggerJob(JobKey.jobKey("reciveMQJobDetail"));
		assertEquals("0", await("select orderstatus from TD_BUSSINESS_HANDLE where userid = ?", "0", "18600050001"));
		assertEquals("北京", SQLExecutor.queryFieldWithDBName(DB, "select province from TD_BUSSINESS_HANDLE where userid = ?", "18600050001"));
		assertEquals("0", await("select resultcode from TD_ORDER_SENDVIP_REC where userid = ?", "0", "18600050001"));
	}

	@Test
	public void reciveMQJob2JoinsTheNewYearActivity() throws Exception {
		// qcp2 has an activity config but no send-VIP config; only the activetype on the handle
		// row is checked.
		send("order", order("18600050002", "qcp2", "qsp2", "0", now()));
		scheduler.triggerJob(JobKey.jobKey("reciveMQJob2Detail"));
		assertEquals("1", await("select activetype from TD_BUSSINESS_HANDLE where userid = ?", "1", "18600050002"));
	}

	@Test
	public void reciveOfflineMQJobJoinsAndPushesToOrdersendvip() throws Exception {
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, status, ordertime, orderchannel) "
				+ "values ('qr3', ?, 'qcp3', 'qsp3', '0', sysdate, 'WP_a')", "18600050003");
		send("orderoffline", order("18600050003", "qcp3", "qsp3", "0", now()));
		scheduler.triggerJob(JobKey.jobKey("reciveOfflineMQJobDetail"));
		assertEquals("0", await("select orderstatus from TD_BUSSINESS_HANDLE where userid = ?", "0", "18600050003"));
		MessagePipe pushed = null;
		// Reads up to 10 messages from ordersendvip per round, for up to 50 rounds, and sleeps 100
		// ms only while nothing comes back.
		for (int i = 0; i < 50 && pushed == null; i++) {
			List<MessagePipe> list = messageService.reciveBatchMessage("ordersendvip", 10);
			pushed = list.isEmpty() ? null : list.get(0);
			Thread.sleep(pushed == null ? 100 : 0);
		}
		assertNotNull(pushed);
		// The passed-on message wraps the original: mqname names the source queue and data holds
		// the order as JSON.
		assertEquals("orderoffline", pushed.getBody().get("mqname"));
		assertTrue(((String) pushed.getBody().get("data")).contains("\"userid\":\"18600050003\""));
	}

	@Test
	public void reciveOnlineMQJobCancelsTheActivity() throws Exception {
		// An activity joined yesterday; an orderType '1' message on the order queue should cancel
		// it and record the message's channel WP_a.
		SQLExecutor.insertWithDBName(DB, "insert into TD_BUSSINESS_HANDLE (id, userid, cpid, spid, activetype, orderstatus, ordertime) "
				+ "values ('qb4', ?, 'qcp1', 'qsp1', 1, 0, sysdate - 1)", "18600050004");
		send("order", order("18600050004", "qcp1", "qsp1", "1", now()));
		scheduler.triggerJob(JobKey.jobKey("reciveOnlineMQJobDetail"));
		assertEquals("1", await("select orderstatus from TD_BUSSINESS_HANDLE where userid = ?", "1", "18600050004"));
		assertEquals("WP_a", SQLExecutor.queryFieldWithDBName(DB, "select cancelchannel from TD_BUSSINESS_HANDLE where userid = ?", "18600050004"));
	}

	@Test
	public void reciveWaitMQJobHandlesTheWaitingOrder() throws Exception {
		// A waiting row with srcflag '0', resultcode '1' and ordertime as a 14-digit string; the
		// job should copy it into a handle row and set updtime on the waiting row.
		SQLExecutor.insertWithDBName(DB, "insert into TD_BUSSHANDLE_WAIT (id, userid, cpid, spid, status, ordertime, orderchannel, srcflag, resultcode) "
				+ "values ('qw5', ?, 'qcp1', 'qsp1', '0', ?, 'WP_w', '0', '1')", "18600050005", now());
		scheduler.triggerJob(JobKey.jobKey("reciveWaitMQJobDetail"));
		assertEquals("WP_w", await("select orderchannel from TD_BUSSINESS_HANDLE where userid = ?", "WP_w", "18600050005"));
		assertNotNull(awaitSet("select updtime from TD_BUSSHANDLE_WAIT where id = ?", "qw5"));
	}

	@Test
	public void validateJobMarksTheActivityCharged() throws Exception {
		// ischarge '1' on an active handle row; a validate message for the same order should move
		// it to '2'.
		SQLExecutor.insertWithDBName(DB, "insert into TD_BUSSINESS_HANDLE (id, userid, cpid, spid, activetype, orderstatus, ordertime, ischarge) "
				+ "values ('qb6', ?, 'qcp1', 'qsp1', 1, 0, sysdate, '1')", "18600050006");
		send("validate", order("18600050006", "qcp1", "qsp1", "0", now()));
		scheduler.triggerJob(JobKey.jobKey("validateJobDetail"));
		assertEquals("2", await("select ischarge from TD_BUSSINESS_HANDLE where userid = ?", "2", "18600050006"));
	}

	@Test
	public void vacMQJobOrdersTheCctvProductAndSendsTheRepeatBack() throws Exception {
		// Two messages for one user and product, with channels vac0 and vac1 and channel2 vc20 and
		// vc21.
		for (int i = 0; i < 2; i++) {
			MessagePipe pipe = new MessagePipe();
			pipe.setHeader("vacmq");
			for (String[] kv : new String[][] { { "userid", "18600050007" }, { "cpid", "cctv" }, { "spid", "10081" },
					{ "orderstatus", "0" }, { "ordertype", "0" }, { "ordertime", now() }, { "channel", "vac" + i }, { "channel2", "vc2" + i } }) {
				pipe.addBody(kv[0], kv[1]);
			}
			messageService.sendMessage(pipe);
		}
		scheduler.triggerJob(JobKey.jobKey("vacMQJobDetail"));
		assertEquals("vac0", await("select orderchannel from TD_ORDER_RELATIONS where userid = ?", "vac0", "18600050007"));
		assertEquals("8", await("select activitytype from TD_VIP_ACCOUNT where userid = ?", "8", "18600050007"));
		assertEquals("vac1", posted("vacmq", "18600050007"));
		assertTrue(MqReciveHandler.messages("vacmq").stream().anyMatch(m -> "18600050007".equals(m.get("userid")) && "vc21".equals(m.get("channel2"))));
	}

	/**
	 * Builds the body through a MessagePipe so the keys are stored the way addBody stores them;
	 * channel and orderchannel are fixed at WP_a, and send sets the header.
	 */
	private static Map<String, Object> order(String userid, String cpid, String spid, String orderType, String updateTime) {
		MessagePipe pipe = new MessagePipe();
		for (String[] kv : new String[][] { { "userid", userid }, { "cpid", cpid }, { "spid", spid }, { "orderType", orderType },
				{ "updateTime", updateTime }, { "channel", "WP_a" }, { "orderchannel", "WP_a" } }) {
			pipe.addBody(kv[0], kv[1]);
		}
		return pipe.getBody();
	}

	/**
	 * Copies the body into a fresh pipe whose header is the queue name, then sends it.
	 */
	private static void send(String queue, Map<String, Object> body) {
		MessagePipe pipe = new MessagePipe();
		pipe.setHeader(queue);
		pipe.getBody().putAll(body);
		messageService.sendMessage(pipe);
	}

	/**
	 * Fourteen digits, year down to second, the form the tests pass as updateTime and ordertime.
	 */
	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * The channel of the user's message that the queue-receiving stand-in got for the type, waiting
	 * up to 5 seconds; null if none came.
	 */
	private static String posted(String type, String userid) throws InterruptedException {
		List<Map<String, String>> list = MqReciveHandler.messages(type);
		for (int i = 0; i < 50; i++) {
			synchronized (list) {
				for (Map<String, String> message : list) {
					if (userid.equals(message.get("userid"))) {
						return message.get("channel");
					}
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Reads the field until it equals expected or 25 seconds pass; returns the last value.
	 */
	private static String await(String sql, String expected, String id) throws Exception {
		// The value read inside the condition is the one returned, so on timeout the assertion
		// reports the last value seen.
		String value = null;
		for (int i = 0; i < 125 && !expected.equals(value = SQLExecutor.queryFieldWithDBName(DB, sql, id)); i++) {
			Thread.sleep(200);
		}
		return value;
	}

	/**
	 * Waits for the column to be set at all rather than for a given value, and returns null after
	 * 125 reads 200 ms apart.
	 */
	private static String awaitSet(String sql, String id) throws Exception {
		String value = null;
		for (int i = 0; i < 125 && (value = SQLExecutor.queryFieldWithDBName(DB, sql, id)) == null; i++) {
			Thread.sleep(200);
		}
		return value;
	}
}
