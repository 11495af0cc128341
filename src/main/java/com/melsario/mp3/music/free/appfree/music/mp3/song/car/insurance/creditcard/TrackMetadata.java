/*
 * Is a mutable holder of three tags, passed to TrackMetadataListener.onTrackMetadata.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * The tags of an audio file that the audio player's track info shows; a tag the file lacks is
 * null.
 */
public class TrackMetadata {
    public String album;
    public String artist;
    public String genre;
}
