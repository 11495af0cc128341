/*
 * Answers every lookup with no binding: both getDataBinder overloads return null, getLayoutId
 * returns 0 for any tag and convertBrIdToString returns null, so no view, view group or tag ever
 * resolves to a binding object.
 */
package android.databinding;

import android.view.View;

/**
 * Written by hand: the data-binding compiler, which normally generates it, does not run in this
 * build. The app's bindings are created directly on their inflated views, so no layout is mapped.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        return 0;
    }

    public String convertBrIdToString(int id) {
        return null;
    }
}
