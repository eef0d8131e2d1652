/*
 * Creates a directory and any missing parents when it does not exist yet; the mkdirs result is
 * ignored.
 */
package com.lb.library;

import java.io.File;

public class FileUtil {

	public static void createDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
