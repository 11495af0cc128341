/*
 * Both switches are constants that always return true, so callers that branch on them take the
 * cache and download queue paths every time.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * The audio cache settings of this app: the cache and its download queue are on.
 */
public class CacheSettings {
    public static boolean isCacheEnabled() {
        return true;
    }

    public static boolean isDownloadQueueEnabled() {
        return true;
    }
}
