package com.meltano.process;

import com.frameworkset.util.FileUtil;

import com.meltano.process.bean.QuartzJobBean;
import com.meltano.process.bean.SQLJobBean;
import com.meltano.process.bean.log.LogJobBean;
import com.meltano.process.dao.QuartzJobDao;
import com.meltano.process.dao.SQLJobDao;
import com.meltano.process.dao.common.LogJobDao;
import com.meltano.process.job.LogJob;
import com.meltano.process.job.SQLJob;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Start of 002_process: one Quartz scheduler holding every enabled job of the tables
 * TB_QUARTZ_FTPJOB (each row's jobclass on its cronexpression), TB_SQL_JOB (SQLJob with the row's
 * SQLJobBean under "data") and tb_log_job (LogJob with the row's LogJobBean under "data"), all read
 * from the bboss pool wo-video once, at start. A row whose class can't be loaded or whose cron is
 * bad is logged and skipped; the others are still scheduled.
 * <p>
 * Job keys are the row's name in the groups {@link #FTPJOB_GROUP}, {@link #SQLJOB_GROUP} and
 * {@link #LOGJOB_GROUP}.
 */
public class SchedulerMain {

	private static Logger logger = Logger.getLogger(SchedulerMain.class);

	public static final String FTPJOB_GROUP = "TB_QUARTZ_FTPJOB";
	public static final String SQLJOB_GROUP = "TB_SQL_JOB";
	public static final String LOGJOB_GROUP = "TB_LOG_JOB";
	/** Job data key under which SQLJob and LogJob read their row. */
	public static final String DATA_KEY = "data";

	/** A scheduler in memory (RAMJobStore), not started. */
	public static Scheduler createScheduler() throws SchedulerException {
		Properties props = new Properties();
		props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "process-002");
		props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		props.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
		props.setProperty("org.quartz.threadPool.threadCount", System.getProperty("quartz.threads", "10"));
		props.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
		return new StdSchedulerFactory(props).getScheduler();
	}

	/**
	 * Schedules every enabled row of the three tables on {@code scheduler}; returns how many jobs
	 * were scheduled.
	 */
	public static int scheduleAll(Scheduler scheduler) {
		int count = 0;
		for (QuartzJobBean row : orEmpty(QuartzJobDao.getInstance().getAllJob())) {
			if (scheduleClassJob(scheduler, row)) {
				count++;
			}
		}
		for (SQLJobBean row : orEmpty(SQLJobDao.getInstance().queryAllJob())) {
			if (scheduleSqlJob(scheduler, row)) {
				count++;
			}
		}
		for (LogJobBean row : orEmpty(LogJobDao.getInstance().getLogJobs())) {
			if (scheduleLogJob(scheduler, row)) {
				count++;
			}
		}
		logger.info("已调度任务数：" + count);
		return count;
	}

	/** A TB_QUARTZ_FTPJOB row: its jobclass, which must be an org.quartz.Job. */
	public static boolean scheduleClassJob(Scheduler scheduler, QuartzJobBean row) {
		Class<? extends Job> jobClass;
		try {
			Class<?> clazz = Class.forName(row.getJobclass() == null ? "" : row.getJobclass().trim());
			if (!Job.class.isAssignableFrom(clazz)) {
				logger.error("跳过任务[" + FTPJOB_GROUP + "." + row.getName() + "]：" + row.getJobclass()
						+ " 不是 org.quartz.Job");
				return false;
			}
			jobClass = clazz.asSubclass(Job.class);
		} catch (ClassNotFoundException | LinkageError e) {
			logger.error("跳过任务[" + FTPJOB_GROUP + "." + row.getName() + "]：无法加载类 " + row.getJobclass(), e);
			return false;
		}
		return schedule(scheduler, FTPJOB_GROUP, row.getName(), jobClass, row.getCronexpression(), null);
	}

	/** A TB_SQL_JOB row: SQLJob with the row under "data". */
	public static boolean scheduleSqlJob(Scheduler scheduler, SQLJobBean row) {
		return schedule(scheduler, SQLJOB_GROUP, row.getName(), SQLJob.class, row.getCronexpression(), row);
	}

	/** A tb_log_job row: LogJob with the row under "data". */
	public static boolean scheduleLogJob(Scheduler scheduler, LogJobBean row) {
		return schedule(scheduler, LOGJOB_GROUP, row.getName(), LogJob.class, row.getCronexpression(), row);
	}

	private static boolean schedule(Scheduler scheduler, String group, String name, Class<? extends Job> jobClass,
			String cron, Object data) {
		String id = group + "." + name;
		if (name == null || name.trim().isEmpty()) {
			logger.error("跳过任务[" + id + "]：名称为空");
			return false;
		}
		CronScheduleBuilder schedule;
		try {
			schedule = CronScheduleBuilder.cronSchedule(cron == null ? "" : cron.trim());
		} catch (RuntimeException e) {
			logger.error("跳过任务[" + id + "]：Cron表达式无效 [" + cron + "]", e);
			return false;
		}
		JobDataMap dataMap = new JobDataMap();
		if (data != null) {
			dataMap.put(DATA_KEY, data);
		}
		JobDetail job = JobBuilder.newJob(jobClass).withIdentity(name, group).usingJobData(dataMap).build();
		CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(name, group).withSchedule(schedule).build();
		try {
			scheduler.scheduleJob(job, trigger);
		} catch (SchedulerException e) {
			// e.g. a second row of the same name, or a cron that never fires
			logger.error("跳过任务[" + id + "]：" + e.getMessage(), e);
			return false;
		}
		logger.info("已调度任务[" + id + "] " + jobClass.getName() + " cron[" + cron + "] 下次执行 "
				+ trigger.getNextFireTime());
		return true;
	}

	/** The key a row's job gets. */
	public static JobKey jobKey(String group, String name) {
		return new JobKey(name, group);
	}

	private static <T> List<T> orEmpty(List<T> list) {
		return list == null ? Collections.<T>emptyList() : list;
	}

	public static void main(String[] args) throws Exception {
		// The jobs keep their local folders under bboss's program folder, which bboss takes from
		// where its jar lies: the setting apppath (a system property) names it instead.
		FileUtil.apppath = System.getProperty("apppath", FileUtil.apppath);
		final Scheduler scheduler = createScheduler();
		try {
			scheduleAll(scheduler);
		} catch (Throwable e) {
			// e.g. the pools can't start; the scheduler's threads would otherwise keep an idle JVM up
			logger.fatal("process-002 启动失败", e);
			scheduler.shutdown(false);
			System.exit(1);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				scheduler.shutdown(true);
			} catch (SchedulerException e) {
				logger.error("停止调度失败", e);
			}
		}, "process-002-shutdown"));
		scheduler.start();
		logger.info("process-002 调度已启动");
	}
}
