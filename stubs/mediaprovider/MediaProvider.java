// Stand-in for the device's media provider (authority "media", MediaStore images and video): SQLite, filled like the media scanner.
package mediaprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		// The database lives only in memory, so every row is lost with the process, unlike the
		// device's provider, which keeps its index on disk.
		mDb = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video" }) {
			mDb.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
					+ " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, orientation INTEGER,"
					+ " latitude REAL, longitude REAL, mime_type TEXT, _size INTEGER)");
		}
		scan(Environment.getExternalStorageDirectory());
		return true;
	}

	// 像设备的媒体扫描一样：递归登记图片和视频
	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scan(f);
				continue;
			}
			String name = f.getName().toLowerCase(Locale.US);
			String ext = name.substring(name.lastIndexOf('.') + 1);
			// Only these four extensions get rows, while the device's media scanner also indexes
			// types such as GIF or WebP.
			String mime = ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("png") ? "image/png"
					: ext.equals("mp4") ? "video/mp4" : ext.equals("3gp") ? "video/3gpp" : null;
			if (mime == null) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("_data", f.getAbsolutePath());
			values.put("mime_type", mime);
			values.put("_size", f.length());
			values.put("datetaken", f.lastModified());
			if (mime.startsWith("image")) {
				readExif(f, values);
				insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
	}

	private static void readExif(File f, ContentValues values) {
		try {
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			values.put("orientation", o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
			float[] latLong = new float[2];
			if (exif.getLatLong(latLong)) {
				values.put("latitude", latLong[0]);
				values.put("longitude", latLong[1]);
			}
			String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (date != null) {
				values.put("datetaken", new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime());
			}
		} catch (Exception e) {
			// 没有可读的 EXIF：保留文件时间
		}
	}

	private static String table(Uri uri) {
		// Any other second segment falls to the video table here, where the device's provider
		// rejects unknown URIs.
		return "images".equals(uri.getPathSegments().get(1)) ? "images" : "video";
	}

	// content://media/external/images/media/# 选中那一行
	private static boolean hasId(Uri uri) {
		return uri.getPathSegments().size() > 3;
	}

	private static String where(Uri uri, String selection) {
		if (!hasId(uri)) {
			return selection;
		}
		return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] args) {
		if (!hasId(uri)) {
			return args;
		}
		String[] all = new String[args == null ? 1 : args.length + 1];
		all[0] = uri.getLastPathSegment();
		if (args != null) {
			System.arraycopy(args, 0, all, 1, args.length);
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		File dir = new File(values.getAsString("_data")).getParentFile();
		row.put("bucket_id", dir.getAbsolutePath().toLowerCase().hashCode());
		row.put("bucket_display_name", dir.getName());
		return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, unlike the device's provider, which reports a MIME type.
		return null;
	}
}
