/*
 * Exercises the Dashboard_000 activity under Robolectric. Each test builds the activity, lets
 * queued main-looper work run, then drives its RecyclerView. A tap finds its row by looking up a
 * fully qualified class name in the activity_000_classes array, so the position follows the
 * array's order rather than a fixed index, and the started intent is read back from the activity's
 * shadow. Other tests check the grid's span count on a wide tablet configuration and that clicks
 * with no class behind them start nothing.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Dashboard_000Test {
    private Dashboard_000 dashboard;
    private RecyclerView recycler;

    @Before
    public void setUp() {
        dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        // Idling runs work posted during setup, so the adapter has bound and laid out its rows
        // before any view holder is looked up.
        ShadowLooper.idleMainLooper();
        recycler = (RecyclerView) dashboard.findViewById(R.id.recycler);
    }

    /**
     * Prefixes the simple class name with the package name and uses that string's index in the
     * class array as the adapter position. The row at that position must be laid out for a view
     * holder to exist. Returns the next started activity's intent, or null if the click started
     * none.
     */
    private Intent tap(String className) {
        String[] classNames = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        int position = java.util.Arrays.asList(classNames).indexOf(dashboard.getPackageName() + "." + className);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void tapOnStoreLinkRunsItsIntent() {
        Intent intent = tap("Googleplay_1590141281_ec801d3ce1");
        assertEquals("market://details?id=" + dashboard.getPackageName(), intent.getDataString());
    }

    @Test
    public void tapOnHtmlArchiveStartsIt() {
        Intent intent = tap("Htmlarchive_1599014208_bdbd62f078");
        assertEquals(Htmlarchive_1599014208_bdbd62f078.class.getName(), intent.getComponent().getClassName());
    }

    /** On a tablet 1200 px wide, the 4 spans become 5 in a grid 1600 px wide, at every attach. */
    @Test
    @Config(qualifiers = "sw600dp-w1200dp-h800dp-mdpi")
    public void tabletGridKeepsItsSpanCountWhenAttachedAgain() {
        ViewGroup parent = (ViewGroup) recycler.getParent();
        // Laying out at 1600 px gives the width the span count is worked out from. The loop
        // detaches and reattaches twice, so the count must still be 5 after the second attach as
        // well as the first.
        recycler.layout(0, 0, 1600, 800);
        for (int attach = 0; attach < 2; attach++) {
            parent.removeView(recycler);
            parent.addView(recycler);
            assertEquals(5, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        }
    }

    @Test
    public void positionPastClassArrayOrUnknownDoesNothing() {
        // The array's length is the first position with no class behind it, and onItemClick with
        // that position must start nothing.
        int past = dashboard.getResources().getStringArray(R.array.activity_000_classes).length;
        dashboard.onItemClick(recycler, past, past, null);
        // The first child is clicked right after notifyDataSetChanged, with no layout pass in
        // between. The single null check covers both this click and the direct onItemClick call.
        recycler.getAdapter().notifyDataSetChanged();
        recycler.getChildAt(0).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }
}
