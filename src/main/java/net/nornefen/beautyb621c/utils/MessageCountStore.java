/*
 * Wraps the private preferences file ad_manager; saveCount writes with apply, so the value is
 * stored in the background.
 */
package net.nornefen.beautyb621c.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps the count of messages already seen, as a String under "count".
 */
public class MessageCountStore {
	private final SharedPreferences preferences;

	public MessageCountStore(Activity activity) {
		preferences = activity.getSharedPreferences("ad_manager", Context.MODE_PRIVATE);
	}

	public boolean hasCount() {
		return preferences.contains("count");
	}

	/**
	 * Returns every entry in the file, not only the count.
	 */
	public Map<String, ?> getSavedValues() {
		return preferences.getAll();
	}

	public void saveCount(String count) {
		preferences.edit().putString("count", count).apply();
	}
}
