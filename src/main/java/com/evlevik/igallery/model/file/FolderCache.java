/*
 * Holds one constant path, built from the external storage root when the class loads.
 */
package com.evlevik.igallery.model.file;

import android.os.Environment;

public class FolderCache {

	/** 缩略图磁盘缓存目录 */
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.gallery/cache";
}
