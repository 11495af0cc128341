/*
 * Sets up a card-grid screen: onCreate looks up the toolbar, then sets the recycler's background,
 * column layout, optional spacing and adapter from values the subclass supplies. The lookups rely
 * on a content view holding the toolbar and recycler ids being in place once super.onCreate
 * returns. Everything else about the grid comes from the abstract getters, so a subclass changes
 * the screen only by what it returns.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A screen showing its items as a grid of cards; the subclass gives the items and the grid's
 * layout values.
 */
public abstract class DashboardActivity extends AndromoActivity implements BindingItemProvider {

    /**
     * Whether shared-element activity transitions exist on this device (Lollipop or later).
     */
    protected boolean transitionsSupported;

    /**
     * The toolbar, shared with the launched screen's own toolbar.
     */
    protected View toolbarView;

    protected abstract boolean isRootDashboard();

    protected abstract DashboardAdapter createAdapter();

    protected abstract int getLayoutStyle();

    /**
     * 1 spaces the items by getDecorationSize() dp; any other value adds no spacing.
     */
    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMinSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutColumns();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract boolean getShowAdsOnDashboard();

    protected abstract int getBackgroundImageDrawableId();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract boolean isHiddenActivity();

    protected abstract boolean isShareActionEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Computed once, so later code can branch on the field without repeating the version
        // check.
        transitionsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        toolbarView = findViewById(R.id.toolbar);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        // When the image is disabled, the recycler keeps whatever background its layout gives it.
        if (getBackgroundImageEnabled()) {
            recycler.setBackgroundResource(getBackgroundImageDrawableId());
        }
        recycler.setLayoutManager(new ColumnGridLayoutManager(this, getLayoutColumns()));
        // Only type 1 adds a decoration; every other value leaves the items touching.
        if (getDecorationType() == 1) {
            recycler.addItemDecoration(new GridSpacingDecoration(this, getDecorationSize()));
        }
        // The adapter is set last, after the layout manager and decoration, so its first layout
        // pass already uses both.
        recycler.setAdapter(createAdapter());
    }
}
