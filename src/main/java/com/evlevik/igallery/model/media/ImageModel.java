/*
 * Loads every image and video row from the media store into entities sorted newest first, and
 * creates album folders under DCIM, remembering them so the ones still empty can be removed later.
 */
package com.evlevik.igallery.model.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.commen.entity.ImageEntity;
import com.prisario.commen.entity.ParentEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the media store and manages the album folders under DCIM.
 */
public class ImageModel {

	// 图片和视频共用前8列，图片多一列旋转角度
	private static final String[] PROJECTION = { MediaStore.MediaColumns._ID,
			MediaStore.MediaColumns.DATA, "bucket_id", "bucket_display_name",
			"datetaken", MediaStore.MediaColumns.MIME_TYPE, "latitude",
			"longitude", "orientation" };

	// 新建的相册，clearExtraAlbums时删除仍为空的
	private static final ArrayList<File> sNewAlbums = new ArrayList<File>();

	public static boolean exists(String name) {
		return getAlbumFile(name).exists();
	}

	public static File getAlbumFile(String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM), name);
	}

	public static boolean newFolder(String name) {
		File folder = getAlbumFile(name);
		// mkdirs returns false if the folder already exists, so only folders made here are tracked
		// for cleanup.
		if (!folder.mkdirs()) {
			return false;
		}
		sNewAlbums.add(folder);
		return true;
	}

	public static void clearExtraAlbums() {
		for (File folder : sNewAlbums) {
			// list() returns null when the path is not a readable directory; such folders are
			// skipped but still dropped from the list below.
			String[] files = folder.list();
			if (files != null && files.length == 0) {
				folder.delete();
			}
		}
		sNewAlbums.clear();
	}

	/** 全部图片和视频，最新的在前 */
	public static ArrayList<ParentEntity> queryAll(Context context) {
		ArrayList<ParentEntity> list = new ArrayList<ParentEntity>();
		query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, list);
		query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, list);
		sort(list);
		return list;
	}

	public static void sort(List<ParentEntity> list) {
		Collections.sort(list, new Comparator<ParentEntity>() {
			@Override
			public int compare(ParentEntity lhs, ParentEntity rhs) {
				// Reversed operands sort in descending order: dates 100 and 200 put 200 first. The
				// sort is stable, so equal dates keep images ahead of videos.
				return Long.valueOf(rhs.getDateTaken()).compareTo(lhs.getDateTaken());
			}
		});
	}

	private static void query(Context context, Uri uri, boolean image, ArrayList<ParentEntity> list) {
		// Videos query every column but the last, so orientation must stay at the end and the
		// cursor indices below must follow PROJECTION's order.
		String[] projection = image ? PROJECTION : Arrays.copyOf(PROJECTION, PROJECTION.length - 1);
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		// A null cursor adds nothing.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				ParentEntity pe;
				if (image) {
					ImageEntity ie = new ImageEntity();
					ie.setOrientation(cursor.getInt(8));
					pe = ie;
				} else {
					pe = new ParentEntity();
				}
				pe.setId(cursor.getInt(0));
				pe.setData(cursor.getString(1));
				pe.setBucketId(cursor.getInt(2));
				pe.setBucketName(cursor.getString(3));
				pe.setDateTaken(cursor.getLong(4));
				pe.setMimeType(cursor.getString(5));
				pe.setLocation(cursor.getDouble(6), cursor.getDouble(7));
				list.add(pe);
			}
		} finally {
			cursor.close();
		}
	}
}
