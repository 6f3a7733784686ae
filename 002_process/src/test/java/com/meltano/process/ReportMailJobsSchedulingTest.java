/*
 * setUp starts an SMTP server, points mail.smtp.port at it and schedules every job on the shared
 * scheduler, so each test only seeds tables through sql() and fires one job by key in the FTP job
 * group. The tests then read the received mail, its attachments, or the files the job left under
 * REPORT. Jobs that read the charts go through runAfterPieCharts, which fires PieChartsJob first
 * and each later job on a new scheduler. The FTP server, the HTTP server and the config override
 * are created only by the tests that need them; tearDown closes or deletes whichever ones exist.
 */
package com.meltano.process;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.frameworkset.common.poolman.SQLExecutor;
import com.meltano.stubs.FtpStandIn;
import com.meltano.stubs.SmtpStandIn;
import com.meltano.stubs.http.HttpStandIn;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The report and mail jobs, each run from its seeded TB_QUARTZ_FTPJOB row against H2,
 * the SMTP stand-in (its port set by the system property mail.smtp.port), and where a job needs
 * them the FTP and HTTP stand-ins. Report files go to ./data/report/ (target/data/report).
 */
public class ReportMailJobsSchedulingTest extends SchedulerTestSupport {

	/**
	 * Relative to the working directory; setUp creates it, and tests read the jobs' charts and
	 * documents from it.
	 */
	private static final File REPORT = new File("data/report");
	/** A second province with orders of the day before yesterday, the day of the settlement rates. */
	private static final String SECOND_PROVINCE = "insert into TD_PERMISSION_CONTROL (userid, usertype, channel, ordertime) values ('18611110005', 0, 'vac', sysdate-2)";

	/** 附表三, the settlement-rate table's title, as the RTF writes it. */
	private static final String APPENDIX_THREE = "\\u-27068?\\u-30616?\\u19977?";

	private SmtpStandIn smtp;
	private FtpStandIn ftp;
	private HttpServer http;
	/**
	 * Only the last file written by overrideConfig is kept here, and tearDown deletes it so the
	 * next test reads the shipped settings.
	 */
	private File configOverride;
	/**
	 * Worked out when each test instance is built; mail subjects and file names embed it, so a run
	 * that crosses midnight would look for the wrong day.
	 */
	private final String yesterday = new SimpleDateFormat("yyyyMMdd").format(yesterdayDate());

	@Before
	public void setUp() throws Exception {
		smtp = new SmtpStandIn(0, "report@localhost", "MAIL_PASSWORD");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getPort()));
		REPORT.mkdirs();
		// Scheduling here means run() only has to fire a trigger; a new scheduler made by
		// runAfterPieCharts is scheduled again there.
		SchedulerMain.scheduleAll(scheduler);
	}

	@After
	public void tearDown() {
		// Cleared so that a later test does not dial the port of this closed server.
		System.clearProperty("mail.smtp.port");
		smtp.close();
		if (ftp != null) {
			ftp.close();
		}
		if (http != null) {
			http.stop(0);
		}
		if (configOverride != null) {
			configOverride.delete();
		}
	}

	@Test
	public void orderErrorSendJobMailsYesterdaysFailedOrdersAsExcel() throws Exception {
		// Each table is emptied first so the sheets hold only this test's rows; the 1860000
		// area-code row is what puts 北京 into cell 11.
		sql("net3g", "delete from NET3G.TL_AOP_ORDER_LOG", "delete from NET3G.TL_CAP_INOUT_PARAMS", "delete from NET3G.TB_CAP_FORWARD_CONF",
				"delete from TB_SP_INFO where spid = 'sp15'", "delete from TB_CALLER_AREACODE where callerhead = '1860000'",
				"insert into TB_SP_INFO (spid, spname) values ('sp15', '视频会员')",
				"insert into NET3G.TB_CAP_FORWARD_CONF values ('sp15')",
				"insert into TB_CALLER_AREACODE (callerhead, province) values ('1860000', '北京')",
				"insert into NET3G.TL_AOP_ORDER_LOG (cp_id, sp_id, user_id, result, error_info, inserttime, orders_id, ordertype, status)"
						+ " values ('cp15', 'sp15', '18600000001', '用户已经欠费,欠费金额为10元', '订购失败', sysdate-1, 'o1', '00', '1')",
				"insert into NET3G.TL_CAP_INOUT_PARAMS (cpid, spid, userid, outparams, inserttime, rspcode, order_id, type)"
						+ " values ('cp15', 'sp15', '18600000002', '订购关系已存在', sysdate-1, '1001', 'o2', 'ORDER')");
		run("OrderErrorSendJob");

		MimeMessage mail = onlyMail(yesterday + "订购错误日志");
		// The stored result ends in "10元", and the test expects the body to group by the text
		// before the amount, with 1 such failure.
		assertTrue(body(mail).contains("用户已经欠费,欠费金额为 : 1"));
		HSSFWorkbook xls = new HSSFWorkbook(new ByteArrayInputStream(attachment(mail, yesterday + "订购错误日志.xls")));
		HSSFSheet share = xls.getSheet("能力平台订购错误日志");
		assertEquals("18600000001", share.getRow(1).getCell(3).getStringCellValue());
		assertEquals("用户已经欠费,欠费金额为", share.getRow(1).getCell(9).getStringCellValue());
		// The log's ordertype '00' is expected to show as 订购.
		assertEquals("订购", share.getRow(1).getCell(10).getStringCellValue());
		assertEquals("北京", share.getRow(1).getCell(11).getStringCellValue());
		assertEquals("订购关系已存在", xls.getSheet("cap订购错误日志").getRow(1).getCell(9).getStringCellValue());
	}

	@Test
	public void vipErrorSendJobMailsYesterdaysFailedGrantsAsExcel() throws Exception {
		// The TL_VIP_LOG row shares the order id v15 with the record, and its code and message are
		// expected in cell 9.
		sql("net3g", "delete from NET3G.TD_BACKBUSI_ORDER_REC", "delete from NET3G.TL_VIP_LOG",
				"insert into NET3G.TD_BACKBUSI_ORDER_REC (id, userid, orderid, channel, cpid, spid, vipstatus, busitype, inserttime, resultcode)"
						+ " values ('1', '18600000001', 'v15', 'app', 'cp15', 'sp15', '3', '1', sysdate-1, '0')",
				"insert into NET3G.TL_VIP_LOG values ('v15', '9001', '会员账号不存在')");
		run("VipErrorSendJob");

		MimeMessage mail = onlyMail(yesterday + "后向送会员失败");
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(attachment(mail, yesterday + "后向送会员失败.xls"))).getSheetAt(0);
		assertEquals("18600000001", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("纯会员", sheet.getRow(1).getCell(6).getStringCellValue());
		assertEquals("会员账号不存在", sheet.getRow(1).getCell(9).getStringCellValue());
	}

	@Test
	public void capErrorSendJobMailsTheRuleCountsAndTheZippedList() throws Exception {
		// update_type '-3' on a row of yesterday is expected under rule 3 of the body's counts.
		sql("net3g", "delete from NET3G.TD_CAP_FTPSYNC_ORDER", "delete from NET3G.TD_CAP_REVSYNC_ORDER",
				"insert into NET3G.TD_CAP_FTPSYNC_ORDER (id, inserttime, filetype, trade_id, update_type, serial_number, sp_product_id,"
						+ " accept_date, start_date, end_date) values ('f1', sysdate-1, 'DAY', 't1', '-3', '18600000001', 'p1',"
						+ " sysdate-1, sysdate-1, sysdate+400)");
		run("CapErrorSendJob");

		MimeMessage mail = onlyMail(yesterday + "日CAP错误数据分类统计");
		assertTrue(body(mail).contains("3、数据状态未知 : 1"));
		// The list arrives zipped; its first entry must be the xls named with the same day.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(attachment(mail, yesterday + "cap错误数据清单.zip")));
		assertEquals(yesterday + "cap错误数据清单.xls", zip.getNextEntry().getName());
		HSSFSheet sheet = new HSSFWorkbook(zip).getSheet("增量文件");
		assertEquals("t1", sheet.getRow(1).getCell(4).getStringCellValue());
		assertEquals("数据状态未知", sheet.getRow(1).getCell(17).getStringCellValue());
	}

	@Test
	public void blackListSendJobMailsTheBlackList() throws Exception {
		// The job is expected to attach this file from REPORT as it stands, which the byte
		// comparison below checks.
		File list = new File(REPORT, "blacklist.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(list))) {
			zip.putNextEntry(new ZipEntry("blacklist.txt"));
			zip.write("18600000001\r\n".getBytes(StandardCharsets.UTF_8));
		}
		run("BlackListSendJob");

		assertTrue(java.util.Arrays.equals(Files.readAllBytes(list.toPath()), attachment(onlyMail(yesterday + "短信黑名单"), "blacklist.zip")));
	}

	@Test
	public void cdnEmailSendJobSendsWaitingMailsAndWritesTheResult() throws Exception {
		// Row c2 has no recipient: it should end with status '1', while c1 is sent and marked '2'
		// with result code 0 and info "success".
		sql("net3g152", "delete from TD_CDN_SEND_EMAIL",
				"insert into TD_CDN_SEND_EMAIL (id, subject, content, recipient, status) values ('c1', 'CDN流量提醒', '<b>本月流量已用90%</b>', 'partner@localhost', '0')",
				"insert into TD_CDN_SEND_EMAIL (id, subject, content, recipient, status) values ('c2', 'CDN流量提醒', '无收件人', null, '0')");
		run("CdnEmailSendJob");

		assertEquals("partner@localhost", onlyMail("CDN流量提醒").getAllRecipients()[0].toString());
		assertEquals(1, count("net3g152", "select count(1) from TD_CDN_SEND_EMAIL where id = 'c1' and status = '2' and resultcode = '0' and resultinfo = 'success'"));
		assertEquals(1, count("net3g152", "select count(1) from TD_CDN_SEND_EMAIL where id = 'c2' and status = '1'"));
	}

	@Test
	public void pieChartsJobDrawsTheThreeCharts() throws Exception {
		seedReportData();
		run("PieChartsJob");

		// Expected pixel sizes of the three charts PieChartsJob writes into REPORT.
		assertImage(yesterday + "OrderFailReason.jpg", 540, 380);
		assertImage(yesterday + "ProvinceOrderMatters.jpg", 1500, 480);
		assertImage(yesterday + "CanvalsOrderMatters.jpg", 800, 450);
	}

	@Test
	public void velocityJobWritesTheReportPageWithTheCharts() throws Exception {
		seedReportData();
		sql("wo-video", SECOND_PROVINCE);
		runAfterPieCharts("VelocityJob");

		String page = new String(Files.readAllBytes(new File(REPORT, yesterday + "OperationSupportDailies.doc").toPath()), StandardCharsets.UTF_8);
		assertTrue(page.contains("<td>北京</td><td>1</td>"));
		assertTrue(page.contains("<td>手网短厅</td><td>2</td>"));
		// seedReportData logs four orders yesterday and only one has errorcode '0', so 1 of 4
		// gives 25.00%.
		assertTrue(page.contains("成功率 <u>25.00%</u>"));
		// With SECOND_PROVINCE, two vac orders fall on the day before yesterday, and TD_UP_BCSS2
		// has entries for one of the two numbers, which matches 50.00%.
		assertTrue(page.contains("全国结算率为 <u>50.00%</u>"));
		assertTrue(page.contains("data:image/png;base64,iVBORw0KGgo"));
	}

	@Test
	public void velocityJobCountsAnEmptyFailureKindAsNoneAndRanksAProvinceWithoutOrdersLast() throws Exception {
		seedReportData();
		// Without the 1601 row, three orders remain and one succeeded: 1 of 3 gives 33.33%. 广东
		// gets a task but no numbers or orders.
		sql("wo-video", "delete from TL_ORDER_LOG where errorcode = '1601'", "insert into TB_PROVINCE_TASK values ('广东', 1000, 5000)");
		// Removed first, so the check below only passes on a file drawn during this run.
		new File(REPORT, yesterday + "OrderFailReason.jpg").delete();
		runAfterPieCharts("VelocityJob");

		assertImage(yesterday + "OrderFailReason.jpg", 540, 380);
		String page = new String(Files.readAllBytes(new File(REPORT, yesterday + "OperationSupportDailies.doc").toPath()), StandardCharsets.UTF_8);
		assertTrue(page.contains("成功率 <u>33.33%</u>"));
		// 广东 has zero in every count and is expected in third place, after the two provinces that
		// have orders.
		assertTrue(page.contains("<tr><td>广东</td><td>0</td><td>0</td><td>0</td><td>3</td>"));
	}

	@Test
	public void wordJobWritesTheReportDocument() throws Exception {
		seedReportData();
		sql("wo-video", SECOND_PROVINCE);
		runAfterPieCharts("WordJob");

		String rtf = new String(Files.readAllBytes(new File(REPORT, "视频风暴运营支撑情况日通报" + yesterday + ".doc").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(rtf.startsWith("{\\rtf1"));
		assertTrue(rtf.contains("STSongStd-Light"));
		assertTrue(rtf.contains("\\u21271")); // 北, the province ranked first
		assertTrue(rtf.contains("\\pict"));
		assertTrue(rtf.contains("50.00%"));
	}

	@Test
	public void wordJobMarksAMissingSettlementFigureRedAndLeavesTheTableOutWithoutAny() throws Exception {
		seedReportData();
		// Adds 广东 with a vac order of the day before yesterday, drops 北京's C entry, and gives 上海's
		// new number both B and C entries.
		sql("wo-video", SECOND_PROVINCE, "insert into TB_CALLER_AREACODE values ('1862222', '广东')",
				"insert into TD_PERMISSION_CONTROL (userid, usertype, channel, ordertime) values ('18622220006', 0, 'vac', sysdate-2)",
				"delete from TD_UP_BCSS2 where provincename = '北京' and qudao = 'C'",
				"insert into TD_UP_BCSS2 values ('上海', '18611110005', sysdate-2, 'B'), ('上海', '18611110005', sysdate-2, 'C')");
		runAfterPieCharts("WordJob");
		File doc = new File(REPORT, "视频风暴运营支撑情况日通报" + yesterday + ".doc");
		String rtf = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(rtf.contains("\\red252\\green19\\blue3")); // 北京, between 上海 and 广东, has no CBSS entries
		assertTrue(rtf.contains(APPENDIX_THREE));

		// With no CBSS entries at all, the second run is expected to leave the settlement table
		// out of the document.
		sql("wo-video", "delete from TD_UP_BCSS2");
		runAfterPieCharts("WordJob");
		assertFalse(new String(Files.readAllBytes(doc.toPath()), StandardCharsets.ISO_8859_1).contains(APPENDIX_THREE));
	}

	@Test
	public void emailSendJobMailsTheReportDocument() throws Exception {
		seedReportData();
		sql("wo-video", SECOND_PROVINCE);
		// WordJob writes the document, and EmailSendJob, on a new scheduler, attaches it.
		runAfterPieCharts("WordJob", "EmailSendJob");

		// The subject carries yesterday as MM月dd日, whereas the attachment name uses yyyyMMdd.
		MimeMessage mail = onlyMail("视频风暴活动支撑截止到" + new SimpleDateFormat("MM月dd日").format(yesterdayDate()) + "运行情况通报");
		String rtf = new String(attachment(mail, "视频风暴运营支撑情况日通报" + yesterday + ".doc"), StandardCharsets.ISO_8859_1);
		assertTrue(rtf.startsWith("{\\rtf1") && rtf.contains("50.00%"));
	}

	@Test
	public void emailSendJobSendsNothingWithoutNewOrdersOfTheMainChannel() throws Exception {
		seedReportData();
		// With no khd orders left, the job is expected to send no mail at all.
		sql("wo-video", "delete from TD_PERMISSION_CONTROL where channel = 'khd'");
		run("EmailSendJob");

		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void queenCardMessageJobUploadsAndMailsTheCheckedNumbers() throws Exception {
		http = HttpStandIn.start(0);
		ftp = new FtpStandIn(new File("ftp-queencard"), 0, "FTP_USER", "FTP_PASSWORD");
		new File(ftp.getRoot(), "queencard").mkdirs();
		new File("data/queencard").mkdirs();
		// Written ahead of the shipped file on the class path, so the job uploads to this FTP
		// server and writes locally under data/queencard.
		overrideConfig("queenCard.properties", "ip=127.0.0.1\nport=" + ftp.getPort()
				+ "\nusername=FTP_USER\npwd=FTP_PASSWORD\nlocalpath=./data/queencard/\nremotepath=/queencard/\n");
		// The check URL is read from the dictionary table, so it is pointed at the HTTP server
		// here.
		update("net3g", "update TB_DICTIONRY_INFO set value = ? where name = 'ecbUrl'",
				"http://127.0.0.1:" + http.getAddress().getPort() + "/ecb/userCheck");
		sql("net3g", "delete from NET3G.TL_KAFKA_QUEENCARD_LOG", "delete from TD_WHITE_QUNENN_ONE_LIST",
				"delete from TB_CALLER_AREACODE where callerhead in ('1390000', '1391111')",
				"insert into TB_CALLER_AREACODE (callerhead, province) values ('1390000', '广东'), ('1391111', '上海')",
				"insert into NET3G.TL_KAFKA_QUEENCARD_LOG values ('13900000001'), ('13900000009'), ('13911110003'), ('13911110004')",
				"insert into TD_WHITE_QUNENN_ONE_LIST values ('13900000001'), ('13900000009'), ('13911110003')");
		run("QueenCardMessageJob");

		// The uploaded file is named with today's date, not yesterday's.
		String file = new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".xls";
		HSSFSheet uploaded = new HSSFWorkbook(new java.io.FileInputStream(new File(ftp.getRoot(), "queencard/" + file))).getSheetAt(0);
		// Last row index 2 means a header plus two numbers: of the four logged, one is off the
		// white list and one is refused by the check.
		assertEquals(2, uploaded.getLastRowNum()); // the number in arrears and the one off the white list are left out
		assertEquals("13900000001", uploaded.getRow(1).getCell(0).getStringCellValue());
		assertEquals("广东", uploaded.getRow(1).getCell(1).getStringCellValue());
		assertEquals("13911110003", uploaded.getRow(2).getCell(0).getStringCellValue());
		MimeMessage mail = onlyMail("女王卡当月短信提醒明细");
		// The mailed copy must hold the same two rows as the upload.
		assertEquals(2, new HSSFWorkbook(new ByteArrayInputStream(attachment(mail, file))).getSheetAt(0).getLastRowNum());
	}

	@Test
	public void spfbUserDetailJobUploadsEachProvincesMemberList() throws Exception {
		ftp = new FtpStandIn(new File("ftp-spfb"), 0, "FTP_USER", "FTP_PASSWORD");
		// The upload folders are made beforehand; the job writes into each folder's down
		// subfolder.
		new File(ftp.getRoot(), "vs_beijing/down").mkdirs();
		new File(ftp.getRoot(), "vs_jituan/down").mkdirs();
		overrideConfig("spfbUserDetailAddress.properties", "ip=127.0.0.1\nport=" + ftp.getPort()
				+ "\nusername=FTP_USER\npwd=FTP_PASSWORD\nlocalpath=./data/spfb/\nremotepath=/\nyoukuType=1\n");
		seedReportData();
		run("SpfbUserDetailJob");

		// Both folders get a file named after vs_beijing with today's date.
		String name = "vs_beijing" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
		for (String folder : new String[] { "vs_beijing", "vs_jituan" }) {
			String list = new String(Files.readAllBytes(new File(ftp.getRoot(), folder + "/down/" + name).toPath()), Charset.forName("GB2312"));
			assertTrue(list, list.startsWith("北京,18600000002,"));
			assertTrue(list, list.contains(",vac\r\n北京,18600000001,") && list.endsWith(",khd\r\n"));
		}
	}

	/** The data of the video-storm report: two provinces, three channels, yesterday's order log. */
	private static void seedReportData() throws Exception {
		// Empties every table first, so counts do not depend on order. TL_ORDER_LOG gets four
		// orders of yesterday with errorcodes 0, 1003, 1601 and 8000; TD_UP_BCSS2 gets a B and a C
		// entry for 北京's vac number of the day before yesterday.
		sql("wo-video", "delete from TB_CALLER_AREACODE", "delete from TB_PROVINCE_TASK", "delete from TB_CHANNEL_ORG",
				"delete from TD_PERMISSION_CONTROL", "delete from TD_ORDER_RELATIONS", "delete from TL_ORDER_LOG", "delete from TD_UP_BCSS2",
				"insert into TB_CALLER_AREACODE values ('1860000', '北京'), ('1861111', '上海')",
				"insert into TB_PROVINCE_TASK values ('北京', 1000, 5000), ('上海', 2000, 8000)",
				"insert into TB_CHANNEL_ORG values ('2', '手网短厅'), ('3', 'VAC'), ('9', '信息化')",
				"insert into TD_PERMISSION_CONTROL (userid, usertype, channel, ordertime) values ('18600000001', 0, 'khd', sysdate-1), ('18600000002', 0, 'vac', sysdate-2),"
						+ " ('18611110003', 0, 'khd', sysdate-1), ('18611110004', 0, '2', sysdate-10)",
				"insert into TD_ORDER_RELATIONS (userid, province, cpid, productid, ordertime, canceltime) values ('18600000001', '北京', 'youtu', '21156', sysdate-1, null),"
						+ " ('18611110003', '上海', 'youtu', '21156', sysdate-1, null)",
				"insert into TL_ORDER_LOG values (to_char(sysdate-1, 'yyyyMMdd')||'0001', '18600000001', '0', '成功', '0', '21156', '2'),"
						+ " (to_char(sysdate-1, 'yyyyMMdd')||'0002', '18600000002', '1003', '余额不足', '0', '21156', '2'),"
						+ " (to_char(sysdate-1, 'yyyyMMdd')||'0003', '18611110003', '1601', '16', '0', '21156', '2'),"
						+ " (to_char(sysdate-1, 'yyyyMMdd')||'0004', '18611110004', '8000', '超时', '0', '21156', '2')",
				"insert into TD_UP_BCSS2 values ('北京', '18600000002', sysdate-2, 'B'), ('北京', '18600000002', sysdate-2, 'C')");
	}

	/**
	 * Only fires a trigger; the job must already be scheduled on the current scheduler.
	 */
	private void run(String jobName) throws Exception {
		runNow(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, jobName));
	}

	/**
	 * Runs PieChartsJob, whose charts the report jobs read, then the given jobs in order, each on its
	 * own scheduler (a paused scheduler would hold a second manual trigger).
	 */
	private void runAfterPieCharts(String... jobNames) throws Exception {
		run("PieChartsJob");
		for (String jobName : jobNames) {
			// shutdown(true) waits for running jobs to finish, so the previous job has written its
			// files before the next one starts.
			scheduler.shutdown(true);
			scheduler = SchedulerMain.createScheduler();
			SchedulerMain.scheduleAll(scheduler);
			run(jobName);
		}
	}

	/**
	 * Each statement runs on its own, in the given order, against the named database.
	 */
	private static void sql(String dbname, String... statements) throws Exception {
		for (String statement : statements) {
			SQLExecutor.updateWithDBName(dbname, statement);
		}
	}

	/** Writes a settings file that the job reads before the one of src/main/resources. */
	private void overrideConfig(String name, String text) throws Exception {
		// Resolves the root of the test classes on the class path, which the test comment says is
		// read before src/main/resources.
		configOverride = new File(getClass().getResource("/").toURI().resolve("config/" + name));
		configOverride.getParentFile().mkdirs();
		Files.write(configOverride.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The one mail received (a copy per recipient), checking its subject. */
	private MimeMessage onlyMail(String subject) throws Exception {
		MimeMessage[] mails = smtp.getReceivedMessages();
		// Several recipients give several copies: each must carry the subject, and the first is
		// returned.
		assertTrue("no mail received", mails.length > 0);
		for (MimeMessage mail : mails) {
			assertEquals(subject, mail.getSubject());
		}
		return mails[0];
	}

	private static String body(MimeMessage mail) throws Exception {
		// Takes the text of part 0; attachment() starts its search after this part.
		return (String) ((Multipart) mail.getContent()).getBodyPart(0).getContent();
	}

	private static byte[] attachment(MimeMessage mail, String name) throws Exception {
		Multipart parts = (Multipart) mail.getContent();
		// Starts at 1 to skip the body. Names are MIME-decoded before comparing, since non-ASCII
		// file names arrive encoded; if no part matches, the test fails with an AssertionError.
		for (int i = 1; i < parts.getCount(); i++) {
			Part part = parts.getBodyPart(i);
			if (name.equals(MimeUtility.decodeText(part.getFileName()))) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (InputStream in = part.getInputStream()) {
					in.transferTo(out);
				}
				return out.toByteArray();
			}
		}
		throw new AssertionError("no attachment " + name);
	}

	private static void assertImage(String name, int width, int height) throws Exception {
		BufferedImage image = ImageIO.read(new File(REPORT, name));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	private static Date yesterdayDate() {
		// Calendar.add rolls over month and year ends, e.g. 1 March gives the last day of
		// February.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		return day.getTime();
	}

	@Test
	public void capErrorSendJobLeavesTodaysFileRowsOutOfTheTypeRule() throws Exception {
		// f1 of yesterday and f2 of today share trade id t1 with different update types; the body
		// must not count this pair under rule 6, because f2 is today's row.
		sql("net3g", "delete from NET3G.TD_CAP_FTPSYNC_ORDER", "delete from NET3G.TD_CAP_REVSYNC_ORDER",
				"insert into NET3G.TD_CAP_FTPSYNC_ORDER (id, inserttime, filetype, trade_id, update_type, serial_number, sp_product_id,"
						+ " accept_date, start_date, end_date) values ('f1', sysdate-1, 'DAY', 't1', '-1', '18600000001', 'p1',"
						+ " sysdate-1, sysdate-1, sysdate+400), ('f2', sysdate, 'DAY', 't1', '-2', '18600000001', 'p1',"
						+ " sysdate, sysdate, sysdate+400)");
		run("CapErrorSendJob");

		String body = body(onlyMail(yesterday + "日CAP错误数据分类统计"));
		assertFalse(body, body.contains("6、相同订单号多次请求类型不同 : 1"));
	}
}
