package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Googleplay_1590141281_ec801d3ce1Test {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Dashboard_000.class);
        // Without this, Robolectric records every started intent whether or not anything could
        // handle it.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    /** Installs a browser, and no store app, on the device. */
    private void installBrowser() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** The dashboard as runIntent sees it when the store sublink is the given one. */
    private Context withSublink(final String sublink) {
        Resources res = activity.getResources();
        // Every getString on this object returns the sublink whatever id is asked for, so any
        // string runIntent reads from these resources is the sublink.
        final Resources sublinkRes = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return sublink;
            }
        };
        return new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper itself means code that switches to the application context
                // still sees the replaced resources.
                return this;
            }

            @Override
            public Resources getResources() {
                return sublinkRes;
            }
        };
    }

    @Test
    public void storeLinkFallsBackToWebAddressWithoutStoreApp() throws Exception {
        // With no store app and no browser, nothing starts and the unable_to_open_market_link
        // toast shows.
        new Googleplay_1590141281_ec801d3ce1().runIntent(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        installBrowser();
        new Googleplay_1590141281_ec801d3ce1().runIntent(activity);
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
            shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void webAddressFollowsSublinkForm() throws Exception {
        installBrowser();
        // Each pair is a sublink and the web address expected for it. details and developer go
        // under /store/apps over http, dev goes under /store/apps over https, and search goes
        // directly under /store over http.
        String[][] forms = {
            {"details?id=app.id", "http://play.google.com/store/apps/details?id=app.id"},
            {"developer?id=Melsario", "http://play.google.com/store/apps/developer?id=Melsario"},
            {"dev?id=123", "https://play.google.com/store/apps/dev?id=123"},
            {"search?q=music", "http://play.google.com/store/search?q=music"},
        };
        for (String[] form : forms) {
            new Googleplay_1590141281_ec801d3ce1().runIntent(withSublink(form[0]));
            assertEquals(form[1], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
