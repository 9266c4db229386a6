package net.nornefen.beautyb621c.splasheffects_module;

/**
 * State shared between the splash screen and its toolbar.
 */
public class AppState {
	/**
	 * Static fields shared by the splash screen and its toolbar. Nothing in this class resets
	 * them.
	 */
	public static SplashEffectActivity activity;
	public static boolean filtersEnabled;
	public static boolean restoreFilterButtons;
}
