/*
 * Looks up the app's label: getNameId reads its string id from the application info, and getName
 * turns any string id into text.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;

/**
 * The app's name, as shared texts give it.
 */
public class AppNames {
    /**
     * Returns the string resource id of the app's label.
     */
    public static int getNameId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getName(Context context, int nameId) {
        return context.getString(nameId);
    }
}
