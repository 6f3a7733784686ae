/*
 * Each test writes remote or local files named with today's or yesterday's date and a random
 * phone, runs one job once through scheduleAll and runNow, then checks files and net3g152 rows.
 * setUp clears the three active-client tables and writes configs aimed at the test SFTP server;
 * tearDown closes it, restores apppath and removes the config copies.
 */
package com.meltano.process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.frameworkset.util.FileUtil;
import com.meltano.stubs.SftpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The active-client jobs (job.activeClient) and DownloadViplogJob, each run through its seeded
 * TB_QUARTZ_FTPJOB row against the SFTP stand-in and the net3g152 tables. Their settings files get a
 * test copy in test-classes/config (first on the class path) with the stand-in's port; the local
 * folders of the active-client jobs lie under bboss's FileUtil.apppath, set here to this test's folder.
 */
public class ActiveClientViplogJobsTest extends SchedulerTestSupport {

	private static final String DB = "net3g152";
	private static final File CONFIG = new File("test-classes/config");

	private File work;
	private SftpStandIn sftp;
	private String phone;
	private String appPath;

	@Before
	public void setUp() throws Exception {
		work = new File("activeclient-test").getAbsoluteFile();
		deleteTree(work);
		// Serves files from work/sftp with user and password "logs"; its port is read back through
		// getPort for the config copies.
		sftp = new SftpStandIn(new File(work, "sftp"), 0, "logs", "logs");
		// Read by the SFTP clients as their known_hosts file, so strict host-key checking accepts
		// this server.
		System.setProperty("sftp.known_hosts", sftp.knownHostsFile().toString());
		pointAtStandIn("activeclient/activeClientFtp.properties", "port");
		// The viplog settings name the port under port0 rather than port.
		pointAtStandIn("viplog.properties", "port0");
		// Saved so tearDown can put back the value other tests expect.
		appPath = FileUtil.apppath;
		FileUtil.apppath = work.getPath();
		// Emptied so each count of exactly 1 comes from this run alone.
		for (String table : new String[] { "TD_ACTIVECLIENT_FTP_REC", "TD_ACTIVECLIENT_REC", "TD_ACTIVECLIENT_COLL_REC" }) {
			update(DB, "delete from " + table);
		}
		// Eight zero-padded digits keep names unique across runs: 42 gives "18600000042".
		phone = "186" + String.format("%08d", new Random().nextInt(100000000));
	}

	@After
	public void tearDown() throws Exception {
		sftp.close();
		FileUtil.apppath = appPath;
		// Removing the copies lets later tests load the shipped settings again.
		deleteTree(CONFIG);
	}

	/** The shipped settings file with {@code key} set to the stand-in's port. */
	private void pointAtStandIn(String name, String key) throws Exception {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(new File("classes/config/" + name).toPath())) {
			p.load(in);
		}
		p.setProperty(key, String.valueOf(sftp.getPort()));
		// A file with localpath gets it redirected to work/viplog, where
		// downloadViplogJobLoadsYesterdaysLog looks for the fetched log.
		if (p.containsKey("localpath")) {
			p.setProperty("localpath", new File(work, "viplog").getPath() + "/");
		}
		File f = new File(CONFIG, name);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}

	private void run(String jobName) throws Exception {
		// Jobs must be scheduled before runNow can find their key.
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, jobName));
	}

	private static File write(Path path, String content) throws Exception {
		File f = path.toFile();
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Offset 0 is today and -1 yesterday, both as yyyyMMdd.
	 */
	private static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	@Test
	public void activeClientFileDownJobFetchesTheFiles() throws Exception {
		String name = day(0) + "_HSVIP_1_" + phone + ".txt";
		File remote = write(sftp.getRoot().resolve("HStest/activeclient/" + name), "x\n");
		sftp.getRoot().resolve("BYtest/activeclient").toFile().mkdirs();
		new File(work, "activeclient/down").mkdirs();
		run("activeClientFileDownJob");
		assertTrue(new File(work, "activeclient/down/" + name).exists());
		// The job removes each file it fetched from the server.
		assertFalse(remote.exists());
		assertEquals(1, count(DB, "select count(*) from TD_ACTIVECLIENT_FTP_REC where filename = ? and type = 'HSVIP'", name));
	}

	@Test
	public void activeClientFileParseJobLoadsAndTalliesTheFiles() throws Exception {
		String other = "186" + String.format("%08d", new Random().nextInt(100000000));
		// Cleared first so the prefix maps to exactly one row, 广东/深圳.
		update(DB, "delete from TB_CALLER_AREACODE where callerhead = ?", other.substring(0, 7));
		update(DB, "insert into TB_CALLER_AREACODE (callerhead, province, area) values (?, '广东', '深圳')",
				other.substring(0, 7));
		String name = day(0) + "_HSVIP_1_" + phone + ".txt";
		// Three lines, two valid and one malformed, give datacount 3, collcount 3 and dbcount 2.
		write(new File(work, "activeclient/down/" + name).toPath(), day(0) + "103000|" + phone + "|北京|北京|1167|SP|VIP\n"
				+ day(0) + "103500|" + other + "|||1167|SP|VIP\nbad line\n");
		run("activeClientFileParseJob");
		assertEquals(1, count(DB, "select count(*) from TD_ACTIVECLIENT_REC where userid = ? and province = '北京'"
				+ " and activetype = '2' and activesrc = 'HSVIP' and activeday = ? and ftpfilename = ?", phone, day(0), name));
		// The second line has empty province and area, so they are filled from TB_CALLER_AREACODE
		// by the first 7 digits.
		assertEquals("area from the phone's prefix", 1, count(DB,
				"select count(*) from TD_ACTIVECLIENT_REC where userid = ? and province = '广东' and area = '深圳'", other));
		assertEquals(1, count(DB, "select count(*) from TD_ACTIVECLIENT_FTP_REC where filename = ? and hasparse = '0'"
				+ " and datacount = 3", name));
		assertEquals(1, count(DB, "select count(*) from TD_ACTIVECLIENT_COLL_REC where colltype = 'HSVIP' and collday = ?"
				+ " and collstatus = '0' and collcount = 3 and dbcount = 2", day(0)));
		// A parsed file moves from down to bak.
		assertTrue(new File(work, "activeclient/bak/" + name).exists());
		assertFalse(new File(work, "activeclient/down/" + name).exists());
	}

	@Test
	public void downloadViplogJobLoadsYesterdaysLog() throws Exception {
		// The job takes the log named with yesterday's date.
		String name = "tencentVip.log." + day(-1) + "." + phone;
		write(sftp.getRoot().resolve("viplog/" + name), "[INFO] 10:00:00 -unionUserid=U" + phone + "|userid="
				+ phone + "|unionqq=Q1234567|qq=10001|timestamp=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ "|sign=ab12|reponsecode=0|reponseinfo=ok|cdkey=CDK" + phone + "|cdkeyStatus=1\n");
		run("downloadViplogJob");
		assertEquals(1, count(DB, "select count(*) from TL_TENCENT_VIPCASH where userid = ? and unionuserid = ?"
				+ " and qq = '10001' and reponsecode = '0' and cdkey = ? and cdkeystatus = '1' and filename = ?",
				phone, "U" + phone, "CDK" + phone, name));
		assertTrue(new File(work, "viplog/" + name).exists());
	}

	@Test
	public void activeClientFileDownJobGoesOnAfterAFileAlreadyFetched() throws Exception {
		String old = day(0) + "_PO_1_" + phone + ".txt";
		String name = day(0) + "_HSVIP_1_" + phone + ".txt";
		// The existing record makes old a repeat; it must still be removed remotely without
		// stopping the fetch of the next file.
		update(DB, "insert into TD_ACTIVECLIENT_FTP_REC (id, filename, type, inserttime) values (?, ?, 'PO', sysdate)", "O" + phone, old);
		File dup = write(sftp.getRoot().resolve("BYtest/activeclient/" + old), "x\n");
		write(sftp.getRoot().resolve("HStest/activeclient/" + name), "x\n");
		new File(work, "activeclient/down").mkdirs();
		run("activeClientFileDownJob");
		assertFalse(dup.exists());
		assertTrue("the later file is fetched too", new File(work, "activeclient/down/" + name).exists());
	}

	@Test
	public void downloadViplogJobSkipsAShortLine() throws Exception {
		// Clears earlier rows so a count of 0 reflects this run only.
		update(DB, "delete from TL_TENCENT_VIPCASH where filename is null");
		String name = "tencentVip.log." + day(-1) + "." + phone;
		// A line holding only unionUserid and userid is too short and must insert nothing.
		write(sftp.getRoot().resolve("viplog/" + name), "[INFO] 10:00:00 -unionUserid=U" + phone + "|userid=" + phone + "\n");
		run("downloadViplogJob");
		assertEquals(0, count(DB, "select count(*) from TL_TENCENT_VIPCASH where filename is null"));
	}
}
