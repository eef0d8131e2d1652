/*
 * Runs MainActivity over the sample media through Robolectric and checks what each main-screen
 * type shows. The cases cover the time grid's order, album folders and opening one, places
 * answered by a Geocoder shadow, selection counts and the select-all box, the type kept across a
 * restart, and collections kept across a reload. Each test loads the media before starting the
 * activity, and tearDown destroys the last controller started. Helpers read the grid adapters
 * directly, building cells with getView instead of scanning laid-out children.
 */
package com.evlevik.igallery.model.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evlevik.igallery.SampleMedia;
import com.evlevik.igallery.ui.MainActivity;
import com.prisario.commen.entity.ParentEntity;

import image.photoedit.photogallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageWrapperTest {

	/** ShadowGeocoder's answer is per instance and ImageWrapper makes its own: answer for all; null = failure. */
	@Implements(Geocoder.class)
	public static class Geo {
		/**
		 * Static, so an answer a test sets reaches the Geocoder that ImageWrapper builds for
		 * itself.
		 */
		static List<Address> answer;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
			// The arguments are ignored, so any coordinates get the same answer and every located
			// entry receives the same address.
			if (answer == null) {
				throw new IOException();
			}
			return answer;
		}
	}

	/**
	 * Controller of the activity most recently started, kept so tearDown can end it.
	 */
	private ActivityController<MainActivity> mC;

	private MainActivity start() throws Exception {
		mC = Robolectric.buildActivity(MainActivity.class).setup();
		return mC.get();
	}

	@After
	public void tearDown() {
		// Drives the activity through pause, stop and destroy in the order Android uses.
		mC.pause().stop().destroy();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in total. On
		// timeout it returns quietly, and the caller's assertion then fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a type through the title menu's popup. */
	private static void choose(MainActivity a, int id) throws Exception {
		// Clicking the title opens a popup; the latest popup is that menu, and the chosen item in
		// it is clicked.
		a.findViewById(R.id.default_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The album grid's cells as "title count, ..." */
	private static String groups(MainActivity a) {
		// Each cell is built with a null convert view, so every call inflates a fresh cell.
		GridView g = (GridView) a.findViewById(R.id.gridview_album);
		String s = "";
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View v = g.getAdapter().getView(i, null, g);
			// Each cell contributes "title extra," such as "Camera 4,".
			s += ((TextView) v.findViewById(R.id.gridto_title)).getText() + " "
					+ ((TextView) v.findViewById(R.id.gridto_extra)).getText() + ",";
		}
		return s;
	}

	private static String names(MainActivity a) {
		String s = "";
		for (int i = 0; i < SampleMedia.detail(a).getCount(); i++) {
			// Collects file names from the entries' data paths, each followed by a space.
			s += new File(((ParentEntity) SampleMedia.detail(a).getItem(i)).getData()).getName() + " ";
		}
		return s;
	}

	private static void longPressFirst(MainActivity a) {
		GridView g = (GridView) a.findViewById(R.id.gridview_detail);
		int p = 0;
		// Skips positions the adapter disables and stops at the first enabled one.
		while (!g.getAdapter().isEnabled(p)) {
			p++;
		}
		// Calls the listener directly with a null view and an id equal to the position.
		g.getOnItemLongClickListener().onItemLongClick(g, null, p, p);
	}

	@Test
	public void timeGridListsAllNewestFirst() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		MainActivity a = start();
		// Expects all six sample files, in this order.
		assertEquals("VID_20240511_120000.mp4 IMG_20240512_183000.jpg IMG_20240512_101500.jpg "
				+ "IMG_20240510_090000.jpg DSC_0002.jpg DSC_0001.jpg ", names(a));
	}

	@Test
	public void albumListsFoldersAndOpensOne() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		MainActivity a = start();
		choose(a, R.id.main_title_album);
		// The two folders hold 4 and 2 entries, six in total.
		assertEquals("Camera 4,Travel 2,", groups(a));
		((GridView) a.findViewById(R.id.gridview_album)).performItemClick(null, 0, 0);
		// Position 0, just clicked, opens Camera, whose four entries are listed in the same
		// relative order as in the time grid.
		assertEquals("Camera(4)", text(a, R.id.ranking_name));
		assertEquals("VID_20240511_120000.mp4 IMG_20240512_183000.jpg IMG_20240512_101500.jpg "
				+ "IMG_20240510_090000.jpg ", names(a));
		// Going back from an opened album hides the album name and returns the switcher to child
		// 1.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.ranking_name).getVisibility());
		assertEquals(1, ((android.widget.ViewFlipper) a.findViewById(R.id.gridview_switcher)).getDisplayedChild());
	}

	@Test
	@Config(shadows = Geo.class)
	public void addressGroupsByPlaceElseUnknown() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		MainActivity a = start();
		// Set to null before choosing the address type, so every lookup throws and all six entries
		// fall under the unknown place.
		Geo.answer = null;
		choose(a, R.id.main_title_address);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.get_location_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("Unknown place 6,", groups(a));
		Address paris = new Address(Locale.US);
		paris.setLocality("Paris");
		// With one Paris answer and a refresh, exactly one entry moves to Paris and five stay
		// unknown.
		Geo.answer = Collections.singletonList(paris);
		a.findViewById(R.id.default_menu_refresh).performClick();
		waitFor(() -> groups(a).contains("Paris"));
		assertEquals("Unknown place 5,Paris 1,", groups(a));
		((GridView) a.findViewById(R.id.gridview_album)).performItemClick(null, 1, 1);
		// Position 1 is the Paris group, and opening it shows its single entry.
		assertEquals("Paris(1)", text(a, R.id.ranking_name));
		assertEquals("IMG_20240512_101500.jpg ", names(a));
	}

	@Test
	public void selectionCountsAndAllSelected() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		MainActivity a = start();
		choose(a, R.id.main_title_album);
		((GridView) a.findViewById(R.id.gridview_album)).performItemClick(null, 0, 0);
		// The long press selects one entry, so the count is 1 and the select-all box stays clear.
		longPressFirst(a);
		View all = a.findViewById(R.id.selected_checkbox);
		assertEquals("1", text(a, R.id.selected_text));
		assertFalse(all.isSelected());
		// Select-all marks all four Camera entries and sets the box.
		all.performClick();
		assertEquals("4", text(a, R.id.selected_text));
		assertTrue(all.isSelected());
		// Clearing the select toggle on cell 0 drops the count to 3 and clears the select-all box
		// again.
		SampleMedia.detail(a).getView(0, null, null).findViewById(R.id.gridview_select).performClick();
		assertEquals("3", text(a, R.id.selected_text));
		assertFalse(all.isSelected());
	}

	@Test
	public void typeChosenIsShownAfterRestart() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		choose(start(), R.id.main_title_album);
		// The first activity is destroyed and the wrapper initialized again, while the chosen type
		// survives in preferences.
		mC.pause().stop().destroy();
		ImageWrapper.getInstance().hasLoaded = false;
		ImageWrapper.getInstance().init(RuntimeEnvironment.getApplication());
		waitFor(() -> ImageWrapper.getInstance().hasLoaded);
		MainActivity a = start();
		assertEquals(a.getString(R.string.album), text(a, R.id.default_menu_text));
		assertEquals("Camera 4,Travel 2,", groups(a));
	}

	@Test
	public void collectionKeptAcrossReload() throws Exception {
		SampleMedia.load(SampleMedia.dir());
		MainActivity a = start();
		longPressFirst(a);
		// Collects the long-pressed entry and then waits for its toast before reloading.
		a.findViewById(R.id.down_pop_collection).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// hasLoaded is reset before the refresh, so the wait below sees the new load finish.
		ImageWrapper.getInstance().hasLoaded = false;
		a.findViewById(R.id.default_menu_refresh).performClick();
		waitFor(() -> ImageWrapper.getInstance().hasLoaded);
		choose(a, R.id.main_title_bookmark);
		// Only the collected entry, the first in the time grid, remains under the bookmark type
		// after the reload.
		assertEquals("VID_20240511_120000.mp4 ", names(a));
	}
}
