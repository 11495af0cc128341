/*
 * Runs as a TrackInfoTask: in the background it points a MediaMetadataRetriever at the first
 * argument and reads its tags into the result.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a file given by its URL or path. A file that cannot be read gives
 * DownloadResult.empty().
 */
public class UrlMetadataTask extends TrackInfoTask<String> {

    public UrlMetadataTask(TrackInfoCallback callback) {
        super(callback);
    }

    @Override
    protected DownloadResult doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only uris[0] is read; setDataSource throws a RuntimeException such as
            // IllegalArgumentException for a source it cannot open, and the catch turns that into
            // an empty result.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return DownloadResult.empty();
        } finally {
            // Runs after both the return and the catch, so the retriever is released even when
            // reading fails.
            release(retriever);
        }
    }
}
