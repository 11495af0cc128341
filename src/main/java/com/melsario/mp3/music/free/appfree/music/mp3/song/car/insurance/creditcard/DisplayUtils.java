/*
 * Helpers for screen measurements and theme lookups. They resolve an attribute of an activity's
 * theme or the app theme to a resource id, and read toolbar icon colours from a theme made by
 * stacking a toolbar style on the current one. A typical sequence is getToolbarTheme, then
 * getIconColor, then getTintedIconColor with that icon colour as its fallback. Every lookup that
 * finds nothing returns 0 or a default colour rather than throwing.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * A tablet is a device whose smallest width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        // Uses the smallest width, so the answer is the same in portrait and landscape: a
        // 411dp-wide phone is not a tablet, a 600dp device is.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Returns the screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        // Reflects the current orientation, so the value changes when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns the resource that an attribute references in a theme, or 0 if there is no theme or
     * it does not set the attribute.
     */
    public static int resolveResourceId(int themeResId, int attr) {
        if (themeResId == 0) {
            return 0;
        }
        // A fresh theme built from the application's resources means the lookup sees only the
        // given style, not any activity's theme.
        Resources.Theme theme = AndromoApplication.getContext().getResources().newTheme();
        theme.applyStyle(themeResId, true);
        return resolve(theme, attr);
    }

    /**
     * Returns the theme of the named activity (the app theme if it has none of its own), or 0 if
     * the class is not an activity of this app.
     */
    public static int getThemeResId(Context context, String className) {
        try {
            return context.getPackageManager()
                .getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown class ends here with 0, the same value resolveResourceId treats as "no
            // theme", so the two can be chained directly.
            return 0;
        }
    }

    /**
     * Returns the resource that an attribute references in the context's theme, or 0 if unset.
     */
    public static int getThemeResource(Context context, int attr) {
        return resolve(context.getTheme(), attr);
    }

    public static Resources.Theme getToolbarTheme(Context context, int toolbarThemeResId) {
        // The context's theme is copied so that applying the toolbar style leaves the activity's
        // own theme unchanged.
        Resources.Theme theme = context.getResources().newTheme();
        theme.setTo(context.getTheme());
        // force true makes the toolbar style's attributes override the copied ones.
        theme.applyStyle(toolbarThemeResId, true);
        return theme;
    }

    /**
     * Returns the colour of the toolbar's icons, its colorControlNormal.
     */
    public static int getIconColor(Resources.Theme toolbarTheme) {
        // White is the fallback when the theme sets no colorControlNormal.
        return getColor(toolbarTheme, R.attr.colorControlNormal, 0xffffffff);
    }

    /**
     * Returns the colour of activated icons in the toolbar, or the icon colour if it sets none.
     */
    public static int getTintedIconColor(Resources.Theme toolbarTheme, int iconColor) {
        return getColor(toolbarTheme, R.attr.colorControlActivated, iconColor);
    }

    private static int resolve(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs false leaves a reference unresolved, so value.data holds the referenced
        // resource id; a literal value such as a colour or a dimension gives 0 instead.
        if (theme.resolveAttribute(attr, value, false) && value.type == TypedValue.TYPE_REFERENCE) {
            return value.data;
        }
        return 0;
    }

    private static int getColor(Resources.Theme theme, int attr, int defaultColor) {
        // obtainStyledAttributes resolves references, so a colour set through another attribute or
        // a colour resource still comes back as a colour.
        TypedArray values = theme.obtainStyledAttributes(new int[]{attr});
        int color = values.getColor(0, defaultColor);
        // The colour is read before the array goes back to the pool.
        values.recycle();
        return color;
    }
}
