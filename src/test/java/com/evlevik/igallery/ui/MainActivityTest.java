/*
 * Checks the main screen's first state: with the stub media it opens in the time view with 6 grid
 * items and no empty view, and with no media the empty view shows the "no items" message.
 */
package com.evlevik.igallery.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evlevik.igallery.SampleMedia;

import image.photoedit.photogallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSampleMediaInTimeGrid() throws Exception {
		// The path is relative to the test's working directory.
		SampleMedia.load(new File("stubs/media"));
		// try-with-resources closes the controller, which tears the activity down even if an
		// assertion fails.
		try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
			MainActivity a = c.get();
			assertEquals(a.getString(R.string.time), text(a, R.id.default_menu_text));
			assertEquals(6, SampleMedia.detail(a).getCount());
			assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
		}
	}

	@Test
	public void showsEmptyMessageWithoutMedia() throws Exception {
		// With null, the activity must find no media and fall back to the empty view.
		SampleMedia.load(null);
		try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
			MainActivity a = c.get();
			assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
			assertEquals(a.getString(R.string.not_items), text(a, R.id.empty_message));
		}
	}
}
