/*
 * Holds two static helpers that prepare a Uri before it is handed to another app.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.net.Uri;

/**
 * Rewrites the links that the HTML archive hands to other apps.
 */
public class UriRewriter {

    /**
     * Returns the link to hand on. Nothing says what the flags mean, so they change nothing and
     * the link goes out as written.
     */
    public static Uri withFlags(Uri uri, int flags) {
        return uri;
    }

    /**
     * Returns the link as other apps' intent filters match it, with its scheme in lower case.
     */
    public static Uri toExternalUri(Uri uri) {
        // Only the scheme changes, e.g. HTTP becomes http; the rest of the uri is kept, and a uri
        // with no scheme is returned unchanged.
        return uri.normalizeScheme();
    }
}
