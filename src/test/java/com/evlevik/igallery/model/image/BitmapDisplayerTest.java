/*
 * Checks BitmapDisplayer against one 320x240 JPEG. display is expected to scale the image by
 * sampling without going below the requested side, and to turn it by the orientation. A disk cache
 * entry saved for one path, size and orientation is expected to be found only with those same
 * three values.
 */
package com.evlevik.igallery.model.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.jakewharton.disklrucache.DiskLruCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapDisplayerTest {

	// 320x240; upper case, slashes: no DiskLruCache key as it is
	private static final String JPG = new File("stubs/media/DCIM/Camera/IMG_20240510_090000.jpg").getAbsolutePath();

	/**
	 * Formats a bitmap as "WxH" so the assertions compare plain strings.
	 */
	private static String size(Bitmap bm) {
		return bm.getWidth() + "x" + bm.getHeight();
	}

	/**
	 * The request is square: both width and height are set to side.
	 */
	private static ImageInfo info(int side, int o) {
		ImageInfo info = ImageInfo.getImageInfo(JPG, o);
		info.width = info.height = side;
		return info;
	}

	/**
	 * Side 120 halves 320x240 to 160x120. Side 121 cannot be halved, because 120 is below 121, so
	 * the full size is kept. Side 60 quarters the image to 80x60. Orientation 90 swaps the halved
	 * size to 120x160.
	 */
	@Test
	public void decodesSampledNotBelowAskedSizeAndTurned() {
		BitmapDisplayer d = new BitmapDisplayer();
		assertEquals("160x120", size(d.display(null, info(120, 0))));
		assertEquals("320x240", size(d.display(null, info(121, 0))));
		assertEquals("80x60", size(d.display(null, info(60, 0))));
		assertEquals("120x160", size(d.display(null, info(120, 90))));
	}

	@Test
	public void diskCacheKeyPerPathSizeAndOrientation() throws Exception {
		// Opens the cache with version 1, one value per entry and a maximum of 1 << 20 bytes,
		// which is 1 MiB.
		DiskLruCache cache = DiskLruCache.open(RuntimeEnvironment.getApplication().getCacheDir(), 1, 1, 1 << 20);
		BitmapDisplayer d = new BitmapDisplayer();
		// Saves under the info for side 120 at 90 degrees; the lookups below vary one field each.
		d.saveToFileCache(cache, d.display(null, info(120, 90)), info(120, 90));
		assertEquals("120x160", size(d.displayFromFileCache(cache, info(120, 90))));
		// A different orientation, a different side and a video info for the same path must all
		// miss.
		assertNull(d.displayFromFileCache(cache, info(120, 0)));
		assertNull(d.displayFromFileCache(cache, info(60, 90)));
		assertNull(d.displayFromFileCache(cache, ImageInfo.getVideoInfo(JPG, 0)));
	}
}
