/*
 * Drives the Htmlarchive_1599014208_bdbd62f078 web screen through its WebView shadow and the
 * WebViewClient the activity installed. open() builds the activity with optional extras and grabs
 * the view and the client. Tests then call the client's callbacks themselves, as a real WebView
 * would, and read back what was loaded or which intent started. Cases cover the start page,
 * hand-off of outside links and their no-app toasts, replaying the current page on about:blank and
 * refresh, the loading indicator, back handling, error dialogs, and history kept across
 * recreation.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Htmlarchive_1599014208_bdbd62f078Test {
    private static final String ASSETS = "file:///android_asset/";
    /**
     * Both pages live under the screen's own asset folder; index.html is the one shown when no
     * page is asked for.
     */
    private static final String FIRST = ASSETS + "Htmlarchive_1599014208_bdbd62f078/index.html";
    private static final String PAGE = ASSETS + "Htmlarchive_1599014208_bdbd62f078/lyrics.html";

    private ActivityController<Htmlarchive_1599014208_bdbd62f078> controller;
    private Htmlarchive_1599014208_bdbd62f078 activity;
    private WebView webView;
    private WebViewClient client;

    /** Opens the screen as the dashboard does, with the given extras. */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(Htmlarchive_1599014208_bdbd62f078.class, intent).setup();
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webView1);
        // The client is read after setup, once the activity has installed it on the view.
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * For asset URLs, opening and closing the asset proves the file exists, so a wrong page path
     * fails here rather than passing on the URL string alone. Other URLs, such as about:blank, are
     * returned unchecked.
     */
    private String loaded() throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url.startsWith(ASSETS)) {
            activity.getAssets().open(url.substring(ASSETS.length())).close();
        }
        return url;
    }

    /** Follows a link in the page; returns the intent started for it, or null. */
    private Intent follow(String url) {
        // A handed-off link must be claimed with true. The URL is the assertion message, so a
        // failing case names itself.
        assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    private MenuItem refreshItem() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
    }

    private void pressBack() {
        // Sends a full key press, down then up, through the activity's own key dispatch.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstPageLoadsAndNavigationPageExtraOpensThatPage() throws Exception {
        open(null);
        assertEquals(FIRST, loaded());
        // The extra key is the package name plus ".NAVIGATION_PAGE". Its value is resolved under
        // the asset folder, so "/lyrics.html" loads PAGE.
        open(new Intent().putExtra(activity.getPackageName() + ".NAVIGATION_PAGE", "/lyrics.html"));
        assertEquals(PAGE, loaded());
    }

    @Test
    public void outsideLinksStartTheirIntents() {
        open(null);
        String[][] links = {
            {"tel:5551234", Intent.ACTION_DIAL},
            {"mailto:info@example.com", Intent.ACTION_VIEW},
            {"geo:0,0?q=Music+Hall", Intent.ACTION_VIEW},
            {"market://details?id=app.id", Intent.ACTION_VIEW},
            {"sms:5551234", Intent.ACTION_SENDTO},
        };
        for (String[] link : links) {
            Intent intent = follow(link[0]);
            assertEquals(link[0], link[1], intent.getAction());
            assertEquals(link[0], intent.getDataString());
        }
        assertEquals("tel:5551234", follow("tel://5551234").getDataString());
    }

    @Test
    public void outsideLinkWithNoAppShowsItsToast() {
        open(null);
        // Turned on only after open so that setup is unaffected. From here each link's intent
        // resolves to nothing, and its scheme's own toast must show.
        shadowOf(activity.getApplication()).checkActivities(true);
        Object[][] links = {
            {"tel:5551234", R.string.dialer_not_available},
            {"mailto:info@example.com", R.string.no_email_clients_configured},
            {"geo:0,0", R.string.no_app_found_to_open_map_location},
            {"market://details?id=app.id", R.string.no_app_found_to_open_market_link},
            {"sms:5551234", R.string.no_app_found_to_open_url},
        };
        for (Object[] link : links) {
            assertNull(follow((String) link[0]));
            assertEquals(activity.getString((Integer) link[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void webLinksStayInViewAndAppLinksLeaveIt() {
        open(null);
        // http and asset URLs stay in the WebView and return false. An empty URL is claimed but
        // starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE));
        assertTrue(client.shouldOverrideUrlLoading(webView, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An unknown scheme is started as an intent with the URL as data. Once activities are
        // checked, that start fails and failed_to_open_url shows the URL.
        assertEquals("andromo://open", follow("andromo://open").getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(follow("andromo://open"));
        assertEquals(activity.getString(R.string.failed_to_open_url, "andromo://open"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void internalPageLoadsInViewAndIsReplayedByBlankAndRefresh() throws Exception {
        open(null);
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE));
        // onPageStarted makes PAGE the current page, so a later about:blank is claimed and PAGE is
        // loaded in its place.
        client.onPageStarted(webView, PAGE, null);
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals(PAGE, loaded());

        webView.loadUrl("about:blank");
        // Refresh after a blank load also brings back PAGE rather than about:blank.
        activity.onOptionsItemSelected(refreshItem());
        assertEquals(PAGE, loaded());
    }

    @Test
    public void blankReplaysAppLinkByRoutingItAgain() throws Exception {
        open(null);
        // The tel: link becomes the last routed URL. about:blank then routes it again and starts a
        // second tel: intent, while the view stays on the first page.
        follow("tel:5551234");
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("tel:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(FIRST, loaded());
    }

    @Test
    public void refreshReloadsCurrentPageAndShowsLoading() throws Exception {
        open(null);
        client.onPageStarted(webView, PAGE, null);
        // While a page loads, the refresh item's action view is expanded as a loading indicator;
        // it collapses when that page finishes.
        assertTrue(refreshItem().isActionViewExpanded());
        client.onPageFinished(webView, PAGE);
        assertFalse(refreshItem().isActionViewExpanded());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        assertEquals(PAGE, loaded());
    }

    @Test
    public void backGoesBackInHistoryThenLeaves() {
        open(null);
        // With FIRST then PAGE in history, the first back returns to FIRST and keeps the activity
        // open. With no earlier entry left, the second back finishes it.
        shadowOf(webView).pushEntryToHistory(FIRST);
        shadowOf(webView).pushEntryToHistory(PAGE);
        pressBack();
        assertEquals(FIRST, webView.getUrl());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterRendererDiedLeaves() {
        open(null);
        // After onRenderProcessGone, back finishes the activity.
        client.onRenderProcessGone(webView, null);
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorBlanksPageAndOffersRetry() throws Exception {
        open(null);
        client.onPageStarted(webView, PAGE, null);
        // An error for the page being loaded blanks the view and shows a retry dialog. The
        // positive button loads PAGE again once the looper has run; the negative button only
        // closes the dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertEquals("about:blank", loaded());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check your connection and try again.",
            ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PAGE, loaded());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorOfAnotherUrlOrWhilePausedShowsNoDialog() throws Exception {
        open(null);
        client.onPageStarted(webView, PAGE, null);
        // An error for another URL, here a missing image, leaves the first page in place. After
        // pause, an error for the current page still blanks it but opens no dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", ASSETS + "missing.png");
        assertEquals(FIRST, loaded());
        controller.pause();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertEquals("about:blank", loaded());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void viewStateIsRestoredOnRecreation() throws Exception {
        open(null);
        shadowOf(webView).pushEntryToHistory(FIRST);
        shadowOf(webView).pushEntryToHistory(PAGE);
        // recreate() replaces the activity, so both the activity and view fields are fetched
        // again. The restored WebView shows PAGE and can still go back to FIRST.
        controller.recreate();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webView1);
        assertEquals(PAGE, loaded());
        assertTrue(webView.canGoBack());
    }
}
