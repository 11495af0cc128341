/*
 * Lists a playlist's loading, expanding and saving stages; TrackListAdapter shows the current
 * row's stage by its constant name.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * The playlist managers' state, kept in their preferences by name, so renaming a constant breaks
 * stored values.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
