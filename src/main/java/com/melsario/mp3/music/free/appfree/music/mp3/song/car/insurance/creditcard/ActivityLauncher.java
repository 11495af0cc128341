/*
 * Resolves the name with Class.forName, then either starts the class as an Activity or creates it
 * through its no-argument constructor and invokes runIntent with the activity as the Context. Any
 * reflective failure, such as an unknown class or a missing runIntent, is only logged, and nothing
 * opens.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Opens a dashboard entry by its class name: an Activity is started, and any other class has its
 * runIntent(Context) called, as the store link has.
 */
public class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";

    public static void launch(Activity activity, String className) {
        try {
            Class<?> target = Class.forName(className);
            if (Activity.class.isAssignableFrom(target)) {
                activity.startActivity(new Intent(activity, target));
            } else {
                target.getMethod("runIntent", Context.class).invoke(target.newInstance(), activity);
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Unable to launch " + className, e);
        }
    }
}
