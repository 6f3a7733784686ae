package com.meltano.process.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks the .gz files fetched from the transfer FTP server.
 */
public class GzUtil {

	/**
	 * Writes the unpacked content next to the .gz file, under its name without ".gz", and returns
	 * that path.
	 */
	public String doUncompressFile(String inFileName) throws Exception {
		String outFileName = inFileName.substring(0, inFileName.length() - ".gz".length());
		try (InputStream in = new GZIPInputStream(new FileInputStream(inFileName));
				OutputStream out = new FileOutputStream(outFileName)) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
		return outFileName;
	}
}
