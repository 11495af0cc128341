/*
 * The adapter calls getItemCount for its size, inflate once for each new card, and bind for each
 * position shown; an implementation decides both the layout and the data.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Creates and fills the item bindings of a binding adapter.
 */
public interface ItemBindingUtils {
    int getItemCount(Context context);

    /**
     * The returned binding must not be attached to parent, because the RecyclerView attaches the
     * view itself.
     */
    ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent);

    void bind(ViewDataBinding binding, int position);
}
