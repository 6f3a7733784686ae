package com.meltano.process;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.listeners.JobListenerSupport;
import org.quartz.impl.matchers.KeyMatcher;

import com.frameworkset.common.poolman.PreparedDBUtil;

import static org.junit.Assert.assertTrue;

/**
 * Runs jobs the way the program does: SchedulerMain builds the scheduler and schedules the rows of
 * the H2 tables (target/data/, the tests' working directory); a test then fires one job at once
 * and waits for it to finish. The other jobs' cron triggers are paused so that they stay out of
 * the way.
 */
public abstract class SchedulerTestSupport {

	protected Scheduler scheduler;

	@Before
	public void createScheduler() throws Exception {
		scheduler = SchedulerMain.createScheduler();
	}

	@After
	public void shutdownScheduler() throws Exception {
		if (scheduler != null) {
			scheduler.shutdown(true);
		}
	}

	/** Starts the scheduler with every cron trigger paused, fires {@code key} once and waits. */
	protected void runNow(JobKey key) throws Exception {
		assertTrue("job not scheduled: " + key, scheduler.checkExists(key));
		final CountDownLatch done = new CountDownLatch(1);
		final JobExecutionException[] failure = new JobExecutionException[1];
		scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
			@Override
			public String getName() {
				return "wait-" + key;
			}

			@Override
			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				failure[0] = e;
				done.countDown();
			}
		}, KeyMatcher.keyEquals(key));
		scheduler.pauseAll();
		scheduler.start();
		scheduler.triggerJob(key);
		assertTrue("job did not finish: " + key, done.await(60, TimeUnit.SECONDS));
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	protected static void update(String dbname, String sql, Object... params) throws Exception {
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedUpdate(dbname, sql);
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Integer) {
				pdb.setInt(i + 1, (Integer) params[i]);
			} else {
				pdb.setString(i + 1, (String) params[i]);
			}
		}
		pdb.executePrepared();
	}

	protected static int count(String dbname, String sql, Object... params) throws Exception {
		PreparedDBUtil pdb = new PreparedDBUtil();
		pdb.preparedSelect(dbname, sql);
		for (int i = 0; i < params.length; i++) {
			pdb.setString(i + 1, (String) params[i]);
		}
		pdb.executePrepared();
		return pdb.getInt(0, 0);
	}

	/** Deletes the file or the folder with everything in it. */
	protected static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
