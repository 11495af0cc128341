/*
 * Provides the AsyncTask hooks shared by the track info tasks, plus two helpers for reading tags
 * with a MediaMetadataRetriever. Subclasses supply doInBackground and may override onPostExecute,
 * but must call super there so the callback still gets onStop and the result.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * The common type of the tasks that load a track's info off the main thread. The callback hears
 * onStart before the work, and onStop then onTrackInfoLoaded after it, on the main thread.
 */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, DownloadResult> {
    private final TrackInfoCallback callback;

    protected TrackInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(DownloadResult result) {
        callback.onStop();
        callback.onTrackInfoLoaded(result);
    }

    @Override
    protected void onCancelled() {
        callback.onStop();
    }

    /**
     * Reads the title and bitrate tags of the retriever's data source. Returns
     * DownloadResult.empty() when the file has neither.
     */
    static DownloadResult readTags(MediaMetadataRetriever retriever) {
        String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (title == null && bitrate == null) {
            return DownloadResult.empty();
        }
        // A readable file counts as online; the tag gives bit/s, the result kbit/s.
        int kbps = bitrate == null ? 0 : Integer.parseInt(bitrate) / 1000;
        // A file gives no listener counts, so those figures stay 0.
        return new DownloadResult(0, 1, 0, 0, 0, kbps, title);
    }

    static void release(MediaMetadataRetriever retriever) {
        // Lets callers release in a finally block without handling IOException themselves.
        try {
            retriever.release();
        } catch (IOException e) {
            // nothing left to free
        }
    }
}
