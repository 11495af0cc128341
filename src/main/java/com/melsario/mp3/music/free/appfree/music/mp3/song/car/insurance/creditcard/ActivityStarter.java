package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen of the app from another one.
 */
public class ActivityStarter {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
