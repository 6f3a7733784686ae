/*
 * Each test seeds net3g152 or wo-video rows and remote files for a fresh 186 number, fires one job
 * through run, then checks table rows, moved or written files, the order messages MqReciveHandler
 * kept, or logged errors. One HTTP server serves the whole class. Before each test, setUp wipes
 * the work folder, starts SFTP and FTP servers inside it, writes port-adjusted settings copies,
 * points FileUtil.apppath at the folder, clears the order tables and seeds the area-code and SP
 * rows. tearDown closes both servers, restores apppath and the four FTP properties, and deletes
 * the settings copies. run schedules the rows only after the test has seeded its data.
 */
package com.meltano.process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.FileUtil;
import com.meltano.stubs.FtpStandIn;
import com.meltano.stubs.SftpStandIn;
import com.meltano.stubs.http.HttpStandIn;
import com.meltano.stubs.http.MqReciveHandler;
import com.sun.net.httpserver.HttpServer;
import com.meltano.process.dao.videoprocess.CapSftpFileDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The video order jobs (job.videoprocess), each run through its seeded TB_QUARTZ_FTPJOB row against
 * the SFTP, FTP and HTTP stand-ins and the net3g152 / wo-video tables. The settings files of
 * config/videoprocess get a test copy in test-classes/config (first on the class path) with the
 * stand-ins' ports; the jobs' local folders lie under bboss's FileUtil.apppath, set here to this
 * test's folder.
 */
public class VideoOrderJobsTest extends SchedulerTestSupport {

	private static final String DB = "net3g152";
	/**
	 * Relative to the working directory; tearDown deletes it after every test.
	 */
	private static final File CONFIG = new File("test-classes/config/videoprocess");
	/**
	 * Absolute, so apppath and the settings copies hold a full path however they are resolved
	 * later.
	 */
	private static final File WORK = new File("videoorder-test").getAbsoluteFile();

	/**
	 * Static because it is started once for the class; setUp writes its port into mqReciveUrl for
	 * each test.
	 */
	private static HttpServer http;
	private SftpStandIn sftp;
	private FtpStandIn ftp;
	/**
	 * The global FileUtil.apppath as it was before the test, restored in tearDown.
	 */
	private String appPath;
	private String phone;

	@BeforeClass
	public static void startHttp() throws Exception {
		http = HttpStandIn.start(0);
	}

	@AfterClass
	public static void stopHttp() {
		http.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		// Wiped first, because the servers' roots and the jobs' local folders all lie inside WORK.
		deleteTree(WORK);
		sftp = new SftpStandIn(new File(WORK, "sftp"), 0, "logs", "logs");
		// Points sftp.known_hosts at the host-key file that SftpStandIn provides.
		System.setProperty("sftp.known_hosts", sftp.knownHostsFile().toString());
		ftp = new FtpStandIn(new File(WORK, "ftp"), 0, "FTP_USER", "FTP_PASSWORD");
		// The FTP connection is also given as system properties; tearDown clears these four.
		System.setProperty("ecbsyn.ftp.host", "127.0.0.1");
		System.setProperty("ecbsyn.ftp.port", String.valueOf(ftp.getPort()));
		System.setProperty("ecbsyn.ftp.user", "FTP_USER");
		System.setProperty("ecbsyn.ftp.password", "FTP_PASSWORD");
		// Copies the three shipped settings files with the matching server port. The SFTP files
		// share one server.
		pointAtStandIn("boyuansftpConfig.properties", sftp.getPort());
		pointAtStandIn("capSftpConfig.properties", sftp.getPort());
		pointAtStandIn("ftpConfig.properties", ftp.getPort());
		appPath = FileUtil.apppath;
		FileUtil.apppath = WORK.getPath();
		// Order tables are emptied so counts and lookups by id see only this test's rows.
		for (String table : new String[] { "TD_CAP_FTPSYNC_ORDER", "TD_CAP_REVSYNC_ORDER", "TD_KC_FTPSYNC_ORDER",
				"TD_BOYUAN_SYNCORDER_WAIT", "TD_ORDER_RELATIONS" }) {
			update(DB, "delete from " + table);
		}
		// Order messages go to /mq/recive on the class's HTTP server, where checkOrdered reads
		// them back through MqReciveHandler.
		update(DB, "update TB_DICTIONRY_INFO set value = ? where name = 'mqReciveUrl'",
				"http://127.0.0.1:" + http.getAddress().getPort() + "/mq/recive");
		// 186 plus eight zero-padded random digits gives an 11-digit number. Its first seven
		// digits are mapped to 北京 below: 18600001234 maps prefix 1860000.
		phone = "186" + String.format("%08d", new Random().nextInt(100000000));
		update(DB, "delete from TB_CALLER_AREACODE where callerhead = ?", phone.substring(0, 7));
		update(DB, "insert into TB_CALLER_AREACODE (callerhead, province, area) values (?, '北京', '北京')",
				phone.substring(0, 7));
		update(DB, "delete from TB_SP_INFO where spid = 'vsp1'");
		// SP vsp1 of cp vcp1 with product VP1, the product named by every seeded line and row.
		update(DB, "insert into TB_SP_INFO (spid, cpid, vacproductid, type) values ('vsp1', 'vcp1', 'VP1', '1')");
	}

	@After
	public void tearDown() throws Exception {
		sftp.close();
		ftp.close();
		FileUtil.apppath = appPath;
		for (String name : new String[] { "ecbsyn.ftp.host", "ecbsyn.ftp.port", "ecbsyn.ftp.user", "ecbsyn.ftp.password" }) {
			System.clearProperty(name);
		}
		// Removes the settings copies so the next test writes them afresh.
		deleteTree(CONFIG);
	}

	/** The shipped settings file with its port set to {@code port}. */
	private static void pointAtStandIn(String name, int port) throws Exception {
		// Round-trips through Properties, so comments and key order are lost and store escapes
		// non-ASCII characters; only port and, where present, the local paths change.
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(new File("classes/config/videoprocess/" + name).toPath())) {
			p.load(in);
		}
		p.setProperty("port", String.valueOf(port));
		// Only files that have localpath get their folders moved under WORK/orderrelation;
		// backlocalpath also gets a trailing slash.
		if (p.containsKey("localpath")) {
			p.setProperty("localpath", new File(WORK, "orderrelation").getPath());
			p.setProperty("backlocalpath", new File(WORK, "orderrelation/back").getPath() + "/");
		}
		CONFIG.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(CONFIG, name))) {
			p.store(out, null);
		}
	}

	/**
	 * Creates dir under root and writes the content as UTF-8, returning the file so tests can
	 * check later whether it was moved or removed.
	 */
	private static File put(File root, String dir, String name, String content) throws Exception {
		File d = new File(root, dir);
		d.mkdirs();
		File f = new File(d, name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String value(String sql, Object... params) throws Exception {
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect(DB, sql);
		for (int i = 0; i < params.length; i++) {
			pdb.setString(i + 1, (String) params[i]);
		}
		pdb.executePrepared();
		// Returns null when there is no row, so an assertEquals against a string fails instead of
		// throwing.
		return pdb.size() == 0 ? null : pdb.getString(0, 0);
	}

	private void run(String jobName) throws Exception {
		// Scheduling here, after the test's own seeding, means every row is scheduled once per
		// test.
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, jobName));
	}

	/**
	 * Formatted in the default time zone; builds the dated names the jobs use, such as yyyy-MM-dd
	 * for the upload and yyyyMMdd for the CAP files.
	 */
	private static String today(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	@Test
	public void boyuanSftpUpJobSendsYesterdaysWaitingOrders() throws Exception {
		new File(WORK, "sftp/boyuan/up").mkdirs();
		// inserttime of sysdate - 1 makes this a row from yesterday, as the test name requires.
		update(DB, "insert into TD_BOYUAN_SYNCORDER_WAIT (id, status, userid, spid, ordertime, channel, inserttime)"
				+ " values ('W1', '0', ?, 'vsp1', to_date('20240101120000', 'yyyymmddhh24miss'), 'ch1', sysdate - 1)", phone);
		run("boyuanSftpUpJob");
		File sent = new File(WORK, "sftp/boyuan/up/103_countinue_order_cancel_" + today("yyyy-MM-dd") + "_001.txt");
		assertTrue(sent.exists());
		// Expected single line: id, status, number, spid, the order time twice with empty fields
		// around it, the channel, then trailing empty fields and CRLF.
		assertEquals("W1|0|" + phone + "|vsp1|2024-01-01 12:00:00||2024-01-01 12:00:00||ch1||\r\n",
				new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void boyuanSftpUpJobReportsAnUploadTheServerRefused() throws Exception {
		// A folder with the upload's exact name occupies the target path, so the server refuses
		// the file.
		File taken = new File(WORK, "sftp/boyuan/up/103_countinue_order_cancel_" + today("yyyy-MM-dd") + "_001.txt");
		taken.mkdirs();
		final List<String> errors = new ArrayList<String>();
		// Keeps only the rendered ERROR messages. It is attached to the jiYueSftpUploadFileJob
		// logger and removed again in finally, so it cannot leak into other tests.
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				if (Level.ERROR.equals(event.getLevel())) {
					errors.add(event.getRenderedMessage());
				}
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger("jiYueSftpUploadFileJob").addAppender(appender);
		try {
			run("boyuanSftpUpJob");
		} finally {
			Logger.getLogger("jiYueSftpUploadFileJob").removeAppender(appender);
			// mkdirs created the blocking folder empty, so delete removes it and the next test
			// starts clean.
			taken.delete();
		}
		// Exactly one error, starting with 上传失败; on failure the collected messages are printed.
		assertTrue(errors.toString(), errors.size() == 1 && errors.get(0).startsWith("上传失败"));
	}

	@Test
	public void kcSftpDowmloadFileJobLoadsTheFileLines() throws Exception {
		// The file name carries the number, so it is unique per run. The line supplies serial S1,
		// the number, product VP1, the order time, channel ch1 and staff st1.
		File remote = put(new File(WORK, "sftp"), "boyuan/down", "kc_" + phone + ".txt",
				"S1|0|" + phone + "|VP1|2024-01-01 12:00:00||2024-01-01 12:00:00||ch1|st1|\r\n");
		run("kcSftpDowmloadFileJob");
		assertEquals(1, count(DB, "select count(*) from TD_KC_FTPSYNC_ORDER where usermob = ? and serialid = 'S1'"
				+ " and result = '1' and to_char(ordertime, 'yyyymmddhh24miss') = '20240101120000' and staffid = 'st1'", phone));
		// The remote file must be gone once it is loaded.
		assertFalse(remote.exists());
	}

	@Test
	public void kcOrderFtpJobOrdersTheWaitingLines() throws Exception {
		// Maps product VP1 to vsp1 and vcp1 for this job.
		update(DB, "delete from TB_INTENSIVE_PRODUCTID_CONF where productid = 'VP1'");
		update(DB, "insert into TB_INTENSIVE_PRODUCTID_CONF (productid, spid, cpid) values ('VP1', 'vsp1', 'vcp1')");
		update(DB, "insert into TD_KC_FTPSYNC_ORDER (id, serialid, type, usermob, productid, ordertime, starttime, channel, result)"
				+ " values ('K1', 'S1', '0', ?, 'VP1', sysdate, sysdate, 'ch1', '1')", phone);
		run("kcOrderFtpJob");
		// The row's result goes from 1 to 0, and an active relation for vsp1 must exist.
		assertEquals("0", value("select result from TD_KC_FTPSYNC_ORDER where id = 'K1'"));
		assertEquals(1, count(DB, "select count(*) from TD_ORDER_RELATIONS where userid = ? and spid = 'vsp1' and status = '0'", phone));
	}

	/** A CAP file line of 13 fields: order (update type -1) of product VP1 for this run's phone. */
	private String capLine(String trade) {
		// Order and start times use today's date and the end time is far ahead. The trade id leads
		// the line so each test can find its own row.
		return trade + "|-1|" + phone + "|P1|VP1|" + today("yyyy-MM-dd") + " 10:00:00|" + today("yyyy-MM-dd")
				+ " 10:00:00|2099-12-31 23:59:59|0|vsp1|01|st1|dp1\n";
	}

	@Test
	public void capSftpFileJobLoadsTheDayAndMonthFiles() throws Exception {
		// The local day and month folders under WORK and the remote back folder are created before
		// the run.
		new File(WORK, "videoprocess/cap/day").mkdirs();
		new File(WORK, "videoprocess/cap/month").mkdirs();
		new File(WORK, "sftp/cap/back").mkdirs();
		// Both files have a header line and one data line; their names differ only in Day and
		// Month.
		File day = put(new File(WORK, "sftp"), "cap", today("yyyyMMdd") + "_spOrderInfoDay_001.REQ", "head\n" + capLine("T1"));
		put(new File(WORK, "sftp"), "cap", today("yyyyMMdd") + "_spOrderInfoMonth_001.REQ", "head\n" + capLine("T2"));
		run("capSftpFileJob");
		// The day line must become a DAY row with status 1 and staff st1; the month line a MON
		// row.
		assertEquals(1, count(DB, "select count(*) from TD_CAP_FTPSYNC_ORDER where serial_number = ? and trade_id = 'T1'"
				+ " and filetype = 'DAY' and status = '1' and trade_staff_id = 'st1'", phone));
		assertEquals(1, count(DB, "select count(*) from TD_CAP_FTPSYNC_ORDER where serial_number = ? and trade_id = 'T2'"
				+ " and filetype = 'MON'", phone));
		// The day file must leave cap and appear in cap/back.
		assertFalse(day.exists());
		assertTrue(new File(WORK, "sftp/cap/back/" + day.getName()).exists());
	}

	/** A TD_CAP_FTPSYNC_ORDER row of this run: an order of product VP1 starting now. */
	private void capFtpRow(String id, String fileType) throws Exception {
		// A pending row (status 1) inserted yesterday, with update type -1 and an end date 400
		// days ahead; the trade id is T followed by the id.
		update(DB, "insert into TD_CAP_FTPSYNC_ORDER (id, inserttime, filetype, trade_id, update_type, serial_number,"
				+ " sp_product_id, accept_date, start_date, end_date, status) values (?, sysdate - 1, ?, ?, '-1', ?, 'VP1',"
				+ " sysdate, sysdate, sysdate + 400, '1')", id, fileType, "T" + id, phone);
	}

	/** The order relation is in force, the row done and the order message sent. */
	private void checkOrdered(String table, String id) throws Exception {
		assertEquals("0", value("select status from " + table + " where id = ?", id));
		assertEquals(1, count(DB, "select count(*) from TD_ORDER_RELATIONS where userid = ? and cpid = 'vcp1' and spid = 'vsp1'"
				+ " and status = '0'", phone));
		boolean sent = false;
		// Scans every vacOrder message kept by MqReciveHandler; |= keeps the flag once any message
		// matches this number and vsp1.
		for (java.util.Map<String, String> m : MqReciveHandler.messages("vacOrder")) {
			sent |= phone.equals(m.get("userid")) && "vsp1".equals(m.get("spid"));
		}
		assertTrue("order message", sent);
	}

	@Test
	public void capOrderFTPJobOrdersTheDayRows() throws Exception {
		capFtpRow("C1", "DAY");
		run("capOrderFTPJob");
		checkOrdered("TD_CAP_FTPSYNC_ORDER", "C1");
		assertEquals("处理成功", value("select result from TD_CAP_FTPSYNC_ORDER where id = 'C1'"));
	}

	@Test
	public void capOrderMonthFTPJobOrdersTheMonthRowsOncePerNumber() throws Exception {
		// Two MON rows for the same number: only M1 is expected to be ordered, while M2 must end
		// back at status 1.
		capFtpRow("M1", "MON");
		capFtpRow("M2", "MON");
		run("capOrderMonthFTPJob");
		checkOrdered("TD_CAP_FTPSYNC_ORDER", "M1");
		assertEquals("the repeat goes back to 1", "1", value("select status from TD_CAP_FTPSYNC_ORDER where id = 'M2'"));
	}

	@Test
	public void capOrderJobOrdersTheNotices() throws Exception {
		// A pending notice with update type 1 for this number and product VP1.
		update(DB, "insert into TD_CAP_REVSYNC_ORDER (id, inserttime, sequence_id, order_id, update_type, mdn, accept_time,"
				+ " sp_product_id, start_date, end_date, status) values ('R1', sysdate - 1, 'SQ1', 'O1', '1', ?, sysdate, 'VP1',"
				+ " sysdate, sysdate + 400, '1')", phone);
		run("capOrderJob");
		checkOrdered("TD_CAP_REVSYNC_ORDER", "R1");
	}

	@Test
	public void capOrderJobFailsAVacNoticeItCouldNotForward() throws Exception {
		// The URL points at port 1 on the local host, where the forward cannot connect.
		update(DB, "update TB_DICTIONRY_INFO set value = 'http://127.0.0.1:1/mq/recive' where name = 'mqReciveUrl'");
		update(DB, "delete from TB_SP_INFO where spid = 'vsp2'");
		// A second SP whose product id is the one this notice carries.
		update(DB, "insert into TB_SP_INFO (spid, cpid, vacproductid, type) values ('vsp2', 'vcp1', '8000650900', '1')");
		update(DB, "insert into TD_CAP_REVSYNC_ORDER (id, inserttime, sequence_id, order_id, update_type, mdn, accept_time,"
				+ " sp_product_id, start_date, end_date, status) values ('R2', sysdate - 1, 'SQ2', 'O2', '1', ?, sysdate, '8000650900',"
				+ " sysdate, sysdate + 400, '1')", phone);
		run("capOrderJob");
		// After the failed forward, the notice's result must read 处理失败.
		assertEquals("处理失败", value("select result from TD_CAP_REVSYNC_ORDER where id = 'R2'"));
	}

	@Test
	public void ftpOrderRelationLoadsTheOrdersAndSendsTheReply() throws Exception {
		// The file name carries the number, so it is unique per run; the reply takes the same name
		// with .RSP.
		String name = "20240101_ProductOrderRelation_" + phone + ".REQ";
		// 21 pipe-separated fields. The next test uses the same line without its last three
		// fields.
		String line = "011|" + phone + "|50|0|P1|prod|20240101000000|20991231235959|TR" + phone + "|20240101120000"
				+ "|DP1|dprod|PK1|pack|0|DC1|dname|20240101120000|20991231235959|CH1|10";
		// The file body is a first line of 2, then the order line.
		File remote = put(new File(WORK, "ftp"), "orderrelation", name, "2\n" + line + "\n");
		// incoming is the remote folder the reply is read from.
		new File(WORK, "ftp/incoming").mkdirs();
		run("ftpOrderRelation");
		assertFalse(remote.exists());
		// The order must land in wo-video twice: in TD_PRODUCT_ORDERSYN with origin 2, and in
		// TD_CHANNEL_FTP_ORDER with channel 10 and product 99106370.
		assertEquals(1, count("wo-video", "select count(*) from TD_PRODUCT_ORDERSYN where serialnumber = ? and tradeid = ?"
				+ " and to_char(startdate, 'yyyymmdd') = '20240101' and origin = '2'", phone, "TR" + phone));
		assertEquals(1, count("wo-video", "select count(*) from TD_CHANNEL_FTP_ORDER where userid = ? and squenceid = ?"
				+ " and type = '11' and channel = '10' and updatetype = '1' and productid = '99106370'", phone, "TR" + phone));
		File reply = new File(WORK, "ftp/incoming/" + name.replace(".REQ", ".RSP"));
		// Waits up to five seconds (50 × 100 ms) for the reply. If it never appears, readAllBytes
		// below fails the test.
		for (int i = 0; i < 50 && !reply.exists(); i++) {
			Thread.sleep(100);
		}
		// The reply is a count line of 1, then F100,1, then the original line.
		assertEquals("1\nF100,1," + line + "\n", new String(Files.readAllBytes(reply.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void ftpOrderRelationLoadsALineWithoutTheDiscountEndDate() throws Exception {
		String name = "20240101_ProductOrderRelation_" + phone + ".REQ";
		String line = "011|" + phone + "|50|0|P1|prod|20240101000000|20991231235959|TR" + phone + "|20240101120000"
				+ "|DP1|dprod|PK1|pack|0|DC1|dname|20240101120000";
		put(new File(WORK, "ftp"), "orderrelation", name, "2\n" + line + "\n");
		new File(WORK, "ftp/incoming").mkdirs();
		run("ftpOrderRelation");
		// An 18-field line must still load, with discntenddate and channelid left null.
		assertEquals(1, count("wo-video", "select count(*) from TD_PRODUCT_ORDERSYN where serialnumber = ? and tradeid = ?"
				+ " and discntenddate is null and channelid is null", phone, "TR" + phone));
	}

	@Test
	public void capSftpFileJobGoesOnPastARecordedFile() throws Exception {
		new File(WORK, "videoprocess/cap/day").mkdirs();
		new File(WORK, "sftp/cap/back").mkdirs();
		// Two day files for this number. The first is recorded under cap_DAY before the run, and
		// the job must still load the second.
		String recorded = today("yyyyMMdd") + "_spOrderInfoDay_" + phone + "_1.REQ";
		put(new File(WORK, "sftp"), "cap", recorded, "head\n" + capLine("T3"));
		put(new File(WORK, "sftp"), "cap", today("yyyyMMdd") + "_spOrderInfoDay_" + phone + "_2.REQ", "head\n" + capLine("T4"));
		CapSftpFileDao.getInstance().addFileNameRec(recorded, "cap_DAY");
		run("capSftpFileJob");
		assertEquals(1, count(DB, "select count(*) from TD_CAP_FTPSYNC_ORDER where serial_number = ? and trade_id = 'T4'", phone));
	}

	@Test
	public void capSftpFileJobLoadsALineWithAnEmptyChannelCode() throws Exception {
		new File(WORK, "videoprocess/cap/day").mkdirs();
		new File(WORK, "sftp/cap/back").mkdirs();
		put(new File(WORK, "sftp"), "cap", today("yyyyMMdd") + "_spOrderInfoDay_" + phone + ".REQ",
				"head\n" + capLine("T5").replace("|dp1\n", "|\n"));
		run("capSftpFileJob");
		assertEquals(1, count(DB, "select count(*) from TD_CAP_FTPSYNC_ORDER where serial_number = ? and trade_id = 'T5'"
				+ " and trade_staff_id = 'st1'", phone));
	}
}
