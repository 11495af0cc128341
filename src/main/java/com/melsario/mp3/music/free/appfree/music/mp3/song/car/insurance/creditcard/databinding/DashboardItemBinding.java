/*
 * Inflates dashboard_item, keeps its card, image and title views, and copies a title and a
 * drawable into them on the data-binding framework's rebind pass. setItem stores the values, marks
 * them dirty and asks for a rebind; executeBindings writes them later and clears the flag. Several
 * setItem calls before one pass therefore write only the last values.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.R;

/**
 * The binding of layout dashboard_item, written by hand because the data-binding compiler does not
 * run in this build. Its item is a title and an image.
 */
public class DashboardItemBinding extends ViewDataBinding {
    public final CardView cardView;
    public final ImageView imageView;
    public final TextView titleView;

    private String title;
    private Drawable image;
    /**
     * Set by setItem and invalidateAll and cleared only by executeBindings once the views hold the
     * values; hasPendingBindings reports it.
     */
    private boolean dirty;

    public DashboardItemBinding(View root) {
        // The zero is the count of observed fields, so nothing is watched, which matches
        // onFieldChange always returning false.
        super(null, root, 0);
        cardView = (CardView) root.findViewById(R.id.cardView);
        imageView = (ImageView) root.findViewById(R.id.imageView);
        titleView = (TextView) root.findViewById(R.id.title);
    }

    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new DashboardItemBinding(inflater.inflate(R.layout.dashboard_item, parent, attachToParent));
    }

    public void setItem(String title, Drawable image) {
        this.title = title;
        this.image = image;
        dirty = true;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        if (dirty) {
            dirty = false;
            titleView.setText(title);
            imageView.setImageDrawable(image);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // The layout has no variables, so every id is refused.
        return false;
    }
}
