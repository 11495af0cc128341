package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * The type under which screens may hold an audio cache; no member of it is called.
 */
public interface CacheController {
}
