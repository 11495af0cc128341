/*
 * Is the callback through which a TrackMetadata reaches its consumer.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * Handed the tags of a track once they are read, on the main thread.
 */
public interface TrackMetadataListener {
    void onTrackMetadata(TrackMetadata metadata);
}
