/*
 * Reads the night-mode part of the current configuration, so callers can choose light or dark
 * content.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.content.res.Configuration;

public class ContentModeResolver {
    /**
     * Returns the mode the screen's content is shown in: the night-mode bits of its
     * configuration (Configuration.UI_MODE_NIGHT_*).
     */
    public static int resolve(Context context) {
        // The mask drops the other uiMode bits, such as the device type, so the result compares
        // directly with the night constants.
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }
}
