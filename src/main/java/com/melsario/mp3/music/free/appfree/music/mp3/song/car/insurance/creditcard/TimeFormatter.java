/*
 * Turns playback positions into short clock text.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import java.util.Locale;

public class TimeFormatter {
    /**
     * Formats a position in ms as m:ss, e.g. 61000 as "1:01" and 0 as "0:00"; minutes go past 59.
     */
    public static String format(int ms) {
        // Integer division drops the leftover milliseconds, so 1999 ms shows as 0:01.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
