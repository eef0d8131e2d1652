/*
 * Shows a drop-down popup for picking the main screen's display type and reports the choice
 * through a listener as a value from 0 to 3. The popup is built on the first show and reused after
 * that. While it is open, the host activity's window is dimmed to 0.8 alpha, and dismissing the
 * popup restores full alpha.
 */
package com.evlevik.igallery.model.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import image.photoedit.photogallery.R;

public class MainTypeMenu implements View.OnClickListener {

	public interface OnMenuItemSelectListener {
		void onMenuItemSelected(int value);
	}

	private OnMenuItemSelectListener mOnMenuItemSelectListener;

	private PopupWindow mPopupWindow;

	/**
	 * context must be an Activity, since it is cast to reach the window. The dismiss listener
	 * keeps the context from the first call.
	 */
	public void show(final Context context, View showAnchor) {
		if (mPopupWindow == null) {
			View rootView = LayoutInflater.from(context).inflate(
					R.layout.activity_main_title_pop, null);

			rootView.findViewById(R.id.main_title_time).setOnClickListener(
					this);
			rootView.findViewById(R.id.main_title_album).setOnClickListener(
					this);

			View addressView = rootView.findViewById(R.id.main_title_address);
			addressView.setOnClickListener(this);
			rootView.findViewById(R.id.main_title_bookmark).setOnClickListener(
					this);
			// Measured with unspecified size, so the address row's natural width sets the width of
			// the whole popup list.
			addressView.measure(0, 0);

			rootView.findViewById(R.id.pop_layout).setLayoutParams(
					new LinearLayout.LayoutParams(addressView.getMeasuredWidth(),
							LinearLayout.LayoutParams.WRAP_CONTENT));

			mPopupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			// A background drawable, here a transparent one, lets touches outside the popup
			// dismiss it.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							Window window = ((Activity) context).getWindow();
							WindowManager.LayoutParams lp = window
									.getAttributes();
							lp.alpha = 1.0f;
							window.setAttributes(lp);

						}
					});
		}

		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f;
		window.setAttributes(lp);

		mPopupWindow.showAsDropDown(showAnchor);

	}

	public void setOnMenuItemSelectListener(OnMenuItemSelectListener listener) {
		mOnMenuItemSelectListener = listener;
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The menu is dismissed before the null check, so a tap closes it even when no listener is
		// set.
		dismiss();
		if (mOnMenuItemSelectListener == null) {
			return;
		}
		// 0:时间 1:相册 2:地点 3:收藏
		switch (v.getId()) {
		case R.id.main_title_time:
			// These values are the indexes MainToolBar uses for its title strings.
			mOnMenuItemSelectListener
					.onMenuItemSelected(0);
			break;
		case R.id.main_title_album:
			mOnMenuItemSelectListener
					.onMenuItemSelected(1);
			break;
		case R.id.main_title_address:
			mOnMenuItemSelectListener
					.onMenuItemSelected(2);
			break;
		case R.id.main_title_bookmark:
			mOnMenuItemSelectListener
					.onMenuItemSelected(3);
			break;
		default:
			break;
		}

	}

}
