/*
 * Helpers that classify and rewrite Uris for the in-app pages. They tell whether a link belongs to
 * the app or points into the packaged assets, how to show it to the user, and how to turn a tel
 * link into one the dialer reads.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.net.Uri;

/**
 * Reads the links that the HTML archive's pages follow.
 */
public class LinkUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * An app link uses the app's own "andromo" scheme.
     */
    public static boolean isAppLink(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    /**
     * Returns the link as the user reads it, with escaped characters decoded.
     */
    public static String getDisplayUrl(Uri uri) {
        // Decoding is for display only; the result may not parse back into the same Uri.
        return Uri.decode(uri.toString());
    }

    /**
     * Shortens an internal page's display URL to the page's path in the app's assets.
     */
    public static String formatDisplayUrl(String displayUrl) {
        return displayUrl.startsWith(ASSET_PREFIX) ? displayUrl.substring(ASSET_PREFIX.length()) : displayUrl;
    }

    /**
     * Returns a tel: link as the dialer reads it: "tel://5551234" becomes "tel:5551234".
     */
    public static Uri getDialUri(Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart().replaceFirst("^//", ""), null);
    }

    /**
     * An internal URL is a page in the app's own assets.
     */
    public static boolean isInternalUrl(Uri uri) {
        // Tests a string prefix on the encoded form, the same prefix formatDisplayUrl removes from
        // the decoded form.
        return uri.toString().startsWith(ASSET_PREFIX);
    }
}
