/*
 * Holds two package-visible static fields that other code reads and resets directly.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * Launch counters that the dashboard resets after each launch.
 */
public class ActivityCounter {
    static boolean active;
    static int count;
}
