/*
 * Quartz job whose execute delegates the whole upload to a no-argument FtpUploadZTService. main is
 * a standalone routine that writes an MD5 file for each file in a fixed directory and
 * bzip-compresses it with BZipUtils. The two paths share no code.
 */
package com.meltano.process.job.ftpUpload;

import com.meltano.process.exception.BusinessException;
import com.meltano.process.service.ftpService.FtpUploadZTService;
import com.meltano.process.util.BZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.apache.commons.codec.digest.DigestUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 上传文件到FTP服务器中
 *
 */

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FtpUploadZTJob implements Job {


    /**
     * Only BusinessException is caught and printed. Any other exception from upload reaches
     * Quartz.
     */
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // Built with no arguments on each run, so any settings are obtained inside the service.
        FtpUploadZTService ftpUploadZTService = new FtpUploadZTService();
        try {
            //上传文件
            ftpUploadZTService.upload();
        }catch (BusinessException e){
            e.printStackTrace();
        }
    }

    /**
     * For each file in filePath it writes an MD5 hex digest and then a compressed copy into
     * zipPath. Both outputs use the file name without its extension, for example a.txt gives
     * E:\Temp\a.MD5 plus the compressed output named from E:\Temp\a.
     */
    public static void main(String[] args) throws Exception{
        String filePath = "E:\\Temp\\zt\\";
        String zipPath = "E:\\Temp\\";
        File fileDir = new File(filePath);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        // If mkdirs just created the directory, it is empty and the loop does nothing.
        File[] files = fileDir.listFiles();
        for (File file : files){
            //计算Md5指纹
            String md5Hex;
            // The digest is computed from a stream, so the file is not loaded whole into memory.
            // The stream closes before the file is compressed.
            try (FileInputStream in = new FileInputStream(file)) {
                md5Hex = DigestUtils.md5Hex(in);
            }
            //MD5文件写入
            FileWriter fileWriter = new FileWriter(new File( zipPath + file.getName().substring(0,file.getName().lastIndexOf(".") )+".MD5"));
            fileWriter.write(md5Hex);
            fileWriter.close();
            //BZip压缩
            BZipUtils.compress(file,zipPath + file.getName().substring(0,file.getName().lastIndexOf(".")),true);
        }
    }
}
