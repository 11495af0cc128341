/*
 * A process-wide thumbnail cache. getInstance creates the single instance; loadDrawable answers
 * from the map, or starts a background decode whose result is cached and reported on the main
 * thread. Entries are never removed, so every thumbnail decoded stays in memory.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The gallery's thumbnails, decoded from the assets and kept in memory for the app's lifetime.
 */
public class PhotoPrefs {
    /**
     * Created lazily in getInstance, which is synchronized so two threads cannot create two
     * instances.
     */
    private static PhotoPrefs instance;

    private final Resources resources;
    /**
     * Read and written on the main thread only.
     */
    private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();

    private PhotoPrefs(Context context) {
        // Only the application context's resources are kept, so the singleton holds on to no
        // activity.
        resources = context.getApplicationContext().getResources();
    }

    public static synchronized PhotoPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoPrefs(context);
        }
        return instance;
    }

    /**
     * Returns the thumbnail of the asset at once when it is in memory. Otherwise returns null,
     * decodes the asset off the main thread and hands it to the callback; an asset that cannot be
     * read gives no callback.
     */
    public BitmapDrawable loadDrawable(final String assetKey, final ThumbnailCallback callback) {
        // A cache hit returns at once, and no callback follows.
        BitmapDrawable drawable = drawables.get(assetKey);
        if (drawable != null) {
            return drawable;
        }
        // Two calls for the same uncached key before the first decode finishes each start a
        // decode; both callbacks fire, and the later result replaces the earlier one in the map.
        new AsyncTask<Void, Void, BitmapDrawable>() {
            @Override
            protected BitmapDrawable doInBackground(Void... params) {
                try {
                    InputStream in = resources.getAssets().open(assetKey);
                    try {
                        return new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
                    } finally {
                        // The stream is closed whether decoding succeeds or throws.
                        in.close();
                    }
                } catch (IOException e) {
                    // An unreadable asset ends here; onPostExecute then does nothing, and since
                    // nothing was cached a later call tries again.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BitmapDrawable result) {
                if (result != null) {
                    // The put happens in onPostExecute, on the main thread, which keeps the map's
                    // main-thread-only rule.
                    drawables.put(assetKey, result);
                    callback.onThumbnailLoaded(result);
                }
            }
        }.execute();
        // null tells the caller to wait for the callback.
        return null;
    }
}
