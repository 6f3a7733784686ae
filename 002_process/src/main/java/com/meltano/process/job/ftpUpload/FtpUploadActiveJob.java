package com.meltano.process.job.ftpUpload;

import com.meltano.process.bean.ftpBean.MusicActiveBean;
import com.meltano.process.dao.ftpDao.FtbUploadMusicDao;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Yesterday's active users of the music upload (CW and CQ), which FtbUploadMusicService.ftbUpload("3")
 * reads: the flows of the partition of TD_FLOW_CONSUME whose upper bound is today, joined with the
 * order relations of each partition of TD_ORDER_RELATIONS, for the spids of music.properties. It runs
 * before FtpUploadMusicJob.
 */
@DisallowConcurrentExecution
public class FtpUploadActiveJob implements Job {

	private static Logger logger = Logger.getLogger("kafkaMusic");

	public static List<MusicActiveBean> activeList;
	public static List<MusicActiveBean> cqActiveList;

	@Override
	public void execute(JobExecutionContext jobExecutionContext) {
		Properties pr = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/config/music.properties")) {
			pr.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		FtbUploadMusicDao dao = FtbUploadMusicDao.getInstance();
		String name = dao.getAno(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		List<MusicActiveBean> cwList = new ArrayList<MusicActiveBean>();
		List<MusicActiveBean> cqList = new ArrayList<MusicActiveBean>();
		for (String parName : dao.findOrderPar()) {
			cwList.addAll(dao.findActiveList(name, pr.getProperty("cwspid"), parName));
			cqList.addAll(dao.findActiveCqList(name, pr.getProperty("cqspid"), parName));
		}
		activeList = cwList;
		cqActiveList = cqList;
		logger.info("流量分区名===" + name + "活跃信息表CW查询出的数据量:" + cwList.size() + "活跃信息表CQ查询出的数据量:" + cqList.size());
	}
}
