/*
 * Grid layout manager that, on tablets, picks the column count so that the attached RecyclerView's
 * columns come close to the width they would have if the full screen were split into the
 * constructor's count. The count is recomputed on each attach, always from the initial count. If
 * the view has no width yet, a one-shot global layout listener repeats the calculation after
 * layout. The view is held weakly and cleared on detach.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Holds the last value passed to setSpanCount.
     */
    protected int spanCount;

    /**
     * The count given to the constructor. Each attach starts from it, not from an adjusted count.
     */
    private final int initialSpanCount;

    /**
     * Empty while detached, which makes calculateSpanCount return its input unchanged.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        initialSpanCount = spanCount;
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        recyclerRef = new WeakReference<RecyclerView>(recyclerView);

        // Starting from the initial count keeps repeated attaches from building on an earlier
        // adjustment.
        int newSpanCount = calculateSpanCount(initialSpanCount);
        setSpanCount(newSpanCount);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerRef = new WeakReference<RecyclerView>(null);
    }

    protected final int calculateSpanCount(int spanCount) {

        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) {
            return spanCount;
        }

        if (recyclerView.getWidth() == 0) {
            // The listener reruns this calculation once the view has been laid out and has a
            // width.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutSpanUpdater(recyclerView));
            return spanCount;
        }

        Context context = recyclerView.getContext();

        if (!DisplayUtils.isTablet(context)) {
            recyclerView.getWidth();
            return spanCount;
        }

        final int totalWidth = recyclerView.getWidth();

        // spanCount must be positive, as it is a divisor here. Example: a 1200-pixel screen with a
        // count of 2 gives a target of 600; a 1000-pixel view then scores 500 (offset 100) at 2
        // and 333 (offset 267) at 3, so the loop stops and 2 is kept.
        final int columnWidth = DisplayUtils.getScreenWidth(context) / spanCount;

        int bestSpanCount = spanCount;
        int bestOffset = Integer.MAX_VALUE;
        int previousOffset = Integer.MAX_VALUE;

        // Try up to nine span counts upwards and keep the one whose column width is closest
        // to the target width; stop as soon as the offset starts growing again.
        for (int i = 0; i < 9; i++) {

            // The count only grows, so the result is never below the input.
            final int newSpanCount = spanCount + i;
            final int newOffset = Math.abs(totalWidth / newSpanCount - columnWidth);
            if (newOffset < bestOffset) {
                bestSpanCount = newSpanCount;
                bestOffset = newOffset;
            } else if (newOffset > previousOffset) {
                break;
            }
            previousOffset = newOffset;
        }

        return bestSpanCount;
    }

    /**
     * Finishes a calculation that had to wait for the view to be measured.
     */
    protected final class GlobalLayoutSpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public GlobalLayoutSpanUpdater(RecyclerView rv) {
            recyclerView = rv;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first, so it runs only once per registration.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // The count is applied through the view's current layout manager, which must be a
            // GridLayoutManager for this cast to succeed.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            // If the width is still 0, calculateSpanCount registers another listener and returns
            // the initial count.
            int spanCount = calculateSpanCount(initialSpanCount);
            layoutManager.setSpanCount(spanCount);
        }
    }
}
