/*
 * Gives out a process-wide, increasing counter value at each call.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes for PendingIntents, a new one at each call, so that intents that differ
 * only in their extras do not share one.
 */
public class RequestCodeGenerator {
    private static final AtomicInteger last = new AtomicInteger();

    public static int next() {
        // incrementAndGet keeps codes distinct across threads; the first code is 1, and counting
        // starts over with the process.
        return last.incrementAndGet();
    }
}
