/*
 * Reads the chosen player type from the app's default shared preferences.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.preference.PreferenceManager;

public class PodcastPreferences {
    private static final String PLAYER_TYPE = "player_type";

    /**
     * Returns the player type kept in the app's preferences, STREAM when none is kept.
     */
    public static PlayerType getPlayerType(Context context) {
        // valueOf throws IllegalArgumentException when the stored string matches no PlayerType
        // constant, so renaming a constant breaks stored choices.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
