package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class, on the test class path only: Robolectric 4.18.1's
 * ShadowWallpaperManager names it and SDK 35 lacks it, so without it WallpaperManager cannot load
 * in tests. Only its name is needed.
 */
public final class WallpaperDescription {
}
