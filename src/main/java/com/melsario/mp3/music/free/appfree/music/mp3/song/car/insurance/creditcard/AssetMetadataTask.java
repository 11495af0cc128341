/*
 * Reads one asset's tags on the task's background thread: the retriever is pointed at the asset's
 * region of its file, the inherited readTags builds the result, and the retriever and descriptor
 * are released on every path.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset file. A file that cannot be read gives DownloadResult.empty().
 */
public class AssetMetadataTask extends TrackInfoTask<AssetFileDescriptor> {

    public AssetMetadataTask(TrackInfoCallback callback) {
        super(callback);
    }

    @Override
    protected DownloadResult doInBackground(AssetFileDescriptor... files) {
        // Only the first descriptor is read.
        AssetFileDescriptor file = files[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Offset and length are needed because an asset descriptor covers a region inside the
            // packaged file, not a whole file.
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return DownloadResult.empty();
        } finally {
            release(retriever);
            try {
                file.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
