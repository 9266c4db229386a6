/*
 * Screen measurements from the context's display metrics: dp converted to rounded pixels, and the
 * screen width in pixels.
 */
package net.nornefen.beautyb621c.splasheffects_module;

import android.content.Context;

public class SplashUtils {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
