/*
 * Reads FTP connection settings and two directory paths from the classpath resource
 * /config/localAddress.properties, then uploads each entry of the local directory twice. The first
 * copy goes under a remote folder named by the file name's prefix, the second under
 * vs_jituan/down/. A new FtpUtil connection is opened and closed for each file, and an FTP error
 * for one file is printed before the loop moves on to the next.
 */
package com.meltano.process;

import com.meltano.process.util.FtpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
*
* 将本地目录下的省公司月数据文件上传到远程地址 {remotepath}{省份}/down/ 及 {remotepath}vs_jituan/down/
*
*/
public class ProvinceMonthDataUpload {

    public static void main(String [] args){
        Properties pr=new Properties();
        InputStream in=ProvinceMonthDataUpload.class.getResourceAsStream("/config/localAddress.properties");
        try {
            pr.load(in);
            String ip=pr.getProperty("ip");
            String port=pr.getProperty("port");
            String userName=pr.getProperty("username");
            String pwd=pr.getProperty("pwd");
            String localPath=pr.getProperty("localpath");
            String remotePath=pr.getProperty("remotepath");

            File file = new File(localPath);

            for(File f : file.listFiles()){
                String filename = f.getName();
                // The prefix is everything before the first '6', so "hb6001.txt" gives "hb" and
                // goes to {remotepath}hb/down/; a name with no '6' makes indexOf return -1 and
                // substring throw.
                String fl = filename.substring(0, filename.indexOf("6"));
                // The name is appended directly, so localpath must end with a path separator.
                String path=localPath+filename;
            File fis=new File(path);
            FtpUtil ftp=new FtpUtil();
            try {
                ftp.connect(ip,Integer.parseInt(port),userName, pwd);
                ftp.ls(remotePath);
                ftp.upload(fis, remotePath+fl+"/down/",filename);
                ftp.upload(fis, remotePath+"vs_jituan/down/",filename);
                ftp.disconnect();
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

            }


        }catch (IOException e) {

            e.printStackTrace();
        }


    }
}
