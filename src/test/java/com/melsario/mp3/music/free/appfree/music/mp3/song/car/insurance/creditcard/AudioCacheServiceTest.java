/*
 * Drives AudioCacheService under Robolectric against a local web server from TestSupport. Each
 * test calls the service or sends it command intents. It then claims the intents the service
 * started for FileDownloader, AudioCacheSaver, AudioCacheLoader or AudioCacheUpdater and runs them
 * in the order the case needs. Files, index state, broadcasts and the foreground state are checked
 * after that.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.PKG;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.actions;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.await;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.handOn;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.CacheItem.CacheStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The cache service as the radio screen uses it: bound through LocalBinder, or sent intents. The
 * services it starts are run by the tests (TestSupport.handOn). Index names differ per test,
 * because the registry of indexes is static.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started intents already drained from the shadow but not yet claimed by started(Class); a
     * later call can still find them here.
     */
    private final List<Intent> started = new ArrayList<>();
    private TestSupport web;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        web = new TestSupport();
        controller = Robolectric.buildService(AudioCacheService.class).create();
        // onBind returns a LocalBinder whose serviceRef leads to the created service, so the tests
        // call its methods directly.
        cache = (AudioCacheService) ((LocalBinder<?>) controller.get().onBind(new Intent())).serviceRef.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        web.stop();
    }

    /** Takes the first intent that the code under test started for this service. */
    private Intent started(Class<?> service) {
        // Moves every pending started-service intent into the list first, because the shadow gives
        // each one out only once, in start order.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        for (Intent intent : started) {
            // Matches on the component's class name and removes the first match, so two calls for
            // the same class get successive intents; the result is null when none was started.
            if (intent.getComponent().getClassName().equals(service.getName())) {
                started.remove(intent);
                return intent;
            }
        }
        return null;
    }

    private void command(Intent intent) {
        // Flags 0 and start id 1; the looper is idled so the work and local broadcasts that the
        // command posted run before the test goes on.
        controller.withIntent(intent).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadIsCachedPinnedAndPlayedThenFoundInCacheThenDeleted() throws Exception {
        String uri = web.url("/song.mp3");
        cache.selectCache("played.dat");
        // The service fires this immutable PendingIntent after the download because autoplay is
        // set, so the dashboard is expected as the next started activity.
        PendingIntent play = PendingIntent.getActivity(app, 0, new Intent(app, Dashboard_000.class), PendingIntent.FLAG_IMMUTABLE);
        List<Intent> got = listen("AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ALREADY_IN_CACHE", "AudioCache.broadcast.DELETED");
        command(new Intent(AudioCacheService.INTENT_DOWNLOAD).putExtra(AudioCacheService.EXTRA_FROM_URI, uri)
                .putExtra(AudioCacheService.EXTRA_AUTOPLAY, true).putExtra(AudioCacheService.EXTRA_AUTOPLAY_INTENT, play));
        // Runs the download that the command queued; the server answers /song.mp3 with the body
        // checked below.
        handOn(started(FileDownloader.class));

        String path = cache.getFilePath(uri);
        assertEquals("abc", new String(Files.readAllBytes(new File(path).toPath())));
        assertTrue(cache.getCacheItem(uri).isLocal);
        assertEquals(CacheStatus.DOWNLOADED, cache.getCacheItem(uri).status);
        assertEquals(Dashboard_000.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Finishing the download queued a save of the selected index.
        assertNotNull(started(AudioCacheSaver.class));
        assertTrue(shadowOf(cache).isForegroundStopped());

        // The second request returns true without fetching again: the server still counts one hit,
        // and the service reports ALREADY_IN_CACHE.
        assertTrue(cache.download(uri));
        ShadowLooper.idleMainLooper();
        assertEquals(1, web.hits.get());
        assertTrue(shadowOf(cache).isForegroundStopped());

        command(new Intent(AudioCacheService.INTENT_DELETE).putExtra(AudioCacheService.EXTRA_FROM_URI, uri));
        // Broadcasts arrive asynchronously, so the test waits for all three before it checks their
        // order.
        await(() -> got.size() == 3);
        assertEquals(Arrays.asList("DOWNLOADED", "ALREADY_IN_CACHE", "DELETED"), actions(got));
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void cancelDownloadStopsRunningDownloadAfterItsFirstBlock() throws Exception {
        String uri = web.url("/slow.mp3");
        List<Intent> got = listen("FileDownloader.broadcast.CANCELLED");
        cache.download(uri);
        // Builds the downloader from the intent that download() started and runs it; the server
        // holds the body back until release is counted down, so the download is still in progress.
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, started(FileDownloader.class)).create().startCommand(0, 1);
        // requested counts down once the server has the request, so the cancel below reaches a
        // running download.
        assertTrue(web.requested.await(10, TimeUnit.SECONDS));
        cache.cancelDownload(uri);
        // cancelDownload started a second FileDownloader intent, which is delivered as start id 2.
        downloader.withIntent(started(FileDownloader.class)).startCommand(0, 2);
        // On a device the stopSelf of the CANCEL destroys the service, and its queue with it.
        downloader.destroy();
        web.release.countDown();
        // Two CANCELLED broadcasts are awaited once the server has let the body through.
        await(() -> got.size() == 2);

        assertEquals(CacheStatus.CANCELLED, cache.getCacheItem(uri).status);
        // 2097152 bytes is 2 × 1024 × 1024: the partial file keeps exactly the first block and
        // nothing served after the cancel.
        assertEquals(2097152, new File(cache.getFilePath(uri)).length());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void indexIsSavedAndLoadedAgain() throws Exception {
        cache.selectCache("index.dat");
        // selectCache started an AudioCacheLoader for index.dat, and it is run before the entry is
        // edited.
        handOn(started(AudioCacheLoader.class));
        cache.setPinned("u", true);
        cache.setStatus("u", CacheStatus.READY);
        List<Intent> got = listen("AudioCache.broadcast.SAVED", "AudioCache.broadcast.LOADED");
        command(new Intent(PKG + "AudioCache.action.SAVE_CACHE"));
        handOn(started(AudioCacheSaver.class));
        // Cleared only in memory after the save, so isCached below can hold only if the load
        // brought back the saved pin.
        cache.setPinned("u", false);
        command(new Intent(PKG + "AudioCache.action.LOAD_CACHE"));
        handOn(started(AudioCacheLoader.class));

        assertEquals(Arrays.asList("SAVED", "LOADED"), actions(got));
        assertTrue(cache.isCached("u"));
    }

    @Test
    public void lateDownloadIsRecordedIntoItsIndexWhichIsThenMergedAndDeleted() throws Exception {
        String uri = web.url("/song.mp3");
        cache.selectCache("old.dat");
        handOn(started(AudioCacheLoader.class));
        cache.download(uri);
        Intent download = started(FileDownloader.class);
        // Switches index before the download runs: the uri is not tracked in new.dat, and
        // selectCache has queued a save of old.dat and a load of new.dat, which run next in that
        // order.
        cache.selectCache("new.dat");
        assertFalse(cache.isTracked(uri));
        handOn(started(AudioCacheSaver.class));
        handOn(started(AudioCacheLoader.class));
        // The download ends after its index was switched away, so it starts an AudioCacheUpdater
        // that records the result into old.dat, as the load below confirms.
        handOn(download);
        handOn(started(AudioCacheUpdater.class));

        AudioCacheMap old = new AudioCacheMap();
        old.load(app, "old.dat", new DownloadTask());
        assertTrue(old.isCached(uri));
        assertEquals(CacheStatus.DOWNLOADED, old.getStatus(uri));

        // Merging old.dat brings the downloaded entry into the current map through another loader;
        // the delete of old.dat is awaited because it is not finished when the loader returns.
        cache.queueMerge("old.dat");
        handOn(started(AudioCacheLoader.class));
        assertTrue(cache.isCached(uri));
        await(() -> !app.getFileStreamPath("old.dat").exists());
    }
}
