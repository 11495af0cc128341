/*
 * Exercises the photo gallery screen under Robolectric, reaching it the way a user does: the
 * dashboard is built, its row for the gallery class is clicked, and the intent that click records
 * is used to build the gallery activity. The static helpers (openGallery, recycler, longPressMenu,
 * read, asset, useLegacyMediaStore) are shared with the viewer test, so they keep no state of
 * their own. The tests cover grid columns and thumbnail size from the display, tap and long-press
 * actions, the asset content provider, and copying a wallpaper into the public pictures folder.
 * After each step that posts work, the main looper is idled so that work has run before anything
 * is asserted.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Photogallery_1590154730_7b55afb82fTest {
    /**
     * Asset folder, with its trailing slash, that the gallery's photos sit in; asset() and the
     * expected share URI both put a file name after it.
     */
    static final String GALLERY = "Photogallery_1590154730_7b55afb82f/gallery_0/";

    /** Opens the gallery as the dashboard does, with a tap on its item. */
    static Photogallery_1590154730_7b55afb82f openGallery() {
        // setup() runs the activity up to resumed, and the idle afterwards lets the dashboard's
        // recycler lay out its rows so a view holder exists for the position below.
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ShadowLooper.idleMainLooper();
        String[] classNames = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        // The dashboard lists its screens by fully qualified class name in a string array, so the
        // gallery's row is the index of its own class name there.
        int position = Arrays.asList(classNames).indexOf(Photogallery_1590154730_7b55afb82f.class.getName());
        ((RecyclerView) dashboard.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the intent on the shadow, and the gallery is then built from that
        // intent so it gets the same extras a real launch would.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        Photogallery_1590154730_7b55afb82f gallery = Robolectric.buildActivity(Photogallery_1590154730_7b55afb82f.class, intent).setup().get();
        // Lets work that the gallery posted during setup run before the caller inspects its views.
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    static RecyclerView recycler(Photogallery_1590154730_7b55afb82f gallery) {
        return (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    /** Long-presses a thumbnail and picks the item of its context menu with the given title. */
    static void longPressMenu(Photogallery_1590154730_7b55afb82f gallery, int position, int titleId) {
        // getChildAt counts laid-out children, so it matches the adapter position only while every
        // thumbnail is on screen, as with the three photos here.
        recycler(gallery).getChildAt(position).performLongClick();
        // The long press shows a framework AlertDialog whose list holds the menu titles, and it is
        // the latest dialog shown.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Every entry whose text equals the localized title is clicked, so one action runs
            // only while the titles in the menu are unique.
            if (items.getItem(i).toString().equals(gallery.getString(titleId))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric's media store refuses rows given by file path, as scoped storage does; a device
     * with legacy storage takes them, as the resolver without a provider here does.
     */
    static void useLegacyMediaStore() {
        // Call this before the code under test inserts into the media store; the insert is then
        // recorded by the shadow resolver, where the wallpaper test reads it back.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies until read returns -1 at the end of the stream; the stream is closed here, so a
        // caller must not use it afterwards.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String file) throws IOException {
        // Reads a photo straight from the app's assets, giving the reference bytes that shared or
        // copied files must equal.
        return read(RuntimeEnvironment.getApplication().getAssets().open(GALLERY + file));
    }

    @Test
    public void indexShowsOneThumbnailPerPhotoSizedFromDisplay() throws Exception {
        // The default display is 320x470 px: min(106, 156) = 106 px gives 3.02 columns, so 4
        // columns of 320 / 4 = 80 px.
        RecyclerView recycler = recycler(openGallery());
        // One child per photo: all three photos of the folder are laid out at once.
        assertEquals(3, recycler.getChildCount());
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            // The drawable is set only after work done off the main thread posts back, so this
            // polls up to 200 times at 10 ms, about 2 s, and idles the looper each time to deliver
            // it.
            for (int wait = 0; wait < 200 && thumbnail.getDrawable() == null; wait++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(thumbnail.getDrawable());
        }
    }

    @Test
    public void thumbnailSizeAndColumnsFollowTheDisplay() {
        // 1000 px: 333 px cells leave a strip, so 4 columns of 250 px; 1080 px divides into 3.
        int[][] cases = {{1000, 1800, 4, 250}, {1080, 1920, 3, 360}, {1800, 1000, 6, 300}};
        for (int[] c : cases) {
            // Width and height are given in dp at mdpi, where one dp is one px, and each case
            // builds a fresh gallery directly instead of going through the dashboard.
            RuntimeEnvironment.setQualifiers("w" + c[0] + "dp-h" + c[1] + "dp-mdpi");
            RecyclerView recycler = recycler(Robolectric.buildActivity(Photogallery_1590154730_7b55afb82f.class).setup().get());
            // Each row holds {width, height, columns, cell px}; for example, 1800 px wide is
            // expected to give 6 columns of 1800 / 6 = 300 px.
            assertEquals(c[2], ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            assertEquals(c[3], recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
        }
    }

    @Test
    public void tapOpensViewerAtThatPhoto() {
        Photogallery_1590154730_7b55afb82f gallery = openGallery();
        recycler(gallery).getChildAt(2).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        // The tapped position travels as the index_position extra, and the viewer built from that
        // intent opens its pager on the same page.
        assertEquals(2, intent.getIntExtra("index_position", -1));
        Photogallery_1590154730_7b55afb82f_Content viewer = Robolectric.buildActivity(Photogallery_1590154730_7b55afb82f_Content.class, intent).setup().get();
        assertEquals(2, viewer.pager.getCurrentItem());
    }

    @Test
    public void longPressShareSendsAssetUriThatGivesThePhoto() throws Exception {
        Photogallery_1590154730_7b55afb82f gallery = openGallery();
        longPressMenu(gallery, 2, R.string.photo_context_menu_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing from the grid sends the asset's own path under the app's FileAssetProvider
        // authority; position 2 is sea.jpg.
        assertEquals("content://" + gallery.getPackageName() + ".provider.FileAssetProvider/" + GALLERY + "sea.jpg", uri.toString());

        // A query on the URI must give the columns a receiving app reads: the display name, a size
        // equal to the asset's byte length, and the JPEG mime type.
        Cursor cursor = gallery.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("sea.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset("sea.jpg").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        byte[] served = read(gallery.getContentResolver().openInputStream(uri));
        assertArrayEquals(asset("sea.jpg"), served);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the served bytes begin as a JPEG file
        // does.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(served, 2));
    }

    @Test
    public void assetProviderRefusesMissingAsset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".provider.FileAssetProvider/" + GALLERY + "none.jpg");
        try {
            context.getContentResolver().openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            // A path with no asset behind it is reported as FileNotFoundException carrying exactly
            // this message.
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
    }

    @Test
    public void longPressWallpaperCopiesPhotoToPicturesAndOffersIt() throws Exception {
        Photogallery_1590154730_7b55afb82f gallery = openGallery();
        useLegacyMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Folder under the public pictures directory where the wallpaper copy is expected to be
        // written.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Kimi No Toriko");
        // A second copy of the same photo gets a name of its own.
        for (String name : new String[] {"wallpaper.jpg", "wallpaper1.jpg"}) {
            // Position 1 is meadow.jpg, and each pass copies it again into the same folder.
            longPressMenu(gallery, 1, R.string.photo_context_menu_wallpaper);
            File copy = new File(pictures, name);
            assertArrayEquals(asset("meadow.jpg"), read(new FileInputStream(copy)));
            // The copy is registered with the media store by its file path, which the DATA column
            // of the first recorded insert holds.
            assertEquals(copy.getAbsolutePath(), shadowOf(gallery.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            // The attach intent points under the external images URI rather than at the file
            // itself.
            assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
            // Clearing the recorded inserts makes get(0) on the next pass read that pass's insert
            // and not the first one.
            shadowOf(gallery.getContentResolver()).getInsertStatements().clear();
        }
    }
}
