package com.evlevik.igallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.evlevik.igallery.model.media.ImageWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import image.photoedit.photogallery.R;
import mediaprovider.MediaProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Media on the emulated external storage, seen through the media stand-in, loaded into ImageWrapper. */
public class SampleMedia {

	/** The sample media, or the folder given with -Dmedia.dir. */
	public static File dir() {
		return new File(System.getProperty("media.dir", "stubs/media"));
	}

	/** Copies dir (null: none) to external storage, registers the provider and reloads. */
	public static void load(File dir) throws Exception {
		// MyApplication.onCreate's first load (no provider yet, result still queued) must land before ours
		ImageWrapper.getInstance().hasLoaded = false;
		waitLoaded();
		if (dir != null) {
			Path from = dir.toPath(), to = Environment.getExternalStorageDirectory().toPath();
			List<Path> paths;
			try (Stream<Path> s = Files.walk(from)) {
				paths = s.collect(Collectors.toList());
			}
			for (Path p : paths) {
				Path q = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(q);
				} else {
					Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ImageWrapper.getInstance().hasLoaded = false;
		ImageWrapper.getInstance().reloadData();
		waitLoaded();
	}

	private static void waitLoaded() throws InterruptedException {
		for (int i = 0; i < 500 && !ImageWrapper.getInstance().hasLoaded; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The detail grid's data as the sticky grid sees it: getCount() cells, getNumHeaders() day headers. */
	public static StickyGridHeadersBaseAdapter detail(Activity a) {
		return ((StickyGridHeadersBaseAdapterWrapper) ((android.widget.GridView) a
				.findViewById(R.id.gridview_detail)).getAdapter()).getWrappedAdapter();
	}
}
