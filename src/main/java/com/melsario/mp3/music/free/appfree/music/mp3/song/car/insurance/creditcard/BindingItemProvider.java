/*
 * Declares the two lookups a binding adapter needs: item class names resolved through a Context,
 * and the utils that bind each item.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;

/**
 * Gives a binding adapter its items: the class name behind each one and how each is bound.
 */
public interface BindingItemProvider {
    String[] getClassNamesArray(Context context);

    ItemBindingUtils getItemBindingUtils();
}
