/*
 * Looks up an activity's own theme through DisplayUtils, keyed by its class name.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;

public class ThemeUtils {
    /**
     * Returns the theme resource id of the given activity, or 0 if it has none of its own.
     */
    public static int getThemeId(Context activity) {
        // The runtime class name is used, so a subclass is looked up under its own name.
        return DisplayUtils.getThemeResId(activity, activity.getClass().getName());
    }
}
