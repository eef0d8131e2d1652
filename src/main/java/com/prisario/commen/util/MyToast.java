/*
 * Shows short toasts, either from a string resource id resolved through the context or from text
 * the caller supplies.
 */
package com.prisario.commen.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
