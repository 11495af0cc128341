/*
 * Stores the Application object in a static field in onCreate, so getContext() gives a context
 * anywhere once the app has started.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.Application;
import android.content.Context;

/**
 * The application; it keeps itself so that code with no context of its own can read resources.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns the application context, or null before the application is created.
     */
    public static Context getContext() {
        return instance;
    }
}
