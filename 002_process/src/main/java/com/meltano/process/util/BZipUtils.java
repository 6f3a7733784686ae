package com.meltano.process.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * BZip2-compresses the files the upload jobs send.
 */
public class BZipUtils {

	/**
	 * Writes {@code file} compressed to {@code path}; with {@code delete} the file is removed once
	 * compressed.
	 */
	public static void compress(File file, String path, boolean delete) throws Exception {
		try (InputStream in = new FileInputStream(file);
				OutputStream out = new BZip2CompressorOutputStream(new FileOutputStream(path))) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
		if (delete) {
			file.delete();
		}
	}
}
