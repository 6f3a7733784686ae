package com.meltano.process;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltano.stubs.FtpStandIn;

import static org.junit.Assert.assertEquals;

/**
 * The seeded TB_QUARTZ_FTPJOB row ftpConnectTest runs com.meltano.process.Test, which logs in to
 * the FTP server of the settings test.ftp.* (here the FTP stand-in).
 */
public class FtpTestJobSchedulingTest extends SchedulerTestSupport {

	private FtpStandIn ftp;

	@Before
	public void setUp() throws Exception {
		ftp = new FtpStandIn(new File("ftp-test"), 0, "FTP_USER", "FTP_PASSWORD");
		System.setProperty("test.ftp.host", "127.0.0.1");
		System.setProperty("test.ftp.port", String.valueOf(ftp.getPort()));
	}

	@After
	public void tearDown() {
		if (ftp != null) {
			ftp.close();
		}
	}

	@Test
	public void seededJobLogsInToTheFtpServer() throws Exception {
		SchedulerMain.scheduleAll(scheduler);
		runNow(SchedulerMain.jobKey(SchedulerMain.FTPJOB_GROUP, "ftpConnectTest"));
		assertEquals(1, ftp.getLoginCount());
	}
}
