/*
 * Asks the application context's package manager whether any activity answers an image
 * ACTION_ATTACH_DATA intent or an ACTION_SET_WALLPAPER intent, and starts the second from a given
 * activity.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways to set a photo as wallpaper other than setting it directly: the "set as" chooser,
 * and the system's wallpaper picker when no app takes the photo.
 */
public class WallpaperFallback {
    /**
     * True when an app can take an image through ACTION_ATTACH_DATA.
     */
    public static boolean canUseChooser() {
        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when the system's wallpaper picker is there.
     */
    public static boolean hasFallback() {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Does not check resolution itself; call hasFallback() first, because startActivity throws
     * ActivityNotFoundException when no activity handles the intent.
     */
    public static void launchFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean resolves(Intent intent) {
        // resolveActivity gives null when no activity matches.
        return intent.resolveActivity(AndromoApplication.getContext().getPackageManager()) != null;
    }
}
