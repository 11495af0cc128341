/*
 * Binds one pending thumbnail load to one ImageView and its key.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Hands a thumbnail that was loaded later to its view. The view's tag holds the key while the
 * load is pending; a view that was bound to another photo meanwhile is left alone.
 */
public class ThumbnailCallback {
    private final ImageView imageView;
    private final String key;

    public ThumbnailCallback(ImageView imageView, String key) {
        this.imageView = imageView;
        this.key = key;
    }

    public void onThumbnailLoaded(BitmapDrawable drawable) {
        // Calling equals on the key lets a null or different tag simply fail to match; the key
        // itself must not be null.
        if (key.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
