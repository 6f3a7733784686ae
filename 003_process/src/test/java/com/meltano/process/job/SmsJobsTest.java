package com.meltano.process.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.stubs.http.ChannelSmsSendHandler;
import com.meltano.stubs.http.HnSmsHandler;
import com.meltano.stubs.http.HttpStandIn;
import com.meltano.stubs.http.SmsSendHandler;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The SMS jobs of 003_process, each run as the program runs it: from applicationContext.xml,
 * fired through the Quartz scheduler (their crons are set not to fire on their own), against the
 * H2 pools (./data), the queue stand-in (Redis) and the HTTP stand-in, whose SMS requests are
 * recorded.
 */
public class SmsJobsTest {

	/**
	 * Pool of every SQL call here except the area-code rows, which go to sdk.
	 */
	private static final String DB = "net3g";

	/**
	 * Names used for the cron.<name> properties set in start; stop leaves these properties set.
	 */
	private static final String[] JOBS = { "ActivateSendJob", "CShandleSms5GJob", "CShandleSmsConfJob", "CShandleSmsJob",
			"EverySmsJob", "FlowVIPsmsSendJob", "HnSmsJob", "OrderFhProSmsMonthJob", "OrderSmsMonthJob",
			"VIPSmsSendJob", "VipSmsSpidSendJob", "UnicomSmsOrderJob" };

	/** decoded path and query of each SMS request the stand-in answered */
	private static final List<String> requests = new CopyOnWriteArrayList<String>();

	private static HttpServer http;

	private static ClassPathXmlApplicationContext context;

	private static Scheduler scheduler;

	private static MessageService messageService;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 picks a free port, read back for base.
		http = HttpStandIn.start(0);
		record("/videoif/channelSmsSend.do", new ChannelSmsSendHandler());
		record("/smsbusi/sms/send", new SmsSendHandler());
		record("/xsbusi/sms/send", new SmsSendHandler());
		record("/sms-platform/sms", new HnSmsHandler());
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		for (String job : JOBS) {
			// A cron that fires only far in the future leaves firing to the tests.
			System.setProperty("cron." + job, "0 0 0 1 1 ? 2099");
		}
		// The three channel-SMS URLs share one path, so tests tell their requests apart by channel
		// or content text.
		System.setProperty("channelsms.url", base + "/videoif/channelSmsSend.do");
		System.setProperty("cssms.url", base + "/videoif/channelSmsSend.do");
		System.setProperty("cssmsconf.url", base + "/videoif/channelSmsSend.do");
		System.setProperty("qry5g.url", base + "/caporder/qry5g");
		System.setProperty("xssms.url", base + "/xsbusi/sms/send");
		System.setProperty("hnsms.url", base + "/sms-platform/sms");
		setDictionary("everysmsUrl", base + "/flowrunout/notify");
		setDictionary("newSmsSendUrl", base + "/smsbusi/sms/send");
		setDictionary("contractpushurl", base + "/smsbusi/sms/send");
		setDictionary("unicomsmsorderurl", base + "/smsorder/channelSmsSend.do");
		setDictionary("unicomsmsorderpwd", "uch1###pwd12345");
		// Rewrites existing rows in place; if a row is missing, the update changes nothing and the
		// job keeps its own URL.
		SQLExecutor.updateWithDBName(DB, "update TB_PROJINVOKEURL_CONF set invokeurl = ? where invokename in ('sms117', 'smsjh')", base + "/smsbusi/sms/send");
		SQLExecutor.updateWithDBName(DB, "update TB_PROJINVOKEURL_CONF set invokeurl = ? where invokename = 'foreigngetCpid'", base + "/foreign/getCpid");
		// Built after every property and row above exists.
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		scheduler = context.getBean(Scheduler.class);
		messageService = context.getBean(MessageService.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		http.stop(0);
	}

	@Test
	public void activateSendJobSendsToActivatedUsers() throws Exception {
		// Handle row with usertype 1 and activitytime now; the job is expected to set asms to 1.
		insertHandle("sa1", "18610000001", "usertype, activitytime", "1, sysdate");
		fire("activateSendJob");
		assertEquals("1", await("select asms from TD_BUSSINESS_HANDLE where id = ?", "1", "sa1"));
		assertRequest("/videoif/channelSmsSend.do", "channel=asms");
	}

	@Test
	public void flowVIPsmsSendJobSendsToUsersWithoutFlow() throws Exception {
		// effectivetime 40 minutes back (40 * 60000 ms), bound as a Timestamp through the "?" in
		// values; no flowtime is set.
		insertHandle("sf1", "18610000002", "effectivetime", "?", new Timestamp(System.currentTimeMillis() - 40 * 60000L));
		fire("flowVIPsmsSendJob");
		assertEquals("1", await("select fvsms from TD_BUSSINESS_HANDLE where id = ?", "1", "sf1"));
		assertRequest("/videoif/channelSmsSend.do", "channel=fvsms");
	}

	@Test
	public void vipSmsSendJobSendsToUsersWithFlow() throws Exception {
		// Same 40-minute-old effectivetime, but with flowtime now, which is what separates this
		// case from the flow VIP case.
		insertHandle("sv1", "18610000003", "effectivetime, flowtime", "?, sysdate", new Timestamp(System.currentTimeMillis() - 40 * 60000L));
		fire("vipSmsSendJob");
		assertEquals("1", await("select vsms from TD_BUSSINESS_HANDLE where id = ?", "1", "sv1"));
		assertRequest("/videoif/channelSmsSend.do", "channel=vipsms");
	}

	@Test
	public void csHandleSmsJobSendsTheStyleText() throws Exception {
		// by default CShandleSmsTempJob, which reads other messages, leaves queue cssms to this job
		assertTrue(scheduler.getTrigger(TriggerKey.triggerKey("csHandleSmsTempJobTrigger")).getNextFireTime().after(new SimpleDateFormat("yyyy").parse("2098")));
		send("cssms", "userid", "18610000004", "style", "3", "result", "0", "times", "1");
		fire("csHandleSmsJob");
		// Matched against the decoded query, so the content text is compared as plain characters.
		assertRequest("/videoif/channelSmsSend.do", "content=温馨提示：您的畅视业务订购成功");
	}

	@Test
	public void csHandleSms5GJobSendsTo5gUsers() throws Exception {
		send("sms5g", "userid", "18610000006", "busiType", "tran_succ", "style", "7", "times", "1");
		fire("csHandleSms5GJob");
		assertRequest("/videoif/channelSmsSend.do", "content=【中国联通】5G用户您好");
	}

	@Test
	public void csHandleSmsConfJobSendsTheConfiguredText() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_MQ_SMS_CONF where id = 'mc7'");
		// smstxt has placeholder {0} and params userid; the expected text is {0} replaced by the
		// message's userid 18610000008.
		SQLExecutor.insertWithDBName(DB, "insert into TB_MQ_SMS_CONF (id, busitype, channel, subchannel, spid, params, smstxt, status) values ('mc7', 'tran_succ', 'chc7', 'sub7', 'spc7', 'userid', '您好{0}，订购成功', '0')");
		send("cssms2", "userid", "18610000008", "spid", "spc7", "cpid", "cpc7", "busiType", "tran_succ", "channel", "chc7", "subchannel", "sub7");
		fire("csHandleSmsConfJob");
		assertRequest("/videoif/channelSmsSend.do", "content=您好18610000008，订购成功");
	}

	@Test
	public void csHandleSmsTempJobSendsTheProvincesTemplate() throws Exception {
		// The sdk pool maps prefix 1861000 to province p7, the province of the template row below;
		// the message carries no province, so the match depends on this row.
		SQLExecutor.deleteWithDBName("sdk", "delete from TB_CALLER_AREACODE where callerhead = '1861000'");
		SQLExecutor.insertWithDBName("sdk", "insert into TB_CALLER_AREACODE (callerhead, province, area) values ('1861000', 'p7', 'a7')");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_MQ_SMSTEMP_CONF where spid = 'spt7'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_MQ_SMSTEMP_CONF (spid, busitype, province, temptype, status) values ('spt7', 'tran_succ', 'p7', 'tt7', '0')");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SMSTEMP_CONF where temptype = 'tt7'");
		// params and paramsmapp both list userid|param1, the message fields that fill the
		// template.
		SQLExecutor.insertWithDBName(DB, "insert into TB_SMSTEMP_CONF (temptype, smstempid, params, paramsmapp, status) values ('tt7', 'tpl7', 'userid|param1', 'userid|param1', '0')");
		send("cssms", "userid", "18610000010", "spid", "spt7", "busiType", "tran_succ", "param1", "月包");
		fire("csHandleSmsTempJob");
		assertRequest("/smsbusi/sms/send", "contentid=tpl7");
		// Expected masking keeps the first three and last four digits: 18610000010 becomes
		// 186****0010.
		assertRequest("/smsbusi/sms/send", "\"userid\":\"186****0010\"");
		assertRequest("/smsbusi/sms/send", "\"param1\":\"月包\"");
	}

	@Test
	public void csHandleSmsTempJobMarketsThePreferredCpAfterACancellation() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TB_MQ_SMSTEMP_CONF where spid = 'spy7'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_MQ_SMSTEMP_CONF (spid, busitype, temptype, status) values ('spy7', 'cancel_succ', 'ty7', '0')");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SP_INFO where spid = 'spy7'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_SP_INFO (spid, spname) values ('spy7', '退订包')");
		// the preference stand-in picks aiqy for a number ending in 1
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SMSTEMP_CANCELYX_CONF where hyspid = 'hy7'");
		// Ties preferred cpid aiqy to product hy7 for cancel_succ with template type ty7.
		SQLExecutor.insertWithDBName(DB, "insert into TB_SMSTEMP_CANCELYX_CONF (phcpid, hyspid, busitype, temptype, status) values ('aiqy', 'hy7', 'cancel_succ', 'ty7', '0')");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SMSTEMP_CONF where temptype = 'ty7'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_SMSTEMP_CONF (temptype, smstempid, params, paramsmapp, status) values ('ty7', 'tplY', 'oriuserid', 'oriuserid', '0')");
		SQLExecutor.deleteWithDBName(DB, "delete from TB_PRODUCT_CANCEL_CONF where spid = 'hy7'");
		// Cancel config for hy7 with cpid aiqy and month 3.
		SQLExecutor.insertWithDBName(DB, "insert into TB_PRODUCT_CANCEL_CONF (spid, cpid, month, status) values ('hy7', 'aiqy', 3, '0')");
		// Clears this user's record so the await below sees only what this run writes.
		SQLExecutor.deleteWithDBName(DB, "delete from TD_SMSTEMP_CANCELYX_REC where userid = ?", "18610000021");
		send("cssms", "userid", "18610000021", "spid", "spy7", "busiType", "cancel_succ", "province", "p7");
		fire("csHandleSmsTempJob");
		assertEquals("0", await("select resultcode from TD_SMSTEMP_CANCELYX_REC where userid = ?", "0", "18610000021"));
		assertRequest("/smsbusi/sms/send", "contentid=tplY");
	}

	@Test
	public void hnSmsJobSendsToListedProducts() throws Exception {
		send("hnSmsSend", "userid", "18610000011", "spid", "6", "cpid", "qq", "status", "0");
		fire("hnSmsJob");
		// The request must carry the message's userid as mob.
		assertRequest("/sms-platform/sms", "mob=18610000011");
	}

	@Test
	public void everySmsJobReportsYesterdaysCount() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		// Formatted yyyy-MM-dd to match datetm; the delete removes every row for yesterday,
		// including fr0 of everySmsJobSkipsAZeroCount.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		SQLExecutor.deleteWithDBName(DB, "delete from TD_FLOWRUNOUT_REC where datetm = ?", yesterday);
		SQLExecutor.insertWithDBName(DB, "insert into TD_FLOWRUNOUT_REC (id, count, datetm, status) values ('fr1', 12, ?, '1')", yesterday);
		fire("everySmsJob");
		// status moves from 1 to 0 once the count is reported.
		assertEquals("0", await("select status from TD_FLOWRUNOUT_REC where id = ?", "0", "fr1"));
		assertEquals("收到" + yesterday + ":12", SQLExecutor.queryFieldWithDBName(DB, "select resultinfo from TD_FLOWRUNOUT_REC where id = 'fr1'"));
	}

	@Test
	public void orderSmsMonthJobRemindsLastMonthsVipUsers() throws Exception {
		// No partner product and isfchpro 0: the plain VIP case.
		insertMonthly("18610000012", "spm1", null, "0");
		fire("orderSmsMonthJob");
		// The triggered job acts only on the 1st, so on other days the test calls doSend("1") on
		// the bean to run the same send path.
		if (!firstOfMonth()) {
			// the job sends only on the 1st: what it does then
			context.getBean(OrderSmsMonthJob.class).doSend("1");
		}
		assertEquals("0", await("select resultcode from TB_SEND_MONTHLY_CASE_LOG where userid = ?", "0", "18610000012"));
		assertTrue(SQLExecutor.queryFieldWithDBName(DB, "select context from TB_SEND_MONTHLY_SMS_LOG where userid = ?", "18610000012").contains("产品spm1"));
		// The request must carry this fixed template id.
		assertRequest("/smsbusi/sms/send", "contentid=202208011446014411");
	}

	@Test
	public void orderFhProSmsMonthJobRemindsPartnerGivenVipUsers() throws Exception {
		// With partner product spf2, insertMonthly writes product info and relation for spf2, and
		// the SMS log must record spf2.
		insertMonthly("18610000013", "spm2", "spf2", "1");
		fire("orderFhProSmsMonthJob");
		if (!firstOfMonth()) {
			// the job sends only on the 1st: what it does then
			context.getBean(OrderSmsMonthJob.class).doSend("0");
		}
		assertEquals("0", await("select resultcode from TB_SEND_MONTHLY_CASE_LOG where userid = ?", "0", "18610000013"));
		assertEquals("spf2", SQLExecutor.queryFieldWithDBName(DB, "select spid from TB_SEND_MONTHLY_SMS_LOG where userid = ?", "18610000013"));
	}

	@Test
	public void vipSmsSpidSendJobSendsOncePerUserConfigAndMonth() throws Exception {
		// Current month as yyyyMM, matching sendmonth and collectmonth.
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		SQLExecutor.deleteWithDBName(DB, "delete from TB_VIP_SMSSPID_CONF where id = 'vc1'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_VIP_SMSSPID_CONF (id, smstxt, status) values ('vc1', '尊敬的#USERID#用户，会员已到账', '0')");
		SQLExecutor.deleteWithDBName(DB, "delete from TL_VIP_SMSSPID_SEND_LOG where confid = 'vc1'");
		// A send log already exists for 18610000015 this month, so vr2 is expected to end at 9056
		// while vr1, whose user has none, ends at 0.
		SQLExecutor.insertWithDBName(DB, "insert into TL_VIP_SMSSPID_SEND_LOG (id, userid, confid, sendmonth) values ('vl0', '18610000015', 'vc1', ?)", month);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_VIP_SMSSPID_REC where confid = 'vc1'");
		SQLExecutor.insertWithDBName(DB, "insert into TD_VIP_SMSSPID_REC (id, userid, confid, collectmonth, resultcode) values ('vr1', '18610000014', 'vc1', ?, '1')", month);
		SQLExecutor.insertWithDBName(DB, "insert into TD_VIP_SMSSPID_REC (id, userid, confid, collectmonth, resultcode) values ('vr2', '18610000015', 'vc1', ?, '1')", month);
		fire("vipSmsSpidSendJob");
		assertEquals("0", await("select resultcode from TD_VIP_SMSSPID_REC where id = ?", "0", "vr1"));
		assertEquals("9056", await("select resultcode from TD_VIP_SMSSPID_REC where id = ?", "9056", "vr2"));
		// The new send log for vr1's user must point back to vr1 through collectid.
		assertEquals("vr1", SQLExecutor.queryFieldWithDBName(DB, "select collectid from TL_VIP_SMSSPID_SEND_LOG where userid = '18610000014' and confid = 'vc1'"));
		// #USERID# in smstxt is expected to be replaced by the user's number.
		assertRequest("/smsbusi/sms/send", "content=尊敬的18610000014用户");
	}

	@Test
	public void unicomSmsOrderJobPlacesTheOrder() throws Exception {
		SQLExecutor.deleteWithDBName(DB, "delete from TD_UNICOMSMS_ORDERREC where id = 'uo1'");
		// Pending order with resultcode 1, expected to reach 0 once placed.
		SQLExecutor.insertWithDBName(DB, "insert into TD_UNICOMSMS_ORDERREC (id, userid, cpid, spid, channel, content, inserttime, resultcode) values ('uo1', '18610000016', 'cp1', 'sp1', 'uch1', 'KT', sysdate, '1')");
		fire("unicomSmsOrderJob");
		assertEquals("0", await("select resultcode from TD_UNICOMSMS_ORDERREC where id = ?", "0", "uo1"));
	}

	private static void record(String path, HttpHandler handler) {
		http.removeContext(path);
		http.createContext(path, exchange -> {
			// Raw path and query joined with "?" and decoded as UTF-8, so assertRequest can match
			// Chinese text and JSON quotes literally; a request with no query is stored ending in
			// ?null.
			requests.add(URLDecoder.decode(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
			// The request is recorded before the wrapped handler runs, so it is kept even if that
			// handler fails.
			handler.handle(exchange);
		});
	}

	private static void setDictionary(String name, String value) throws Exception {
		// Delete then insert leaves exactly one row for the name.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_DICTIONRY_INFO where name = ?", name);
		SQLExecutor.insertWithDBName(DB, "insert into TB_DICTIONRY_INFO (name, value) values (?, ?)", name, value);
	}

	private static void send(String queue, String... body) {
		MessagePipe pipe = new MessagePipe();
		pipe.setHeader(queue);
		// Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < body.length; i += 2) {
			pipe.addBody(body[i], body[i + 1]);
		}
		messageService.sendMessage(pipe);
	}

	private static void fire(String job) throws Exception {
		// Runs the Detail job once on a scheduler thread and returns at once; tests then poll.
		scheduler.triggerJob(JobKey.jobKey(job + "Detail"));
	}

	/**
	 * A TD_BUSSINESS_HANDLE row of an activity province, with the given columns set.
	 */
	private static void insertHandle(String id, String userid, String columns, String values, Object... params) throws Exception {
		// Province sp7 with status 0, reseeded on every call, is the province every handle row
		// gets.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_ACTIVITYPROVINCE_CONTROL where province = 'sp7'");
		SQLExecutor.insertWithDBName(DB, "insert into TB_ACTIVITYPROVINCE_CONTROL (province, status) values ('sp7', 0)");
		SQLExecutor.deleteWithDBName(DB, "delete from TD_BUSSINESS_HANDLE where id = ?", id);
		// id and userid come first, then params, matching the two leading placeholders and any "?"
		// in values; e.g. values "?, sysdate" with one Timestamp binds three parameters.
		Object[] all = new Object[params.length + 2];
		all[0] = id;
		all[1] = userid;
		System.arraycopy(params, 0, all, 2, params.length);
		SQLExecutor.insertWithDBName(DB, "insert into TD_BUSSINESS_HANDLE (id, userid, province, " + columns + ") values (?, ?, 'sp7', " + values + ")", all);
	}

	/**
	 * A user given a VIP on the 1st of last month (by a partner product fhspid when not null) who
	 * still holds the product's relation.
	 */
	private static void insertMonthly(String userid, String spid, String fhspid, String isfchpro) throws Exception {
		// The product the relation and info rows use: fhspid when given, else spid.
		String sp = fhspid == null ? spid : fhspid;
		Calendar c = Calendar.getInstance();
		// First day of last month at hour 10; minutes and seconds keep the current time's values.
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 10);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_BUSSINESS_HANDLE where userid = ?", userid);
		SQLExecutor.insertWithDBName(DB, "insert into TD_BUSSINESS_HANDLE (id, userid, cpid, spid, fhcpid, fhspid, viptime, vipstatus) values (?, ?, 'cpm', ?, ?, ?, ?, '0')",
				"m" + userid, userid, spid, fhspid == null ? null : "cpm", fhspid, new Timestamp(c.getTimeInMillis()));
		SQLExecutor.deleteWithDBName(DB, "delete from TB_VIP_SP_INFO where spid = ?", sp);
		SQLExecutor.insertWithDBName(DB, "insert into TB_VIP_SP_INFO (spid, isfchpro) values (?, ?)", sp, isfchpro);
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SP_INFO where spid = ?", sp);
		SQLExecutor.insertWithDBName(DB, "insert into TB_SP_INFO (spid, spname) values (?, ?)", sp, "产品" + sp);
		SQLExecutor.deleteWithDBName(DB, "delete from TD_ORDER_RELATIONS where userid = ?", userid);
		SQLExecutor.insertWithDBName(DB, "insert into TD_ORDER_RELATIONS (userid, cpid, spid, status) values (?, 'cpm', ?, '0')", userid, sp);
		// Clears both logs so the awaits see only this run's rows.
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SEND_MONTHLY_SMS_LOG where userid = ?", userid);
		SQLExecutor.deleteWithDBName(DB, "delete from TB_SEND_MONTHLY_CASE_LOG where userid = ?", userid);
	}

	private static boolean firstOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
	}

	/**
	 * Waits up to 25 seconds for a recorded request to the path whose decoded query holds the text.
	 */
	private static void assertRequest(String path, String text) throws Exception {
		// 125 rounds of 200 ms give the 25-second limit.
		for (int i = 0; i < 125; i++) {
			for (String request : requests) {
				// Requiring path + "?" keeps a path from matching a longer one that starts the
				// same way.
				if (request.startsWith(path + "?") && request.contains(text)) {
					return;
				}
			}
			Thread.sleep(200);
		}
		// The message lists every recorded request to show what did arrive.
		throw new AssertionError("no request to " + path + " with " + text + " in " + requests);
	}

	/**
	 * Reads the field until it equals expected or 25 seconds pass; returns the last value.
	 */
	private static String await(String sql, String expected, String id) throws Exception {
		String value = null;
		// Reads before each sleep; value keeps the last read, null if the row never appears.
		for (int i = 0; i < 125 && !expected.equals(value = SQLExecutor.queryFieldWithDBName(DB, sql, id)); i++) {
			Thread.sleep(200);
		}
		return value;
	}

	@Test
	public void everySmsJobSkipsAZeroCount() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		SQLExecutor.deleteWithDBName(DB, "delete from TD_FLOWRUNOUT_REC where datetm = ?", yesterday);
		SQLExecutor.insertWithDBName(DB, "insert into TD_FLOWRUNOUT_REC (id, count, datetm, status) values ('fr0', 0, ?, '1')", yesterday);
		// doProcess runs synchronously on the caller's thread, so the status can be read straight
		// after; with count 0 it is expected to stay 1.
		context.getBean(EverySmsJob.class).doProcess();
		assertEquals("1", SQLExecutor.queryFieldWithDBName(DB, "select status from TD_FLOWRUNOUT_REC where id = 'fr0'"));
	}
}
