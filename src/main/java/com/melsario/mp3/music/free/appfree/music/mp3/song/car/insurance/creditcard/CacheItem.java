/*
 * Holds the changing state of one cache entry, with a key that never changes. empty() always
 * returns one shared instance, so callers can compare against it by identity, and any change to
 * its public fields is seen by every caller.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * One entry of an {@link AudioCacheMap}, keyed by the audio URI it caches.
 */
public class CacheItem {

    public enum CacheStatus {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
    }

    private static final CacheItem EMPTY = new CacheItem("");

    /** The key of the entry in its map: the audio URI. */
    public final String fileId;
    public String filePath = "";
    /** True while the downloaded file is kept for this entry (pinned). */
    public boolean isLocal;
    public CacheStatus status = CacheStatus.NONE;
    /** The cached resume position. */
    public int progress;

    /**
     * Package-private, so only code in this package creates entries.
     */
    CacheItem(String fileId) {
        this.fileId = fileId;
    }

    public static CacheItem empty() {
        return EMPTY;
    }
}
