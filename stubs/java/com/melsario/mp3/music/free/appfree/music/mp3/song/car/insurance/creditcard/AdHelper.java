package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * Stand-in for the ad service's refresh, which is not part of this build: there is no ad to
 * refresh.
 */
public class AdHelper {
    public static void refresh() {
    }
}
