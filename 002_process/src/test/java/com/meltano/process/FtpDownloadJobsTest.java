/*
 * Runs each FTP download job once and checks what it leaves behind: orders and file records in
 * tables, remote files deleted or kept, and local copies. setUp clears the work and download
 * folders, starts an FTP server on a free port, and writes a copy of each of nine settings files
 * carrying that port. tearDown closes the server and deletes the copies. Tests place files on the
 * server with put, call run, and count rows for their random phone number in wo-video or net3g.
 * The point bill test uses an SFTP server instead, and one test calls CheckAccountService.trim
 * directly.
 */
package com.meltano.process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.Random;
import java.util.function.Consumer;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltano.stubs.FtpStandIn;
import com.meltano.stubs.SftpStandIn;
import com.meltano.process.service.ftpService.CheckAccountService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The FTP download jobs (job.ftpDown), each run through its seeded TB_QUARTZ_FTPJOB row: files put
 * on the FTP stand-in (or, for PointOrderBillJob, the SFTP stand-in) are downloaded, taken off the
 * server and loaded into their tables. The jobs read their server from /config/*.properties;
 * a test copy of each file in test-classes/config (first on the class path) points at the
 * stand-in's port.
 */
public class FtpDownloadJobsTest extends SchedulerTestSupport {

	/**
	 * Schema of most checks; the caller-head tests use net3g.
	 */
	private static final String DB = "wo-video";
	/**
	 * Deleted in tearDown so these copies last only for one test.
	 */
	private static final File CONFIG = new File("test-classes/config");

	private FtpStandIn ftp;
	private File ftpRoot;
	/** A phone number of this run: the H2 files keep the rows of earlier runs. */
	private String phone;

	@Before
	public void setUp() throws Exception {
		File work = new File("ftpdown-test").getAbsoluteFile();
		// Both trees are removed so that files from earlier runs do not count as downloaded.
		deleteTree(work);
		deleteTree(new File("data/ftpdown"));
		ftpRoot = new File(work, "ftp");
		ftp = new FtpStandIn(ftpRoot, 0, "FTP_USER", "FTP_PASSWORD");
		// Every settings file a job here reads gets the current port before the test runs.
		for (String name : new String[] { "jsftpAddress", "cbssftpAddress", "dqftpDownAddress", "cqFtpAddress",
				"fjFtpAddress", "lnFtpAddress", "youkuftpDownAddress", "localAddress", "transferftp" }) {
			pointAtStandIn(name + ".properties", ftp.getPort());
		}
		phone = "186" + String.format("%08d", new Random().nextInt(100000000));
	}

	@After
	public void tearDown() {
		// ftp stays null if setUp failed before the server was built.
		if (ftp != null) {
			ftp.close();
		}
		deleteTree(CONFIG);
	}

	/** The shipped settings file with its port (or xport) set to {@code port}. */
	private static void pointAtStandIn(String name, int port) throws Exception {
		Properties p = new Properties();
		// Reads the shipped file from classes/config and changes only the port key, so every other
		// setting stays as shipped.
		try (java.io.InputStream in = Files.newInputStream(new File("classes/config/" + name).toPath())) {
			p.load(in);
		}
		// Files that have an xport key get the port there; all others get it under port.
		p.setProperty(p.containsKey("xport") ? "xport" : "port", String.valueOf(port));
		CONFIG.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(CONFIG, name))) {
			p.store(out, null);
		}
	}

	/**
	 * Writes a UTF-8 file under the server root, creating folders as needed. The File is returned
	 * so a test can check whether the job deleted it.
	 */
	private File put(String remoteDir, String name, String content) throws Exception {
		File dir = new File(ftpRoot, remoteDir);
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private void run(String jobName) throws Exception {
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, jobName));
	}

	/**
	 * Orders of this run's phone number on one channel.
	 */
	private int orders(String channel) throws Exception {
		return count(DB, "select count(*) from TD_CHANNEL_FTP_ORDER where userid = ? and channel = ?", phone, channel);
	}

	/** A tab-separated line of the type-0 files: product 8000610400, order (update type 1). */
	private String jsLine(String seq) {
		// Twelve tab-separated fields: sequence, 1, phone, two empty fields, product, 1, a time,
		// three empty fields, and the order time.
		return seq + "\t1\t" + phone + "\t\t\t8000610400\t1\t20240102030405\t\t\t\t20240101120000\n";
	}

	/** Type 0: the order goes in, the file name is recorded and the server copy deleted. */
	private void checkTypeZeroJob(String jobName, String remoteDir) throws Exception {
		String file = "order_" + phone + ".txt";
		// The second line's product is changed to 9999999999, so the job should load only S1.
		File remote = put(remoteDir, file, jsLine("S1") + jsLine("S2").replace("8000610400", "9999999999"));
		run(jobName);
		assertEquals("only the line of product 8000610400", 1, orders("0"));
		assertEquals(1, count(DB, "select count(*) from TD_FTP_FILERECORD where filename = ? and channel = '0'", file));
		assertFalse(remote.exists());
	}

	@Test
	public void ftpDownloadJobLoadsTheJsOrders() throws Exception {
		checkTypeZeroJob("ftpDownloadJob", "js");
		// The order time comes from the last field of the line.
		assertEquals(1, count(DB, "select count(*) from TD_CHANNEL_FTP_ORDER where userid = ? and squenceid = 'S1'"
				+ " and to_char(ordertime, 'yyyyMMddHH24miss') = '20240101120000' and updatetype = 1", phone));
	}

	@Test
	public void allVipDataJobLoadsTheLocalAddressFiles() throws Exception {
		checkTypeZeroJob("allVipDataJob", "local");
	}

	@Test
	public void tencentCdkeyJobLoadsTheLocalAddressFiles() throws Exception {
		checkTypeZeroJob("tencentCdkeyJob", "local");
	}

	@Test
	public void ftpDownloadJobFileNameDownloadsOnlyNewNames() throws Exception {
		String known = "known_" + phone + ".txt";
		// A name already recorded on channel 0 has to be skipped by the job.
		update(DB, "insert into TD_FTP_FILERECORD values (?, ?, sysdate, '0')", "T" + phone, known);
		File knownRemote = put("js", known, "x");
		File fresh = put("js", "new_" + phone + ".txt", jsLine("S1"));
		run("ftpDownloadJobFileName");
		// The known file stays on the server and is not downloaded; the new one is moved to
		// data/ftpdown/js and recorded, and no orders are loaded.
		assertTrue(knownRemote.exists());
		assertFalse(fresh.exists());
		assertTrue(new File("data/ftpdown/js/" + fresh.getName()).exists());
		assertFalse(new File("data/ftpdown/js/" + known).exists());
		assertEquals(1, count(DB, "select count(*) from TD_FTP_FILERECORD where filename = ?", fresh.getName()));
		assertEquals("downloaded only", 0, orders("0"));
	}

	@Test
	public void ftpDownloadCbssJobLoadsCbssAndBssOrders() throws Exception {
		// The last field picks the channel: cbss gives channel 7 and type 4, bss gives channel 8
		// and type 5.
		put("cbss", "cbss_" + phone + ".txt",
				"Q1|O1|1|0|1|" + phone + "|P|SP|SPPROD1|SPID|20240101000000|20240102000000|20500101000000|cbss\n"
				+ "Q2|O2|2|0|1|" + phone + "|P|SP|SPPROD1|SPID|20240103000000|20240102000000|20500101000000|bss\n");
		run("ftpDownloadCbssJob");
		// Q1, with third field 1, is expected to take its ordertime from the twelfth field, which
		// is 20240102.
		assertEquals(1, count(DB, "select count(*) from TD_CHANNEL_FTP_ORDER where userid = ? and channel = '7' and type = '4'"
				+ " and to_char(ordertime, 'yyyyMMdd') = '20240102' and productid = 'SPPROD1'", phone));
		// Q2, with third field 2, is expected to become update type 2 with its canceltime from the
		// eleventh field, which is 20240103.
		assertEquals(1, count(DB, "select count(*) from TD_CHANNEL_FTP_ORDER where userid = ? and channel = '8' and type = '5'"
				+ " and to_char(canceltime, 'yyyyMMdd') = '20240103' and updatetype = 2", phone));
	}

	@Test
	public void ftpDownloadJobDqLoadsOnlyTheYoukuOrderFiles() throws Exception {
		update(DB, "delete from TB_SJYYT_PRODUCTID_CONF where elementid = 'EL1'");
		// Element EL1 maps to product PROD1, which the loaded order must carry.
		update(DB, "insert into TB_SJYYT_PRODUCTID_CONF (elementid, productid) values ('EL1', 'PROD1')");
		// Pipe-separated fields: province code 031, net type 1, phone, order id BUSI1, order time,
		// 0, element EL1 and 02.
		String line = "031|1|" + phone + "|BUSI1|20240101120000|0|EL1|02\n";
		put("dq", "20240101_5800_YoukuTrafficOrder_" + phone + ".REQ", line);
		// Same content, but the name does not match the YoukuTrafficOrder pattern, so the file
		// must stay on the server.
		File other = put("dq", "other_" + phone + ".txt", line);
		run("ftpDownloadJobDq");
		assertEquals(1, count(DB, "select count(*) from TD_CHANNEL_FTP_ORDER where userid = ? and channel = '10' and type = '7'"
				+ " and productid = 'PROD1' and elementid = 'EL1' and updatetype = 1", phone));
		assertTrue("not a Youku order file", other.exists());
	}

	/** Comma-separated province file: a good line goes in; a bad phone number is also noted. */
	private void checkProvinceJob(String jobName, String remoteDir, String type) throws Exception {
		String file = remoteDir + "_" + phone + ".txt";
		// The second line has the phone "123", so it is rejected instead of loaded.
		put(remoteDir, file, phone + ",20240101120000,,1,SEQ1\n123,20240101120000,,1,SEQ2\n");
		run(jobName);
		assertEquals(1, orders(type));
		// The rejected line is stored with its filename matched after a leading wildcard and its
		// userid starting with '123,'.
		assertEquals(1, count(DB, "select count(*) from TD_FTP_ERRORINFO where filename like ? and channel = ?"
				+ " and userid like '123,%'", "%" + file, type));
	}

	@Test
	public void ftpDownloadJobProvincecqLoadsCqOrders() throws Exception {
		checkProvinceJob("ftpDownloadJobProvincecq", "cq", "2");
	}

	@Test
	public void ftpDownloadJobProvincefjLoadsFjOrders() throws Exception {
		checkProvinceJob("ftpDownloadJobProvincefj", "fj", "5");
	}

	@Test
	public void ftpDownloadJobProvincelnLoadsLnOrders() throws Exception {
		checkProvinceJob("ftpDownloadJobProvinceln", "ln", "1");
	}

	@Test
	public void ftpDownloadJobYoukuSetsThePermissionResults() throws Exception {
		// A number that differs from phone only in its last digit; for example 18600004711 gives
		// 18600004710.
		String other = phone.substring(0, 10) + (phone.charAt(10) == '0' ? '1' : '0');
		// Clears every result-'1' row so only this test's two users are in play.
		update(DB, "delete from TD_PERMISSION_CONTROL where result = '1'");
		update(DB, "insert into TD_PERMISSION_CONTROL (userid, usertype, result) values (?, 1, '1')", phone);
		update(DB, "insert into TD_PERMISSION_CONTROL (userid, usertype, result) values (?, 1, '1')", other);
		put("youku", "youku_" + phone + ".txt", phone + "\n");
		run("ftpDownloadJobYouku");
		// A user listed in the file keeps result '1' and gets an update time; an unlisted user is
		// set to '0'.
		assertEquals("in the file: result kept", 1, count(DB,
				"select count(*) from TD_PERMISSION_CONTROL where userid = ? and result = '1' and updatetime is not null", phone));
		assertEquals("not in the file: result 0", 1, count(DB,
				"select count(*) from TD_PERMISSION_CONTROL where userid = ? and result = '0'", other));
	}

	/** Puts heads.xlsx in the unicom folder: the header and one 测试省 row, whose segment cell segment fills. */
	private String putHeads(Consumer<Cell> segment) throws Exception {
		// "1" followed by digits four to six of the phone; for example 18600004711 gives "1000".
		// Heads built from it have seven digits.
		String head = "1" + phone.substring(3, 6);
		update("net3g", "delete from TB_CALLER_AREACODE_TMP where callerhead like ?", head + "%");
		update("net3g", "delete from TB_CALLER_AREACODE where province = '测试省'");
		// The area table holds the test province with code 99, and the loaded heads must pick that
		// code up.
		update("net3g", "insert into TB_CALLER_AREACODE (callerhead, province, provincecode) values (?, '测试省', '99')",
				head + "999");
		File dir = new File(ftpRoot, "transfer/hcode/unicom");
		dir.mkdirs();
		// Only the unicom folder gets a file; the mobile and telecom folders are created empty.
		new File(ftpRoot, "transfer/hcode/mobile").mkdirs();
		new File(ftpRoot, "transfer/hcode/telecom").mkdirs();
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(new File(dir, "heads.xlsx"))) {
			Sheet sheet = wb.createSheet();
			// The header's fourth cell is head + "H1H2H3". The data row has only three cells, and
			// the callback fills the fourth at 453.
			String[][] rows = { { "省份", "地市", "区号", head + "H1H2H3" }, { "测试省", "测试市", "20" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
			segment.accept(sheet.getRow(1).createCell(3));
			wb.write(out);
		}
		return head;
	}

	@Test
	public void mnpDownloadJobCallerLoadsTheNumberHeads() throws Exception {
		// "123,200-201" is a list and a range, so three heads are expected: head123, head200 and
		// head201. The area code 20 is expected as 020.
		String head = putHeads(cell -> cell.setCellValue("123,200-201"));
		run("mnpDownloadJobCaller");
		assertEquals(3, count("net3g", "select count(*) from TB_CALLER_AREACODE_TMP where callerhead in (?, ?, ?)"
				+ " and province = '测试省' and areacode = '020' and operators = '联通' and provincecode = '99'"
				+ " and status = '0'", head + "123", head + "200", head + "201"));
	}

	@Test
	public void pointOrderBillJobAnswersTheBillFileOverSftp() throws Exception {
		File work = new File("ftpdown-test").getAbsoluteFile();
		// SFTP server with user and password "logs"; its known_hosts file is handed to the job
		// through a property.
		try (SftpStandIn sftp = new SftpStandIn(new File(work, "sftp"), 0, "logs", "logs")) {
			System.setProperty("sftp.known_hosts", sftp.knownHostsFile().toString());
			// the check compares every bill line loaded today
			update(DB, "delete from NET3G.TD_POINTS_ORDER_CHECK");
			update(DB, "delete from NET3G.TD_POINTS_ORDER_REC");
			update(DB, "delete from NET3G.TD_POINTS_BILL_ERROR");
			File local = new File(work, "pointbill");
			local.mkdirs();
			// Points the pointBill row at this SFTP port and at a local folder.
			update(DB, "update NET3G.TB_POINTS_BILL set port = ?, localpath = ? where jobname = 'pointBill'",
					String.valueOf(sftp.getPort()), local.getPath());
			// The job looks for the bill of yesterday's yyyyMMdd.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			String day = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
			String name = "JFSC_ZC_ZXcsdepart_" + day;
			String orderNo = "NO" + phone;
			// two orders also stand locally: one with another result (F102), one with another id (F103)
			update(DB, "insert into NET3G.TD_POINTS_ORDER_REC (orderno, id, userid, spid, resultcode, ordertime, finishtime)"
					+ " values (?, 'ID2', ?, 'GOODS', '1', sysdate-1, sysdate-1), (?, 'LOCAL3', ?, 'GOODS', '0', sysdate-1, sysdate-1)",
					orderNo + "2", phone, orderNo + "3", phone);
			// The request file is read from down, and the response has to be written to up.
			File down = sftp.getRoot().resolve("pointbill/down").toFile();
			down.mkdirs();
			sftp.getRoot().resolve("pointbill/up").toFile().mkdirs();
			// The header "3|0|0" comes first, then three CRLF lines of the form order|id|day
			// 120000|GOODS|0|phone|day 120500.
			StringBuilder bill = new StringBuilder("3|0|0\r\n");
			// Order 1 exists only in the bill; order 2 has local result 1; order 3 has local id
			// LOCAL3 against ID3 in the bill.
			for (String line : new String[] { orderNo + "|ID1|", orderNo + "2|ID2|", orderNo + "3|ID3|" }) {
				bill.append(line).append(day).append("120000|GOODS|0|").append(phone).append('|').append(day).append("120500\r\n");
			}
			Files.write(new File(down, name + ".REQ").toPath(), bill.toString().getBytes(StandardCharsets.UTF_8));
			run("pointOrderBillJob");
			// The matching order is written to the check table.
			assertEquals(1, count(DB, "select count(*) from NET3G.TD_POINTS_ORDER_CHECK where orderno = ? and userid = ?",
					orderNo, phone));
			// Order number and error code are joined so that one IN list can match all three
			// expected errors.
			assertEquals("F104 only in the bill file, F102 and F103 also local", 3, count(DB, "select count(*) from NET3G.TD_POINTS_BILL_ERROR"
					+ " where orderno || code in (? || 'F104', ? || '2F102', ? || '3F103')", orderNo, orderNo, orderNo));
			assertEquals(1, count(DB, "select count(*) from NET3G.TD_POINTS_BILL where loadbillfile = ? and billstatus = '0'"
					+ " and loadresfile = ?", name + ".REQ", name + ".RSP"));
			String rsp = new String(Files.readAllBytes(sftp.getRoot().resolve("pointbill/up/" + name + ".RSP")),
					StandardCharsets.UTF_8);
			// The response has to begin with "0|3|3" followed by CRLF.
			assertTrue(rsp, rsp.startsWith("0|3|3\r\n"));
		}
	}

	@Test
	public void ftpDownloadJobDqKeepsTheOrderDetailsUnderTheOrdersId() throws Exception {
		update(DB, "delete from TB_SJYYT_PRODUCTID_CONF where elementid = 'EL1'");
		update(DB, "insert into TB_SJYYT_PRODUCTID_CONF (elementid, productid) values ('EL1', 'PROD1')");
		put("dq", "20240101_5800_YoukuTrafficOrder_" + phone + ".REQ", "031|1|" + phone + "|BUSI1|20240101120000|0|EL1|02\n");
		run("ftpDownloadJobDq");
		// The detail row has to share the order's id and keep province code, net type and order id
		// from the line.
		assertEquals(1, count(DB, "select count(*) from TD_CHANNEL_FTP_ORDER o, TD_CHANNEL_FTP_DQ d where d.id = o.id"
				+ " and o.userid = ? and d.provincecode = '031' and d.nettypecode = '1' and d.orderid = 'BUSI1'", phone));
	}

	@Test
	public void pointOrderBillTrimStripsOnlySpaces() {
		assertEquals("sNO1|ID1|x", CheckAccountService.trim(" sNO1|ID1|x "));
		// The leading full-width space is removed as well as the trailing space, but the asterisk
		// stays.
		assertEquals("*NO1|ID1|", CheckAccountService.trim("　*NO1|ID1| "));
	}

	@Test
	public void mnpDownloadJobCallerLoadsANumericSegment() throws Exception {
		// A numeric cell holding 123 yields exactly one head.
		String head = putHeads(cell -> cell.setCellValue(123));
		run("mnpDownloadJobCaller");
		assertEquals(1, count("net3g", "select count(*) from TB_CALLER_AREACODE_TMP where callerhead = ?"
				+ " and province = '测试省' and operators = '联通'", head + "123"));
	}
}
