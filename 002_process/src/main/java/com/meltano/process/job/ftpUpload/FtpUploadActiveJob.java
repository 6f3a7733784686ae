package com.meltano.process.job.ftpUpload;

import com.meltano.process.bean.ftpBean.MusicActiveBean;

import java.util.List;

/**
 * Yesterday's active users of the music upload (CW and CQ), which FtbUploadMusicService.ftbUpload("3")
 * reads.
 */
public class FtpUploadActiveJob {

	public static List<MusicActiveBean> activeList;
	public static List<MusicActiveBean> cqActiveList;
}
