/*
 * Static helpers: one opens a video file in a viewer, one offers a chooser to share several
 * images. The rest read and write two settings in the private "gallery" preferences file: the main
 * screen's show type and the set of collected paths.
 */
package com.prisario.commen.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Util {

	private static final String PREFS_NAME = "gallery";
	private static final String KEY_SHOW_TYPE = "main_show_type";
	private static final String KEY_COLLECTION = "collection";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void getVideoFileIntent(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		context.startActivity(intent);
	}

	public static void sharePhoto(Context context, ArrayList<Uri> uris) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The chooser is given a null title, so the system uses its default.
		context.startActivity(Intent.createChooser(intent, null));
	}

	/** 主界面显示类型 0:时间 1:相册 2:地点 3:收藏 */
	public static int getMainShowTypeValue(Context context) {
		// When the key was never written, the default is 0.
		return getPreferences(context).getInt(KEY_SHOW_TYPE, 0);
	}

	public static void setMainShowTypeValue(Context context, int type) {
		// commit writes synchronously; its boolean result is ignored.
		getPreferences(context).edit().putInt(KEY_SHOW_TYPE, type).commit();
	}

	/** 收藏的文件路径 */
	public static Set<String> getCollection(Context context) {
		// The stored set is copied because SharedPreferences forbids modifying the set
		// getStringSet returns. When no set is stored, the result is an empty set.
		return new HashSet<String>(getPreferences(context).getStringSet(KEY_COLLECTION,
				new HashSet<String>()));
	}

	public static void setCollection(Context context, Set<String> paths) {
		// The caller's set is stored as given, and commit writes it before returning.
		getPreferences(context).edit().putStringSet(KEY_COLLECTION, paths).commit();
	}
}
