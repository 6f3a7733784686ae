package com.meltano.process.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the active-client jobs.
 */
public class FileUtil {

	/**
	 * Moves a file into a folder (created when missing), replacing a file of the same name there.
	 */
	public static void move(File file, String dir) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		Files.move(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
