/*
 * Presents a message with three buttons and reports a move or copy choice through
 * MoveOperationListener.
 */
package com.evlevik.igallery.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import image.photoedit.photogallery.R;

/**
 * Asks move (the originals are deleted) or copy.
 */
public class MoveOperationDialog extends AlertDialog implements View.OnClickListener {

	public interface MoveOperationListener {
		void doMoveOperation(boolean delete);
	}

	private MoveOperationListener mListener;

	public MoveOperationDialog(Context context, String message, MoveOperationListener listener) {
		super(context);
		mListener = listener;
		View view = LayoutInflater.from(context).inflate(R.layout.dialong_move, null);
		((TextView) view.findViewById(R.id.text_message)).setText(message);
		view.findViewById(R.id.positiveButton).setOnClickListener(this);
		view.findViewById(R.id.negativeButton).setOnClickListener(this);
		view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		setView(view);
	}

	@Override
	public void onClick(View v) {
		// Every button closes the dialog first; cancel stops there, the positive button passes
		// true (move, originals deleted) and the negative button false (copy). The listener must
		// be non-null whenever one of those two is tapped.
		dismiss();
		if (v.getId() != R.id.dialog_cancel) {
			mListener.doMoveOperation(v.getId() == R.id.positiveButton);
		}
	}
}
