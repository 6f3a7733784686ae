/*
 * Each test uses a fresh work folder with two log files: a local one holding two JSON lines and
 * one line that is not JSON, and a remote one on the SftpStandIn server holding one JSON line.
 * Every line carries a random tag, so counts ignore rows left in the H2 files by earlier runs.
 * setUp also replaces the job's TB_LOG_JOB row. Its filepath joins entries with commas: a local
 * glob, and a remote entry of user|password|host:port|glob. Each test schedules all jobs, fires
 * this one by key, and checks rows by tag.
 */
package com.meltano.process;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltano.stubs.SftpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A tb_log_job row scheduled as LogJob loads JSON log lines from a local file and from a file
 * fetched over SFTP (the stand-in) into its table; an unparsable line goes to tl_error_log;
 * the remote file is deleted and the local one moved to the backup folder.
 */
public class LogJobSchedulingTest extends SchedulerTestSupport {

	private static final String DB = "wo-video";
	private static final String JOB = "testLogJob";

	private SftpStandIn sftp;
	private File localDir;
	/**
	 * Random per run; every count below filters on it as the content column.
	 */
	private String tag;

	@Before
	public void setUp() throws Exception {
		File work = new File("logjob-test").getAbsoluteFile();
		deleteTree(work);
		localDir = new File(work, "local");
		localDir.mkdirs();
		sftp = new SftpStandIn(new File(work, "sftp"), 0, "logs", "logs");
		System.setProperty("sftp.known_hosts", sftp.knownHostsFile().toString());
		// The backup folder checked in the first test lies under this directory.
		System.setProperty("logjob.dir", new File(work, "logjob").getPath());

		tag = UUID.randomUUID().toString();
		Files.write(new File(localDir, "Action.log.1").toPath(), (
				"[2024/01/02 10:00:00,123] - {\"userid\":\"13800000001\",\"action\":\"order\",\"content\":\"" + tag + "\"}\n"
				+ "this line is not JSON " + tag + "\n"
				+ "[2024/01/02 10:00:01,456] - {\"userid\":\"13800000002\",\"action\":\"cancel\",\"content\":\"" + tag + "\"}\n")
				.getBytes(StandardCharsets.UTF_8));
		File remoteDir = sftp.getRoot().resolve("logs").toFile();
		remoteDir.mkdirs();
		Files.write(new File(remoteDir, "Action.log.2").toPath(),
				("[2024/01/02 11:00:00,000] - {\"userid\":\"13800000003\",\"action\":\"order\",\"content\":\"" + tag + "\"}\n")
						.getBytes(StandardCharsets.UTF_8));

		// Deleting first keeps a single row under the job name across runs; the 03:00 cron never
		// fires during a test, so only runNow starts the job.
		update(DB, "delete from TB_LOG_JOB where name = ?", JOB);
		update(DB, "insert into TB_LOG_JOB (name, cronexpression, loghandler, filepath, tablename, dbname, status)"
				+ " values (?, ?, ?, ?, ?, ?, 0)", JOB, "0 0 3 * * ?", "com.meltano.process.logs.JsonLogHandler",
				localDir.getPath() + "/Action.log.*,logs|logs|127.0.0.1:" + sftp.getPort() + "|/logs/Action.log.*",
				"TL_HANDLER_LOG", DB);
	}

	@After
	public void tearDown() throws Exception {
		if (sftp != null) {
			sftp.close();
		}
	}

	@Test
	public void localAndRemoteLogLinesGoIntoTheirTable() throws Exception {
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.LOGJOB_GROUP, JOB));

		// 3 rows: the two JSON lines of Action.log.1 plus the one remote line; the plain-text line
		// is not among them.
		assertEquals(3, count(DB, "select count(*) from TL_HANDLER_LOG where content = ?", tag));
		// The line's bracketed time 10:00:01,456 is expected as inserttime to the second, and
		// filename holds the bare file name without the folder.
		assertEquals(1, count(DB, "select count(*) from TL_HANDLER_LOG where content = ? and userid = '13800000002'"
				+ " and action = 'cancel' and filename = 'Action.log.1'"
				+ " and to_char(inserttime, 'yyyy-mm-dd hh24:mi:ss') = '2024-01-02 10:00:01'", tag));
		assertEquals(1, count(DB, "select count(*) from TL_HANDLER_LOG where content = ? and userid = '13800000003'", tag));
		assertEquals(1, count(DB, "select count(*) from tl_error_log where name = ? and line = ?", JOB,
				"this line is not JSON " + tag));
		assertFalse("remote file deleted", sftp.getRoot().resolve("logs/Action.log.2").toFile().exists());
		assertFalse("local file moved away", new File(localDir, "Action.log.1").exists());
		assertTrue(new File(System.getProperty("logjob.dir"), "backupLog/" + JOB + "/Action.log.1").exists());
	}

	@Test
	public void aDoubledCommaInThePathsSkipsOnlyTheEmptyEntry() throws Exception {
		// A path of "/x/Action.log.*,logs|…" becomes "/x/Action.log.*,,logs|…", so splitting on
		// commas gives an empty middle entry; the remote line still arriving shows that the entry
		// after it is read.
		update(DB, "update TB_LOG_JOB set filepath = replace(filepath, ',', ',,') where name = ?", JOB);
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.LOGJOB_GROUP, JOB));

		assertEquals(1, count(DB, "select count(*) from TL_HANDLER_LOG where content = ? and userid = '13800000003'", tag));
	}
}
