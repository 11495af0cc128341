/*
 * Tests the full-screen viewer that a gallery thumbnail opens: paging, the captions toggle,
 * sharing a copy of the photo, and setting it as wallpaper along with the permission flow.
 * openViewer reuses the gallery test's helpers so the viewer gets the intent a real tap produces,
 * and it returns the controller so a test can recreate the activity. Pages are read through the
 * viewer's adapter, one entry per page, and the helpers assume all three pages have views. The
 * shadow only records permission requests, so the tests answer them by calling
 * onRequestPermissionsResult themselves with request code 2.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Photogallery_1590154730_7b55afb82f_ContentTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Opens the viewer as the gallery does, with a tap on a thumbnail. */
    static ActivityController<Photogallery_1590154730_7b55afb82f_Content> openViewer(int position) {
        Photogallery_1590154730_7b55afb82f gallery = Photogallery_1590154730_7b55afb82fTest.openGallery();
        Photogallery_1590154730_7b55afb82fTest.recycler(gallery).getChildAt(position).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        ActivityController<Photogallery_1590154730_7b55afb82f_Content> controller =
            Robolectric.buildActivity(Photogallery_1590154730_7b55afb82f_Content.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static View page(Photogallery_1590154730_7b55afb82f_Content viewer, int position) {
        // Each adapter entry is unwrapped with get() before its view is taken, so a page without a
        // live fragment or view fails the caller here.
        return viewer.adapter.fragments.get(position).get().getView();
    }

    static void assertCaptionsShown(Photogallery_1590154730_7b55afb82f_Content viewer, int visibility) {
        // Idling one second of looper time lets delayed work on the caption panels run before
        // their visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // All three pages are checked, so the toggle must reach every page and not only the one
        // shown.
        for (int i = 0; i < 3; i++) {
            assertEquals(visibility, page(viewer, i).findViewById(R.id.caption_panel).getVisibility());
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void swipeShowsNextPhotoWithTitleAndCaption() throws Exception {
        Photogallery_1590154730_7b55afb82f_Content viewer = openViewer(0).get();
        viewer.pager.beginFakeDrag();
        // Dragging left by 70% of the pager's width carries past the middle, so releasing the drag
        // settles on the next page, index 1.
        viewer.pager.fakeDragBy(-0.7f * viewer.pager.getWidth());
        viewer.pager.endFakeDrag();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, viewer.pager.getCurrentItem());

        View page = page(viewer, 1);
        assertEquals("Meadow", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("Green grass in summer.", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.caption_panel).getVisibility());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Polls up to 300 times at 10 ms, about 3 s, because the full photo is set only after work
        // done off the main thread posts back.
        for (int wait = 0; wait < 300 && photo.getDrawable() == null; wait++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void captionsItemTogglesEveryPageAndSurvivesRecreation() {
        ActivityController<Photogallery_1590154730_7b55afb82f_Content> controller = openViewer(1);
        // Hiding captions while on page 1 must hide them on every page.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertCaptionsShown(controller.get(), View.GONE);

        // recreate destroys and rebuilds the activity, and the hidden state must still hold in the
        // new instance.
        controller.recreate();
        assertCaptionsShown(controller.get(), View.GONE);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertCaptionsShown(controller.get(), View.VISIBLE);
    }

    @Test
    public void captionsHiddenThenShownFromNextPageStayShown() {
        Photogallery_1590154730_7b55afb82f_Content viewer = openViewer(1).get();
        shadowOf(viewer).clickMenuItem(R.id.captions);
        // Hiding on page 1 and then showing again from page 2 must leave every page visible when
        // going back to 1, so the viewer keeps one state for all its pages.
        viewer.pager.setCurrentItem(2, false);
        shadowOf(viewer).clickMenuItem(R.id.captions);
        viewer.pager.setCurrentItem(1, false);
        assertCaptionsShown(viewer, View.VISIBLE);
    }

    @Test
    public void shareItemOrLongPressOnPhotoSendsReadableJpegCopyFromFilesDirectory() throws Exception {
        Photogallery_1590154730_7b55afb82f_Content viewer = openViewer(2).get();
        // Runs the same checks twice: once for the toolbar share item and once for the share entry
        // of the photo's long-press menu.
        for (int longPress = 0; longPress < 2; longPress++) {
            if (longPress == 0) {
                shadowOf(viewer).clickMenuItem(R.id.share);
            } else {
                page(viewer, 2).findViewById(R.id.photo).performLongClick();
                ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                // The long-press menu lists wallpaper first and share second, and the click at
                // index 1 below relies on that order.
                assertEquals(Arrays.asList(viewer.getString(R.string.photo_context_menu_wallpaper), viewer.getString(R.string.photo_context_menu_share)),
                    Arrays.asList(menu.getItemAtPosition(0).toString(), menu.getItemAtPosition(1).toString()));
                menu.performItemClick(null, 1, 0);
            }
            Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // The receiving app can read the URI only because the read-grant flag is set on the
            // share intent.
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // The URI uses the app's .provider authority, and its last segment names a .jpg copy
            // that lies directly in the files directory.
            assertEquals(viewer.getPackageName() + ".provider", uri.getAuthority());
            assertTrue(uri.getLastPathSegment().endsWith(".jpg"));
            assertTrue(new File(viewer.getFilesDir(), uri.getLastPathSegment()).exists());
            byte[] sent = Photogallery_1590154730_7b55afb82fTest.read(app().getContentResolver().openInputStream(uri));
            // The viewer was opened at position 2, so the copy must hold the bytes of sea.jpg.
            assertArrayEquals(Photogallery_1590154730_7b55afb82fTest.asset("sea.jpg"), sent);
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(sent, 2));
        }
    }

    @Test
    public void shareItemSendsNothingWhenCopyFails() throws Exception {
        Photogallery_1590154730_7b55afb82f_Content viewer = openViewer(0).get();
        // A file stands where the files directory should be, so the copy cannot be written.
        File files = viewer.getFilesDir();
        // File.delete removes only an empty directory, so this step needs the files directory to
        // be empty at this point.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        // A failed copy starts no activity at all, not even the chooser.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void wallpaperAsksForMissingPermissionAndDenialSetsNothing() {
        Photogallery_1590154730_7b55afb82f_Content viewer = openViewer(0).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        // The viewer asks for the storage permission with request code 2, and the result must be
        // passed back with the same code.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // Drains any intent started so far, so that the assertNull below sees only what the denial
        // starts.
        shadowOf(viewer).getNextStartedActivity();

        viewer.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void wallpaperRationaleThenGrantOffersPhoto() {
        Photogallery_1590154730_7b55afb82f_Content viewer = openViewer(0).get();
        Photogallery_1590154730_7b55afb82fTest.useLegacyMediaStore();
        // With a rationale due, the viewer first shows a dialog and asks for the permission only
        // after its positive button is pressed.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);

        // The grant is given to the shadow application before the callback so that the copy into
        // public storage can be written.
        shadowOf(app()).grantPermissions(WRITE);
        // Drains earlier intents so that the next one read is the chooser started after the grant.
        shadowOf(viewer).getNextStartedActivity();
        viewer.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    }

    @Test
    public void wallpaperWithoutChooserIsSetDirectlyAndToastsOnce() {
        Photogallery_1590154730_7b55afb82f_Content viewer = openViewer(0).get();
        Photogallery_1590154730_7b55afb82fTest.useLegacyMediaStore();
        shadowOf(app()).grantPermissions(WRITE);
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the viewer has no chooser target and sets the wallpaper itself.
        shadowOf(app()).checkActivities(true);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);

        // Two wallpaper-changed broadcasts must still give a single toast, so only the first of
        // them is acted on.
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(viewer.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
