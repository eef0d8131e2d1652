/*
 * Runs a batch of file operations one by one on a background task and reports start, per-item
 * progress and a result to a listener. Each operation deletes an entry's file and media store row,
 * copies it into another folder and registers the copy (also deleting the original for a move), or
 * adds or removes its path in the stored collection set. init must be called with a context before
 * execute, since every step uses it. Batches go to the serial executor, so two batches never run
 * at the same time.
 */
package com.evlevik.igallery.model.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.prisario.commen.entity.ImageEntity;
import com.prisario.commen.entity.ParentEntity;
import com.prisario.commen.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;

/**
 * Runs FileOperations off the UI thread; the listener is called on the UI thread.
 */
public class FileModel {

	public interface OnOperationCompletedListener {
		void onOperationStarted();

		void onOperationProgress(float progress);

		void onOperationCompleted(OperationResult result);
	}

	private static FileModel instance = null;

	public static FileModel getInstance() {
		if (instance == null) {
			instance = new FileModel();
		}
		return instance;
	}

	private Context mContext;

	private FileModel() {
	}

	public void init(Context context) {
		mContext = context;
	}

	/**
	 * The list is read on the background thread, so the caller must not change it until
	 * onOperationCompleted. A failing operation does not stop the rest.
	 */
	public void execute(final ArrayList<FileOperation> list,
			final OnOperationCompletedListener listener) {
		new AsyncTask<Void, Float, OperationResult>() {

			@Override
			protected void onPreExecute() {
				listener.onOperationStarted();
			}

			@Override
			protected OperationResult doInBackground(Void... params) {
				OperationResult result = new OperationResult();
				int n = list.size();
				for (int i = 0; i < n; i++) {
					FileOperation op = list.get(i);
					if (doOperation(op)) {
						result.operations.add(op);
					} else {
						result.isSuccessed = false;
					}
					// Progress is a fraction after each item: with four items it goes 0.25, 0.5,
					// 0.75, 1.0. An empty list publishes nothing and completes with isSuccessed
					// still true.
					publishProgress((float) (i + 1) / n);
				}
				return result;
			}

			@Override
			protected void onProgressUpdate(Float... values) {
				listener.onOperationProgress(values[0]);
			}

			@Override
			protected void onPostExecute(OperationResult result) {
				listener.onOperationCompleted(result);
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	private boolean doOperation(FileOperation op) {
		switch (op.type) {
		case FileOperation.TYPE_DELETE:
			return delete(op.entity);
		case FileOperation.TYPE_COPY:
			// A move counts as done only if both the copy and deleting the original succeed; a
			// failed copy leaves the original untouched.
			return copy(op) && (!op.delete || delete(op.entity));
		case FileOperation.TYPE_COLLECTION:
			// Reads, changes and writes back the whole set, keyed by file path.
			Set<String> set = Util.getCollection(mContext);
			if (op.isCollected) {
				set.add(op.entity.getData());
			} else {
				set.remove(op.entity.getData());
			}
			Util.setCollection(mContext, set);
			return true;
		}
		// Any other type counts as failed.
		return false;
	}

	private static Uri getUri(ParentEntity pe) {
		return pe.isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	// 删除文件和它在媒体库中的记录
	private boolean delete(ParentEntity pe) {
		// The media store row is removed only after the file is gone, so a failed file delete
		// leaves both in place.
		if (!new File(pe.getData()).delete()) {
			return false;
		}
		mContext.getContentResolver().delete(getUri(pe), "_id=?",
				new String[] { String.valueOf(pe.getId()) });
		return true;
	}

	// 复制到目标文件夹并插入媒体库，成功后op.copy为新条目
	private boolean copy(FileOperation op) {
		ParentEntity pe = op.entity;
		File src = new File(pe.getData());
		File folder = new File(op.folderPath);
		File dst = new File(folder, src.getName());
		// The copy keeps the source file name and never overwrites an existing file.
		if (dst.exists()) {
			return false;
		}
		try {
			copyFile(src, dst);
		} catch (IOException e) {
			// A partly written file is removed, so a failed copy leaves no file behind.
			dst.delete();
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("_data", dst.getAbsolutePath());
		values.put("mime_type", pe.getMimeType());
		values.put("datetaken", pe.getDateTaken());
		values.put("latitude", pe.getLatitude());
		values.put("longitude", pe.getLongitude());
		ParentEntity copy;
		if (pe.isImage()) {
			ImageEntity ie = new ImageEntity();
			// Image entries are expected to be ImageEntity, as ImageModel.query builds them.
			ie.setOrientation(((ImageEntity) pe).getOrientation());
			values.put("orientation", ie.getOrientation());
			copy = ie;
		} else {
			copy = new ParentEntity();
		}
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = cr.insert(getUri(pe), values);
		if (uri == null) {
			dst.delete();
			return false;
		}
		copy.setId((int) ContentUris.parseId(uri));
		copy.setData(dst.getAbsolutePath());
		copy.setMimeType(pe.getMimeType());
		copy.setBucketId(op.bucketId);
		copy.setBucketName(folder.getName());
		copy.setDateTaken(pe.getDateTaken());
		copy.setLocation(pe.getLatitude(), pe.getLongitude());
		op.copy = copy;
		return true;
	}

	private static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
