package net.nornefen.beautyb621c.flickr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FlickrUtils {

	/** True when the device has a network that is connected or connecting. */
	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// unavailable.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
