/*
 * Collects one line of text and hands it to OnEditCompleteListener together with the dialog
 * itself.
 */
package com.evlevik.igallery.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import image.photoedit.photogallery.R;

/**
 * A name field; confirm hands the text over and leaves dismissing to the listener.
 */
public class SimpleEditDialog extends AlertDialog implements View.OnClickListener {

	public interface OnEditCompleteListener {
		void handleEditString(AlertDialog dialog, String string);
	}

	private OnEditCompleteListener mListener;
	private EditText mEdit;

	public SimpleEditDialog(Context context, OnEditCompleteListener listener) {
		super(context);
		mListener = listener;
		View view = LayoutInflater.from(context).inflate(R.layout.dialong_new_album, null);
		mEdit = (EditText) view.findViewById(R.id.newalbum_edit);
		view.findViewById(R.id.newalbum_confirm).setOnClickListener(this);
		view.findViewById(R.id.newalbum_cancel).setOnClickListener(this);
		setView(view);
	}

	@Override
	public void onClick(View v) {
		// Confirm keeps the dialog open so the listener can reject the text and let the user edit
		// it; the listener must call dismiss on the dialog it receives. The text is passed as
		// typed, so it may be empty.
		if (v.getId() == R.id.newalbum_confirm) {
			mListener.handleEditString(this, mEdit.getText().toString());
		} else {
			dismiss();
		}
	}
}
