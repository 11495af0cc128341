package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * Stand-in for the ad service's settings, which are not part of this build: only the placement
 * that the screens ask for.
 */
public class AdConfig {
    public enum AdPlacement {
        CONTENT
    }
}
