/*
 * Serves files packed in the app's assets through content URIs, where the URI path minus its
 * leading slash is the asset path. query returns one row with the file name, the length when it
 * can be read, a fixed JPEG MIME type and the name again in the data column. openAssetFile and
 * openTypedAssetFile return a descriptor opened by the AssetManager cached in onCreate. Write
 * operations change nothing, and a failed open surfaces as FileNotFoundException.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>Exposes files from the application assets through content uris.</p>
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate and read by query and both open methods, so those calls rely on onCreate
     * having run first.
     */
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String
        sortOrder) {

        // Getting the asset path
        String path = uri.getPath().substring(1);

        // Zero stands for an unknown length: it stays zero when the asset cannot be opened, and it
        // decides below whether a size column is present.
        long assetLength = 0;
        // Try open the asset file and getting the length
        if (path != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = assetManager.openFd(path);

                // Getting the length
                if (assetFileDescriptor != null) {
                    assetLength = assetFileDescriptor.getLength();

                    try {
                        // Only the length is wanted, so the descriptor is closed at once; an error
                        // while closing is ignored because the length has already been read.
                        assetFileDescriptor.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {
            }
        }

        String[] columns;
        // The SIZE column appears only when a nonzero length was found, so a client must look the
        // column up rather than assume it exists.
        if (assetLength == 0) {
            columns =
                new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            // Creating a small cursor with only needed information
            columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                                   MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }

        // Creating the cursor
        MatrixCursor cursor = new MatrixCursor(columns);

        // Adding a row
        if (assetLength == 0) {
            // Display name and data both hold the last path segment (a.jpg in the example above),
            // and the MIME type is the same for every file.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri
                .getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), assetLength, "image/jpeg",
                                       uri.getLastPathSegment()});
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, matching the type that query puts in its row.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Insertion returns null, and delete and update below report zero rows changed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues,
        String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws
                                                                   FileNotFoundException {

        // Getting the asset path
        String path = uri.getPath().substring(1);

        try {
            if (path != null) {
                // The caller receives an open descriptor and is responsible for closing it.
                return assetManager.openFd(path);
            } else {
                throw new FileNotFoundException(getErrorMessage(uri));
            }
        } catch (IOException io) {
            // Any IOException from the asset manager, such as a missing asset, becomes
            // FileNotFoundException, the only checked exception this method declares.
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String
        mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = uri.getPath().substring(1);

        try {
            if (path != null) {
                // Opens the asset exactly as openAssetFile does; the MIME filter and options are
                // not consulted.
                return assetManager.openFd(path);
            } else {
                throw new FileNotFoundException(getErrorMessage(uri));
            }
        } catch (IOException io) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    private static String getErrorMessage(Uri uri) {
        // Uses the application-wide context and formats the URI into the message.
        return AndromoApplication.getContext().getString(R.string.unable_to_open_file, uri);
    }
}
