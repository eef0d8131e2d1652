/*
 * Shows a modal progress bar with a percentage while a file job runs; the caller feeds it progress
 * and closes it with dismissDialog.
 */
package com.evlevik.igallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import image.photoedit.photogallery.R;

/**
 * Progress of a FileModel job. type 1 delete, 2 remove from collection, 3 add to collection, 4 move.
 */
public class DeleteDialog extends Dialog {

	/**
	 * Indexed by type - 1, so the order must match the type numbers; a type outside 1 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] MESSAGES = { R.string.deleting_operation,
			R.string.removing_operation, R.string.processing_operation,
			R.string.moving_operation };

	private ProgressBar mProgressBar;
	private TextView mPercent;

	public DeleteDialog(Context context, int type) {
		super(context, R.style.ProgressDialog_Theme);
		setContentView(R.layout.dialog_progress_delete);
		setCancelable(false);
		((TextView) findViewById(R.id.text_message)).setText(MESSAGES[type - 1]);
		mProgressBar = (ProgressBar) findViewById(R.id.dialog_progreesBar);
		mPercent = (TextView) findViewById(R.id.progrees_text);
	}

	public void setProgress(int percent) {
		mProgressBar.setProgress(percent);
		// Expects a whole percentage such as 25, not FileModel's fraction such as 0.25.
		mPercent.setText(percent + "%");
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
