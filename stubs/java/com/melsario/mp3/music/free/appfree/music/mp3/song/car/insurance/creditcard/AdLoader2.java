package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this build: it loads no ad and leaves the
 * content ad layout empty.
 */
public class AdLoader2 {
    public static void loadAd(Activity activity, LinearLayout contentAdLayout, AdConfig.AdPlacement placement) {
    }
}
