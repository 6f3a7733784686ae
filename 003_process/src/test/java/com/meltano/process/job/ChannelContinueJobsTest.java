package com.meltano.process.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.stubs.http.HttpStandIn;
import com.meltano.stubs.http.MqReciveHandler;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;
import com.sun.net.httpserver.HttpServer;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The channel, continuation and contract jobs, each fired through the scheduler of
 * applicationContext.xml as the program fires it (every cron of job.properties set far off, so only
 * the test fires a job), on rows put into the H2 pools (./data), against the HTTP stand-in and the
 * Redis queue stand-in.
 */
public class ChannelContinueJobsTest {

	/**
	 * Pool holding most tables; the channel order tables live in the sdk and wo-video pools.
	 */
	private static final String DB = "net3g";

	private static HttpServer http;

	/**
	 * Built once for the whole class, so every test shares one scheduler and one set of beans.
	 */
	private static ClassPathXmlApplicationContext context;

	private static Scheduler scheduler;

	/** the system properties this test sets and their values before */
	private static final Properties before = new Properties();

	@BeforeClass
	public static void start() throws Exception {
		http = HttpStandIn.start(0);
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		Properties crons = new Properties();
		// Only the keys matter here; the file is read to learn which cron properties to override.
		crons.load(ChannelContinueJobsTest.class.getResourceAsStream("/job.properties"));
		for (String key : crons.stringPropertyNames()) {
			setProperty(key, "0 0 0 1 1 ? 2099");
		}
		// These two endpoints go in as system properties, the others below as dictionary rows.
		setProperty("mango3.smsurl", base + "/smsbusi/sms/send");
		setProperty("pretoorder.url", base + "/video-activity/order?");
		for (String[] row : new String[][] { { "mqReciveUrl", base + "/mq/recive" }, { "shareOrderUrl", base + "/shareorder/order" },
				{ "backBusiVipUrl", base + "/backbusi/vip" }, { "vipRetryCallBackUrl", base + "/vipretry/callback" },
				{ "continueOrderUrl", base + "/video-activity/continueOrder?" }, { "continueVipUrl", base + "/video-activity/continueVip?" },
				{ "contractpushurl", base + "/smsbusi/sms/send" } }) {
			// Deleting by name before inserting keeps one row per name when the test runs again
			// against the same database files.
			SQLExecutor.deleteWithDBName(DB, "delete from TB_DICTIONRY_INFO where name = ?", row[0]);
			SQLExecutor.insertWithDBName(DB, "insert into TB_DICTIONRY_INFO (name, value) values (?, ?)", row[0], row[1]);
		}
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		scheduler = context.getBean(Scheduler.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		http.stop(0);
		for (String key : before.stringPropertyNames()) {
			// An empty saved value stands for a property that was unset, so it is cleared rather
			// than set to empty.
			if (before.getProperty(key).isEmpty()) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, before.getProperty(key));
			}
		}
	}

	private static void setProperty(String key, String value) {
		// Saves the old value, or an empty string when unset, before overwriting.
		before.setProperty(key, System.getProperty(key, ""));
		System.setProperty(key, value);
	}

	@Test
	public void channelOrderJobStoresTheOrderAndQueuesIt() throws Exception {
		String user = "18600000901";
		// The channel config for vp901 is in the sdk pool; the pending order in wo-video refers to
		// it through productid.
		SQLExecutor.deleteWithDBName("sdk", "delete from TB_CHANNELORDER_CONFIG where vacproductid = 'vp901'");
		SQLExecutor.insertWithDBName("sdk", "insert into TB_CHANNELORDER_CONFIG (vacproductid, cpid, spid, type, status) values ('vp901', 'cp901', 'sp901', '1', 0)");
		// Clearing the user's relations means the later orderchannel check can only see a row this
		// run wrote.
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where userid = ?", user);
		SQLExecutor.deleteWithDBName("wo-video", "delete from TD_CHANNEL_FTP_ORDER where id = 'co901'");
		// Seeded with status '1' and an order time one day back; the assertions require the job to
		// have moved it to '0'.
		SQLExecutor.insertWithDBName("wo-video", "insert into TD_CHANNEL_FTP_ORDER (id, userid, productid, updatetype, type, ordertime, status) "
				+ "values ('co901', ?, 'vp901', '1', '5', sysdate - 1, '1')", user);
		// Drains the order queue first, so the later read finds only messages from this run.
		context.getBean(MessageService.class).reciveBatchMessage("order", 1000);
		fire("channelOrderJobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName("wo-video", "select status from TD_CHANNEL_FTP_ORDER where id = 'co901'"));
		assertEquals("bss", SQLExecutor.queryFieldWithDBName(DB, "select orderchannel from TD_ORDER_RELATIONS where userid = ? and cpid = 'cp901' and spid = 'sp901'", user));
		boolean queued = false;
		// Any message for this user with channel spfbtx7 counts; other queued messages are
		// ignored.
		for (MessagePipe pipe : context.getBean(MessageService.class).reciveBatchMessage("order", 1000)) {
			queued |= user.equals(pipe.getBody().get("userid")) && "spfbtx7".equals(pipe.getBody().get("channel"));
		}
		assertTrue(queued);
		assertTrue(MqReciveHandler.messages("cssms").stream().anyMatch(m -> user.equals(m.get("userid")) && "ftp_tran_succ".equals(m.get("busiType"))));
	}

	@Test
	public void activeMango3JobSendsTheReminder() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_BUSSINESS_HANDLE_MANGO3 where userid = '18600000902'");
		// Dated five days back with smsstatus '1', so the assertion passes only if the job rewrote
		// the row.
		SQLExecutor.insertWithDBName(DB, "insert into TD_BUSSINESS_HANDLE_MANGO3 (userid, inserttime, smsstatus) values ('18600000902', sysdate - 5, '1')");
		fire("activeMango3JobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select smsstatus from TD_BUSSINESS_HANDLE_MANGO3 where userid = '18600000902'"));
	}

	@Test
	public void backBusiShareAsynJobOrdersOnTheSharePlatform() throws Exception {
		// Flag '0' sets both hasshare and hasfh to '0' for this cp; the VIP test passes '1'.
		backBusiConf("bcp903", "0");
		SQLExecutor.deleteWithDBName(DB, "delete from TL_BACKORDER_SHARE_PARMS where userid = '18600000903'");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_BACKBUSI_ORDER_REC where id = 'bs903'");
		// resultcode starts at '3', so reading '0' afterwards shows the job handled this record.
		SQLExecutor.insertWithDBName(DB, "insert into TD_BACKBUSI_ORDER_REC (id, userid, orderid, channel, cpid, spid, busitype, resultcode) "
				+ "values ('bs903', '18600000903', 'o903', 'ch903', 'bcp903', 'bsp903', '2', '3')");
		fire("backBusiShareAsynJobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_BACKBUSI_ORDER_REC where id = 'bs903'"));
		// The share call is also recorded in TL_BACKORDER_SHARE_PARMS, looked up here by userid.
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select errorcode from TL_BACKORDER_SHARE_PARMS where userid = '18600000903'"));
	}

	@Test
	public void backBusiVipAsynJobGrantsTheVipAndSendsTheSuccessMessages() throws Exception {
		backBusiConf("bcp904", "1");
		// Each channel gets an enabled row with a password; TX20_twback_qc is the channel expected
		// to get a different success message.
		for (String channel : new String[] { "ch904", "TX20_twback_qc" }) {
			SQLExecutor.deleteWithDBName(DB, "delete from TB_CHANNEL_ORG where id = ?", channel);
			SQLExecutor.insertWithDBName(DB, "insert into TB_CHANNEL_ORG (id, password, status) values (?, 'chpwd904', 0)", channel);
		}
		SQLExecutor.deleteWithDBName(DB, "delete from TD_BACKBUSI_ORDER_REC where id in ('bv904', 'bv907')");
		// Two records in one insert: bv904 on an ordinary channel and bv907 on the qc channel,
		// both with vipstatus '1' and no retries yet.
		SQLExecutor.insertWithDBName(DB, "insert into TD_BACKBUSI_ORDER_REC (id, userid, orderid, channel, cpid, spid, busitype, vipstatus, resultcode, retrycount) "
				+ "values ('bv904', '18600000904', 'o904', 'ch904', 'bcp904', 'bsp904', '1', '1', '0', 0),"
				+ " ('bv907', '18600000917', 'o907', 'TX20_twback_qc', 'bcp904', 'bsp904', '1', '1', '0', 0)");
		fire("backBusiVipAsynJobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select vipstatus from TD_BACKBUSI_ORDER_REC where id = 'bv904'"));
		// retrycount goes from 0 to 1 even though the run succeeded.
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select retrycount from TD_BACKBUSI_ORDER_REC where id = 'bv904'"));
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select vipstatus from TD_BACKBUSI_ORDER_REC where id = 'bv907'"));
		assertEquals("[tran_succ, tran_succ2, tran_succ3]", busiTypes("18600000904"));
		assertEquals("the qc channel's message once", "[qc_tran_succ]", busiTypes("18600000917"));
	}

	@Test
	public void channelOrderJobMarksATencentOrderItCouldNotForward() throws Exception {
		SQLExecutor.deleteWithDBName("sdk", "delete from TB_CHANNELORDER_CONFIG where vacproductid = 'vp908'");
		// Same pending-order shape as the first test, but under a config whose cpid is 'tencent'.
		SQLExecutor.insertWithDBName("sdk", "insert into TB_CHANNELORDER_CONFIG (vacproductid, cpid, spid, type, status) values ('vp908', 'tencent', '84', '1', 0)");
		SQLExecutor.deleteWithDBName("wo-video", "delete from TD_CHANNEL_FTP_ORDER where id = 'co908'");
		SQLExecutor.insertWithDBName("wo-video", "insert into TD_CHANNEL_FTP_ORDER (id, userid, productid, updatetype, type, ordertime, status) "
				+ "values ('co908', '18600000918', 'vp908', '1', '5', sysdate - 1, '1')");
		int port = http.getAddress().getPort();
		http.stop(0);
		try {
			fire("channelOrderJobDetail");
		} finally {
			http = HttpStandIn.start(port);
		}
		assertEquals("8000", SQLExecutor.queryFieldWithDBName("wo-video", "select status from TD_CHANNEL_FTP_ORDER where id = 'co908'"));
	}

	@Test
	public void channelOrderJobMarksAnOrderFromAProvinceTheProductLeavesOut() throws Exception {
		SQLExecutor.deleteWithDBName("sdk", "delete from TB_CHANNELORDER_CONFIG where vacproductid = 'vp909'");
		SQLExecutor.insertWithDBName("sdk", "insert into TB_CHANNELORDER_CONFIG (vacproductid, cpid, spid, type, status) values ('vp909', 'cp909', 'sp909', '1', 0)");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_PROVINCE_ORDER_CONF where spid = 'sp909'");
		// The product sp909 is enabled for a single province.
		SQLExecutor.insertWithDBName(DB, "insert into TB_PROVINCE_ORDER_CONF (spid, province, status) values ('sp909', '上海', '0')");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_CALLER_AREACODE where callerhead = '1869090'");
		// The caller head 1869090 is the first seven digits of the user 18690900019 below and maps
		// that user to a different province, so the order falls outside the product's provinces.
		SQLExecutor.insertWithDBName(DB, "insert into TB_CALLER_AREACODE (callerhead, province, area) values ('1869090', '北京', '北京')");
		SQLExecutor.deleteWithDBName("wo-video", "delete from TD_CHANNEL_FTP_ORDER where id = 'co909'");
		SQLExecutor.insertWithDBName("wo-video", "insert into TD_CHANNEL_FTP_ORDER (id, userid, productid, updatetype, type, ordertime, status) "
				+ "values ('co909', '18690900019', 'vp909', '1', '5', sysdate - 1, '1')");
		fire("channelOrderJobDetail");
		assertEquals("9016", SQLExecutor.queryFieldWithDBName("wo-video", "select status from TD_CHANNEL_FTP_ORDER where id = 'co909'"));
	}

	@Test
	public void continueOrderCallsTheContinuationInterface() throws Exception {
		// Seeds resultcode '-1' and no VIP code; the job must rewrite resultcode to '0'.
		continueRow("18600000905", "-1", null);
		fire("continueOrderDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TL_CONTINUEORDER_LOG where userid = '18600000905'"));
	}

	@Test
	public void continueVipCallsTheVipContinuationInterface() throws Exception {
		// Here resultcode is already '0' and vipreultcode '-1', so the row is seeded for the VIP
		// step rather than the order step.
		continueRow("18600000906", "0", "-1");
		fire("continueVIPDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select vipreultcode from TL_CONTINUEORDER_LOG where userid = '18600000906'"));
	}

	/**
	 * The job works only on the 25th, 10:00 to 19:50; on other days it leaves the row as it is.
	 */
	@Test
	public void contractProductJobPushesTheExpirySmsOnThe25th() throws Exception {
		// The contract order is five months old.
		contractRow("cp907", "18600000907", "add_months(sysdate, -5)");
		fire("contractProductJobDetail");
		// Evaluated after the run; ContractProductJob.getBetweenTime picks which outcome to
		// expect, so the test holds inside and outside the window.
		boolean window = ContractProductJob.getBetweenTime(new Date());
		assertEquals(window ? "0" : "1", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_CONTRACT_PRODUCT where id = 'cp907'"));
		// Outside the window no push row exists, so the query returns null.
		assertEquals(window ? "0" : null, SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_CONTRACT_PRODUCT_PUSH where pushid = 'cp907'"));
	}

	/**
	 * The job works only from the 25th 08:00 to the 29th 19:50, on orders of 2021-08.
	 */
	@Test
	public void contractProductTestJobRecordsThePushOnThe25thTo29th() throws Exception {
		// The order date falls in the month the test job works on.
		contractRow("cp908", "18600000908", "to_date('20210810', 'yyyymmdd')");
		fire("contractProductTestJobDetail");
		boolean window = ContractProductTestJob.getBetweenTime(new Date());
		assertEquals(window ? "3" : "1", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_CONTRACT_PRODUCT where id = 'cp908'"));
	}

	@Test
	public void deveuploadJobReportsTheOrder() throws Exception {
		spInfo("sp909", "示例产品");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_CHANNEL_ORG where id = 'ch909'");
		// belong_to shows up as orderchannelkind in the log row.
		SQLExecutor.insertWithDBName(DB, "insert into TB_CHANNEL_ORG (id, name, belong_to, status) values ('ch909', '示例渠道', 'kind909', 0)");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_DEVEUPLOAD_LOG where userid = '18600000909'");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_DEVEUPLOAD_WAIT where id = 'dv909'");
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_DEVEUPLOAD_WAIT (id, userid, spid, province, area, ordertime, orderchannel, insertcount, resultcode) "
				+ "values ('dv909', '18600000909', 'sp909', '北京', '北京', to_date('20261201080910', 'yyyymmddhh24miss'), 'ch909', 0, '1')");
		fire("deveuploadJobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select resultcode from TD_ORDER_DEVEUPLOAD_WAIT where id = 'dv909'"));
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select insertcount from TD_ORDER_DEVEUPLOAD_WAIT where id = 'dv909'"));
		// One concatenated field checks five logged columns at once: product name from TB_SP_INFO,
		// spid, channel name, channel kind and the order time to the second.
		assertEquals("示例产品|sp909|示例渠道|kind909|20261201080910", SQLExecutor.queryFieldWithDBName(DB,
				"select prodname || '|' || prodnoprmid || '|' || orderchannelname || '|' || orderchannelkind || '|' || to_char(ordertime, 'yyyymmddhh24miss') "
						+ "from TD_ORDER_DEVEUPLOAD_LOG where userid = '18600000909'"));
	}

	@Test
	public void preToOrderJobTurnsThePreOrderIntoAnOrder() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_PRE_ORDER_RELATIONS where id = 'pre910'");
		// A month-old tencent pre-order with syncstatus 1, which the run must bring to 0.
		SQLExecutor.insertWithDBName(DB, "insert into TD_PRE_ORDER_RELATIONS (id, cpid, spid, userid, ordertime, status, syncstatus) "
				+ "values ('pre910', 'tencent', '101', '18600000910', add_months(sysdate, -1), '0', 1)");
		fire("preToOrderJobDetail");
		assertEquals("0", SQLExecutor.queryFieldWithDBName(DB, "select syncstatus from TD_PRE_ORDER_RELATIONS where id = 'pre910'"));
	}

	/**
	 * Writes a conf row whose spid is the cpid with bcp replaced by bsp, e.g. bcp904 gives bsp904,
	 * matching the spid of the records the tests insert; flag fills both hasshare and hasfh.
	 */
	private static void backBusiConf(String cpid, String flag) throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_BACKBUSI_CONF where cpid = ?", cpid);
		SQLExecutor.insertWithDBName(DB, "insert into TB_BACKBUSI_CONF (cpid, spid, hasshare, hasfh, pwd, status) values (?, ?, ?, ?, 'bbpwd123', '0')",
				cpid, cpid.replace("bcp", "bsp"), flag, flag);
	}

	/**
	 * Replaces the user's continuation log row; acid, cpid and spid are fixed, and vipresultcode
	 * may be null.
	 */
	private static void continueRow(String user, String resultcode, String vipresultcode) throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TL_CONTINUEORDER_LOG where userid = ?", user);
		SQLExecutor.insertWithDBName(DB, "insert into TL_CONTINUEORDER_LOG (acid, userid, cpid, spid, resultcode, vipreultcode, inserttime) "
				+ "values ('a1', ?, 'ccp', 'csp', ?, ?, sysdate)", user, resultcode, vipresultcode);
	}

	/**
	 * Seeds one contract order: an SP named after the id (spcp907 for cp907), a
	 * TD_CONTRACT_PRODUCT row with resultcode '1', and an active order relation with the same id,
	 * after clearing pushes for that id. ordertime is spliced into the SQL text, so callers pass
	 * an expression such as add_months(sysdate, -5).
	 */
	private static void contractRow(String id, String user, String ordertime) throws Exception {
		spInfo("sp" + id, "合约产品" + id);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_CONTRACT_PRODUCT_PUSH where pushid = ?", id);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_CONTRACT_PRODUCT where id = ?", id);
		SQLExecutor.insertWithDBName(DB, "insert into TD_CONTRACT_PRODUCT (id, userid, cpid, spid, ordertime, resultcode) values (?, ?, 'ctcp', ?, "
				+ ordertime + ", '1')", id, user, "sp" + id);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where id = ?", id);
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (id, userid, cpid, spid, status, ordertime) values (?, ?, 'ctcp', ?, '0', sysdate)",
				id, user, "sp" + id);
	}

	/**
	 * Delete-then-insert keeps one name row per spid across repeated runs.
	 */
	private static void spInfo(String spid, String spname) throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SP_INFO where spid = ?", spid);
		SQLExecutor.insertWithDBName(DB, "insert into TB_SP_INFO (spid, spname) values (?, ?)", spid, spname);
	}

	/** The busiTypes of the success messages the queue-receiving stand-in got for the user, in order. */
	private static String busiTypes(String user) {
		List<Map<String, String>> list = MqReciveHandler.messages("cssms");
		// Iterated under the list's own lock, so appends made under that lock cannot interleave
		// with the read.
		synchronized (list) {
			return list.stream().filter(m -> user.equals(m.get("userid"))).map(m -> m.get("busiType")).collect(Collectors.toList()).toString();
		}
	}

	/**
	 * Blocks until the job's run has ended, so the assertions that follow see its writes.
	 */
	private static void fire(String jobDetail) throws Exception {
		JobRuns.fire(scheduler, jobDetail);
	}
}
