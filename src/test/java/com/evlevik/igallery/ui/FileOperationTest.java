/*
 * Tests deleting selected grid entries and adding them to favorites through the main screen, and
 * runs FileModel directly to check how it reports progress and results. Each UI test builds the
 * activity over freshly loaded samples, picks cells through select, acts through buttons and
 * dialogs, then polls with waitFor until the selection mode ends. The stored helper checks that a
 * file on disk and its media-store row agree, so one assertion covers both. Whatever controller c
 * holds at the end of a test is torn down.
 */
package com.evlevik.igallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlevik.igallery.SampleMedia;
import com.evlevik.igallery.model.file.FileModel;
import com.evlevik.igallery.model.file.FileOperation;
import com.evlevik.igallery.model.file.OperationResult;
import com.evlevik.igallery.model.media.ImageWrapper;
import com.prisario.commen.entity.ParentEntity;

import image.photoedit.photogallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {

	/**
	 * Controller started by the current test; collectionSurvivesRestartAndRemoves swaps in a
	 * second one, so tearDown destroys that one.
	 */
	private ActivityController<MainActivity> c;

	@After
	public void tearDown() {
		// Stays null in reportsFractionsAndOnlySucceededOperations, which never builds an
		// activity.
		if (c != null) {
			c.pause().stop().destroy();
		}
	}

	// 以下几个方法 MoveActivityTest 也用
	static ActivityController<MainActivity> start() throws Exception {
		// The samples are loaded before the activity is built, and setup() then runs it through
		// create, start and resume.
		SampleMedia.load(SampleMedia.dir());
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 500 times, 10 ms apart (about 5 s of real time), draining the main looper
		// each round so posted callbacks run; it returns quietly on timeout, so callers check the
		// outcome themselves.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Long press on the first cell, then the check marks of the next n-1; returns the selection. */
	static List<ParentEntity> select(MainActivity a, int n) {
		GridView g = a.findViewById(R.id.gridview_detail);
		// i walks the grid's laid-out children and k counts the cells picked so far; the loop ends
		// once k reaches n.
		for (int i = 0, k = 0; k < n; i++) {
			View v = g.getChildAt(i), mark = v.findViewById(R.id.gridview_select);
			if (mark == null) {
				continue; // 日期标题
			}
			// The first pick long-presses to enter selection mode, and the looper is idled so the
			// switch is applied; later picks tap the check mark shown in that mode. For n = 2, one
			// cell is long-pressed and the next one's mark is clicked, so the counter must read
			// "2".
			if (k++ == 0) {
				g.getOnItemLongClickListener().onItemLongClick(g, v, g.getPositionForView(v), 0);
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				mark.performClick();
			}
		}
		assertEquals("" + n, text(a.getWindow().getDecorView(), R.id.selected_text));
		// The returned list comes from the model's selection rather than from the views.
		return ImageWrapper.getInstance().getSelectedImages();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	static boolean inSelection(MainActivity a) {
		return ((ViewFlipper) a.findViewById(R.id.title_switcher)).getDisplayedChild() == 1;
	}

	/** The file and its media-store row. */
	static boolean stored(Activity a, String path) {
		int n = 0;
		// Counts the rows whose _data column equals path, in both the image and the video tables.
		for (android.net.Uri u : new android.net.Uri[] { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI }) {
			try (Cursor c = a.getContentResolver().query(u, null, "_data=?", new String[] { path }, null)) {
				n += c.getCount();
			}
		}
		// Fails the test when exactly one of the two exists. For example, a deleted file whose row
		// is still there gives false == true.
		assertEquals(new File(path).exists(), n == 1);
		return n == 1;
	}

	private static int cells(MainActivity a) {
		return SampleMedia.detail(a).getCount();
	}

	/**
	 * Selects two entries, optionally removes the second file first, confirms the delete dialog,
	 * and checks that the progress dialog closed at 100% and that the first entry is gone. It
	 * returns the selection.
	 */
	private static List<ParentEntity> delete(MainActivity a, boolean fileGone) throws Exception {
		List<ParentEntity> sel = select(a, 2);
		if (fileGone) {
			// Removing the file behind the app's back leaves its row in place, so that entry's
			// delete operation fails.
			new File(sel.get(1).getData()).delete();
		}
		a.findViewById(R.id.selected_delete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirmation text is the confirm_delete string formatted with the count 2.
		assertEquals(a.getString(R.string.confirm_delete, 2), text(d.getWindow().getDecorView(), R.id.text_message));
		click(d, R.id.dialog_success);
		// Selection mode ending is the sign that the operation has finished on the main thread.
		waitFor(() -> !inSelection(a));
		// The latest dialog is now the progress dialog, already hidden but still holding its final
		// message and percentage.
		d = ShadowDialog.getLatestDialog();
		assertFalse(d.isShowing());
		assertEquals(a.getString(R.string.deleting_operation), text(d.getWindow().getDecorView(), R.id.text_message));
		assertEquals("100%", text(d.getWindow().getDecorView(), R.id.progrees_text));
		assertFalse(stored(a, sel.get(0).getData()));
		return sel;
	}

	@Test
	public void deleteRemovesFilesRowsAndCells() throws Exception {
		c = start();
		MainActivity a = c.get();
		// Both deletions succeed: 6 cells minus 2 leaves 4, and no toast is shown.
		assertFalse(stored(a, delete(a, false).get(1).getData()));
		assertEquals(4, cells(a));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDeleteStillAppliesTheRestAndToasts() throws Exception {
		c = start();
		MainActivity a = c.get();
		delete(a, true);
		// 文件已不在，行仍在：格子留着
		assertEquals(5, cells(a));
		assertEquals(a.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsFractionsAndOnlySucceededOperations() throws Exception {
		// No activity here: the samples are loaded and FileModel is called directly with delete
		// operations on the first three entries of getAllData.
		SampleMedia.load(SampleMedia.dir());
		ArrayList<FileOperation> ops = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			ops.add(new FileOperation(FileOperation.TYPE_DELETE, ImageWrapper.getInstance().getAllData().get(i)));
		}
		// The middle file is removed so that its operation alone fails.
		new File(ops.get(1).entity.getData()).delete();
		List<Float> progress = new ArrayList<>();
		// A one-slot array lets the anonymous listener hand back the result, since lambdas and
		// inner classes capture only effectively final locals.
		OperationResult[] r = new OperationResult[1];
		FileModel.getInstance().execute(ops, new FileModel.OnOperationCompletedListener() {
			public void onOperationStarted() {
			}

			public void onOperationProgress(float p) {
				progress.add(p);
			}

			public void onOperationCompleted(OperationResult result) {
				r[0] = result;
			}
		});
		waitFor(() -> r[0] != null);
		// Progress is reported once per operation, failed ones included (1/3, 2/3, 1), while the
		// result lists only operations 0 and 2 and is marked unsuccessful.
		assertEquals(Arrays.asList(1 / 3f, 2 / 3f, 1f), progress);
		assertFalse(r[0].isSuccessed);
		assertEquals(Arrays.asList(ops.get(0), ops.get(2)), r[0].operations);
	}

	@Test
	public void collectionSurvivesRestartAndRemoves() throws Exception {
		c = start();
		MainActivity a = c.get();
		select(a, 2);
		// Adds the two selected entries to favorites, then opens the favorites view from the type
		// popup, where 2 cells must show.
		a.findViewById(R.id.down_pop_collection).performClick();
		waitFor(() -> !inSelection(a));
		assertEquals(a.getString(R.string.add_collection_ok), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.default_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.main_title_bookmark).performClick();
		assertEquals(2, cells(a));
		// The first activity is destroyed before the model is reloaded, so the second activity
		// starts over whatever was persisted.
		c.pause().stop().destroy();
		// hasLoaded is cleared before init so that waitFor waits for this reload and not the flag
		// left by the earlier load.
		ImageWrapper.getInstance().hasLoaded = false;
		ImageWrapper.getInstance().init(RuntimeEnvironment.getApplication());
		waitFor(() -> ImageWrapper.getInstance().hasLoaded);
		c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity b = c.get();
		// The new screen shows the two favorites without favorites being picked again.
		assertEquals(2, cells(b));
		// n is the number of favorites left after each removal: first 1, then 0.
		for (int n = 1; n >= 0; n--) {
			select(b, 1);
			// A simulated second lets delayed UI posts run before the bottom bar's label, which
			// reads "remove" in favorites, is checked.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			assertEquals(b.getString(R.string.remove), text(b.getWindow().getDecorView(), R.id.selected_delete_text));
			b.findViewById(R.id.selected_delete).performClick();
			waitFor(() -> !inSelection(b));
			assertEquals(b.getString(R.string.add_collection_no), ShadowToast.getTextOfLatestToast());
			assertEquals(n, cells(b));
		}
		// Once the last favorite is removed, the empty view shows the favorites message.
		assertEquals(View.VISIBLE, b.findViewById(R.id.empty).getVisibility());
		assertEquals(b.getString(R.string.you_don_favorite), text(b.getWindow().getDecorView(), R.id.empty_message));
	}
}
