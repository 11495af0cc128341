/*
 * Creates entries on demand through the private item() lookup that every setter uses, while
 * getters go through getCacheItem and fall back to a shared empty item, so reading never adds an
 * entry. The map caps itself at maxSize through LinkedHashMap's eviction hook, which runs after
 * each put. load and save share one record layout: a count, then per entry key, file path, pinned
 * flag, status name and progress. File paths are MD5 names inside audio_cache under the app's
 * files.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;

import com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.CacheItem.CacheStatus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache index: one {@link CacheItem} per audio URI, with the downloaded files kept under
 * its own directory. It is saved to and loaded from a file in the app's files. The service changes
 * it on the main thread while the saver writes it on a worker thread, so access is synchronized.
 */
public class AudioCacheMap {

    public interface FileDeleteListener {
        void onFileDeleted(String key, String filePath, boolean deleted);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    CacheStatusListener statusChangeListener;
    FileDeleteListener deleteListener;

    private final int maxSize;

    /**
     * In the order the entries were added. Past maxSize the eldest entry is dropped, and its file,
     * if it has one, is deleted and reported to the deleteListener.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            // Runs after each insertion; with maxSize 3, adding a fourth key makes size 4, so the
            // first-added entry is removed.
            if (size() <= maxSize) {
                return false;
            }
            final String filePath = eldest.getValue().filePath;
            final File file = new File(filePath);
            // An empty path means the entry never had a file, so nothing is deleted or reported;
            // the listener hears only of files that existed, with whether delete succeeded.
            if (filePath.length() > 0 && file.exists()) {
                final boolean deleted = file.delete();
                if (deleteListener != null) {
                    deleteListener.onFileDeleted(eldest.getKey(), filePath, deleted);
                }
            }
            return true;
        }
    };

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(int maxSize, FileDeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    /**
     * Because the setters use this, setting anything on an unknown key starts tracking it and can
     * evict the eldest entry.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem(key);
            items.put(key, item);
        }
        return item;
    }

    /**
     * Adds the entries of the named file in the app's files; a missing file throws
     * FileNotFoundException. Stops reading once the task is cancelled.
     */
    public synchronized void load(Context context, String name, CancellableTask task) throws IOException {
        final DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(name)));
        try {
            // The leading int is the record count save wrote; a count of 0 or less reads nothing,
            // and a cancel leaves the remaining records unread.
            for (int count = in.readInt(); count > 0 && !task.isCancelled(); count--) {
                // A key already present is updated in place rather than duplicated, since item()
                // reuses the existing entry.
                final CacheItem item = item(in.readUTF());
                item.filePath = in.readUTF();
                item.isLocal = in.readBoolean();
                // Status is stored by its enum name, so renaming a CacheStatus constant makes
                // older files unreadable by valueOf.
                item.status = CacheStatus.valueOf(in.readUTF());
                item.progress = in.readInt();
            }
        } finally {
            in.close();
        }
    }

    /** Writes the whole index to the named file in the app's files, unless the task is cancelled first. */
    public synchronized void save(Context context, String name, CancellableTask task) throws IOException {
        // Records are encoded in memory first, so the file is opened and overwritten only once
        // every entry is encoded; a cancel midway leaves the old file as it was.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            if (task.isCancelled()) {
                return;
            }
            // The field order must match the reads in load exactly.
            out.writeUTF(item.fileId);
            out.writeUTF(item.filePath);
            out.writeBoolean(item.isLocal);
            out.writeUTF(item.status.name());
            out.writeInt(item.progress);
        }
        final OutputStream file = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            bytes.writeTo(file);
        } finally {
            file.close();
        }
    }

    /** Takes the other map's entries that this one lacks. */
    public synchronized void mergeFrom(AudioCacheMap other) {
        // Entries already here win; the other map's CacheItem objects are added as they are, in
        // its order, and can evict this map's eldest entries once maxSize is passed.
        for (CacheItem item : other.items.values()) {
            if (!items.containsKey(item.fileId)) {
                items.put(item.fileId, item);
            }
        }
    }

    public synchronized void setStatus(String key, CacheStatus status) {
        final CacheItem item = item(key);
        // The listener is told only on an actual change, so setting the same status twice notifies
        // once.
        if (item.status != status) {
            item.status = status;
            if (statusChangeListener != null) {
                statusChangeListener.onStatusChanged(key, status);
            }
        }
    }

    public synchronized CacheStatus getStatus(String key) {
        return getCacheItem(key).status;
    }

    public synchronized boolean isTracked(String key) {
        return items.containsKey(key);
    }

    /** True when the entry is pinned: its downloaded file is kept. */
    public synchronized boolean isCached(String key) {
        return getCacheItem(key).isLocal;
    }

    public synchronized void setPinned(String key, boolean pinned) {
        item(key).isLocal = pinned;
    }

    public synchronized String getFilePath(String key) {
        return getCacheItem(key).filePath;
    }

    public synchronized void setFilePath(String key, String filePath) {
        item(key).filePath = filePath;
    }

    /** A path in the cache directory whose name is the MD5 hash of the key. */
    public String generateFilePath(String key) {
        try {
            final byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // %032x prints the 128-bit digest as 32 lowercase hex digits, zero-padded so a hash
            // with leading zero bits keeps its full length; signum 1 keeps the BigInteger
            // positive.
            return getDirectory() + File.separator + String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            // Java platforms must provide MD5 and UTF-8, so this is not expected; it surfaces
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public String getDirectory() {
        return new File(AndromoApplication.getContext().getFilesDir(), "audio_cache").getAbsolutePath();
    }

    /** The entry for the key, or the empty item when the key is not tracked. */
    public synchronized CacheItem getCacheItem(String key) {
        final CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public synchronized void setProgressStatus(String key, int progress, CacheStatus status) {
        // Progress is set before the status, so a status listener reacting to the change already
        // sees the new progress.
        setProgress(key, progress);
        setStatus(key, status);
    }

    public synchronized String getFileName(String key) {
        return new File(getFilePath(key)).getName();
    }
}
