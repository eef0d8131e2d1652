/*
 * Opens the picture pager from the main grid and checks paging, the selection check mark, rotation
 * and the slideshow. setUp builds a visible MainActivity over the samples; tap clicks a grid cell,
 * takes the intent MainActivity started for a result and builds the pager from exactly that
 * intent. back delivers the pager's result to MainActivity the way the system would. Pictures are
 * numbered by n counting only ImageEntity items, so the video is skipped.
 */
package com.evlevik.igallery.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevik.igallery.SampleMedia;
import com.prisario.commen.entity.ImageEntity;
import com.prisario.commen.entity.ParentEntity;
import com.prisario.editor.ui.ImagePagerActivity;

import image.photoedit.photogallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

	private ActivityController<MainActivity> mMain;
	/**
	 * Pager from the latest tap; each new tap destroys the previous one first.
	 */
	private ActivityController<ImagePagerActivity> mPager;
	private AdapterView<?> mGrid;
	/**
	 * Request intent kept by tap so that back can route the pager's result to MainActivity.
	 */
	private Intent mIntent;

	@Before
	public void setUp() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		// visible() attaches the window so the grid lays out the children that view() reads.
		mMain = Robolectric.buildActivity(MainActivity.class).setup().visible();
		mGrid = (AdapterView<?>) mMain.get().findViewById(R.id.gridview_detail);
	}

	@After
	public void end() {
		closePager();
		mMain.pause().stop().destroy();
	}

	private void closePager() {
		if (mPager != null)
			mPager.pause().stop().destroy();
	}

	// grid position of the n-th picture
	private int cell(int n) {
		// c starts at -1 and is pre-incremented, so positions 0, 1, ... are checked until the n-th
		// picture is found. With items [video, picture, picture], cell(1) is 1 and cell(2) is 2.
		int c = -1;
		while (n > 0)
			if (mGrid.getAdapter().getItem(++c) instanceof ImageEntity)
				n--;
		return c;
	}

	private ParentEntity item(int n) {
		return (ParentEntity) mGrid.getAdapter().getItem(cell(n));
	}

	private View view(int n, int id) {
		// getChildAt indexes visible children only, so the first visible position is subtracted.
		return mGrid.getChildAt(cell(n) - mGrid.getFirstVisiblePosition()).findViewById(id);
	}

	private ImagePagerActivity tap(int n) {
		closePager();
		mGrid.performItemClick(null, cell(n), 0);
		mIntent = shadowOf(mMain.get()).getNextStartedActivityForResult().intent;
		mPager = Robolectric.buildActivity(ImagePagerActivity.class, mIntent).setup().visible();
		return mPager.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ParentEntity shown(Activity p) {
		AdapterViewFlipper f = (AdapterViewFlipper) p.findViewById(R.id.pager);
		// The flipper's displayed child index doubles as the adapter index of the item shown.
		return (ParentEntity) f.getAdapter().getItem(f.getDisplayedChild());
	}

	private static void swipe(Activity p, int to) {
		View v = p.findViewById(R.id.pager);
		long t = SystemClock.uptimeMillis();
		// Action 0 is ACTION_DOWN and 1 is ACTION_UP. For to = -1 the finger goes from x = 300 to
		// x = 20 (leftward, next picture); for to = 1 it goes from 20 to 300 (previous picture).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, 0, 160 - to * 140, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, 1, 160 + to * 140, 200, 0));
	}

	// the pager's result back to MainActivity; returns isEdit
	private boolean back(ImagePagerActivity p) {
		// Hands the pager's result to MainActivity under the same request intent, as the system
		// would.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		shadowOf(mMain.get()).receiveResult(mIntent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		// Defaults to true when the extra is missing.
		return shadowOf(p).getResultIntent().getBooleanExtra("isEdit", true);
	}

	private static void await(BooleanSupplier b) throws Exception {
		// Up to 300 rounds of 10 ms real sleep plus a looper drain; unlike the waitFor helpers in
		// FileOperationTest, it fails the test on timeout.
		for (int i = 0; i < 300 && !b.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(b.getAsBoolean());
	}

	private static boolean upright(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// Tells whether the image is taller than it is wide, which changes with each quarter turn.
		return d.getIntrinsicHeight() > d.getIntrinsicWidth();
	}

	private static void step(long until) {
		// Runs main-looper tasks one at a time until the uptime clock reaches until.
		while (SystemClock.uptimeMillis() < until)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void opensTappedPictureAndSwipesToNext() {
		ImagePagerActivity p = tap(2);
		// The denominator counts the 5 pictures only; the video is not paged.
		assertEquals("2/5", text(p, R.id.imagePager_title));
		assertSame(item(2), shown(p));
		// The check mark stays hidden when the grid is not in selection mode.
		assertEquals(View.GONE, p.findViewById(R.id.select_image).getVisibility());
		swipe(p, -1);
		assertEquals("3/5", text(p, R.id.imagePager_title));
		assertSame(item(3), shown(p));
		p.findViewById(R.id.imagePager_back).performClick();
		assertTrue(p.isFinishing());
		// Leaving without edits returns isEdit false.
		assertFalse(back(p));
	}

	@Test
	public void startsAtTappedPictureStopsAtEndsAndSkipsVideos() {
		// the newest item is the video
		assertFalse(((ParentEntity) SampleMedia.detail(mMain.get()).getItem(0)).isImage());
		// Picture 1 swipes backward and stays on 1; the others swipe forward, and picture 5 stays
		// on 5 because min(6, 5) = 5.
		for (int n = 1; n <= 5; n++) {
			ImagePagerActivity p = tap(n);
			assertSame(item(n), shown(p));
			swipe(p, n == 1 ? 1 : -1);
			assertEquals((n == 1 ? 1 : Math.min(n + 1, 5)) + "/5", text(p, R.id.imagePager_title));
			assertTrue(shown(p).isImage());
		}
	}

	@Test
	public void checkTogglesSelectionAndGridFollows() {
		// Long-pressing the first picture with a null view starts selection mode with it selected,
		// so the pager opened next shows the check mark.
		mGrid.getOnItemLongClickListener().onItemLongClick(mGrid, null, cell(1), 0);
		ImagePagerActivity p = tap(2);
		ImageView check = (ImageView) p.findViewById(R.id.select_image);
		// Clicks 1 and 3 show the checked drawable and click 2 the default one, so the second
		// picture ends up selected and the main counter reads "2".
		for (int i = 1; i < 4; i++) {
			check.performClick();
			assertEquals(i == 2 ? R.drawable.imagepager_select_default : R.drawable.imagepager_select_checked,
					shadowOf(check.getDrawable()).getCreatedFromResId());
		}
		p.onBackPressed();
		assertFalse(back(p));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", text(mMain.get(), R.id.selected_text));
		assertTrue(view(2, R.id.gridview_select).isSelected());
	}

	@Test
	public void rotateTurnsPictureAndMainReloads() throws Exception {
		ImagePagerActivity p = tap(2);
		ParentEntity old = item(2);
		// Five quarter turns in a row.
		for (int i = 0; i < 5; i++)
			p.findViewById(R.id.imagePager_rotate).performClick();
		// The image is the first child of the flipper's current view; the loop polls until it
		// shows turned.
		await(() -> upright(((ViewGroup) ((AdapterViewFlipper) p.findViewById(R.id.pager)).getCurrentView()).getChildAt(0)));
		p.findViewById(R.id.imagePager_back).performClick();
		// A rotation counts as an edit, so MainActivity reloads.
		assertTrue(back(p));
		// reloaded from the media store: 0 + 5 * 90 degrees
		await(() -> item(2) != old);
		assertEquals(90, ((ImageEntity) item(2)).getOrientation());
		// The grid's own thumbnail must show the turn too, not only the pager.
		await(() -> upright(view(2, R.id.gridview_image)));
	}

	@Test
	public void slideshowCyclesAndStopsOnShownPicture() throws Exception {
		ImagePagerActivity p = tap(2);
		View slide = p.findViewById(R.id.imagePager_SlideView);
		long t = SystemClock.uptimeMillis();
		// The menu button starts the slideshow, which shows SlideView over the pager.
		p.findViewById(R.id.imagePager_menu).performClick();
		assertEquals(View.VISIBLE, slide.getVisibility());
		// 5 s a picture: the fifth is the first again
		step(t + 21000);
		// Tapping SlideView stops the slideshow and leaves the pager on the picture that was
		// showing.
		slide.performClick();
		assertEquals(View.GONE, slide.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/5", text(p, R.id.imagePager_title));
		// after 3.5 s into a picture (SlideView reads the wall clock) the next counts as shown
		t = SystemClock.uptimeMillis();
		p.findViewById(R.id.imagePager_menu).performClick();
		step(t + 100);
		// Real time passes 3.5 s here, while the looper clock stays at t + 100 until the next
		// step.
		Thread.sleep(3600);
		step(t + 4000);
		slide.performClick();
		assertEquals("2/5", text(p, R.id.imagePager_title));
	}
}
