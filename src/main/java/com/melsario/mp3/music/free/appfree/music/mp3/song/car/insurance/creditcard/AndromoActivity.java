/*
 * Runs each screen's start-up in a fixed order: a detail screen's style override goes onto the
 * theme, then super.onCreate, then the subclass's setContentView() hook, and only then is the
 * toolbar looked up, because it lives in that layout. A callback posted for one second later
 * reaches onDelayedAdLoad, and onDestroy removes it. Up never navigates to a parent; it finishes
 * the screen.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: it sets the screen's layout through the setContentView() hook, makes the
 * layout's toolbar the action bar, and shows Up when the parent screen is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Delay after which onDelayedAdLoad is called, in ms.
     */
    private static final long AD_LOAD_DELAY = 1000;

    private final Handler handler = new Handler();

    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Tells whether the app's theme belongs to a theme family.
     */
    static class ThemeChecker {
        /**
         * The "material" family needs Lollipop or later; any other family is not used by this app.
         */
        boolean isTheme(Context context, String family) {
            // Any family other than material gives false, and material also gives false below API
            // 21.
            return "material".equals(family) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }
    }

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * Sets the screen's layout; called from onCreate before the toolbar is looked up.
     */
    protected abstract void setContentView();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Detail screens take the detail overrides on top of the app theme.
        if (isDetailActivity()) {
            // Applied before the layout is inflated so its views resolve attributes against the
            // overridden theme; force=true lets the override replace values the app theme already
            // sets.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        // A layout without a view of this id gives null, and so does a screen whose
        // isToolbarEnabled() is false; either way no support action bar is set here.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null && isToolbarEnabled()) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }

        // The handler was created on the main thread with this activity, so onDelayedAdLoad runs
        // there 1000 ms later.
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback keeps onDelayedAdLoad from running on a destroyed screen.
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /**
     * Called once, a short time after the screen is created; the screens load their content ad
     * again here.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Returns the style that detail screens apply on top of the app theme.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called with the toolbar's colour swatch and tint colour; -1 means none, so the theme's
     * colours apply.
     */
    protected void onToolbarSwatchReady(int toolbarSwatch, int tintColor) {
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * Finishes creating the options menu of a screen that inflated its own items.
     *
     * @param shareEnabled whether a share item is wanted; no screen asks for one here.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean shareEnabled) {
        // The inflater and shareEnabled are not used; the result is whatever the superclass's
        // onCreateOptionsMenu(Menu) returns.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (Up) item closes this screen instead of starting the screen named by
        // getParentClassNamesArray().
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
