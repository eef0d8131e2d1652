/*
 * A yes/no dialog that runs the given click listener only when the confirm button is tapped.
 */
package com.evlevik.igallery.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import image.photoedit.photogallery.R;

public class SimpleDialog extends AlertDialog implements View.OnClickListener {

	private View.OnClickListener mOnConfirm;

	public SimpleDialog(Context context, String message, View.OnClickListener onConfirm) {
		super(context);
		mOnConfirm = onConfirm;
		View view = LayoutInflater.from(context).inflate(R.layout.dialong_delete, null);
		((TextView) view.findViewById(R.id.text_message)).setText(message);
		view.findViewById(R.id.dialog_success).setOnClickListener(this);
		view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		setView(view);
	}

	@Override
	public void onClick(View v) {
		// Closes on either button; the confirm listener receives the tapped button view and must
		// not be null.
		dismiss();
		if (v.getId() == R.id.dialog_success) {
			mOnConfirm.onClick(v);
		}
	}
}
