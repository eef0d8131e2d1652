/*
 * Reads the screen width and height in pixels from the context's display metrics and converts dp
 * values to pixels.
 */
package com.prisario.commen.util;

import android.content.Context;

public class ScreenUtil {

	public static int getWindowsW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowsH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
