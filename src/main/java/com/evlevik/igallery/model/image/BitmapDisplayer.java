/*
 * Produces thumbnail bitmaps, taking video frames through ThumbnailUtils and decoding images
 * downsampled and rotated upright, and reads or writes them in a DiskLruCache under an MD5 key of
 * the request.
 */
package com.evlevik.igallery.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapDisplayer {

	public Bitmap display(Context context, ImageInfo info) {
		if ("video".equals(info.scheme)) {
			return ThumbnailUtils.createVideoThumbnail(info.path, info.size == ImageLoader.SIZE_MICRO
					? MediaStore.Images.Thumbnails.MICRO_KIND : MediaStore.Images.Thumbnails.MINI_KIND);
		}
		// 先读尺寸，按2的幂缩小到不小于 width x height
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(info.path, opts);
		// Example: a 4000x3000 photo requested at 500x375 doubles 1, 2, 4, 8 and stops because
		// 4000/16 is below 500, so it decodes at 500x375; both sides stay at least the requested
		// size.
		opts.inSampleSize = 1;
		while (opts.outWidth / (opts.inSampleSize * 2) >= info.width
				&& opts.outHeight / (opts.inSampleSize * 2) >= info.height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(info.path, opts);
		// Rotates by the stored orientation in degrees; the unrotated bitmap is no longer
		// referenced afterwards.
		if (bm != null && info.orientation != 0) {
			Matrix m = new Matrix();
			m.postRotate(info.orientation);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		}
		return bm;
	}

	/** DiskLruCache 的 key 只能是 [a-z0-9_-]：取 MD5 */
	static String cacheKey(ImageInfo info) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(info.toString().getBytes());
			// BigInteger with signum 1 keeps the value positive and %032x pads leading zeros, so
			// every key is 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public Bitmap displayFromFileCache(DiskLruCache cache, ImageInfo info) {
		if (cache == null) {
			return null;
		}
		try (DiskLruCache.Snapshot snapshot = cache.get(cacheKey(info))) {
			// Returns null when the key is absent, the stream does not decode or reading fails;
			// the snapshot is closed either way.
			return snapshot == null ? null : BitmapFactory.decodeStream(snapshot.getInputStream(0));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void saveToFileCache(DiskLruCache cache, Bitmap bm, ImageInfo info) {
		if (cache == null || bm == null) {
			return;
		}
		try {
			// 同一 key 正在写入时返回 null
			DiskLruCache.Editor editor = cache.edit(cacheKey(info));
			if (editor != null) {
				OutputStream out = editor.newOutputStream(0);
				// Writes stream 0, the same index the reader opens.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				editor.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
