/*
 * Starts view and send intents for store, web, app and sms links. Store links fall back from the
 * store app to the web page, and finally to a short toast when nothing can open either. The checks
 * for the other stores, and the custom-store link, are constants in this build, always false or
 * null. Every method that starts an activity needs a context that can start one without a new-task
 * flag, such as an Activity.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store and web links. This is the Google Play build: neither the Amazon store nor a custom
 * store is used.
 */
public class MarketLauncher {

    public static boolean isAmazonStore() {
        return false;
    }

    public static boolean isCustomStore() {
        return false;
    }

    /**
     * Returns the value of the id parameter of a store sublink such as "details?id=app.id", or ""
     * if it has none.
     */
    public static String getAppId(String sublink) {
        String id = Uri.parse("market://" + sublink).getQueryParameter("id");
        // A missing id becomes "" rather than null, so callers can concatenate it.
        return id != null ? id : "";
    }

    /**
     * Returns the custom store's link for a sublink, or null; this build has no custom store.
     */
    public static String getCustomStoreLink(Context context, String sublink) {
        return null;
    }

    /**
     * Opens the store app's link, or the web address when no app handles it.
     */
    public static void openLink(Context context, String appUri, String webUrl) {
        // startActivity throws ActivityNotFoundException when no app handles the intent, and that
        // exception drives each fallback.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            } catch (ActivityNotFoundException e2) {
                // This is the last resort; openLink never throws for a missing handler.
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the intent that writes a message to the number of an sms: or smsto: link; both
     * schemes take the same intent.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    /**
     * Opens an app link; false when no app handles it.
     */
    public static boolean openAppLink(Context context, Uri uri) {
        // Unlike openUrl, the missing-handler case is caught here and reported through the return
        // value.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a web address in another app; throws ActivityNotFoundException when none handles it.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
