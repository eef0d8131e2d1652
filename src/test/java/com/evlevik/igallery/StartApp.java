/*
 * Starts MainActivity in Robolectric at 360x640 dp, xhdpi, with native graphics. Before that, it
 * warms up the graphics calls on the main thread and loads the media. The main looper is then
 * pumped for a fixed time so that background thumbnail results can arrive. It prints the title and
 * either the empty message or the grid's cell and header counts. Finally it measures, lays out and
 * draws the decor view at full screen size and saves the result as a PNG.
 */
package com.evlevik.igallery;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.evlevik.igallery.ui.MainActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import image.photoedit.photogallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not run by `mvn test`): MainActivity as the launcher starts it, over a copy of the sample
 * media or of -Dmedia.dir; prints the main screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// 原生图形库先在主线程初始化一次，不在几个解码线程上同时初始化：
		// 这里做一遍 BitmapDisplayer 在加载线程上的调用（读尺寸、解码文件、旋转、存 JPEG、从流解码）
		File tiny = File.createTempFile("warm", ".jpg");
		// A 2x2 bitmap is written as JPEG so the decodes below have a real file to read.
		try (FileOutputStream out = new FileOutputStream(tiny)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(tiny.getPath(), opts);
		Bitmap bm = BitmapFactory.decodeFile(tiny.getPath());
		Matrix m = new Matrix();
		m.postRotate(90);
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		BitmapFactory.decodeStream(new ByteArrayInputStream(jpeg.toByteArray()));
		// The temporary file is only needed for the warm-up and is removed afterwards.
		tiny.delete();
		// Media is loaded before the activity is built, so the wrapper already holds the entries
		// when MainActivity is created.
		SampleMedia.load(SampleMedia.dir());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 缩略图在后台线程解码，结果回到主线程
		for (int i = 0; i < 50; i++) {
			// A fixed 50 rounds of idling plus 20 ms sleeps, not a wait on a condition.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("Title: " + ((TextView) a.findViewById(R.id.default_menu_text)).getText());
		// A visible empty view means no grid is shown, so the counts are printed only in the other
		// branch.
		if (a.findViewById(R.id.empty).getVisibility() == View.VISIBLE) {
			System.out.println("Empty: " + ((TextView) a.findViewById(R.id.empty_message)).getText());
		} else {
			StickyGridHeadersBaseAdapter grid = SampleMedia.detail(a);
			System.out.println("Grid: " + grid.getCount() + " cells, " + grid.getNumHeaders() + " day headers");
		}
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		View decor = a.getWindow().getDecorView();
		// EXACTLY specs force the decor to the screen's pixel size: 360x640 dp at xhdpi density 2
		// gives 720x1280.
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap shot = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The target directory must already exist relative to the working directory, or
		// FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
