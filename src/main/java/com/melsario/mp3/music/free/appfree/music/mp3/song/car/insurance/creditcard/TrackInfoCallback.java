/*
 * Is the listener side of TrackInfoTask; onTrackInfoLoaded is never called when the task is
 * cancelled.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * Told when a track info task starts and stops, and handed its result. TrackInfoTask calls it on
 * the main thread.
 */
public interface TrackInfoCallback {
    void onStart();

    void onStop();

    void onTrackInfoLoaded(DownloadResult result);
}
