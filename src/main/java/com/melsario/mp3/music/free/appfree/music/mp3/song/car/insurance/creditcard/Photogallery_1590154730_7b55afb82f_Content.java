/*
 * Shows a swipeable gallery of image assets, one fragment per page, and lets the user toggle
 * captions, share the current image or set it as the wallpaper. The pager adapter builds each page
 * from three parallel string arrays (file names, titles, captions). It keeps weak references to
 * the fragments it has instantiated so the caption toggle can reach pages that are already built.
 * The captionsShown flag is shared by the adapter, the page listener and the menu handlers, and it
 * survives recreation under the key "CaptionState". Sharing copies the asset into private storage
 * and hands it out through a file provider URI. Setting a wallpaper first asks for
 * external-storage write permission, then copies the asset into public Pictures storage and offers
 * it to other apps through an attach-data chooser, with WallpaperManager as the direct path.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the pager's page-change listener, so pages scrolled into view pick up the
 * current caption setting.
 */
public class Photogallery_1590154730_7b55afb82f_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * A single static instance is shared by every instance of this activity and is used only for
     * the theme test below.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isTheme(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Each unpinned detail style is swapped for its pinned counterpart, and any other style is
        // returned unchanged. For example, UnpinnedNoImage becomes PinnedNoImage.
        int style = super.getDetailOverridesResId();
        if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            style = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (style == R.style.DetailOverrides_UnpinnedNoImage) {
            style = R.style.DetailOverrides_PinnedNoImage;
        }
        return style;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1590154730_7b55afb82f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int pageIndex = -1;

    /**
     * When true, onCreate jumps straight to the page named by the "index_position" intent extra.
     */
    private boolean restorePosition = true;
    /**
     * False on devices that DeviceFeatures reports as unsupported. It gates the wallpaper menu
     * item, the context-menu entry and both wallpaper-setting paths.
     */
    private boolean wallpaperAvailable = !DeviceFeatures.isWallpaperUnsupported();
    /**
     * Both flags are fixed at true here. They decide whether the share and caption menu entries
     * are kept.
     */
    private boolean shareAvailable = true;
    private boolean captionsAvailable = true;

    /**
     * Shows the success toast only for wallpaper changes this activity started, as marked by
     * wallpaperPending, and ignores changes made elsewhere. Resetting the flag means one set
     * operation yields at most one toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy, so its
     * lifetime matches the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before WallpaperManager.setStream is called, and cleared either by the
     * receiver or when the set fails with an IOException.
     */
    private boolean wallpaperPending = false;
    /**
     * This only seeds the default value; onCreate and onRestoreInstanceState overwrite it from
     * saved state.
     */
    private boolean captionsShown = captionsAvailable;
    /**
     * Obtained in onCreate before the adapter exists and handed to every page fragment that
     * getItem creates.
     */
    private PhotoPrefs prefs = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setToolbarTitle(R.string.Photogallery_1590154730_7b55afb82f_activity_title);
        // A saved bundle takes precedence over the default. A bundle that lacks the key gives
        // true.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsAvailable;
        }
	    prefs = PhotoPrefs.getInstance(this);
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered before any page is built, so a wallpaper set from this screen
        // is always heard.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp gap between pages is converted to pixels for the current screen. For example,
        // at density 2.0 it becomes 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        if (restorePosition) {
            Bundle bundle = getIntent().getExtras();
            // A missing extras bundle and a missing key both produce -1, which leaves the pager on
            // its first page.
            int position = bundle != null ? bundle.getInt("index_position", -1) : -1;
            if (position != -1) {
                // Passing false jumps to the page without a scroll animation, so the listener sees
                // no intermediate pages.
                pager.setCurrentItem(position, false);
            }
        }

	    // The same ad placement is loaded again from onDelayedAdLoad.
	    AdLoader2.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver never outlives the
        // activity that owns it.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Pages come from a state-saving fragment adapter, which may destroy off-screen fragments and
     * recreate them later from saved state.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Weak references keep the map from holding fragments alive, so an
         * entry's get() can return null after the fragment is collected or destroyed.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count comes only from the file-name array. The title and caption arrays are
            // indexed by the same position, so they need at least as many entries.
            return getResources().getStringArray(R.array.Photogallery_1590154730_7b55afb82f_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String photoFile[] = resources.getStringArray(R.array.Photogallery_1590154730_7b55afb82f_photo_files);
                String photoTitle[] = resources.getStringArray(R.array.Photogallery_1590154730_7b55afb82f_photo_titles);
                String photoCaption[] = resources.getStringArray(R.array.Photogallery_1590154730_7b55afb82f_photo_captions);
                if (photoFile != null && photoTitle != null && photoCaption != null) {
                    String path = "Photogallery_1590154730_7b55afb82f/gallery_0/" + photoFile[position];
                    // The caption flag is captured when the fragment is created. Later toggles
                    // reach the fragment through setCaptionVisible instead.
                    return PhotoViewerFragment.newInstance(path, photoTitle[position], photoCaption[position], captionsShown, prefs);
                }
            }

            // Null is returned only when the resources or one of the three arrays is null.
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Only the reference is cleared; the map entry stays, so later lookups for this
            // position find a reference whose get() returns null.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null) ref.clear();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached for this position or builds one
            // through getItem. The cast assumes every page is a PhotoViewerFragment.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment viewer = (PhotoViewerFragment) item;
                WeakReference<Fragment> ref = fragments.get(position);
                // Any older reference for this position is cleared before the newest fragment
                // replaces it in the map.
                if (ref != null) ref.clear();
                fragments.put(position, new WeakReference<Fragment>(viewer));
            }

            return item;
        }
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The caption flag is read before super, which lets the restored fragments come back under
        // the current flag.
        if (savedInstanceState != null) {
		    captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
		
		super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
	    // Reloads the content ad into the same layout that onCreate used.
	    AdLoader2.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onStart () {
        super.onStart();
    }

    @Override 
    public void onStop () {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() { 
        super.onBackPressed();
    }

    /**
     * Copies the asset into the app's private files directory under a timestamped name, then
     * shares it through a content URI. For example, "a.jpg" copied at 12345 ms becomes
     * "12345.jpg". The method returns null when sharing is disabled, the path is blank or the copy
     * fails.
     */
    private Intent createShareIntent(int position) {
        if (shareAvailable) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoFile = getPhotoPath(position);
            if (photoFile != "") {
                // The extension keeps its leading dot, so "a.jpg" gives ".jpg".
                String extension = photoFile.substring(photoFile.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;
                File shareFile = new File(getFilesDir(), filename);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = getAssets().open(photoFile);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    fos = new FileOutputStream(shareFile);
                    // Copies in chunks of up to 1024 bytes and stops once read returns 0 or -1.
                    while ((len = is.read(buffer, 0, 1024)) > 0) {

                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();
                    String providerName = getPackageName() + ".provider";
                    Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(), providerName, shareFile);
                    // The read grant lets the receiving app open the content URI without holding
                    // any storage permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    return intent;
                } catch (Exception e) {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException x) {
                    }
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with the share_using string. A null from
     * createShareIntent is passed on, and callers then start nothing.
     */
    private Intent createShareChooser(int position) {
        if (shareAvailable) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Utility method to get the path to the photo in the assets folder.
     * @param index The 0-based index into the array of photos.
     * @return The path or blank if the index is out of bounds or the file path is blank.
     */
    private String getPhotoPath(int index) {
        String path = "";
        String[] photoFile = getResources().getStringArray(R.array.Photogallery_1590154730_7b55afb82f_photo_files);
        // Out-of-range indices return a blank path. With five photos, for example, both -1 and 5
        // return a blank.
        if ((index >= 0) && (index < photoFile.length)) {
            String file = photoFile[index];
            if (file != "") {
                // To create the path, we need the name of the screen
                // plus the gallery folder plus the name of the photo.
                String screenName = "Photogallery_1590154730_7b55afb82f";
                path = screenName + "/gallery_0/" + file;
            }
        }

        return path;
    }

    /**
     * Utility method to enable/disable captions for a photo.
     * @param index The 0-based index of the photo in the interface.
     * @param show true to show the caption, false to hide it.
     * @param animate true to animate the change.
     */
    private void applyCaptions(int index, boolean show, boolean animate) {
        // Indices outside the adapter are ignored, so onPageScrolled can pass position + 1 on the
        // last page. instantiateItem returns the live fragment for the index, or builds one.
        if ((index >= 0) && (index < adapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, index);
            if (fragment != null)
                fragment.setCaptionVisible(show, animate);
        }
    }

    // This is the page change listener interface.

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the pager is dragged, both the page at position and the one coming in at position
        // + 1 get the current caption state without animation. This keeps a page from appearing
        // with the wrong caption visibility.
        applyCaptions(position, captionsShown, false);
        applyCaptions(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.pendingItem = null;
        // Reapplies the caption state to the newly selected page once it settles.
        applyCaptions(position, captionsShown, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // empty
    }

    // Methods to support the options menu.

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is trimmed of the captions and wallpaper entries when those features
        // are off. Share is added in code and always shown in the toolbar with its icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperAvailable) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareAvailable) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;

            case R.id.captions:
                // Flipping the shared flag also affects pages created later, because getItem reads
                // it when building each fragment.
                captionsShown = !captionsShown;
                int currentItem = pager.getCurrentItem();
                // Update the current item with animation.
                applyCaptions(currentItem, captionsShown, true);

                // Tell the other instantiated fragments whether to show
                // their captions, without animation.
                for (int i = 0; i < adapter.getCount(); ++i) {
                    // Positions whose reference is missing or already cleared give a null fragment
                    // and are skipped. The current page is skipped too, because it was updated
                    // with animation above.
                    WeakReference<Fragment> ref = adapter.fragments.get(i);
                    Fragment frag = (ref != null ? ref.get() : null);
                    PhotoViewerFragment pvfrag = (PhotoViewerFragment) frag;
                    if (i != currentItem && pvfrag != null) {
                        pvfrag.setCaptionVisible(captionsShown, false);
                    }
                }

                return true;

            case R.id.share:
                // Shares whichever page is showing, and nothing starts if the chooser could not be
                // built.
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set to 2 before each wallpaper permission request. That is the code
     * onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    /**
     * Sets the wallpaper at once when write permission is already granted. Otherwise it requests
     * the permission: through a rationale dialog whose OK button makes the request when the system
     * says a rationale should be shown, or directly when it does not. Either request resumes in
     * onRequestPermissionsResult.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        // The Cancel button reaches this same listener but falls through without
                        // requesting anything.
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1590154730_7b55afb82f_Content.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        }
                    }
                };

                showPermissionRationale(message, listener);
                return;
            }

            // Continue in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            return;
        }

        setImageAsWallpaper(pager.getCurrentItem());
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by the button code it receives.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only request code 2 is handled here. An empty result array, as happens when the request
        // is interrupted, is treated like a denial and does nothing.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    /* Permission granted. */
                    setImageAsWallpaper(pager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // Methods to support the long-click context menu

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        // Group IDs carry the action here: 1 sets the wallpaper and 3 shares. Every item uses ID
        // 0, so onContextItemSelected switches on the group ID.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAvailable) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareAvailable) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isDone = true;
        int index = pager.getCurrentItem();
        if (index != -1) {
            // Group IDs identify the chosen action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperAvailable) {
                        setAsWallpaper();
                    }

                    break;

                // Group 2 has no action but still reports the item as handled.
                case 2:
                    break;

                case 3:
                    if (shareAvailable) {
                        Intent intent = createShareChooser(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    break;

                default:
                    // Groups not listed here are passed to the superclass, which decides whether
                    // they are handled.
                    isDone = super.onContextItemSelected(item);
                    break;
            }
        } else {
            isDone = super.onContextItemSelected(item);
        }

        return isDone;
    }

    // Methods to support wallpaper setting

    private void setImageAsWallpaper(int index) {
        // On Gingerbread and later, or whenever WallpaperFallback allows the chooser, the image
        // goes through the system "set as" chooser. Otherwise it is streamed straight from the
        // asset into WallpaperManager. Success is reported later by the wallpaper-changed
        // receiver, and failure is reported at once with a toast.
        if (wallpaperAvailable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.canUseChooser()) {
                launchWallpaperChooser(index);
            } else {
                String photoFile = getPhotoPath(index);
                if (photoFile != "") {

                    try {
                        // The flag must be set before setStream, because the wallpaper-changed
                        // broadcast that setStream triggers is what reads it.
                        wallpaperPending = true;

                        // Set the wallpaper from the photo's asset stream.

                        InputStream is = getResources().getAssets().open(photoFile);
                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
                        wpManager.setStream(is);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a copy into public Pictures storage, finds or creates its MediaStore content URI and
     * offers it through an ACTION_ATTACH_DATA chooser, so the user picks the app that applies it.
     * If no activity can take the chooser, it tries the WallpaperFallback launcher and then a
     * direct WallpaperManager set.
     */
    private void launchWallpaperChooser(int index) {
        if (wallpaperAvailable) {
            String photoFile = getPhotoPath(index);
            if (photoFile != "") {
                Uri uri = savePhotoToStorage(index, wallpaperAvailable);
                Uri uriForFile = getMediaUri(this, new File(uri.getPath()));
                // A null media URI means the copied file does not exist, and then nothing is
                // launched.
                if (uriForFile != null) {
                    final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(uriForFile, "image/*");
                    // The MIME type is given both as the intent type and as a "mimeType" extra for
                    // receivers that read the extra.
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    final Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));

                    // The chooser starts in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperFallback.hasFallback()) {
                            WallpaperFallback.launchFallback(this);
                        } else {
                            try {
                                if (photoFile != "") {

                                    try {
                                        wallpaperPending = true;

                                        // Set the wallpaper from the photo's asset stream.

                                        try (InputStream is = getResources().getAssets().open(photoFile)) {
                                            WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                            wpManager.setStream(is);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException x) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException y) {
                                // Nothing more can be done.
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * builds a content URI from its _ID. For example, ID 42 gives EXTERNAL_CONTENT_URI followed by
     * "/42". When no row matches, a new row is inserted for an existing file and its URI is
     * returned. The method returns null when the file does not exist.
     */
    private static Uri getMediaUri(Context context, File imageFile) {
        String path = imageFile.getAbsolutePath();
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null /* sortOrder */);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both branches before any URI is built or inserted.
            cursor.close();
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);

                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
            } else {
                return null;
            }
        }

        return uri;
    }

    private Uri savePhotoToStorage(int index, boolean wallpaper) {
        Uri uri = null;
        String photoFile = getPhotoPath(index);
        File destFile = null;
        if (photoFile != "") {
            // The asset path is parsed as a URI only so that its last path segment can serve as
            // the file name.
            Uri assetUri = Uri.parse(photoFile);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                // Save the wallpaper under descriptive names.
                if (wallpaper == true) {
                    if ((filename != null) && (!"".equals(filename))) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if ((filename == null) || ("".equals(filename))) {
                    filename = "image";
                    extension = ".jpg";
                }

                File imagesFolder;
                // On Froyo and later the public Pictures directory comes from the platform API.
                // Earlier versions build the same location by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Kimi No Toriko");

                } else {
                    imagesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kimi No Toriko");
                }

                // Creates the folder and any missing parents on first use.
                if (!imagesFolder.exists()) {
                    imagesFolder.mkdirs();
                }

                String imagePath = imagesFolder.getAbsolutePath();
                if (imagePath != null) {
                    imagePath = getUniqueFilePath(imagePath, filename, extension);
                }

                Uri fileUri;
                if (imagePath != null) {
                    fileUri = Uri.parse(imagePath);
                    if (fileUri != null) {
                        destFile = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }

                if (destFile != null) {
                    AssetFileDescriptor afd = null;
                    try {
                        afd = getResources().getAssets().openFd(photoFile);
                        copyAsset(afd, destFile);
                        // The scan broadcast lets MediaStore pick up the new file, which
                        // getMediaUri then queries. A copy failure is only logged, and the URI is
                        // still returned.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                uri = fileUri;
            }
        }

        return uri;
    }

    /**
     * Builds a "file://" path in the given folder that does not clash with an existing file,
     * appending a counter to the name when needed.
     */
    private static String getUniqueFilePath(String folder, String name, String extension) {
        String filename = name + extension;
        File file = new File(folder, filename);
        int count = 0;
        // The counter goes between the name and the extension. If "wallpaper.jpg" exists,
        // "wallpaper1.jpg" is tried, then "wallpaper2.jpg", and so on until a free name is found.
        while (file.exists()) {
            count++;
            filename = name + count + extension;
            file = new File(folder, filename);
        }
        return "file://" + folder + File.separator + filename;
    }

    /**
     * Streams the asset into the destination file through buffered streams in chunks of up to 8192
     * bytes, until read returns -1. A read or write error is logged and rethrown. Both streams are
     * closed in finally, where a close error is also logged and rethrown.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        byte[] buf = new byte[8192];
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException x) {
                x.printStackTrace();
                throw x;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the caption flag under "CaptionState", where onCreate and onRestoreInstanceState
        // read it back after recreation.
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }
}
