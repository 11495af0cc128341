/*
 * An immutable record of one reading: public final counts, status and bitrate, plus a title that
 * is never null. The shared empty instance lets callers test for "no info" with a reference
 * comparison.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * The figures of a station's status page, or the tags of a file (title and bitrate). The instance
 * returned by empty() stands for "no info"; callers compare it by reference.
 */
public class DownloadResult {
    /**
     * A single shared instance, so empty() never allocates and reference checks against it hold.
     */
    private static final DownloadResult EMPTY = new DownloadResult(0, 0, 0, 0, 0, 0, "");

    /** 0 means the station is offline. */
    public final int status;
    public final int currentListeners;
    public final int uniqueListeners;
    public final int peakListeners;
    public final int maxListeners;
    /** In kbit/s. */
    public final int bitrate;
    private final String songTitle;

    /**
     * The parameter order differs from the field order: currentListeners comes first and status
     * second, so callers must pass the values in that order.
     */
    public DownloadResult(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // null becomes "", so callers can use the title without a null check.
        this.songTitle = songTitle == null ? "" : songTitle;
    }

    public static DownloadResult empty() {
        return EMPTY;
    }

    /**
     * Returns the song title, "" when there is none.
     */
    public String getSongTitle() {
        return songTitle;
    }
}
