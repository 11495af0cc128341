/*
 * A single-value enum: stream playback is the only mode defined.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * How the audio screens play their tracks. The radio plays streams.
 */
public enum PlayerType {
    STREAM
}
