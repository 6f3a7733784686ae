/*
 * Maps a product code to a product id by reading /config/productCode.properties from the classpath
 * on every lookup, beside the separator and rule settings held per instance.
 */
package com.meltano.process.ftp;

import com.meltano.process.bean.ecbsyn.FtpContext;
import com.meltano.process.bean.ftpBean.FtpOrderBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class FtpFileParser {
	
	private String separator;
	
	private String rule;
	
	
	public List<FtpOrderBean> parse(File file, FtpContext context) {
		throw new Error("Unresolved compilation problem: \n\t'<>' operator is not allowed for source level below 1.7\n");
	}
	

	private FtpOrderBean parseLine(String line, String separator) {
		throw new Error("Unresolved compilation problem: \n\tMulti-catch parameters are not allowed for source level below 1.7\n");
	}
	
	private FtpOrderBean parseDqLine(String line, String separator) {
		throw new Error("Unresolved compilation problem: \n\tMulti-catch parameters are not allowed for source level below 1.7\n");
	}
	
	/**
	 * 读取配置文件，获取指定的产品id
	 * 
	 * @param productCode
	 * @return
	 */
	private String getCode(String productCode) {

		Properties pr = new Properties();

		// getResourceAsStream gives null when the file is absent from the classpath, and the
		// finally block closes the stream only when one was opened.
		InputStream in = getClass().getResourceAsStream("/config/productCode.properties");

		try {
			pr.load(in);

			// Null comes back both for a code with no entry and, further down, when reading the
			// file fails with an IOException.
			return pr.getProperty(productCode);
		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;

	}
	
}
