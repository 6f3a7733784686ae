package com.meltano.process.job;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

/**
 * Runs a job of the context's scheduler as its trigger would.
 */
final class JobRuns {

	private JobRuns() {
	}

	/**
	 * Fires the job through the scheduler and waits (up to 90 seconds) until its run has ended.
	 */
	static void fire(Scheduler scheduler, String jobDetail) throws Exception {
		JobKey key = JobKey.jobKey(jobDetail);
		CountDownLatch done = new CountDownLatch(1);
		JobListenerSupport listener = new JobListenerSupport() {
			@Override
			public String getName() {
				return "wait-" + jobDetail;
			}

			@Override
			public void jobWasExecuted(JobExecutionContext ctx, org.quartz.JobExecutionException e) {
				done.countDown();
			}
		};
		scheduler.getListenerManager().addJobListener(listener, KeyMatcher.keyEquals(key));
		try {
			scheduler.triggerJob(key);
			assertTrue(jobDetail + " did not end", done.await(90, TimeUnit.SECONDS));
		} finally {
			scheduler.getListenerManager().removeJobListener(listener.getName());
		}
	}
}
