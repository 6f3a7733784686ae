package com.meltano.process;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltano.stubs.FtpStandIn;
import com.meltano.stubs.SftpStandIn;
import com.meltano.stubs.http.HttpStandIn;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The FTP upload jobs (job.ftpUpload), each run through its seeded TB_QUARTZ_FTPJOB row against
 * H2, the FTP and SFTP stand-ins and the HTTP stand-in. The jobs read their servers from
 * /config/*.properties; a test copy of each file in test-classes/config (first on the class path)
 * points at the stand-ins' ports.
 */
public class FtpUploadJobsTest extends SchedulerTestSupport {

	private static final String DB = "wo-video";
	private static final String NET3G152 = "net3g152";
	private static final File CONFIG = new File("test-classes/config");
	private static final String YESTERDAY = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));

	private FtpStandIn ftp;
	private SftpStandIn sftp;
	private File ftpRoot;
	/** A phone number of this run ending in {@code 0}: the H2 files keep the rows of earlier runs. */
	private String phone;

	@Before
	public void setUp() throws Exception {
		File work = new File("ftpup-test").getAbsoluteFile();
		deleteTree(work);
		deleteTree(new File("data/ftpup"));
		ftp = new FtpStandIn(new File(work, "ftp"), 0, "FTP_USER", "FTP_PASSWORD");
		ftpRoot = new File(work, "ftp");
		sftp = new SftpStandIn(new File(work, "sftp"), 0, "logs", "logs");
		System.setProperty("sftp.known_hosts", sftp.knownHostsFile().toString());
		for (String name : new String[] { "youkuftpAddress", "ftpAddress17wo", "dqftpDownAddress", "cqFtpAddress",
				"fjFtpAddress", "lnFtpAddress", "music", "hsbackward", "zt" }) {
			pointAtStandIns(name + ".properties");
		}
		phone = "186" + String.format("%07d", new Random().nextInt(10000000)) + "0";
	}

	@After
	public void tearDown() throws Exception {
		if (ftp != null) {
			ftp.close();
		}
		if (sftp != null) {
			sftp.close();
		}
		deleteTree(CONFIG);
	}

	/** The shipped settings file with port (or xport) at the SFTP or FTP stand-in, twport at the FTP one. */
	private void pointAtStandIns(String name) throws Exception {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(new File("classes/config/" + name).toPath())) {
			p.load(in);
		}
		boolean overSftp = p.containsKey("twport") || name.startsWith("zt");
		p.setProperty(p.containsKey("xport") ? "xport" : "port", String.valueOf(overSftp ? sftp.getPort() : ftp.getPort()));
		if (p.containsKey("twport")) {
			p.setProperty("twport", String.valueOf(ftp.getPort()));
		}
		CONFIG.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(CONFIG, name))) {
			p.store(out, null);
		}
	}

	private void run(String jobName) throws Exception {
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, jobName));
	}

	/** The text of the one file in the FTP stand-in's {@code dir} (created before the run). */
	private String uploaded(String dir) throws Exception {
		File[] files = new File(ftpRoot, dir).listFiles();
		assertNotNull(dir, files);
		assertEquals(Arrays.toString(files), 1, files.length);
		return new String(Files.readAllBytes(files[0].toPath()), "GB2312");
	}

	private static String bunzip(File f) throws Exception {
		try (InputStream in = new BZip2CompressorInputStream(new FileInputStream(f))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void ftpUploadJobSendsYesterdaysYoukuUsers() throws Exception {
		new File(ftpRoot, "youkuup").mkdirs();
		update(DB, "insert into TD_PERMISSION_CONTROL (userid, usertype, inserttime) values (?, 1, sysdate - 1)", phone);
		String other = phone.substring(0, 10) + "2";
		update(DB, "insert into TD_PERMISSION_CONTROL (userid, usertype, inserttime) values (?, 1, sysdate - 1)", other);
		update(DB, "insert into TD_ORDER_RELATIONS (userid, productid, status, ordertime) values (?, '21156', '0', sysdate)", other);
		run("ftpUploadJob");
		String text = uploaded("youkuup");
		assertTrue(text, text.contains(phone + "\r\n"));
		assertFalse("a user with an order of 21156 is left out", text.contains(other));
	}

	@Test
	public void ftpUploadJob17woSendsTheSpfbUsers() throws Exception {
		new File(ftpRoot, "17wo").mkdirs();
		update(DB, "insert into TD_PERMISSION_CONTROL (userid, channel, type, result) values (?, 'spfb2', 2, '1')", phone);
		run("ftpUploadJob17wo");
		assertTrue(uploaded("17wo").contains(phone + "\r\n"));
	}

	@Test
	public void ftpUploadDqBackSendsTheElectronicChannelAnswers() throws Exception {
		new File(ftpRoot, "dqback").mkdirs();
		String id = "DQ" + phone;
		update(DB, "insert into TD_CHANNEL_FTP_ORDER (id, userid, channel, type, result, istimeout, ordertime)"
				+ " values (?, ?, '4', '2', '1', '1', to_date('20261201103000', 'yyyyMMddHH24miss'))", id, phone);
		update(DB, "insert into TD_CHANNEL_FTP_DQ (id, provincecode, nettypecode, orderid) values (?, '011', '02', ?)", id, "O" + phone);
		run("ftpUploadDqBack");
		String text = uploaded("dqback");
		assertTrue(text, text.contains("011|02|" + phone + "|O" + phone + "|20261201103000|1\r\n"));
	}

	/** Yesterday's type-1 order of {@code channel} is answered in the file of {@code dir}. */
	private void checkProvinceBack(String jobName, String channel, String dir, String suffix) throws Exception {
		new File(ftpRoot, dir).mkdirs();
		update(DB, "insert into TD_CHANNEL_FTP_ORDER (id, userid, channel, type, status, updatetype, squenceid, ordertime)"
				+ " values (?, ?, ?, '1', '0', '1', 'S1', trunc(sysdate - 1))", "P" + channel + phone, phone, channel);
		run(jobName);
		String text = uploaded(dir);
		assertTrue(text, text.contains(phone + ",1," + YESTERDAY + "000000,,1,S1\r\n"));
		assertTrue(new File(ftpRoot, dir).listFiles()[0].getName().endsWith(suffix));
	}

	@Test
	public void ftpUploadOfflineCqBackSendsChannelTwoOrders() throws Exception {
		checkProvinceBack("ftpUploadOfflineCqBack", "2", "cqback", "83.rsp");
	}

	@Test
	public void ftpUploadfjBackSendsChannelFiveOrders() throws Exception {
		checkProvinceBack("ftpUploadfjBack", "5", "fjback", "38.rsp");
	}

	@Test
	public void ftpUploadlnBackSendsChannelOneOrders() throws Exception {
		checkProvinceBack("ftpUploadlnBack", "1", "lnback", "91.rsp");
	}

	@Test
	public void ftpUploadMusicJobSendsRegistrationsAndOrdersOverSftp() throws Exception {
		update(NET3G152, "insert into NET3G.TB_SP_INFO (spid, cpid, vacproductid, price) select '1032', 'cpm', 'V1032', 10"
				+ " from dual where not exists (select 1 from NET3G.TB_SP_INFO where spid = '1032')");
		update(NET3G152, "insert into NET3G.TD_ORDER_RELATIONS (id, userid, spid, cpid, status, ordertime)"
				+ " values (?, ?, '1032', 'cpm', '0', trunc(sysdate - 1))", "M" + phone, phone);
		run("ftpUploadMusicJob");
		String date = YESTERDAY.substring(2);
		File reg = sftp.getRoot().resolve("CW/" + YESTERDAY + "/CDBCWDWAL02010A" + date + "1000000.000").toFile();
		String regs = bunzip(reg);
		String day = YESTERDAY.substring(0, 4) + "-" + YESTERDAY.substring(4, 6) + "-" + YESTERDAY.substring(6);
		assertTrue(regs, regs.contains("M" + phone + "\u0001" + phone + "\u0001 \u0001CW\u0001V1032" + "\u0001 ".repeat(4)
				+ "\u0001" + day + " 00:00:00"));
		assertEquals(DigestUtils.md5Hex(Files.readAllBytes(reg.toPath())),
				new String(Files.readAllBytes(new File(reg.getPath() + ".MD5").toPath()), StandardCharsets.US_ASCII));
		String orders = bunzip(sftp.getRoot().resolve("CW/" + YESTERDAY + "/CDBCWDWAL02011A" + date + "1000000.000").toFile());
		assertTrue(orders, orders.contains("M" + phone + "\u0001" + phone));
		assertTrue("the CQ file too, empty",
				sftp.getRoot().resolve("CQ/" + YESTERDAY + "/CDBCQDWAL02010A" + date + "1000000.000").toFile().exists());
	}

	@Test
	public void ftpUploadActiveJobGivesTheMusicJobYesterdaysActiveUsers() throws Exception {
		String cqPhone = phone.substring(0, 10) + "1";
		update(NET3G152, "insert into NET3G.TB_SP_INFO (spid, cpid, vacproductid) select '1032', 'cpm', 'V1032' from dual"
				+ " union all select '99134241', 'cpq', 'V99134241' from dual");
		update(NET3G152, "insert into vb_flowcp_config (cpid, flowcp) values ('cpm', 'flowm'), ('cpq', 'flowq')");
		update(NET3G152, "insert into NET3G.TD_ORDER_RELATIONS (userid, spid, cpid, status, ordertime)"
				+ " values (?, '1032', 'cpm', '0', sysdate - 30), (?, '99134241', 'cpq', '0', sysdate - 30)", phone, cqPhone);
		update(NET3G152, "insert into NET3G.TD_FLOW_CONSUME (id, userid, cpid, starttime, flow)"
				+ " values (?, ?, 'flowm', sysdate - 1, 100), (?, ?, 'flowq', sysdate - 1, 100)", "F" + phone, phone, "F" + cqPhone, cqPhone);
		run("ftpUploadActiveJob");
		scheduler.shutdown(true);
		scheduler = SchedulerMain.createScheduler();
		run("ftpUploadMusicJob");
		String file = "DWAL02009A" + YESTERDAY.substring(2) + "1000000.000";
		assertTrue(bunzip(sftp.getRoot().resolve("CW/" + YESTERDAY + "/CDBCW" + file).toFile()).contains("F" + phone + "\u0001" + phone + "\u0001 \u0001CW\u0001V1032"));
		assertTrue(bunzip(sftp.getRoot().resolve("CQ/" + YESTERDAY + "/CDBCQ" + file).toFile()).contains("F" + cqPhone + "\u0001" + cqPhone + "\u0001 \u0001CQ\u0001V99134241"));
	}

	/** Puts this run's ZT sheet (one PRM_Info row) in data/ftpup/zt and gives its name without .xlsx. */
	private String putZtSheet() throws Exception {
		File sheets = new File("data/ftpup/zt");
		sheets.mkdirs();
		String base = "CDBCWDWAL02001A261201" + phone;
		try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(new File(sheets, base + ".xlsx"))) {
			Row head = book.createSheet().createRow(0);
			head.createCell(0).setCellValue("PRM_Info_Id");
			head.createCell(1).setCellValue("PRM_Info_SP_Id");
			Row row = book.getSheetAt(0).createRow(1);
			row.createCell(0).setCellValue("I" + phone);
			row.createCell(1).setCellValue("SP1");
			book.write(out);
		}
		return base;
	}

	@Test
	public void ftpUploadZTJobSendsTheSheetsCompressed() throws Exception {
		String base = putZtSheet();
		run("ftpUploadZTJob");
		File sent = sftp.getRoot().resolve("CW/20261201/" + base).toFile();
		assertEquals("I" + phone + "\u0001SP1" + "\u0001 ".repeat(9) + System.lineSeparator(), bunzip(sent));
		assertTrue(new File(sent.getPath() + ".MD5").exists());
		assertFalse("the sheet is taken away", new File("data/ftpup/zt", base + ".xlsx").exists());
	}

	@Test
	public void ftpUploadZtHsJobMovesUserFilesToSftp() throws Exception {
		String name = "user_" + phone + "_12.txt";
		Files.write(new File(ftpRoot, name).toPath(), phone.getBytes(StandardCharsets.US_ASCII));
		run("ftpUploadZtHsJob");
		assertEquals(phone, new String(Files.readAllBytes(sftp.getRoot().resolve("CH_NEW/12/" + name)), StandardCharsets.US_ASCII));
		assertFalse(new File(ftpRoot, name).exists());
	}

	@Test
	public void ftpUploadZtHsBackWardJobMovesBackwardFilesToSftp() throws Exception {
		String name = "user_" + phone + "_34_1.txt";
		new File(ftpRoot, "backward").mkdirs();
		Files.write(new File(ftpRoot, "backward/" + name).toPath(), phone.getBytes(StandardCharsets.US_ASCII));
		run("ftpUploadZtHsBackWardJob");
		assertEquals(phone, new String(Files.readAllBytes(sftp.getRoot().resolve("CB/34/" + name)), StandardCharsets.US_ASCII));
		assertFalse(new File(ftpRoot, "backward/" + name).exists());
	}

	@Test
	public void query5GJobKeepsTheUsersOfBrand5G() throws Exception {
		HttpServer http = HttpStandIn.start(0);
		System.setProperty("qry5g.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/caporder/qry5g");
		try {
			update(NET3G152, "insert into NET3G.TD_ORDER_RELATIONS (userid, spid, status) values (?, '1032', '0')", phone);
			run("query5GJob");
			// the job hands the partitions to a thread pool and returns: wait for its rows
			for (int i = 0; i < 100 && count(NET3G152, "select count(*) from KCZX.TD_5G_TEMP where userid = ?", phone) == 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(1, count(NET3G152, "select count(*) from KCZX.TD_5G_TEMP where userid = ?", phone));
		} finally {
			http.stop(0);
			System.clearProperty("qry5g.url");
		}
	}

	@Test
	public void ftpUploadZTJobKeepsTheSheetWhenTheUploadFails() throws Exception {
		String base = putZtSheet();
		// a plain file where the folder CW should be: the upload cannot get there
		Files.write(sftp.getRoot().resolve("CW"), new byte[0]);
		run("ftpUploadZTJob");
		assertTrue("the sheet stays for the next run", new File("data/ftpup/zt", base + ".xlsx").exists());
	}
}
