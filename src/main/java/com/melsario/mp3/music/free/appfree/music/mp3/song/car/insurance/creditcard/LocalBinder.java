/*
 * A Binder that carries only a weak reference to its service; clients call serviceRef.get() and
 * must handle null.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound service to clients in the same process; the weak reference lets the service be
 * collected while a client still holds the binder.
 */
public class LocalBinder<S> extends Binder {
    /**
     * The field is final and public for direct reading; it is the referent, not the field, that
     * can become null.
     */
    public final WeakReference<S> serviceRef;

    public LocalBinder(S service) {
        serviceRef = new WeakReference<S>(service);
    }
}
