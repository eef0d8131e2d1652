/*
 * Loads thumbnails and full-screen bitmaps for gallery entries through two caches: memory first,
 * then a DiskLruCache on storage, and finally decoding by BitmapDisplayer. The single instance
 * must have init called first, which creates both caches and a five-thread pool. Asynchronous
 * loads run AsyncImageLoader on that pool and show the bitmap only if the ImageView's tag still
 * matches the request key. The ImageInfo string is the key at both levels, and onDestory stops the
 * pool before releasing the caches.
 */
package com.evlevik.igallery.model.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.prisario.commen.entity.ImageEntity;
import com.prisario.commen.entity.ParentEntity;
import com.prisario.commen.util.ScreenUtil;
import com.evlevik.igallery.model.file.FolderCache;
import com.jakewharton.disklrucache.DiskLruCache;
import com.lb.library.FileUtil;

import image.photoedit.photogallery.R;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
	public static final int SIZE_MICRO = 0;
	public static final int SIZE_MINI = 1;
	public static final int SIZE_NORMAL = 2;

	private static ImageLoader instance = null;

	/**
	 * Created on the first call; the instance holds no caches or pool until init runs.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageCache mMemoryCache;
	private DiskLruCache mDiskLruCache;
	private ExecutorService mExecutor;
	private int mScreenWidth;
	private int mScreenHeight;

	private ImageLoader() {
	}

	private Context context;

	public void init(Context context) {
		this.context = context;
		mMemoryCache = new ImageCache(context);
		mExecutor = Executors.newFixedThreadPool(5);
		mScreenWidth = ScreenUtil.getWindowsW(context);
		mScreenHeight = ScreenUtil.getWindowsH(context);
		try {
			
			File dir = new File(FolderCache.CACHE_DIR);
			FileUtil.createDir(dir);
			// The installed version code ties the disk cache to this app version. Each entry holds
			// one value and the cache is capped at 100 MB. If opening fails, the field stays null.
			mDiskLruCache = DiskLruCache.open(dir, this.getAppVersion(context), 1, 100 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 1;
	}

	public void loadImage(ImageView imageview, ParentEntity pe, int size) {
		if (pe.isImage()) {
			loadImage(imageview, createImageInfo(pe, size), R.drawable.gridview_item_default);
		} else {
			loadImage(imageview, createImageInfo(pe, size), R.drawable.gridview_item_video);
		}
	}

	private ImageInfo createImageInfo(ParentEntity pe, int size) {
		ImageInfo info;
		if (pe.isImage()) {
			info = new ImageInfo("image");
			info.path = pe.getData();
			info.orientation = ((ImageEntity) pe).getOrientation();
			info.size = size;
			// The target size depends on the size class. On a screen 1080 pixels wide and 1920
			// high, SIZE_MICRO gives 216x216, SIZE_MINI gives 540x540 and any other value gives
			// 1080x1920.
			if (size == SIZE_MICRO) {
				info.width = info.height = mScreenWidth/ 5;
			} else if (size == SIZE_MINI) {
				info.width = info.height = mScreenWidth / 2;
			} else {
				info.width = mScreenWidth;
				info.height = mScreenHeight;
			}
		} else {
			// Videos keep the default 128x128 and orientation 0. Only size differs, so each size
			// class still gets its own key.
			info = ImageInfo.getVideoInfo(pe.getData(), size);
		}
		return info;
	}

	public Bitmap loadImageSync(ParentEntity pe, int size) {
		ImageInfo info = createImageInfo(pe, size);
		Bitmap bm = mMemoryCache.get(info.toString());
		if (bm == null) {
			BitmapDisplayer displayer = new BitmapDisplayer();
			bm = displayer.display(context, info);
			mMemoryCache.add(info.toString(), bm);
		}
		return bm;
	}

	public void loadImage(ImageView imageview, ImageInfo info, int defaultId) {
		// The tag is set before anything else, so a task still running for an earlier request on
		// this reused view sees a different key and neither stores nor shows its result.
		imageview.setTag(info.toString());

		Bitmap bm = mMemoryCache.get(info.toString());
		if (bm != null) {
			imageview.setImageBitmap(bm);
			return;
		} else {
			imageview.setImageResource(defaultId);
			// 利用AsyncImageLoader加载图片
			new AsyncImageLoader(info, imageview).executeOnExecutor(mExecutor);
		}
	}

	// 将图片或视频缩略图缓存至内存
	public void loadImageToMemory(ParentEntity pe, int size) {
		ImageInfo info = createImageInfo(pe, size);
		Bitmap bm = mMemoryCache.get(info.toString());
		if (bm == null) {
			// 加载图片
			new AsyncImageLoader(info, null).executeOnExecutor(mExecutor, true);
		}
	}

	public void loadImageToMemorySync(ParentEntity pe, int size) {
		ImageInfo info = createImageInfo(pe, size);

		Bitmap bm = mMemoryCache.get(info.toString());
		if (bm == null) {
			BitmapDisplayer bd = new BitmapDisplayer();
			// Checks disk before decoding; unlike the async path, a decoded bitmap is not written
			// back to disk here.
			Bitmap bm2 = bd.displayFromFileCache(mDiskLruCache, info);
			if (bm2 == null) {
				bm2 = bd.display(context, info);
			}
			if (bm2 != null) {
				mMemoryCache.add(info.toString(), bm2);
			}
		}

	}

	public void loadImageToMemory(List<ParentEntity> list, int size) {
		Iterator<ParentEntity> it = list.iterator();
		while (it.hasNext()) {
			ParentEntity pe = it.next();
			loadImageToMemory(pe, size);
		}
	}

	class AsyncImageLoader extends AsyncTask<Boolean, Integer, Bitmap> {

		private ImageInfo info;
		private ImageView view;

		public AsyncImageLoader(ImageInfo info, ImageView view) {
			this.info = info;
			this.view = view;
		}

		@Override
		protected Bitmap doInBackground(Boolean... params) {
			boolean isJustCache = false;
			if (params.length > 0) {
				isJustCache = params[0];
			}
			// For cache-only loads the condition short-circuits, so the null view is never read.
			if (isJustCache || info.toString().equals(view.getTag())) {
				// 先从内存中读取，如果读取不到 那么从sd中读取
				Bitmap bm = mMemoryCache.get(info.toString());
				if (bm == null) {
					BitmapDisplayer displayer = new BitmapDisplayer();
					// 从sd中读取
					bm = displayer.displayFromFileCache(mDiskLruCache, info);
					if (bm == null) {
						// 从手机中读取
						bm = displayer.display(context, info);
						// tag在滑动的时候会改变 只有不改变的时候才将此图片存入缓存。
						if (isJustCache || info.toString().equals(view.getTag())) {
							// 存入sd
							displayer.saveToFileCache(mDiskLruCache, bm, info);
						}else{
							return null;  
						}
					}
					// 不管怎么样，bm必须放入内存中去。
					mMemoryCache.add(info.toString(), bm);
				}
				// Cache-only loads return null, so onPostExecute touches no view.
				if (isJustCache) {
					return null;
				} else {
					return bm;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result, which every cache-only load returns, stops the check before the null
			// view is read.
			if (result != null && info.toString().equals(view.getTag())) {
				view.setImageBitmap(result);
			}
		}
	}

	public void onDestory() {
		// Queued loads are dropped and running ones waited for: they use the caches released below.
		mExecutor.shutdownNow();
		try {
			mExecutor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mMemoryCache.clearMemCache();
		mMemoryCache = null;
		try {
			mDiskLruCache.flush();
			mDiskLruCache.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		context = null;
	}
	
	public void removeCache(ParentEntity pe){
		// Each size class builds a different key, so all three are removed.
		removeCache(createImageInfo(pe, SIZE_MICRO));
		removeCache(createImageInfo(pe, SIZE_MINI));
		removeCache(createImageInfo(pe, SIZE_NORMAL));
	}
	
	public void removeCacheWithSize(int size){
		// Keys end with the size field, so this drops every cached bitmap of that size class; for
		// example, suffix 1 drops the SIZE_MINI entries.
		mMemoryCache.removeKeyBySuffix(String.valueOf(size));
	}
	
	public void removeCache(ImageInfo info){
		String key = info.toString();
		Bitmap bm = mMemoryCache.get(key);
		if(bm!= null){
			bm.recycle();
		}
		mMemoryCache.remove(key);
	}

}
