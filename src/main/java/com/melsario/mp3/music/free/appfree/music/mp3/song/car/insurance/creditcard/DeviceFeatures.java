/*
 * Tells whether the app may set the device wallpaper, asking WallpaperManager only on Android 7
 * and later.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.WallpaperManager;
import android.os.Build;

public class DeviceFeatures {
    /**
     * True when the device has no wallpaper or does not let this app set it (Android 7 and later
     * can tell; older devices always allow it).
     */
    public static boolean isWallpaperUnsupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getContext());
        // Failing either check is enough to report the wallpaper as unsupported.
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
