/*
 * A single-method tap callback that identifies the item by adapter position only.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * Receives taps on a list item by its adapter position, which may be -1.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
