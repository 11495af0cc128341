/*
 * Handles one save per intent on the service's worker thread, as a foreground service: each start
 * command posts the saving notification before the intent is queued, then onHandleIntent looks up
 * the live map by name, writes it through AudioCacheMap.save and reports the outcome by local
 * broadcast. Tearing the service down cancels the shared task, so a long save stops before the
 * file is written.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the cache index registered under FILENAME (AudioCacheService.findCache) to that file, then
 * broadcasts SAVED, CANCELLED or ERROR with the same FILENAME. AudioCacheService starts it as a
 * foreground service, after creating the notification channel "audio_cache".
 */
public class AudioCacheSaver extends IntentService {

    private final static String EXTRA_FILENAME = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.FILENAME";

    /** Cancelled when the service is torn down, which stops a save still in progress. */
    private final CancellableTask saveTask = new DownloadTask();

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.audio_notification_saving))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.ic_save_white_24dp)
                .setShowWhen(false)
                .build();
        // Called on every start command, before the intent reaches the worker, so the service is
        // in the foreground while the save runs; one fixed id means repeated requests update a
        // single notification.
        startForeground(R.id.audio_cache_save_notification, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        saveTask.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String name = intent.getStringExtra(EXTRA_FILENAME);
        final AudioCacheMap cacheMap = AudioCacheService.findCache(name);
        // ERROR is the default, covering both a name with no registered map and a failed write.
        String result = "ERROR";
        if (cacheMap != null) {
            try {
                cacheMap.save(this, name, saveTask);
                result = saveTask.isCancelled() ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
