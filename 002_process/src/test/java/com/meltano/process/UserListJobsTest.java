/*
 * Each test seeds rows for a fresh number starting with 1860000 in the net3g152 H2 tables, fires
 * one seeded TB_QUARTZ_FTPJOB job through runNow, and checks the rows it changed or the file it
 * wrote or uploaded. setUp resets the area-code row for that prefix and schedules every row before
 * the test body runs. Tests that need FTP call startFtp first, which also writes a class-path copy
 * of the settings file carrying the server's port. tearDown clears the two system properties,
 * stops whichever servers were started and deletes that copy. Written lists are read back as
 * GB2312 and matched by exact CRLF-ended lines.
 */
package com.meltano.process;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.common.util.AESUtil;
import com.meltano.process.util.DesUtil;
import com.meltano.stubs.FtpStandIn;
import com.meltano.stubs.http.HttpStandIn;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The user-list, failed-gift SMS, continuation and pseudocode jobs of 002, each run from its seeded
 * TB_QUARTZ_FTPJOB row against H2 (net3g152), the HTTP stand-in (the SMS interface, setting
 * sendsms.url) and the FTP stand-in (the Tencent and list uploads, a test copy of
 * spfbUserDetailAddress.properties pointing at it).
 */
public class UserListJobsTest extends SchedulerTestSupport {

	private static final String DB = "net3g152";
	/**
	 * Computed once when the class loads, as eight digits in the default time zone, and used to
	 * build the dated file names the tests look for.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * Decoding charset for every list read back; the Chinese headers and the province in the
	 * assertions only match if the bytes are read this way.
	 */
	private static final Charset GB2312 = Charset.forName("GB2312");

	private HttpServer http;
	private FtpStandIn ftp;
	private File configOverride;
	/** A number of this run starting with 1860000 (北京): the H2 files keep the rows of earlier runs. */
	private String phone;

	@Before
	public void setUp() throws Exception {
		// Four random digits, zero-padded: nextInt returning 42 gives 18600000042, an 11-digit
		// number. Assertions count only rows of this number, so rows left by earlier runs don't
		// affect them.
		phone = "1860000" + String.format("%04d", new Random().nextInt(10000));
		// Removes every 北京 handling row from earlier runs, then maps prefix 1860000 to 北京 again;
		// deleting before inserting keeps a single mapping row.
		sql("delete from td_bussiness_handle where province = '北京'", "delete from TB_CALLER_AREACODE where callerhead = '1860000'",
				"insert into TB_CALLER_AREACODE (callerhead, province) values ('1860000', '北京')");
		// Schedules every row before the test seeds its data, so run only has to fire a job key
		// that already exists.
		SchedulerMain.scheduleAll(scheduler);
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide; clearing them keeps one test's SMS URL and continuation
		// folder from reaching the next.
		System.clearProperty("sendsms.url");
		System.clearProperty("vipcontinue.dir");
		// Each resource stays null unless the test created it, which is why each one is checked
		// first.
		if (http != null) {
			http.stop(0);
		}
		if (ftp != null) {
			ftp.close();
		}
		if (configOverride != null) {
			configOverride.delete();
		}
	}

	@Test
	public void flowOrderFailSmsJobMarksEachSmsByTheInterfacesAnswer() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back through getAddress to build the
		// SMS URL.
		http = HttpStandIn.start(0);
		System.setProperty("sendsms.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/video-sms/sendSms.do");
		// Clears both ids so the counts below see only this test's two rows. Both start with
		// flowstatus 2 and fvsms 0.
		sql("delete from td_bussiness_handle where id in ('sms1', 'sms2')");
		update(DB, "insert into td_bussiness_handle (id, userid, cpid, flowstatus, fvsms, inserttime) values ('sms1', ?, 'changshi', 2, 0, sysdate)", phone);
		// not a mobile number: the interface answers 2001
		update(DB, "insert into td_bussiness_handle (id, userid, cpid, flowstatus, fvsms, inserttime) values ('sms2', '1860', 'changshi', 2, 0, sysdate)");
		run("flowOrderFailSmsJob");
		// The two assertions tie the interface's answer to fvsms: the valid number ends at 1 and
		// the 2001 answer ends at 2.
		assertEquals(1, count(DB, "select count(*) from td_bussiness_handle where id = 'sms1' and fvsms = 1"));
		assertEquals(1, count(DB, "select count(*) from td_bussiness_handle where id = 'sms2' and fvsms = 2"));
	}

	@Test
	public void pseudocInsertWritesTheDecryptedNumber() throws Exception {
		// Expected pseudocode: the number is AES-encrypted, then DES-encoded. The assertion
		// requires the row holding this code to end up with the plain number in userid.
		String code = DesUtil.encode(AESUtil.encrypt(phone, "<AES_KEY>"), "<DES_KEY>");
		// Empties the whole table so the inserted row is the only one present when the job runs.
		sql("delete from TD_QQRES1018");
		update(DB, "insert into TD_QQRES1018 (pseudocode) values (?)", code);
		run("pseudocInsert");
		assertEquals(1, count(DB, "select count(*) from TD_QQRES1018 where pseudocode = ? and userid = ?", code, phone));
	}

	@Test
	public void vipContinueSendStoresAndListsThisMonthsContinuations() throws Exception {
		// A relative folder under the working directory, wiped first so the file check below reads
		// only this run's output.
		File dir = new File("data/vipcontinue-test/");
		deleteTree(dir);
		System.setProperty("vipcontinue.dir", dir.getPath() + "/");
		sql("delete from td_bussiness_handle where id in ('vip1', 'vip2')", "delete from TD_VIP_CONTINUESEND",
				"delete from WOSDK.TL_DATA_COMPLE", "delete from WOSDK.TL_DATA_COMPLE_CHUNJIE_TD");
		// A second number that differs only in its last digit. 18600000042 becomes 18600000049,
		// and one ending in 9 gets 8 instead, so the two numbers never coincide.
		String other = phone.substring(0, 10) + (phone.charAt(10) == '9' ? "8" : "9");
		// Both users get the same handling row (ordered two months back, VIP since last month,
		// ending next month, activetype 1) plus a completion row for this month. Only the second
		// user also gets the festival row below.
		for (String[] user : new String[][] { { "vip1", phone }, { "vip2", other } }) {
			update(DB, "insert into td_bussiness_handle (id, userid, province, ordertime, orderstatus, vipstatus, viptime, endtime, effectivetime, activetype, spid)"
					+ " values (?, ?, '北京', add_months(sysdate, -2), 0, '0', add_months(sysdate, -1), add_months(sysdate, 1), add_months(sysdate, -1), '1', '6')", user[0], user[1]);
			update(DB, "insert into WOSDK.TL_DATA_COMPLE (userid, monthflag) values (?, to_char(sysdate, 'yyyymm'))", user[1]);
		}
		// given the spring-festival VIP already this month
		update(DB, "insert into WOSDK.TL_DATA_COMPLE_CHUNJIE_TD (userid, monthflag) values (?, to_char(sysdate, 'yyyymm'))", other);
		run("vipContinueSend");

		String code = DesUtil.encode(AESUtil.encrypt(phone, "<AES_KEY>"), "<DES_KEY>");
		// Exactly one continuation row for this number, with the expected pseudocode, province and
		// activetype and an end time still ahead. The other number, which had the festival row,
		// must get none.
		assertEquals(1, count(DB, "select count(*) from TD_VIP_CONTINUESEND where userid = ? and pseudocode = ? and province = '北京'"
				+ " and activetype = '1' and endtime > sysdate", phone, code));
		assertEquals(0, count(DB, "select count(*) from TD_VIP_CONTINUESEND where userid = ?", other));
		// The written file must hold exactly this number's pseudocode followed by CRLF. The name,
		// including its vipContiueSend spelling and TODAY, must match the job's output.
		assertEquals(code + "\r\n", read(new File(dir, "vipContiueSend_" + TODAY + ".txt")));
	}

	@Test
	public void tencentUserDetailJobUploadsEachProvincesActivityUsers() throws Exception {
		// Creates both the province folder and the group folder on the server; the assertions
		// require the same list in each.
		startFtp("vs_beijing/down/tencent", "vs_jituan/down/tencent");
		seedHandle("td1", "0", "2");
		run("tencentUserDetailJob");
		String list = uploaded("vs_beijing/down/tencent/vs_beijing" + TODAY + ".txt");
		// Lines are comma-separated and CRLF-ended: province, number, order time, channel, cpid
		// and activetype, as seeded by seedHandle.
		assertTrue(list, list.contains("北京," + phone + ",2026-01-02 03:04:05,app,changshi,1\r\n"));
		assertEquals(list, uploaded("vs_jituan/down/tencent/vs_beijing" + TODAY + ".txt"));
	}

	@Test
	public void tencentUserunactiveJobUploadsTheUsersWithoutTheVip() throws Exception {
		startFtp("vs_beijing/down/tencent", "vs_jituan/down/tencent");
		// td1 gets the plain number and vipstatus 0; td2 gets the number with 2 appended and
		// vipstatus 1.
		seedHandle("td1", "0", "2");
		seedHandle("td2", "0", "0");
		run("tencentUserunactiveJob");
		String list = uploaded("vs_beijing/down/tencent/weilingquvip0901_vs_beijing.txt");
		assertTrue(list, list.contains("北京," + phone + ",2026-01-02 03:04:05,app\r\n"));
		// The number with 2 appended belongs to td2; its absence shows that row was left out.
		assertFalse(list, list.contains(phone + "2"));
	}

	@Test
	public void qqmlist0914UploadsTheVipList() throws Exception {
		startFtp("vs_beijing/down/tencent", "vs_jituan/down/tencent");
		seedHandle("td1", "0", "0");
		run("qqmlist0914");
		// Unlike the list above, this one is read from the group folder, and its name carries a
		// fixed 0103 rather than TODAY.
		String list = uploaded("vs_jituan/down/tencent/qqmlist0103_vs_beijing.txt");
		assertTrue(list, list.contains("北京," + phone + ",2026-01-02 03:04:05,2099-12-31 00:00:00,给腾讯清单\r\n"));
	}

	@Test
	public void unicomlist0914UploadsTheUsersMeetingTheGiftConditions() throws Exception {
		startFtp("vs_beijing/down/tencent", "vs_jituan/down/tencent");
		seedHandle("td1", "0", "0");
		// td2 has orderstatus 3, and the assertion below requires it to be left out of the list.
		seedHandle("td2", "3", "0");
		run("unicomlist0914");
		String list = uploaded("vs_beijing/down/tencent/unicomlist0103_vs_beijing.txt");
		assertTrue(list, list.contains("北京," + phone + ",2026-01-02 03:04:05,2099-12-31 00:00:00,符合赠送条件\r\n"));
		assertFalse(list, list.contains(phone + "2"));
	}

	@Test
	public void tencentFailUserJobUploadsTodaysFailedGifts() throws Exception {
		startFtp("vs_beijing/down/tencent/liuliangshibai", "vs_jituan/down/tencent/liuliangshibai");
		// Updated at sysdate, so the gift counts among today's failures.
		seedFailure("sysdate");
		run("tencentFailUserJob");
		String list = uploaded("vs_beijing/down/tencent/liuliangshibai/liuliangshibai_" + TODAY + "_vs_beijing.txt");
		// A header line, then pipe-separated columns: number, province, time, order id, code,
		// message, description, cpid and activity type. The time column is skipped in the check
		// because sysdate differs on every run.
		assertTrue(list, list.startsWith("手机号|省份|执行时间|订单id|返回编码|响应信息|bss描述|cpid|活动类型\r\n"));
		assertTrue(list, list.contains(phone + "|北京|") && list.contains("|o" + phone + "|9001|余额不足|欠费|changshi|1\r\n"));
	}

	@Test
	public void tencentAugFailUserJobUploadsTheFailedGiftsOfLateAugust() throws Exception {
		startFtp("vs_beijing/down/tencent/liuliangshibai", "vs_jituan/down/tencent/liuliangshibai");
		// A fixed update time that falls inside the 0818 to 0831 window named by the expected
		// file.
		seedFailure("to_date('2026-08-20 10:00:00', 'yyyy-MM-dd hh24:mi:ss')");
		run("tencentAugFailUserJob");
		String list = uploaded("vs_jituan/down/tencent/liuliangshibai/liuliangshibai__0818_0831_vs_beijing.txt");
		assertTrue(list, list.contains(phone + "|北京|2026-08-20 10:00:00|o" + phone + "|9001|"));
	}

	@Test
	public void tencentFlowFailJobUploadsTodaysFailedGiftsAsExcel() throws Exception {
		startFtp("vs-liuliangyinhang/tencent/liuliangshibai");
		// Local folder under the working directory, created before the job runs; its contents are
		// not checked.
		new File("data/spfb/tencent/liuliangshibai").mkdirs();
		seedFailure("sysdate");
		run("tencentFlowFailJob");
		File xlsx = new File(ftp.getRoot(), "vs-liuliangyinhang/tencent/liuliangshibai/liuliangshibai_" + TODAY + ".xlsx");
		// Row 0 holds the headers. Data rows are scanned for this number rather than read at a
		// fixed index, so row order doesn't matter. Cells 1 and 5 hold the province and the
		// message.
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(xlsx))) {
			Sheet sheet = wb.getSheetAt(0);
			assertEquals("手机号", sheet.getRow(0).getCell(0).getStringCellValue());
			boolean found = false;
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				if (phone.equals(sheet.getRow(i).getCell(0).getStringCellValue())) {
					found = true;
					assertEquals("北京", sheet.getRow(i).getCell(1).getStringCellValue());
					assertEquals("余额不足", sheet.getRow(i).getCell(5).getStringCellValue());
				}
			}
			// Fails if no data row carried this run's number.
			assertTrue(found);
		}
	}

	/** The FTP stand-in with the given folders, and the settings file pointing at it. */
	private void startFtp(String... folders) throws Exception {
		// Relative folder under the working directory, wiped so uploads from earlier runs cannot
		// satisfy the assertions.
		File root = new File("ftp-remaining");
		deleteTree(root);
		// Port 0 picks a free port; the real one is written into the settings copy below.
		ftp = new FtpStandIn(root, 0, "FTP_USER", "FTP_PASSWORD");
		for (String folder : folders) {
			new File(root, folder).mkdirs();
		}
		// Resolves config/spfbUserDetailAddress.properties against the class-path root of this
		// test class; tearDown deletes the file again.
		configOverride = new File(getClass().getResource("/").toURI().resolve("config/spfbUserDetailAddress.properties"));
		configOverride.getParentFile().mkdirs();
		// Reads the shipped file as ISO-8859-1, which maps each byte to one char and back, so
		// every byte survives the round trip whatever the file's real encoding. Only the text
		// port=2121 is replaced, for example with port=40123.
		String shipped = new String(Files.readAllBytes(new File("classes/config/spfbUserDetailAddress.properties").toPath()),
				StandardCharsets.ISO_8859_1);
		Files.write(configOverride.toPath(), shipped.replace("port=2121", "port=" + ftp.getPort()).getBytes(StandardCharsets.ISO_8859_1));
	}

	/** A Tencent activity user of 北京: the row id's last digit ends the number. */
	private void seedHandle(String id, String orderstatus, String activitystatus) throws Exception {
		// td1 gets the plain number and vipstatus 0; any other id gets the number with 2 appended
		// and vipstatus 1.
		String userid = id.equals("td1") ? phone : phone + "2";
		update(DB, "insert into td_bussiness_handle (id, userid, province, ordertime, orderchannel, cpid, activetype, orderstatus,"
				+ " activitystatus, vipstatus, endtime) values (?, ?, '北京', to_date('2026-01-02 03:04:05', 'yyyy-MM-dd hh24:mi:ss'),"
				+ " 'app', 'changshi', '1', ?, ?, ?, to_date('2099-12-31', 'yyyy-MM-dd'))", id, userid, orderstatus, activitystatus,
				id.equals("td1") ? "0" : "1");
	}

	/** A failed flow gift to the number of this run, last updated at {@code updatetime}. */
	private void seedFailure(String updatetime) throws Exception {
		// Empties the whole table so the lists hold only this one gift.
		sql("delete from TD_TENCENT_RECORD");
		// updatetime is spliced into the SQL text, so callers pass an SQL expression such as
		// sysdate. The order id is o followed by the number.
		update(DB, "insert into TD_TENCENT_RECORD (id, userid, cpid, failstatus, bssdesc, updatetime, orderid, reponsecode, reponseinfo, activetype)"
				+ " values ('f1', ?, 'changshi', '1', '欠费', " + updatetime + ", ?, '9001', '余额不足', '1')", phone, "o" + phone);
	}

	private void run(String jobName) throws Exception {
		// Rows of TB_QUARTZ_FTPJOB are keyed in FTPJOB_GROUP under their row name.
		runNow(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, jobName));
	}

	private String uploaded(String path) throws Exception {
		return read(new File(ftp.getRoot(), path));
	}

	private static String read(File file) throws Exception {
		// Decoded as GB2312 because the expected lines contain Chinese text.
		return new String(Files.readAllBytes(file.toPath()), GB2312);
	}

	private static void sql(String... statements) throws Exception {
		// Runs each statement on net3g152 in the given order, without parameters.
		for (String statement : statements) {
			SQLExecutor.updateWithDBName(DB, statement);
		}
	}
}
