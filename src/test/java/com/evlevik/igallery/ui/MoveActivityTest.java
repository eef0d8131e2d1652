/*
 * Tests the move screen opened from the main screen with two Camera entries selected, reusing
 * FileOperationTest's static helpers. open captures the intent MainActivity started for a result,
 * and again builds a fresh MoveActivity from that intent to reread the folder list after each
 * operation. confirm clicks a button of the move dialog, waits for the screen to finish and feeds
 * the result back to MainActivity, which must leave selection mode. The tests cover the folder
 * list, copy versus move, new-album name checks, and an album left empty that is removed when the
 * screen reopens.
 */
package com.evlevik.igallery.ui;

import static com.evlevik.igallery.ui.FileOperationTest.click;
import static com.evlevik.igallery.ui.FileOperationTest.inSelection;
import static com.evlevik.igallery.ui.FileOperationTest.select;
import static com.evlevik.igallery.ui.FileOperationTest.stored;
import static com.evlevik.igallery.ui.FileOperationTest.text;
import static com.evlevik.igallery.ui.FileOperationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.commen.entity.ParentEntity;

import image.photoedit.photogallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoveActivityTest {

	/**
	 * Set by open, which every test calls; tearDown depends on that.
	 */
	private ActivityController<MainActivity> mMain;
	private MainActivity a;
	private List<ParentEntity> mSelected;
	private Intent mIntent;

	/** The main screen with two selected, then "move": the move screen from the started intent. */
	private MoveActivity open() throws Exception {
		mMain = FileOperationTest.start();
		a = mMain.get();
		mSelected = select(a, 2);
		a.findViewById(R.id.down_pop_move).performClick();
		mIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		return again();
	}

	private MoveActivity again() {
		// Each call builds a new instance over the same intent, so the folder list reflects what
		// is on disk now.
		return Robolectric.buildActivity(MoveActivity.class, mIntent).setup().get();
	}

	@After
	public void tearDown() {
		mMain.pause().stop().destroy();
	}

	private static String rows(MoveActivity m) {
		ListView l = m.findViewById(R.id.move_listview);
		String s = "";
		for (int i = 0; i < l.getChildCount(); i++) {
			// Each row reads "name count;", e.g. "Camera 4;".
			s += text(l.getChildAt(i), R.id.move_item_name) + " " + text(l.getChildAt(i), R.id.move_item_size) + ";";
		}
		return s;
	}

	private static File dcim(String name) {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
	}

	/** Clicks the move dialog's button, waits for the move screen to close and hands its result back. */
	private void confirm(MoveActivity m, String folder, int button) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message is the move_picture string formatted with 2, followed by the folder name.
		assertEquals(m.getString(R.string.move_picture, 2) + folder, text(d.getWindow().getDecorView(), R.id.text_message));
		click(d, button);
		// The screen finishes only after the operation completes, so the test polls.
		waitFor(m::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		// MainActivity gets RESULT_OK with no data, as the screen set no result intent.
		shadowOf(a).receiveResult(mIntent, Activity.RESULT_OK, null);
		assertFalse(inSelection(a));
	}

	@Test
	public void listsEachFolderOnceAndBackKeepsSelection() throws Exception {
		MoveActivity m = open();
		// Each folder appears exactly once with its picture count.
		assertEquals("Camera 4;Travel 2;", rows(m));
		m.findViewById(R.id.move_cancel).performClick();
		assertTrue(m.isFinishing());
		// The cancel button's own result code is passed on; MainActivity must keep both entries
		// selected.
		shadowOf(a).receiveResult(mIntent, shadowOf(m).getResultCode(), null);
		assertTrue(inSelection(a));
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.selected_text));
	}

	/** Copy (move: true) into Travel: copies there, originals kept (removed). */
	private void copyToTravel(boolean move) throws Exception {
		MoveActivity m = open();
		ListView l = m.findViewById(R.id.move_listview);
		// Row 1 is Travel; in the dialog positiveButton moves and negativeButton copies.
		l.performItemClick(l.getChildAt(1), 1, 1);
		confirm(m, "Travel", move ? R.id.positiveButton : R.id.negativeButton);
		for (ParentEntity p : mSelected) {
			// Originals survive only a copy, and the copies appear in Travel under the same file
			// names, each with a media-store row.
			assertEquals(!move, stored(a, p.getData()));
			assertTrue(stored(a, dcim("Travel/" + new File(p.getData()).getName()).getPath()));
		}
		// After a move, Travel holds 4 and Camera 2; after a copy, Camera keeps 4 and Travel grows
		// to 4.
		assertEquals(move ? "Travel 4;Camera 2;" : "Camera 4;Travel 4;", rows(again()));
	}

	@Test
	public void copyKeepsOriginals() throws Exception {
		copyToTravel(false);
	}

	@Test
	public void moveRemovesOriginals() throws Exception {
		copyToTravel(true);
	}

	private static Dialog newAlbum(MoveActivity m) {
		m.findViewById(R.id.new_album).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog d, String name) {
		((TextView) d.findViewById(R.id.newalbum_edit)).setText(name);
		click(d, R.id.newalbum_confirm);
	}

	@Test
	public void newAlbumChecksNameAndIsMadeOnlyOnConfirm() throws Exception {
		MoveActivity m = open();
		Dialog d = newAlbum(m);
		// An empty name and an existing folder name each raise a toast and keep the dialog open.
		type(d, "");
		assertEquals(m.getString(R.string.not_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		type(d, "Travel");
		assertEquals(m.getString(R.string.name_has_existed), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		type(d, "Album");
		assertFalse(d.isShowing());
		// A valid name closes the dialog but makes no folder yet; the folder is made only when the
		// copy is confirmed, and then holds the two copies.
		assertFalse(dcim("Album").exists());
		confirm(m, "Album", R.id.negativeButton);
		assertEquals(2, dcim("Album").list().length);
		// 副本与原图按日期交错，每个文件夹仍只列一次
		assertEquals("Camera 4;Album 2;Travel 2;", rows(again()));
	}

	@Test
	public void emptyAlbumFromFailedCopyIsRemovedOnReopen() throws Exception {
		MoveActivity m = open();
		for (ParentEntity p : mSelected) {
			// Both originals are removed, so the copy into the new album fails.
			new File(p.getData()).delete();
		}
		type(newAlbum(m), "Empty");
		confirm(m, "Empty", R.id.negativeButton);
		assertEquals(m.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
		// The failed copy still leaves an empty Empty folder behind.
		assertEquals(0, dcim("Empty").list().length);
		// Reopening the move screen deletes that empty folder.
		again();
		assertFalse(dcim("Empty").exists());
	}
}
