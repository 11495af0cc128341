/*
 * Supplies the dashboard cards' count, layout and data from two parallel resource arrays, read by
 * position each time a card is bound.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.databinding.DashboardItemBinding;

/**
 * Binds the dashboard items: item n shows activity_000_titles[n] and activity_000_images[n].
 */
public class DashboardItemBindingUtils implements ItemBindingUtils {

    @Override
    public int getItemCount(Context context) {
        // The count follows the titles array, and bind reads the images array at the same
        // positions, so that array needs at least as many entries.
        return context.getResources().getStringArray(R.array.activity_000_titles).length;
    }

    @Override
    public ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return DashboardItemBinding.inflate(inflater, parent, false);
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        DashboardItemBinding itemBinding = (DashboardItemBinding) binding;
        Resources resources = binding.getRoot().getResources();
        // The typed array is obtained on each bind and recycled right after the drawable is read,
        // because a TypedArray must go back to the pool once used.
        TypedArray images = resources.obtainTypedArray(R.array.activity_000_images);
        itemBinding.setItem(resources.getStringArray(R.array.activity_000_titles)[position],
            images.getDrawable(position));
        images.recycle();
        // Applies the values now instead of on the next frame, so a recycled card never briefly
        // shows the previous item's title and image.
        itemBinding.executePendingBindings();
    }
}
