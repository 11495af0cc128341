/*
 * Shows a grid of photo thumbnails listed in string-array resources and lets the user open one,
 * set it as wallpaper, or share it. onCreate sizes square thumbnails from the display and builds a
 * RecyclerView around PhotoIndexAdapter, whose view holders send taps to onItemClick and build a
 * long-press menu whose item ids are adapter positions. onContextItemSelected routes that menu by
 * group id to the share chooser or to the wallpaper path. The wallpaper path checks the storage
 * permission, copies the asset into a public Pictures folder, registers it with MediaStore and
 * offers an ATTACH_DATA chooser, falling back to WallpaperManager.setStream. The wallpaperPending
 * flag is shared with a wallpaper-changed receiver that is registered in onCreate and unregistered
 * in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as its own ItemClickListener, so the adapter's view holders call straight back into
 * onItemClick on this activity.
 */
public class Photogallery_1590154730_7b55afb82f extends AndromoActivity implements ItemClickListener {
    /**
     * -1 means not yet resolved; onCreate asks ContentModeResolver only while it is still -1, so a
     * value set before onCreate is kept.
     */
    int contentMode = -1;
    private int lastIndex = -1;
    /**
     * True from the moment a stream is handed to WallpaperManager until the next wallpaper-changed
     * broadcast; the receiver shows the success toast only while it is true, so a broadcast
     * arriving while it is false shows nothing.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregistering will fail or the receiver will leak.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Static and computed once, when the class loads; the static view holder reads it to decide
     * whether to attach a context menu and whether to add the wallpaper entry.
     */
    private static boolean wallpaperEnabled = !DeviceFeatures.isWallpaperUnsupported();

    /**
     * Static like wallpaperEnabled, so the nested static view holder can read it without an
     * activity reference.
     */
    private static boolean shareEnabled = true;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * One checker shared by all instances; isParentReachable uses it to test the current theme.
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    @Override
    protected boolean isParentReachable() {
		// Up navigation to the parent is offered only when the activity runs under the "material"
		// theme.
		return themeChecker.isTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1590154730_7b55afb82f_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    PhotoIndexAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with columnCount columns and spacing; 0 or any other value gives a plain
     * vertical list. thumbnailSize and columnCount stay 0 until onCreate computes them.
     */
    private int layoutType = 1;
    /**
     * Maps each position in the photo_index_files array to a square thumbnail view, loading images
     * by key through PhotoPrefs.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
        String[] files;
        int arrayResId = R.array.Photogallery_1590154730_7b55afb82f_photo_index_files;
        private final LayoutInflater inflater;

        /**
         * Obtained from PhotoPrefs.getInstance in the constructor; onBindViewHolder relies on it
         * being set.
         */
        private PhotoPrefs photoPrefs = null;

        Resources resources;

        private int thumbnailSize;

        private ItemClickListener listener;

        @Override
        public final int getItemCount() {
            // The count is the length of the array read once in the constructor, so the list does
            // not follow later resource changes until a new adapter is made.
            return files.length;
        }
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private ItemClickListener listener;

            /**
             * Forces the thumbnail to a thumbnailSize by thumbnailSize square. The context menu
             * listener is attached only when wallpaper or share is enabled, so with both off a
             * long press opens no menu.
             */
            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the holder is being
                    // removed or rebound; the value is passed to the listener as it is.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as the menu item id and read back in
                // onContextItemSelected; group 1 means wallpaper and group 3 means share there.
                int pos = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder h = (PhotoViewHolder)holder;

            if (h == null) {
                return;
            } else if (h.thumbnail != null) {
                // The key joins the gallery folder and the file name at this position. The same
                // position later indexes the photo_files array in getWallpaperAssetPath, so both
                // arrays must list the photos in the same order.
                String thumbKey = "Photogallery_1590154730_7b55afb82f/gallery_0/" + files[position];

                ThumbnailCallback callback = new ThumbnailCallback(h.thumbnail, thumbKey);
                // The tag records which key this view is waiting for; a recycled view gets a new
                // tag on each rebind.
                h.thumbnail.setTag(thumbKey);
                // loadDrawable returns a drawable when the image is available at once; otherwise
                // the callback keeps the view and key for a later delivery.
                BitmapDrawable drawable = photoPrefs.loadDrawable(thumbKey, callback);
                if (drawable != null) {
                    h.thumbnail.setImageDrawable(drawable);
                    // The tag is cleared once the image has been set directly, so the view is no
                    // longer marked as waiting.
                    h.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);

            return new PhotoViewHolder(view, thumbnailSize, listener);
        }

        public PhotoIndexAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            photoPrefs = PhotoPrefs.getInstance(context);
            resources = context.getResources();
            files = resources.getStringArray(arrayResId);

            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }
    }
    /**
     * Set to 2 before a permission request and read later by the rationale dialog's listener, so
     * it must match the case handled in onRequestPermissionsResult.
     */
    int requestCode;
    /**
     * Remembers which photo the user picked, because the permission result arrives later in a
     * separate callback.
     */
    private int pendingPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for any wallpaper change; wallpaperPending decides whether it produces a toast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (contentMode == -1) {
            contentMode = ContentModeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Photogallery_1590154730_7b55afb82f_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Example with a 1000x1800 display: min(333, 600) gives 333, and 1000/333 gives 3
            // columns; since 3 < 1000/333.0, that is about 3.003, it rounds up to 4, and the
            // thumbnail becomes 1000/4 = 250. With 1080x1920 the result is 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;

            // Rounds the column count up whenever the integer division dropped a remainder, so the
            // squares are then shrunk to fill the width exactly.
            if (columnCount < ((double)display.getWidth() / (double)thumbnailSize)) {
                columnCount++;
            }

            // now square the thumbnail up to fill
            thumbnailSize = display.getWidth() / columnCount;

            // improve performance if you know that changes in content
            // do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // Only layoutType 1 builds a grid; every other value falls back to a linear list.
            switch(layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoIndexAdapter(this, thumbnailSize, this);

            // The spacing decoration is added only in grid mode, to match the GridLayoutManager
            // chosen above.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The content ad is requested after the list is set up; onDelayedAdLoad repeats the same
        // request into the same layout.
        AdLoader2.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content ad into the same container that onCreate used.
        AdLoader2.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
		// The id is the holder's adapter position; RecyclerView.NO_POSITION means the row was not
		// bound, so the item is handed to the superclass.
		int pos = item.getItemId();
        if (pos == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // Group ids come from onCreateContextMenu: 1 is wallpaper and 3 is share, group 2 does
        // nothing, and other groups go to the superclass. Each handled group returns true.
        switch (item.getGroupId()) {
            case 1:
                    if (wallpaperEnabled) {
                        // The value 2 ties this request to the case 2 branch of
                        // onRequestPermissionsResult.
                        requestCode = 2;

                        pendingPosition = pos;

                        // Without the storage permission the wallpaper is not set here; it is set
                        // later from onRequestPermissionsResult, and only if the user grants the
                        // permission.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Show an explanation to the user *asynchronously* -- don't block
                                String message = getString(R.string.file_save_permission_request);
                                // Both dialog buttons share this listener; only the positive
                                // button asks for the permission, so Cancel ends the flow without
                                // setting a wallpaper.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Photogallery_1590154730_7b55afb82f.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    requestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission already granted!
                            setWallpaper(pos);
                        }
                    }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    // getShareIntent returns null when the asset path is empty, and then no
                    // activity is started.
                    Intent shareIntent = getShareIntent(pos);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 2 is the wallpaper permission. It uses the saved pendingPosition, and does nothing
        // when the result arrays are empty because the request was cancelled or when permission
        // was denied.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a path relative to the app's assets from the photo_files array; for example, the name
     * "a.jpg" gives "Photogallery_1590154730_7b55afb82f/gallery_0/a.jpg". A position outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    private String getWallpaperAssetPath(int pos) {
        String wallpaperPath = "";
        String[] wallpaperGallery = getResources().getStringArray(R.array.Photogallery_1590154730_7b55afb82f_photo_files);
        String wallpaperName = wallpaperGallery[pos];
        if (wallpaperName != "") {
            wallpaperPath = "Photogallery_1590154730_7b55afb82f" + File.separator + "gallery_0" + File.separator + wallpaperName;
        }
        return wallpaperPath;
    }

    private void setWallpaper(int pos) {
        if (wallpaperEnabled) {
            // On Gingerbread or newer, or when the chooser is usable, the image goes through the
            // external "set as" chooser; otherwise the asset stream is fed straight to
            // WallpaperManager.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
                    || WallpaperFallback.canUseChooser()) {
                setImageAsWallpaper(pos);
            } else {
                // use the pre-Gingerbread wallpaper setting method
                String wallpaperAssetPath = getWallpaperAssetPath(pos);
                if (wallpaperAssetPath != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast it triggers
                        // finds the flag set and shows the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(wallpaperAssetPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // On failure the flag is cleared so a later unrelated wallpaper change
                        // shows no success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void setImageAsWallpaper(int pos) {
        if (!wallpaperEnabled) return;

        String wallpaperAssetPath = getWallpaperAssetPath(pos);
        // check data before loading
        if (wallpaperAssetPath != "") {

            Uri wallpaperUri = copyWallpaperToPictures(pos, wallpaperEnabled);

            // Turns the file into a MediaStore content uri, because the chooser target receives a
            // content uri together with the read/write grant flags.
            Uri setUri = getMediaStoreUri(this, new File(wallpaperUri.getPath()));

            // A null uri means the copied file was not found in or added to MediaStore, and then
            // no chooser is shown.
            if (setUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(setUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    // When no activity handles ATTACH_DATA, the code tries WallpaperFallback first
                    // and then writes the asset stream to WallpaperManager itself.
                    if (WallpaperFallback.hasFallback()) {
                        WallpaperFallback.launchFallback(this);
                    } else {
                        try {
                            if (wallpaperAssetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    // try-with-resources closes the asset stream once setStream
                                    // returns.
                                    try (InputStream stream = getResources().getAssets().open(wallpaperAssetPath)) {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException ioex) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            // give up silently
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path. A match such
     * as _ID 42 gives EXTERNAL_CONTENT_URI/42; with no match it inserts a new row, but only if the
     * file exists, and returns null otherwise.
     */
    private static Uri getMediaStoreUri(Context c, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = c.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            // The cursor is closed on both branches before returning.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return c.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    // copies the asset into the pictures directory on external storage and returns its file uri
    private Uri copyWallpaperToPictures(int pos, boolean wallpaper) {
        // An empty asset path skips the copy, and the method returns null.
        String assetUrl = getWallpaperAssetPath(pos);
        if (assetUrl != "") {
            Uri assetUri = Uri.parse(assetUrl);
            if (assetUri != null) {
                String local = "file://";
                String pictures = null;

                String name = "image";
                String ext = ".jpg";

                // The file name is the last segment of the asset path, and the extension runs from
                // its last dot; for example, "sunset.png" gives ".png".
                String assetPath = assetUri.getLastPathSegment();
                int extIndex = assetPath.lastIndexOf(".");
                ext = assetPath.substring(extIndex);
                // In wallpaper mode the copy is named "wallpaper" plus the asset's extension;
                // setImageAsWallpaper always passes true here, since it returns early when
                // wallpaperEnabled is false.
                if (wallpaper) {
                    name = "wallpaper";
                    if (assetPath != null && !"".equals(assetPath)) {
                        extIndex = assetPath.lastIndexOf(".");
                        ext = assetPath.substring(extIndex);
                    } else {
                        ext = ".jpg";
                    }
                } else {
                    if (assetPath != null && !"".equals(assetPath)) {
                        name = assetPath;
                    } else {
                        name = "image";
                        ext = ".jpg";
                    }
                }

                // check for Froyo
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    pictures = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Kimi No Toriko").getAbsolutePath();
                } else {
                    pictures = Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                        + File.separator + "Kimi No Toriko";
                }

                // if the directory doesn't exist yet, let's create it
                File path = new File(pictures);
                // Creates the folder and any missing parents before a unique name is chosen inside
                // it.
                if (!path.exists()) {
                    path.mkdirs();
                }
                if (pictures != null) {
                    // pick a file name that is not taken yet
                    String uriPath = uniqueFileUri(pictures, name, ext);
                    if (uriPath != null) {
                        local = uriPath;
                    }
                }

                Uri destUri = null;
                File dest = null;
                if (local != null) {
                    destUri = Uri.parse(local);
                    if (destUri != null ) {
                        dest = new File(destUri.getPath());
                    }
                }

                // copy the asset and let the media scanner pick it up
                if (assetUri != null && dest != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed; otherwise
                        // it throws IOException, which is caught below, nothing is written, and
                        // getMediaStoreUri then returns null because the file does not exist.
                        copyAsset(getResources().getAssets().openFd(assetUrl), dest);

                        // The scan broadcast asks the media scanner to index the new file so it
                        // shows up in MediaStore and gallery apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                destUri);
                        sendBroadcast(intent);

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String path, String filename, String ext) {
        String fileUri = filename + ext;
        File test = new File(path, fileUri);
        int i = 0;
        while (test.exists()) {
            i++;
            fileUri = filename + i + ext;
            test = new File(path, fileUri);
        }
        return "file://" + path + File.separator + fileUri;
    }

    /**
     * Streams the asset into the destination through an 8 KB buffer until read returns -1; streams
     * are closed in finally, and any IOException is printed and then rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent getShareIntent(int pos) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is image/jpeg for every shared image, whatever its extension.
            shareIntent.setType("image/jpeg");
            String imagePath = getWallpaperAssetPath(pos);
            if (imagePath != "") {
                // The stream uri is a content uri under the app's FileAssetProvider authority with
                // the relative asset path appended, so the receiving app reads the image through
                // that uri and not through a file on storage.
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.provider.FileAssetProvider/"
                                .concat(imagePath)));

                // Wrapped in a chooser so the user picks the target app each time.
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            } else {
                shareIntent = null;
            }
            return shareIntent;
        }
        return null;
    }

    /**
     * The detail activity is looked up by name at run time; if that class is absent,
     * ClassNotFoundException is caught and the tap does nothing. The tapped position travels as
     * the "index_position" extra.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            String contentClassName = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Photogallery_1590154730_7b55afb82f_Content";
            Class<?> contentClass = Class.forName(contentClassName);
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP clears any activities above an existing instance of the detail activity in
            // the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            // no content activity to open
        }
    }

    /**
     * Reports success only for wallpapers this activity set itself, and clears the flag so one
     * success shows only one toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
