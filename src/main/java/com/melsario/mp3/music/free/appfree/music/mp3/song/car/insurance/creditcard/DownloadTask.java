/*
 * The only CancellableTask here: a single flag that only ever goes from false to true.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * Cancelled on the main thread and read on a worker thread, so the flag is volatile.
 */
public class DownloadTask implements CancellableTask {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        // The flag is never cleared, so a task object serves for one run.
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
