/*
 * Host stand-in, not the app's: Robolectric's wallpaper shadow (shadows-framework 4.18.1) names this
 * Android 16 class in its members, so WallpaperManager cannot load on the SDK 35 device without it.
 * Nothing calls it on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
