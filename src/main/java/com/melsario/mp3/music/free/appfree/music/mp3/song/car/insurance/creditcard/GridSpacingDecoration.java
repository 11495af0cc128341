/*
 * Converts a dp spacing to pixels once and gives every item the same half-spacing inset on all
 * four sides.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces grid items: each gets half the spacing on every side, so neighbours are a full spacing
 * apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacingDp) {
        // Example: 8dp at density 2.0 is 16 px, halved to 8 px per side. An odd pixel count rounds
        // up, so 3 px gives 2 px per side.
        halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
            context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The outer edges also get only half the spacing, so the grid's border is half as wide as
        // the gaps between items.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
