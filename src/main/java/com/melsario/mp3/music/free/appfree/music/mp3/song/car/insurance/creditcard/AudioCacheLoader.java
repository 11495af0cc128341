/*
 * Handles one load per intent on the service's worker thread: a fresh map of the default size is
 * filled from the file, then handed to AudioCacheService under the same name or dropped, and the
 * outcome goes out as a local broadcast whose action ends in the result word. Queued requests run
 * one after another and share one cancellable task.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the cache index saved under FILENAME into a new map and registers it under that name
 * (AudioCacheService.registerCache), then broadcasts LOADED, FILE_NOT_FOUND, CANCELLED or ERROR.
 * The broadcasts echo the request's FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    private final static String EXTRA_FILENAME = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.FILENAME";

    /** Cancelled when the service is torn down, which stops a load still in progress. */
    private final CancellableTask loadTask = new DownloadTask();

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        loadTask.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String name = intent.getStringExtra(EXTRA_FILENAME);
        // A new map is filled rather than the registered one, so a failed or cancelled load leaves
        // the cache AudioCacheService holds unchanged.
        final AudioCacheMap cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        String result;
        try {
            cacheMap.load(this, name, loadTask);
            if (loadTask.isCancelled()) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCache(name, cacheMap);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
