/*
 * Holds decoded bitmaps in memory under string keys, bounded by the total bytes of bitmaps rather
 * than by entry count. The constructor sizes the cache from the device's per-app memory class and
 * builds it. add, get and remove then work on that one LruCache, while removeKeyBySuffix and
 * clearMemCache drop entries in bulk.
 */
package com.evlevik.igallery.model.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ImageCache {

	private LruCache<String, Bitmap> mLruCache;

	public ImageCache(Context context) {
		int maxMemory = 1024 * 1024 * ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// A sixteenth of the memory class, raised to at least 2 MB on the next line. A 64 MB class
		// gives 4 MB, and a 16 MB class gives 1 MB, which is raised to 2 MB.
		maxMemory = Math.round(0.0625f * maxMemory);
		int allocSize = Math.max(2097152, maxMemory);
		createLruCache(allocSize); 
	}

	// 添加
	public synchronized void add(String key, Bitmap value) {
		if (key != null && value != null)
			mLruCache.put(key, value);
	}

	// 获取
	public final Bitmap get(String key) {
		Bitmap bitmap = null;
		if (key == null)
			return null;
		if (mLruCache != null) {
			bitmap = mLruCache.get(key);
			if (bitmap != null)
				return bitmap;
		}
		return bitmap;
	}

	public void remove(String key) {
		if (mLruCache != null) {
			mLruCache.remove(key);
		}
	}

	// 清除内存
	public void clearMemCache() {

		if (mLruCache != null) {
			mLruCache.evictAll();
		}
		System.gc();
	}
	
	private void createLruCache(int allocSize){
		mLruCache = new LruCache<String, Bitmap>(allocSize) {
			
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed in bytes, so the budget from the constructor is a byte
				// limit.
				return value.getByteCount();
			}
		};
	}
	
	public void removeKeyBySuffix(String suffix){
		Map<String, Bitmap> map = mLruCache.snapshot();
		Set<String> keys = map.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			if(key.endsWith(suffix)){
				Bitmap bm = map.get(key);
				if(bm != null){
					bm.recycle();
					mLruCache.remove(key);
				}
			}
		}
		
	}
	
}
