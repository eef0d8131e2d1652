/*
 * Tests the main grid: loading and caching thumbnails, day headers, the scroll date panel, the
 * view-type menu, long-press selection, sharing, opening items, reloading and leaving with back.
 * start builds the activity over the samples; pos and cell locate a data entry's cell through
 * adapter item ids, while drag and longPress send real touch events to the grid. Simulated time
 * moves through idle on the main looper, and waitFor polls with real sleeps for work finishing
 * elsewhere, failing on timeout. Entry numbers index ImageWrapper's image list.
 */
package com.evlevik.igallery.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.evlevik.igallery.SampleMedia;
import com.evlevik.igallery.model.image.ImageLoader;
import com.evlevik.igallery.model.media.ImageWrapper;
import com.prisario.commen.entity.ParentEntity;
import com.prisario.editor.ui.ImagePagerActivity;

import image.photoedit.photogallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Main screen over the sample media: entry 0 video, 1-3 Camera, 4-5 Travel pictures. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private ActivityController<MainActivity> c;
	private MainActivity a;
	private GridView g;

	private void start() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		g = a.findViewById(R.id.gridview_detail);
	}

	@After
	public void tearDown() {
		if (c != null) c.pause().stop().destroy();
	}

	private static void idle(int ms) {
		// idleFor moves the simulated clock ahead by ms and runs every task due by then; idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void waitFor(BooleanSupplier ok) throws Exception {
		for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
			idle(0);
			Thread.sleep(10);
		}
		assertTrue(ok.getAsBoolean());
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int vis(int id) {
		return a.findViewById(id).getVisibility();
	}

	private int shown(int id) {
		return ((ViewFlipper) a.findViewById(id)).getDisplayedChild();
	}

	/** Grid position of data entry e (past headers and fillers). */
	private int pos(int e) {
		int p = 0;
		while (g.getAdapter().getItemId(p) != e) p++;
		return p;
	}

	private View cell(int e) {
		// The grid's child index is the adapter position minus the first visible position.
		return g.getChildAt(pos(e) - g.getFirstVisiblePosition());
	}

	/** Entry e's cell: "-" the placeholder, else the picture's width. */
	private String thumb(int e) {
		Drawable d = ((ImageView) cell(e).findViewById(R.id.gridview_image)).getDrawable();
		// The placeholder is recognised by the resource it was built from; any other drawable is
		// expected to be a bitmap, whose width is reported (160 in these tests).
		return shadowOf(d).getCreatedFromResId() == R.drawable.gridview_item_default ? "-"
				: "" + ((BitmapDrawable) d).getBitmap().getWidth();
	}

	private void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Drags the grid's middle up by dy px; lifts the finger if up. */
	private void drag(int dy, boolean up) {
		int x = g.getWidth() / 2, y = g.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Twenty moves of dy/20 each; multiplying before dividing keeps the integer steps exact,
		// e.g. dy = 220 and i = 1 gives 11 px.
		for (int i = 1; i <= 20; i++) touch(MotionEvent.ACTION_MOVE, x, y - dy * i / 20);
		if (up) touch(MotionEvent.ACTION_UP, x, y - dy);
	}

	private void longPress(int e) {
		// Pending posts run first so the cell's position is current before it is read.
		idle(0);
		View v = cell(e);
		touch(MotionEvent.ACTION_DOWN, v.getLeft() + 9, v.getTop() + 9);
		// One simulated second between down and up is longer than the long-press timeout, so the
		// press counts as a long press.
		idle(1000);
		touch(MotionEvent.ACTION_UP, v.getLeft() + 9, v.getTop() + 9);
	}

	private View popup() {
		a.findViewById(R.id.default_menu).performClick();
		// The application shadow records the last PopupWindow shown, which is the type menu just
		// opened.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	private void menu(int id) {
		popup().findViewById(id).performClick();
		idle(0);
	}

	private ParentEntity entry(int e) {
		return ImageWrapper.getInstance().getImageList().get(e);
	}

	@Test
	public void thumbnailsLoadThenComeFromMemoryAndDisk() throws Exception {
		start();
		// Scrolls until the Travel entry 4 is laid out: the placeholder shows first, then a 160 px
		// wide bitmap once loading finishes.
		drag(400, true);
		assertEquals("-", thumb(4));
		waitFor(() -> thumb(4).equals("160"));
		// originals gone: only the caches can show them
		for (File f : new File(Environment.getExternalStorageDirectory(), "DCIM/Travel").listFiles()) f.delete();
		drag(-400, true);
		// Scrolling away and back shows 160 at once, so the bitmap came from memory.
		drag(400, true);
		assertEquals("160", thumb(4));
		// Destroying and re-initialising the loader drops its memory cache, so the placeholder
		// returns and the bitmap must then come from the disk cache.
		ImageLoader.getInstance().onDestory();
		ImageLoader.getInstance().init(RuntimeEnvironment.getApplication());
		drag(-400, true);
		drag(400, true);
		assertEquals("-", thumb(4));
		waitFor(() -> thumb(4).equals("160"));
	}

	@Test
	public void removeCacheWithSizeDropsThatSizeOnly() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		ImageLoader l = ImageLoader.getInstance();
		Bitmap micro = l.loadImageSync(entry(4), ImageLoader.SIZE_MICRO);
		Bitmap mini = l.loadImageSync(entry(4), ImageLoader.SIZE_MINI);
		// Removing the mini size must recycle only the mini bitmap and leave the micro one usable.
		l.removeCacheWithSize(ImageLoader.SIZE_MINI);
		assertTrue(mini.isRecycled());
		assertFalse(micro.isRecycled());
	}

	@Test
	public void destroyLeavesNoLoadRunning() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// Catches exceptions from threads that have no handler of their own; the list is
		// synchronized because worker threads add to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			for (int i = 0; i < 10; i++) {
				// Ten loads whose second argument cycles 0, 1, 2.
				ImageLoader.getInstance().loadImageToMemory(ImageWrapper.getInstance().getImageList(), i % 3);
			}
			ImageLoader.getInstance().onDestory();
			// One real second for any load still running to throw.
			Thread.sleep(1000);
		} finally {
			// The default handler is JVM-wide, so it is restored even if the loop throws.
			Thread.setDefaultUncaughtExceptionHandler(h);
		}
		// Comparing the string puts any caught crash into the failure message.
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void oneHeaderPerLocalDay() throws Exception {
		TimeZone tz = TimeZone.getDefault();
		// 18:30 on May 12 here is May 13 in UTC
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
		try {
			start();
			// Five local days give 5 headers, and the second header holds the two pictures that
			// share that day.
			assertEquals(5, SampleMedia.detail(a).getNumHeaders());
			assertEquals(2, SampleMedia.detail(a).getCountForHeader(1));
		} finally {
			// The default time zone is JVM-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(tz);
		}
	}

	@Test
	@Config(qualifiers = "h320dp")
	public void panelShowsTopDateWhileTimeGridScrolls() throws Exception {
		start();
		drag(220, false);
		// The panel is a private field of the grid, read by reflection.
		TextView p = ReflectionHelpers.getField(g, "mScrollBarPanel");
		assertEquals(View.VISIBLE, p.getVisibility());
		assertEquals("May 12, 2024", p.getText().toString());
		touch(MotionEvent.ACTION_UP, 0, 0);
		// Three simulated seconds after the finger lifts, the panel has hidden again.
		idle(3000);
		assertEquals(View.GONE, p.getVisibility());
		menu(R.id.main_title_album);
		((GridView) a.findViewById(R.id.gridview_album)).performItemClick(null, 0, 0);
		idle(0);
		drag(-220, false);
		assertEquals(View.GONE, p.getVisibility());
	}

	@Test
	public void typeMenuSwitchesGridAndAlbumsOpen() throws Exception {
		start();
		View p = popup();
		String s = "";
		for (int id : new int[] { R.id.main_title_time, R.id.main_title_album, R.id.main_title_address, R.id.main_title_bookmark })
			s += ((TextView) p.findViewById(id)).getText() + " ";
		assertEquals("Time Albums Places Favorites ", s);
		GridView albums = a.findViewById(R.id.gridview_album);
		menu(R.id.main_title_album);
		assertEquals("Albums", text(R.id.default_menu_text));
		assertEquals(1, shown(R.id.gridview_switcher));
		// The album view uses 2 columns; the places view switches to 1.
		assertEquals(2, albums.getNumColumns());
		// Round 0 leaves the opened album with the cancel button and round 1 with the back key;
		// both must return to the album grid and hide the cancel button.
		for (int i = 0; i < 2; i++) {
			albums.performItemClick(null, 0, 0);
			assertEquals("Camera(4)", text(R.id.ranking_name));
			assertEquals(View.VISIBLE, vis(R.id.ranking_menu_cancel));
			assertEquals(0, shown(R.id.gridview_switcher));
			if (i == 0) a.findViewById(R.id.ranking_menu_cancel).performClick();
			else a.onBackPressed();
			assertEquals(1, shown(R.id.gridview_switcher));
			assertEquals(View.GONE, vis(R.id.ranking_menu_cancel));
		}
		menu(R.id.main_title_address);
		assertEquals(1, albums.getNumColumns());
		menu(R.id.main_title_bookmark);
		assertEquals(0, shown(R.id.gridview_switcher));
		// Favorites stays on the detail grid and shows its own empty message.
		assertEquals("You have no favorites yet", text(R.id.empty_message));
		menu(R.id.main_title_time);
		// Switching back to the time view restores all 6 items.
		assertEquals(6, SampleMedia.detail(a).getCount());
	}

	@Test
	public void longPressSelects() throws Exception {
		start();
		// Long-pressing entry 2 enters selection mode with that entry already selected.
		longPress(2);
		idle(1000);
		assertEquals(1, shown(R.id.title_switcher));
		assertEquals("1", text(R.id.selected_text));
		assertEquals(View.VISIBLE, vis(R.id.main_bottom_layout));
		View check = cell(1).findViewById(R.id.gridview_select);
		assertEquals(View.VISIBLE, check.getVisibility());
		assertTrue(cell(2).findViewById(R.id.gridview_select).isSelected());
		check.performClick();
		assertTrue(check.isSelected());
		assertEquals("2", text(R.id.selected_text));
		check.performClick();
		assertEquals("1", text(R.id.selected_text));
		// The select-all checkbox selects all 6 entries.
		a.findViewById(R.id.selected_checkbox).performClick();
		assertEquals("6", text(R.id.selected_text));
		a.findViewById(R.id.selected_cancel).performClick();
		idle(1000);
		assertEquals(0, shown(R.id.title_switcher));
		assertEquals(View.GONE, vis(R.id.main_bottom_layout));
		assertEquals(View.GONE, cell(1).findViewById(R.id.gridview_select).getVisibility());
		// A second long press, then back, leaves selection mode instead of closing the screen.
		longPress(2);
		a.onBackPressed();
		assertEquals(0, shown(R.id.title_switcher));
	}

	@Test
	public void shareSendsSelectedUris() throws Exception {
		start();
		longPress(2);
		a.findViewById(R.id.selected_share).performClick();
		// The share chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(Arrays.asList(Uri.fromFile(new File(entry(2).getData()))),
				send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// Stopping the activity ends selection mode.
		c.pause().stop();
		assertEquals(0, shown(R.id.title_switcher));
		c.start().resume();
		longPress(2);
		// Clearing the only selected entry leaves nothing to share, so no activity starts and a
		// toast appears.
		cell(2).findViewById(R.id.gridview_select).performClick();
		a.findViewById(R.id.selected_share).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("Select at least one picture", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapsOpenVideoViewerOrPager() throws Exception {
		start();
		g.performItemClick(cell(0), pos(0), 0);
		Intent v = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, v.getAction());
		assertEquals("video/*", v.getType());
		assertEquals(Uri.fromFile(new File(entry(0).getData())), v.getData());
		// A picture instead opens the pager for a result, with the tapped picture's id and the
		// image_cache list.
		g.performItemClick(cell(2), pos(2), 0);
		Intent p = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ImagePagerActivity.class.getName(), p.getComponent().getClassName());
		assertEquals(entry(2).getId(), p.getIntExtra("imageId", 0));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), p.getIntegerArrayListExtra("image_cache"));
		assertFalse(p.getBooleanExtra("isSelected", true));
		// While in selection mode, the pager is told isSelected is true.
		longPress(3);
		g.performItemClick(cell(5), pos(5), 0);
		p = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(entry(5).getId(), p.getIntExtra("imageId", 0));
		assertTrue(p.getBooleanExtra("isSelected", false));
	}

	/** A new picture in the media store, as the camera makes. */
	private void addPicture(String name) {
		// Only _data is set, so the row points to a file that does not exist.
		ContentValues v = new ContentValues();
		v.put("_data", new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name).getPath());
		a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void refreshAndCameraResultReload() throws Exception {
		start();
		addPicture("a.jpg");
		a.findViewById(R.id.default_menu_refresh).performClick();
		// Refresh picks up the new row: 6 becomes 7.
		waitFor(() -> SampleMedia.detail(a).getCount() == 7);
		a.findViewById(R.id.default_menu_camera).performClick();
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, cam.getAction());
		addPicture("b.jpg");
		// Returning from the camera reloads as well: 7 becomes 8.
		shadowOf(a).receiveResult(cam, MainActivity.RESULT_OK, null);
		waitFor(() -> SampleMedia.detail(a).getCount() == 8);
	}

	@Test
	public void backExitsApp() throws Exception {
		start();
		try (ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup()) {
			// Back leaves the app, finishing the other MainActivity instance as well.
			a.onBackPressed();
			assertTrue(a.isFinishing());
			assertTrue(other.get().isFinishing());
		}
	}
}
