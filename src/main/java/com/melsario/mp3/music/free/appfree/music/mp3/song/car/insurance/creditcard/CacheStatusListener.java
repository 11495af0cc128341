/*
 * Callback that receives an entry's key together with its new cache status.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

public interface CacheStatusListener {
    void onStatusChanged(String key, CacheItem.CacheStatus status);
}
