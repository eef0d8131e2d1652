// Stand-in for the ad SDK start-up (apputils.a.B): does nothing.
package apputils.a;

import android.content.Context;

public class B {
	public static void a(Context context, int i) {
	}
}
