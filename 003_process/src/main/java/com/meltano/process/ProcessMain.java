/*
 * Starts the Spring context from applicationContext.xml, then logs what is set to run: each Quartz
 * trigger with its job and next fire time, and each task that Spring's @Scheduled support holds.
 * main returns once this logging is done, and the threads the context started carry on the work.
 */
package com.meltano.process;

import org.apache.log4j.Logger;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.scheduling.config.ScheduledTaskHolder;

/**
 * 003_process启动入口：加载applicationContext.xml，列出各job的触发器后由调度线程常驻运行
 */
public class ProcessMain {

	private static Logger logger = Logger.getLogger(ProcessMain.class);

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		// Makes the context close when the JVM exits, so the scheduler and other beans get their
		// destroy callbacks.
		context.registerShutdownHook();
		Scheduler scheduler = context.getBean(Scheduler.class);
		// anyTriggerGroup covers every group, so triggers outside the default group are listed
		// too.
		for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.anyTriggerGroup())) {
			Trigger trigger = scheduler.getTrigger(key);
			// getNextFireTime is null for a trigger that will not fire again, and it is then
			// logged as "null".
			logger.info("触发器 " + key.getName() + " -> " + trigger.getJobKey().getName() + "，下次执行：" + trigger.getNextFireTime());
		}
		for (ScheduledTaskHolder holder : context.getBeansOfType(ScheduledTaskHolder.class).values()) {
			holder.getScheduledTasks().forEach(task -> logger.info("@Scheduled " + task));
		}
	}
}
