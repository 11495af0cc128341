/*
 * Unit tests of AudioCacheMap under Robolectric. A saved index loaded into a fresh map must give
 * back every field of each entry, and a save under a cancelled DownloadTask must leave no file.
 * Merging with a size limit must also evict the eldest entry and delete its file through the
 * callback.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.CacheItem.CacheStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedIndexLoadsBackWholeAndCancelledSaveWritesNothing() throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        map.setFilePath("a", "/x/a");
        map.setPinned("a", true);
        map.setProgressStatus("a", 42, CacheStatus.DOWNLOADED);
        map.setStatus("b", CacheStatus.QUEUED);
        // Save and load each take a DownloadTask; the fresh ones here are never cancelled, so only
        // the cancelled one below changes the outcome.
        map.save(app, "index.dat", new DownloadTask());

        AudioCacheMap loaded = new AudioCacheMap();
        loaded.load(app, "index.dat", new DownloadTask());
        CacheItem a = loaded.getCacheItem("a");
        assertEquals(Arrays.asList("/x/a", true, 42, CacheStatus.DOWNLOADED), Arrays.asList(a.filePath, a.isLocal, a.progress, a.status));
        assertEquals(CacheStatus.QUEUED, loaded.getStatus("b"));
        // b has a status but no file path and no pin, so it is tracked without counting as cached.
        assertFalse(loaded.isCached("b"));

        DownloadTask cancelled = new DownloadTask();
        cancelled.cancel();
        map.save(app, "cancelled.dat", cancelled);
        try {
            // Nothing was written under cancelled.dat, so opening it to load throws
            // FileNotFoundException; reaching fail() would mean a file was left behind.
            loaded.load(app, "cancelled.dat", new DownloadTask());
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void mergeTakesMissingEntriesAndEvictionPastSizeDeletesEldestFile() throws Exception {
        final List<String> deleted = new ArrayList<>();
        // Size limit 2; the callback records each eviction as its key, file path and boolean
        // argument.
        AudioCacheMap map = new AudioCacheMap(2, (key, filePath, done) -> deleted.add(key + " " + filePath + " " + done));
        File file = new File(app.getFilesDir(), "a.mp3");
        file.createNewFile();
        map.setFilePath("a", file.getPath());
        map.setStatus("b", CacheStatus.READY);
        AudioCacheMap other = new AudioCacheMap();
        other.setStatus("b", CacheStatus.ERROR);
        other.setStatus("c", CacheStatus.QUEUED);
        // b already exists, so its READY is kept over other's ERROR, and c is new and gets added;
        // that makes a, b and c, three entries against a limit of two, so the eldest, a, is
        // evicted.
        map.mergeFrom(other);

        assertEquals(CacheStatus.READY, map.getStatus("b"));
        assertEquals(CacheStatus.QUEUED, map.getStatus("c"));
        assertFalse(map.isTracked("a"));
        assertFalse(file.exists());
        // The eviction deleted a.mp3 from disk and passed true as the callback's third argument.
        assertEquals(Arrays.asList("a " + file.getPath() + " true"), deleted);
    }
}
