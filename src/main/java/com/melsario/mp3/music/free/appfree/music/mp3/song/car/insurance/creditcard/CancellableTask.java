/*
 * A cancel flag that whoever owns a task sets and the task's running work polls.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

public interface CancellableTask {
    void cancel();

    boolean isCancelled();
}
