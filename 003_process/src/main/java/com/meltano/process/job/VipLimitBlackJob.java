/*
 * Every half hour, passes one fixed user id, with fixed cpid and spid values, to
 * VipBlackService.intoBlack; all values are hard-coded, so each run sends the same request.
 */
package com.meltano.process.job;

import com.meltano.process.service.VipBlackService;

import java.util.ArrayList;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class VipLimitBlackJob {

	@Autowired
	VipBlackService vipBlackService;

	/**
	 * Six-field Spring cron: second 0 at minutes 0 and 30, giving two runs each hour.
	 */
	@Scheduled(cron = "0 0/30 * * * *")
	public void doProcess() throws Exception {
		String cpid = "tencent";
		String spid = "101";
		List<String> userids = new ArrayList<String>();
		userids.add("13000000000");
		vipBlackService.intoBlack(cpid, spid, userids);
	}
}
