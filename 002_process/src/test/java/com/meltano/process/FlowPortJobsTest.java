/*
 * Runs each flow-sending job of the FTP job group once through the scheduler and checks the rows,
 * files or uploads it leaves behind. One local HTTP server serves the whole class. Before each
 * test, six working tables are emptied, the youtu/1167 order URL and the ecbUrl dictionary entry
 * are pointed at that server, and a fresh 186 phone number is drawn. A test seeds its rows through
 * handle or makeUpSend, calls run, and then asserts on statuses, send records or files. The
 * supplement-file properties are cleared after every test.
 */
package com.meltano.process;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.meltano.stubs.FtpStandIn;
import com.meltano.stubs.http.HttpStandIn;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The flow gift jobs (job.flowPort), each run through its seeded TB_QUARTZ_FTPJOB row against the
 * net3g152 tables, the flow order and ECB limit interfaces of the HTTP stand-in and, for
 * SuppleFlowUpload, the FTP stand-in.
 */
public class FlowPortJobsTest extends SchedulerTestSupport {

	/**
	 * Schema used by every query in this class.
	 */
	private static final String DB = "net3g152";
	private static final File WORK = new File("flowport-test").getAbsoluteFile();

	/**
	 * Shared by all tests: started once before the class and stopped once after it, so setUp has
	 * to read its actual port on each run.
	 */
	private static HttpServer http;
	/** A phone number of this run (prefix 186: brand 沃3G at the ECB stand-in). */
	private String phone;

	@BeforeClass
	public static void startHttp() throws Exception {
		// Port 0 lets the system choose a free port.
		http = HttpStandIn.start(0);
	}

	@AfterClass
	public static void stopHttp() {
		http.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		// Emptying these tables first means the per-user send counts and the exact row counts see
		// only this test's rows.
		for (String table : new String[] { "TD_BUSSINESS_HANDLE", "TD_BUSSINESS_HANDLE_FLOWCONT", "TD_FLOWSEND_REC",
				"TD_FLOWBUSEND_REC", "TB_JOINECB_CONFIG", "TD_SUPPLEFLOW_RECORD" }) {
			update(DB, "delete from " + table);
		}
		update(DB, "update TB_FLOWSEND_PARAMS_CONF set orderurl = ? where cpid = 'youtu' and spid = '1167'",
				base + "/flow/orderPkg?");
		// Dictionary defaults for every test; a test that needs another value calls dictionary
		// again, which replaces the row.
		dictionary("ecbUrl", base + "/ecbjoin/query");
		dictionary("flowSendSpids", "1167");
		dictionary("flowBusiSend", "0");
		dictionary("flowContSend", "0");
		// nextInt(100000000) gives 0 to 99999999 and %08d pads it to eight digits, so 4711 becomes
		// 18600004711 and the number always has 11 digits.
		phone = "186" + String.format("%08d", new Random().nextInt(100000000));
	}

	@After
	public void tearDown() {
		// The supplement tests set these JVM-wide properties, so they are removed here to keep
		// them out of later tests.
		for (String name : new String[] { "suppleflow.dir", "suppleflow.ftp.host", "suppleflow.ftp.port",
				"suppleflow.ftp.user", "suppleflow.ftp.password" }) {
			System.clearProperty(name);
		}
	}

	private static void dictionary(String name, String value) throws Exception {
		// Delete before insert keeps a single row per name even when setUp and a test both set it.
		update(DB, "delete from TB_DICTIONRY_INFO where name = ?", name);
		update(DB, "insert into TB_DICTIONRY_INFO (name, value) values (?, ?)", name, value);
	}

	private void run(String jobName) throws Exception {
		// Jobs have to be scheduled from the seeded rows before runNow can find the job key in
		// FTPJOB_GROUP.
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, jobName));
	}

	/** A youtu/1167 package of this month at the given send step. */
	private void handle(String table, int flowstatus) throws Exception {
		// The id "H" + phone is unique to this run and is what checkSent looks up; sysdate puts
		// the order in the current month.
		update(DB, "insert into " + table + " (id, userid, cpid, spid, activetype, province, ordertime, flowstatus)"
				+ " values (?, ?, 'youtu', '1167', '1', '北京', sysdate, ?)", "H" + phone, phone, flowstatus);
	}

	/** The package's send step and interface state after the job, and its answered send record. */
	private void checkSent(String table, String sendtype, int flowstatus, int portstatus) throws Exception {
		assertEquals(1, count(DB, "select count(*) from " + table + " where id = ? and flowstatus = " + flowstatus
				+ " and portstatus = " + portstatus, "H" + phone));
		// Needs one answered record for this package whose orderid is 'FO' joined with the
		// record's own pcode.
		assertEquals(1, count(DB, "select count(*) from TD_FLOWSEND_REC where bhid = ? and sendtype = ?"
				+ " and reponsecode = '0000' and reponseinfo = '成功' and orderid = 'FO' || pcode", "H" + phone, sendtype));
	}

	@Test
	public void flowSendFirstJobSendsTheFirstGift() throws Exception {
		// Send step 1 is expected to become step 3 with port state 0 and a type-1 record.
		handle("TD_BUSSINESS_HANDLE", 1);
		run("flowSendFirstJob");
		checkSent("TD_BUSSINESS_HANDLE", "1", 3, 0);
	}

	@Test
	public void flowSendFirstJobRefusesASecondFirstGift() throws Exception {
		handle("TD_BUSSINESS_HANDLE", 1);
		// An earlier successful first gift for the same user, under another bhid, puts this user
		// over the count.
		update(DB, "insert into TD_FLOWSEND_REC (bhid, userid, cpid, spid, sendtype, reponsecode) values"
				+ " ('OLD', ?, 'youtu', '1167', '1', '0000')", phone);
		run("flowSendFirstJob");
		assertEquals("over the count: status 0, port 2", 1, count(DB,
				"select count(*) from TD_BUSSINESS_HANDLE where id = ? and flowstatus = 0 and portstatus = 2", "H" + phone));
		// A refused package gets no send record of its own.
		assertEquals(0, count(DB, "select count(*) from TD_FLOWSEND_REC where bhid = ?", "H" + phone));
	}

	@Test
	public void flowSendSecondJobSendsTheLaterGifts() throws Exception {
		// Step 2 is expected to go to step 5, port state 2, with a type-2 record.
		handle("TD_BUSSINESS_HANDLE", 2);
		run("flowSendSecondJob");
		checkSent("TD_BUSSINESS_HANDLE", "2", 5, 2);
	}

	@Test
	public void flowContSendFirstJobSendsTheFirstMonthlyGift() throws Exception {
		// The monthly table uses send type 3 for the first gift, and type 4 for later gifts in the
		// next test.
		handle("TD_BUSSINESS_HANDLE_FLOWCONT", 1);
		run("flowContSendFirstJob");
		checkSent("TD_BUSSINESS_HANDLE_FLOWCONT", "3", 3, 0);
	}

	@Test
	public void flowContSendSecondJobSendsTheLaterMonthlyGifts() throws Exception {
		handle("TD_BUSSINESS_HANDLE_FLOWCONT", 3);
		run("flowContSendSecondJob");
		checkSent("TD_BUSSINESS_HANDLE_FLOWCONT", "4", 5, 2);
	}

	@Test
	public void continueSendJobSendsWithTheSwitchOff() throws Exception {
		dictionary("flowContSend", "1");
		handle("TD_BUSSINESS_HANDLE_FLOWCONT", 1);
		run("continueSendJob");
		checkSent("TD_BUSSINESS_HANDLE_FLOWCONT", "3", 3, 0);
	}

	@Test
	public void flowCommSendJobSendsWithinTheConfiguredTotal() throws Exception {
		dictionary("flowContSend", "1");
		// These dictionary values take the form "spid,value": a total of 3 for 1167, and a window
		// that spans today.
		dictionary("flowSendtotal", "1167,3");
		dictionary("flowSendStartTime", "1167,20200101000000");
		dictionary("flowSendEndTime", "1167,20991231235959");
		// Step 0 is expected to go to step 1 with port state 2, leaving twicestatus null.
		handle("TD_BUSSINESS_HANDLE", 0);
		run("flowCommSendJob");
		assertEquals(1, count(DB, "select count(*) from TD_BUSSINESS_HANDLE where id = ? and flowstatus = 1"
				+ " and portstatus = 2 and twicestatus is null", "H" + phone));
		assertEquals(1, count(DB, "select count(*) from TD_FLOWSEND_REC where bhid = ? and sendtype = '1'"
				+ " and reponsecode = '0000' and orderid = 'FO' || pcode", "H" + phone));
	}

	/** A make-up send of youtu/1167 whose user's area comes from TB_CALLER_AREACODE; limits of the gift. */
	private void makeUpSend(String brandlimit) throws Exception {
		// The caller head is the first seven digits, for example 1860000 for 18600004711. The old
		// row is deleted first so the insert cannot clash with an earlier run.
		update(DB, "delete from TB_CALLER_AREACODE where callerhead = ?", phone.substring(0, 7));
		update(DB, "insert into TB_CALLER_AREACODE (callerhead, province, area) values (?, '广东', '广州')",
				phone.substring(0, 7));
		// One active ECB limit for youtu/1167, with the given brandlimit; the province is '0'.
		update(DB, "insert into TB_JOINECB_CONFIG (cpid, spid, activetype, province, limit, brandlimit, status)"
				+ " values ('youtu', '1167', '1', '0', '畅享套餐', ?, 0)", brandlimit);
		// A make-up row for the current yyyymm, with status '1' and id "B" + phone.
		update(DB, "insert into TD_FLOWBUSEND_REC (id, userid, cpid, spid, activetype, sendtype, sendmonth, status,"
				+ " inserttime, hasupd, hasvali) values (?, ?, 'youtu', '1167', '1', '1', to_char(sysdate, 'yyyymm'), '1',"
				+ " sysdate, '0', '0')", "B" + phone, phone);
	}

	@Test
	public void flowBuSendJobSendsTheMakeUp() throws Exception {
		// This brandlimit differs from the brand the ECB interface gives the 186 prefix, so the
		// send goes through.
		makeUpSend("如意通");
		run("flowBuSendJob");
		// The make-up row is closed with status '0' and an answered order, and takes its province
		// and area from TB_CALLER_AREACODE.
		assertEquals(1, count(DB, "select count(*) from TD_FLOWBUSEND_REC where id = ? and status = '0'"
				+ " and reponsecode = '0000' and orderid = 'FO' || pcode and province = '广东' and area = '广州'", "B" + phone));
		assertEquals(1, count(DB, "select count(*) from TD_FLOWSEND_REC where bhid = ? and userid = ?"
				+ " and reponsecode = '0000' and busend = 0", "B" + phone, phone));
	}

	@Test
	public void flowBuSendJobKeepsTheBrandLimit() throws Exception {
		// This brandlimit equals the phone's brand, so the job closes the row with code 10005 and
		// no order id.
		makeUpSend("沃3G");
		run("flowBuSendJob");
		assertEquals(1, count(DB, "select count(*) from TD_FLOWBUSEND_REC where id = ? and status = '0'"
				+ " and reponsecode = '10005' and orderid is null", "B" + phone));
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	@Test
	public void suppleFlowfileWritesTheRequestFile() throws Exception {
		System.setProperty("suppleflow.dir", WORK.getPath() + "/");
		// The supplement record is dated yesterday and has the id today + phone.
		update(DB, "insert into TD_SUPPLEFLOW_RECORD (id, userid, handflag, updatetime, reponsecode, province, provincecode,"
				+ " citycode, flag3g, productid, productpackage, postage) values (?, ?, '2', sysdate - 1, '0000', '北京', '11',"
				+ " '110', 'CBSS', 'P1', 'PK1', '5')", today() + phone, phone);
		run("suppleFlowfile");
		// The expected request file sits in today's folder, with today's date and sequence 0001 in
		// its name.
		File req = new File(WORK, today() + "/" + today() + "_9900_FlowSupplementary_5800_11_0001.REQ");
		// The first line is the record count padded to ten digits; each record line holds phone,
		// province code, city code, product, package and postage, separated by pipes.
		assertEquals("0000000001\n" + phone + "|11|110|P1|PK1|5\n",
				new String(Files.readAllBytes(req.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void suppleFlowUploadSendsTheDaysFiles() throws Exception {
		// The upload job takes today's files from the encrypath folder.
		File encrypted = new File(WORK, today() + "/encrypath/" + phone + ".REQ");
		encrypted.getParentFile().mkdirs();
		Files.write(encrypted.toPath(), phone.getBytes(StandardCharsets.UTF_8));
		File ftpRoot = new File(WORK, "ftp");
		new File(ftpRoot, "incoming").mkdirs();
		// The FTP server's port is known only after it starts, so the properties are set inside
		// the block; closing the block stops the server even if the job throws.
		try (FtpStandIn ftp = new FtpStandIn(ftpRoot, 0, "FTP_USER", "FTP_PASSWORD")) {
			System.setProperty("suppleflow.dir", WORK.getPath() + "/");
			System.setProperty("suppleflow.ftp.host", "127.0.0.1");
			System.setProperty("suppleflow.ftp.port", String.valueOf(ftp.getPort()));
			System.setProperty("suppleflow.ftp.user", "FTP_USER");
			System.setProperty("suppleflow.ftp.password", "FTP_PASSWORD");
			run("suppleFlowUpload");
		}
		// The file has to arrive in the server's incoming folder with its content unchanged.
		File uploaded = new File(ftpRoot, "incoming/" + phone + ".REQ");
		assertTrue(uploaded.exists());
		assertEquals(phone, new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
	}
}
