package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard screen whose items map by position onto the class names in
 * R.array.activity_000_classes; clicking an item launches the class at that position.
 */
public class Dashboard_000 extends DashboardActivity implements BindingItemProvider, OnItemClickListener {

    /**
     * An enable flag for this activity being the root dashboard of the application.
     */
    private static final boolean rootDashboardEnabled = true;

    // Static objects
    private static DashboardItemBindingUtils itemBindingUtils;
    /**
     * Static, so one instance is shared by every instance of this activity; it is read only by
     * isParentReachable.
     */
    private static AndromoActivity.ThemeChecker navigationHelper = new AndromoActivity.ThemeChecker();

    private boolean reenterEnabled = true;

    private boolean sharedTransitionsEnabled = true;

    @Override
    protected boolean isRootDashboard() {
        return rootDashboardEnabled;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Dashboard_000_activity_title);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing instance in the task is brought forward and the
     * activities above it are finished, instead of a second copy being stacked.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // rootDashboardEnabled is true, so this always returns false and the theme check is never
        // evaluated.
        return !isRootDashboard()
               && navigationHelper.isTheme(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.material_dashboard_vertical_main);
    }

    @Override
    protected DashboardAdapter createAdapter() {
        return new DashboardAdapter(this, this, "16:9");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the title
        setToolbarTitle(R.string.Dashboard_000_activity_title);
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Created on the first call, then reused by every instance of this activity.
        if (itemBindingUtils == null) {
            itemBindingUtils = new DashboardItemBindingUtils();
        }
        return itemBindingUtils;
    }

    public Class<DashboardItemBinding> getItemBindingClass() {
        return DashboardItemBinding.class;
    }

    public DashboardItemBinding getBinding(ViewDataBinding viewDataBinding)
        throws ClassCastException {
        // Class.cast throws ClassCastException for any other binding type and passes null through
        // as null.
        return DashboardItemBinding.class.cast(viewDataBinding);
    }

    @Override
    public void onItemClick(View view, BindingViewHolder holder) {
        onItemClick(view, holder.getAdapterPosition(), holder.getItemId(), holder.binding);
    }

    public void onItemClick(View view, int position, long itemId, ViewDataBinding viewDataBinding) {
        getResources().getStringArray(R.array.activity_000_titles);
        String[] classNames = getResources().getStringArray(R.array.activity_000_classes);

        // Positions at or past the end of the class array are ignored, so clicks on items with no
        // class entry do nothing; so is -1, given while the adapter position is unknown.
        if (position >= 0 && position < classNames.length) {
            String className = classNames[position];

            if (transitionsSupported) {

                // Resolving the app bar layout of the target activity
                int appBarLayoutId = DisplayUtils.resolveResourceId(
                    DisplayUtils.getThemeResId(this, className), R.attr.app_bar_layout);

                // App bar layouts without an image don't use the item image as the activity image
                boolean useTranslationTransition;
                // Only the two no-image app bar layouts use the translation transition; every
                // other layout, including an unresolved one, does not.
                switch (appBarLayoutId) {
                    case R.layout.standard_app_bar_no_image:
                    case R.layout.collapsing_app_bar_no_image:
                        useTranslationTransition = true;
                        break;
                    default:
                        useTranslationTransition = false;

                }

                // Getting the item binding
                DashboardItemBinding itemBinding =
                    getBinding(viewDataBinding);

                // Setting the transitions names of the item
                CardView rootLayout = itemBinding.cardView;

                if (rootLayout != null) {
                    // Including the item id keeps names unique per card; id 7 gives "item_root_7"
                    // and "item_image_7".
                    ViewCompat.setTransitionName(rootLayout, "item_root_" + itemId);
                }

                ImageView imageViewLayout = itemBinding.imageView;
                if (imageViewLayout != null) {
                    ViewCompat.setTransitionName(imageViewLayout, "item_image_" + itemId);
                }

                View statusBarView = findViewById(android.R.id.statusBarBackground);

                View navigationBarView = findViewById(android.R.id.navigationBarBackground);

                // Creating the pairs list
                List<Pair> pairsList = new ArrayList<>(8);

                if (imageViewLayout != null) {
                    // The item image is shared as the target's "activity_image" only when it holds
                    // a real image rather than a plain ColorDrawable and the target app bar shows
                    // an image; otherwise it maps to "app_bar_layout".
                    if (!(imageViewLayout.getDrawable() instanceof ColorDrawable)
                        && !useTranslationTransition) {
                        pairsList.add(Pair.create(imageViewLayout, "activity_image"));
                    } else {
                        pairsList.add(Pair.create(imageViewLayout, "app_bar_layout"));
                    }
                }
                // findViewById returns null for these when the window has no such background view.
                pairsList.add(Pair.create(statusBarView, "android:status:background"));
                pairsList.add(Pair.create(navigationBarView, "android:navigation:background"));
                pairsList.add(Pair.create(toolbarView, "toolbar"));

                pairsList.toArray(new Pair[pairsList.size()]);

                // Starting the activity
                ActivityLauncher.launch(this, className);
            } else {
                ActivityLauncher.launch(this, className);
            }

            // Resetting the counters
            ActivityCounter.active = false;
            // The counters are reset after every launch, whether or not transitions were
            // supported.
            ActivityCounter.count = 0;
        }
    }

    /**
     * <p>Unbinds all the drawables of a child layout.</p>
     *
     * @param layout the child layout reference.
     */
    private void unbindDrawables(View layout) {
        // Clearing each background's callback removes the drawable's link back to its view. The
        // recursion unbinds every descendant before its parent's children are removed.
        if (layout != null) {
            if (layout.getBackground() != null) {
                layout.getBackground().setCallback(null);
            }
            if (layout instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) layout).getChildAt(i));
                }
                ((ViewGroup) layout).removeAllViews();
            }
        }
    }

    /**
     * <p>Returns the activity type name used for analytics.</p>
     *
     * @return an activity type string name.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected int getLayoutColumns() {
        // The grid uses 4 columns, at least 4 spans, and at most 4 spans in portrait or 5 in
        // landscape.
        return 4;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    /**
     * <p>Returns a flag indicating whether this activity is a details page activity.</p>
     *
     * @return {@code true} if this is a details page activity, {@code false} otherwise.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * <p>Returns a flag indicating whether ads are shown in the dashboard.</p>
     *
     * @return a flag indicating whether ads are shown in the dashboard.
     */
    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }

    /**
     * <p>Returns a background image resource id for the activity or 0 if none is set.</p>
     *
     * @return a background drawable resource id or 0.
     */
    @Override
    protected int getBackgroundImageDrawableId() {
        return 0;
    }

    /**
     * <p>Returns a flag indicating whether a background image is shown for the activity.</p>
     *
     * @return {@code true} if the background image is shown, {@code false} otherwise.
     */
    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    /**
     * <p>Returns a flag indicating whether this activity is a hidden activity.</p>
     *
     * @return {@code true} if this is a hidden activity, {@code false} otherwise.
     */
    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    /**
     * <p>Returns a flag indicating whether the activity handles a custom window color.</p>
     *
     * @return {@code true} if the color can be changed, {@code false} otherwise.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    /**
     * <p>Returns a flag indicating whether the share action is enabled for the activity.</p>
     *
     * @return {@code true} if the share action is enabled, {@code false} otherwise.
     */
    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    /**
     * <p>Returns a flag indicating whether the toolbar of the activity is enabled.</p>
     *
     * @return {@code true} if the toolbar is enabled, {@code false} otherwise.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
