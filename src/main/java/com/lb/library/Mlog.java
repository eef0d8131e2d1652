/*
 * Passes error-level messages straight to android.util.Log under the caller's tag.
 */
package com.lb.library;

import android.util.Log;

public class Mlog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
